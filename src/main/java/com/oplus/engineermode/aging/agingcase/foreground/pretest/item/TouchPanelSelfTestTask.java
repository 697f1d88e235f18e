/*
 * Runs the touch panel self-test on the sub handler's thread and reports one verdict through
 * mDeviceSelfTestCallback. startDetect posts mTouchPanelAutoTestTask, which calls
 * LcdRefreshRateManager.setLCMFrequency with true and starts a TouchScreenAutoTest in aging mode.
 * The screen-on and screen-off results come back through mAutoTestCallback, and each one posts
 * mTouchPanelAutoTestDoneTask. That task judges only once both results are present, and on failure
 * it reruns the test. stopDetect detaches the callback, drops pending work and calls
 * setLCMFrequency with false.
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

public class TouchPanelSelfTestTask extends DeviceSelfTestBase {
    private static final String TAG = "TouchPanelSelfTestTask";
    /**
     * Caps the total number of runs: mRepeatCount rises on each failed run, and the final failure
     * is reported when it reaches this value.
     */
    private static final short RETRY_FREQUENCY = 3;
    private static final long RETRY_DELAY = 5 * 1000;
    private static final long SWITCH_REFRESH_RATE_DELAY = 1000;

    private Handler mSubHandler;
    private final String mTestName;
    private TouchScreenAutoTest mTouchScreenAutoTest;
    /**
     * Counts failed runs in the current detection; reset by startDetect and whenever a final
     * verdict is sent.
     */
    private int mRepeatCount = 0;

    /**
     * Both results are written on the callback side and read by the done task; a null means that
     * half of the test has not reported yet.
     */
    private AutoTestResult mTpAutoTestResult;
    private AutoTestResult mScreenOffTpAutoTestResult;

    public TouchPanelSelfTestTask(Context context, Looper looper) {
        super(context, looper);
        mTestName = context.getString(R.string.device_self_test_touchpanel);
        // With a null looper no handler exists, so startDetect posts nothing and no test is run.
        if (null != looper) {
            mSubHandler = new Handler(looper);
        }
    }

    @Override
    public String getName() {
        return mTestName;
    }

    @Override
    public void startDetect() {
        super.startDetect();
        mRepeatCount = 0;
        if (null != mSubHandler) {
            mSubHandler.post(mTouchPanelAutoTestTask);
        }
    }

    @Override
    public void stopDetect() {
        super.stopDetect();
        if (null != mTouchScreenAutoTest) {
            // Detaching the callback keeps results that arrive after a stop from posting the done
            // task again.
            mTouchScreenAutoTest.setAutoTestCallback(null);
        }
        if (null != mSubHandler) {
            // Also drops a pending retry that a failed run may already have posted.
            mSubHandler.removeCallbacksAndMessages(null);
            LcdRefreshRateManager.setLCMFrequency(mContext, false, 2);
        }
    }

    @Override
    public String getTag() {
        return "item_switch_touch_panel";
    }

    @Override
    public long getTimeOutMillis() {
        return 30000;
    }

    private final Runnable mTouchPanelAutoTestTask = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "mTouchPanelAutoTestTask in");
            LcdRefreshRateManager.setLCMFrequency(mContext, true, 2);
            // Blocks the sub thread for one second after the refresh-rate call, before the test
            // starts.
            SystemClock.sleep(SWITCH_REFRESH_RATE_DELAY);
            // Clearing the results from the previous run stops the done task from judging a retry
            // on stale results.
            mTpAutoTestResult = null;
            mScreenOffTpAutoTestResult = null;
            // A fresh tester is built for every run, including each retry.
            mTouchScreenAutoTest = new TouchScreenAutoTest(mContext, Looper.getMainLooper(),
                    mSubHandler.getLooper());
            mTouchScreenAutoTest.init(true, OplusTouchHelper.isBlackScreenTestSupport());
            mTouchScreenAutoTest.setAutoTestCallback(mAutoTestCallback);
            mTouchScreenAutoTest.setBackgroundColor(Color.BLACK);
            mTouchScreenAutoTest.setAgingMode(true);
            mTouchScreenAutoTest.start();
            Log.i(TAG, "mTouchPanelAutoTestTask out");
        }
    };

    private final Runnable mTouchPanelAutoTestDoneTask = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "mTouchPanelAutoTestDoneTask in");
            // The first of the two callbacks finds the other result still null, so this branch is
            // skipped and nothing is reported until the second callback arrives.
            if (null != mTpAutoTestResult && null != mScreenOffTpAutoTestResult) {
                boolean testResult = mTpAutoTestResult.getTestResult()
                        && mScreenOffTpAutoTestResult.getTestResult();
                if (!testResult) {
                    mRepeatCount++;
                    // With RETRY_FREQUENCY 3, the first and second failures give counts 1 and 2
                    // and rerun the test, and the third failure gives 3 and reports 2, so the test
                    // runs at most three times.
                    if (mRepeatCount < RETRY_FREQUENCY) {
                        Log.i(TAG, "mTouchPanelAutoTestDoneTask fail,retry after 5s");
                        // The sleep blocks the sub looper for five seconds, so the retry runs only
                        // after the delay.
                        SystemClock.sleep(RETRY_DELAY);
                        mSubHandler.post(mTouchPanelAutoTestTask);
                    } else {
                        mRepeatCount = 0;
                        mDeviceSelfTestCallback.detectDone(2);
                        // The refresh rate is restored on a final outcome or on stop, never
                        // between retries.
                        LcdRefreshRateManager.setLCMFrequency(mContext, false, 2);
                    }
                } else {
                    mRepeatCount = 0;
                    mDeviceSelfTestCallback.detectDone(1);
                    LcdRefreshRateManager.setLCMFrequency(mContext, false, 2);
                }
            }
            Log.i(TAG, "mTouchPanelAutoTestDoneTask out");
        }
    };

    private final TouchScreenAutoTest.AutoTestCallback mAutoTestCallback = new TouchScreenAutoTest.AutoTestCallback() {
        @Override
        public void onScreenOnTpAutoTestDone(AutoTestResult tpAutoTestResult) {
            if (null != tpAutoTestResult) {
                Log.i(TAG, "onScreenOnTpAutoTestDone " + tpAutoTestResult.toString());
            }

            mTpAutoTestResult = tpAutoTestResult;
            // The done task is posted rather than run here, so the verdict is always reached on
            // the sub handler's thread.
            mSubHandler.post(mTouchPanelAutoTestDoneTask);
        }

        @Override
        public void onScreenOffTpAutoTestDone(AutoTestResult blackScreenTpAutoTestResult) {
            if (null != blackScreenTpAutoTestResult) {
                Log.i(TAG, "onScreenOffTpAutoTestDone " + blackScreenTpAutoTestResult.toString());
            }

            mScreenOffTpAutoTestResult = blackScreenTpAutoTestResult;
            mSubHandler.post(mTouchPanelAutoTestDoneTask);
        }
    };
}
