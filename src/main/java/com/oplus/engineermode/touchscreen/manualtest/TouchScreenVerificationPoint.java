/*
 * Marks where the first finger touches down on each tap with a green dot on black. Every dot is
 * kept, so repeated taps on one spot show how consistently the panel reports it, and the list only
 * grows while the screen is open.
 */
package com.oplus.engineermode.touchscreen.manualtest;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/**
 * Point verification: each touch-down is marked where the panel reports it.
 */
public class TouchScreenVerificationPoint extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new TraceView(this));
    }

    private static class TraceView extends View {
        private final Paint mPaint = new Paint();
        private final java.util.List<float[]> mPoints = new java.util.ArrayList<>();

        TraceView(Context context) {
            super(context);
            mPaint.setColor(Color.GREEN);
            mPaint.setStrokeWidth(4F);
            mPaint.setTextSize(40F);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only the first finger's down counts, since extra fingers report pointer-down; moves
            // are ignored, though every event still forces a redraw.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mPoints.add(new float[]{event.getX(), event.getY()});
            }
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.BLACK);
            for (float[] p : mPoints) {
                // Radius 10 px and filled, since the paint keeps its default fill style.
                canvas.drawCircle(p[0], p[1], 10F, mPaint);
            }
        }
    }
}
