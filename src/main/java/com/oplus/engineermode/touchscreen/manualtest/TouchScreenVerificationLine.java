/*
 * Draws every stroke the panel reports as one green line on black, so gaps or kinks in a swipe
 * stand out. Each touch event extends the shared path and triggers a redraw, and the path is never
 * cleared while the screen is open.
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
 * Line verification: the reported track of each stroke is drawn, so breaks and bends show.
 */
public class TouchScreenVerificationLine extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new TraceView(this));
    }

    private static class TraceView extends View {
        private final Paint mPaint = new Paint();
        /**
         * Collects all strokes of the session, and each touch-down opens a new sub-path.
         */
        private final android.graphics.Path mPath = new android.graphics.Path();

        TraceView(Context context) {
            super(context);
            mPaint.setColor(Color.GREEN);
            mPaint.setStrokeWidth(4F);
            mPaint.setTextSize(40F);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mPath.moveTo(event.getX(), event.getY());
            } else {
                // Any other action, up and cancel included, adds a straight segment to the latest
                // reported position; batched historical samples are not drawn.
                mPath.lineTo(event.getX(), event.getY());
            }
            invalidate();
            // Returning true claims the gesture, so later move and up events keep arriving.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.BLACK);
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(mPath, mPaint);
        }
    }
}
