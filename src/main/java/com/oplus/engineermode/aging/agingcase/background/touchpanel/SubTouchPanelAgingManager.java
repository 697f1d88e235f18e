/*
 * Runs the secondary touch panel aging item by repeating a baseline auto test and reporting total
 * and fail counts when it stops. With active mode off in the setting, the test runs as a
 * fixed-delay scheduled task that pause cancels and resume reschedules. With active mode on, the
 * test is queued once at start ahead of the switch-on and once at stop after the switch-off, and
 * pause and resume only fire callbacks. All work goes through mAgingHandler, and the stop task is
 * queued last so that it reads the counts of every test queued before it.
 */
package com.oplus.engineermode.aging.agingcase.background.touchpanel;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.oplus.engineermode.aging.agingcase.background.AgingTaskManagerBase;
import com.oplus.engineermode.aging.constant.AgingState;
import com.oplus.engineermode.aging.setting.SubTouchPanelAgingSetting;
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

public class SubTouchPanelAgingManager extends AgingTaskManagerBase {
    private static final String TAG = "SubTouchPanelAgingManager";
    private static final String TAG_SUB_TP_AUTO_TEST_RESULT = "sub_tp_auto_test_result";
    private static final String TAG_SUB_TP_AGING_TOTAL_COUNT = "total";
    private static final String TAG_SUB_TP_AGING_FAIL_COUNT = "fail";
    private static final String TAG_SUB_RESULT_SWITCH_ACTIVE_MODE_ON = "switch_active_mode_on";
    private static final String TAG_SUB_RESULT_SWITCH_ACTIVE_MODE_OFF = "switch_active_mode_off";
    private static final String TAG_SUB_SWITCH_ACTIVE_MODE_ON_TIME_STAMP = "switch_active_mode_on_time_stamp";
    private static final String TAG_SUB_SWITCH_ACTIVE_MODE_OFF_TIME_STAMP = "switch_active_mode_off_time_stamp";

    private static final String NEED_CALIBRATE_BEFORE_AUTO_TEST = "Not calibration! Please do the calibration first";

    /**
     * Read in initAging through TouchPanelAgingSetting, the same getter the main panel item uses,
     * while the item name comes from SubTouchPanelAgingSetting.
     */
    private int mSubTouchPanelAgingDelay;
    /**
     * Chooses between the scheduled mode and the two-shot active mode; it is assigned only in
     * initAging.
     */
    private boolean mSubTPActiveModeEnable;
    /**
     * Total minus pass is the fail count reported at stop; both counts reset to 0 when a test
     * reports the panel is not calibrated.
     */
    private int mSubTPAutoTestCount;
    private int mSubTPAutoTestPassCount;
    /**
     * Holds at most 20 per-run entries while the counts keep growing; it is null until initAging
     * runs.
     */
    private JSONArray mAutoTestResultArray;
    /**
     * Runtime state of active mode, apart from the setting flag, so each switch task acts only
     * when the mode is in the opposite state.
     */
    private boolean isSubTPActiveModeEnable;

    public SubTouchPanelAgingManager(Context context, JSONObject itemSetting,
                                     Looper looper, Looper bgLooper) {
        super(context, itemSetting, looper, bgLooper);
    }

    @Override
    public String getAgingItemName() {
        return SubTouchPanelAgingSetting.getInstance().getAgingItemName();
    }

    @Override
    public void initAging() {
        super.initAging();
        mAutoTestResultArray = new JSONArray();
        mSubTouchPanelAgingDelay = TouchPanelAgingSetting.getInstance()
                .getTouchPanelAutoTestDelay(mAgingItemSetting);
        mSubTPActiveModeEnable = TouchPanelAgingSetting.getInstance()
                .isTouchPanelActiveModeEnable(mAgingItemSetting);
    }

    @Override
    public void startAging() {
        super.startAging();
        // The test is queued ahead of the switch-on, so the first run happens before active mode
        // is turned on.
        if (mSubTPActiveModeEnable) {
            mAgingHandler.post(mSubTouchPanelAgingTask);
            mAgingHandler.post(mSwitchOnActiveModeTask);
        } else {
            // There is no initial post here; the scheduler alone drives the repeated tests.
            mAgingHandler.scheduleWithFixedDelayLocked(mSubTouchPanelAgingTask,
                    mSubTouchPanelAgingDelay);
        }
        onAgingStart();
    }

    @Override
    public void resumeAging() {
        super.resumeAging();
        onAgingResume();
        // Active mode has nothing scheduled, so only the scheduled mode needs restarting after a
        // pause.
        if (!mSubTPActiveModeEnable) {
            mAgingHandler.scheduleWithFixedDelayLocked(mSubTouchPanelAgingTask,
                    mSubTouchPanelAgingDelay);
        }
    }

    @Override
    public void pauseAging() {
        super.pauseAging();
        onAgingPause();
        if (!mSubTPActiveModeEnable) {
            mAgingHandler.cancelScheduleTaskLocked();
        }
    }

    @Override
    public void stopAging() {
        super.stopAging();
        // Switch-off is queued ahead of the last test so that run happens with active mode off,
        // and the stop task follows both so its counts include that run.
        if (mSubTPActiveModeEnable) {
            mAgingHandler.post(mSwitchOffActiveModeTask);
            mAgingHandler.post(mSubTouchPanelAgingTask);
        } else {
            mAgingHandler.cancelScheduleTaskLocked();
        }
        mAgingHandler.post(mAgingStopTask);
    }

    private final Runnable mSubTouchPanelAgingTask = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "SubTouchScreenAutoTest start");
            // The frequency is set for the run and set back with the same argument at the end of
            // this method; the 500 ms sleep separates the change from the test.
            LcdRefreshRateManager.setLCMFrequency(mContext, true, 2);
            SystemClock.sleep(500);
            // The total is counted before the test, so a failed run still counts.
            mSubTPAutoTestCount++;
            AutoTestResult result = CommonTpAutoTest.baselineSubTestForAging(1);
            String resultInfo = result.getTestInfo();
            if (result.getTestResult()) {
                mSubTPAutoTestPassCount++;
            }
            if (mAutoTestResultArray != null) {
                JSONObject resultJson = new JSONObject();
                try {
                    resultJson.put("time_stamp", TimeStampUtils.getCurrentTimeStamp());
                    resultJson.put("result", result.getTestResult());
                    // Info is stored only for failed runs.
                    if (!result.getTestResult()) {
                        resultJson.put("info", result.getTestInfo());
                    }
                    Log.i(TAG, resultJson.toString());
                    // Entries past the twentieth are built and logged but not kept.
                    if (mAutoTestResultArray.length() < 20) {
                        mAutoTestResultArray.put(resultJson);
                    }
                } catch (JSONException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
            // A not-calibrated result wipes both counts, earlier runs included: after 5 runs with
            // 3 passes, this run leaves 0 and 0, so a stop right after reports PASS with total 0.
            // The results array keeps its entries.
            if (resultInfo != null &&  resultInfo.contains(NEED_CALIBRATE_BEFORE_AUTO_TEST)) {
                Log.i(TAG, "tp not calibrate yet");
                mSubTPAutoTestCount = 0;
                mSubTPAutoTestPassCount = 0;
            }
            LcdRefreshRateManager.setLCMFrequency(mContext, false, 2);
            Log.i(TAG, "SubTouchScreenAutoTest end");
        }
    };

    private final Runnable mSwitchOnActiveModeTask = new Runnable() {
        @Override
        public void run() {
            if (!isSubTPActiveModeEnable) {
                Log.i(TAG, "mSwitchOnActiveModeTask start");
                try {
                    // The switch call's return value is stored as the result; the runtime flag is
                    // set only after both puts succeed, so a JSONException leaves it false and the
                    // switch-off task then skips.
                    mAgingItemDetail.put(TAG_SUB_RESULT_SWITCH_ACTIVE_MODE_ON,
                            TpCommonUtils.switchSubTPActiveMode(true));
                    mAgingItemDetail.put(TAG_SUB_SWITCH_ACTIVE_MODE_ON_TIME_STAMP,
                            TimeStampUtils.getCurrentTimeStamp());
                    isSubTPActiveModeEnable = true;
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
            if (isSubTPActiveModeEnable) {
                Log.i(TAG, "mSwitchOffActiveModeTask start");
                try {
                    mAgingItemDetail.put(TAG_SUB_RESULT_SWITCH_ACTIVE_MODE_OFF,
                            TpCommonUtils.switchSubTPActiveMode(false));
                    mAgingItemDetail.put(TAG_SUB_SWITCH_ACTIVE_MODE_OFF_TIME_STAMP,
                            TimeStampUtils.getCurrentTimeStamp());
                    isSubTPActiveModeEnable = false;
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
            // Zero or fewer fails gives PASS, including when no test ran; for example, a total of
            // 7 with 5 passes gives 2 fails and FAIL.
            boolean isTestPass = (mSubTPAutoTestCount - mSubTPAutoTestPassCount) <= 0;
            if (isTestPass) {
                setAgingState(AgingState.PASS);
                detectResult = AgingState.PASS.name();
            } else {
                setAgingState(AgingState.FAIL);
                detectResult = AgingState.FAIL.name();
            }
            try {
                // If a put throws, the later puts are skipped, but the overview and onAgingStop
                // still run.
                mAgingItemDetail.put(TAG_SUB_TP_AUTO_TEST_RESULT, mAutoTestResultArray);
                mAgingItemDetail.put(TAG_SUB_TP_AGING_TOTAL_COUNT, mSubTPAutoTestCount);
                mAgingItemDetail.put(TAG_SUB_TP_AGING_FAIL_COUNT,
                        (mSubTPAutoTestCount - mSubTPAutoTestPassCount));
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }

            // For the example above, the overview reads "total:7, fail:2".
            mAgingOverview = String.format(Locale.US, "%s:%d, %s:%d",
                    TAG_SUB_TP_AGING_TOTAL_COUNT, mSubTPAutoTestCount,
                    TAG_SUB_TP_AGING_FAIL_COUNT, (mSubTPAutoTestCount - mSubTPAutoTestPassCount));
            onAgingStop(detectResult);
            Log.i(TAG, "mAgingStopTask end");
        }
    };
}
