/*
 * On/off switch drawn straight onto the canvas. The opened flag is the only state; setOpened
 * changes it and invalidates, and onDraw paints from it. A click goes to performClick, which
 * either flips the flag itself or leaves the decision to the listener.
 */
package com.ralsanix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch: a rounded track with a round thumb. A click asks the listener (toggleToOn or
 * toggleToOff), which decides and calls toggleSwitch; without a listener the switch flips itself.
 */
public class SwitchView extends View {

    private boolean opened;
    private OnStateChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        // With a listener nothing changes here; the listener must call toggleSwitch or setOpened,
        // otherwise the switch stays as it was.
        if (listener == null)
            toggleSwitch(!opened);
        else if (opened)
            listener.toggleToOff(this);
        else
            listener.toggleToOn(this);
        // Returns true so the click counts as handled.
        return true;
    }

    public void toggleSwitch(boolean open) {
        setOpened(open);
    }

    public void setOpened(boolean open) {
        opened = open;
        invalidate();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Radius is half the height, so the track ends are full semicircles. With 100 by 40, r is
        // 20 and the thumb centre sits at x 80 when open or x 20 when closed.
        float w = getWidth(), h = getHeight(), r = h / 2;
        track.set(0, 0, w, h);
        paint.setColor(opened ? 0xFF4CD964 : 0xFFCCCCCC);
        canvas.drawRoundRect(track, r, r, paint);
        paint.setColor(Color.WHITE);
        // The thumb radius is r minus 2, leaving a 2 pixel ring of track colour around it.
        canvas.drawCircle(opened ? w - r : r, r, r - 2, paint);
    }

    public interface OnStateChangedListener {
        void toggleToOn(SwitchView view);

        void toggleToOff(SwitchView view);
    }
}
