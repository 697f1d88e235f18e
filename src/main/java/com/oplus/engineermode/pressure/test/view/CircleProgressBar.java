/*
 * Draws a ring split into two arcs, a progress arc from angle 0 up to the current angle and the
 * rest of the circle, each in its own color from a two-slot array. updateStatus picks the color
 * pair for a phase, updateRate turns a fraction into the progress angle, and updateResult zeroes
 * the angle so the whole ring shows the result color. onMeasure must have set up the bounding
 * square before onDraw can draw the ring.
 */
package com.oplus.engineermode.pressure.test.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBar extends View {
    public static final int INIT = 0;
    public static final int READY = 1;
    public static final int ACTIVE = 2;
    public static final int SUCCESS = 3;
    public static final int FAIL = 4;
    private static final int red = Color.RED;
    private static final int gray = Color.rgb(220, 220, 220);
    private static final int blue = Color.rgb(176, 196, 222);
    private static final int green = Color.rgb(19, 180, 63);

    private float centerX;
    private float centerY;
    private float radius;
    private float angle = 0.0f;
    private RectF rectF = new RectF();
    private Paint paint;
    ValueAnimator anim;
    private int[] color = {blue, gray};

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(15);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int defaultW = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int defaultH = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        centerX = defaultW / 2.0f;
        centerY = defaultH / 2.0f;
        // The ring's diameter is half the view width, centered in both directions; the stroke of
        // 15 straddles this radius.
        radius = defaultW / 4.0f;

        rectF.set(centerX - radius, centerY - radius,
                centerX + radius, centerY + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(color[0]);
        // Android measures arcs clockwise from three o'clock, so rate 0.25 gives angle 90 and
        // colors the quarter down to six o'clock with color[0].
        canvas.drawArc(rectF, 0, angle, false, paint);
        paint.setColor(color[1]);
        // The second arc starts where the first ends and covers the remainder, so the two always
        // make a full circle.
        canvas.drawArc(rectF, angle, 360.0f - angle, false, paint);
    }

    public void updateStatus(int status) {
        switch (status) {
            case INIT:
                angle = 0.0f;
                color[0] = blue;
                color[1] = gray;
                invalidate();
                break;
            // READY changes colors without invalidating, so they appear only at the next redraw.
            case READY:
                color[0] = blue;
                color[1] = gray;
                break;
            // Entering ACTIVE resets progress to zero and switches the pair so progress fills in
            // green over a blue background.
            case ACTIVE:
                angle = 0.0f;
                color[0] = green;
                color[1] = blue;
                invalidate();
                break;
            default:
                break;
        }
    }

    public void updateRate(float rate) {
        // Only values above 1 are capped, so the progress arc never exceeds a full turn.
        if (rate > 1) {
            rate = 1.0f;
        }
        angle = rate * 360;
        invalidate();
    }

    public void updateResult(int result) {
        // With angle 0 the first arc has no sweep, so the whole ring shows color[1]: green for
        // SUCCESS, red for FAIL; any other value leaves the view unchanged.
        if (result == SUCCESS) {
            angle = 0;
            color[0] = gray;
            color[1] = green;
            invalidate();
        } else if (result == FAIL) {
            angle = 0;
            color[0] = gray;
            color[1] = red;
            invalidate();
        }
    }
}
