/*
 * Runs a foreground aging test that drains the battery down to a configured capacity target, then
 * either passes at once or waits through a calm-down period ended by an alarm. A launch request
 * calls startDischarging, which registers a battery listener with the ChargeModule singleton,
 * sampling every 2000 ms. Each sample grows or shrinks a stack of CPU-filling threads to keep the
 * current draw high, and refreshes the on-screen readout. Once the level reaches the target, work
 * posted to the main thread either stops and passes, or drops the CPU load, lets the screen sleep,
 * shows a countdown and sets an exact alarm that relaunches this activity with an extra.
 * onNewIntent sees that extra, then stops and passes; onDestroy stops discharging and cancels the
 * alarm.
 */
package com.oplus.engineermode.aging.agingcase.foreground.charge;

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
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.agingcase.foreground.AgingCaseBase;
import com.oplus.engineermode.aging.setting.DischargeAgingSetting;
import com.oplus.engineermode.charge.base.BatteryProperties;
import com.oplus.engineermode.charge.base.BatteryPropertiesListener;
import com.oplus.engineermode.charge.base.ChargeModule;
import com.oplus.engineermode.charge.base.ChargerTestUtils;
import com.oplus.engineermode.charge.base.FillCPUThreadObject;
import com.oplus.engineermode.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Discharge aging case.
 */
public class DischargeAgingCase extends AgingCaseBase {
    private static final String TAG = "DischargeAgingCase";
    /**
     * Boolean extra put on the alarm's intent; onNewIntent treats it being true as the end of the
     * calm-down wait.
     */
    private static final String EXTRA_CALM_DOWN_TIMES_UP = "extra_calm_down_times_up";

    /**
     * Charge protection switch state read in startDischarging; -1 means nothing is saved, so
     * stopDischarging writes a value back at most once per session.
     */
    private int mLastChargeProtectionModeSwitch = -1;
    /**
     * Guards start and stop so each body runs once per session; repeated calls only log.
     */
    private boolean mDischarging;
    /**
     * Samples since start, reset on each start; drives the cycle that moves the readout around the
     * screen.
     */
    private int mDisplaySampleCount;
    private LinearLayout mLinearLayout;
    private TextView mTextView;
    private Chronometer mChronometer;

    private int mDischargeTarget;
    /**
     * Set on the main thread once the target is reached with calm-down enabled; from then on the
     * listener only forces the screen off and no longer adjusts CPU load.
     */
    private boolean mIsCalmDownProcess;
    private boolean mCalmDownProcessEnable;
    private int mCalmDownDurationInSecond;
    private PowerManager mPowerManager;

    private AlarmManager mAlarmManager;
    private PendingIntent mPendingIntent;

    /**
     * Sampling interval in milliseconds handed to the charge module.
     */
    private static final int DEFAULT_SAMPLE_DELAY = 2000;
    private static final int DEFAULT_DISCHARGE_FILL_CPU_THREAD_AMOUNT = 20;
    /**
     * With the counter starting at 0, three low-current samples in a row take it to -1, -2, -3,
     * which adds a thread; one high-current sample reaching 1 removes one. Both events reset the
     * counter to 0.
     */
    private static final int DEFAULT_DISCHARGE_CREATE_THREAD_THRESHOLD = -3;
    private static final int DEFAULT_DISCHARGE_REDUCE_THREAD_THRESHOLD = 1;

    /**
     * Signed counter: low-current samples push it negative, high-current samples push it positive,
     * so mixed samples pull it back toward zero. It is not reset by startDischarging.
     */
    private int mCurrentSampleCount;
    /**
     * Used as a stack, so the newest thread is stopped first; stopDischarging sets it to null and
     * startDischarging creates a new one.
     */
    private List<FillCPUThreadObject> mFillCPUThreadObjectList;
    private ChargeModule mChargeModule;

    @Override
    protected String getAgingItemName() {
        return DischargeAgingSetting.getInstance().getAgingItemName();
    }

    @Override
    protected void initAgingSetting() {
        // All three values come from the current item's aging setting; they must be loaded before
        // startDischarging uses the target.
        mDischargeTarget = DischargeAgingSetting.getInstance().getDischargeTarget(getAgingItemSetting());
        mCalmDownDurationInSecond = DischargeAgingSetting.getInstance()
                .getCalmDownProcessDuration(getAgingItemSetting());
        mCalmDownProcessEnable = DischargeAgingSetting.getInstance().getCalmDownProcessSwitch(getAgingItemSetting());
        Log.i(TAG, "mDischargeTarget = " + mDischargeTarget);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLinearLayout = new LinearLayout(this);
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mLinearLayout.setGravity(Gravity.TOP);
        mTextView = new TextView(this);
        mTextView.setTextSize(28f);
        mLinearLayout.addView(mTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mChronometer = new Chronometer(this);
        mChronometer.setVisibility(View.INVISIBLE);
        mChronometer.setTextSize(28f);
        mLinearLayout.addView(mChronometer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(mLinearLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Alarm manager schedules the calm-down wake-up; power manager forces the screen off
        // during calm-down.
        mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mChargeModule = ChargeModule.getInstance();
    }

    @Override
    protected void handleLaunchRequest(String launchRequest) {
        super.handleLaunchRequest(launchRequest);
        // Discharging begins on the launch request, not in onCreate, so the views and services
        // created there already exist.
        startDischarging();
    }

    /**
     * The aging time limit triggers nothing here; a pass only comes from reaching the target or
     * from the calm-down alarm.
     */
    @Override
    protected void onAgingTimesUp() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only an intent carrying the extra as true ends the test; other new intents leave it
        // running.
        if (intent != null && intent.getBooleanExtra(EXTRA_CALM_DOWN_TIMES_UP, false)) {
            Log.i(TAG, "times up wake up by alarm");
            // Stop first so the listener, module target and CPU threads are released before the
            // pass is reported.
            stopDischarging();
            onAgingPass();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mChronometer != null) {
            mChronometer.stop();
        }
        // Both calls check their own state, so they do nothing if discharging already stopped or
        // no alarm is pending.
        stopDischarging();
        cancelAlarm();
    }

    private void startDischarging() {
        Log.i(TAG, "startDischarging");
        if (!mDischarging) {
            mDischarging = true;
            mDisplaySampleCount = 0;
            // A new list is needed because stopDischarging nulls the previous one.
            mFillCPUThreadObjectList = new ArrayList<>();

            mLastChargeProtectionModeSwitch = ChargerTestUtils.getChargeProtectionSwitchState(this);

            mChargeModule.setSampleDelayInMillis(DEFAULT_SAMPLE_DELAY);
            mChargeModule.registerBatteryStatusListener(mBatteryPropertiesListener);
            // The discharge target is passed to the module before the charging process starts.
            mChargeModule.setForegroundCapacityTarget(mDischargeTarget, false);
            mChargeModule.startChargingProcess();
        }
    }

    /**
     * UI updates and the target-reached handling are posted to the main thread; the load
     * adjustment runs directly in the callback.
     */
    private final BatteryPropertiesListener mBatteryPropertiesListener = new BatteryPropertiesListener() {
        @Override
        public void onBatteryStatusChanged(BatteryProperties batteryProperties) {
            mDisplaySampleCount++;
            Log.i(TAG, "fill cpu thread amount : " + mFillCPUThreadObjectList.size()
                    + ", mCurrentSampleCount = " + mCurrentSampleCount
                    + ", batteryProperties = "
                    + batteryProperties.toString());
            // During calm-down, each sample turns the screen off again if something woke it.
            if (mIsCalmDownProcess) {
                if (mPowerManager.isInteractive()) {
                    mPowerManager.goToSleep(SystemClock.uptimeMillis());
                }
            } else if (batteryProperties.mBatteryLevel > mDischargeTarget) {
                // Add CPU load while the current is low, remove it while the current is high
                if (batteryProperties.mBatteryCurrent < 800) {
                    // A current below 800 counts toward adding load; a thread is added only while
                    // fewer than 20 exist.
                    mCurrentSampleCount--;
                    if (mFillCPUThreadObjectList.size() < DEFAULT_DISCHARGE_FILL_CPU_THREAD_AMOUNT
                            && (mCurrentSampleCount <= DEFAULT_DISCHARGE_CREATE_THREAD_THRESHOLD)) {
                        FillCPUThreadObject fillCPUThreadObject = new FillCPUThreadObject();
                        fillCPUThreadObject.startFill();
                        mFillCPUThreadObjectList.add(fillCPUThreadObject);
                        mCurrentSampleCount = 0;
                    }
                } else if (batteryProperties.mBatteryCurrent > 1000) {
                    // A current above 1000 counts toward removing load; values from 800 to 1000
                    // leave the counter unchanged.
                    mCurrentSampleCount++;
                    if (!mFillCPUThreadObjectList.isEmpty()
                            && (mCurrentSampleCount >= DEFAULT_DISCHARGE_REDUCE_THREAD_THRESHOLD)) {
                        // Stop the newest thread before dropping it from the list, so no thread
                        // keeps running unreferenced.
                        mFillCPUThreadObjectList.get(mFillCPUThreadObjectList.size() - 1).stopFill();
                        mFillCPUThreadObjectList.remove(mFillCPUThreadObjectList.size() - 1);
                        mCurrentSampleCount = 0;
                    }
                }
            } else {
                // Reached when the level is at or below the target; the decision to pass or calm
                // down runs on the main thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "discharge done");
                        if (mCalmDownProcessEnable) {
                            mIsCalmDownProcess = true;
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            // Multiplying by 1000L keeps the product in long arithmetic; for a 300
                            // s duration the alarm fires at now plus 300000 ms of elapsed
                            // realtime.
                            setWakeUpAlarm(SystemClock.elapsedRealtime() + mCalmDownDurationInSecond * 1000L);
                            // The list may already be null if discharging was stopped.
                            if (mFillCPUThreadObjectList != null) {
                                for (FillCPUThreadObject threadObject : mFillCPUThreadObjectList) {
                                    threadObject.stopFill();
                                }
                                mFillCPUThreadObjectList.clear();
                            }
                            mChronometer.setVisibility(View.VISIBLE);
                            // A base in the future with countdown mode makes the chronometer show
                            // the time left in the calm-down.
                            mChronometer.setBase(SystemClock.elapsedRealtime()
                                    + mCalmDownDurationInSecond * 1000L);
                            mChronometer.setCountDown(true);
                            mChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                                @Override
                                public void onChronometerTick(Chronometer chronometer) {
                                    long countupTime = SystemClock.elapsedRealtime();
                                    // The tick only logs when the countdown reaches zero; the
                                    // alarm, not the chronometer, ends the test.
                                    if ((chronometer.getBase() <= countupTime)) {
                                        Log.i(TAG, "time's up");
                                    }
                                }
                            });
                            mChronometer.start();
                            if (mPowerManager.isInteractive()) {
                                mPowerManager.goToSleep(SystemClock.uptimeMillis());
                            }
                        } else {
                            // Without calm-down the test passes as soon as the target is reached.
                            stopDischarging();
                            onAgingPass();
                        }
                    }
                });
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Skip view updates once the activity is finishing.
                    if (!isFinishing()) {
                        // The position changes every five samples and cycles through three places:
                        // counts 0 to 4 top, 5 to 9 center, 10 to 14 bottom, then 15 back to top.
                        showBatteryInfo(batteryProperties);
                        // Move the info between top, center and bottom every few samples
                        switch ((mDisplaySampleCount / 5) % 3) {
                            case 0:
                                mLinearLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                                break;
                            case 1:
                                mLinearLayout.setGravity(Gravity.CENTER);
                                break;
                            default:
                                mLinearLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                                break;
                        }
                    }
                }
            });
        }
    };

    private void showBatteryInfo(BatteryProperties batteryProperties) {
        StringBuilder builder = new StringBuilder();
        // The header line shows which phase the test is in.
        if (mIsCalmDownProcess) {
            builder.append(getString(R.string.calm_down_process_message)).append("\n");
        } else {
            builder.append(getString(R.string.discharging_message)).append("\n");
        }
        // Shows the current level against the target, for example "45--30".
        builder.append(getString(R.string.charge_battery_capacity)).append(":").append(
                batteryProperties.mBatteryLevel).append("--").append(mDischargeTarget).append("\n");
        builder.append(getString(R.string.charge_battery_current)).append(":").append(
                batteryProperties.mBatteryCurrent).append("\n");
        builder.append(getString(R.string.charge_battery_temperature)).append(":").append(
                batteryProperties.mBatteryTemperature).append("\n");
        builder.append(getString(R.string.charge_battery_status)).append(":");
        // Status values not listed leave nothing after the colon.
        switch (batteryProperties.mBatteryStatus) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                builder.append("CHARGING");
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                builder.append("DISCHARGING");
                break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                builder.append("NOT_CHARGING");
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                builder.append("FULL");
                break;
            case BatteryManager.BATTERY_STATUS_UNKNOWN:
                builder.append("UNKNOWN");
                break;
        }
        mTextView.setText(builder.toString().trim());
    }

    private void stopDischarging() {
        Log.i(TAG, "stopDischarging");
        if (mDischarging) {
            // Writes back only a state saved by startDischarging, then clears it so it is not
            // written again.
            if (mLastChargeProtectionModeSwitch != -1) {
                ChargerTestUtils.setChargeProtectionSwitchState(this, mLastChargeProtectionModeSwitch);
                mLastChargeProtectionModeSwitch = -1;
            }
            mChargeModule.unregisterBatteryStatusListener(mBatteryPropertiesListener);
            // A target of -1 clears the capacity target set in startDischarging.
            mChargeModule.setForegroundCapacityTarget(-1, false);
            mChargeModule.stopChargingProcess();
            if (mFillCPUThreadObjectList != null) {
                for (FillCPUThreadObject threadObject : mFillCPUThreadObjectList) {
                    threadObject.stopFill();
                }
                mFillCPUThreadObjectList.clear();
                // Set to null so startDischarging creates a fresh list next time.
                mFillCPUThreadObjectList = null;
            }
            mDischarging = false;
        }
    }

    private void setWakeUpAlarm(final long triggerAtMillis) {
        Log.i(TAG, "setWakeUpAlarm triggerAtMillis = " + triggerAtMillis);
        if (mAlarmManager != null) {
            Intent intent = new Intent(this, DischargeAgingCase.class);
            intent.putExtra(EXTRA_CALM_DOWN_TIMES_UP, true);
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so only
            // the newest wake-up carries the extra.
            mPendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
            // ELAPSED_REALTIME_WAKEUP matches the elapsedRealtime-based trigger time and wakes the
            // device while the screen is off.
            mAlarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMillis, mPendingIntent);
        }
    }

    /**
     * Cancel alarm.
     */
    public void cancelAlarm() {
        Log.i(TAG, "cancelAlarm");
        // Cancels only a pending intent set by setWakeUpAlarm, then clears it so repeated calls do
        // nothing.
        if (mAlarmManager != null && mPendingIntent != null) {
            mAlarmManager.cancel(mPendingIntent);
            mPendingIntent = null;
        }
    }
}
