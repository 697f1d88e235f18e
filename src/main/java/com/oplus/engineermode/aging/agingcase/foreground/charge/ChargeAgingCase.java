/*
 * Runs a charge aging step in the foreground: it reads the charge target and charger options,
 * turns the charge protection switch off, and registers a battery listener with ChargeModule until
 * the level reaches the target. Between 30 and 60 seconds after start, each battery sample checks
 * the charger type against the enabled charger kinds and skips the case if none match. Reaching
 * the target either passes at once or starts a calm-down phase: the screen sleeps, a countdown
 * shows, and an exact alarm relaunches this activity so onNewIntent can stop charging and pass.
 * startCharging and stopCharging share the mCharging guard, so their bodies run once per session,
 * and stopCharging undoes what startCharging changed.
 */
package com.oplus.engineermode.aging.agingcase.foreground.charge;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.agingcase.foreground.AgingCaseBase;
import com.oplus.engineermode.aging.setting.ChargeAgingSetting;
import com.oplus.engineermode.aging.utils.TimeStampUtils;
import com.oplus.engineermode.charge.base.BatteryProperties;
import com.oplus.engineermode.charge.base.BatteryPropertiesListener;
import com.oplus.engineermode.charge.base.ChargeModule;
import com.oplus.engineermode.charge.base.ChargerTestUtils;
import com.oplus.engineermode.impl.IPowerManagerImpl;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.device.config.DevicesFeatureOptions;

import java.util.Locale;

public class ChargeAgingCase extends AgingCaseBase {

    private static final String TAG = "ChargeAgingCase";
    /**
     * Bounds, in milliseconds since start, of the window in which battery samples are used to
     * classify the charger; a sample at 45 s is checked, while samples at 20 s or 70 s are ignored
     * for that purpose.
     */
    private static final int FAST_CHG_DETECT_TIMEOUT_IN_MILLIS_MIN = 30000;
    private static final int FAST_CHG_DETECT_TIMEOUT_IN_MILLIS_MAX = 60000;
    /**
     * Boolean extra placed on the alarm's intent; onNewIntent treats it as the end of the
     * calm-down phase.
     */
    private static final String EXTRA_CALM_DOWN_TIMES_UP = "extra_calm_down_times_up";

    private int mChargeTarget;
    private int mDisplaySampleCount;
    /**
     * Switch state saved by startCharging for stopCharging to restore; -1 means nothing is saved.
     */
    private int mLastChargeProtectionModeSwitch = -1;
    /**
     * Guards startCharging and stopCharging so repeated calls do nothing until the other one has
     * run.
     */
    private boolean mCharging;
    /**
     * Set on the main thread once the target is reached with calm-down enabled; from then on the
     * listener only keeps the screen asleep instead of checking completion or the charger.
     */
    private boolean mIsCalmDownProcess;
    private boolean mCalmDownProcessEnable;
    private boolean mIsNormalChargerSupport;
    private boolean mIsVOOCChargerSupport;
    private boolean mIsSVOOCChargerSupport;
    private boolean mIsWirelessChargerSupport;
    private boolean mIsUFCSChargerSupport;
    private int mCalmDownDurationInSecond;
    private boolean mChargeFullEnable;
    private boolean mChargeFullEnableForWireless;
    /**
     * Full-charge requirement actually in force; it starts as mChargeFullEnable and is replaced by
     * the wireless flag when a wireless charger is detected, and stopCharging reads it to decide
     * whether to stop the charging process.
     */
    private boolean mRealChargeFullEnable;
    /**
     * elapsedRealtime at start, the base for the charger detection window.
     */
    private long mStartTimeStamp;

    private LinearLayout mLinearLayout;
    private TextView mTextView;
    private Chronometer mChronometer;

    private AlarmManager mAlarmManager;
    private PendingIntent mPendingIntent;
    private PowerManager.WakeLock mWakeLock;
    private PowerManager mPowerManager;

    private ChargeModule mChargeModule;

    @Override
    protected void initAgingSetting() {
        mChargeTarget = ChargeAgingSetting.getInstance().getChargeTarget(getAgingItemSetting());
        mCalmDownDurationInSecond = ChargeAgingSetting.getInstance().getCalmDownProcessDuration(getAgingItemSetting());
        mCalmDownProcessEnable = ChargeAgingSetting.getInstance().getCalmDownProcessSwitch(getAgingItemSetting());
        mIsNormalChargerSupport = ChargeAgingSetting.getInstance().isNormalChargerSupport(getAgingItemSetting());
        mIsVOOCChargerSupport = ChargeAgingSetting.getInstance().isVOOCChargerSupport(getAgingItemSetting());
        mIsSVOOCChargerSupport = ChargeAgingSetting.getInstance().isSVOOCChargerSupport(getAgingItemSetting());
        mIsWirelessChargerSupport = ChargeAgingSetting.getInstance().isWirelessChargerSupport(getAgingItemSetting());
        mIsUFCSChargerSupport = ChargeAgingSetting.getInstance().isUFCSChargerSupport(getAgingItemSetting());
        mChargeFullEnable = ChargeAgingSetting.getInstance().getChargeFull(getAgingItemSetting());
        mChargeFullEnableForWireless = ChargeAgingSetting.getInstance().getChargeFullForWireless(getAgingItemSetting());
        // A full-charge requirement is kept only for a 100 target; with a target of 80 both flags
        // become false, so a level of 80 or more completes the charge regardless of battery
        // status.
        if (mChargeTarget != 100) {
            mChargeFullEnable = false;
            mChargeFullEnableForWireless = false;
        }
        Log.i(TAG, "mChargeTarget = " + mChargeTarget
                + ", mChargeFullEnable = " + mChargeFullEnable
                + ", mCalmDownProcessEnable = " + mCalmDownProcessEnable
                + ", mChargeFullEnableForWireless = " + mChargeFullEnableForWireless);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is built in code: a status text on top and a countdown below it.
        mLinearLayout = new LinearLayout(this);
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mLinearLayout.setGravity(Gravity.TOP);

        mTextView = new TextView(this);
        mTextView.setTextSize(28);
        mLinearLayout.addView(mTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        mChronometer = new Chronometer(this);
        // Hidden until the calm-down phase shows it.
        mChronometer.setVisibility(View.INVISIBLE);
        mChronometer.setTextSize(28);
        mLinearLayout.addView(mChronometer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(mLinearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // Alarm and power services are used later for the wake-up alarm and for putting the screen
        // to sleep and waking it.
        mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
        mChargeModule = ChargeModule.getInstance();
    }

    @Override
    protected void handleLaunchRequest(String agingCaseClassName) {
        super.handleLaunchRequest(agingCaseClassName);
        // Charging begins as soon as the case is launched.
        startCharging();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the wake-up alarm sets this extra, so other new intents leave the case running.
        if (intent != null && intent.getBooleanExtra(EXTRA_CALM_DOWN_TIMES_UP, false)) {
            Log.i(TAG, "times up wake up by alarm");
            stopCharging();
            onAgingPass();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown stops the countdown, cancels a pending alarm so it cannot relaunch the
        // activity, and stops charging if it is still active.
        if (mChronometer != null) {
            mChronometer.stop();
        }
        cancelAlarm();
        stopCharging();
    }

    @Override
    protected String getAgingItemName() {
        return ChargeAgingSetting.getInstance().getAgingItemName();
    }

    /**
     * Nothing happens at times-up; the case ends from battery level, the calm-down alarm or a
     * skip.
     */
    @Override
    protected void onAgingTimesUp() {

    }

    private void startCharging() {
        Log.i(TAG, "startCharging");
        // A second launch while charging is ignored, which keeps the saved protection state from
        // being overwritten by 0.
        if (!mCharging) {
            mCharging = true;
            mStartTimeStamp = SystemClock.elapsedRealtime();
            mWakeLock = IPowerManagerImpl.newWakeLock(this, PowerManager.PARTIAL_WAKE_LOCK,
                    "ChargeAgingCase");
            // The partial wake lock times out after 60 s, covering the detection window; it is
            // released early once a valid charger is seen.
            mWakeLock.acquire(1000 * 60);

            // The current protection switch is saved before being set to 0, and stopCharging
            // writes the saved value back.
            mLastChargeProtectionModeSwitch = ChargerTestUtils.getChargeProtectionSwitchState(this);
            ChargerTestUtils.setChargeProtectionSwitchState(this, 0);

            // The sample count drives both logging and the display rotation, so each session
            // starts from zero.
            mDisplaySampleCount = 0;
            mChargeModule.registerBatteryStatusListener(mBatteryPropertiesListener);

            // The effective flag is reset on each start because a wireless charger may have
            // replaced it in a previous session.
            mRealChargeFullEnable = mChargeFullEnable;
            mChargeModule.setForegroundCapacityTarget(mChargeTarget, mRealChargeFullEnable);
            mChargeModule.startChargingProcess();
        }
    }

    private final BatteryPropertiesListener mBatteryPropertiesListener =
            new BatteryPropertiesListener() {
                @Override
                public void onBatteryStatusChanged(final BatteryProperties batteryProperties) {
                    mDisplaySampleCount++;
                    Log.i(TAG, "mDisplaySampleCount = " + mDisplaySampleCount
                            + "batteryProperties = " + batteryProperties.toString());

                    if (!mIsCalmDownProcess) {
                        // Completion needs level at or above target and, when full charge is
                        // required, status FULL; with target 100 and full required, level 100
                        // while still CHARGING does not complete.
                        if (batteryProperties.mBatteryLevel >= mChargeTarget
                                && (!mRealChargeFullEnable
                                || batteryProperties.mBatteryStatus
                                == BatteryManager.BATTERY_STATUS_FULL)) {
                            // Window, alarm and view changes are posted to the main looper.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i(TAG, "charge done");
                                    if (mCalmDownProcessEnable) {
                                        // Set first so later battery samples go to the calm-down
                                        // branch.
                                        mIsCalmDownProcess = true;
                                        // Lets the screen turn off during calm-down.
                                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                        // Alarm time is now plus the duration; a 600 s duration
                                        // sets it 600000 ms ahead on the elapsed-realtime clock.
                                        setWakeUpAlarm(SystemClock.elapsedRealtime()
                                                + mCalmDownDurationInSecond * 1000L);

                                        mChronometer.setVisibility(View.VISIBLE);
                                        // A base in the future with count-down mode makes the
                                        // chronometer show the remaining calm-down time.
                                        mChronometer.setBase(SystemClock.elapsedRealtime()
                                                + mCalmDownDurationInSecond * 1000L);
                                        mChronometer.setCountDown(true);
                                        mChronometer.setOnChronometerTickListener(
                                                new Chronometer.OnChronometerTickListener() {
                                                    @Override
                                                    public void onChronometerTick(
                                                            Chronometer chronometer) {
                                                        // The tick listener only logs; the alarm, not the
                                                        // chronometer, ends the phase.
                                                        if (chronometer.getBase()
                                                                <= SystemClock.elapsedRealtime()) {
                                                            Log.i(TAG, "time's up");
                                                        }
                                                    }
                                                });
                                        mChronometer.start();

                                        // Puts the screen to sleep right away when it is on.
                                        if (mPowerManager.isInteractive()) {
                                            mPowerManager.goToSleep(SystemClock.uptimeMillis());
                                        }
                                    } else {
                                        // Without calm-down the case ends as soon as the target is
                                        // met.
                                        stopCharging();
                                        onAgingPass();
                                    }
                                }
                            });
                        } else {
                            // Time since startCharging, compared against the detection window.
                            final long timePassed = SystemClock.elapsedRealtime() - mStartTimeStamp;
                            if (timePassed > FAST_CHG_DETECT_TIMEOUT_IN_MILLIS_MIN
                                    && timePassed < FAST_CHG_DETECT_TIMEOUT_IN_MILLIS_MAX) {
                                // The overview records time stamp, AC state, wireless state where
                                // the device supports wireless, and fast charger type.
                                if (!DevicesFeatureOptions.isWirelessSupport()) {
                                    mAgingOverview = String.format(Locale.US,
                                            "ts=%s\nac=%s\nfastChgType=%d",
                                            TimeStampUtils.getSimpleCurrentTimeStamp(),
                                            batteryProperties.mChargerAcOnline,
                                            batteryProperties.mFastChargerType);
                                } else {
                                    mAgingOverview = String.format(Locale.US,
                                            "ts=%s\nac=%s, wireless=%s\nfastChgType=%d",
                                            TimeStampUtils.getSimpleCurrentTimeStamp(),
                                            batteryProperties.mChargerAcOnline,
                                            batteryProperties.mChargerWirelessOnline,
                                            batteryProperties.mFastChargerType);
                                }

                                // A charger is valid when AC is online with an enabled type (VOOC
                                // with type 1, SVOOC with type 2, normal with type 0, 3 or 4),
                                // when wireless is online and enabled, or when UFCS is enabled
                                // with type 6, which does not need AC online.
                                if ((batteryProperties.mChargerAcOnline
                                        && (mIsVOOCChargerSupport
                                        && batteryProperties.mFastChargerType == 1
                                        || mIsSVOOCChargerSupport
                                        && batteryProperties.mFastChargerType == 2
                                        || mIsNormalChargerSupport
                                        && (batteryProperties.mFastChargerType == 0
                                        || batteryProperties.mFastChargerType == 3
                                        || batteryProperties.mFastChargerType == 4)))
                                        || (mIsWirelessChargerSupport
                                        && batteryProperties.mChargerWirelessOnline)
                                        || (mIsUFCSChargerSupport
                                        && batteryProperties.mFastChargerType == 6)) {
                                    Log.i(TAG, "valid charger found, keep charge aging");
                                    // On a wireless charger the wireless full-charge flag takes
                                    // over and the target is set again with it.
                                    if (mIsWirelessChargerSupport
                                            && batteryProperties.mChargerWirelessOnline) {
                                        mRealChargeFullEnable = mChargeFullEnableForWireless;
                                        mChargeModule.setForegroundCapacityTarget(mChargeTarget,
                                                mRealChargeFullEnable);
                                    }
                                    // A valid charger means the detection wake lock is no longer
                                    // needed.
                                    if (mWakeLock != null && mWakeLock.isHeld()) {
                                        mWakeLock.release();
                                    }
                                } else {
                                    // No enabled charger matched, so the case is skipped on the
                                    // main thread.
                                    Log.i(TAG, "invalid charger, skip charge aging case");
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            onAgingSkip();
                                        }
                                    });
                                }
                            }
                        }
                    } else {
                        // During calm-down each battery sample puts the screen back to sleep if it
                        // was turned on.
                        if (mPowerManager.isInteractive()) {
                            mPowerManager.goToSleep(SystemClock.uptimeMillis());
                        }
                    }

                    // The text refresh runs on the UI thread for every sample and is skipped once
                    // the activity is finishing.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                showBatteryInfo(batteryProperties);
                                // Move the text around periodically to avoid screen burn-in
                                switch ((mDisplaySampleCount / 5) % 3) {
                                    // Position changes every five samples and cycles through three
                                    // spots: counts 0 to 4 sit at top, 5 to 9 at center, 10 to 14
                                    // at bottom, and 15 returns to top.
                                    case 0:
                                        mLinearLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                                        break;
                                    case 1:
                                        mLinearLayout.setGravity(Gravity.CENTER);
                                        break;
                                    case 2:
                                    default:
                                        mLinearLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                                        break;
                                }
                            }
                        }
                    });
                }
            };

    /**
     * Builds the status text: a header for the phase or charger kind, then capacity as
     * level=>target, current, temperature and status name.
     */
    private void showBatteryInfo(BatteryProperties batteryProperties) {
        StringBuilder stringBuilder = new StringBuilder();
        if (mIsCalmDownProcess) {
            stringBuilder.append(getString(R.string.calm_down_process_message)).append("\n");
        } else {
            // The SVOOC header needs AC online with type 2; otherwise wireless online picks the
            // wireless header, and anything else gets the plain charging header.
            if (batteryProperties.mChargerAcOnline && batteryProperties.mFastChargerType == 2) {
                stringBuilder.append(getString(R.string.svooc_charging_message)).append("\n");
            } else if (batteryProperties.mChargerWirelessOnline) {
                stringBuilder.append(getString(R.string.wireless_charging_message)).append("\n");
            } else {
                stringBuilder.append(getString(R.string.charging_message)).append("\n");
            }
        }
        stringBuilder.append(getString(R.string.charge_battery_capacity)).append(":")
                .append(batteryProperties.mBatteryLevel).append("=>").append(mChargeTarget)
                .append("\n");
        stringBuilder.append(getString(R.string.charge_battery_current)).append(":")
                .append(batteryProperties.mBatteryCurrent).append("\n");
        stringBuilder.append(getString(R.string.charge_battery_temperature)).append(":")
                .append(batteryProperties.mBatteryTemperature).append("\n");
        stringBuilder.append(getString(R.string.charge_battery_status)).append(":");
        // Status values not listed here leave nothing after the colon.
        switch (batteryProperties.mBatteryStatus) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                stringBuilder.append("CHARGING");
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                stringBuilder.append("DISCHARGING");
                break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                stringBuilder.append("NOT_CHARGING");
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                stringBuilder.append("FULL");
                break;
            case BatteryManager.BATTERY_STATUS_UNKNOWN:
                stringBuilder.append("UNKNOWN");
                break;
        }
        // Trimming drops the trailing newline left by the last line when no status name was
        // appended.
        mTextView.setText(stringBuilder.toString().trim());
    }

    private void stopCharging() {
        Log.i(TAG, "stopCharging");
        if (mCharging) {
            // The saved switch is restored once and then marked as not saved.
            if (mLastChargeProtectionModeSwitch != -1) {
                ChargerTestUtils.setChargeProtectionSwitchState(this,
                        mLastChargeProtectionModeSwitch);
                mLastChargeProtectionModeSwitch = -1;
            }

            // Wakes the screen, which calm-down may have put to sleep.
            mPowerManager.wakeUp(SystemClock.uptimeMillis(),
                    PowerManager.WAKE_REASON_APPLICATION,
                    PowerManager.wakeReasonToString(PowerManager.WAKE_REASON_APPLICATION));
            mChargeModule.unregisterBatteryStatusListener(mBatteryPropertiesListener);
            // A target of -1 with no full requirement is passed to clear the foreground capacity
            // target.
            mChargeModule.setForegroundCapacityTarget(-1, false);
            // When a full charge was required the charging process is left running; otherwise it
            // is stopped.
            if (!mRealChargeFullEnable) {
                mChargeModule.stopChargingProcess();
            }
            mCharging = false;
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }
    }

    /**
     * Schedules an exact wake-up alarm on the elapsed-realtime clock that starts this activity
     * with the calm-down extra; request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse
     * one PendingIntent, which cancelAlarm later needs.
     */
    private void setWakeUpAlarm(long whenToWake) {
        Log.i(TAG, "setWakeUpAlarm triggerAtMillis = " + whenToWake);
        if (mAlarmManager != null) {
            Intent intent = new Intent(this, ChargeAgingCase.class);
            intent.putExtra(EXTRA_CALM_DOWN_TIMES_UP, true);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            mPendingIntent = PendingIntent.getActivity(this, 0, intent, flags);
            mAlarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, whenToWake,
                    mPendingIntent);
        }
    }

    /**
     * Cancels only an alarm set by setWakeUpAlarm, then clears the reference so repeated calls do
     * nothing.
     */
    public void cancelAlarm() {
        Log.i(TAG, "cancelAlarm");
        if (mAlarmManager != null && mPendingIntent != null) {
            mAlarmManager.cancel(mPendingIntent);
            mPendingIntent = null;
        }
    }
}
