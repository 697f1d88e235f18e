/*
 * Draws a vertical calibration gauge with three parts: a status dot at the top, a rounded bar
 * whose length follows a reading, and the reading as text below it. Callers drive it through
 * updateStatus, which recolors the parts from one of the state constants, and updateData, which
 * sets the text and the fill fraction; both request a redraw. onMeasure derives every coordinate
 * from the measured size, so it must run before onDraw can place anything. The colors array and
 * rate are the state that the update methods hand to drawing.
 */
package com.oplus.engineermode.pressure.test.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CalibrateBar extends View {
    public static final int INIT = 0;
    public static final int READY = 1;
    public static final int ACTIVE = 2;
    public static final int FINISH = 3;
    public static final int FAIL = 4;
    public static final int SUCCESS = 5;
    private static final int gray = Color.rgb(220, 220, 220);
    private static final int blue = Color.rgb(176, 196, 222);
    private static final int black = Color.rgb(0, 0, 0);
    private static final int green = Color.rgb(19, 180, 63);
    private static final int red = Color.rgb(255, 0, 0);

    /**
     * Slot 0 colors the dot, slot 1 the bar and slot 2 the text, matching the order onDraw uses
     * them.
     */
    private int[] colors = {gray, gray, gray};
    /**
     * Fraction of rectH that the bar fills, kept within 0..1 by updateData.
     */
    private float rate = 0.0f;
    private RectF rectF = new RectF();
    private float radius;
    private float dotX;
    private float dotY;
    private float dotR;
    private float rectY;
    private float rectH;
    private Path textPath;
    private String text = "";
    private float textOffset;
    private Paint paint;

    public CalibrateBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(15);
        paint.setAntiAlias(true);
        paint.setTextSize(35);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Ascent is negative and descent positive, so minus their average shifts the glyphs to sit
        // centered across the path line rather than on its baseline.
        textOffset = (-0) - (fontMetrics.ascent + fontMetrics.descent) / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int defaultW = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int defaultH = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // Example for a 200x400 view: dotX 100, dotY 20, dotR 10, radius 50, rectY 60, rectH 260.
        dotX = defaultW / 2.0f;
        dotY = defaultH / 20.0f;
        dotR = defaultH / 40.0f;
        radius = defaultW / 4.0f;
        rectY = defaultH * 3 / 20.0f;
        rectH = defaultH * 13 / 20.0f;

        // With those numbers the bar spans x 50..150, so its width is twice radius.
        rectF.set(dotX - radius, rectY, dotX + radius, rectY + rectH * rate);

        textPath = new Path();
        // The text runs along a vertical line from 17/20 of the height (340 of 400) to the bottom,
        // centered on dotX.
        textPath.moveTo(dotX, defaultH * 17 / 20.0f);
        textPath.lineTo(dotX, defaultH);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(colors[0]);
        canvas.drawCircle(dotX, dotY, dotR, paint);
        paint.setColor(colors[1]);
        // Bottom is recomputed on every draw because rate changes through updateData without a new
        // measure; rate 0.5 gives 60 + 130 = 190.
        rectF.bottom = rectY + rectH * rate;
        // A corner radius equal to half the bar width rounds the ends into semicircles.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        paint.setColor(colors[2]);
        canvas.drawTextOnPath(text, textPath, 0, textOffset, paint);
    }

    public void updateStatus(int status) {
        switch (status) {
            // Only INIT clears the text and rate; every other state recolors and leaves the last
            // reading in place.
            case INIT:
                text = "";
                rate = 0.0f;
                colors[0] = gray;
                colors[1] = gray;
                colors[2] = gray;
                break;
            case READY:
                colors[0] = blue;
                colors[1] = colors[2] = gray;
                break;
            case ACTIVE:
                colors[0] = colors[1] = green;
                colors[2] = black;
                break;
            case FINISH:
                colors[0] = colors[1] = colors[2] = gray;
                break;
            case FAIL:
                colors[0] = colors[1] = gray;
                colors[2] = red;
                break;
            case SUCCESS:
                colors[0] = colors[1] = gray;
                colors[2] = green;
            default:
                break;
        }
        invalidate();
    }

    public void updateData(short data) {
        text = data + "";
        // Full scale is 400: a reading of 200 fills half the bar, 500 clamps to 1 and a negative
        // reading clamps to 0, while the text still shows the raw number.
        rate = (data * 1.0f) / 400;
        rate = rate > 1 ? 1.0f : rate;
        rate = rate < 0 ? 0.0f : rate;
        invalidate();
    }
}
