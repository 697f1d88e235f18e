/*
 * A vertical status bar for calibration screens, drawn in three stacked parts: a dot at the top, a
 * rounded bar that grows downward, and a reading drawn along a vertical path near the bottom.
 * onMeasure lays these parts out in twentieths of the view height. updateStatus recolours the
 * parts; colors[0] paints the dot, colors[1] the bar and colors[2] the text. updateData sets the
 * text and the bar's fill ratio. Each update calls invalidate, and onDraw then paints the current
 * state.
 */
package com.oplus.engineermode.pressure.calibration.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * custom bar for calibration view
 */
public class CalibrateBar extends View {
    public static final int INIT = 0;   // gray
    public static final int READY = 1;  // blue
    public static final int ACTIVE = 2; //green
    public static final int FINISH = 3; // gray
    public static final int FAIL = 4;   //red
    public static final int SUCCESS = 5; //green  result
    private static final int gray = Color.rgb(220, 220, 220);
    private static final int blue = Color.rgb(176, 196, 222);
    private static final int black = Color.rgb(0, 0, 0);
    private static final int green = Color.rgb(19, 180, 63);
    private static final int red = Color.rgb(0xff, 0x00, 0x00);
    private float dotX, dotY;
    /**
     * Index 0 colours the dot, 1 the bar and 2 the text; all three start gray.
     */
    private int[] colors = {gray, gray, gray};
    private float dotR;
    private float rectH;
    private float rectY;
    /**
     * Fill ratio of the bar, kept in [0, 1] by updateData.
     */
    private float rate = 0;
    private RectF rectF = new RectF();
    private float radius;
    private Paint paint;
    private Path textPath;
    private String text = "";
    private float textOffset;

    /**
     * constructor
     *
     * @param context attach interface
     * @param attrs   relative parameter
     */
    public CalibrateBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(15);
        paint.setAntiAlias(true);
        paint.setTextSize(35);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // The font ascent is negative, so this offset moves the glyphs down by half their height
        // and centres them on the text path.
        textOffset = -(metrics.ascent + metrics.descent) / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        float h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        dotX = w / 2;
        // For w=200 and h=400: dotY=20, dotR=10, radius=50, rectY=60 and rectH=260, so a full bar
        // ends at 320.
        dotY = 1 * h / 20;
        dotR = h / 40;
        radius = w / 4;
        rectY = 3 * h / 20;
        rectH = 13 * h / 20;
        rectF.set(dotX - radius, rectY, dotX + radius, rectY + rate * rectH);
        textPath = new Path();
        // The text path runs straight down from 17h/20 to the bottom, so the reading is drawn
        // rotated along that line.
        textPath.moveTo(dotX, 17 * h / 20);
        textPath.lineTo(dotX, 20 * h / 20);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(colors[0]);
        canvas.drawCircle(dotX, dotY, dotR, paint);
        paint.setColor(colors[1]);
        // The bottom is recomputed on every draw because updateData changes rate after layout.
        rectF.bottom = rectY + rate * rectH;
        // The corner radius equals half the bar width (w/4), so the ends are fully rounded.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        paint.setColor(colors[2]);
        canvas.drawTextOnPath(text, textPath, 0, textOffset, paint);
    }

    /**
     * update view status
     *
     * @param status request status
     */
    public void updateStatus(int status) {
        switch (status) {
            // Only INIT also clears the text and empties the bar; the other states change colours
            // only.
            case INIT:
                text = "";
                rate = 0f;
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
            case FAIL:
                colors[0] = colors[1] = gray;
                colors[2] = red;
                break;
            case SUCCESS:
                colors[0] = colors[1] = gray;
                colors[2] = green;
                break;
            case FINISH:
                colors[0] = colors[1] = colors[2] = gray;
                break;
            // Unknown codes leave the colours as they are, but the view still redraws.
            default:
                break;
        }
        invalidate();
    }

    /**
     * update the bar data
     *
     * @param data raw data
     */
    public void updateData(short data) {
        text = "" + data;
        // The value is scaled against 400 and clamped: 100 gives 0.25, 500 gives 1 and -20 gives
        // 0. The text still shows the raw value.
        rate = (float) data * 1f / 400;
        rate = rate > 1 ? 1 : rate;
        rate = rate < 0 ? 0 : rate;
        invalidate();
    }
}
