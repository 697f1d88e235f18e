/*
 * Abstract Activity base for one foreground aging case: it sets up a lock-screen-capable,
 * always-on window, then loads the case's setting and boot reason from the launching Intent or
 * restores them from saved state. A pending sub-record is loaded from file, or created and saved
 * as AGING, so an interrupted run leaves a trace. Battery and skin temperature listeners keep
 * running extremes that every record update copies. Subclasses supply the name and
 * initAgingSetting, may start a countdown, and end the case through the onAging* methods. Each
 * ending path stores the record, sets a distinct result code and finishes; onAgingRebootPending
 * updates only the pending record, while the other endings append a final record and delete the
 * pending one.
 */
package com.oplus.engineermode.aging.agingcase.foreground;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.oplus.engineermode.aging.agingset.AgingItem;
import com.oplus.engineermode.aging.constant.AgingState;
import com.oplus.engineermode.aging.monitor.BatteryStatusListener;
import com.oplus.engineermode.aging.monitor.DeviceSkinTemperatureListener;
import com.oplus.engineermode.aging.record.AgingCountRecordManager;
import com.oplus.engineermode.aging.record.AgingItemRecordManager;
import com.oplus.engineermode.aging.record.AgingItemSubRecord;
import com.oplus.engineermode.aging.schedule.AgingScheduleManager;
import com.oplus.engineermode.aging.utils.TimeStampUtils;
import com.oplus.engineermode.impl.KeyguardManagerWrapper;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.SystemUiVisibilityManager;
import com.oplus.engineermode.util.AgingModeSwitch;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class of foreground aging case
 *
 */
public abstract class AgingCaseBase extends Activity {
    private static final String TAG = "AgingCaseBase";

    /**
     * Grace period of 2000 ms between a fail or unexpected-reboot report and the record update
     * plus finish.
     */
    private static final int DELAY_QUIT_MILLIS = 2 * 1000;

    /**
     * Created lazily by startCountDown, one per countdown; cancelCountDown shuts it down.
     */
    private ScheduledExecutorService mScheduledExecutorService;
    /**
     * Non-null means a countdown was started. cancelCountDown does not reset it, so only the first
     * startCountDown call on an instance schedules anything.
     */
    private ScheduledFuture<?> mScheduledFuture;
    private Handler mMainHandler;
    /**
     * Non-empty only when the launcher passed a boot reason; handleLaunchRequest uses it to detect
     * a reboot this case did not request.
     */
    private String mBootReason;
    private String mStartAgingTimeStamp;
    /**
     * Running extremes since launch, saved and restored across recreation and copied into every
     * record update. Max fields start at 0; capacity min uses -1 to mean no reading yet.
     */
    private int mBatteryCapacityMax;
    private int mBatteryCapacityMin = -1;
    private int mBatteryTemperatureMax;
    private int mDeviceSkinTemperatureMax;
    /**
     * Parsed from the "aging_item_setting" JSON; it stays null if restored state holds unparsable
     * JSON.
     */
    protected AgingItem mAgingItem;
    protected AgingItemSubRecord mAgingItemRecord;
    /**
     * Free-form result details; subclasses add to it through updateAgingItemDetail, and it is
     * stored with each record update.
     */
    protected JSONObject mAgingItemDetail;
    /**
     * Copied into the record only when non-empty, so an empty value never clears one already
     * there.
     */
    protected String mAgingOverview;
    protected String mPadlError;
    protected boolean mLaunchWithInterrupt;

    protected boolean isTurnScreenOn = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, String.format(Locale.US, "[%s], onCreate", getAgingItemName()));
        Log.i(TAG, "DisplayId = " + getDisplayId());
        super.onCreate(savedInstanceState);

        // requestWindowFeature only takes effect before content is added, so it runs here ahead of
        // any layout set after super.onCreate returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setShowWhenLocked(true);
        setTurnScreenOn(true);

        AgingModeSwitch.disableLandscapeTips(this);
        AgingModeSwitch.disableImmersiveModeConfirmation(this);

        mMainHandler = new Handler(Looper.getMainLooper());
        // With a null name no record exists, and handleLaunchRequest is skipped in onStart. A
        // pending record found on file means a run of this item was cut short; its detail is
        // reused. Otherwise a fresh record is saved at once, while setting and detail are still
        // null.
        if (getAgingItemName() != null) {
            mAgingItemRecord = getPendingAgingItemSubRecord();
            if (mAgingItemRecord == null) {
                mAgingItemRecord = new AgingItemSubRecord(getAgingItemName());
                updatePendingAgingItemSubRecord(AgingState.AGING);
            } else {
                mAgingItemDetail = mAgingItemRecord.getAgingItemDetail();
            }
        }

        // Recreation path: bundle values win, including a detail that replaces the one taken from
        // the pending record.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("reboot_reason")) {
                mBootReason = savedInstanceState.getString("reboot_reason");
            }
            if (savedInstanceState.containsKey("aging_item_setting")) {
                String agingItemSettingMsg = savedInstanceState.getString("aging_item_setting");
                try {
                    JSONObject jsonObject = new JSONObject(agingItemSettingMsg);
                    mAgingItem = AgingItem.loadFromSetting(jsonObject, getAgingItemName());
                } catch (JSONException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
            if (savedInstanceState.containsKey("aging_item_detail")) {
                String agingDetailMsg = savedInstanceState.getString("aging_item_detail");
                try {
                    mAgingItemDetail = new JSONObject(agingDetailMsg);
                } catch (JSONException jsonException) {
                    Log.i(TAG, jsonException.getMessage());
                }
            }
            if (savedInstanceState.containsKey("aging_item_time_stamp")) {
                mStartAgingTimeStamp = savedInstanceState.getString("aging_item_time_stamp");
            }
            if (savedInstanceState.containsKey("battery_capacity_max")) {
                mBatteryCapacityMax = savedInstanceState.getInt("battery_capacity_max");
            }
            if (savedInstanceState.containsKey("battery_capacity_min")) {
                // Default -1 keeps the no-reading-yet marker if the stored value is absent.
                mBatteryCapacityMin = savedInstanceState.getInt("battery_capacity_min", -1);
            }
            if (savedInstanceState.containsKey("battery_temperature_max")) {
                mBatteryTemperatureMax = savedInstanceState.getInt("battery_temperature_max");
            }
            if (savedInstanceState.containsKey("device_skin_temperature_max")) {
                mDeviceSkinTemperatureMax = savedInstanceState.getInt("device_skin_temperature_max");
            }
            if (savedInstanceState.containsKey("interrupt_launch")) {
                mLaunchWithInterrupt = savedInstanceState.getBoolean(
                        "interrupt_launch", false);
            }
        } else {
            // Fresh launch: a missing or bad setting extra yields an empty object, so
            // loadFromSetting gets a non-null JSONObject.
            mAgingItem = AgingItem.loadFromSetting(getAgingItemSettingFromIntent(), getAgingItemName());
            mBootReason = geBootReasonFromIntent();
            mLaunchWithInterrupt = getIntent().getBooleanExtra(
                    "interrupt_launch", false);
            Log.i(TAG, "mBootReason = " + mBootReason + ", mLaunchWithInterrupt = " + mLaunchWithInterrupt);
            // Start time is taken only on a fresh launch; recreation restores the original stamp.
            mStartAgingTimeStamp = TimeStampUtils.getCurrentTimeStamp();
            // Keeps the detail from a resumed pending record; only a brand-new run starts with an
            // empty detail.
            if (mAgingItemDetail == null) {
                mAgingItemDetail = new JSONObject();
            }
        }

        // Paired with the unregister calls in onDestroy; the listeners feed the extremes fields
        // and the subclass hooks.
        AgingScheduleManager.getInstance().registerBatteryStatusListener(mBatteryStatusListener);
        AgingScheduleManager.getInstance().registerDeviceSkinTemperatureListener(mDeviceSkinTemperatureListener);
    }

    @Override
    protected void onStart() {
        Log.i(TAG, String.format(Locale.US, "[%s], onStart", getAgingItemName()));
        super.onStart();

        // Runs on every onStart, so it repeats when the activity returns from the background,
        // before the launch check.
        initAgingSetting();
        if (getAgingItemName() != null) {
            handleLaunchRequest(mBootReason);
        }
    }

    /**
     * handle the request of launch the aging case
     *
     * @param bootReason the reason of the reboot
     */
    protected void handleLaunchRequest(String bootReason) {
        // A boot reason while the stored state is not REBOOT_PENDING means the reboot was not
        // requested through onAgingRebootPending, so it is treated as abnormal. This check also
        // runs on each later onStart; onAgingUnexpectedReboot ignores repeats while its task is
        // pending.
        if (!TextUtils.isEmpty(bootReason)
                && !AgingState.REBOOT_PENDING.equals(mAgingItemRecord.getItemAgingState())) {
            onAgingUnexpectedReboot();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, String.format(Locale.US, "[%s], onSaveInstanceState", getAgingItemName()));
        super.onSaveInstanceState(outState);
        if (mBootReason != null) {
            outState.putString("reboot_reason", mBootReason);
        }
        if (mAgingItem != null) {
            JSONObject itemMsg = mAgingItem.getAgingItemSetting();
            if (itemMsg != null) {
                outState.putString("aging_item_setting", itemMsg.toString());
            }
        }
        // Always written; restore parses it back into mAgingItemDetail.
        outState.putString("aging_item_detail", mAgingItemDetail.toString());
        outState.putString("aging_item_time_stamp", mStartAgingTimeStamp);
        outState.putInt("battery_capacity_max", mBatteryCapacityMax);
        outState.putInt("battery_capacity_min", mBatteryCapacityMin);
        outState.putInt("battery_temperature_max", mBatteryTemperatureMax);
        outState.putInt("device_skin_temperature_max", mDeviceSkinTemperatureMax);
        outState.putBoolean("interrupt_launch", mLaunchWithInterrupt);
    }

    @Override
    protected void onResume() {
        Log.i(TAG, String.format(Locale.US, "[%s], onResume", getAgingItemName()));
        super.onResume();

        // Repeated on every resume, because the keyguard and system bars can return while the
        // activity is in the background; onPause undoes the UI hiding.
        KeyguardManagerWrapper.requestDismissKeyguard(this);
        SystemUiVisibilityManager.getInstance().hideSystemUiElement(
                getWindow().getInsetsController(), getWindow().getDecorView(), getContentResolver());
    }

    @Override
    protected void onPause() {
        Log.i(TAG, String.format(Locale.US, "[%s], onPause", getAgingItemName()));
        super.onPause();

        SystemUiVisibilityManager.getInstance().resetSystemUiElement(getContentResolver());
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, String.format(Locale.US, "[%s], onDestroy", getAgingItemName()));
        super.onDestroy();

        AgingScheduleManager.getInstance().unregisterBatteryStatusListener(mBatteryStatusListener);
        AgingScheduleManager.getInstance().unregisterDeviceSkinTemperatureListener(mDeviceSkinTemperatureListener);
        // Stops the countdown and drops any queued fail or unexpected-reboot task, so neither
        // touches a destroyed activity. A report made less than 2 s before destruction therefore
        // never writes its final record.
        cancelCountDown();
        mMainHandler.removeCallbacks(mAgingFailTask);
        mMainHandler.removeCallbacks(mAgingUnexpectedRebootTask);
    }

    /**
     * get the setting for this aging case from Intent extra
     *
     * @return the setting for this aging case
     */
    private JSONObject getAgingItemSettingFromIntent() {
        // Any exception while reading or parsing is logged and an empty object is returned, never
        // null.
        Intent intent = getIntent();
        if (intent != null) {
            try {
                String intentMsg = intent.getStringExtra("aging_item_setting");
                return new JSONObject(intentMsg);
            } catch (Exception e) {
                Log.i(TAG, "getAgingItemSettingFromIntent " + e.getMessage());
            }
        }
        return new JSONObject();
    }

    /**
     * get the boot reason of this aging case from Intent extra
     *
     * @return the reason of boot, maybe null
     */
    private String geBootReasonFromIntent() {
        // Returns null when the extra is absent, which handleLaunchRequest treats like an empty
        // reason.
        Intent intent = getIntent();
        if (intent != null) {
            try {
                return intent.getStringExtra("boot_reason");
            } catch (Exception e) {
                Log.i(TAG, "geBootReasonFromIntent " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * get the name of this aging item
     *
     * @return the name of this aging item
     */
    protected abstract String getAgingItemName();

    /**
     * init all aging setting here
     */
    protected abstract void initAgingSetting();

    /**
     * Snapshots the current extremes, setting and detail into the pending record and saves it to
     * file without ending the run.
     */
    public void updatePendingAgingItemSubRecord(AgingState currentState) {
        Log.i(TAG, "updatePendingAgingItemSubRecord");
        if (mAgingItemRecord != null) {
            // The start stamp is set only once, so a pending record resumed after reboot keeps its
            // first start time.
            if (mAgingItemRecord.getAgingItemTimeStamp() == null) {
                mAgingItemRecord.setAgingItemTimeStamp(TimeStampUtils.getCurrentTimeStamp());
            }
            mAgingItemRecord.setAgingBatteryCapacityMax(mBatteryCapacityMax);
            mAgingItemRecord.setAgingBatteryCapacityMin(mBatteryCapacityMin);
            mAgingItemRecord.setAgingBatteryTemperatureMax(mBatteryTemperatureMax);
            mAgingItemRecord.setAgingDeviceSkinTemperatureMax(mDeviceSkinTemperatureMax);
            mAgingItemRecord.setAgingItemSetting(getAgingItemSetting());
            mAgingItemRecord.setAgingItemDetail(mAgingItemDetail);
            if (!TextUtils.isEmpty(mAgingOverview)) {
                mAgingItemRecord.setAgingOverview(mAgingOverview);
            }
            // The padl error is copied only here, into the pending record.
            if (!TextUtils.isEmpty(mPadlError)) {
                mAgingItemRecord.setAgingPadlError(mPadlError);
            }
            mAgingItemRecord.setItemAgingState(currentState);
            savePendingAgingItemSubRecord(mAgingItemRecord);
        }
    }

    /**
     * update the progress of this aging case
     *
     * @param currentState current aging state
     */
    public void updateAgingItemSubRecord(AgingState currentState) {
        Log.i(TAG, "updateAgingItemSubRecord");
        if (mAgingItemRecord != null) {
            mAgingItemRecord.setAgingBatteryCapacityMax(mBatteryCapacityMax);
            mAgingItemRecord.setAgingBatteryCapacityMin(mBatteryCapacityMin);
            mAgingItemRecord.setAgingBatteryTemperatureMax(mBatteryTemperatureMax);
            mAgingItemRecord.setAgingDeviceSkinTemperatureMax(mDeviceSkinTemperatureMax);
            mAgingItemRecord.setAgingItemSetting(getAgingItemSetting());
            mAgingItemRecord.setAgingItemDetail(mAgingItemDetail);
            if (!TextUtils.isEmpty(mAgingOverview)) {
                mAgingItemRecord.setAgingOverview(mAgingOverview);
            }
            // Each ended run counts as one aging pass in the appended record.
            mAgingItemRecord.setItemAgingTimes(1);
            mAgingItemRecord.setAgingItemEndTimeStamp(TimeStampUtils.getCurrentTimeStamp());
            mAgingItemRecord.setItemAgingState(currentState);
            saveAgingItemRecord(mAgingItemRecord);
            removePendingAgingItemSubRecord();
        }
    }

    /**
     * Update record of this aging item
     *
     * @param record current aging item sub record
     */
    private void saveAgingItemRecord(AgingItemSubRecord record) {
        Log.i(TAG, "saveAgingItemRecordState");
        AgingItemRecordManager.getInstance().appendAgingItemSubRecord(record);
    }

    private void savePendingAgingItemSubRecord(AgingItemSubRecord record) {
        Log.i(TAG, "savePendingAgingItemSubRecord");
        AgingItemRecordManager.getInstance().savePendingAgingItemSubRecord(record);
    }

    private void removePendingAgingItemSubRecord() {
        Log.i(TAG, "removePendingAgingItemSubRecord");
        AgingItemRecordManager.getInstance().removePendingAgingItemSubRecord(getAgingItemName());
    }

    public AgingItemSubRecord getPendingAgingItemSubRecord() {
        Log.i(TAG, "getPendingAgingItemSubRecord");
        return AgingItemRecordManager.getInstance().getPendingAgingItemSubRecordFromFile(getAgingItemName());
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, String.format(Locale.US, "[%s], onBackPressed", getAgingItemName()));
        // The abort is recorded and the activity finished before super runs.
        onAgingUserAbort();
        super.onBackPressed();
    }

    /**
     * Saving REBOOT_PENDING lets handleLaunchRequest recognise the later boot as requested. The
     * reason goes back to the caller with result 100004.
     */
    public void onAgingRebootPending(String rebootReason) {
        Log.i(TAG, String.format(Locale.US, "onAgingRebootPending rebootReason=%s", rebootReason));
        updatePendingAgingItemSubRecord(AgingState.REBOOT_PENDING);
        Intent intent = new Intent();
        intent.putExtra("reboot_reason", rebootReason);
        // Result codes: 100000 abort, 100001 fail, 100002 pass, 100003 skip, 100004 reboot
        // pending, 100005 abnormal boot.
        setResult(100004, intent);
        finish();
    }

    public void onAgingPass() {
        Log.i(TAG, "onAgingPass");
        updateAgingItemSubRecord(AgingState.PASS);
        setResult(100002);
        finish();
    }

    public void onAgingSkip() {
        Log.i(TAG, "onAgingSkip");
        updateAgingItemSubRecord(AgingState.SKIP);
        setResult(100003);
        finish();
    }

    public void onAgingUserAbort() {
        Log.i(TAG, "onAgingUserAbort");
        updateAgingItemSubRecord(AgingState.MANUAL_ABORT);
        setResult(100000);
        finish();
    }

    private final Runnable mAgingFailTask = new Runnable() {
        @Override
        public void run() {
            updateAgingItemSubRecord(AgingState.FAIL);
            setResult(100001);
            finish();
        }
    };

    public void onAgingFail() {
        Log.i(TAG, "onAgingFail");
        // The failure count rises on every call, even while the delayed finish is already queued.
        AgingCountRecordManager.INSTANCE.updateFailedAgingItem(getAgingItemName());
        // Only one fail task is queued at a time. The record update and finish follow 2 s later,
        // on the main thread.
        if (!mMainHandler.hasCallbacks(mAgingFailTask)) {
            mMainHandler.postDelayed(mAgingFailTask, DELAY_QUIT_MILLIS);
        }
    }

    private final Runnable mAgingUnexpectedRebootTask = new Runnable() {
        @Override
        public void run() {
            AgingCountRecordManager.INSTANCE.updateFailedAgingItem(getAgingItemName());
            updateAgingItemSubRecord(AgingState.ABNORMAL_BOOT);
            setResult(100005);
            finish();
        }
    };

    public void onAgingUnexpectedReboot() {
        Log.i(TAG, "onAgingUnexpectedReboot");
        // Like onAgingFail, a second call while the delayed finish is pending posts nothing. The
        // failure is counted when the task runs.
        if (!mMainHandler.hasCallbacks(mAgingUnexpectedRebootTask)) {
            mMainHandler.postDelayed(mAgingUnexpectedRebootTask, DELAY_QUIT_MILLIS);
        }
    }

    /**
     * called when the aging countdown times up
     */
    protected abstract void onAgingTimesUp();

    /**
     * Runs on the scheduler's worker thread, not the main looper, so onAgingTimesUp is called off
     * the UI thread.
     */
    private final Runnable mAgingTimesUpTask = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "aging times up");
            onAgingTimesUp();
        }
    };

    public void startCountDown(int delayInSeconds) {
        Log.i(TAG, "startCountDown, duration = " + delayInSeconds);
        // Ignored if a countdown already exists or the delay is zero or negative. For example,
        // startCountDown(60) fires onAgingTimesUp once, about 60 s later.
        if (mScheduledFuture == null && delayInSeconds > 0) {
            mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            mScheduledFuture = mScheduledExecutorService.schedule(
                    mAgingTimesUpTask, delayInSeconds, TimeUnit.SECONDS);
        }
    }

    public void cancelCountDown() {
        Log.i(TAG, "cancelCountDown");
        if (mScheduledFuture != null) {
            // cancel(true) may interrupt a running times-up task; shutdownNow then stops the
            // executor. Repeat calls are harmless, and onDestroy relies on that.
            mScheduledFuture.cancel(true);
        }
        if(mScheduledExecutorService != null) {
            mScheduledExecutorService.shutdownNow();
        }
    }

    protected String getBootReason() {
        return mBootReason;
    }

    protected AgingItem getAgingItem() {
        return mAgingItem;
    }

    /**
     * Null until a setting is loaded, so records saved early carry a null setting.
     */
    protected JSONObject getAgingItemSetting() {
        if (mAgingItem != null) {
            return mAgingItem.getAgingItemSetting();
        }
        return null;
    }

    /**
     * A key or value that JSONObject rejects is logged and skipped. The same mutable object is
     * returned, not a copy.
     */
    protected JSONObject updateAgingItemDetail(String key, Object value) {
        try {
            mAgingItemDetail.put(key, value);
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
        return mAgingItemDetail;
    }

    //=============================================callback from AgingScheduleManager======================================
    public void onBatteryStatusChanged(int status) {
        //do nothing by default
    }

    /**
     * Subclass hooks, all no-ops by default. The listeners below call them before updating the
     * extremes.
     */
    public void onChargingStatusChanged(boolean isCharging) {
        //do nothing by default
    }

    public void onBatteryCapacityChanged(int capacity) {
        //do nothing by default
    }

    public void onBatteryTemperatureChanged(int temperature) {
        //do nothing by default
    }

    public void onDeviceSkinTemperatureChanged(int temperature) {
        //do nothing by default
    }

    public void onPlugTypeCallback(int plugType) {
        //do nothing by default
    }

    private final BatteryStatusListener mBatteryStatusListener = new BatteryStatusListener() {
        @Override
        public void batteryStatusCallback(int status) {
            onBatteryStatusChanged(status);
        }

        @Override
        public void plugTypeCallback(int plugType) {
            onPlugTypeCallback(plugType);
        }

        @Override
        public void chargingStatusChanged(boolean isCharging) {
            onChargingStatusChanged(isCharging);
        }

        @Override
        public void batteryCapacityCallback(int capacity) {
            onBatteryCapacityChanged(capacity);
            // Example: readings 80, 75, 78 give max 0→80→80→80, and min -1→80→75→75; the first
            // reading seeds min.
            mBatteryCapacityMax = Math.max(mBatteryCapacityMax, capacity);
            if (mBatteryCapacityMin == -1) {
                mBatteryCapacityMin = capacity;
            } else {
                mBatteryCapacityMin = Math.min(mBatteryCapacityMin, capacity);
            }
        }

        @Override
        public void batteryTemperatureCallback(int temperature) {
            onBatteryTemperatureChanged(temperature);
            // Max starts at 0, so if every reading is below zero the stored maximum stays 0.
            mBatteryTemperatureMax = Math.max(mBatteryTemperatureMax, temperature);
        }

        @Override
        public void batteryNotifyCodeChanged(int notifyCode) {
            //do nothing by default
        }
    };

    private final DeviceSkinTemperatureListener mDeviceSkinTemperatureListener = new DeviceSkinTemperatureListener() {
        @Override
        public void deviceSkinTemperatureChanged(int temperature) {
            onDeviceSkinTemperatureChanged(temperature);
            // Same running-max rule as battery temperature, starting from 0.
            mDeviceSkinTemperatureMax = Math.max(temperature, mDeviceSkinTemperatureMax);
        }

        @Override
        public void notifyThermalStatus(int thermalStatus) {
            //do nothing by default
        }
    };
}
