/*
 * A Button that reads a font weight code from the FontTextView attributes, applies the matching
 * face through TextHelper, and then forces the bold style on top of it.
 */
package com.dalvenia.android.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.dalvenia.android.R;

public class FontButton extends Button {
    private int fontSize = 1;

    /**
     * Built without attributes, the button keeps the default typeface.
     */
    public FontButton(Context context) {
        super(context);
    }

    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context.obtainStyledAttributes(attrs, R.styleable.FontTextView));
        TextHelper.setTypeface(context, this, fontSize);
        setTypeface(getTypeface(), Typeface.BOLD);
    }

    private void parseAttributes(TypedArray typedArray) {
        // Reads the first attribute of the styleable. The default of 1 selects the regular face in
        // TextHelper.
        fontSize = typedArray.getInt(0, 1);
        typedArray.recycle();
    }
}
