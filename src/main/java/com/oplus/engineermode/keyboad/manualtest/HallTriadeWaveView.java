/*
 * Scrolling strip chart on a SurfaceView with up to four series. addPoint maps each value to a
 * pixel row and keeps at most one sample per pixel of width, dropping the oldest. draw() paints a
 * grid and one path per series with x equal to sample index, and the surface callbacks toggle
 * mLoop so drawing happens only while the surface exists. run() redraws about every 16 ms under
 * the lock that guards the sample list.
 */
package com.oplus.engineermode.keyboad.manualtest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.oplus.engineermode.R;

import java.util.LinkedList;

public class HallTriadeWaveView extends SurfaceView implements Runnable, SurfaceHolder.Callback {
    private static int draw_times = 0;
    Path APath;
    Path BPath;
    Path CPath;
    Path DPath;
    /**
     * Samples in screen rows, oldest first; addPoint and run touch it under mLock.
     */
    private LinkedList<DataWrap> mPoints;
    private Paint mPaint;
    private SurfaceHolder mSurfaceHolder;
    private Object mLock = new Object();
    private int mBackgroundColor;
    /**
     * True only between surfaceCreated and surfaceDestroyed; volatile so a drawing thread sees the
     * change.
     */
    private volatile boolean mLoop;

    private Context mContext;

    public HallTriadeWaveView(Context context) {
        this(context, null);
    }

    public HallTriadeWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HallTriadeWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        APath = new Path();
        BPath = new Path();
        CPath = new Path();
        DPath = new Path();
        mPaint = new Paint();
        mPoints = new LinkedList<DataWrap>();
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        mContext = context;
        mBackgroundColor = mContext.getResources().getColor(R.color.oplus_listview_background_color);
    }

    /**
     * The overload used (2, 3 or 4 values) sets the sample's count, which draw uses to decide
     * whether the blue and yellow paths appear.
     */
    public void addPoint(int data1, int data2) {
        synchronized (mLock) {
            // Caps the list at getWidth() samples, one per pixel column; before layout the width
            // is 0, so only the newest sample is kept.
            if (mPoints.size() > 0 && mPoints.size() >= getWidth()) {
                mPoints.removeFirst();
            }
            mPoints.add(new DataWrap(processData(data1), processData(data2)));
        }
    }

    public void addPoint(int data1, int data2, int data3) {
        synchronized (mLock) {
            if (mPoints.size() > 0 && mPoints.size() >= getWidth()) {
                mPoints.removeFirst();
            }
            mPoints.add(new DataWrap(processData(data1), processData(data2), processData(data3)));
        }
    }

    public void addPoint(int data1, int data2, int data3, int data4) {
        synchronized (mLock) {
            if (mPoints.size() > 0 && mPoints.size() >= getWidth()) {
                mPoints.removeFirst();
            }
            mPoints.add(new DataWrap(processData(data1), processData(data2), processData(data3), processData(data4)));
        }
    }

    /**
     * Clamps to one pixel inside the half-height and flips to screen rows with 0 on the centre
     * line, positive upward; with height 600, 100 maps to row 200, 400 clamps to 299 and maps to
     * row 1, and -50 maps to row 350.
     */
    private int processData(int data) {
        if (data > getHeight() / 2 - 1) {
            data = getHeight() / 2 - 1;
        } else if (data < -getHeight() / 2 + 1) {
            data = -getHeight() / 2 + 1;
        }
        return getHeight() / 2 - data;
    }

    public void draw() {
        // Skips the frame when the surface is gone or lockCanvas returns null, so callers may
        // invoke it at any time.
        if (!mLoop) {
            return;
        }
        Canvas canvas = mSurfaceHolder.lockCanvas();
        if (canvas == null) {
            return;
        }
        mPaint.setAntiAlias(true);
        canvas.drawColor(mBackgroundColor);

        // draw coordinates
        mPaint.setColor(Color.WHITE);

        // A 2-px vertical axis at x=2 and the centre line, then 1-px gridlines every 50 px up to
        // 300 px either side of processData's zero.
        mPaint.setStrokeWidth(2);
        canvas.drawLine(2, 0, 2, getHeight(), mPaint);

        canvas.drawLine(2, getHeight() / 2, getWidth(), getHeight() / 2, mPaint);

        mPaint.setStrokeWidth(1);
        canvas.drawLine(2, getHeight() / 2 - 50, getWidth(), getHeight() / 2 - 50, mPaint);
        canvas.drawLine(2, getHeight() / 2 + 50, getWidth(), getHeight() / 2 + 50, mPaint);

        canvas.drawLine(2, getHeight() / 2 - 100, getWidth(), getHeight() / 2 - 100, mPaint);
        canvas.drawLine(2, getHeight() / 2 + 100, getWidth(), getHeight() / 2 + 100, mPaint);

        canvas.drawLine(2, getHeight() / 2 - 150, getWidth(), getHeight() / 2 - 150, mPaint);
        canvas.drawLine(2, getHeight() / 2 + 150, getWidth(), getHeight() / 2 + 150, mPaint);

        canvas.drawLine(2, getHeight() / 2 - 200, getWidth(), getHeight() / 2 - 200, mPaint);
        canvas.drawLine(2, getHeight() / 2 + 200, getWidth(), getHeight() / 2 + 200, mPaint);

        canvas.drawLine(2, getHeight() / 2 - 250, getWidth(), getHeight() / 2 - 250, mPaint);
        canvas.drawLine(2, getHeight() / 2 + 250, getWidth(), getHeight() / 2 + 250, mPaint);

        canvas.drawLine(2, getHeight() / 2 - 300, getWidth(), getHeight() / 2 - 300, mPaint);
        canvas.drawLine(2, getHeight() / 2 + 300, getWidth(), getHeight() / 2 + 300, mPaint);

        // draw data
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStyle(Paint.Style.STROKE);
        APath.rewind();
        BPath.rewind();
        CPath.rewind();
        DPath.rewind();

        int i = 0;
        int series = 0;
        if (mPoints.size() > 0) {
            DataWrap dw = mPoints.get(0);
            series = dw.count;
            APath.moveTo(0, dw.data1);
            BPath.moveTo(0, dw.data2);
            CPath.moveTo(0, dw.data3);
            DPath.moveTo(0, dw.data4);
            i = 1;
        }

        // Sample i is joined at x=i by a quadratic whose control point is the previous sample,
        // which makes each segment straight; series ends as the largest count stored.
        for (; i < mPoints.size(); ++i) {
            DataWrap dw = mPoints.get(i);
            DataWrap dw_pre = mPoints.get(i - 1);
            series = Math.max(series, dw.count);
            APath.quadTo(i - 1, dw_pre.data1, i, dw.data1);
            BPath.quadTo(i - 1, dw_pre.data2, i, dw.data2);
            CPath.quadTo(i - 1, dw_pre.data3, i, dw.data3);
            DPath.quadTo(i - 1, dw_pre.data4, i, dw.data4);
        }

        mPaint.setColor(Color.RED);
        mPaint.setStrokeWidth(5);
        canvas.drawPath(APath, mPaint);

        mPaint.setColor(Color.GREEN);
        mPaint.setStrokeWidth(4);
        canvas.drawPath(BPath, mPaint);

        mPaint.setColor(Color.BLUE);
        mPaint.setStrokeWidth(3);
        // Shown only if some stored sample has a third (or, below, fourth) value; fields not
        // supplied stay 0, which is the top edge.
        if (series > 2) {
            canvas.drawPath(CPath, mPaint);
        }

        mPaint.setColor(Color.YELLOW);
        mPaint.setStrokeWidth(2);
        if (series > 3) {
            canvas.drawPath(DPath, mPaint);
        }

        // An IllegalArgumentException from posting is swallowed, so that frame is lost instead of
        // the exception reaching the caller.
        try {
            mSurfaceHolder.unlockCanvasAndPost(canvas);
        } catch (IllegalArgumentException e) {
            /* ignore */
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        synchronized (mLock) {
            mLoop = true;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int frmt, int w, int h) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Taking mLock waits for any draw in progress inside run() before the surface is released.
        synchronized (mLock) {
            mLoop = false;
        }
    }

    /**
     * Rechecks mLoop under mLock before each draw; an interrupt only shortens one sleep.
     */
    @Override
    public void run() {
        while (mLoop) {
            try {
                Thread.sleep(16); // about 60fps
            } catch (InterruptedException ex) {
                /* ignore */
            }
            synchronized (mLock) {
                if (mLoop) {
                    draw();
                }
            }
        }
    }

    /**
     * One sample of up to four series, already in screen rows; count records how many values were
     * supplied.
     */
    public class DataWrap {
        public int data1;
        public int data2;
        public int data3;
        public int data4;
        public int count = 4;

        public DataWrap() {
        }

        public DataWrap(int d1, int d2) {
            data1 = d1;
            data2 = d2;
            count = 2;
        }

        public DataWrap(int d1, int d2, int d3) {
            data1 = d1;
            data2 = d2;
            data3 = d3;
            count = 3;
        }

        public DataWrap(int d1, int d2, int d3, int d4) {
            data1 = d1;
            data2 = d2;
            data3 = d3;
            data4 = d4;
        }
    }

}
