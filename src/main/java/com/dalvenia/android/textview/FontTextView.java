/*
 * A TextView whose face comes from TextHelper. The weight code can come from layout attributes or
 * from a constructor argument. The plain constructor keeps the default typeface.
 */
package com.dalvenia.android.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalvenia.android.R;

public class FontTextView extends TextView {
    private int fontSize = 1;

    public FontTextView(Context context) {
        super(context);
    }

    /**
     * For views built in code: the code goes straight to TextHelper and is not stored in the
     * fontSize field.
     */
    public FontTextView(Context context, int fontSize) {
        super(context);
        TextHelper.setTypeface(context, this, fontSize);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context.obtainStyledAttributes(attrs, R.styleable.FontTextView));
        TextHelper.setTypeface(context, this, fontSize);
    }

    /**
     * Styles the TextView that is passed in, not necessarily this one.
     */
    public void setTypeface(Context context, TextView textView, int fontSize) {
        TextHelper.setTypeface(context, textView, fontSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    private void parseAttributes(TypedArray typedArray) {
        // Reads the first attribute of the styleable. A missing value gives 1, the regular face.
        this.fontSize = typedArray.getInt(0, 1);
        typedArray.recycle();
    }
}
