package com.dalvenia.android.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The relex CircleIndicator under the app's name; setViewPager comes from the library.
 */
public class CircleIndicator extends me.relex.circleindicator.CircleIndicator {

    public CircleIndicator(Context context) {
        super(context);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
