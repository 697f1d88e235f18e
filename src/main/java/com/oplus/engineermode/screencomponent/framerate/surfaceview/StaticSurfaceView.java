/*
 * Shows one still frame of uniform gray above the window. The constructors put the surface on top
 * in a format that carries alpha. When the surface is created, a thread draws mGrayLevel into all
 * three color channels once and posts it, then idles in 2-second sleeps until the surface is
 * destroyed or a newer thread replaces it. The gray level is read once per surface creation, so
 * setmGrayLevel must run before the surface appears to take effect.
 */
package com.oplus.engineermode.screencomponent.framerate.surfaceview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * StaticSurfaceView.
 *
 */
public class StaticSurfaceView extends SurfaceView
        implements SurfaceHolder.Callback, Runnable {

    private int mGrayLevel = -1;

    private SurfaceHolder mHolder;
    private Canvas mCanvas;
    private volatile boolean mIsDrawing;
    private volatile Thread mDrawThread;

    /**
     * StaticSurfaceView.
     *
     * @param context context.
     */
    public StaticSurfaceView(Context context) {
        super(context);
        initSurfaceView();
    }

    /**
     * StaticSurfaceView.
     *
     * @param context context.
     * @param attrs   attrs.
     */
    public StaticSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSurfaceView();
    }

    /**
     * StaticSurfaceView.
     *
     * @param context  context.
     * @param attrs    attrs.
     * @param defStyle defStyle.
     */
    public StaticSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSurfaceView();
    }

    private void initSurfaceView() {
        mHolder = getHolder();
        mHolder.addCallback(this);

        setFocusable(true);
        setFocusableInTouchMode(true);
        setKeepScreenOn(true);
        // Places this surface above the window it sits in, with a pixel format that supports
        // transparency.
        setZOrderOnTop(true);
        mHolder.setFormat(PixelFormat.TRANSPARENT);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mIsDrawing = true;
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
        try {
            mCanvas = mHolder.lockCanvas();   // 申请一个画布
            // The same value goes to red, green and blue, so the frame is a gray with no tint.
            mCanvas.drawRGB(mGrayLevel, mGrayLevel, mGrayLevel);
        } catch (Exception e) {
            Log.e("StaticSurfaceView", e.getMessage());
        } finally {
            // Posting in finally returns the canvas to the holder even if drawing throws.
            if (mCanvas != null) {
                mHolder.unlockCanvasAndPost(mCanvas);  // 释放该画布，并显示在手机屏幕上
            }
        }
        // Keeps the thread alive without redrawing; the condition is rechecked at most every 2
        // seconds, so stopping can lag by up to that long.
        while (mIsDrawing && mDrawThread == Thread.currentThread()) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                // An interrupt is only printed and the loop goes on; only the flag or a thread
                // replacement ends it.
                e.printStackTrace();
            }
        }
    }




    /**
     * setmGrayLevel.
     *
     * @param mGrayLevel mGrayLevel
     */
    public void setmGrayLevel(int mGrayLevel) {
        // Takes effect with the next draw thread; a thread already running has read its value.
        this.mGrayLevel = mGrayLevel;
    }
}
