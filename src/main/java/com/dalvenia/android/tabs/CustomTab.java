/*
 * Holds the display state of one tab as a mutable bean whose setters each return the same
 * instance, so a tab can be built in one chained expression. CustomTabAdapter reads these fields
 * on every bind to choose margin, text length limit, colors, background and badge, and passes
 * action and position back through its click callback.
 */
package com.dalvenia.android.tabs;

public class CustomTab {

    /**
     * Any action other than TAB_ACTION_DEFAULT makes the adapter add a right margin to the tab
     * row. The value is also handed to the click listener unchanged.
     */
    public static final int TAB_ACTION_DEFAULT = 0;
    public static final int TAB_ACTION_OPEN_PREFERENCES = 2;
    public static final int TAB_ACTION_OPEN_PICK_PLACE = 4;

    /**
     * Read by the adapter only while the tab is selected; a value outside these five gets the same
     * styling as SELECTED_TYPE_DEFAULT.
     */
    public static final int SELECTED_TYPE_DEFAULT = 0;
    public static final int SELECTED_TYPE_SECONDARY = 1;
    public static final int SELECTED_TYPE_TERTIARY = 2;
    public static final int SELECTED_TYPE_DEFAULT_CLICKABLE = 3;
    public static final int SELECTED_TYPE_PRIMARY = 4;

    /**
     * Starts at -1 until set. The adapter reports this value on click, not the row's list index.
     */
    private int position = -1;
    /**
     * Zero keeps the adapter's badge view hidden.
     */
    private int badge = 0;
    private int action = TAB_ACTION_DEFAULT;
    private int selectedType = SELECTED_TYPE_DEFAULT;
    private String text = null;
    private String backgroundColor = null;
    private boolean selected = false;
    private boolean limitLength = false;
    private boolean withMargin = false;

    public int getPosition() {
        return position;
    }

    public CustomTab setPosition(int position) {
        this.position = position;
        return this;
    }

    public int getBadge() {
        return badge;
    }

    public CustomTab setBadge(int badge) {
        this.badge = badge;
        return this;
    }

    public String getText() {
        return text;
    }

    public CustomTab setText(String text) {
        this.text = text;
        return this;
    }

    public boolean isSelected() {
        return selected;
    }

    public CustomTab setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public int getAction() {
        return action;
    }

    public CustomTab setAction(int action) {
        this.action = action;
        return this;
    }

    public int getSelectedType() {
        return selectedType;
    }

    public CustomTab setSelectedType(int selectedType) {
        this.selectedType = selectedType;
        return this;
    }

    public boolean isLimitLength() {
        return limitLength;
    }

    public CustomTab setLimitLength(boolean limitLength) {
        this.limitLength = limitLength;
        return this;
    }

    public boolean isWithMargin() {
        return withMargin;
    }

    public CustomTab setWithMargin(boolean withMargin) {
        this.withMargin = withMargin;
        return this;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public CustomTab setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }
}
