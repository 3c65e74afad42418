/*
 * A frame layout that tells a listener when a finger goes down or lifts, then passes every event
 * on unchanged so the map inside still handles it.
 */
package com.dalvenia.android.maps;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchableWrapper extends FrameLayout
{
    private OnTouchListener onTouchListener;

    public interface OnTouchListener
    {
        public abstract void onTouch();

        public abstract void onRelease();
    }

    public TouchableWrapper(Context context)
    {
        super(context);
    }

    public void setTouchListener(OnTouchListener onTouchListener)
    {
        this.onTouchListener = onTouchListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // A listener must be set before the first touch. Other actions, including moves, only pass
        // through.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchListener.onTouch();
                break;
            case MotionEvent.ACTION_UP:
                onTouchListener.onRelease();
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
