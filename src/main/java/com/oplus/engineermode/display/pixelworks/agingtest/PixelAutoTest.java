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
 * Runs the PixelWorks check over and over in a full-screen overlay until endTest: each passed run
 * starts the next one. Every result and the quit button are passed on to the listener.
 */
public class PixelAutoTest {
    private static final String TAG = "PixelAutoTest";
    /**
     * Aging type "new" runs the new (temporary) PixelWorks sequence, any other the old one.
     */
    private static final String PIXEL_AGING_TYPE_NEW = "new";
    private static final int NEXT_TEST_DELAY_MILLIS = 1000;

    private final Context mContext;
    private final WindowManager mWindowManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private PixelWorksFloatView mPixelWorksFloatView;
    private PixelWorksFloatView.OnStateChangedListener mPixelTestListener;
    private String mPixelAgingType = PIXEL_AGING_TYPE_NEW;

    private final Runnable mStartTestTask = new Runnable() {
        @Override
        public void run() {
            if (mPixelWorksFloatView != null) {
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
                    mHandler.post(mStartTestTask);
                }

                @Override
                public void onResult(boolean result) {
                    Log.i(TAG, "onResult result = " + result);
                    if (mPixelTestListener != null) {
                        mPixelTestListener.onResult(result);
                    }
                    if (result) {
                        mHandler.postDelayed(mStartTestTask, NEXT_TEST_DELAY_MILLIS);
                    }
                }

                @Override
                public void onQuit() {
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
     * Shows the overlay; its video being ready starts the first run. A second call while shown
     * does nothing.
     */
    public void startTest() {
        if (mPixelWorksFloatView != null) {
            return;
        }
        mPixelWorksFloatView = new PixelWorksFloatView(mContext);
        mPixelWorksFloatView.setTempTest(PIXEL_AGING_TYPE_NEW.equals(mPixelAgingType));
        mPixelWorksFloatView.setStateChangedListener(mOnStateChangedListener);
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
        windowParams.setTitle("PIXELWORKS_AGING_VIEW");
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        windowParams.format = PixelFormat.TRANSPARENT;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.gravity = Gravity.CENTER;
        windowParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        try {
            mWindowManager.addView(mPixelWorksFloatView, windowParams);
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
            mPixelWorksFloatView = null;
        }
    }

    public void endTest() {
        mHandler.removeCallbacks(mStartTestTask);
        if (mPixelWorksFloatView != null) {
            mPixelWorksFloatView.setStateChangedListener(null);
            try {
                mWindowManager.removeView(mPixelWorksFloatView);
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
            mPixelWorksFloatView = null;
        }
    }
}
