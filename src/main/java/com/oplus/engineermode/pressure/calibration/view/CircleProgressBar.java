/*
 * A ring-shaped progress indicator that draws two arcs over one circle. The first arc goes
 * clockwise from the 3 o'clock position through `angle` degrees in color[0]. The second arc covers
 * the rest of the ring in color[1]. updateRate turns a 0–1 ratio into `angle`. updateStatus and
 * updateResult reset the angle and swap the two colours, so a result fills the whole ring with a
 * single colour.
 */
package com.oplus.engineermode.pressure.calibration.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * custom circle progress bar
 */
public class CircleProgressBar extends View {
    private static final int red = 0xffff0000;
    private static final int gray = Color.rgb(220, 220, 220);
    private static final int blue = Color.rgb(176, 196, 222);
    private static final int green = Color.rgb(19, 180, 63);
    public static final int INIT = 0;   // gray
    public static final int READY = 1;  // blue
    public static final int ACTIVE = 2; //green
    public static final int SUCCESS = 3;
    public static final int FAIL = 4;   //red
    ValueAnimator anim;
    private float x;
    private float y;
    private float r;
    private float angle = 0;
    private RectF rectF = new RectF();
    /**
     * Index 0 is the colour of the progress arc and index 1 the colour of the remaining ring.
     */
    private int[] color = {blue, gray};
    private Paint paint = new Paint();

    /**
     * constructor
     *
     * @param context attach interface
     * @param attrs   relative parameter
     */
    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(15);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        float h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        x = w / 2;
        y = h / 2;
        // The ring's radius is a quarter of the width, centred in the view; rectF is the square
        // that bounds that circle.
        r = w / 4;
        rectF.set(x - r, y - r, x + r, y + r);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(color[0]);
        canvas.drawArc(rectF, 0, angle, false, paint);
        paint.setColor(color[1]);
        // The two sweeps always add up to 360, so together they close the ring.
        canvas.drawArc(rectF, angle, 360 - angle, false, paint);
    }

    /**
     * update view status
     *
     * @param status request status
     */
    public void updateStatus(int status) {
        // READY changes the colours without calling invalidate, so they appear only at the next
        // redraw.
        if (status == READY) {
            color[0] = blue;
            color[1] = gray;
        } else if (status == ACTIVE) {
            // ACTIVE starts from zero progress, with green progress over a blue remainder.
            angle = 0;
            color[0] = green;
            color[1] = blue;
            invalidate();
        } else if (status == INIT) {
            angle = 0;
            color[0] = blue;
            color[1] = gray;
            invalidate();
        }
    }

    /**
     * update the bar data
     *
     * @param rate raw data
     */
    public void updateRate(float rate) {
        // Only the upper bound is capped: 0.25 gives 90 degrees, and 1.5 gives a full 360.
        rate = rate > 1 ? 1 : rate;
        angle = 360 * rate;
        invalidate();
    }

    /**
     * update result result
     *
     * @param res request status
     */
    public void updateResult(int res) {
        if (res == SUCCESS) {
            // With angle 0 the first arc has no sweep, so the whole ring shows color[1], which is
            // green here.
            angle = 0;
            color[0] = gray;
            color[1] = green;
            invalidate();
        } else if (res == FAIL) {
            // The same reset applies as for success, but the full ring turns red.
            angle = 0;
            color[0] = gray;
            color[1] = red;
            invalidate();
        }
    }
}
