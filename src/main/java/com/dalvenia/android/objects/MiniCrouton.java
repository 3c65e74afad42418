/*
 * Collects the settings for showing a small transient text message: text, duration, colours,
 * typeface style, text size, gravity, line limit, shape style and elevation. It only stores
 * values, and each setter returns the same object so a caller can build a configuration in one
 * chained expression. toString renders the settings as JSON through Gson and yields null if that
 * fails.
 */
package com.dalvenia.android.objects;

import android.graphics.Typeface;
import android.view.Gravity;

import com.google.gson.GsonBuilder;

public class MiniCrouton {

    @Override
    public String toString() {
        try {
            return new GsonBuilder()
                    .create()
                    .toJson(this, MiniCrouton.class);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * DURATION_INFINITE uses -1, the same value the duration field starts with, so a MiniCrouton
     * never given a duration carries the infinite value.
     */
    public static final int DURATION_SHORT = 1000;
    public static final int DURATION_DEFAULT = 3000;
    public static final int DURATION_INFINITE = -1;

    /**
     * setStyle accepts any int; only 1 and 2 have named constants here, so 0 matches neither
     * style.
     */
    public static final int STYLE_RECTANGLE_ROUNDED_CORNERS = 1;
    public static final int STYLE_RECTANGLE_CIRCLED_CORNERS = 2;

    public static final int MAX_LINES_ONE = 1;

    private int duration = -1;//the duration of the Minicrouton

    private String text = null;//the text that will be shown on the view

    private String backgroundColor = "#F8BF49";//hex color value or color resource

    private String textColor = "#FFFFFF";//hex color value or color resource

    /**
     * Holds one of the Typeface style ints, such as Typeface.BOLD_ITALIC, rather than a Typeface
     * object.
     */
    private int typeFace = Typeface.BOLD_ITALIC;//e.g. Typeface.NORMAL

    private int textSize = 15;//default is 15sp

    /**
     * Holds Android Gravity flag bits, which can be combined with a bitwise OR, for example
     * Gravity.TOP | Gravity.START.
     */
    private int gravity = Gravity.CENTER;//Gravity to be added to the TextView

    /**
     * Starts at -1, which differs from MAX_LINES_ONE; 1 is the only line count with a named
     * constant.
     */
    private int maxLines = -1;//Maximum amount of lines

    private int style = STYLE_RECTANGLE_ROUNDED_CORNERS;//The style to be used to show the MiniCrouton

    private float elevation = -1;//-1 means that there is no elevation

    public MiniCrouton() {}

    public int getDuration() {
        return duration;
    }

    /**
     * None of the setters validate their input, so any value, including a negative duration or
     * text size, is stored as given.
     */
    public MiniCrouton setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public String getText() {
        return text;
    }

    public MiniCrouton setText(String text) {
        this.text = text;
        return this;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public MiniCrouton setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public String getTextColor() {
        return textColor;
    }

    public MiniCrouton setTextColor(String textColor) {
        this.textColor = textColor;
        return this;
    }

    public int getTypeFace() {
        return typeFace;
    }

    public MiniCrouton setTypeFace(int typeFace) {
        this.typeFace = typeFace;
        return this;
    }

    public int getTextSize() {
        return textSize;
    }

    public MiniCrouton setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public int getGravity() {
        return gravity;
    }

    public MiniCrouton setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public int getMaxLines() {
        return maxLines;
    }

    public MiniCrouton setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        return this;
    }

    public int getStyle() {
        return style;
    }

    public MiniCrouton setStyle(int style) {
        this.style = style;
        return this;
    }

    public float getElevation() {
        return elevation;
    }

    public MiniCrouton setElevation(float elevation) {
        this.elevation = elevation;
        return this;
    }
}
