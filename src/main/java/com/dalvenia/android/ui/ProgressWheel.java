package com.dalvenia.android.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The materialish ProgressWheel under the app's name, with one setter for both colours.
 */
public class ProgressWheel extends com.pnikosis.materialishprogress.ProgressWheel {

    public ProgressWheel(Context context) {
        super(context);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The library has no style constructor, so defStyleAttr is not used.
     */
    public ProgressWheel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
    }

    public void setBarAndRimColor(int barColor, int rimColor) {
        setBarColor(barColor);
        setRimColor(rimColor);
    }
}
