/*
 * Adds one PixelWorksFloatView as a full-screen landscape overlay and loops its test on the main
 * thread: onReady posts a run at once, each onResult posts the next after one second, and every
 * event goes on to an optional listener. endTest clears the running flag and the view and cancels
 * any pending run, so a run queued earlier does nothing.
 */
package com.oplus.engineermode.display.pixelworks.agingtest;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;

import com.oplus.engineermode.display.pixelworks.base.PixelWorksFloatView;
import com.oplus.engineermode.utils.Log;

/**
 * Runs the PixelWorks check over and over in a floating PixelWorksFloatView until endTest: each
 * run starts once the test video is ready, and the next one a second after a result. Every
 * ready, result and quit is passed on to the listener.
 */
public class PixelAutoTest {
    private static final String TAG = "PixelAutoTest";
    private static final String AGING_TYPE_NEW = "new";
    private static final long NEXT_RUN_DELAY_MILLIS = 1000;

    private final Context mContext;
    private final WindowManager mWindowManager;
    /**
     * Runs go through the main looper, so startTest on the view runs on the UI thread whatever
     * thread a callback came from.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private PixelWorksFloatView mPixelWorksFloatView;
    private PixelWorksFloatView.OnStateChangedListener mPixelTestListener;
    /**
     * null keeps the view's own choice of sequence; "new" runs the newer sequence.
     */
    private String mPixelAgingType;
    /**
     * Set by startTest and cleared by endTest; mNextRun checks it, so a run already queued does
     * nothing once the test has ended.
     */
    private boolean mIsRunning;

    private final Runnable mNextRun = new Runnable() {
        @Override
        public void run() {
            if (mIsRunning && mPixelWorksFloatView != null) {
                mPixelWorksFloatView.startTest();
            }
        }
    };

    private final PixelWorksFloatView.OnStateChangedListener mOnStateChangedListener =
            new PixelWorksFloatView.OnStateChangedListener() {
                @Override
                public void onReady() {
                    Log.i(TAG, "onReady");
                    if (mPixelTestListener != null) {
                        mPixelTestListener.onReady();
                    }
                    // The first run follows readiness with no delay; after that, results pace the
                    // loop at NEXT_RUN_DELAY_MILLIS.
                    mHandler.post(mNextRun);
                }

                @Override
                public void onResult(boolean result) {
                    Log.i(TAG, "onResult result = " + result);
                    if (mPixelTestListener != null) {
                        mPixelTestListener.onResult(result);
                    }
                    mHandler.postDelayed(mNextRun, NEXT_RUN_DELAY_MILLIS);
                }

                @Override
                public void onQuit() {
                    // A quit is only passed on; no next run is posted, and the window stays until
                    // endTest removes it.
                    Log.i(TAG, "onQuit");
                    if (mPixelTestListener != null) {
                        mPixelTestListener.onQuit();
                    }
                }
            };

    public PixelAutoTest(Context context) {
        mContext = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void setmPixelTestListener(PixelWorksFloatView.OnStateChangedListener listener) {
        mPixelTestListener = listener;
    }

    public void setPixelAgingType(String pixelAgingType) {
        mPixelAgingType = pixelAgingType;
    }

    /**
     * Shows the test window; a second call while it shows does nothing.
     */
    public void startTest() {
        // Set before the early return, so a second startTest while the view exists still marks the
        // loop as running.
        mIsRunning = true;
        if (mPixelWorksFloatView != null) {
            return;
        }
        mPixelWorksFloatView = new PixelWorksFloatView(mContext);
        // With a type set, only "new" selects the newer sequence; any other value sets it to
        // false.
        if (mPixelAgingType != null) {
            mPixelWorksFloatView.setTempTest(AGING_TYPE_NEW.equals(mPixelAgingType));
        }
        mPixelWorksFloatView.setStateChangedListener(mOnStateChangedListener);
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
        windowParams.setTitle("PIXELWORKS_AUTO_TEST_VIEW");
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        windowParams.format = PixelFormat.TRANSPARENT;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.gravity = Gravity.CENTER;
        windowParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        windowParams.type = 2021;
        try {
            mWindowManager.addView(mPixelWorksFloatView, windowParams);
        } catch (Exception e) {
            // The view is dropped when it cannot be added, so a later startTest can try again;
            // mIsRunning stays true, but no onReady will come.
            Log.i(TAG, e.getMessage());
            mPixelWorksFloatView = null;
        }
    }

    /**
     * Stops the runs and removes the test window.
     */
    public void endTest() {
        mIsRunning = false;
        mHandler.removeCallbacks(mNextRun);
        if (mPixelWorksFloatView != null) {
            // Detaching the listener first keeps callbacks during removal from reaching this class
            // or the outer listener.
            mPixelWorksFloatView.setStateChangedListener(null);
            try {
                mWindowManager.removeView(mPixelWorksFloatView);
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            } finally {
                // Cleared even when removal fails, so the next startTest builds a new view.
                mPixelWorksFloatView = null;
            }
        }
    }
}
