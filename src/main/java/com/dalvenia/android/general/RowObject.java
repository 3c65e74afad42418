package com.dalvenia.android.general;

/**
 * One row of GeneralAdapter. style 2 is a section title, 1 a row with a check box, anything else
 * a normal row. The colours are colour resource ids, -1 for the adapter's default colour. A new
 * row is clickable. Setters return this so a row can be built inside data.add(...).
 */
public class RowObject {

    //What a click on the row does, read by the screen's clickOnRowObject
    private int action = -1;

    private int id = -1;

    private int style = 0;

    private String title = null;

    private String subTitle = null;

    private String extraText = null;

    private int subTitleColor = -1;

    private int extraTextColor = -1;

    private boolean clickable = true;

    //The item the row shows (Address, Currency, Policy, BundleShipping, Country ...), cast at use
    private Object object = null;

    public RowObject() {
    }

    public RowObject(int action, String title) {
        this.action = action;
        this.title = title;
    }

    public RowObject(int action, String title, String subTitle) {
        this.action = action;
        this.title = title;
        this.subTitle = subTitle;
    }

    public int getAction() {
        return action;
    }

    public RowObject setId(int id) {
        this.id = id;
        return this;
    }

    public int getStyle() {
        return style;
    }

    public RowObject setStyle(int style) {
        this.style = style;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public RowObject setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public RowObject setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        return this;
    }

    public String getExtraText() {
        return extraText;
    }

    public RowObject setExtraText(String extraText) {
        this.extraText = extraText;
        return this;
    }

    public int getSubTitleColor() {
        return subTitleColor;
    }

    public RowObject setSubTitleColor(int subTitleColor) {
        this.subTitleColor = subTitleColor;
        return this;
    }

    public int getExtraTextColor() {
        return extraTextColor;
    }

    public RowObject setExtraTextColor(int extraTextColor) {
        this.extraTextColor = extraTextColor;
        return this;
    }

    public boolean getClickable() {
        return clickable;
    }

    public RowObject setClickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    public Object getObject() {
        return object;
    }

    public RowObject setObject(Object object) {
        this.object = object;
        return this;
    }
}
