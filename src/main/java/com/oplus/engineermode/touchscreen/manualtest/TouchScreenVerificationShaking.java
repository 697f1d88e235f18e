/*
 * Measures how far a held finger wanders from where it first touched. The down event fixes an
 * anchor, each later event raises the peak straight-line distance from it, and the view prints
 * that peak on every redraw.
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
 * Shaking verification: a finger held still; the widest drift from the touch-down point is shown.
 */
public class TouchScreenVerificationShaking extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new TraceView(this));
    }

    private static class TraceView extends View {
        private final Paint mPaint = new Paint();
        private float mDownX;
        private float mDownY;
        private float mMaxDrift;

        TraceView(Context context) {
            super(context);
            mPaint.setColor(Color.GREEN);
            mPaint.setStrokeWidth(4F);
            mPaint.setTextSize(40F);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mDownX = event.getX();
                mDownY = event.getY();
                // Each new touch starts its own measurement, and before any touch the shown value
                // is 0.0.
                mMaxDrift = 0F;
            } else {
                // Euclidean distance: a down at (100, 200) and a move to (103, 204) give 5, and
                // the peak never drops until the next down.
                mMaxDrift = Math.max(mMaxDrift, (float) Math.hypot(event.getX() - mDownX, event.getY() - mDownY));
            }
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.BLACK);
            canvas.drawText("Max drift: " + mMaxDrift + " px", 40F, 80F, mPaint);
        }
    }
}
