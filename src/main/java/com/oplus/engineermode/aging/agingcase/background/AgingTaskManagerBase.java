/*
 * Base for one aging test item that runs a timed round, tracks battery and skin-temperature
 * readings, and writes a sub-record from onAgingStop. Callers drive it through initAging,
 * startAging, pauseAging, resumeAging and stopAging. Start registers the monitor listeners and
 * posts a timeout on the schedule handler. Pause and resume shift that deadline by the paused
 * time, and stop unregisters the listeners and cancels the timeout. The timeout task itself calls
 * stopAging. Subclasses supply the item name, may override the monitor hooks, and report results
 * through setAgingState, onAgingStop and the two JSON fields.
 */
package com.oplus.engineermode.aging.agingcase.background;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.oplus.engineermode.aging.constant.AgingState;
import com.oplus.engineermode.aging.monitor.BatteryStatusListener;
import com.oplus.engineermode.aging.monitor.DeviceSkinTemperatureListener;
import com.oplus.engineermode.aging.record.AgingCountRecordManager;
import com.oplus.engineermode.aging.record.AgingItemRecordManager;
import com.oplus.engineermode.aging.record.AgingItemSubRecord;
import com.oplus.engineermode.aging.schedule.AgingScheduleManager;
import com.oplus.engineermode.aging.setting.AgingItemSetting;
import com.oplus.engineermode.aging.utils.TimeStampUtils;
import com.oplus.engineermode.utils.Log;

import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

public abstract class AgingTaskManagerBase {
    private static final String TAG = "AgingTaskManagerBase";

    private static final int ONE_SECOND_MILLIS = 1000;

    protected Context mContext;

    /**
     * Per-item settings; the round duration is read from here, and the object is stored as-is in
     * the sub-record.
     */
    protected JSONObject mAgingItemSetting;

    /**
     * Detail data for the sub-record, created empty in the constructor for subclasses to fill.
     */
    protected JSONObject mAgingItemDetail;

    /**
     * Highest-ordinal state set so far; null until the first setAgingState call.
     */
    protected AgingState mAgingState;

    protected AgingTaskStateListener mAgingTaskStateListener;

    /**
     * Round length in seconds from the setting; at zero or below, no timeout is posted and
     * pause/resume leave the deadline alone.
     */
    protected int mAgingTimeOutSeconds;

    /**
     * Round start on the elapsedRealtime clock; resumeAging moves it forward by each paused span,
     * so the deadline still allows the same active time.
     */
    protected long mAgingStartTimeStampMillis;
    /**
     * elapsedRealtime at the moment pauseAging removed a pending timeout, otherwise 0; resumeAging
     * reschedules only when it is non-zero.
     */
    private long mAgingPauseTimeStampMillis;

    protected String mStartAgingTimeStamp;
    /**
     * Optional summary, copied into the sub-record only when non-empty.
     */
    protected String mAgingOverview;

    protected int mBatteryCapacityMax;
    /**
     * The minimum starts at 100, so the first capacity reading replaces it; the maxima start at 0
     * and stay there if no callback arrives.
     */
    protected int mBatteryCapacityMin = 100;
    protected int mBatteryTemperatureMax;
    protected int mDeviceSkinTemperatureMax;

    /**
     * Runs the timeout task on the looper given to the constructor, apart from mAgingHandler on
     * the aging looper.
     */
    private Handler mScheduleHandler;
    protected Looper mAgingLooper;

    protected AgingHandler mAgingHandler;

    /**
     * Registered for the length of a round; it folds each reading into the min/max fields before
     * calling the matching overridable hook.
     */
    private final BatteryStatusListener mBatteryStatusListener = new BatteryStatusListener() {
        @Override
        public void batteryCapacityCallback(int percentage) {
            // 记录这段时间内的电量最大值和最小值
            mBatteryCapacityMax = Math.max(mBatteryCapacityMax, percentage);
            mBatteryCapacityMin = Math.min(mBatteryCapacityMin, percentage);
            onBatteryCapacityChanged(percentage);
        }

        @Override
        public void batteryTemperatureCallback(int temper) {
            // 记录这段时间内的电池温度最大值
            mBatteryTemperatureMax = Math.max(mBatteryTemperatureMax, temper);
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

    /**
     * Here the hook runs before the maximum is updated, so an override still sees the previous
     * maximum.
     */
    private final DeviceSkinTemperatureListener mDeviceSkinTemperatureListener =
            new DeviceSkinTemperatureListener() {
        @Override
        public void deviceSkinTemperatureChanged(int temper) {
            onDeviceSkinTemperatureChanged(temper);
            // 记录这段时间内的机身最大温度
            mDeviceSkinTemperatureMax = Math.max(temper, mDeviceSkinTemperatureMax);
        }

        @Override
        public void notifyThermalStatus(int thermalStatus) {
        }
    };

    /**
    * 老化超时之后的处理
    */
    private final Runnable mAgingTimeOutTask = new Runnable() {
        // Posted by startAging and resumeAging on the schedule handler; ends the round through
        // stopAging, which a subclass may override.
        @Override
        public void run() {
            Log.i(TAG, String.format(Locale.US, "[%s] aging task timeout", getAgingItemName()));
            stopAging();
        }
    };

    /**
    * 构造器方法。
    *
    * @param context 上下文
    * @param agingItemSetting 老化时的设置
    */
    public AgingTaskManagerBase(Context context, JSONObject agingItemSetting, Looper looper, Looper agingLooper) {
        mContext = context;
        mAgingItemSetting = agingItemSetting;
        mScheduleHandler = new Handler(looper);
        mAgingLooper = agingLooper;
        mAgingHandler = new AgingHandler(mAgingLooper);
        // Read once here, so later changes to the setting object do not alter the timeout.
        mAgingTimeOutSeconds = AgingItemSetting.getAgingItemDurationPerRound(mAgingItemSetting);
        mAgingItemDetail = new JSONObject();
    }

    /**
    * 获取老化项名称
    *
    * @return 老化项名称
    */
    public abstract String getAgingItemName();

    protected void onAgingStart() {
        Log.i(TAG, String.format(Locale.US, "[%s] onAgingStart", getAgingItemName()));
        if (null != mAgingTaskStateListener) {
            mAgingTaskStateListener.onAgingStart();
        }
    }

    protected void onAgingPause() {
        Log.i(TAG, String.format(Locale.US, "[%s] onAgingPause", getAgingItemName()));
        if (null != mAgingTaskStateListener) {
            mAgingTaskStateListener.onAgingPause();
        }
    }

    protected void onAgingResume() {
        Log.i(TAG, String.format(Locale.US, "[%s] onAgingResume", getAgingItemName()));
        if (null != mAgingTaskStateListener) {
            mAgingTaskStateListener.onAgingResume();
        }
    }

    protected void onAgingStop(String reason) {
        Log.i(TAG, String.format(Locale.US, "[%s] onAgingStop", getAgingItemName()));
        // 保存老化项状态信息到数据库中
        updateAgingItemRecordState();

        // The sub-record is saved first; the listener then receives the current state name, so the
        // state set before this call decides what it sees.
        if (null != mAgingTaskStateListener) {
            mAgingTaskStateListener.onAgingStop(mAgingState.name());
        }
    }

    protected void onBatteryStatusChanged(int status) {
    }

    protected void onBatteryCapacityChanged(int percentage) {
    }

    protected void onBatteryTemperatureChanged(int temper) {
    }

    protected void onDeviceSkinTemperatureChanged(int temper) {
    }

    protected void onChargingStatusChanged(boolean isCharging) {
    }

    /**
    * 设置老化项状态，按照老化项的包含关系设置，优先级由大到小。
    *
    * @param agingState 需要设置的老化项状态
    */
    public void setAgingState(AgingState agingState) {
        Log.i(TAG, String.format(Locale.US, "[%s] setAgingState", agingState.name()));
        // 优先级由大到小
        if (null == mAgingState || agingState.ordinal() > mAgingState.ordinal()) {
            // States only move to a higher ordinal. Example: with AGING stored, a state of lower
            // ordinal keeps AGING, while one of higher ordinal replaces it.
            mAgingState = agingState;
        }

        // Failure reporting checks the requested state, not the stored one, so each call with
        // FAIL, ABNORMAL_BOOT or EXCEPTION_ABORT reports the item again, even if a higher state is
        // already stored.
        if (Objects.nonNull(agingState)) {
            switch (agingState) {
                case FAIL:
                case ABNORMAL_BOOT:
                case EXCEPTION_ABORT:
                    AgingCountRecordManager.INSTANCE.updateFailedAgingItem(getAgingItemName());
                    break;
                default:
                    break;
            }
        }
    }

    public void setAgingTaskStateListener(AgingTaskStateListener listener) {
        mAgingTaskStateListener = listener;
    }

    public void initAging() {
        Log.i(TAG, String.format(Locale.US, "[%s] initAging", getAgingItemName()));
        // READY takes effect only when no state, or a lower-ordinal one, is stored.
        setAgingState(AgingState.READY);
    }

    public void startAging() {
        Log.i(TAG, String.format(Locale.US, "[%s] startAging", getAgingItemName()));
        // Each startAging registers both listeners; stopAging is the matching removal.
        AgingScheduleManager
                .getInstance()
                .registerBatteryStatusListener(mBatteryStatusListener);

        AgingScheduleManager
                .getInstance()
                .registerDeviceSkinTemperatureListener(mDeviceSkinTemperatureListener);

        mStartAgingTimeStamp = TimeStampUtils.getCurrentTimeStamp();

        setAgingState(AgingState.AGING);

        mAgingStartTimeStampMillis = SystemClock.elapsedRealtime();
        // A fresh round clears any pause left over from an earlier one.
        mAgingPauseTimeStampMillis = 0;


        // 设置了超时时间时，超时后停止老化
        if (mAgingTimeOutSeconds > 0) {
            // postAtTime expects an uptimeMillis time, so the elapsedRealtime deadline is shifted
            // by the current gap between the two clocks. Example: uptime 50,000, elapsed 80,000,
            // start 80,000 and a 600 s timeout give 50,000 - 80,000 + 80,000 + 600,000 = 650,000.
            mScheduleHandler
                    .postAtTime(mAgingTimeOutTask, SystemClock.uptimeMillis()
                            - SystemClock.elapsedRealtime() + mAgingStartTimeStampMillis
                            + mAgingTimeOutSeconds * ONE_SECOND_MILLIS);
        }
    }

    public void resumeAging() {
        Log.i(TAG, String.format(Locale.US, "[%s] resumeAging", getAgingItemName()));
        // 扣除暂停的时长后重新安排超时任务
        if ((mAgingTimeOutSeconds > 0) && (mAgingPauseTimeStampMillis > 0)) {
            // Example: started at 100,000, paused at 130,000, resumed at 190,000. The start
            // becomes 160,000, so the 30 s already run still count, and a 600 s round now ends at
            // elapsed 760,000.
            mAgingStartTimeStampMillis += SystemClock.elapsedRealtime() - mAgingPauseTimeStampMillis;
            mAgingPauseTimeStampMillis = 0;
            mScheduleHandler
                    .postAtTime(mAgingTimeOutTask, SystemClock.uptimeMillis()
                            - SystemClock.elapsedRealtime() + mAgingStartTimeStampMillis
                            + mAgingTimeOutSeconds * ONE_SECOND_MILLIS);
        }
    }

    public void pauseAging() {
        Log.i(TAG, String.format(Locale.US, "[%s] pauseAging", getAgingItemName()));
        // Only a pending timeout records a pause time, so a second pause keeps the first pause
        // time, and a pause after the timeout fired makes the next resume do nothing.
        if ((mAgingTimeOutSeconds > 0) && (mScheduleHandler.hasCallbacks(mAgingTimeOutTask))) {
            mScheduleHandler.removeCallbacks(mAgingTimeOutTask);
            mAgingPauseTimeStampMillis = SystemClock.elapsedRealtime();
        }
    }

    /**
    * 停止老化测试
    */
    public void stopAging() {
        Log.i(TAG, String.format(Locale.US, "[%s] stopAging", getAgingItemName()));
        // Stopping writes no record; that happens in onAgingStop through
        // updateAgingItemRecordState.
        AgingScheduleManager.getInstance().unregisterBatteryStatusListener(mBatteryStatusListener);
        AgingScheduleManager.getInstance().unregisterDeviceSkinTemperatureListener(
                mDeviceSkinTemperatureListener);
        // Removing the timeout makes a manual stop final; when the timeout itself called
        // stopAging, nothing is left to remove.
        mScheduleHandler.removeCallbacks(mAgingTimeOutTask);
    }

    protected void updateAgingItemRecordState() {
        Log.i(TAG, String.format(Locale.US, "[%s] updateAgingItemRecordState", getAgingItemName()));
        String endAgingTimeStamp = TimeStampUtils.getCurrentTimeStamp();

        // The sub-record takes the formatted start stamp, the current time as its end, the min/max
        // readings gathered by the listeners, the stored state name, and the setting and detail
        // objects.
        AgingItemSubRecord agingItemSubRecord = new AgingItemSubRecord(getAgingItemName(),
                mStartAgingTimeStamp, endAgingTimeStamp, 1,
                mBatteryCapacityMax, mBatteryCapacityMin, mBatteryTemperatureMax, mDeviceSkinTemperatureMax,
                mAgingState.name(), mAgingItemSetting, mAgingItemDetail);
        if (!TextUtils.isEmpty(mAgingOverview)) {
            agingItemSubRecord.setAgingOverview(mAgingOverview);
        }

        // Each call appends a new sub-record, so calling onAgingStop twice adds two.
        AgingItemRecordManager.getInstance().appendAgingItemSubRecord(agingItemSubRecord);
    }
}
