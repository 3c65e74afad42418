// Stand-in for the RMSwitch library's com.rm.rmswitch.RMSwitch (the library is not on Maven Central).
package com.rm.rmswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * An on/off switch: a rounded track with a round thumb, green with the thumb on the right when
 * checked, grey with the thumb on the left when not. A click flips it while it is enabled. Every
 * change of state, by click or by setChecked, is told to all observers.
 */
public class RMSwitch extends View {
    private static final int CHECKED_COLOR = Color.rgb(76, 175, 80);
    private static final int UNCHECKED_COLOR = Color.rgb(189, 189, 189);
    private static final int DISABLED_ALPHA = 128;

    private boolean checked = false;
    private final ArrayList<RMSwitchObserver> observers = new ArrayList<RMSwitchObserver>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface RMSwitchObserver {
        void onCheckStateChange(RMSwitch switchView, boolean isChecked);
    }

    public RMSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void addSwitchObserver(RMSwitchObserver observer) {
        observers.add(observer);
    }

    public void setChecked(boolean checked) {
        if (this.checked == checked)
            return;
        this.checked = checked;
        invalidate();
        for (RMSwitchObserver observer : new ArrayList<RMSwitchObserver>(observers))
            observer.onCheckStateChange(this, checked);
    }

    @Override
    public boolean performClick() {
        if (isEnabled())
            setChecked(!checked);
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(48 * density), widthMeasureSpec),
                resolveSize(Math.round(28 * density), heightMeasureSpec));
    }

    /**
     * The switch is drawn at the right end of the view, as tall as the view and twice as wide.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        float width = Math.min(getWidth(), 2 * height);
        float left = getWidth() - width;
        float radius = height / 2;
        paint.setColor(checked ? CHECKED_COLOR : UNCHECKED_COLOR);
        paint.setAlpha(isEnabled() ? 255 : DISABLED_ALPHA);
        canvas.drawRoundRect(left, 0, getWidth(), height, radius, radius, paint);
        paint.setColor(Color.WHITE);
        paint.setAlpha(isEnabled() ? 255 : DISABLED_ALPHA);
        float thumbCenterX = checked ? getWidth() - radius : left + radius;
        canvas.drawCircle(thumbCenterX, radius, radius * 0.8f, paint);
    }
}
