/*
 * Plots three integer signals as scrolling red, green and blue curves on a SurfaceView. Callers
 * push samples through addPoint, which maps each value to a y coordinate and keeps about one
 * sample per pixel of width. A render loop in run redraws about every 16 ms while mLoop is true.
 * The surface callbacks set and clear mLoop under mLock, so run returns at once if it is called
 * before surfaceCreated. mPoints is shared between the caller thread and the drawing thread, and
 * both lock it.
 */
package com.oplus.engineermode.sensor.gyroscope;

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

public class WaveView extends SurfaceView implements Runnable,SurfaceHolder.Callback {
    private Path mXPath;
    private Path mYPath;
    private Path mZPath;
    private LinkedList<DataWrap> mPoints;
    private Paint mPaint;
    private volatile boolean mLoop;
    private Object mLock = new Object();
    private SurfaceHolder mSurfaceHolder;
    private Context mContext;
    private int mBackgroundColor;

    public WaveView(Context context) {
        this(context, null);
    }
    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void addPoint(int x, int y, int z) {
        DataWrap point = new DataWrap(processData(x), processData(y),
                processData(z));
        synchronized (mPoints) {
            // The view width caps the buffer, so a width of 720 keeps 720 samples, and sample
            // index i becomes pixel column i. The size check keeps removeFirst from running on an
            // empty list when the width is still 0, which would throw.
            if(mPoints.size() > 0 && mPoints.size() >= getWidth()) {
                mPoints.removeFirst();
            }
            mPoints.add(point);
        }
    }

    public void draw() {
        // lockCanvas can return null when the surface is not ready, and the frame is then skipped.
        if(!mLoop) {
            return;
        }
        Canvas canvas = mSurfaceHolder.lockCanvas();
        if(canvas == null) {
            return;
        }
        mPaint.setAntiAlias(true);
        canvas.drawColor(mBackgroundColor);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(2f);

        // Draws a vertical axis at x=2 and the centre line. The thinner guides at ±150 px mark
        // sample values of ±150 after processData.
        canvas.drawLine(2,0, 2, getHeight(),mPaint);
        canvas.drawLine(2, getHeight() / 2, getWidth(), getHeight() /2, mPaint);
        mPaint.setStrokeWidth(1f);
        canvas.drawLine(2, getHeight() / 2 - 150, getWidth(), getHeight() / 2 - 150,
                mPaint);
        canvas.drawLine(2, getHeight() / 2 + 150, getWidth(), getHeight() / 2 + 150,
                mPaint);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStyle(Paint.Style.STROKE);
        mXPath.rewind();
        mYPath.rewind();
        mZPath.rewind();
        // The paths are built under the list lock so that addPoint cannot change the list while it
        // is being walked. Each quadTo uses the previous sample as its control point, so every
        // segment runs straight from (i-1, old) to (i, new).
        synchronized (mPoints) {
        int start = 0;
        if(mPoints.size() > 0) {
            start = 1;
            DataWrap wrap = mPoints.get(0);
            mXPath.moveTo(0, wrap.data1);
            mYPath.moveTo(0, wrap.data2);
            mZPath.moveTo(0, wrap.data3);
        }
        for(int i = start; i < mPoints.size();i++) {
            DataWrap wrap = mPoints.get(i);
            DataWrap oldWrap = mPoints.get(i - 1);
            mXPath.quadTo(i - 1,oldWrap.data1, i,wrap.data1);
            mYPath.quadTo(i - 1, oldWrap.data2, i, wrap.data2);
            mZPath.quadTo(i - 1, oldWrap.data3, i, wrap.data3);
        }
        }
        mPaint.setColor(Color.RED);
        mPaint.setStrokeWidth(5f);
        canvas.drawPath(mXPath, mPaint);
        mPaint.setColor(Color.GREEN);
        mPaint.setStrokeWidth(4f);
        canvas.drawPath(mYPath, mPaint);
        mPaint.setColor(Color.BLUE);
        mPaint.setStrokeWidth(3f);
        canvas.drawPath(mZPath, mPaint);
        // Posting can throw IllegalArgumentException if the surface was released in the meantime,
        // and the frame is then dropped.
        try {
            mSurfaceHolder.unlockCanvasAndPost(canvas);
        } catch (IllegalArgumentException e) {
            return;
        }
    }

    @Override
    public void run() {
        while(mLoop) {
            try {
                // An interrupt is ignored, so the loop ends only when mLoop is cleared.
                Thread.sleep(16);
            }catch (InterruptedException e) {

            }
            // While a frame is drawing, surfaceDestroyed waits for mLock. Checking mLoop again
            // inside the lock catches a destroy that happened during the sleep.
            synchronized (mLock) {
                if(mLoop) {
                    draw();
                }
            }
        }

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        synchronized (mLock) {
            mLoop = true;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (mLock) {
            mLoop = false;
        }
    }

    private void init(Context context) {
        mXPath = new Path();
        mYPath = new Path();
        mZPath = new Path();
        mPaint = new Paint();
        mPoints = new LinkedList<DataWrap>();
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        mContext = context;
        mBackgroundColor = context.getResources().getColor(
                R.color.oplus_listview_background_color);
    }

    // Clamps the value to half the view height and maps it to a y coordinate around the center line
    private int processData(int data) {
        // For a height of 600 the allowed range is -299..299. A value of 400 is clamped to 299 and
        // maps to y=1, and -50 maps to y=350.
        if(data > getHeight() /2 - 1) {
            data = getHeight() / 2 -1;
        } else if (data < -getHeight() / 2 + 1) {
            data = -getHeight() / 2 + 1;
        }
        return getHeight() /2 - data;
    }

    /**
     * Holds samples that are already mapped: data1, data2 and data3 feed the red, green and blue
     * paths.
     */
    public static class DataWrap {
        public int data1;
        public int data2;
        public int data3;
        public DataWrap() {

        }
        public DataWrap(int data1, int data2, int data3){
            this.data1 = data1;
            this.data2 = data2;
            this.data3 = data3;
        }
    }
}
