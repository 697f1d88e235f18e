/*
 * Shows a full-screen overlay window, a FloatLinearLayout filled with one colour, through the
 * WindowManager, and takes it down again. addView builds the view once and passes its attach and
 * detach events on to the caller's listener. It also starts a 30-second countdown whose finish
 * calls removeView. removeView also runs when the overlay sees both volume keys held down at the
 * same time. mFloatView is the shared marker for whether an overlay is up: removeView clears it
 * together with the key flags, so the next addView builds a new view. System UI elements are
 * hidden before the window is added and reset when it is removed.
 */
package com.oplus.engineermode.touchscreen.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.oplus.engineermode.ui.FloatLinearLayout;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.SystemUiVisibilityManager;

public class TpUiManager {
    private static final String TAG = "TpUiManager";

    /**
     * Lifetime of the overlay in milliseconds (30 s); when the countdown ends it calls removeView.
     */
    private static final long TIMEOUT_VIEW = 30 * 1000;
    /**
     * Tick interval of the countdown; onTick is empty, so only the finish matters.
     */
    private static final long TIMER_DELAY = 1000;

    private Context mContext;
    private WindowManager mWindowManager;
    private FloatLinearLayout mFloatView;

    /**
     * Each flag is true while its volume key is held: ACTION_DOWN sets it and ACTION_UP clears it.
     */
    private boolean mVolumeKeyDown;
    private boolean mVolumeKeyUp;

    /**
     * Created only after the window was added; the detach callback cancels it.
     */
    private CountDownTimer mCountDownTimer;

    public TpUiManager(Context context) {
        mContext = context;
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Returns early when the listener is null, and does nothing while an overlay already exists,
     * so a second call's colour is ignored.
     */
    public void addView(View.OnAttachStateChangeListener listener, int color) {
        Log.i(TAG, "addView");
        if ((mContext == null) || (listener == null)) {
            Log.e(TAG, "invalid paras");
            return;
        }

        if (mFloatView == null) {
            mFloatView = new FloatLinearLayout(mContext);
            mFloatView.setBackgroundColor(color);
            mFloatView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    Log.i(TAG, event.toString());
                    // Only volume down and volume up change the flags; any other key is just
                    // logged and then consumed.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                            mVolumeKeyDown = true;
                        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                            mVolumeKeyUp = true;
                        }
                        Log.i(TAG, "onKey [" + keyCode + "]");
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                            mVolumeKeyDown = false;
                        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                            mVolumeKeyUp = false;
                        }
                    }

                    // The overlay closes while both keys are held, e.g. hold volume down, then
                    // press volume up: that second ACTION_DOWN makes both flags true.
                    if (mVolumeKeyDown && mVolumeKeyUp) {
                        removeView();
                    }

                    // Returning true consumes every key event that reaches the overlay, not only
                    // the volume keys.
                    return true;
                }
            });
            mFloatView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    Log.i(TAG, "onViewAttachedToWindow");
                    // Hides the status bar once the view has a window, then tells the caller.
                    SystemUiVisibilityManager.getInstance().hideStatusBarElement(v.getWindowInsetsController(), v, false);
                    listener.onViewAttachedToWindow(v);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    Log.i(TAG, "onViewDetachedFromWindow");
                    // Cancelling stops an old countdown from later removing an overlay added after
                    // this one was detached.
                    if (mCountDownTimer != null) {
                        mCountDownTimer.cancel();
                    }
                    listener.onViewDetachedFromWindow(v);
                }
            });

            // LayoutParams.screenBrightness runs from 0 to 1, so 1 forces full brightness while
            // the overlay is shown.
            final int screenBrightness = 1;
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.setTitle("TP_CALIBRATION_VIEW");
            layoutParams.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            // system window type 2021
            layoutParams.type = 2021;
            // NOSENSOR keeps the overlay from rotating with the device.
            layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
            layoutParams.screenBrightness = screenBrightness;
            if (mWindowManager != null) {
                try {
                    // System UI is hidden before the window is added; removeView undoes this
                    // through resetSystemUiElement.
                    SystemUiVisibilityManager.getInstance().hideSystemUiElement(mFloatView.getWindowInsetsController(),
                            mFloatView, mContext.getContentResolver());
                    mWindowManager.addView(mFloatView, layoutParams);
                    //set auto remove view after 30s
                    mCountDownTimer = new CountDownTimer(TIMEOUT_VIEW, TIMER_DELAY) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            Log.i(TAG, "time's up, auto remove");
                            removeView();
                        }
                    }.start();
                } catch (Exception e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * Reached from the key combination, the countdown and outside callers, and it is a no-op when
     * no overlay exists. The finally block resets system UI, the view and the key flags even when
     * the window removal throws.
     */
    public void removeView() {
        Log.i(TAG, "removeView");
        if ((mWindowManager != null) && (mFloatView != null)) {
            try {
                mWindowManager.removeView(mFloatView);
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            } finally {
                SystemUiVisibilityManager.getInstance().resetSystemUiElement(mContext.getContentResolver());
                mFloatView = null;
                mVolumeKeyDown = false;
                mVolumeKeyUp = false;
            }
        }
    }
}
