/*
 * Runs the main touch panel aging item: it repeats a baseline auto test, counts runs and passes,
 * and at stop turns them into a PASS or FAIL state, a detail record and a short overview string.
 * The setting's active-mode flag picks the flow. When it is off, the test is a fixed-delay
 * scheduled task that pause cancels and resume reschedules. When it is on, one test is queued at
 * start ahead of switching active mode on and one at stop after switching it off. Every task goes
 * through mAgingHandler, and the stop task is queued after the others.
 */
package com.oplus.engineermode.aging.agingcase.background.touchpanel;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.oplus.engineermode.aging.agingcase.background.AgingTaskManagerBase;
import com.oplus.engineermode.aging.constant.AgingState;
import com.oplus.engineermode.aging.setting.TouchPanelAgingSetting;
import com.oplus.engineermode.aging.utils.TimeStampUtils;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.display.sdk.LcdRefreshRateManager;
import com.oplus.engineermode.touchscreen.base.AutoTestResult;
import com.oplus.engineermode.touchscreen.base.CommonTpAutoTest;
import com.oplus.engineermode.touchscreen.base.TpCommonUtils;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TouchPanelAgingManager extends AgingTaskManagerBase {
    private static final String TAG = "TouchPanelAgingManager";
    private static final String TAG_TP_AUTO_TEST_RESULT = "tp_auto_test_result";
    private static final String TAG_TP_AGING_TOTAL_COUNT = "total";
    private static final String TAG_TP_AGING_FAIL_COUNT = "fail";
    private static final String TAG_RESULT_SWITCH_ACTIVE_MODE_ON = "switch_active_mode_on";
    private static final String TAG_RESULT_SWITCH_ACTIVE_MODE_OFF = "switch_active_mode_off";
    private static final String TAG_SWITCH_ACTIVE_MODE_ON_TIME_STAMP = "switch_active_mode_on_time_stamp";
    private static final String TAG_SWITCH_ACTIVE_MODE_OFF_TIME_STAMP = "switch_active_mode_off_time_stamp";

    private static final String NEED_CALIBRATE_BEFORE_AUTO_TEST = "Not calibration! Please do the calibration first";

    /**
     * Fixed delay for the scheduled test, read from the item setting in initAging.
     */
    private int mTouchPanelAgingDelay;
    /**
     * Setting flag for the flow; it is assigned only in initAging.
     */
    private boolean mTPActiveModeEnable;
    /**
     * Run and pass counters; their difference is the reported fail count, and a not-calibrated
     * result zeroes both.
     */
    private int mTPAutoTestCount;
    private int mTPAutoTestPassCount;
    /**
     * Capped at 20 entries; it stays null until initAging, and the run task skips recording while
     * it is null.
     */
    private JSONArray mAutoTestResultArray;
    /**
     * Tracks whether active mode is currently switched on, so repeated switch tasks do not switch
     * twice in the same direction.
     */
    private boolean isTPActiveModeEnable;

    public TouchPanelAgingManager(Context context, JSONObject itemSetting,
                                  Looper looper, Looper bgLooper) {
        super(context, itemSetting, looper, bgLooper);
    }

    @Override
    public String getAgingItemName() {
        return TouchPanelAgingSetting.getInstance().getAgingItemName();
    }

    @Override
    public void initAging() {
        super.initAging();
        mAutoTestResultArray = new JSONArray();
        mTouchPanelAgingDelay = TouchPanelAgingSetting.getInstance()
                .getTouchPanelAutoTestDelay(mAgingItemSetting);
        mTPActiveModeEnable = TouchPanelAgingSetting.getInstance()
                .isTouchPanelActiveModeEnable(mAgingItemSetting);
    }

    @Override
    public void startAging() {
        super.startAging();
        // Queue order puts the first test before the switch-on task.
        if (mTPActiveModeEnable) {
            mAgingHandler.post(mTouchPanelAgingTask);
            mAgingHandler.post(mSwitchOnActiveModeTask);
        } else {
            mAgingHandler.scheduleWithFixedDelayLocked(mTouchPanelAgingTask,
                    mTouchPanelAgingDelay);
        }
        onAgingStart();
    }

    @Override
    public void resumeAging() {
        super.resumeAging();
        onAgingResume();
        // In active mode there is no scheduled task to restart, so resume only fires the callback.
        if (!mTPActiveModeEnable) {
            mAgingHandler.scheduleWithFixedDelayLocked(mTouchPanelAgingTask,
                    mTouchPanelAgingDelay);
        }
    }

    @Override
    public void pauseAging() {
        super.pauseAging();
        onAgingPause();
        // Cancelling stops later scheduled runs; active mode has none to cancel.
        if (!mTPActiveModeEnable) {
            mAgingHandler.cancelScheduleTaskLocked();
        }
    }

    @Override
    public void stopAging() {
        super.stopAging();
        // The final test is queued after the switch-off, and the stop task after the test, so the
        // reported counts include that last run.
        if (mTPActiveModeEnable) {
            mAgingHandler.post(mSwitchOffActiveModeTask);
            mAgingHandler.post(mTouchPanelAgingTask);
        } else {
            mAgingHandler.cancelScheduleTaskLocked();
        }
        mAgingHandler.post(mAgingStopTask);
    }

    private final Runnable mTouchPanelAgingTask = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "TouchScreenAutoTest start");
            // Frequency is changed before the test and restored with the same argument at the end,
            // with a 500 ms sleep between the change and the test.
            LcdRefreshRateManager.setLCMFrequency(mContext, true, 2);
            SystemClock.sleep(500);
            // The run is counted before the test so it is included whether it passes or fails.
            mTPAutoTestCount++;
            AutoTestResult result = CommonTpAutoTest.baselineTestForAging(0);
            String resultInfo = result.getTestInfo();
            if (result.getTestResult()) {
                mTPAutoTestPassCount++;
            }
            if (mAutoTestResultArray != null) {
                JSONObject resultJson = new JSONObject();
                try {
                    resultJson.put("time_stamp", TimeStampUtils.getCurrentTimeStamp());
                    resultJson.put("result", result.getTestResult());
                    // Failure info is added only for runs that fail.
                    if (!result.getTestResult()) {
                        resultJson.put("info", result.getTestInfo());
                    }
                    Log.i(TAG, resultJson.toString());
                    // Once 20 entries are stored, new results are logged but not kept.
                    if (mAutoTestResultArray.length() < 20) {
                        mAutoTestResultArray.put(resultJson);
                    }
                } catch (JSONException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
            // This resets the counts from all earlier runs; for example, 4 runs with 4 passes
            // followed by this result give 0 and 0, and later runs count from there.
            if (resultInfo != null &&  resultInfo.contains(NEED_CALIBRATE_BEFORE_AUTO_TEST)) {
                Log.i(TAG, "tp not calibrate yet");
                mTPAutoTestCount = 0;
                mTPAutoTestPassCount = 0;
            }
            LcdRefreshRateManager.setLCMFrequency(mContext, false, 2);
            Log.i(TAG, "TouchScreenAutoTest end");
        }
    };

    private final Runnable mSwitchOnActiveModeTask = new Runnable() {
        @Override
        public void run() {
            if (!isTPActiveModeEnable) {
                Log.i(TAG, "mSwitchOnActiveModeTask start");
                try {
                    // The flag flips only after both puts succeed, so if a put throws, it stays
                    // false and the matching switch-off is skipped.
                    mAgingItemDetail.put(TAG_RESULT_SWITCH_ACTIVE_MODE_ON,
                            TpCommonUtils.switchTPActiveMode(true));
                    mAgingItemDetail.put(TAG_SWITCH_ACTIVE_MODE_ON_TIME_STAMP,
                            TimeStampUtils.getCurrentTimeStamp());
                    isTPActiveModeEnable = true;
                } catch (JSONException e) {
                    Log.i(TAG, e.getMessage());
                }
                Log.i(TAG, "mSwitchOnActiveModeTask end");
            }
        }
    };

    private final Runnable mSwitchOffActiveModeTask = new Runnable() {
        @Override
        public void run() {
            if (isTPActiveModeEnable) {
                Log.i(TAG, "mSwitchOffActiveModeTask start");
                try {
                    mAgingItemDetail.put(TAG_RESULT_SWITCH_ACTIVE_MODE_OFF,
                            TpCommonUtils.switchTPActiveMode(false));
                    mAgingItemDetail.put(TAG_SWITCH_ACTIVE_MODE_OFF_TIME_STAMP,
                            TimeStampUtils.getCurrentTimeStamp());
                    isTPActiveModeEnable = false;
                } catch (JSONException e) {
                    Log.i(TAG, e.getMessage());
                }
                Log.i(TAG, "mSwitchOffActiveModeTask end");
            }
        }
    };

    private final Runnable mAgingStopTask = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "mAgingStopTask start");
            String detectResult;
            // Fail count is total minus pass; a fail count of 0 or less, including no runs at all,
            // gives PASS, while 10 runs with 9 passes give FAIL.
            boolean isTestPass = (mTPAutoTestCount - mTPAutoTestPassCount) <= 0;
            if (isTestPass) {
                setAgingState(AgingState.PASS);
                detectResult = AgingState.PASS.name();
            } else {
                setAgingState(AgingState.FAIL);
                detectResult = AgingState.FAIL.name();
            }
            try {
                // A JSONException stops the remaining puts but not the overview or onAgingStop.
                mAgingItemDetail.put(TAG_TP_AUTO_TEST_RESULT, mAutoTestResultArray);
                mAgingItemDetail.put(TAG_TP_AGING_TOTAL_COUNT, mTPAutoTestCount);
                mAgingItemDetail.put(TAG_TP_AGING_FAIL_COUNT, (mTPAutoTestCount - mTPAutoTestPassCount));
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }

            // For 10 runs with 9 passes this gives "total:10, fail:1".
            mAgingOverview = String.format(Locale.US, "%s:%d, %s:%d",
                    TAG_TP_AGING_TOTAL_COUNT, mTPAutoTestCount,
                    TAG_TP_AGING_FAIL_COUNT, (mTPAutoTestCount - mTPAutoTestPassCount));
            onAgingStop(detectResult);
            Log.i(TAG, "mAgingStopTask end");
        }
    };
}
