/*
 * Runs the PixelWorks display test for MMI commands by placing a full-screen PixelWorksFloatView
 * in a system window and reporting its outcome. Command 371 or 515 turns the LCM frequency setting
 * on, clears the stored result and adds the view. The view then drives the test through the state
 * listener, which starts the test when ready, saves a PASS or FAIL record on a result, and removes
 * the window on a result or quit. Command 372 turns the setting off, answers with the stored
 * result and removes the view. Every removal path nulls the view field, so the next start builds a
 * fresh view.
 */
package com.oplus.engineermode.display.pixelworks.mmi;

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
import com.oplus.engineermode.testrecord.TestRecordAssistant;
import com.oplus.engineermode.constants.ReserveTestResult;
import com.oplus.engineermode.constants.TestEntrance;
import com.oplus.engineermode.constants.TestResult;
import com.oplus.engineermode.testrecord.record.TestRecord;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.display.pixelworks.base.PixelWorksFloatView;
import com.oplus.engineermode.display.sdk.LcdRefreshRateManager;

/**
 * Class for PixelWorksManager, add the PixelWorksFloatView to the window.
 */
public class PixelWorksManager extends CommandExcutor {
    private static final String TAG = "PixelWorksManager";
    /**
     * Null when no window is shown; addView sets it, and removeView or a failed add clears it.
     */
    private PixelWorksFloatView mPixelWorksFloatView;
    private final WindowManager mWindowManager;
    /**
     * Holds the last result reported by the view and is cleared at each start, so a stop that
     * arrives before any onResult reports FAIL.
     */
    private boolean mPixelWorksTestResult;
    private boolean mIsTempTest;
    private final PixelWorksFloatView.OnStateChangedListener mOnStateChangedListener =
            new PixelWorksFloatView.OnStateChangedListener() {
                @Override
                public void onReady() {
                    // ready test
                    Log.i(TAG, "onReady");
                    if (mPixelWorksFloatView != null) {
                        mPixelWorksFloatView.startTest();
                    }
                }

                @Override
                public void onResult(boolean result) {
                    // finish test
                    Log.i(TAG, "onResult result = " + result);
                    // This stored value is what a later 372 command reports, while the record
                    // saved below is a separate manual-test entry.
                    mPixelWorksTestResult = result;
                    TestRecord testRecord = new TestRecord(ReserveTestResult.PIXEL_WORK_TEST);
                    testRecord.setEntrance(TestEntrance.MANUAL_TEST);
                    if (mPixelWorksTestResult) {
                        testRecord.setTestResult(TestResult.PASS);
                    } else {
                        testRecord.setTestResult(TestResult.FAIL);
                    }
                    TestRecordAssistant.saveTestRecord(testRecord);
                    // Removing the window here nulls the field, so a following 372 still answers
                    // with the stored result but finds no view to remove.
                    removeView();
                }

                @Override
                public void onQuit() {
                    // quit test
                    Log.i(TAG, "onQuit");
                    removeView();
                }
            };

    /**
     * Construction method
     *
     * @param context {@link Context}
     */
    public PixelWorksManager(Context context) {
        super(context);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public void handleCommand(MMIRequest request) {
        MMIResponse response = MMIResponse.fromMMIRequest(request);
        switch (request.getMMICmd()) {
            // start pixelworks (515 marks a temporary test)
            case 371:
            case 515:
                if (request.getMMICmd() == 515) {
                    mIsTempTest = true;
                } else {
                    mIsTempTest = false;
                }
                // The frequency setting is switched on for every start, even if addView then fails
                // or a view already exists. Only command 372 switches it back; a result, a quit or
                // the back key does not.
                setLCMFrequencyEnable();
                mPixelWorksTestResult = false;
                // addView returns false when a view is already present, so a repeated start while
                // the test is shown answers FAIL even though the window stays up.
                boolean bAdd = addView();
                response.setResult(bAdd ? MMICommandResult.PASS : MMICommandResult.FAIL);
                response.setCompatibleResponseResult(bAdd);
                sendResponse(response);
                break;
            // stop pixelworks and report the result
            case 372:
                setLCMFrequencyDisable();
                response.setResult(mPixelWorksTestResult ? MMICommandResult.PASS : MMICommandResult.FAIL);
                response.setCompatibleResponseResult(mPixelWorksTestResult);
                if (mPixelWorksFloatView != null) {
                    // The reported result is read above, before the view is removed, so nothing
                    // done during removal changes this response.
                    mPixelWorksFloatView.setStateChangedListener(mOnStateChangedListener);
                }
                removeView();
                sendResponse(response);
                break;
            default:
                sendResponse(response);
                break;
        }
    }

    private boolean addView() {
        // Builds a window only when none exists; otherwise it just forwards the new temp flag to
        // the existing view and reports false.
        if (mPixelWorksFloatView == null) {
            mPixelWorksFloatView = new PixelWorksFloatView(mContext);
            mPixelWorksFloatView.setTempTest(mIsTempTest);
            mPixelWorksFloatView.setStateChangedListener(mOnStateChangedListener);
            mPixelWorksFloatView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    Log.i(TAG, "onViewAttachedToWindow");
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    Log.i(TAG, "onViewDetachedFromWindow");
                }
            });
            mPixelWorksFloatView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    Log.i(TAG, "onKey event = " + event.toString());
                    // Returning true consumes every key. A back key removes the window, and a
                    // repeated call finds the field null and does nothing.
                    if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
                        removeView();
                    }
                    return true;
                }
            });
            WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
            windowParams.setTitle("PIXELWORKS_TEST_VIEW");
            // The window keeps the screen on, turns it on and shows over the lock screen, and
            // FLAG_NOT_TOUCH_MODAL lets touches outside its bounds reach windows behind it.
            windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
            windowParams.format = PixelFormat.TRANSPARENT;
            windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            windowParams.gravity = Gravity.CENTER;
            windowParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            // system window type (FIRST_SYSTEM_WINDOW + 21)
            windowParams.type = 2021;
            try {
                mWindowManager.addView(mPixelWorksFloatView, windowParams);
                return true;
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
                mPixelWorksFloatView = null;
                return false;
            }
        }
        mPixelWorksFloatView.setTempTest(mIsTempTest);
        return false;
    }

    private void removeView() {
        try {
            if (mPixelWorksFloatView != null) {
                mWindowManager.removeView(mPixelWorksFloatView);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        } finally {
            mPixelWorksFloatView = null;
        }
    }

    private void setLCMFrequencyEnable() {
        LcdRefreshRateManager.setLCMFrequency(mContext, true, 2);
    }

    private void setLCMFrequencyDisable() {
        LcdRefreshRateManager.setLCMFrequency(mContext, false, 2);
    }
}
