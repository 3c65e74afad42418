/*
 * A horizontal row of star images that shows a score and, unless set to display-only, lets the
 * user set it by touching or dragging along the row. The touch x position is turned into a score
 * in whole or half stars, and refreshStars sets each star's image to on, half or off from that
 * score. The layout takes every touch for itself, scales up the star under the finger while it is
 * held, and reports changes through IRatingBarCallbacks and the end of a touch through
 * OnActionUpListener. The star count and images come from XML attributes or setStyle, and the star
 * views are built once, in the constructor.
 */
package com.dalvenia.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import com.dalvenia.android.R;

public class CustomRatingBar extends LinearLayout {
    private OnActionUpListener mListener;
    private IRatingBarCallbacks onScoreChanged;

    public IRatingBarCallbacks getOnScoreChanged() {
        return onScoreChanged;
    }

    /**
     * Called only from touch handling, when the score actually changes; setScore does not call it.
     */
    public void setOnScoreChanged(IRatingBarCallbacks onScoreChanged) {
        this.onScoreChanged = onScoreChanged;
    }

    /**
     * X of the last ACTION_DOWN; ACTION_MOVE measures drag distance from it.
     */
    private double mLastX;

    public CustomRatingBar(Context context) {
        super(context);
        init();
    }

    public CustomRatingBar(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before init, because init sizes the star array from mMaxStars, which the XML
        // may set.
        initializeAttributes(attrs, context);
        init();
    }

    public CustomRatingBar(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeAttributes(attrs, context);
        init();
    }

    public void setOnActionUpListener(OnActionUpListener listener) {
        mListener = listener;
    }

    public interface OnActionUpListener {
        void onActionUp();
    }

    private int mStarOnResource = R.drawable.star_on;
    private int mStarOffResource = R.drawable.star_off;
    private int mStarHalfResource = R.drawable.star_half;

    /**
     * One view per star, leftmost at index 0; its length is fixed at mMaxStars when init runs.
     */
    private ImageView[] mStarsViews;

    private int mMaxStars = 5;
    private float mCurrentScore = 0;
    private float mStarPadding;
    private boolean mOnlyForDisplay, mHalfStars = true;

    /**
     * Index of the star currently scaled up, or -1 when none is.
     */
    private int mLastStarId;

    public float getScore() {
        return mCurrentScore;
    }

    public void setScore(float score) {
        // Rounds to the nearest half: 3.3 gives round(6.6) = 7, so 3.5. With half stars off, 3.5
        // is rounded again to 4.
        score = (float) Math.round(score * 2) / 2;
        this.mCurrentScore = mHalfStars ? score : Math.round(score);
        refreshStars();
    }

    /**
     * Passing false makes onTouchEvent consume touches without changing the score.
     */
    public void setScrollToSelect(boolean scroll) {
        mOnlyForDisplay = !scroll;
    }

    public static final int STYLE_DEFAULT = 0;
    public static final int STYLE_TERTIARY = 1;

    private void initializeAttributes(AttributeSet attrs, Context context) {
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.CustomRatingBar);
        // attr values are indices into R.styleable.CustomRatingBar
        for (int i = 0, n = styledAttributes.getIndexCount(); i < n; i++) {
            int attr = styledAttributes.getIndex(i);

            if (attr == R.styleable.CustomRatingBar_maxStars)
                mMaxStars = styledAttributes.getInt(attr, 5);
            else if (attr == R.styleable.CustomRatingBar_stars)
                mCurrentScore = styledAttributes.getFloat(attr, 2.5f);
            else if (attr == R.styleable.CustomRatingBar_starHalf)
                mStarHalfResource = styledAttributes.getResourceId(attr, android.R.drawable.star_on);
            else if (attr == R.styleable.CustomRatingBar_starOn)
                mStarOnResource = styledAttributes.getResourceId(attr, android.R.drawable.star_on);
            else if (attr == R.styleable.CustomRatingBar_starOff)
                mStarOffResource = styledAttributes.getResourceId(attr, android.R.drawable.star_off);
            else if (attr == R.styleable.CustomRatingBar_starPadding)
                mStarPadding = styledAttributes.getDimension(attr, 0);
            else if (attr == R.styleable.CustomRatingBar_onlyForDisplay)
                mOnlyForDisplay = styledAttributes.getBoolean(attr, false);
            else if (attr == R.styleable.CustomRatingBar_halfStars)
                mHalfStars = styledAttributes.getBoolean(attr, true);
        }

        // Returns the TypedArray for reuse; its values must not be read after this.
        styledAttributes.recycle();
    }

    void init() {
        // Stars are only added here, so later changes to mMaxStars do not add or remove views.
        mStarsViews = new ImageView[mMaxStars];

        for (int i = 0; i < mMaxStars; i++) {
            ImageView star = createStar();
            addView(star);
            mStarsViews[i] = star;
        }

        refreshStars();
    }

    private float getScoreForPosition(float x) {
        // Works in star units, because width / (mMaxStars * 3) / 3 is one star's width: width 500,
        // 5 stars, x 230 gives 2.3, doubled and rounded to 5, halved to 2.5, then clamped to
        // 0..mMaxStars.
        if (mHalfStars)
            return Math.max(0, Math.min(mMaxStars, (float) Math.round(((x / (getWidth() / (float) (mMaxStars * 3))) / 3) * 2) / 2));
        else {
            // With width 500, 5 stars and x 230, 2.3 rounds to 2. A negative result, such as
            // from x = -60, is turned into 1, and a result past the last star into mMaxStars.
            float toReturn = Math.round(x / ((float) getWidth() / mMaxStars));
            return toReturn >= 0 ? Math.min(toReturn, mMaxStars) : 1;
        }
    }

    private int getImageForScore(float score) {
        // Gives the index of the star to animate, e.g. 2.5 rounds to 3 and so index 2; 0 gives -1,
        // which getImageView turns into null.
        if (score > 0) return Math.round(score) - 1;
        else return -1;
    }

    private void refreshStars() {
        // True for any multiple of 0.5, whole numbers too, but at a whole score i - 0.5 <= score
        // is never met past the on stars, so a half image appears only for .5 scores. A score such
        // as 2.3 from the XML gets two on stars and no half.
        boolean hasHalfStars = mCurrentScore != 0 && mCurrentScore % 0.5 == 0 && mHalfStars;
        for (int i = 1; i <= mMaxStars; i++) {
            if (i <= mCurrentScore) {
                mStarsViews[i - 1].setImageResource(mStarOnResource);
            } else if (hasHalfStars && i - 0.5 <= mCurrentScore) {
                mStarsViews[i - 1].setImageResource(mStarHalfResource);
            } else {
                mStarsViews[i - 1].setImageResource(mStarOffResource);
            }
        }
    }

    private ImageView createStar() {
        ImageView star = new ImageView(getContext());

        // With weight 1 every star takes an equal share of the row's width, which the
        // position-to-score maths relies on.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.weight = 1;

        star.setPadding((int) mStarPadding, 0, (int) mStarPadding, 0);
        star.setAdjustViewBounds(true);
        star.setScaleType(ImageView.ScaleType.FIT_CENTER);

        star.setLayoutParams(params);
        star.setImageResource(mStarOffResource);

        return star;
    }

    private ImageView getImageView(int i) {
        try {
            // Index -1 from getImageForScore throws here and yields null; the animate helpers skip
            // null.
            return mStarsViews[i];
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true so the touch is still consumed and not passed to parents.
        if (mOnlyForDisplay) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                float oldScore = mCurrentScore;
                mCurrentScore = getScoreForPosition(event.getX());
                animateStarPressed(getImageView(getImageForScore(mCurrentScore)));
                mLastStarId = getImageForScore(mCurrentScore);
                // Redraw and callback only on a change, so tapping the current score does nothing
                // beyond the press animation.
                if (oldScore != mCurrentScore) {
                    refreshStars();
                    if (onScoreChanged != null) {
                        onScoreChanged.scoreChanged(mCurrentScore);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // After a drag of more than 50 px, parents such as a scrolling list are told not
                // to take over the gesture.
                if (Math.abs(event.getX() - mLastX) > 50)
                    this.requestDisallowInterceptTouchEvent(true);
                float currentScore = this.getScoreForPosition(event.getX());
                if (mCurrentScore != currentScore) {
                    mCurrentScore = currentScore;
                    // Moves the enlarged look from the previously pressed star to the one now
                    // under the finger.
                    animateStarRelease(getImageView(mLastStarId));
                    animateStarPressed(getImageView(getImageForScore(mCurrentScore)));
                    mLastStarId = getImageForScore(mCurrentScore);
                    refreshStars();
                    if (onScoreChanged != null) {
                        onScoreChanged.scoreChanged(mCurrentScore);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // CANCEL is handled like UP so the pressed star is always shrunk back when the
                // gesture ends.
                animateStarRelease(getImageView(mLastStarId));
                mLastStarId = -1;
                if (mListener != null) {
                    mListener.onActionUp();
                }
                break;
        }

        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Claims every touch before the star ImageViews see it, so this view's onTouchEvent
        // handles all input.
        return true;
    }

    private void animateStarPressed(ImageView star) {
        if (star != null)
            ViewCompat.animate(star).scaleX(1.2f).scaleY(1.2f).setDuration(100).start();
    }

    private void animateStarRelease(ImageView star) {
        if (star != null)
            ViewCompat.animate(star).scaleX(1f).scaleY(1f).setDuration(100).start();
    }

    public boolean isHalfStars() {
        return mHalfStars;
    }

    /**
     * Does not redraw; it affects the next setScore, touch or refresh.
     */
    public void setHalfStars(boolean halfStars) {
        this.mHalfStars = halfStars;
    }

    public int getMaxStars() {
        return mMaxStars;
    }

    /**
     * Changes only the resource fields; stars already shown keep their images until refreshStars
     * next runs, as after setScore or a touch. Any unknown id falls back to the default set.
     */
    public void setStyle(int styleId) {
        switch (styleId) {
            case STYLE_TERTIARY:
                mStarOnResource = R.drawable.star_on_tertiary;
                mStarOffResource = R.drawable.star_off;
                mStarHalfResource = R.drawable.star_half_tertiary;
                break;
            default:
                mStarOnResource = R.drawable.star_on;
                mStarOffResource = R.drawable.star_off;
                mStarHalfResource = R.drawable.star_half;
        }
    }


    public interface IRatingBarCallbacks {
        void scoreChanged(float score);
    }
}
