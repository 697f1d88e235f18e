/*
 * Runs the foreground idle aging item: once AgingScheduleManager has waited for background aging
 * processes to quit, it schedules an exact wake-up alarm for the configured duration, counts down
 * five seconds and turns the screen off. When the alarm relaunches the activity, it counts down
 * five more seconds, wakes the device and grades the run by the share of elapsed real time spent
 * suspended, compared with a threshold. With voice aging enabled, the run sits between two
 * reboots: one switches voice mode on and one switches it off, and the stored ratio is graded
 * after the second. While plugged in, it keeps idle-while-plugged enabled and broadcasts
 * discharging.
 */
package com.oplus.engineermode.aging.agingcase.foreground;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Chronometer;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.constant.AgingAppBlockErrType;
import com.oplus.engineermode.aging.constant.AgingBootErrType;
import com.oplus.engineermode.aging.schedule.AgingScheduleManager;
import com.oplus.engineermode.aging.setting.IdleAgingSetting;
import com.oplus.engineermode.aging.utils.FactoryModeUtils;
import com.oplus.engineermode.aging.utils.VoiceAgingUtils;
import com.oplus.engineermode.charge.base.BatteryProperties;
import com.oplus.engineermode.charge.base.BatteryPropertiesListener;
import com.oplus.engineermode.charge.base.ChargeModule;
import com.oplus.engineermode.charge.base.ChargerTestUtils;
import com.oplus.engineermode.impl.IPowerManagerImpl;
import com.oplus.engineermode.utils.Log;

import java.util.Locale;

import org.json.JSONException;

public class IdleAgingCase extends AgingCaseBase {
    private static final String TAG = "IdleAgingCase";
    private static final String TAG_AGING_FAIL_REASON = "fail_reason";
    /**
     * Idle period in milliseconds, converted from the configured seconds in initAgingSetting; it
     * sets how far ahead the wake-up alarm fires.
     */
    private int mIdleAgingDuration;
    private Chronometer mCounterDownChronometer;
    /**
     * Last charging state from onChargingStatusChanged; it starts true, so the discharging
     * broadcast is sent before any charging report arrives.
     */
    private boolean mIsCharging = true;
    private AlarmManager mAlarmManager;
    /**
     * Non-null only while a wake-up alarm is scheduled; handleLaunchRequest uses it to tell a
     * relaunch during the idle run from a fresh start, and cancelAlarm clears it.
     */
    private PendingIntent mPendingIntent;
    private static final String EXTRA_IDLE_AGING_TIMES_UP =
            "extra_idle_aging_times_up";
    private static final String ELAPSED_REALTIME_DELTA = "elapsedRealtimeDelta";
    private static final String UPTIME_MILLIS_DELTA = "uptimeMillisDelta";
    private static final String IDLE_RATIO = "idle ratio";
    /**
     * Last plug type seen; starting at 0 means the first callback with a positive plug type counts
     * as a change.
     */
    private int mPlugType;
    /**
     * Length in milliseconds of both on-screen countdowns, the one before going to sleep and the
     * one before waking up.
     */
    private static final int IDLE_AGING_DELAY = 5000;
    private int mIdleRatioThreshold;
    private boolean mVoiceAgingSwitch;
    private static final String SWITCH_VOICE_AGING_MODE = "switch_voice_aging_mode";
    /**
     * Uptime and elapsed-realtime baselines taken when the idle run starts; mWakeUpTask subtracts
     * them from the values at wake-up.
     */
    private long mFirstUptimeMillis;
    private long mFirstElapsedRealtime;
    private PowerManager.WakeLock mWakeLock;
    private PowerManager mPowerManager;
    private ChargeModule mChargeModule;
    /**
     * Passed, in seconds, to the wait for background aging processes before mGoToSleepTask runs.
     */
    private static final int DEFAULT_STOP_BACKGROUND_SERVICE_TIMEOUT_IN_SECOND = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idle_aging_case_layout);
        mCounterDownChronometer = findViewById(R.id.countdown_chronometer);
        mCounterDownChronometer.setFormat(getString(R.string.aging_idle_count_down_tip));
        // First-phase tick: once the countdown base is in the past, enable idle while plugged in,
        // report discharging if still charging, and turn the screen off. mPowerManager is assigned
        // a few lines below, before the chronometer is ever started.
        mCounterDownChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener(){
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                if (chronometer.getBase() < SystemClock.elapsedRealtime() ) {
                    Log.i(TAG, "delay times up");
                    ChargerTestUtils.enableIdleWhilePlugIn(TAG);
                    if (mIsCharging) {
                        Log.i(TAG, "send discharging broadcast");
                        Intent intent = new Intent(BatteryManager.ACTION_DISCHARGING);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent, "oplus.permission.OPLUS_COMPONENT_SAFE");
                    }
                    mPowerManager.goToSleep(SystemClock.uptimeMillis());
                }
            }
        });
        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = IPowerManagerImpl.newWakeLock(this, PowerManager.PARTIAL_WAKE_LOCK, TAG);
        mAlarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        mChargeModule = ChargeModule.getInstance();
        // The listener keeps moving the capacity target to the current level; onDestroy
        // unregisters it and stops the charging process started here.
        mChargeModule.registerBatteryStatusListener(mBatteryPropertiesListener);
        mChargeModule.startChargingProcess();
    }

    @Override
    protected void initAgingSetting() {
        // Seconds to milliseconds in int arithmetic, so it stays in range only for settings up to
        // 2147483 seconds.
        mIdleAgingDuration = IdleAgingSetting.getInstance().getIdleAgingDuration(getAgingItemSetting()) * 1000;
        mIdleRatioThreshold = IdleAgingSetting.getInstance().getIdleRatioThreshold(getAgingItemSetting());
        mVoiceAgingSwitch = IdleAgingSetting.getInstance().isVoiceAgingEnable(getAgingItemSetting());
    }

    @Override
    protected void handleLaunchRequest(String lastbootStatus) {
        // No alarm pending: the last boot status decides whether this is a fresh start, a return
        // from a voice-mode reboot or an unexpected reboot.
        if (null == mPendingIntent) {
            if (TextUtils.isEmpty(lastbootStatus)) {
                // Voice aging is requested but not active yet, so switch it on and ask for a
                // reboot; the idle run starts after the relaunch.
                if (mVoiceAgingSwitch && !VoiceAgingUtils.isVoiceAgingModeEnable()) {
                    mCounterDownChronometer.stop();
                    VoiceAgingUtils.enableVoiceAgingMode();
                    onAgingRebootPending(SWITCH_VOICE_AGING_MODE);
                } else {
                    // Start idle once background aging has quit, with mGoToSleepTask as the
                    // callback.
                    AgingScheduleManager.getInstance().waitForQuitBackgroundAgingProcessForIdle(mGoToSleepTask, DEFAULT_STOP_BACKGROUND_SERVICE_TIMEOUT_IN_SECOND);
                }
            } else if (mVoiceAgingSwitch
                && lastbootStatus.equals(AgingBootErrType.AGING_NO_ERROR.name())) {
                // Voice mode on after a clean reboot means the first reboot finished, so the idle
                // run starts now; voice mode off means the second reboot, requested by
                // mWakeUpTask, finished.
                if (VoiceAgingUtils.isVoiceAgingModeEnable()) {
                    Log.i(TAG, "enable voice aging mode done");
                    AgingScheduleManager.getInstance().waitForQuitBackgroundAgingProcessForIdle(mGoToSleepTask, DEFAULT_STOP_BACKGROUND_SERVICE_TIMEOUT_IN_SECOND);
                } else {
                    Log.i(TAG, "reset voice aging mode done");
                    mCounterDownChronometer.stop();
                    // Grades the ratio mWakeUpTask stored before the reboot; a missing value reads
                    // as 0, which fails unless the threshold is 0 or less.
                    if (mAgingItemDetail.optInt(IDLE_RATIO, 0) >= mIdleRatioThreshold) {
                        onAgingPass();
                    } else {
                        onAgingFail();
                    }
                }
            } else {
                // Any other non-empty status, including a clean one when voice aging is off,
                // counts as an unexpected reboot; the fatal flag records whether it was forced.
                if (lastbootStatus.equals(AgingBootErrType.AGING_FORCE_REBOOT.name())) {
                    FactoryModeUtils.saveAgingTestAppFatalFlagInfo(
                            AgingAppBlockErrType.FORCE_REBOOT_DURING_SUSPEND_MODE, 1);
                } else {
                    FactoryModeUtils.saveAgingTestAppFatalFlagInfo(
                            AgingAppBlockErrType.NOT_FORCE_REBOOT_DURING_SUSPEND_MODE, 1);
                }
                String FAIL_REASON = "unexpected reboot";
                updateAgingItemDetail(TAG_AGING_FAIL_REASON, FAIL_REASON);
                onAgingUnexpectedReboot();
            }
        } else {
            // wake-up alarm already pending: restart the countdown
            mCounterDownChronometer.setBase(SystemClock.elapsedRealtime() + IDLE_AGING_DELAY);
            mCounterDownChronometer.start();
        }
    }

    @Override
    public void onPlugTypeCallback(int plugType) {
        super.onPlugTypeCallback(plugType);
        Log.i(TAG, "onPlugTypeCallback plugType = " + plugType);
        // Acts only on a change of plug type, and only when plugged in, which is a positive type.
        if (mPlugType != plugType) {
            mPlugType = plugType;
            if (plugType > 0) {
                ChargerTestUtils.enableIdleWhilePlugIn(TAG);
                if (mIsCharging) {
                    Log.i(TAG, "send discharging broadcast");
                    Intent intent = new Intent(BatteryManager.ACTION_DISCHARGING);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent, "oplus.permission.OPLUS_COMPONENT_SAFE");
                }
            }
        }
    }

    @Override
    public void onChargingStatusChanged(boolean charging) {
        super.onChargingStatusChanged(charging);
        // Read by the sleep paths to decide whether to send the discharging broadcast.
        mIsCharging = charging;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enabled on every resume; onDestroy disables it.
        ChargerTestUtils.enableIdleWhilePlugIn(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Nothing to do here: the result is decided in mWakeUpTask, or after a reboot in
     * handleLaunchRequest.
     */
    @Override
    protected void onAgingTimesUp() {
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping halts the ticks, so neither countdown can fire while the activity is stopped.
        mCounterDownChronometer.stop();
    }

    @Override
    public void onBackPressed() {
        // Grades the run before leaving; the task is posted to the main looper, so it runs after
        // this method returns.
        mHandler.post(mWakeUpTask);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The alarm is cancelled first so it cannot relaunch the activity after teardown; -1
        // replaces the level-based capacity target that the battery listener kept setting.
        cancelAlarm();
        mChargeModule.unregisterBatteryStatusListener(mBatteryPropertiesListener);
        mChargeModule.setForegroundCapacityTarget(-1, false);
        mChargeModule.stopChargingProcess();
        ChargerTestUtils.disableIdleWhilePlugIn(TAG);
    }

    @Override
    protected String getAgingItemName() {
        return IdleAgingSetting.getInstance().getAgingItemName();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (null == intent) {
            return;
        }
        // Only the alarm's intent carries this extra; other intents are ignored.
        boolean timesUp = intent.getBooleanExtra(EXTRA_IDLE_AGING_TIMES_UP, false);
        if (timesUp) {
            Log.i(TAG, "times up wake up by alarm");
            // A timed wake lock keeps the CPU running through the 5-second quit countdown without
            // needing a release.
            mWakeLock.acquire(5000);
            mCounterDownChronometer.setFormat(getString(R.string.aging_idle_quit_count_down_tip));
            // Swaps the tick listener so the end of this countdown wakes the device and grades the
            // run, instead of going back to sleep.
            mCounterDownChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    if (chronometer.getBase() < SystemClock.elapsedRealtime()) {
                        Log.i(TAG, "delay times up");
                        mHandler.post(mWakeUpTask);
                    }
                }
            });
            mCounterDownChronometer.setBase(SystemClock.elapsedRealtime() + IDLE_AGING_DELAY);
            mCounterDownChronometer.start();
        }
    }
    /**
     * Schedules an exact wake-up on the elapsed-realtime clock, which keeps counting during
     * suspend, and the wake-up relaunches this activity with the times-up extra; request code 0
     * with FLAG_UPDATE_CURRENT makes repeated calls reuse one PendingIntent.
     */
    private void setWakeUpAlarm(long triggerAtMillis) {
        Log.i(TAG, "setWakeUpAlarm triggerAtMillis = " + triggerAtMillis);
        if (mAlarmManager != null) {
            Intent intent = new Intent(this, IdleAgingCase.class);
            intent.putExtra(EXTRA_IDLE_AGING_TIMES_UP, true);
            mPendingIntent =
                    PendingIntent.getActivity(this, 0, intent,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            mAlarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMillis, mPendingIntent);
        }
    }
    /**
     * Cancels a scheduled wake-up and nulls mPendingIntent, so the next launch request is treated
     * as having no alarm; a second call does nothing.
     */
    public void cancelAlarm() {
        Log.i(TAG, "cancelAlarm");
        if (null != mAlarmManager && null != mPendingIntent) {
            mAlarmManager.cancel(mPendingIntent);
            mPendingIntent = null;
        }
    }
    /**
     * Main-looper handler, so posted tasks run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts the idle run: it records the clock baselines, schedules the wake-up
     * mIdleAgingDuration ms later and starts the 5-second countdown whose tick turns the screen
     * off. The chronometer is touched through runOnUiThread because AgingScheduleManager runs this
     * task.
     */
    private final Runnable mGoToSleepTask = new Runnable() {
        @Override
        public void run() {
            if (mIsCharging) {
                Log.i(TAG, "send discharging broadcast");
                Intent intent = new Intent(BatteryManager.ACTION_DISCHARGING);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setPackage(getPackageName());
                sendBroadcast(intent, "oplus.permission.OPLUS_COMPONENT_SAFE");
            }
            mFirstUptimeMillis = SystemClock.uptimeMillis();
            mFirstElapsedRealtime = SystemClock.elapsedRealtime();
            // Example: a 600-second setting gives 600000 ms, so the alarm fires ten minutes of
            // elapsed real time after the baseline.
            setWakeUpAlarm(SystemClock.elapsedRealtime() + mIdleAgingDuration);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCounterDownChronometer.setBase(SystemClock.elapsedRealtime() + IDLE_AGING_DELAY);
                    mCounterDownChronometer.start();
                }
            });
        }
    };
    /**
     * Ends the idle run: it stops the countdown, cancels the alarm, wakes the screen and grades
     * the time spent suspended.
     */
    private final Runnable mWakeUpTask = new Runnable() {
        @Override
        public void run() {
            mCounterDownChronometer.stop();
            cancelAlarm();
            mPowerManager.wakeUp(SystemClock.uptimeMillis(), PowerManager.WAKE_REASON_APPLICATION,
                    PowerManager.wakeReasonToString(PowerManager.WAKE_REASON_APPLICATION));
            // uptimeMillis stops during deep sleep while elapsedRealtime does not, so the gap
            // between their deltas is time suspended.
            long uptimeMillisDelta = SystemClock.uptimeMillis() - mFirstUptimeMillis;
            long elapsedRealtimeDelta = SystemClock.elapsedRealtime() - mFirstElapsedRealtime;
            if (elapsedRealtimeDelta > 0) {
                // Integer percent of elapsed time spent suspended, truncated; for example, rt
                // 600000 and ut 60000 give (540000*100)/600000 = 90.
                long idleRatio = (elapsedRealtimeDelta - uptimeMillisDelta) * 100 / elapsedRealtimeDelta;
                Log.i(TAG, String.format(Locale.US, "uptimeMillisDelta=%d, "
                        + "elapsedRealtimeDelta=%d,idle ratio=%s%%", uptimeMillisDelta, elapsedRealtimeDelta, idleRatio));
                try {
                    mAgingItemDetail.put(UPTIME_MILLIS_DELTA, uptimeMillisDelta);
                    mAgingItemDetail.put(ELAPSED_REALTIME_DELTA, elapsedRealtimeDelta);
                    mAgingItemDetail.put(IDLE_RATIO, idleRatio);
                } catch (JSONException e) {
                    Log.i(TAG, e.getMessage());
                }
                mAgingOverview = String.format(Locale.US, "ut:%d, rt:%d. ratio:%d",
                        uptimeMillisDelta, elapsedRealtimeDelta, idleRatio);
                // Without voice aging the run is graded now; with it, voice mode is switched off
                // and a reboot requested, and handleLaunchRequest grades the stored ratio
                // afterwards.
                if (!mVoiceAgingSwitch) {
                    if (idleRatio >= mIdleRatioThreshold) {
                        onAgingPass();
                    } else {
                        onAgingFail();
                    }
                } else {
                    VoiceAgingUtils.disableVoiceAgingMode();
                    onAgingRebootPending(SWITCH_VOICE_AGING_MODE);
                }
            } else {
                // There is no elapsed time to divide by, so the run fails at once, or after the
                // voice-mode reboot, where the ratio is absent and reads as 0.
                if (!mVoiceAgingSwitch) {
                    onAgingFail();
                } else {
                    VoiceAgingUtils.disableVoiceAgingMode();
                    onAgingRebootPending(SWITCH_VOICE_AGING_MODE);
                }
            }
        }
    };
    /**
     * Each battery report sets the foreground capacity target to the current battery level.
     */
    private final BatteryPropertiesListener mBatteryPropertiesListener = new BatteryPropertiesListener() {
        @Override
        public void onBatteryStatusChanged(BatteryProperties batteryStatus) {
            int batteryLevel = batteryStatus.mBatteryLevel;
            mChargeModule.setForegroundCapacityTarget(batteryLevel, false);
        }
    };
}
