// Stand-in for expandablelayout's net.cachapa.expandablelayout.ExpandableLayout (the library is not on
// Maven Central). Vertical only, starts collapsed, reads no XML attributes.
package net.cachapa.expandablelayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import net.cachapa.expandablelayout.util.FastOutSlowInInterpolator;

/**
 * A FrameLayout whose height is its content's height times the expansion (0 collapsed, 1
 * expanded). Collapsed, it is GONE, so its content is hidden and takes no room. Changes animate
 * over DURATION ms unless asked not to; the listener hears every step.
 */
public class ExpandableLayout extends FrameLayout {
    public static final int COLLAPSED = 0;
    public static final int COLLAPSING = 1;
    public static final int EXPANDING = 2;
    public static final int EXPANDED = 3;

    private static final int DURATION = 300;

    private float expansion = 0;
    private int state = COLLAPSED;
    private ValueAnimator animator = null;
    private OnExpansionUpdateListener listener = null;

    public interface OnExpansionUpdateListener {
        void onExpansionUpdate(float expansionFraction, int state);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void setOnExpansionUpdateListener(OnExpansionUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Expanded, or on its way there (EXPANDING), counts as expanded.
     */
    public boolean isExpanded() {
        return state == EXPANDING || state == EXPANDED;
    }

    public void toggle() {
        setExpanded(!isExpanded());
    }

    public void setExpanded(boolean expand) {
        setExpanded(expand, true);
    }

    public void setExpanded(final boolean expand, boolean animate) {
        if (expand == isExpanded())
            return;
        if (animator != null)
            animator.cancel();
        final float target = expand ? 1 : 0;
        if (!animate) {
            setExpansion(target, expand ? EXPANDED : COLLAPSED);
            return;
        }
        state = expand ? EXPANDING : COLLAPSING;
        animator = ValueAnimator.ofFloat(expansion, target);
        animator.setDuration(DURATION);
        animator.setInterpolator(new FastOutSlowInInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if (value == target)
                    setExpansion(value, expand ? EXPANDED : COLLAPSED);
                else
                    setExpansion(value, expand ? EXPANDING : COLLAPSING);
            }
        });
        animator.start();
    }

    private void setExpansion(float expansion, int state) {
        this.expansion = expansion;
        this.state = state;
        setVisibility(state == COLLAPSED ? GONE : VISIBLE);
        requestLayout();
        if (listener != null)
            listener.onExpansionUpdate(expansion, state);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredHeight() * expansion));
    }
}
