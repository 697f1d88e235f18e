/*
 * Runs a full-screen blurred-screen check in an overlay window, driven by two MMI commands. One
 * command attaches a BlurredScreenDetectFloatView and answers whether the window could be added.
 * The other reports the last stored result and tears the window down. The view's listener starts
 * the test once the view says it is ready, records the pass/fail outcome, and removes the window
 * on result or quit; the back key also removes it. The stored result is never reset when a new
 * view is added, so a report with no fresh result carries the earlier outcome.
 */
package com.oplus.engineermode.display.lcd.mmi;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.oplus.engineermode.core.sdk.mmi.CommandExcutor;
import com.oplus.engineermode.core.sdk.ofcp.constants.MMICommandResult;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIRequest;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIResponse;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.display.lcd.base.BlurredScreenDetectFloatView;

public class BlurredScreenDetectManager extends CommandExcutor {
    private static final String TAG = "BlurredScreenDetectManager";
    private final WindowManager mWindowManager;
    private BlurredScreenDetectFloatView mBlurredScreenDetectFloatView;
    /**
     * Starts as true, so command 405 reports PASS if it arrives before any onResult callback; only
     * onResult changes it afterwards.
     */
    private boolean mBlurredScreenTestResult = true;

    private final BlurredScreenDetectFloatView.OnStateChangedListener mOnStateChangedListener =
            new BlurredScreenDetectFloatView.OnStateChangedListener() {
                @Override
                public void onReady() {
                    Log.i(TAG, "onReady");
                    // The field may already have been cleared by removeView (back key, quit or
                    // command 405), in which case the test is simply not started.
                    if (null != mBlurredScreenDetectFloatView) {
                        mBlurredScreenDetectFloatView.startTest();
                    }
                }

                @Override
                public void onResult(boolean result) {
                    Log.i(TAG, "onResult result = " + result);
                    mBlurredScreenTestResult = result;
                    // After a result the window is removed at once, so a later command 405 finds
                    // no view; removeView tolerates that and only the stored result is reported.
                    removeView();
                }

                @Override
                public void onQuit() {
                    Log.i(TAG, "onQuit");
                    removeView();
                }
            };

    public BlurredScreenDetectManager(Context context) {
        super(context);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public void handleCommand(MMIRequest request) {
        final MMIResponse response = MMIResponse.fromMMIRequest(request);
        int cmd = request.getMMICmd();
        switch (cmd) {
            // Command 404 attaches the test window; a second 404 while a view is still held
            // returns FAIL because addView refuses to build a duplicate.
            case 404:
                boolean success = addView();
                response.setResult(success ? MMICommandResult.PASS : MMICommandResult.FAIL);
                response.setCompatibleResponseResult(success);
                break;
            // Command 405 reads the stored result before removing the window, so the reply does
            // not depend on whether removal succeeds.
            case 405:
                response.setResult(mBlurredScreenTestResult ? MMICommandResult.PASS : MMICommandResult.FAIL);
                response.setCompatibleResponseResult(mBlurredScreenTestResult);
                removeView();
                break;
            // Other commands fall through with no result set here, but still get a reply below.
            default:
                break;
        }
        sendResponse(response);
    }

    private boolean addView() {
        // Only one overlay may exist at a time; the held view is kept untouched and the caller
        // sees false.
        if (null != mBlurredScreenDetectFloatView) {
            return false;
        } else {
            mBlurredScreenDetectFloatView = new BlurredScreenDetectFloatView(mContext);
            mBlurredScreenDetectFloatView.setStateChangedListener(mOnStateChangedListener);

            mBlurredScreenDetectFloatView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    Log.i(TAG, "onViewAttachedToWindow");
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    Log.i(TAG, "onViewAttachedToWindow");
                }
            });

            // Every key event is consumed by returning true, and only back closes the window; back
            // fires on both press and release, but the second removeView call finds a null field
            // and does nothing.
            mBlurredScreenDetectFloatView.setOnKeyListener((view, keyCode, event) -> {
                Log.i(TAG, "onKey event = " + event.toString());
                if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
                    removeView();
                }
                return true;
            });

            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.setTitle("BlurredScreen_TEST_VIEW");
            params.flags =
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            params.format = PixelFormat.TRANSPARENT;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.CENTER;
            // The overlay is pinned to landscape whatever the device's current orientation is.
            params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            params.type = WindowManager.LayoutParams.TYPE_BOOT_PROGRESS;
            try {
                mWindowManager.addView(mBlurredScreenDetectFloatView, params);
                return true;
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
                // Clearing the field on failure lets the next 404 try again instead of being
                // refused by the duplicate check above.
                mBlurredScreenDetectFloatView = null;
            }
            return false;
        }
    }

    private void removeView() {
        // Removal errors are only logged, and finally always clears the field so a later 404 is
        // never blocked by a stale view.
        try {
            if (null != mBlurredScreenDetectFloatView) {
                mWindowManager.removeView(mBlurredScreenDetectFloatView);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        } finally {
            mBlurredScreenDetectFloatView = null;
        }
    }
}
