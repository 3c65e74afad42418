/*
 * RelativeLayout that keeps its measured width and sets its height to width × 16/9, truncated: a
 * width of 360 gives a height of 640, a width of 100 gives 177.
 */
package com.dalvenia.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/*
    Genisligi en boy oranina gore maximum degere uygex ceviren relativvelayout
 */
@SuppressWarnings("unused")
public class PortraitRelativeLayout extends RelativeLayout {
    public PortraitRelativeLayout(Context context) {
        super(context);
    }

    public PortraitRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PortraitRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Only this layout's own size is changed; the children were already measured by
        // super.onMeasure against the original height spec.
        setMeasuredDimension(width, (int) (width * 1.7777777777777777));
    }
}
