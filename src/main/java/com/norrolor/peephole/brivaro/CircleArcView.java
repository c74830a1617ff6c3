/*
 * Draws a stroked arc over an ImageView's image, its sweep proportional to a percent: 3.6 degrees
 * per percent starting from the top, so 50 gives a clockwise half ring. Colour, stroke width and
 * the starting percent come from XML attributes, and the arc bounds are recomputed on each layout.
 */
package com.norrolor.peephole.brivaro;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norrolor.R;

public class CircleArcView extends ImageView {

    private int mArcColor;
    private Paint mArcPaint;
    private RectF mArcRectF;
    /**
     * 270 degrees is the top of the circle, since drawArc measures clockwise from the 3 o'clock
     * position.
     */
    private int mStartAngle = 90*3;
    private float mEndAngle;
    private float mPercent;
    private float mStripeWidth;
    private int mRadius;
    private Drawable mDrawable;

    public CircleArcView(Context context) {
        this(context, null);
        init();
    }

    public CircleArcView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public CircleArcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleArcView,
                defStyleAttr, 0);
        // Defaults are percent 0, opaque green 0xff00ff00 and a 4 dp stroke.
        mPercent = typedArray.getInteger(R.styleable.CircleArcView_percent, 0);
        mArcColor = typedArray.getInteger(R.styleable.CircleArcView_stripeColor, 0xff00ff00);
        mStripeWidth = typedArray.getDimensionPixelSize(R.styleable.CircleArcView_stripeWidth, com.ralsanix.ComBase.dip2px(context, 4));
        typedArray.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = getWidth();
        int height = getHeight();
        // The arc fits the smaller side, inset by half the stroke so the stroke stays inside; a
        // 200x100 view with an 8 px stroke gets radius 50 and bounds 54,4 to 146,96.
        int length = Math.min(width, height);
        mRadius = length / 2;
        mArcRectF = new RectF(
                width / 2 - mRadius + mStripeWidth / 2,
                height / 2 - mRadius + mStripeWidth / 2,
                width / 2 + mRadius - mStripeWidth / 2,
                height / 2 + mRadius - mStripeWidth / 2
        );
    }

    private void init() {
        mArcPaint = new Paint();
        mArcRectF = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The sweep is recomputed on each draw; 75 percent gives 270 degrees.
        mEndAngle = mPercent * 3.6F;

        mArcPaint.setAntiAlias(true);//设置抗锯齿
        mArcPaint.setColor(mArcColor);//设置画笔颜色
        mArcPaint.setStrokeWidth(mStripeWidth);//设置画笔宽度
        mArcPaint.setStyle(Paint.Style.STROKE);//设置空心
        canvas.drawArc(mArcRectF, mStartAngle, mEndAngle, false, mArcPaint);//画出圆弧
    }

    public void setMStartAngle(int startAngle){
        mStartAngle = startAngle;
    }

    public void setPercent(float percent) {
        // Values above 100 throw; lower values are stored and a redraw is requested with
        // postInvalidate, which may be called off the main thread.
        if (percent > 100) {
            throw new IllegalArgumentException("percent must less than 100!");
        }
        mPercent = percent;
        postInvalidate();
    }

}
