/*
 * Draws a fixed 200×200 color wheel from a sweep gradient, with a smaller disk in the middle that
 * shows the picked color. On each move or lift of a touch, the touch point's angle around the
 * center is turned into a position along the gradient's color list. The color at that position is
 * interpolated channel by channel, the middle disk is repainted and the color is reported to the
 * OnColorChangedListener if one is set.
 */
package com.soldalio.dtv.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CiColorPickerView extends View {
    /**
     * The wheel center in view pixels; CENTER_X also serves as the drawn wheel radius, 100.
     */
    private static final int CENTER_X = 100;
    private static final int CENTER_Y = 100;
    private static final int CENTER_RADIUS = 32;

    private Paint mPaint;
    private Paint mSelectedColorPaint;

    private RectF mRectOval;

    private float mRadius;
    private int[] mColors;

    private static final float PI = 3.1415926f;

    private OnColorChangedListener mColorChangeListener = null;

    public CiColorPickerView(Context context, OnColorChangedListener listener, int initColor) {
        super(context);
        mColorChangeListener = listener;
        initView();
    }

    public CiColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void setColorChangeListener(OnColorChangedListener listener) {
        mColorChangeListener = listener;
    }

    /**
     * measure the view
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is fixed regardless of the parent's constraints, matching a wheel of radius 100
        // centered at (100, 100).
        setMeasuredDimension(200, 200);
    }

    /**
     * initialize the view
     */
    private void initView() {
        // The sweep runs through these colors in order, and the last one is fully transparent.
        // getColorByUnit spreads the same array evenly, just as the gradient does with null
        // positions, so the picked color follows what is drawn.
        mColors = new int[]{0xffffffff, 0xffff0000, 0xffff00ff, 0xff0000ff, 0xff00ffff, 0xff00ff00, 0xffffff00,
                0x00000000};

        SweepGradient sweepGradient = new SweepGradient(0, 0, mColors, null);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setShader(sweepGradient);
        mPaint.setStrokeWidth(CENTER_RADIUS);

        mSelectedColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSelectedColorPaint.setColor(0xff0000ff);
        mSelectedColorPaint.setStrokeWidth(5);

        mRadius = (float) (CENTER_X - mPaint.getStrokeWidth() * 0.5);
        mRectOval = new RectF(-mRadius, -mRadius, mRadius, mRadius);
    }

    /**
     * draw the view
     */
    protected void onDraw(Canvas canvas) {
        // Drawing happens around the origin after it is moved to the center, so the gradient,
        // which is centered at (0, 0), lines up with the wheel.
        canvas.translate(CENTER_X, CENTER_Y);
        canvas.drawCircle(0, 0, CENTER_X, mPaint);
        canvas.drawCircle(0, 0, 50, mSelectedColorPaint);
    }

    /**
     * deliver the touch event
     *
     * @param event the touch event
     */
    public boolean onTouchEvent(MotionEvent event) {
        // Touch coordinates are shifted so that (0, 0) is the wheel center, as in onDraw.
        float x = event.getX() - CENTER_X;
        float y = event.getY() - CENTER_Y;

        int color = 0xffffffff;
        switch (event.getAction()) {
            // A down event alone picks nothing; the color changes on move and up, and returning
            // true consumes every event.
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                color = getColorByPosition(x, y);
                mSelectedColorPaint.setColor(color);
                if (mColorChangeListener != null) {
                    mColorChangeListener.colorChanging(color);
                }

                invalidate();
                break;
        }
        return true;
    }

    /**
     * get the color between startColor and endColor by unit
     *
     * @param startColor the start color
     * @param endColor the end color
     * @param unit [0, 1], represent the position between startColor and endColor
     * @return the color between startColor and end color
     */
    private int getColorAve(int startColor, int endColor, float unit) {
        // Used per channel: going from 0 to 255 at unit 0.75 gives 0 + round(191.25) = 191.
        return startColor + Math.round(unit * (endColor - startColor));
    }

    /**
     * get the color by unit
     *
     * @param colors the color list
     * @param unit [0, 1], represent the position between colors
     * @return the color between colors
     */
    private int getColorByUnit(int[] colors, float unit) {
        // Units at or beyond either end clamp to the first or last color.
        if (unit <= 0) {
            return colors[0];
        }

        if (unit >= 1) {
            return colors[colors.length - 1];
        }

        // Spreads the unit over the gaps between neighboring colors. With 8 colors and unit 0.25,
        // colorPoint is 1.75, so i is 1 and the color lies 0.75 of the way from colors[1] to
        // colors[2]. Because unit is below 1 here, i + 1 stays inside the array.
        float colorPoint = unit * (colors.length - 1);
        int i = (int) colorPoint;
        colorPoint -= i;

        int color0 = colors[i];
        int color1 = colors[i + 1];

        int red = getColorAve(Color.red(color0), Color.red(color1), colorPoint);
        int green = getColorAve(Color.green(color0), Color.green(color1), colorPoint);
        int blue = getColorAve(Color.blue(color0), Color.blue(color1), colorPoint);
        int alpha = getColorAve(Color.alpha(color0), Color.alpha(color1), colorPoint);

        return Color.argb(alpha, red, green, blue);
    }

    /**
     * get the color of position (x, y)
     */
    private int getColorByPosition(float x, float y) {
        // atan2 gives an angle in [-π, π] from the positive x axis, growing toward positive y,
        // which points down on screen. Dividing by 2π and adding 1 to negative results maps it to
        // [0, 1); for example, a touch straight below the center gives π/2, which is unit 0.25.
        float angle = (float) Math.atan2(y, x);

        float unit = angle / (2 * PI);
        if (unit < 0) {
            unit += 1;
        }

        return getColorByUnit(mColors, unit);
    }

    public void setInitColor(int color) {
        
    }
    
    public interface OnColorChangedListener {
        void colorChanging(int color);
    }
}
