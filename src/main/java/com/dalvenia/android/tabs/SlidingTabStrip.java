package com.dalvenia.android.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tab views inside SlidingTabLayout. It draws the selected-tab indicator along its
 * bottom edge, and while the pager is swiped the indicator moves and changes colour toward the
 * next tab in step with the swipe.
 */
class SlidingTabStrip extends LinearLayout {

    private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 3;
    private static final int DEFAULT_SELECTED_INDICATOR_COLOR = 0xFF33B5E5;

    private final int selectedIndicatorThickness;
    private final Paint selectedIndicatorPaint = new Paint();

    private int selectedPosition;
    private float selectionOffset;

    private SlidingTabLayout.TabColorizer customTabColorizer;
    private int[] indicatorColors = {DEFAULT_SELECTED_INDICATOR_COLOR};

    SlidingTabStrip(Context context) {
        super(context);
        setWillNotDraw(false);
        selectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * getResources().getDisplayMetrics().density);
    }

    void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        this.customTabColorizer = customTabColorizer;
        invalidate();
    }

    /**
     * Used as a circular array by tab position; replaces any custom colorizer.
     */
    void setSelectedIndicatorColors(int... colors) {
        customTabColorizer = null;
        indicatorColors = colors;
        invalidate();
    }

    /**
     * @param position       the page shown at the left
     * @param positionOffset how far (0 to 1) the pager is swiped toward position + 1
     */
    void onViewPagerPageChanged(int position, float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int childCount = getChildCount();
        if (childCount == 0 || selectedPosition >= childCount)
            return;
        View selectedTitle = getChildAt(selectedPosition);
        int left = selectedTitle.getLeft();
        int right = selectedTitle.getRight();
        int color = getIndicatorColor(selectedPosition);

        if (selectionOffset > 0f && selectedPosition < childCount - 1) {
            int nextColor = getIndicatorColor(selectedPosition + 1);
            if (color != nextColor)
                color = blendColors(nextColor, color, selectionOffset);
            View nextTitle = getChildAt(selectedPosition + 1);
            left = (int) (selectionOffset * nextTitle.getLeft() + (1f - selectionOffset) * left);
            right = (int) (selectionOffset * nextTitle.getRight() + (1f - selectionOffset) * right);
        }

        selectedIndicatorPaint.setColor(color);
        canvas.drawRect(left, getHeight() - selectedIndicatorThickness, right, getHeight(), selectedIndicatorPaint);
    }

    private int getIndicatorColor(int position) {
        if (customTabColorizer != null)
            return customTabColorizer.getIndicatorColor(position);
        return indicatorColors[position % indicatorColors.length];
    }

    /**
     * Mixes two colours channel by channel; ratio 1 gives color1, 0 gives color2.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        float inverse = 1f - ratio;
        return Color.argb(
                (int) (Color.alpha(color1) * ratio + Color.alpha(color2) * inverse),
                (int) (Color.red(color1) * ratio + Color.red(color2) * inverse),
                (int) (Color.green(color1) * ratio + Color.green(color2) * inverse),
                (int) (Color.blue(color1) * ratio + Color.blue(color2) * inverse));
    }
}
