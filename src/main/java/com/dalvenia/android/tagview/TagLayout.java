/*
 * Holds tag views over an image as children placed by their left and top margins, and in create
 * mode turns raw touches into adding, dragging and tapping tags. On touch-down, hasView finds the
 * front-most child under the finger. Moves drag that child once the press has lasted past
 * LIMIT_PRESS. On release, a long press on empty space is reported through startAddTag, a drag
 * stores the new position back into the tag, and a quick tap on a tag is reported through
 * clickOnTagModeCreate. The gesture's state lives in fields shared by the touch-event cases.
 */
package com.dalvenia.android.tagview;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;

import com.dalvenia.android.Utilities;

public class TagLayout extends RelativeLayout implements OnTouchListener, TagView.TagViewInterface {

    private static final int CLICK_RANGE = 5;
    /**
     * In milliseconds. A press released sooner counts as a tap, and moves within this time don't
     * drag.
     */
    public static final long LIMIT_PRESS = 100;
    /**
     * A tension of 4 makes the scale animation overshoot past full size before it settles.
     */
    private static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator(4);

    private Activity activity;
    private Context context;
    /**
     * The child under the current gesture, set by hasView on ACTION_DOWN and cleared on ACTION_UP.
     */
    private View touchView;
    private int startX = 0;
    private int startY = 0;
    /**
     * The child's position at touch-down, so a drag moves it by the finger's offset instead of
     * snapping its corner to the finger.
     */
    private int startTouchViewLeft = 0;
    private int startTouchViewTop = 0;
    private int mode = MODE_VIEW;
    private long pressTime = 0;

    private boolean hasView = false;
    /**
     * Limits the lift animation to once per drag.
     */
    private boolean animateTag = false;

    private TagLayoutInterface tagLayoutInterface = null;

    public static final int MODE_CREATE = 0;
    public static final int MODE_VIEW = 1;


    /**
     * Starting scales for animateTag, which always grows from the given scale back to 1.
     */
    public static final float FULL_SIZE = 1;
    public static final float MEDIUM_SIZE = 0.7f;
    public static final float LARGE_SIZE = 0.9f;

    public static final int DELAY_FOR_ADD_TAGS = 100;

    public void setTagLayoutInterface(TagLayoutInterface tagLayoutInterface) {
        this.tagLayoutInterface = tagLayoutInterface;
    }

    public TagLayout(Context context) {
        super(context, null);
        init(context);
    }

    public TagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        // The constructor runs this while mode is still MODE_VIEW, so the listener is attached
        // only when setMode later passes MODE_CREATE. Switching back does not detach it, but
        // onTouch checks the mode itself.
        if (mode == MODE_CREATE) {
            setOnTouchListener(this);
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(Context context, int mode) {
        this.mode = mode;
        init(context);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (mode == MODE_CREATE) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Start time used to tell a tap from a drag or hold.
                    pressTime = System.currentTimeMillis();

                    touchView = null;

                    startX = (int) event.getX();
                    startY = (int) event.getY();

                    // Also sets touchView and brings that child to the front.
                    hasView = hasView(startX, startY);

                    if (hasView) {
                        startTouchViewLeft = touchView.getLeft();
                        startTouchViewTop = touchView.getTop();
                    }

                    animateTag = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // For example, with a touch-down at 0 ms, a move at 80 ms does nothing and a
                    // move at 150 ms drags.
                    if (LIMIT_PRESS < (System.currentTimeMillis() - pressTime)) {
                        moveView((int) event.getX(), (int) event.getY());

                        if (hasView && touchView != null && !animateTag) {
                            animateTag = true;
                            // Pops the tag from 90% back to full size as a cue that it is being
                            // dragged.
                            animateTag(touchView, LARGE_SIZE);
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // A long press with no tag under it asks to add one at the touch-down point,
                    // even if the finger has moved since.
                    if (LIMIT_PRESS < (System.currentTimeMillis() - pressTime)) {
                        if (!hasView) {
                            if (tagLayoutInterface != null) {
                                tagLayoutInterface.startAddTag(startX, startY);
                            }
                        } else {
                            // The stored position becomes the view's left and top margins.
                            LayoutParams touchParams = (LayoutParams) touchView.getLayoutParams();
                            updateXY(touchView, touchParams.leftMargin, touchParams.topMargin);
                        }
                    } else if (hasView && touchView != null) {
                        // A quick tap on a tag.
                        onClickModeCreate(touchView);
                    }

                    touchView = null;
                    break;
            }
        }
        // Returning true for every event, including ACTION_DOWN, is what keeps ACTION_MOVE and
        // ACTION_UP arriving at this listener.
        return true;
    }

    //
    //PROCESS TAG
    //

    private boolean hasView(int startX, int startY) {

        // Children are tested from the last index, so where tags overlap, the one drawn in front
        // is picked.
        for (int i = this.getChildCount() - 1; i >= 0; i--) {
            View itemView = this.getChildAt(i);
            // getX and getY include any translation, while right and bottom come from the layout
            // position.
            int left = (int) itemView.getX();
            int top = (int) itemView.getY();
            int right = itemView.getRight();
            int bottom = itemView.getBottom();
            Rect rect = new Rect(left, top, right, bottom);

            if (rect.contains(startX, startY)) {
                touchView = itemView;

                // Moves the child to the last index, so any index read after this sees the new
                // order.
                touchView.bringToFront();

                return true;
            }
        }

        touchView = null;

        return false;
    }

    private void moveView(int callX, int callY) {
        if (touchView == null)
            return;

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // For example, touch-down at x=100 on a child whose left was 40, then a move to x=130,
        // gives leftMargin 70.
        layoutParams.leftMargin = (callX - startX) + startTouchViewLeft;
        layoutParams.topMargin = (callY - startY) + startTouchViewTop;

        // If the new edge would leave the layout, that axis keeps its current position, so the tag
        // stops at the border.
        if (layoutParams.leftMargin < 0 || (layoutParams.leftMargin + touchView.getWidth()) > getWidth()) {
            layoutParams.leftMargin = touchView.getLeft();
        }

        if (layoutParams.topMargin < 0 || (layoutParams.topMargin + touchView.getHeight()) > getHeight()) {
            layoutParams.topMargin = touchView.getTop();
        }

        touchView.setLayoutParams(layoutParams);

        // Also hands the raw finger position to the TagView itself.
        moveTagView(
                touchView,
                callX,
                callY
        );
    }

    private void moveTagView(View view, int x, int y) {
        if (view != null) {
            ((TagView) view).setMyLayoutParams(x, y);
        }
    }

    /**
     * Writes the dropped margins into the view's Tag so its stored coordinates match where it
     * lies. Failures, such as a view that is not a TagView, are ignored.
     */
    public void updateXY(View view, int x, int y) {

        if (view == null) {
            return;
        }

        try {
            TagView tagView = (TagView) view;
            Tag tag = tagView.getTagObject();

            if (tag == null) {
                tag = new Tag();
            }

            tag.setX(x);
            tag.setY(y);

            tagView.setTag(tag);
        } catch (Exception ex) {

        }
    }

    /**
     * Invalid tags are ignored.
     */
    public void addItem(Tag tag, boolean animateTag, float sizeScale) {

        if (!Tag.isValid(tag)) {
            return;
        }

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TagView itemTagView;

        // Tags lower than 55dp above the bottom get a Bottom-direction view and the rest a Top
        // one. For example, in a 1000px layout at density 2, bottom is 890, so y=900 uses Bottom.
        int bottom = this.getHeight() - Utilities.dpToPx(context, 55);

        if (tag.getY() > bottom) {
            layoutParams.leftMargin = tag.getX();
            itemTagView = new TagView(getContext(), TagView.Direction.Bottom, tag, mode, TagLayout.this);
        } else {
            layoutParams.leftMargin = tag.getX();
            itemTagView = new TagView(getContext(), TagView.Direction.Top, tag, mode, TagLayout.this);
        }

        layoutParams.topMargin = tag.getY();
        // Clamps the tag vertically. For example, with height 1000, view height 120 and y=950,
        // topMargin becomes 880.
        if (layoutParams.topMargin < 0) {
            layoutParams.topMargin = 0;
        } else if ((layoutParams.topMargin + TagView.getViewHeight()) > this.getHeight()) {
            layoutParams.topMargin = this.getHeight() - TagView.getViewHeight();
        }

        addView(itemTagView, layoutParams);

        if (animateTag)
            animateTag(itemTagView, sizeScale);
    }

    public void removeItem(int viewItemIndex) {
        // The index is a child position, as given by indexOfChild.
        removeViewAt(viewItemIndex);
    }

    /**
     * Scales both axes together from sizeScale to 1 over 300 ms, with overshoot.
     */
    private void animateTag(final View targetView, float sizeScale) {
        if (targetView == null) {
            return;
        }

        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(targetView, "scaleX", sizeScale, 1f);
        scaleXAnimator.setDuration(300);
        scaleXAnimator.setInterpolator(OVERSHOOT_INTERPOLATOR);

        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(targetView, "scaleY", sizeScale, 1f);
        scaleYAnimator.setDuration(300);
        scaleYAnimator.setInterpolator(OVERSHOOT_INTERPOLATOR);

        animatorSet.play(scaleXAnimator).with(scaleYAnimator);
        animatorSet.start();
    }

    //******************************************************************************************************************
    //Process Event
    //******************************************************************************************************************

    public void onClickModeCreate(View view) {
        // Reports the tapped tag with its current child index. A view that is not a TagView or has
        // no tag is dropped.
        if (view != null) {
            try {
                Tag tag = ((TagView) view).getTagObject();

                if (tag != null) {
                    if (tagLayoutInterface != null) {
                        tagLayoutInterface.clickOnTagModeCreate(tag, this.indexOfChild(view));
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void clickOnTagView(Tag tag) {
        // Passes the tag to TagViewUtilities with the activity given to setActivity; errors are
        // swallowed.
        try {
            TagViewUtilities.clickOnTagModeView(activity, tag);
        } catch (Exception ignored) {
        }
    }

    //******************************************************************************************************************
    //Interface
    //******************************************************************************************************************

    public interface TagLayoutInterface {

        /**
         * Called on a long press over empty space, with the touch-down point in layout pixels.
         */
        public void startAddTag(int x, int y);

        /**
         * Called on a quick tap on a tag in create mode, with the tag view's child index.
         */
        public void clickOnTagModeCreate(Tag tag, int itemIndex);

    }
}
