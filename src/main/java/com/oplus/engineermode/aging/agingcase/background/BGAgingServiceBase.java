/*
 * Android service base for a background aging item that a client controls through the
 * IBGAgingService binder. onCreate sets up a single-thread scheduler, the start stamp and the
 * battery listener. onStartCommand loads the item setting, its per-round duration and the current
 * record from the intent. Each resume opens a sub-record and schedules the remaining time, or
 * reports PASS at once when none is left. Each pause closes that sub-record with its per-segment
 * maxima and saves it as pending. onDestroy unregisters the listener and stops the scheduler.
 */
package com.oplus.engineermode.aging.agingcase.background;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.oplus.engineermode.aging.constant.AgingState;
import com.oplus.engineermode.aging.monitor.BatteryStatusListener;
import com.oplus.engineermode.aging.record.AgingItemRecord;
import com.oplus.engineermode.aging.record.AgingItemRecordManager;
import com.oplus.engineermode.aging.record.AgingItemSubRecord;
import com.oplus.engineermode.aging.schedule.AgingScheduleManager;
import com.oplus.engineermode.aging.setting.AgingItemSetting;
import com.oplus.engineermode.aging.utils.TimeStampUtils;
import com.oplus.engineermode.aidl.aging.agingcase.background.IBGAgingService;
import com.oplus.engineermode.aidl.aging.agingcase.background.IBGAgingStateCallback;
import com.oplus.engineermode.utils.Log;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public abstract class BGAgingServiceBase extends Service {
    private static final String TAG = "BGAgingServiceBase";

    /**
     * Set in attachBaseContext to the base context, not the service itself.
     */
    protected Context mContext;

    /**
     * Parsed from the aging_item_setting extra; null until onStartCommand receives it.
     */
    protected JSONObject mAgingItemSetting;

    /**
     * Created empty in onCreate for subclasses to fill.
     */
    protected JSONObject mAgingItemDetail;

    /**
     * READY after onCreate; onResumeAging does nothing while it is FAIL, and onPauseAging writes
     * it into the sub-record.
     */
    protected AgingState mAgingState;

    /**
     * Per-round duration in seconds from the setting; stays 0 if the extra is missing or parsing
     * fails.
     */
    protected int mAgingTimeOutSeconds;

    // 用作记录整个服务生命周期内的电池最大电量
    protected int mBatteryCapacityMax;

    // 用作当前子记录内老化项最大电量的记录
    private int mCurrentBatteryCapacityMax;
    // 用作当前子记录内老化项最大温度的记录
    private int mCurrentBatteryTemperatureMax;

    /**
     * Battery temperature maximum over the whole service lifetime, unlike the per-segment value
     * reset on each new sub-record.
     */
    protected int mBatteryTemperatureMax;

    protected String mStartAgingTimeStamp;

    /**
     * Taken from the boot_reason extra; this class only stores it.
     */
    protected String mBootReason;

    /**
     * Current record for this item, looked up by name in onStartCommand; its duration drives the
     * remaining time in onResumeAging.
     */
    private AgingItemRecord mAgingItemRecord;

    /**
     * Open sub-record for the running segment; non-null between a resume and the next pause.
     */
    private AgingItemSubRecord mAgingItemSubRecord;

    protected IBGAgingStateCallback mAgingStateCallback;

    /**
     * Single thread created in onCreate and shut down in onDestroy; it runs the time-up task.
     */
    protected ScheduledExecutorService mScheduledExecutorService;

    /**
     * Pending time-up task, or null when none is scheduled, which lets onResumeAging keep at most
     * one.
     */
    private ScheduledFuture<?> mTimeOutScheduledFuture;

    /**
     * Updates both the lifetime and the per-segment maxima before calling the subclass hook.
     */
    private BatteryStatusListener mBatteryStatusListener = new BatteryStatusListener() {
        @Override
        public void batteryCapacityCallback(int percentage) {
            // 记录这段时间内的电量最大值
            mBatteryCapacityMax = Math.max(mBatteryCapacityMax, percentage);
            mCurrentBatteryCapacityMax = Math.max(mCurrentBatteryCapacityMax, percentage);

            onBatteryCapacityChanged(percentage);
        }

        @Override
        public void batteryTemperatureCallback(int temper) {
            // 记录这段时间内的电池温度最大值
            mBatteryTemperatureMax = Math.max(mBatteryTemperatureMax, temper);
            mCurrentBatteryTemperatureMax = Math.max(mCurrentBatteryTemperatureMax, temper);

            onBatteryTemperatureChanged(temper);
        }

        @Override
        public void chargingStatusChanged(boolean isCharging) {
            onChargingStatusChanged(isCharging);
        }

        @Override
        public void batteryStatusCallback(int status) {
            onBatteryStatusChanged(status);
        }

        @Override
        public void batteryNotifyCodeChanged(int notifyCode) {
        }

        @Override
        public void plugTypeCallback(int plugType) {
        }
    };

    protected abstract String getAgingItemName();

    /**
     * Called from onResumeAging when the record already covers the whole round, after PASS has
     * been sent to any callback.
     */
    protected abstract void onAgingTimesUp();

    protected abstract void onBatteryCapacityChanged(int percentage);

    protected abstract void onBatteryTemperatureChanged(int temper);

    protected abstract void onChargingStatusChanged(boolean isCharging);

    protected abstract void onBatteryStatusChanged(int status);

    protected void onPauseAging() {
        // cancel(true) interrupts the task if it is running, and clearing the field lets the next
        // resume schedule again.
        if (null != mTimeOutScheduledFuture) {
            mTimeOutScheduledFuture.cancel(true);
            mTimeOutScheduledFuture = null;
        }

        // Pausing with no open segment, for example twice in a row, saves nothing.
        if (null != mAgingItemSubRecord) {
            String endAgingTimeStamp = TimeStampUtils.getCurrentTimeStamp();
            mAgingItemSubRecord.setAgingItemEndTimeStamp(endAgingTimeStamp);
            mAgingItemSubRecord
                    .setAgingBatteryCapacityMax(mCurrentBatteryCapacityMax);
            mAgingItemSubRecord
                    .setAgingBatteryTemperatureMax(mCurrentBatteryTemperatureMax);
            // Only the end stamp, maxima and state are filled here; the start stamp was set in
            // onResumeAging.
            mAgingItemSubRecord.setItemAgingState(mAgingState);

            AgingItemRecordManager
                    .getInstance()
                    .savePendingAgingItemSubRecord(mAgingItemSubRecord);

            // 暂停之后，需要置空，不允许累加
            mAgingItemSubRecord = null;
        }
    }

    /**
     * 恢复老化项测试
     */
    protected void onResumeAging() {
        // While the stored state is FAIL, a resume neither schedules, reports nor opens a
        // sub-record.
        if (mAgingState != AgingState.FAIL) {
            // Division binds before subtraction, so the recorded duration is divided by 1000 and
            // then taken from the round length. Example: 3600 s with a duration of 3,000,000 gives
            // 3600 - 3000 = 600 s; 3,600,000 gives 0 and takes the PASS branch.
            int agingTimeSeconds =
                    mAgingTimeOutSeconds - mAgingItemRecord.getAgingItemDuration()
                    / 1000;

            // 根据该老化项的老化时长，刷新定时任务
            if (agingTimeSeconds > 0) {
                // Repeated resumes without a pause keep the first scheduled task, and nothing is
                // scheduled without the executor.
                if (null != mScheduledExecutorService && null == mTimeOutScheduledFuture) {
                    mTimeOutScheduledFuture =
                            mScheduledExecutorService
                                    .schedule(mTimesUpTask, agingTimeSeconds, TimeUnit.SECONDS);
                }
            } else {
                // A remote failure is only logged, and onAgingTimesUp still runs.
                if (null != mAgingStateCallback) {
                    try {
                        mAgingStateCallback.onAgingStateChanged(AgingState.PASS.name());
                    } catch (RemoteException e) {
                        Log.i(TAG, e.getMessage());
                    }
                }
                onAgingTimesUp();
            }

            // 初始化一个老化项子项的记录
            if (null == mAgingItemSubRecord) {
                // Repeated resumes keep the open sub-record; a new one starts with per-segment
                // maxima at 0 and the current time as its start.
                mAgingItemSubRecord = new AgingItemSubRecord(getAgingItemName());
                mCurrentBatteryCapacityMax = 0;
                mCurrentBatteryTemperatureMax = 0;
                mAgingItemSubRecord
                        .setAgingItemTimeStamp(TimeStampUtils.getCurrentTimeStamp());
            }
        }
    }

    private Runnable mTimesUpTask = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Binder entry points; pause and resume go straight to the overridable hooks, and the callback
     * stored here is used for the PASS report.
     */
    private IBGAgingService.Stub mBGAgingService = new IBGAgingService.Stub() {
        @Override
        public void pauseAging() throws RemoteException {
            Log.i(TAG, String.format(Locale.US, "[%s] pauseAging", getAgingItemName()));
            onPauseAging();
        }

        @Override
        public void resumeAging() throws RemoteException {
            Log.i(TAG, String.format(Locale.US, "[%s] resumeAging", getAgingItemName()));
            onResumeAging();
        }

        @Override
        public void quitAging(int reason) throws RemoteException {
            Log.i(TAG, String.format(Locale.US, "[%s] quitAging, reason=%d",getAgingItemName(),
                reason));
        }

        @Override
        public void setAgingStateCallback(IBGAgingStateCallback callback) throws RemoteException {
            Log.i(TAG, String.format(Locale.US, "[%s] setAgingStateCallback", getAgingItemName()));
            // Replaces any earlier callback; null turns reporting off, since onResumeAging checks
            // for it.
            mAgingStateCallback = callback;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, String.format(Locale.US, "[%s] onBind", getAgingItemName()));
        // Every bind returns the same stub, so all clients share one pause/resume state.
        return mBGAgingService;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, String.format(Locale.US, "[%s] onCreate", getAgingItemName()));
        mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();

        // 标记开始老化的时间戳
        mStartAgingTimeStamp = TimeStampUtils.getCurrentTimeStamp();

        // 注册电池状态监听
        AgingScheduleManager
                .getInstance()
                .registerBatteryStatusListener(mBatteryStatusListener);

        // 设置老化状态为准备老化
        mAgingState = AgingState.READY;

        mAgingItemDetail = new JSONObject();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, String.format(Locale.US, "[%s] onStartCommand", getAgingItemName()));

        // A null intent or missing extras leave the earlier setting, timeout and record in place.
        if (null != intent) {
            if (intent.hasExtra("aging_item_setting")) {
                try {
                    // Any parse or lookup failure is only logged and leaves the fields as they
                    // were; on a first failure the timeout stays 0.
                    mAgingItemSetting =
                            new JSONObject(intent.getStringExtra("aging_item_setting"));
                    mAgingTimeOutSeconds =
                            AgingItemSetting.getAgingItemDurationPerRound(mAgingItemSetting);

                    mAgingItemRecord = AgingItemRecordManager
                            .getInstance()
                            .getCurrentAgingItemRecord(getAgingItemName());
                } catch (Exception e) {
                    Log.i(TAG, e.getMessage());
                }
            }

            if (intent.hasExtra("boot_reason")) {
                try {
                    mBootReason =  intent.getStringExtra("boot_reason");
                } catch (Exception e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }
        // Not sticky, so the system does not restart the service with a null intent after killing
        // it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, String.format(Locale.US, "[%s] onDestroy", getAgingItemName()));
        AgingScheduleManager
                .getInstance()
                .unregisterBatteryStatusListener(mBatteryStatusListener);
        // shutdownNow also drops a pending time-up task, so no timer outlives the service.
        if (null != mScheduledExecutorService) {
            mScheduledExecutorService.shutdownNow();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, String.format(Locale.US, "[%s] onUnbind", getAgingItemName()));
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Log.i(TAG, String.format(Locale.US, "[%s] onRebind", getAgingItemName()));
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        mContext = base;
        Log.i(TAG, String.format(Locale.US, "[%s] attachBaseContext", getAgingItemName()));
    }
}
