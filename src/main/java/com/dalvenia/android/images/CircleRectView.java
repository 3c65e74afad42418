package com.dalvenia.android.images;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView clipped either to a circle (the default) or to a rectangle with rounded corners.
 * CircleToRectTransition moves it between the two shapes through setRectFraction.
 */
public class CircleRectView extends ImageView {

    /**
     * Radius of the circle shape; -1 means half the smaller side. It never exceeds that half.
     */
    private int circleRadius = -1;
    /**
     * Corner radius of the rectangle shape; 0 gives sharp corners.
     */
    private int cornerRadius = 0;
    /**
     * 0 draws the circle shape, 1 the rectangle shape, and values between blend the radius.
     */
    private float rectFraction = 0f;

    private final Path clipPath = new Path();
    private final RectF clipRect = new RectF();

    public CircleRectView(Context context) {
        super(context);
    }

    public CircleRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleRectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the circle shape with the given radius in pixels.
     */
    public void setCircleRadius(int circleRadius) {
        this.circleRadius = circleRadius;
        setRectFraction(0f);
    }

    /**
     * Shows the rectangle shape with the given corner radius in pixels. Half the side of a square
     * view gives a circle again.
     */
    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        setRectFraction(1f);
    }

    public void setRectFraction(float rectFraction) {
        this.rectFraction = rectFraction;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = Math.min(getWidth(), getHeight()) / 2f;
        float circle = (circleRadius >= 0) ? Math.min(circleRadius, half) : half;
        float radius = circle + (cornerRadius - circle) * rectFraction;
        clipRect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(clipRect, radius, radius, Path.Direction.CW);
        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
