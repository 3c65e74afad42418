/*
 * Draws text titles that split the view's width equally, colours the selected one with the active
 * colour and paints a strip under the position held in stripPosition. A finger lifted over a tab
 * ends in setTabIndex, which sets tabIndex at once and tells the listener the move starts. It then
 * either jumps stripPosition or animates it with a ValueAnimator whose updates redraw, and reports
 * the end when the strip arrives. Drawing and touch both do nothing while there are no titles.
 */
package com.dalvenia.android.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of equally wide text tabs with a strip under the selected one. A tap selects the tab
 * under the finger: the strip slides there and the listener hears of the start and the end of
 * the move. The owner switches its pager from the listener.
 */
public class NavigationTabStrip extends View {

    /**
     * Both dp values become pixels through dpToPx, which truncates: at density 2.625 the strip is
     * 5 px and each padding 31 px.
     */
    private static final int STRIP_HEIGHT_DP = 2;
    private static final int TITLE_PADDING_DP = 12;
    private static final long ANIMATION_DURATION = 300L;

    /**
     * The strip is a line as wide as its tab.
     */
    public enum StripType {
        LINE
    }

    /**
     * The strip lies along the bottom edge.
     */
    public enum StripGravity {
        BOTTOM
    }

    /**
     * onStartTabSelected comes before the strip moves; onEndTabSelected comes once it has arrived,
     * and never for a slide cut short by a newer selection.
     */
    public interface OnTabStripSelectedIndexListener {
        void onStartTabSelected(String title, int index);

        void onEndTabSelected(String title, int index);
    }

    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint stripPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The array given to setTitles is kept itself, so a caller that edits it later calls
     * notifyDataSetChanged to redraw.
     */
    private String[] titles = new String[0];
    private int activeColor = 0xFF000000;
    private int inactiveColor = 0xFF888888;
    private StripType stripType = StripType.LINE;
    private StripGravity stripGravity = StripGravity.BOTTOM;
    /**
     * Changes at the start of a selection, so the new title takes the active colour while
     * stripPosition is still catching up.
     */
    private int tabIndex = 0;
    /**
     * Where the strip is drawn, in tabs from the left; between two indexes while it slides.
     */
    private float stripPosition = 0f;
    /**
     * The slide under way, kept so a newer selection can cancel it.
     */
    private ValueAnimator animator;
    private OnTabStripSelectedIndexListener onTabStripSelectedIndexListener;

    public NavigationTabStrip(Context context) {
        this(context, null);
    }

    public NavigationTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTextSize(spToPx(12f, context));
    }

    /**
     * Scales by the user's font scale as well as density: 12 sp at density 2 and font scale 1
     * gives 24 px.
     */
    public static float spToPx(float sp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public void setTitles(String... titles) {
        this.titles = titles;
        requestLayout();
        invalidate();
    }

    /**
     * Each resource id is resolved to its string before the String overload stores them.
     */
    public void setTitles(int... titleResIds) {
        String[] strings = new String[titleResIds.length];
        for (int i = 0; i < titleResIds.length; i++)
            strings[i] = getContext().getString(titleResIds[i]);
        setTitles(strings);
    }

    /**
     * @param titleSize in pixels (see spToPx)
     */
    public void setTitleSize(float titleSize) {
        // The measured height depends on the font metrics, so a new size needs a new layout as
        // well as a redraw.
        titlePaint.setTextSize(titleSize);
        requestLayout();
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        titlePaint.setTypeface(typeface);
        invalidate();
    }

    public void setStripColor(int stripColor) {
        stripPaint.setColor(stripColor);
        invalidate();
    }

    public void setActiveColor(int activeColor) {
        this.activeColor = activeColor;
        invalidate();
    }

    public void setInactiveColor(int inactiveColor) {
        this.inactiveColor = inactiveColor;
        invalidate();
    }

    public void setStripType(StripType stripType) {
        this.stripType = stripType;
        invalidate();
    }

    public void setStripGravity(StripGravity stripGravity) {
        this.stripGravity = stripGravity;
        invalidate();
    }

    public void setOnTabStripSelectedIndexListener(OnTabStripSelectedIndexListener onTabStripSelectedIndexListener) {
        this.onTabStripSelectedIndexListener = onTabStripSelectedIndexListener;
    }

    /**
     * Redraws after the titles changed.
     */
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    /**
     * Selects a tab and tells the listener, also when the tab is already selected.
     *
     * @param force true to move the strip at once, false to slide it
     */
    public void setTabIndex(final int index, boolean force) {
        // An out-of-range index is ignored entirely, without any listener call.
        if (index < 0 || index >= titles.length)
            return;
        // Cancelling sets the old slide's cancelled flag before its onAnimationEnd, so only the
        // newest selection is reported; the new slide starts wherever the strip stopped.
        if (animator != null)
            animator.cancel();
        tabIndex = index;
        final String title = titles[index];
        if (onTabStripSelectedIndexListener != null)
            onTabStripSelectedIndexListener.onStartTabSelected(title, index);
        // A strip already resting on the index has nothing to slide, so the end is reported at
        // once; the exact float comparison holds only when the strip sits on a whole index.
        if (force || stripPosition == index) {
            stripPosition = index;
            invalidate();
            if (onTabStripSelectedIndexListener != null)
                onTabStripSelectedIndexListener.onEndTabSelected(title, index);
            return;
        }
        // Starts from the current, possibly fractional, position: from 0.4 to 3 over the 300 ms
        // duration.
        animator = ValueAnimator.ofFloat(stripPosition, index);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                stripPosition = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Each slide gets its own listener and flag, so cancelling one never silences another.
            private boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && onTabStripSelectedIndexListener != null)
                    onTabStripSelectedIndexListener.onEndTabSelected(title, index);
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fontMetrics = titlePaint.getFontMetrics();
        // Text height plus padding above and below plus the strip: a 28 px text height at density
        // 2 gives 28 + 48 + 4 = 80 px.
        int height = (int) (fontMetrics.descent - fontMetrics.ascent) + 2 * dpToPx(TITLE_PADDING_DP) + dpToPx(STRIP_HEIGHT_DP);
        // resolveSize lets an exact height spec override the content height and caps it under an
        // at-most spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (titles.length == 0)
            return;
        float tabWidth = (float) getWidth() / titles.length;
        Paint.FontMetrics fontMetrics = titlePaint.getFontMetrics();
        // Centres the text over the full height, strip included; ascent is negative, so height 80,
        // ascent -22 and descent 6 give a baseline of (80 + 22 - 6) / 2 = 48.
        float baseline = (getHeight() - fontMetrics.ascent - fontMetrics.descent) / 2f;
        for (int i = 0; i < titles.length; i++) {
            titlePaint.setColor(i == tabIndex ? activeColor : inactiveColor);
            // A null title leaves its tab blank, but the tab still takes its share of width.
            if (titles[i] != null)
                canvas.drawText(titles[i], tabWidth * (i + 0.5f), baseline, titlePaint);
        }
        // A fractional stripPosition places the strip between tabs: 3 tabs on 300 px at position
        // 1.5 span 150 to 250.
        float stripLeft = tabWidth * stripPosition;
        canvas.drawRect(stripLeft, getHeight() - dpToPx(STRIP_HEIGHT_DP), stripLeft + tabWidth, getHeight(), stripPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no titles the touch is declined, so the rest of that gesture goes elsewhere.
        if (titles.length == 0)
            return false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // An x of 250 on a 300 px view with 3 tabs gives 250 / 100 = 2; the clamp keeps
            // touches on or past the edges on a real tab.
            int index = (int) (event.getX() / ((float) getWidth() / titles.length));
            setTabIndex(Math.min(Math.max(index, 0), titles.length - 1), false);
        }
        // Consuming every event, ACTION_DOWN included, is what lets the view receive the gesture's
        // ACTION_UP.
        return true;
    }

    private int dpToPx(int dp) {
        // Truncates toward zero, so fractional densities round the size down.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }
}
