package com.dalvenia.android.stories;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * One thin progress bar per story, side by side. The current bar fills over its story's duration;
 * when it is full the next one starts and the listener gets onNext, and after the last one it
 * gets onComplete. skip and reverse move one story forward or back at once.
 */
public class StoriesProgressView extends LinearLayout {

    private static final int BAR_HEIGHT_DP = 2;
    private static final int BAR_GAP_DP = 2;
    private static final int RIM_COLOR = 0x80FFFFFF;

    public interface StoriesListener {
        void onNext();

        void onPrev();

        void onComplete();
    }

    private final ArrayList<View> bars = new ArrayList<>();
    private long[] durations = new long[0];
    private int current = -1;
    private ValueAnimator animator;
    private StoriesListener storiesListener;
    /**
     * Set once the last story has run out; skip and reverse do nothing until the owner clears it.
     */
    private boolean isComplete = false;

    public StoriesProgressView(Context context) {
        this(context, null);
    }

    public StoriesProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoriesProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    /**
     * Builds one empty bar per duration (in milliseconds) and stops any running story.
     */
    public void setStoriesCountWithDurations(long[] durations) {
        stopAnimator();
        this.durations = durations;
        current = -1;
        bars.clear();
        removeAllViews();
        int height = dpToPx(BAR_HEIGHT_DP);
        int gap = dpToPx(BAR_GAP_DP);
        for (int i = 0; i < durations.length; i++) {
            FrameLayout segment = new FrameLayout(getContext());
            segment.setBackgroundColor(RIM_COLOR);
            View bar = new View(getContext());
            bar.setBackgroundColor(Color.WHITE);
            bar.setPivotX(0f);
            bar.setScaleX(0f);
            segment.addView(bar, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            LayoutParams params = new LayoutParams(0, height, 1f);
            params.setMargins(gap / 2, gap, gap / 2, gap);
            addView(segment, params);
            bars.add(bar);
        }
    }

    public void setStoriesListener(StoriesListener storiesListener) {
        this.storiesListener = storiesListener;
    }

    public void setIsComplete(boolean isComplete) {
        this.isComplete = isComplete;
    }

    /**
     * Shows the stories before from as seen and starts story from.
     */
    public void startStories(int from) {
        if (from < 0 || from >= bars.size())
            return;
        for (int i = 0; i < bars.size(); i++)
            bars.get(i).setScaleX(i < from ? 1f : 0f);
        startStory(from);
    }

    /**
     * Ends the current story at once and goes on to the next one (or completes).
     */
    public void skip() {
        if (isComplete || current < 0)
            return;
        stopAnimator();
        finishStory();
    }

    /**
     * Clears the current story and starts the one before it (or the first one again), then tells
     * the listener.
     */
    public void reverse() {
        if (isComplete || current < 0)
            return;
        stopAnimator();
        bars.get(current).setScaleX(0f);
        if (current > 0)
            bars.get(--current).setScaleX(0f);
        startStory(current);
        if (storiesListener != null)
            storiesListener.onPrev();
    }

    public void pause() {
        if (animator != null)
            animator.pause();
    }

    public void resume() {
        if (animator != null)
            animator.resume();
    }

    private void startStory(int index) {
        stopAnimator();
        current = index;
        final View bar = bars.get(index);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durations[index]);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                bar.setScaleX((float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled)
                    finishStory();
            }
        });
        animator.start();
    }

    /**
     * Fills the current bar, then starts the next story or completes.
     */
    private void finishStory() {
        animator = null;
        bars.get(current).setScaleX(1f);
        if (current + 1 < bars.size()) {
            startStory(current + 1);
            if (storiesListener != null)
                storiesListener.onNext();
        } else {
            isComplete = true;
            if (storiesListener != null)
                storiesListener.onComplete();
        }
    }

    private void stopAnimator() {
        if (animator != null) {
            ValueAnimator running = animator;
            animator = null;
            running.cancel();
        }
    }

    private int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }
}
