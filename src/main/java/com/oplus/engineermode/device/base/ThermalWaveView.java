/*
 * Draws a scrolling line chart of readings on a SurfaceView. Callers set the time window with
 * setDuration and feed readings through addPoint, which clamps each reading to 30..80 and stores
 * it already converted to a y pixel. The run loop redraws about every 16 ms while the surface
 * exists, mapping each list index to an x position. addPoint and each redraw both hold mLock, so
 * the point list never changes during a frame. The chart also marks the highest reading seen and,
 * after initial(), the first reading.
 */
package com.oplus.engineermode.device.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.utils.Log;

import java.util.LinkedList;
import java.util.Locale;

public class ThermalWaveView extends SurfaceView implements Runnable, SurfaceHolder.Callback {
    private static final int GAP = 30;
    private static final int DEFAULT_LEVEL = 30;
    private static final String TAG = "ThermalWaveView";
    private static final int RANGE = 50;

    private final Object mLock = new Object();
    private SurfaceHolder mSurfaceHolder;

    private long mDuration;
    private int mBackgroundColor;

    private Paint mPaint;
    private long mDurationDelta;

    /**
     * Holds y pixel positions, not raw readings, oldest first.
     */
    private LinkedList<Float> mPoints;

    private Path mDataPath;
    private int mRange = RANGE;

    /**
     * Holds the smallest y drawn so far, which is the highest reading. It is -1 until the first
     * draw sets it to the chart bottom.
     */
    private float mMaxLevel = -1;
    /**
     * Holds the y of the first reading added after initial(); -1 means none has been recorded.
     */
    private float mInitialLevel = -1;

    /**
     * Volatile because draw's first check reads it outside the lock.
     */
    private volatile boolean mLoop;
    private boolean mNeedInitial;

    public ThermalWaveView(Context context) {
        this(context, null);
    }
    public ThermalWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThermalWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mDataPath = new Path();
        mPaint = new Paint();
        mPoints = new LinkedList<Float>();
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        mBackgroundColor = context.getResources().getColor(R.color.black);
    }

    public void setDuration(long duration, long durationDelta) {
        mDuration = duration;
        mDurationDelta = durationDelta;
    }

    public void initial() {
        mNeedInitial = true;
    }

    public void addPoint(float level) {
        synchronized (mLock) {
            if (mPoints.size() > 0) {
                // The window holds mDuration / mDurationDelta points. Example: 60000 / 1000 keeps
                // 60 points, dropping the oldest before each new one. A zero mDurationDelta makes
                // this long division throw ArithmeticException from the second point on.
                if (mPoints.size() >= (mDuration / mDurationDelta)) {
                    mPoints.removeFirst();
                }
            }
            mPoints.add(processData(level));
            if (mNeedInitial) {
                if (mInitialLevel<0) {
                    mInitialLevel = processData(level);
                }
            }
        }
    }

    public void reset() {
        if (!mPoints.isEmpty()) {
            mPoints.clear();
            // Moving the max marker back to the chart bottom makes the next readings rebuild it
            // from scratch.
            mMaxLevel = getHeight() - GAP;
            mInitialLevel = -1;
            mNeedInitial = false;
        }
    }

    public void draw() {
        if (!mLoop) return;

        Canvas canvas = mSurfaceHolder.lockCanvas();
        // lockCanvas returns null when no surface is ready, and the frame is then skipped.
        if (canvas == null) return;

        int w = getWidth() - GAP;
        int h = getHeight() - GAP;

        if (mMaxLevel<0) {
            mMaxLevel = h;
        }

        mPaint.setAntiAlias(true);
        canvas.drawColor(mBackgroundColor);

        mPaint.setColor(android.graphics.Color.LTGRAY);
        mPaint.setStrokeWidth(2);
        canvas.drawLine(GAP, h, getWidth(), h, mPaint);
        canvas.drawLine(GAP, h * 0.9f, getWidth(), h * 0.9f, mPaint);
        canvas.drawLine(GAP, h * 0.8f, getWidth(), h * 0.8f, mPaint);
        canvas.drawLine(GAP, h * 0.7f, getWidth(), h * 0.7f, mPaint);
        canvas.drawLine(GAP, h * 0.6f, getWidth(), h * 0.6f, mPaint);

        canvas.drawLine(GAP, h * 0.5f, getWidth(), h * 0.5f, mPaint);
        canvas.drawLine(GAP, h * 0.4f, getWidth(), h * 0.4f, mPaint);
        canvas.drawLine(GAP, h * 0.3f, getWidth(), h * 0.3f, mPaint);
        canvas.drawLine(GAP, h * 0.2f, getWidth(), h * 0.2f, mPaint);
        canvas.drawLine(GAP, h * 0.1f, getWidth(), h * 0.1f, mPaint);

        canvas.drawLine(GAP, 0, GAP, h, mPaint);

        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setTextSize(20);

        // The ten grid steps are each 10% of the height and are labelled from 30 to 80 in steps of
        // 5.
        canvas.drawText(Integer.toString(DEFAULT_LEVEL), 10, getHeight() - 10, mPaint);
        canvas.drawText(Integer.toString((int) (DEFAULT_LEVEL + 0.1f * mRange)), 0, h * 0.9f + 10, mPaint);
        canvas.drawText(Integer.toString((int) (DEFAULT_LEVEL + 0.2f * mRange)), 0, h * 0.8f + 10, mPaint);
        canvas.drawText(Integer.toString((int) (DEFAULT_LEVEL + 0.3f * mRange)), 0, h * 0.7f + 10, mPaint);
        canvas.drawText(Integer.toString((int) (DEFAULT_LEVEL + 0.4f * mRange)), 0, h * 0.6f + 10, mPaint);
        canvas.drawText(Integer.toString((int) (DEFAULT_LEVEL + 0.5f * mRange)), 0, h * 0.5f + 10, mPaint);
        canvas.drawText(Integer.toString((int) (DEFAULT_LEVEL + 0.6f * mRange)), 0, h * 0.4f + 10, mPaint);
        canvas.drawText(Integer.toString((int) (DEFAULT_LEVEL + 0.7f * mRange)), 0, h * 0.3f + 10, mPaint);
        canvas.drawText(Integer.toString((int) (DEFAULT_LEVEL + 0.8f * mRange)), 0, h * 0.2f + 10, mPaint);
        canvas.drawText(Integer.toString((int) (DEFAULT_LEVEL + 0.9f * mRange)), 0, h * 0.1f + 10, mPaint);
        canvas.drawText(Integer.toString(DEFAULT_LEVEL + 1 * mRange), 0, 20, mPaint);
        // mDuration is treated as milliseconds and shown in whole seconds.
        canvas.drawText(String.format(Locale.US, "%ds", mDuration / 1000), getWidth() - 20,
                getHeight() - 10, mPaint);
        canvas.drawText(String.format(Locale.US, "%ds", (mDuration / 2) / 1000),
                (getWidth() - GAP) / 2.0f, getHeight() - 10, mPaint);
        mDataPath.rewind();
        int i = 0;
        float yOnCurve;
        float lastY;
        if (mPoints.size() > 0) {
            yOnCurve = mPoints.get(0);
            if (yOnCurve < mMaxLevel) {
                mMaxLevel = yOnCurve;
            }
            mDataPath.moveTo(GAP, yOnCurve);
            i = 1;
        }
        // Each segment uses the previous point as both its start and its control point, so every
        // quadTo draws a straight segment. Example: width 630 gives w = 600, and over 60 slots
        // point 30 sits at x = 30 + 30 × 10 = 330.
        for(; i < mPoints.size(); i++) {
            yOnCurve = mPoints.get(i);
            if (yOnCurve < mMaxLevel) {
                mMaxLevel = yOnCurve;
            }
            lastY = mPoints.get(i - 1);
            mDataPath.quadTo(GAP + (i - 1) * w / (mDuration * 1.0f / mDurationDelta),
                    lastY, GAP + i * w / (mDuration * 1.0f / mDurationDelta), yOnCurve);
        }
        mPaint.setColor(android.graphics.Color.RED);
        mPaint.setStrokeWidth(4f);
        canvas.drawPath(mDataPath, mPaint);
        if (mMaxLevel >= 0) {
            canvas.drawLine(GAP, mMaxLevel, GAP + (mPoints.size() - 1) * w
                    / (mDuration * 1.0f / mDurationDelta), mMaxLevel, mPaint);
            mPaint.setTextSize(40);
            mPaint.setColor(android.graphics.Color.WHITE);
            // This turns the y back into a reading. Example: with h = 500 and mMaxLevel = 250, the
            // label is 30 + 0.5 × 50 = 55.0.
            float maxLevel = GAP+((h - mMaxLevel) / h) * mRange;
            float xPos = (mPoints.size() - 1) * w / (mDuration * 1.0f / mDurationDelta);
            // Labels within 150 px of the right edge are pulled in to width − 120, and y is kept
            // at 40 or more so the 40 px text stays on screen.
            if (getWidth() - xPos < 150) {
                xPos = getWidth() - 120;
            }
            float yPos = mMaxLevel;
            if (yPos < 40) {
                yPos = 40;
            }
            canvas.drawText(String.format(Locale.US, "%.1f", maxLevel), xPos, yPos, mPaint);
        }

        if (mInitialLevel > 0) {
            mPaint.setTextSize(40);
            mPaint.setColor(android.graphics.Color.WHITE);
            float initialLevel = GAP+((h - mInitialLevel) / h) * mRange;
            canvas.drawText(String.format(Locale.US, "%.1f", initialLevel),
                    0.0f, mInitialLevel+20, mPaint);
        }
        try {
            // An IllegalArgumentException from posting is ignored, so a frame can be lost without
            // ending the loop.
            mSurfaceHolder.unlockCanvasAndPost(canvas);
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    public void run() {
        // run must start after surfaceCreated, because a false mLoop ends the loop at once. The
        // check inside the lock stops a draw that would start after surfaceDestroyed.
        while (mLoop) {
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                Log.i(TAG, e.getMessage());
            }
            synchronized (mLock) {
                if (mLoop) {
                    draw();
                }
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        synchronized (mLock) {
            mLoop = true;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {}

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        synchronized (mLock) {
            mLoop = false;
        }
    }

    private float processData(float level) {
        if (mRange > 0) {
            if (level >= DEFAULT_LEVEL + mRange) {
                level = DEFAULT_LEVEL + mRange;
            } else if (level <= DEFAULT_LEVEL) {
                level = DEFAULT_LEVEL;
            }
            float height = getHeight() - GAP;
            // Example: getHeight() = 530 gives height 500. A reading of 55 maps to 500 × (50 − 25)
            // / 50 = 250; 80 maps to the top (0) and 30 to the bottom (500).
            return height * ((mRange - (level - DEFAULT_LEVEL)) * 1.0f / mRange);
        }
        return 1.0f;
    }
}
