/*
 * Runs the uninitialize step of aging. On a first launch it may turn dump off, then either checks
 * device calibration status against the snapshot stored before aging or skips that check, and ends
 * in pass, fail or a pending reboot. The three switches read in initAgingSetting decide which path
 * handleLaunchRequest takes. The comparison runs in the production-data update callback, racing a
 * 120-second countdown whose tick handler fails the case when it expires. Each outcome route
 * writes the uninitialized marker to the current global aging record before reporting, and
 * onDestroy tears down the chronometer and the data manager.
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
import com.oplus.engineermode.aging.constant.AgingState;
import com.oplus.engineermode.aging.record.GlobalAgingRecordFactory;
import com.oplus.engineermode.aging.setting.AgingUninitializedSetting;
import com.oplus.engineermode.aging.setting.GlobalAgingSetting;
import com.oplus.engineermode.aging.utils.LogAndDumpUtils;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.productiondata.ProductionDataManager;
import com.oplus.engineermode.productiondata.utils.ProductionDataDetailCategory;
import com.oplus.engineermode.productiondata.utils.ProductionDataDetailItem;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AgingUninitializedCase extends AgingCaseBase {

    private static final String TAG = "AgingUninitializedCase";

    private static final int ONE_SECOND_IN_MILLIS = 1000;
    /**
     * Used as seconds: multiplied by ONE_SECOND_IN_MILLIS it puts the countdown base 120 * 1000 =
     * 120000 ms past the current elapsed realtime.
     */
    private static final int COLLECT_DEVICES_CALI_STATUS_TIMEOUT_IN_MILLIS = 120;

    /**
     * Count-down chronometer that is the whole content view; its tick listener enforces the
     * collection timeout.
     */
    private Chronometer mChronometer;

    private boolean mDeviceCaliStatusVerify;
    private boolean mSwitchOffLog;
    private boolean mSwitchOffDump;
    /**
     * Created only when calibration verification is enabled and set back to null when destroyed,
     * on timeout or in onDestroy, so both of those paths check for null first.
     */
    private ProductionDataManager mProductionDataManager;

    /**
     * Receives the collected calibration categories; only update acts, and progress reports are
     * ignored.
     */
    private final ProductionDataManager.DeviceStateUpdateCallback mDeviceStateUpdateCallback = new ProductionDataManager.DeviceStateUpdateCallback() {

        @Override
        public void onProgress(ProductionDataDetailCategory detail) {
        }

        @Override
        public void update(List<ProductionDataDetailCategory> item) {
            Log.i(TAG, "getDevicesCaliDataAfterAging update");

            JSONArray devicesCaliData = new JSONArray();
            for (ProductionDataDetailCategory category : item) {
                // Each category is serialized with toGson and stored as the after-aging snapshot,
                // and both snapshots are then read back from the record for comparison.
                devicesCaliData.put(category.toGson());
            }

            GlobalAgingRecordFactory.getInstance().getCurrentGlobalAgingRecord().updateDevicesCaliDataAfterAging(devicesCaliData);
            List<ProductionDataDetailCategory> before = GlobalAgingRecordFactory.getInstance().getCurrentGlobalAgingRecord().getDevicesCaliDataBeforeAging();
            List<ProductionDataDetailCategory> after = GlobalAgingRecordFactory.getInstance().getCurrentGlobalAgingRecord().getDevicesCaliDataAfterAging();

            // iterate over the longer list and drop every category that is unchanged after aging
            List<ProductionDataDetailCategory> beforeCategories = before;
            List<ProductionDataDetailCategory> afterCategories = after;
            // When the after list is longer the two references swap, so the outer walk covers the
            // longer list; with equal sizes the before list stays outer, and removals below change
            // whichever list ends up outer.
            if (before.size() < after.size()) {
                beforeCategories = after;
                afterCategories = before;
            }

            // Removing through the iterator is what lets categories be dropped while the list is
            // being walked.
            Iterator<ProductionDataDetailCategory> iterator = beforeCategories.listIterator();
            while (iterator.hasNext()) {
                ProductionDataDetailCategory beforeCategory = iterator.next();
                for (ProductionDataDetailCategory afterCategory : afterCategories) {
                    // A pair is compared only when category ID and item count both match;
                    // otherwise the next inner category is tried.
                    if (beforeCategory.getCategoryID() != afterCategory.getCategoryID()
                            || beforeCategory.getDetailItemsAmount() != afterCategory.getDetailItemsAmount()) {
                        continue;
                    }

                    boolean unchanged = true;
                    // Items are matched by position: item i of one must have the same result as
                    // item i of the other and be equal to it, or the pair counts as changed.
                    for (int i = 0; i < beforeCategory.getDetailItemsAmount(); i++) {
                        ProductionDataDetailItem beforeItem = beforeCategory.getDetailItemByIndex(i);
                        ProductionDataDetailItem afterItem = afterCategory.getDetailItemByIndex(i);

                        if (!(beforeItem.getItemResult() == afterItem.getItemResult() && beforeItem.equals(afterItem))) {
                            unchanged = false;
                            break;
                        }
                    }
                    if (unchanged) {
                        // A matched, unchanged category is removed and the inner search stops, so
                        // each outer category is removed at most once. Example: three categories
                        // on each side, one with a differing item result, leaves exactly that
                        // category.
                        iterator.remove();
                        break;
                    }
                }
            }

            // What remains is every category that changed or found no match, so an empty list
            // means PASS; otherwise the leftover titles become a JSON array stored as the fail
            // list and shown as the overview.
            if (beforeCategories.isEmpty()) {
                GlobalAgingRecordFactory.getInstance().getCurrentGlobalAgingRecord().updateDevicesCaliDataVerifyResult(AgingState.PASS);
            } else {
                JSONArray failCategory = new JSONArray();
                for (ProductionDataDetailCategory category : beforeCategories) {
                    failCategory.put(category.getCategoryTitle());
                }
                mAgingOverview = failCategory.toString();

                GlobalAgingRecordFactory.getInstance().getCurrentGlobalAgingRecord().updateDevicesCaliDataFailCategory(failCategory);
                GlobalAgingRecordFactory.getInstance().getCurrentGlobalAgingRecord().updateDevicesCaliDataVerifyResult(AgingState.FAIL);
            }

            // The uninitialized marker is written after the verify result and before the outcome
            // is reported.
            GlobalAgingRecordFactory.getInstance().getCurrentGlobalAgingRecord().updateAgingUninitialized();
            if (!beforeCategories.isEmpty()) {
                onAgingFail();
            } else {
                // A passing check becomes a pending reboot instead of an immediate pass only when
                // the case was not launched with an interrupt and log or dump switch-off is
                // enabled.
                if (!mLaunchWithInterrupt && (mSwitchOffDump || mSwitchOffLog)) {
                    onAgingRebootPending("engineer_aging_uninitialized");
                } else {
                    onAgingPass();
                }
            }
        }
    };

    /**
     * Sets up a count-down chronometer with text size 30 as the only view; it stays idle until
     * handleLaunchRequest sets its base, format and listener and starts it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mChronometer = new Chronometer(this);
        mChronometer.setTextSize(30);
        mChronometer.setCountDown(true);
        setContentView(mChronometer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mChronometer.setGravity(Gravity.TOP);
    }

    /**
     * Reads the three switches once from the global aging setting JSON; handleLaunchRequest and
     * the update callback branch on them.
     */
    @Override
    protected void initAgingSetting() {
        JSONObject json = GlobalAgingSetting.getInstance().getGlobalAgingSetting();
        mDeviceCaliStatusVerify = GlobalAgingSetting.getInstance().isVerifyDevicesCaliData(json);
        mSwitchOffLog = GlobalAgingSetting.getInstance().isSwitchOffLogAfterAgingEnable(json);
        mSwitchOffDump = GlobalAgingSetting.getInstance().isSwitchOffDumpAfterAgingEnable(json);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Left empty, so a times-up notification does not end this case; it ends through
     * handleLaunchRequest, the update callback or the countdown tick.
     */
    @Override
    protected void onAgingTimesUp() {
    }

    /**
     * A non-empty launch request is treated as a boot error type name: the no-error name passes
     * and any other name reports an unexpected reboot. An empty request runs the uninitialize step
     * itself.
     */
    @Override
    protected void handleLaunchRequest(String launchRequest) {
        if (!TextUtils.isEmpty(launchRequest)) {
            if (!AgingBootErrType.AGING_NO_ERROR.name().equals(launchRequest)) {
                onAgingUnexpectedReboot();
            } else {
                onAgingPass();
            }
        } else {
            // Dump is turned off here, before any verification; in this file the log switch only
            // steers the reboot-pending choice.
            if (mSwitchOffDump) {
                Log.i(TAG, "disable dump");
                LogAndDumpUtils.disableDump();
            }

            if (mDeviceCaliStatusVerify) {
                mProductionDataManager = new ProductionDataManager(AgingUninitializedCase.this);
                mProductionDataManager.setDeviceStateUpdateCallback(mDeviceStateUpdateCallback);

                // Base is now plus 120000 ms; with setCountDown(true) the display counts down
                // toward it.
                mChronometer.setBase(SystemClock.elapsedRealtime() + COLLECT_DEVICES_CALI_STATUS_TIMEOUT_IN_MILLIS * ONE_SECOND_IN_MILLIS);
                mChronometer.setFormat(getString(R.string.collecting_devices_status_data));
                mChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                    @Override
                    public void onChronometerTick(Chronometer chronometer) {
                        // Once elapsed realtime reaches the base the collection has timed out: the
                        // update callback is detached and the manager destroyed before the case is
                        // failed with a timeout overview.
                        if (chronometer.getBase() <= SystemClock.elapsedRealtime()) {
                            Log.i(TAG, "Collect Devices Cali Status Data Timeout");
                            if (mProductionDataManager != null) {
                                mProductionDataManager.setDeviceStateUpdateCallback(null);
                                mProductionDataManager.destroyAll();
                                mProductionDataManager = null;
                            }

                            mAgingOverview = "Collect Devices Cali Status Data Timeout";
                            GlobalAgingRecordFactory.getInstance().getCurrentGlobalAgingRecord().updateAgingUninitialized();
                            onAgingFail();
                        }
                    }
                });
                // The countdown starts before detection is requested, so the timeout covers the
                // whole collection.
                mChronometer.start();

                mProductionDataManager.detectAll(null, null);
            } else {
                // With verification off the result is recorded as SKIP, and the same pass or
                // reboot-pending rule as in the update callback applies.
                GlobalAgingRecordFactory.getInstance().getCurrentGlobalAgingRecord().updateDevicesCaliDataVerifyResult(AgingState.SKIP);
                GlobalAgingRecordFactory.getInstance().getCurrentGlobalAgingRecord().updateAgingUninitialized();
                if (!mLaunchWithInterrupt && (mSwitchOffDump || mSwitchOffLog)) {
                    onAgingRebootPending("engineer_aging_uninitialized");
                } else {
                    onAgingPass();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mChronometer != null) {
            mChronometer.stop();
        }

        // Clears the callback before destroyAll, in the same order as the timeout path, then drops
        // the reference.
        if (mProductionDataManager != null) {
            mProductionDataManager.setDeviceStateUpdateCallback(null);
            mProductionDataManager.destroyAll();
            mProductionDataManager = null;
        }
    }

    @Override
    protected String getAgingItemName() {
        return AgingUninitializedSetting.getInstance().getAgingItemName();
    }
}
