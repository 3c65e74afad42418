/*
 * An EditText that, when inflated with attributes, reads a font weight code and applies the
 * matching face from TextHelper.
 */
package com.dalvenia.android.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvenia.android.R;

public class FontEditText extends EditText {
    private int fontSize = 1;

    /**
     * Built without attributes, the field keeps the default typeface.
     */
    public FontEditText(Context context) {
        super(context);
    }

    public FontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context.obtainStyledAttributes(attrs, R.styleable.FontTextView));
        TextHelper.setTypeface(context, this, fontSize);
    }

    /**
     * Styles the TextView that is passed in, which need not be this field.
     */
    public void setTypeface(Context context, TextView textView, int fontSize) {
       TextHelper.setTypeface(context, textView, fontSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    private void parseAttributes(TypedArray typedArray) {
        // Reads the first attribute of the FontTextView styleable. The default of 1 selects the
        // regular face.
        fontSize = typedArray.getInt(0, 1);
        typedArray.recycle();
    }
}
