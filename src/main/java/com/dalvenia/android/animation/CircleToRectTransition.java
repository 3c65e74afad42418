/*
 * Alongside ChangeBounds' own start and end values, the view's area (width times height) is
 * captured, and comparing the two areas decides which way the shape morphs. The shape animator
 * feeds a fraction to CircleRectView.setRectFraction, from 0 to 1 when growing and from 1 to 0
 * when shrinking. It runs together with the bounds animator, or alone when ChangeBounds has
 * nothing to animate.
 */
package com.dalvenia.android.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.transition.ChangeBounds;
import android.transition.TransitionValues;
import android.view.ViewGroup;

import com.dalvenia.android.images.CircleRectView;

/**
 * Shared element transition for a CircleRectView: moves and resizes it like ChangeBounds and, at
 * the same time, turns the circle into a rectangle when the view grows (entering the expanded
 * picture) or the rectangle back into a circle when it shrinks (returning).
 */
public class CircleToRectTransition extends ChangeBounds {

    /**
     * The key is namespaced with the package and class because every transition writes into the
     * same TransitionValues map.
     */
    private static final String PROPERTY_AREA = "com.dalvenia.android:CircleToRectTransition:area";

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        super.captureStartValues(transitionValues);
        captureArea(transitionValues);
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        super.captureEndValues(transitionValues);
        captureArea(transitionValues);
    }

    private void captureArea(TransitionValues transitionValues) {
        // The width is cast to long before multiplying, so the product is computed in long
        // arithmetic.
        transitionValues.values.put(PROPERTY_AREA, (long) transitionValues.view.getWidth() * transitionValues.view.getHeight());
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
        Animator boundsAnimator = super.createAnimator(sceneRoot, startValues, endValues);
        if (startValues == null || endValues == null || !(endValues.view instanceof CircleRectView))
            return boundsAnimator;

        final CircleRectView view = (CircleRectView) endValues.view;
        // Equal areas count as growing. For example, a 100x100 start and a 400x300 end give 120000
        // >= 10000, so toRect is true and the fraction runs 0 to 1.
        boolean toRect = (Long) endValues.values.get(PROPERTY_AREA) >= (Long) startValues.values.get(PROPERTY_AREA);
        ValueAnimator shapeAnimator = toRect ? ValueAnimator.ofFloat(0f, 1f) : ValueAnimator.ofFloat(1f, 0f);
        shapeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setRectFraction((float) animation.getAnimatedValue());
            }
        });
        // The starting shape is set at once, so the view does not show its previous fraction
        // before the first animation frame.
        view.setRectFraction(toRect ? 0f : 1f);
        // ChangeBounds returns null when the bounds did not change, and then only the shape is
        // animated.
        if (boundsAnimator == null)
            return shapeAnimator;
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(boundsAnimator, shapeAnimator);
        return animatorSet;
    }
}
