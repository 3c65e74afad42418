package com.dalvenia.android.objects;

import android.os.Handler;
import android.view.Gravity;

/**
 * Settings for a RegularDialog, built through chained setters. It carries a live Handler and
 * implements neither Parcelable nor a JSON toString, unlike the other objects here.
 */
public class RegularDialogConfig {

    /**
     * Stays -1 unless setKey is called, so dialogs that must be told apart need distinct keys.
     */
    private int key = -1;//this represents the key value to know which Dialog was just opened

    private int gravity = Gravity.CENTER;//Gravity to be added to the TextView

    /**
     * The default is 1. No named constants for other button styles exist in this class.
     */
    private int buttonStyle = 1;//The Button Style for the RegularDialog

    private String title = null;//the title of the RegularDialog

    private String text = null;//the text contained in the RegularDialog

    private String buttonText = null;//the text contained in the RegularDialog button

    private String extraText = null;//optional extra text, e.g. for another type of button behaviour such as continue or skip/cancel

    private Handler handler = null;//the handler object to use to handle the interaction to and from the RegularDialog

    public int getKey() {
        return key;
    }

    public RegularDialogConfig setKey(int key) {
        this.key = key;
        return this;
    }

    public int getGravity() {
        return gravity;
    }

    public RegularDialogConfig setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public int getButtonStyle() {
        return buttonStyle;
    }

    public RegularDialogConfig setButtonStyle(int buttonStyle) {
        this.buttonStyle = buttonStyle;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public RegularDialogConfig setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getText() {
        return text;
    }

    public RegularDialogConfig setText(String text) {
        this.text = text;
        return this;
    }

    public String getButtonText() {
        return buttonText;
    }

    public RegularDialogConfig setButtonText(String buttonText) {
        this.buttonText = buttonText;
        return this;
    }

    public String getExtraText() {
        return extraText;
    }

    public RegularDialogConfig setExtraText(String extraText) {
        this.extraText = extraText;
        return this;
    }

    public Handler getHandler() {
        return handler;
    }

    public RegularDialogConfig setHandler(Handler handler) {
        this.handler = handler;
        return this;
    }
}
