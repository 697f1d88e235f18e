/*
 * Runs the sub-screen touch panel auto test on the callback looper's handler, with up to three
 * attempts, and reports the combined screen-on and screen-off results. Each attempt switches the
 * LCM frequency, waits 1 s, then builds and starts a new TouchScreenAutoTest for IC id 1. Each of
 * the two result callbacks stores its result and posts the done task, which acts only once both
 * results are present. A pass reports 1, and three failed attempts report 2; both outcomes switch
 * the frequency back, and so does stopDetect.
 */
package com.oplus.engineermode.aging.agingcase.foreground.pretest.item;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.oplus.engineermode.R;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.display.sdk.LcdRefreshRateManager;
import com.oplus.engineermode.touchpanel.sdk.utils.OplusTouchHelper;
import com.oplus.engineermode.touchscreen.base.AutoTestResult;
import com.oplus.engineermode.touchscreen.base.TouchScreenAutoTest;

/**
 * Sub touch panel verify task.
 */
public class SubTouchPanelSelfTestTask extends DeviceSelfTestBase {
    private static final String TAG = "SubTouchPanelSelfTestTask";
    /**
     * Attempt counter limit: after the first failure mRepeatCount becomes 1 and the test is
     * retried, after the second it becomes 2 and is retried again, and after the third it reaches
     * 3 and 2 is reported.
     */
    private static final short RETRY_FREQUENCY = 3;
    private static final long RETRY_DELAY = 5000;

    private static final long SWITCH_REFRESH_RATE_DELAY = 1 * 1000;

    private final String mTestName;

    /**
     * Reset on startDetect and on each final outcome.
     */
    private int mRepeatCount = 0;
    private AutoTestResult mSubTpAutoTestResult;
    private AutoTestResult mScreenOffSubTpAutoTestResult;
    private TouchScreenAutoTest mSubTouchScreenAutoTest;
    private Handler mSubHandler;


    /**
     * The sub TouchPanel auto test task.
     */
    private final Runnable mSubTouchPanelAutoTestTask = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "mSubTouchPanelAutoTestTas in");
            // The LCM frequency is switched, with a 1 s wait to settle, before each run. It is
            // switched back (false) once a final pass or fail is reported, or on stopDetect.
            LcdRefreshRateManager.setLCMFrequency(mContext, true, 2);
            SystemClock.sleep(SWITCH_REFRESH_RATE_DELAY);
            // Cleared so the done task waits for both results of this attempt, not stale ones.
            mSubTpAutoTestResult = null;
            mScreenOffSubTpAutoTestResult = null;

            // A new instance is built for every attempt, using the main looper and the sub
            // handler's looper.
            mSubTouchScreenAutoTest = new TouchScreenAutoTest(mContext, Looper.getMainLooper(),
                    mSubHandler.getLooper());
            mSubTouchScreenAutoTest.init(true, OplusTouchHelper.isBlackScreenTestSupport());
            mSubTouchScreenAutoTest.setAutoTestCallback(mAutoTestCallback);
            mSubTouchScreenAutoTest.setBackgroundColor(Color.BLACK);
            mSubTouchScreenAutoTest.setSubScreenAgingMode(true);
            mSubTouchScreenAutoTest.setTpIcId(1);
            mSubTouchScreenAutoTest.start();
            Log.i(TAG, "mSubTouchScreenAutoTest out");
        }
    };

    private final Runnable mSubTouchPanelAutoTestDoneTask = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "mSubTouchPanelAutoTestDoneTask in");

            // The done task is posted once per callback. The first post returns here; the second
            // one evaluates. A null result leaves its slot empty, so the task keeps returning
            // here.
            if (mSubTpAutoTestResult == null || mScreenOffSubTpAutoTestResult == null) {
                Log.i(TAG, "mSubTouchPanelAutoTestDoneTask out");
                return;
            }

            // Both the screen-on and the screen-off result must pass.
            boolean result = mSubTpAutoTestResult.getTestResult() && mScreenOffSubTpAutoTestResult.getTestResult();
            if (result) {
                mRepeatCount = 0;
                mDeviceSelfTestCallback.detectDone(1);

                LcdRefreshRateManager.setLCMFrequency(mContext, false, 2);
            } else {
                mRepeatCount++;
                if (mRepeatCount < RETRY_FREQUENCY) {
                    Log.i(TAG, "mTouchPanelAutoTestDoneTask fail,retry after 5s");
                    // This sleep blocks the handler thread for 5 s before the retry is posted.
                    SystemClock.sleep(RETRY_DELAY);
                    mSubHandler.post(mSubTouchPanelAutoTestTask);
                } else {
                    mRepeatCount = 0;

                    mDeviceSelfTestCallback.detectDone(2);

                    LcdRefreshRateManager.setLCMFrequency(mContext, false, 2);
                }
            }
            Log.i(TAG, "mSubTouchPanelAutoTestDoneTask out");
        }
    };

    private final TouchScreenAutoTest.AutoTestCallback mAutoTestCallback =
            new TouchScreenAutoTest.AutoTestCallback() {
                @Override
                public void onScreenOnTpAutoTestDone(AutoTestResult autoTestResult) {
                    if (autoTestResult != null) {
                        Log.i(TAG, "onScreenOnTpAutoTestDone " + autoTestResult.toString());
                    }
                    mSubTpAutoTestResult = autoTestResult;

                    // Posted rather than run inline, so evaluation happens on the sub handler's
                    // thread in order with the test task.
                    mSubHandler.post(mSubTouchPanelAutoTestDoneTask);
                }

                @Override
                public void onScreenOffTpAutoTestDone(AutoTestResult autoTestResult) {
                    if (autoTestResult != null) {
                        Log.i(TAG, "onScreenOffTpAutoTestDone " + autoTestResult.toString());
                    }
                    mScreenOffSubTpAutoTestResult = autoTestResult;

                    mSubHandler.post(mSubTouchPanelAutoTestDoneTask);
                }
            };

    /**
     * Instantiates a new Sub TouchPanel self test task.
     *
     * @param context      the context
     * @param callbackLooper the callback looper
     */
    public SubTouchPanelSelfTestTask(Context context, Looper callbackLooper) {
        super(context, callbackLooper);

        mTestName = context.getString(R.string.device_self_test_sub_touchpanel);
        // Without a looper no handler exists, and the handler steps in startDetect and stopDetect
        // are skipped.
        if (callbackLooper != null) {
            mSubHandler = new Handler(callbackLooper);
        }
    }

    @Override
    public String getName() {
        return mTestName;
    }

    @Override
    public String getTag() {
        return "item_switch_sub_touch_panel";
    }

    @Override
    public long getTimeOutMillis() {
        // Three attempts alone take 3 × 1 s of settling plus 2 × 5 s of retry delay, 13 s in
        // total, before any test time.
        return 30000L;
    }

    @Override
    public void startDetect() {
        super.startDetect();
        mRepeatCount = 0;
        if (mSubHandler != null) {
            mSubHandler.post(mSubTouchPanelAutoTestTask);
        }
    }

    @Override
    public void stopDetect() {
        super.stopDetect();
        if (mSubTouchScreenAutoTest != null) {
            // Detached so that results arriving after stop do not post the done task.
            mSubTouchScreenAutoTest.setAutoTestCallback(null);
        }
        if (mSubHandler != null) {
            // Drops pending test, retry and done tasks.
            mSubHandler.removeCallbacksAndMessages(null);
        }
        LcdRefreshRateManager.setLCMFrequency(mContext, false, 2);
    }

}
