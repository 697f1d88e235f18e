/*
 * Keeps a surface busy with black frames for as long as it exists. Creating the surface starts a
 * draw thread, and destroying it clears mIsDrawing so that thread's loop stops. Each pass locks
 * the canvas, fills it black, and waits until at least 50 ms have passed since the pass began
 * before posting, so frames go out at most about 20 times a second.
 */
package com.oplus.engineermode.screencomponent.framerate.surfaceview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * DynamicSurfaceView.
 *
 */
public class DynamicSurfaceView extends SurfaceView
        implements SurfaceHolder.Callback, Runnable {

    private int mGrayLevel = -1;

    private SurfaceHolder mHolder;
    private Canvas mCanvas;
    /**
     * Written by the surface callbacks and read by the draw thread, so it is volatile to make the
     * change visible across threads.
     */
    private volatile boolean mIsDrawing;
    /**
     * Holds the most recently started draw thread; an older thread sees it no longer matches and
     * leaves its loop.
     */
    private volatile Thread mDrawThread;

    /**
     * DynamicSurfaceView.
     *
     * @param context context.
     */
    public DynamicSurfaceView(Context context) {
        super(context);
        initSurfaceView();
    }

    /**
     * DynamicSurfaceView.
     *
     * @param context context.
     * @param attrs   attrs.
     */
    public DynamicSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSurfaceView();
    }

    /**
     * DynamicSurfaceView.
     *
     * @param context  context.
     * @param attrs    attrs.
     * @param defStyle defStyle.
     */
    public DynamicSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSurfaceView();
    }

    private void initSurfaceView() {

        mHolder = getHolder();
        // Registers this view for surface lifecycle callbacks, which start and stop drawing.
        mHolder.addCallback(this);

        setFocusable(true);
        setFocusableInTouchMode(true);
        setKeepScreenOn(true);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mIsDrawing = true;
        // A new thread is made for each surface creation; it is assigned before start so the
        // thread's own check in run matches itself from the first pass.
        mDrawThread = new Thread(this);
        mDrawThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mIsDrawing = false;
    }

    @Override
    public void run() {
        // Each pass posts one black frame; the loop ends after surfaceDestroyed clears
        // mIsDrawing or a newer draw thread replaces this one.
        while (mIsDrawing && Thread.currentThread() == mDrawThread) {
            drawSomething();
        }
    }

    /**
     * Synchronized on the view, so an exiting draw thread and a newly started one never hold the
     * canvas at the same time.
     */
    private synchronized void drawSomething() {
        try {
            // The start time is truncated to int, and the int difference below still gives elapsed
            // milliseconds across wraparound: a start of 2147483640 and a time 30 ms later that
            // wraps to -2147483626 still differ by 30.
            int i = (int) System.currentTimeMillis();
            mCanvas = mHolder.lockCanvas();   // 申请一个画布
            mCanvas.drawColor(Color.BLACK);

            // Keeps the canvas locked until 50 ms have elapsed since the pass began, sleeping 1 ms
            // per check; if locking and drawing take 3 ms, about 47 short sleeps follow before the
            // post.
            while (((int) System.currentTimeMillis() - i) < 50) {
                Thread.sleep(1);
            }
        } catch (Exception e) {
            Log.e("DynamicSurfaceView", e.getMessage());
        } finally {
            // Posting in finally returns the canvas to the holder even when the wait is
            // interrupted or drawing throws.
            if (mCanvas != null) {
                mHolder.unlockCanvasAndPost(mCanvas);  // 释放该画布，并显示在手机屏幕上
            }
        }
    }



    /**
     * setmGrayLevel.
     *
     * @param mGrayLevel mGrayLevel
     */
    public void setmGrayLevel(int mGrayLevel) {
        this.mGrayLevel = mGrayLevel;
    }
}
