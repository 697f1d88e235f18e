/*
 * Runs the aging initialization step in two phases around a reboot. On the first launch (empty
 * boot error) it writes the dump and sub-system dump switches into the global setting and turns
 * logging and dumping on or off. It then passes at once if logging, dumping and calibration checks
 * are all off; otherwise it asks for a reboot. On the launch after a clean reboot it may collect
 * device calibration data through ProductionDataManager under a two-minute countdown. The data
 * callback records the data and passes; the countdown expiring fails the item.
 * mProductionDataManager is shared by handleLaunchRequest, the tick listener and onDestroy, and
 * each of them releases it the same way.
 */
package com.oplus.engineermode.aging.agingcase.foreground.initialize;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Chronometer;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.agingcase.foreground.AgingCaseBase;
import com.oplus.engineermode.aging.constant.AgingBootErrType;
import com.oplus.engineermode.aging.record.GlobalAgingRecordFactory;
import com.oplus.engineermode.aging.setting.AgingInitializedSetting;
import com.oplus.engineermode.aging.setting.GlobalAgingSetting;
import com.oplus.engineermode.aging.setting.activity.global.SubSystemDumpItem;
import com.oplus.engineermode.aging.utils.LogAndDumpUtils;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;
import com.oplus.engineermode.productiondata.ProductionDataManager;
import com.oplus.engineermode.productiondata.utils.ProductionDataDetailCategory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AgingInitCase extends AgingCaseBase {

    private static final String TAG = "AgingInitCase";
    /**
     * Despite the name, this is multiplied by ONE_SECOND_IN_MILLIS, so 120 gives 120 * 1000 =
     * 120000 ms, a two-minute limit.
     */
    private static final int COLLECT_DEVICES_CALI_STATUS_TIMEOUT_IN_MILLIS = 120;
    private static final int ONE_SECOND_IN_MILLIS = 1000;

    /**
     * Filled from the global setting in initAgingSetting, as are the other switches below. It
     * decides whether the post-reboot phase collects calibration data.
     */
    private boolean mDeviceCaliStatusVerify;
    private boolean mEnableLog;
    private int mAgingLogOption;
    private boolean mEnableDump;
    private boolean mEnableSubSystemDump;
    /**
     * Names the selected sub-system dump modules. A null list is treated as selecting every
     * module.
     */
    private List<String> mSubSystemDumpItemList;
    private Chronometer mChronometer;
    private ProductionDataManager mProductionDataManager;

    private final ProductionDataManager.DeviceStateUpdateCallback mDeviceStateUpdateCallback
            = new ProductionDataManager.DeviceStateUpdateCallback() {
        @Override
        public void update(List<ProductionDataDetailCategory> productionDataDetail) {
            // Calibration data arrived before the timeout. Each category is converted with toGson
            // and stored in the current global record, the step is marked initialized, and the
            // item passes.
            Log.i(TAG, "getDevicesCaliDataBeforeAging update");
            JSONArray jsonArrayProductionData = new JSONArray();
            for (ProductionDataDetailCategory temp : productionDataDetail) {
                jsonArrayProductionData.put(temp.toGson());
            }
            GlobalAgingRecordFactory.getInstance().getCurrentGlobalAgingRecord()
                    .updateDevicesCaliDataBeforeAging(jsonArrayProductionData);

            GlobalAgingRecordFactory.getInstance().getCurrentGlobalAgingRecord()
                    .updateAgingInitialized();
            onAgingPass();
        }

        @Override
        public void onProgress(ProductionDataDetailCategory productionDataDetail) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The chronometer is the whole screen. Counting down makes it show the time left until its
        // base rather than the time elapsed.
        mChronometer = new Chronometer(this);
        mChronometer.setTextSize(30);
        mChronometer.setCountDown(true);
        setContentView(mChronometer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mChronometer.setGravity(Gravity.TOP);
    }

    /**
     * Template method,
     *
     * @see AgingCaseBase#initAgingSetting()
     */
    @Override
    protected void initAgingSetting() {
        // All six switches are read from the same global setting snapshot.
        JSONObject settingJSONObject = GlobalAgingSetting.getInstance().getGlobalAgingSetting();
        mDeviceCaliStatusVerify = GlobalAgingSetting.getInstance()
                .isVerifyDevicesCaliData(settingJSONObject);
        mEnableLog = GlobalAgingSetting.getInstance().isSwitchOnLogEnable(settingJSONObject);
        mAgingLogOption = GlobalAgingSetting.getInstance().getAgingLogOption(settingJSONObject);
        mEnableDump = GlobalAgingSetting.getInstance().isSwitchOnDumpEnable(settingJSONObject);
        mEnableSubSystemDump = GlobalAgingSetting.getInstance().isAgingSubSysDumpEnable(settingJSONObject);
        mSubSystemDumpItemList = GlobalAgingSetting.getInstance().getAgingSubSystemDumpSetting(settingJSONObject);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // set aging enable flag to disable
        SystemProperties.set("persist.sys.oplus.bootenable",
                Boolean.toString(false));
    }

    /**
     * First launch applies log and dump settings; the launch after reboot verifies device calibration status.
     */
    @Override
    protected void handleLaunchRequest(String previousBootErr) {
        // First phase: the switches are written back into a fresh copy of the global setting and
        // persisted before log and dump are applied.
        if (TextUtils.isEmpty(previousBootErr)) {
            JSONObject globalSettingJSON = GlobalAgingSetting.getInstance().getGlobalAgingSetting();
            GlobalAgingSetting.getInstance().updateSwitchOnDumpSwitch(globalSettingJSON, mEnableDump);

            GlobalAgingSetting.getInstance().updateAgingSubSysDumpSwitch(globalSettingJSON, mEnableSubSystemDump);
            // Rebuilds the per-module dump flags from the full module list. For example, with all
            // modules [a, b, c] and a selection of [b], only b is saved as enabled; with a null
            // selection all three are enabled.
            if (mEnableSubSystemDump) {
                List<String> allSubSystemDumpItemList =
                        GlobalAgingSetting.getInstance().getAllSubSystemModule();
                if (allSubSystemDumpItemList != null) {
                    List<SubSystemDumpItem> subSystemDumpItems = new ArrayList<>();
                    for (int i = 0; i < allSubSystemDumpItemList.size(); i++) {
                        String subSystemDumpItem = allSubSystemDumpItemList.get(i);
                        if (mSubSystemDumpItemList == null || mSubSystemDumpItemList.contains(subSystemDumpItem)) {
                            subSystemDumpItems.add(new SubSystemDumpItem(subSystemDumpItem, true));
                        } else {
                            subSystemDumpItems.add(new SubSystemDumpItem(subSystemDumpItem, false));
                        }
                    }
                    GlobalAgingSetting.getInstance().updateAgingSubSystemDumpSetting(globalSettingJSON,
                            subSystemDumpItems);
                }
            }

            // Persists the dump switches and module flags gathered above in one update.
            GlobalAgingSetting.getInstance().updateGlobalAgingSetting(globalSettingJSON);
            if (mEnableLog) {
                Log.i(TAG, "enable log");
                String[] logOptionTags = getResources()
                        .getStringArray(R.array.aging_log_option_list);
                // The log option is an index into the resource array. It is used only when it is
                // below the array length, so option 2 needs at least three entries.
                if (logOptionTags != null && logOptionTags.length > mAgingLogOption) {
                    LogAndDumpUtils.enableLog(this, logOptionTags[mAgingLogOption]);
                }
            }

            if (mEnableDump) {
                Log.i(TAG, "enable dump");
                LogAndDumpUtils.enableDump();
            } else {
                Log.i(TAG, "disable dump");
                LogAndDumpUtils.disableDump();
            }

            // With nothing to change and nothing to verify, no reboot is needed and the step
            // passes immediately. Otherwise a reboot is requested under the
            // "engineer_aging_initialized" tag.
            if (!mEnableLog && !mEnableDump && !mDeviceCaliStatusVerify) {
                onAgingPass();
            } else {
                onAgingRebootPending("engineer_aging_initialized");
            }
        } else if (AgingBootErrType.AGING_NO_ERROR.name().equals(previousBootErr)) {
            if (mDeviceCaliStatusVerify) {
                // A new manager is created for each collection. Its callback must be set before
                // detectAll so the result reaches this case.
                mProductionDataManager = new ProductionDataManager(this);
                mProductionDataManager.setDeviceStateUpdateCallback(mDeviceStateUpdateCallback);

                // The base is set two minutes ahead, so the countdown shows the time remaining and
                // reaches its base when the limit expires.
                mChronometer.setBase(SystemClock.elapsedRealtime()
                        + COLLECT_DEVICES_CALI_STATUS_TIMEOUT_IN_MILLIS * ONE_SECOND_IN_MILLIS);
                mChronometer.setFormat(getString(R.string.collecting_devices_status_data));
                mChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                    @Override
                    public void onChronometerTick(Chronometer chronometer) {
                        // Chronometer ticks about once a second, so the timeout is noticed within
                        // roughly a second of the base passing.
                        if (chronometer.getBase() <= SystemClock.elapsedRealtime()) {
                            Log.i(TAG, "Collect Devices Cali Status Data Timeout");
                            if (mProductionDataManager != null) {
                                // The callback is detached before the manager is destroyed, so the
                                // pass path is no longer wired to this case once it has failed.
                                mProductionDataManager.setDeviceStateUpdateCallback(null);
                                mProductionDataManager.destroyAll();
                                mProductionDataManager = null;
                            }
                            // The timeout text is stored in mAgingOverview before the failure is
                            // reported, and the step is still marked initialized.
                            mAgingOverview = "Collect Devices Cali Status Data Timeout";
                            GlobalAgingRecordFactory.getInstance().getCurrentGlobalAgingRecord()
                                    .updateAgingInitialized();
                            onAgingFail();
                        }
                    }
                });
                mChronometer.start();
                // Detection starts only after the countdown is running, so the whole collection
                // falls under the time limit.
                mProductionDataManager.detectAll(null, null);
            } else {
                // With verification off, the reboot only served log and dump, so the step is
                // marked initialized and passes.
                GlobalAgingRecordFactory.getInstance().getCurrentGlobalAgingRecord()
                        .updateAgingInitialized();
                onAgingPass();
            }
        } else {
            this.onAgingUnexpectedReboot();
        }
    }

    @Override
    protected String getAgingItemName() {
        return AgingInitializedSetting.getInstance().getAgingItemName();
    }

    /**
     * Template method,
     *
     * @see AgingCaseBase#onAgingTimesUp()
     */
    @Override
    protected void onAgingTimesUp() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the chronometer ends its ticks, so the timeout listener cannot fire after
        // destruction.
        if (mChronometer != null) {
            mChronometer.stop();
        }
        // Releases a manager still collecting when the activity goes away, in the same order as
        // the timeout path.
        if (mProductionDataManager != null) {
            mProductionDataManager.setDeviceStateUpdateCallback(null);
            mProductionDataManager.destroyAll();
            mProductionDataManager = null;
        }
    }
}
