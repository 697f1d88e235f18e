/*
 * Runs a wireless charging test screen in one of three modes picked by the TestMode intent extra:
 * normal, fast or reverse. The matching charger switch is turned on in onCreate and off in
 * onDestroy. A BatteryMonitor started in onResume hands BatteryProperties snapshots to a listener,
 * which posts them to a main-looper Handler. The handler refreshes the views, builds a bit mask
 * with ChargerTestUtils and compares it with the mode's target mask to show pass or fail. While a
 * charger is online or reverse charging runs, a single-thread scheduler asks for a sample every
 * second. A second chain of handler messages polls receive and transmit power, sums five nonzero
 * samples and saves their averages to a file.
 */
package com.oplus.engineermode.charge.modeltest;

import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.charge.base.BatteryMonitor;
import com.oplus.engineermode.charge.base.BatteryProperties;
import com.oplus.engineermode.charge.base.BatteryPropertiesListener;
import com.oplus.engineermode.charge.base.ChargerTestUtils;
import com.oplus.engineermode.charge.base.WirelessPowerInfo;
import com.oplus.engineermode.device.config.DevicesFeatureOptions;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.charge.utils.OplusChargerHelper;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class WirelessBatteryInfoShow extends ModelTestItemBaseActivity {
    private static final String TAG = "WirelessBatteryInfoShow";

    /**
     * Handler message codes. UPDATE_BATTERY_STATUS carries a BatteryProperties snapshot in obj.
     * REFRESH_RESULT carries the verdict in arg1: 1 is pass and 0 is fail.
     * ACHIEVE_WIRELESS_POWER_INFO (3) drives the power-sampling loop.
     */
    private static final int UPDATE_BATTERY_STATUS = 1;
    private static final int REFRESH_RESULT = 2;

    private static final int STANDARD_BATTERY = 1;

    /**
     * States sent through setWirelessTXEnable: open in onCreate and close in onDestroy, only in
     * reverse mode (38).
     */
    private static final String WIRELESS_CLOSE_REVERSE = "0";
    private static final String WIRELESS_OPEN_REVERSE = "1";

    /**
     * States sent through setWirelessIdtAdcTest: open in onCreate and close in onDestroy, only in
     * fast mode (37).
     */
    private static final String WIRELESS_FAST_CLOSE = "0";
    private static final String WIRELESS_FAST_OPEN = "1";

    private static final long SECOND_IN_MILLIS = 1000;
    /**
     * Delay before the first power sample after reverse status 1. Retries and later samples wait a
     * fiftieth of it, 10000 / 50 = 200 ms.
     */
    private static final long TEN_SECOND_IN_MILLIS = 10000;
    /**
     * Values passed to setChargeEMMode, only when the device supports EM mode: enable in onResume,
     * disable in onPause.
     */
    private static final String EM_MODE_ENABLE = "1";
    private static final String EM_MODE_DISABLE = "0";
    /**
     * Values of the TestMode extra matched in onCreate. A missing or unmatched value leaves the
     * mode at 38 and the target mask at 0. With mask 0, (0 & currentMask) == 0 holds for every
     * update, so pass is posted unless mStopChargeTest is set.
     */
    private static final String EXTRA_WIRELESS_REVERSE_MODE = "Wireless_Reverse_Charger";
    private static final String EXTRA_WIRELESS_FAST_MODE = "Wireless_Fast_Charger";
    private static final String EXTRA_WIRELESS_NORMAL_MODE = "Wireless_Normal_Charger";
    private static final int ACHIEVE_WIRELESS_POWER_INFO = 3;
    /**
     * Number of nonzero power samples to average. mWirelessPowerInfoTime reaches 5 after the last
     * sample and 6 once the averages are saved. Both restart paths need it at or below 5, so
     * reaching 6 ends all polling.
     */
    private static final int WIRELESS_POWER_INFO_TIMES = 5;
    // 36: wireless normal, 37: wireless fast, 38: wireless reverse
    private int mChargerMode = 38;
    /**
     * Target bits for the mode, set in onCreate. A pass needs every one of these bits present in
     * the mask computed from an update.
     */
    private int mChargerTestMask;
    /**
     * Set in onPause and cleared in onResume. While true, the listener posts nothing and the
     * handler drops battery updates that were already queued.
     */
    private boolean mPauseTest = false;
    private TextView mBatteryCapShow, mBatteryVolShow, mChargerVolShow, mChargerElecShow, mBatteryTypeShow,
            mChargerTypeShow, mRxFirmwareShow, mFastChargerShow, mResult, mTxFirmwareShow, mChargerStatusShow,
            mSubCurrentShow, mChargerOutputCurrentShow, mChargeVolTitle, mChargerPower, mWirelessChargePowerInfo,
            mChargerElecTitle, mDeviated, mRXCurrent, mChargingMode, mReserveChargeTV, mDualCPCurrentShow,
            mDualCPCurrentDeltaShow;
    /**
     * Running sums of the accepted receive and transmit power samples. They are divided by
     * WIRELESS_POWER_INFO_TIMES when shown and saved as averages.
     */
    private float mWirelessRX = 0;
    private float mWirelessTX = 0;
    /**
     * Latest reverse output current in A and voltage in V, taken from each update. Their product
     * is shown as power. Multiplied by 1000, the product serves as transmit power in reverse mode.
     */
    private float mWirelessReverseIOUT = 0;
    private float mWirelessReverseVOUT = 0;
    private int mWirelessPowerInfoTime = 0;
    /**
     * Scheduler created at the end of onCreate and shut down in onDestroy. mScheduledFuture holds
     * the one repeating sample task and is null when none runs. Every scheduling site checks it
     * for null first, so at most one task runs at a time.
     */
    private ScheduledExecutorService mScheduledExecutorService;
    private ScheduledFuture<?> mScheduledFuture;
    /**
     * A new monitor is made in each onResume and stopped in each onPause, so only the field's
     * current instance is live.
     */
    private BatteryMonitor mBatteryMonitor;
    /**
     * Set when the battery level is too low or a charger with a nonzero fast type is found. While
     * set, no pass or fail is posted. It is cleared only by an update with no charger online.
     */
    private boolean mStopChargeTest;
    /**
     * Runs on the main looper, so all view and field changes below happen on one thread. The
     * scheduler thread only calls triggerSample, and the resulting snapshot comes back here
     * through the listener.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage msg.what : " + msg.what);
            // A battery update first refreshes every shown value, then judges pass or fail at the
            // end.
            if (UPDATE_BATTERY_STATUS == msg.what) {
                if (mPauseTest) {
                    Log.i(TAG, "test stopped");
                    return;
                }
                if (msg.obj != null) {
                    BatteryProperties batteryProperties = (BatteryProperties) msg.obj;

                    // The mask depends on both the mode and the snapshot. The checks below test
                    // single bits of it, and the final verdict compares it with the target mask.
                    int currentMask = ChargerTestUtils.getWirelessChargerTestMark(mChargerMode, batteryProperties);
                    Log.i(TAG, String.format(Locale.US, "targetMask=%s, currentMask=%s",
                            Integer.toBinaryString(mChargerTestMask), Integer.toBinaryString(currentMask)));

                    mBatteryCapShow.setText(String.format(Locale.US, "%d%%", batteryProperties.mBatteryLevel));

                    // bit 0x4: battery level too low, bit 0x2000 lifts the level limit
                    if ((0 != (currentMask & 0x4))
                            && (0 == (currentMask & 0x2000))) {
                        Log.i(TAG, "battery level out of range");
                        mBatteryCapShow.setTextColor(Color.RED);
                        mResult.setVisibility(View.VISIBLE);
                        mResult.setText(getResources().getString(R.string.sv_charge_battery_level_too_low));
                        mResult.setTextColor(Color.RED);
                        // Blocks any verdict until the charger is removed and an update with
                        // nothing online clears the flag.
                        mStopChargeTest = true;
                    }

                    if (batteryProperties.mBatteryStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
                        mChargerStatusShow.setText(R.string.battery_info_status_charging);
                    } else {
                        // Any state other than charging hides the result view. This includes a
                        // low-level warning shown earlier in this same update.
                        mResult.setVisibility(View.INVISIBLE);
                        if (batteryProperties.mBatteryStatus == BatteryManager.BATTERY_STATUS_DISCHARGING) {
                            mChargerStatusShow.setText(R.string.battery_info_status_discharging);
                        } else if (batteryProperties.mBatteryStatus == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
                            mChargerStatusShow.setText(R.string.battery_info_status_not_charging);
                        } else if (batteryProperties.mBatteryStatus == BatteryManager.BATTERY_STATUS_FULL) {
                            mChargerStatusShow.setText(R.string.battery_info_status_full);
                        } else {
                            mChargerStatusShow.setText(R.string.battery_info_status_unknown);
                        }
                    }
                    // Shows the main and sub charge-pump currents and their difference. For
                    // example, 1200 and 1100 show as 1200/1100mA and 100mA.
                    if (DevicesFeatureOptions.isWirelessDualChargePumpSupport()) {
                        mDualCPCurrentShow.setText(String.format(Locale.US, "%d/%dmA",
                                batteryProperties.mMainCPCurrent, batteryProperties.mSubCPCurrent));
                        mDualCPCurrentDeltaShow.setText(String.format(Locale.US, "%dmA",
                                batteryProperties.mMainCPCurrent - batteryProperties.mSubCPCurrent));
                    }

                    // Charger sources are checked in this order: AC, then USB, then wireless. Only
                    // AC and wireless start the one-second sample task. With nothing online, the
                    // task is cancelled and the stop flag is cleared.
                    if (batteryProperties.mChargerAcOnline) {
                        if (null == mScheduledFuture) {
                            // Both the initial delay and the period are one second. The task only
                            // asks the monitor for a sample and never touches views.
                            mScheduledFuture = mScheduledExecutorService.scheduleWithFixedDelay(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mBatteryMonitor != null) {
                                                mBatteryMonitor.triggerSample();
                                            }
                                        }
                                    }, 1, 1, TimeUnit.SECONDS);
                        }
                        // An empty charger type shows the bare AC label. Otherwise the type
                        // follows in brackets, as label(type).
                        if (TextUtils.isEmpty(batteryProperties.mChargerType)) {
                            mChargerTypeShow.setText(getString(R.string.battery_info_status_charging_ac));
                        } else {
                            mChargerTypeShow.setText(String.format(Locale.US, "%s(%s)",
                                    getString(R.string.battery_info_status_charging_ac), batteryProperties.mChargerType));
                        }
                        mChargerTypeShow.setVisibility(View.VISIBLE);
                    } else if (batteryProperties.mChargerUsbOnline) {
                        if (TextUtils.isEmpty(batteryProperties.mChargerType)) {
                            mChargerTypeShow.setText(getString(R.string.battery_info_status_charging_usb));
                        } else {
                            mChargerTypeShow.setText(String.format(Locale.US, "%s(%s)",
                                    getString(R.string.battery_info_status_charging_usb), batteryProperties.mChargerType));
                        }
                        mChargerTypeShow.setVisibility(View.VISIBLE);
                    } else if (batteryProperties.mChargerWirelessOnline) {
                        // This is written on every update that reports wireless online, not only
                        // the first.
                        OplusChargerHelper.setChargerFactoryModeTest("6");
                        if (null == mScheduledFuture) {
                            mScheduledFuture = mScheduledExecutorService.scheduleWithFixedDelay(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mBatteryMonitor != null) {
                                                mBatteryMonitor.triggerSample();
                                            }
                                        }
                                    }, 1, 1, TimeUnit.SECONDS);
                        }
                        mChargerTypeShow.setText(getString(R.string.battery_info_status_charging_wireless));
                        mChargerTypeShow.setVisibility(View.VISIBLE);
                    } else {
                        // Cancelling with true interrupts a sample in progress. Nulling the field
                        // lets the next charger insertion schedule a fresh task.
                        if (null != mScheduledFuture) {
                            mScheduledFuture.cancel(true);
                            mScheduledFuture = null;
                        }
                        // Unplugging clears the stop flag, so the next charger inserted is judged
                        // again from scratch.
                        mStopChargeTest = false;
                        mChargerTypeShow.setVisibility(View.INVISIBLE);
                    }
                    Log.d(TAG, "mChargingMode:" + batteryProperties.mChargingMode);
                    // Codes 1, 5 and 6 map to named charging modes, and any other code shows
                    // unknown. The row holding this view is made visible only in normal mode (36).
                    switch (batteryProperties.mChargingMode) {
                        case 1:
                            mChargingMode.setText(R.string.charging_mode_air_vooc);
                            break;
                        case 5:
                            mChargingMode.setText(R.string.charging_mode_BPP);
                            break;
                        case 6:
                            mChargingMode.setText(R.string.charging_mode_EPP);
                            break;
                        default:
                            mChargingMode.setText(R.string.charging_mode_unknown);
                            break;
                    }
                    // Reverse status: 1 shows charging in green, 2 shows open and 3 shows close in
                    // red. Other values leave the view unchanged.
                    switch (batteryProperties.mBatteryReverse) {
                        case 1:
                            mReserveChargeTV.setText(R.string.reverse_status_charing);
                            mReserveChargeTV.setTextColor(Color.GREEN);
                            // In reverse mode no charger may be online, so status 1 also starts
                            // the one-second sample task when none is running.
                            if (mChargerMode == 38) {
                                OplusChargerHelper.setChargerFactoryModeTest("6");
                                if (null == mScheduledFuture) {
                                    mScheduledFuture = mScheduledExecutorService.scheduleWithFixedDelay(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mBatteryMonitor != null) {
                                                        mBatteryMonitor.triggerSample();
                                                    }
                                                }
                                            }, 1, 1, TimeUnit.SECONDS);
                                }
                            }
                            // An update that reports status 1 queues a delayed request only while
                            // no request is pending and the averages are not yet saved.
                            if (mWirelessPowerInfoTime <= WIRELESS_POWER_INFO_TIMES
                                    && !mHandler.hasMessages(ACHIEVE_WIRELESS_POWER_INFO)) {
                                mHandler.sendEmptyMessageDelayed(ACHIEVE_WIRELESS_POWER_INFO, TEN_SECOND_IN_MILLIS);
                            }
                            break;
                        case 2:
                            mReserveChargeTV.setText(R.string.reverse_status_open);
                            break;
                        case 3:
                            mReserveChargeTV.setText(R.string.reverse_status_close);
                            mReserveChargeTV.setTextColor(Color.RED);
                            break;
                        default:
                            break;
                    }
                    // The raw voltage is divided by 1000, so 5000 shows as 5.000v. The value is
                    // kept for the power product and the reverse transmit power.
                    mWirelessReverseVOUT = batteryProperties.mWirelessVoltageOut * 1.0f / 1000;
                    mChargerVolShow.setText(String.format(Locale.US, "%.3fv", mWirelessReverseVOUT));

                    if (DevicesFeatureOptions.isInputCurrentNowSupport()) {
                        mChargerOutputCurrentShow.setText(String.format(Locale.US, "%dmA", batteryProperties.mChargerInputCurrent));
                    }

                    // With parallel dual batteries, the main and sub currents are shown, then
                    // their sum on a new line. For example, 1000 and 900 show as 1000mA,900mA and
                    // 1900mA.
                    if (DevicesFeatureOptions.isParallelDualBatterySupport()) {
                        mChargerElecShow.setText(String.format(Locale.US, "%dmA,%dmA\n%dmA",
                                batteryProperties.mBatteryCurrent, batteryProperties.mSubBatteryCurrent,
                                batteryProperties.mBatteryCurrent + batteryProperties.mSubBatteryCurrent));
                    } else {
                        mChargerElecShow.setText(String.format(Locale.US, "%dmA", batteryProperties.mBatteryCurrent));
                    }
                    String info;
                    // Layouts for series, parallel and single battery. Voltages are divided by
                    // 1000, and mBatteryTemperature is divided by 30 and negated. For example, a
                    // raw 300 shows as -10.000.
                    if (DevicesFeatureOptions.isSeriesDualBatterySupport()) {
                        info = String.format(Locale.US, "%.3fv,%.3fv\n%s",
                                batteryProperties.mBatteryVoltage / 1000.0f,
                                batteryProperties.mBatteryVoltageMin / 1000.0f,
                                String.format(Locale.US, "%.3f", batteryProperties.mBatteryTemperature / 30.0f * -1.0f));
                    } else if (DevicesFeatureOptions.isParallelDualBatterySupport()) {
                        info = String.format(Locale.US, "%.3fv,%.3fv\n%s,%s",
                                batteryProperties.mBatteryVoltage / 1000.0f,
                                batteryProperties.mSubBatteryVoltage / 1000.0f,
                                String.format(Locale.US, "%.3f", batteryProperties.mBatteryTemperature / 30.0f * -1.0f),
                                String.format(Locale.US, "%.3f", batteryProperties.mSubBatteryTemperature / 30.0f * -1.0f));
                    } else {
                        info = String.format(Locale.US, "%.3fv/%s", batteryProperties.mBatteryVoltage / 1000.0f,
                                String.format(Locale.US, "%.3f", batteryProperties.mBatteryTemperature / 30.0f * -1.0f));
                    }
                    mBatteryVolShow.setText(info);

                    if (DevicesFeatureOptions.isEMModeSupport()) {
                        mSubCurrentShow.setText(String.format(Locale.US, "%dmA", batteryProperties.mBatterySubCurrent));
                    }

                    // Fast charger type codes 1 to 6 pick a named type. 0 or any other value shows
                    // the no-fast-charger string.
                    switch (batteryProperties.mFastChargerType) {
                        case 1:
                            mFastChargerShow.setText(R.string.vooc_charger_type);
                            break;
                        case 2:
                            mFastChargerShow.setText(R.string.svooc_charger_type);
                            break;
                        case 3:
                            mFastChargerShow.setText(R.string.pd_charger_type);
                            break;
                        case 4:
                            mFastChargerShow.setText(R.string.qc_charger_type);
                            break;
                        case 5:
                            mFastChargerShow.setText(R.string.pps_charger_type);
                            break;
                        case 6:
                            mFastChargerShow.setText(R.string.ufcs_charger_type);
                            break;
                        default:
                            mFastChargerShow.setText(getString(R.string.fastcharger_no));
                            break;
                    }

                    // A nonzero fast charger type with bit 0x4 clear counts as a wrong charger. In
                    // reverse mode, the message also says the reverse switch is off. The stop flag
                    // set here keeps any pass or fail from being posted.
                    if ((batteryProperties.mFastChargerType != 0)
                            && (0 == (currentMask & 0x4))) {
                        if (mChargerMode == 38) {
                            Log.i(TAG, "insert a wrong type charger----reverse charging switch is off");
                            mResult.setText(getResources().getString(R.string.charger_reverse_wrong));
                        } else {
                            Log.i(TAG, "insert a wrong type charger");
                            mResult.setText(getResources().getString(R.string.charger_wrong));
                        }
                        mResult.setVisibility(View.VISIBLE);
                        mResult.setTextColor(Color.RED);
                        mStopChargeTest = true;
                    }

                    // bit 0x1000: standard battery
                    if (0 != (currentMask & 0x1000)) {
                        mBatteryTypeShow.setText(R.string.standard_battery);
                        mBatteryTypeShow.setTextColor(Color.GREEN);
                    } else {
                        mBatteryTypeShow.setText(R.string.unstandard_battery);
                        mBatteryTypeShow.setTextColor(Color.RED);
                    }
                    mRxFirmwareShow.setText(String.format(Locale.US, "%s", batteryProperties.mChargerRxVersion));
                    mTxFirmwareShow.setText(String.format(Locale.US, "%s", batteryProperties.mChargerTxVersion));
                    mRXCurrent.setText(String.format(Locale.US, "%dmA", batteryProperties.mChargerRxCurrent));
                    // The Rx current in mA is divided by 1000 to get A. The shown power is VOUT
                    // times this value, so 5.000 V and 1000 mA show as 5.000000W.
                    mWirelessReverseIOUT = batteryProperties.mChargerRxCurrent * 1.0f / 1000;
                    Log.d(TAG, "VOUT:" + mWirelessReverseVOUT + ", iout:" + mWirelessReverseIOUT);
                    mChargerPower.setText(String.format(Locale.US, "%.6fW", mWirelessReverseVOUT * mWirelessReverseIOUT));
                    if (batteryProperties.mDeviated) {
                        mDeviated.setText(getResources().getString(R.string.fastcharger_yes));
                    } else {
                        mDeviated.setText(getResources().getString(R.string.fastcharger_no));
                    }
                    // The verdict is pass when the update has every target bit; for example,
                    // target 0b101 against current 0b111 passes. Otherwise it is fail only when
                    // bit 0x1000 is clear. Any other update posts nothing and waits for the next
                    // one.
                    if (!mStopChargeTest) {
                        if ((mChargerTestMask & currentMask) == mChargerTestMask) {
                            sendMessage(Message.obtain(mHandler, REFRESH_RESULT, 1, 0));
                        } else if (0 == (currentMask & 0x1000)) {
                            sendMessage(Message.obtain(mHandler, REFRESH_RESULT, 0, 0));
                        }
                    }
                }
            } else if (REFRESH_RESULT == msg.what) {
                // A result message always makes the result view visible. arg1 1 means pass and 0
                // means fail; any other value changes only visibility.
                mResult.setVisibility(View.VISIBLE);
                if (msg.arg1 == 0) {
                    Log.i(TAG, "charger fail");
                    mResult.setText(getResources().getString(R.string.fail));
                    mResult.setTextColor(Color.RED);
                } else if (msg.arg1 == 1) {
                    Log.i(TAG, "charger pass");
                    mResult.setText(getResources().getString(R.string.pass));
                    mResult.setTextColor(Color.GREEN);
                    // onTestPassed is called only when launched from a model or extra test.
                    // Because each fully matching update posts a pass, it can be called more than
                    // once.
                    if (isInModelTest() || isInExtraTest()) {
                        onTestPassed();
                    }
                }
            } else if (ACHIEVE_WIRELESS_POWER_INFO == msg.what) {
                // Receive power comes from achieveWirelessPowerInfo(100). Transmit power comes
                // from achieveWirelessPowerInfo(101), except in reverse mode, where it is
                // VOUT*1000*IOUT from the latest update. For example, 5 V and 0.5 A give 2500.
                float rxPower = BatteryMonitor.achieveWirelessPowerInfo(100);
                float txPower;
                if (mChargerMode == 38) {
                    txPower = mWirelessReverseVOUT * 1000 * mWirelessReverseIOUT;
                } else {
                    txPower = BatteryMonitor.achieveWirelessPowerInfo(101);
                }
                Log.d(TAG, "rx:" + rxPower + ", tx:" + txPower);
                // A reading at or below 0.001 on either side counts as no data. The request is
                // retried after 200 ms without counting a sample.
                if ((rxPower <= 0.001f) || (txPower <= 0.001f)) {
                    mHandler.sendEmptyMessageDelayed(ACHIEVE_WIRELESS_POWER_INFO, TEN_SECOND_IN_MILLIS / 50);
                } else {
                    // Samples one to five are added to the sums. Each one shows that reading with
                    // its ratio rx/tx, then polls again after 200 ms. The next call, with the
                    // count at 5, shows and saves the averages instead.
                    if (WIRELESS_POWER_INFO_TIMES > mWirelessPowerInfoTime) {
                        mWirelessPowerInfoTime++;
                        mWirelessRX += rxPower;
                        mWirelessTX += txPower;
                        mWirelessChargePowerInfo.setText(getResources().getString(R.string.wireless_power_info,
                                String.valueOf(rxPower), String.valueOf(txPower),
                                txPower < 0.001f ? "0" : String.valueOf(rxPower / txPower)));
                        mHandler.sendEmptyMessageDelayed(ACHIEVE_WIRELESS_POWER_INFO, TEN_SECOND_IN_MILLIS / 50);
                    } else {
                        // Each average divides its sum by five, so an rx sum of 50 shows as 10.
                        // The ratio uses the sums, which equals the ratio of the averages.
                        mWirelessChargePowerInfo.setText(getResources().getString(R.string.wireless_power_info,
                                String.valueOf(mWirelessRX / WIRELESS_POWER_INFO_TIMES),
                                String.valueOf(mWirelessTX / WIRELESS_POWER_INFO_TIMES),
                                (mWirelessTX < 0.001f ? "0" : String.valueOf(mWirelessRX / mWirelessTX))));
                        String className = null;
                        // The mode picks the test name stored with the averages. 38 gives the
                        // reverse name, 37 the fast name and 36 the normal name.
                        switch (mChargerMode) {
                            case 38:
                                className = "WirelessReverseChargerTest";
                                break;
                            case 37:
                                className = "WirelessFastChargerTest";
                                break;
                            case 36:
                                className = "WirelessNormalChargerTest";
                                break;
                        }
                        // The transmit average goes before the receive average, followed by the
                        // rx/tx ratio of the sums.
                        WirelessPowerInfo info = new WirelessPowerInfo(className,
                                String.valueOf(mWirelessTX / WIRELESS_POWER_INFO_TIMES),
                                String.valueOf(mWirelessRX / WIRELESS_POWER_INFO_TIMES),
                                String.valueOf(mWirelessRX / mWirelessTX));
                        // The record is written once per activity instance, since the counter
                        // moves past the limit right after.
                        WirelessPowerInfo.saveDataToFile(info, true);
                        // Moving the counter to 6 fails the at-most-5 check in onResume and in the
                        // reverse status 1 branch, so polling is not restarted.
                        mWirelessPowerInfoTime++;
                        // This ends the keep-screen-on flag set in onCreate, once the averages are
                        // saved.
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
            }
        }
    };
    /**
     * Forwards non-null snapshots to the handler as UPDATE_BATTERY_STATUS while not paused. The
     * handler checks the pause flag again, because messages queued before onPause can still be
     * delivered.
     */
    private final BatteryPropertiesListener mBatteryPropertiesListener = batteryProperties -> {
        if (!mPauseTest && null != batteryProperties) {
            mHandler.sendMessage(mHandler.obtainMessage(UPDATE_BATTERY_STATUS, batteryProperties));
        }
    };
    /**
     * Holds the low_power_charging_state value read in onResume, with 1 used when the setting is
     * unset. onPause writes it back.
     */
    private int mSettingLowChargeState = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battery_infoshow);
        mBatteryCapShow = findViewById(R.id.battery_cap_show);
        mBatteryVolShow = findViewById(R.id.battery_vol_show);
        mChargerVolShow = findViewById(R.id.charger_vol_show);
        mChargerElecShow = findViewById(R.id.charger_elec_show);
        mChargerTypeShow = findViewById(R.id.charger_type_show);
        mChargerStatusShow = findViewById(R.id.charger_status_show);
        mBatteryTypeShow = findViewById(R.id.battery_type_show);
        mRxFirmwareShow = findViewById(R.id.rx_firmware_version_show);
        mTxFirmwareShow = findViewById(R.id.tx_firmware_version_show);
        mFastChargerShow = findViewById(R.id.fastcharger_type_show);
        mSubCurrentShow = findViewById(R.id.sub_current_show);
        mResult = findViewById(R.id.charge_pass);
        mChargerOutputCurrentShow = findViewById(R.id.charger_output_current_show);
        mChargeVolTitle = findViewById(R.id.charger_voltage);
        mChargerElecTitle = findViewById(R.id.charger_elec);
        mDeviated = findViewById(R.id.deviated_content);
        mRXCurrent = findViewById(R.id.charger_rx_current_id);
        mReserveChargeTV = findViewById(R.id.reverse_charge_id);
        mChargingMode = findViewById(R.id.charging_mode_id);
        mChargerPower = findViewById(R.id.reverse_charge_power);
        mWirelessChargePowerInfo = findViewById(R.id.rx_tx_k_text);
        mWirelessChargePowerInfo.setVisibility(View.VISIBLE);
        mDualCPCurrentShow = findViewById(R.id.dual_cp_current_show);
        mDualCPCurrentDeltaShow = findViewById(R.id.dual_cp_current_delta_show);
        // Keeps the screen on for the test until the power averages are saved.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // TestMode sets the mode, the target mask and the title. The fast switch is opened here,
        // and the reverse switch is opened after the layout setup below.
        String testMode = getIntent().getStringExtra("TestMode");
        if (null != testMode) {
            Log.i(TAG, "testMode = " + testMode);
            switch (testMode) {
                case EXTRA_WIRELESS_REVERSE_MODE:
                    mChargerTestMask = 1061540;
                    mChargerMode = 38;
                    setTitle(R.string.wireless_reverse_charger_test);
                    break;
                case EXTRA_WIRELESS_FAST_MODE:
                    mChargerTestMask = 1094567;
                    mChargerMode = 37;
                    changWirelessFastSwitch(WIRELESS_FAST_OPEN);
                    setTitle(R.string.wireless_fast_charger_test);
                    break;
                case EXTRA_WIRELESS_NORMAL_MODE:
                    mChargerTestMask = 1061799;
                    mChargerMode = 36;
                    setTitle(R.string.wireless_normal_charger_test);
                    break;
            }
        }
        // Non-reverse modes start power polling at once. Reverse mode waits for an update with
        // reverse status 1.
        if (mChargerMode != 38) {
            mHandler.sendEmptyMessage(ACHIEVE_WIRELESS_POWER_INFO);
        }
        if (!DevicesFeatureOptions.isInputCurrentNowSupport()) {
            LinearLayout chargerInputCurrentLo = findViewById(R.id.charger_input_current_lo);
            if (null != chargerInputCurrentLo) {
                chargerInputCurrentLo.setVisibility(View.GONE);
            }
        }
        // Fast mode shows the deviation row, plus the power and dual charge-pump rows when the
        // device supports them.
        if (mChargerMode == 37) {
            LinearLayout deviate = findViewById(R.id.deviated_layout);
            deviate.setVisibility(View.VISIBLE);
            if (DevicesFeatureOptions.isWirelessPowerEfficienySupport()) {
                LinearLayout power = findViewById(R.id.power);
                power.setVisibility(View.VISIBLE);
            }
            if (DevicesFeatureOptions.isWirelessDualChargePumpSupport()) {
                LinearLayout dualCPCurrentLayout = findViewById(R.id.dual_cp_current_layout);
                dualCPCurrentLayout.setVisibility(View.VISIBLE);
                LinearLayout dualCPCurrentDeltaLayout = findViewById(R.id.dual_cp_current_delta_layout);
                dualCPCurrentDeltaLayout.setVisibility(View.VISIBLE);
            }
        }
        // Normal mode shows the charging mode, deviation and both firmware rows, plus the power
        // row when supported. It hides the fast charger type row.
        if (mChargerMode == 36) {
            LinearLayout chargingMode = findViewById(R.id.charging_mode);
            chargingMode.setVisibility(View.VISIBLE);
            LinearLayout voocCharger = findViewById(R.id.fastcharger_layout);
            voocCharger.setVisibility(View.GONE);
            LinearLayout deviate = findViewById(R.id.deviated_layout);
            deviate.setVisibility(View.VISIBLE);
            if (DevicesFeatureOptions.isWirelessPowerEfficienySupport()) {
                LinearLayout power = findViewById(R.id.power);
                power.setVisibility(View.VISIBLE);
            }
            LinearLayout rxFirmware = findViewById(R.id.tx_firmware_layout);
            rxFirmware.setVisibility(View.VISIBLE);
            LinearLayout txFirmware = findViewById(R.id.rx_firmware_layout);
            txFirmware.setVisibility(View.VISIBLE);
        }
        // Reverse mode shows the reverse status and power rows. It hides the charge status,
        // charger type, battery type and fast charger rows.
        if (mChargerMode == 38) {
            LinearLayout reverseCharge = findViewById(R.id.reverse_charge_layout);
            reverseCharge.setVisibility(View.VISIBLE);
            LinearLayout chargerStatu = findViewById(R.id.charge_status_layout);
            chargerStatu.setVisibility(View.GONE);
            LinearLayout chargerTY = findViewById(R.id.charger_type_layout);
            chargerTY.setVisibility(View.GONE);
            LinearLayout batteryType = findViewById(R.id.battery_type_layout);
            batteryType.setVisibility(View.GONE);
            LinearLayout voocCharger = findViewById(R.id.fastcharger_layout);
            voocCharger.setVisibility(View.GONE);
            LinearLayout power = findViewById(R.id.power);
            power.setVisibility(View.VISIBLE);
        }
        // For every mode, the voltage and current titles are relabeled as charger output, and the
        // Rx current row is shown.
        mChargeVolTitle.setText(getResources().getString(R.string.charger_vout));
        mChargerElecTitle.setText(getResources().getString(R.string.charger_Iout));
        LinearLayout inputCurrent = findViewById(R.id.charger_rx_current_layout);
        inputCurrent.setVisibility(View.VISIBLE);

        if (mChargerMode == 38) {
            changReverseMode(WIRELESS_OPEN_REVERSE);
        }
        // The scheduler is made before onResume starts the monitor, whose updates schedule the
        // sample task on it.
        mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Saves the current setting and forces it to 0 while the test runs. onPause restores the
        // saved value.
        mSettingLowChargeState = Settings.System.getInt(getContentResolver(),
                "low_power_charging_state", 1);
        Settings.System.putInt(getContentResolver(), "low_power_charging_state", 0);
        if (DevicesFeatureOptions.isEMModeSupport()) {
            OplusChargerHelper.setChargeEMMode(EM_MODE_ENABLE);
        }
        // Wireless charge mode is set to "2" on resume and back to "3" on pause.
        BatteryMonitor.setWirelessChargeMode("2");
        mPauseTest = false;
        mResult.setVisibility(View.INVISIBLE);
        // A fresh monitor is made each resume, and the listener is registered before monitoring
        // starts.
        mBatteryMonitor = new BatteryMonitor();
        mBatteryMonitor.registerBatteryStatusListener(mBatteryPropertiesListener);
        mBatteryMonitor.startMonitor();
        // Restarts power polling dropped in onPause, unless this is reverse mode, the averages are
        // already saved or a request is already queued.
        if (mChargerMode != 38 && mWirelessPowerInfoTime <= WIRELESS_POWER_INFO_TIMES
                && !mHandler.hasMessages(ACHIEVE_WIRELESS_POWER_INFO)) {
            mHandler.sendEmptyMessage(ACHIEVE_WIRELESS_POWER_INFO);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Restores the setting saved in onResume before the other teardown steps.
        Settings.System.putInt(getContentResolver(), "low_power_charging_state", mSettingLowChargeState);
        BatteryMonitor.setWirelessChargeMode("3");
        if (DevicesFeatureOptions.isEMModeSupport()) {
            OplusChargerHelper.setChargeEMMode(EM_MODE_DISABLE);
        }
        // The flag is set before monitoring stops, so battery updates still queued are ignored by
        // the handler.
        mPauseTest = true;
        // Cancelling frees the slot so the next charger insertion after resume schedules a new
        // task.
        if (null != mScheduledFuture) {
            mScheduledFuture.cancel(true);
            mScheduledFuture = null;
        }
        mBatteryMonitor.unregisterBatteryStatusListener();
        mBatteryMonitor.stopMonitor();
        // Pending power-info requests are dropped. onResume restarts them in non-reverse modes;
        // in reverse mode a status 1 starts polling again.
        mHandler.removeMessages(ACHIEVE_WIRELESS_POWER_INFO);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Turns off the hardware switch opened in onCreate for this mode.
        if (mChargerMode == 38) {
            changReverseMode(WIRELESS_CLOSE_REVERSE);
        }
        if (mChargerMode == 37) {
            changWirelessFastSwitch(WIRELESS_FAST_CLOSE);
        }
        if (null != mScheduledFuture) {
            mScheduledFuture.cancel(true);
        }
        // shutdownNow stops the scheduler thread and any task still queued on it.
        if (null != mScheduledExecutorService) {
            mScheduledExecutorService.shutdownNow();
        }
    }

    /**
     * Sends the reverse state through setWirelessTXEnable. It is called with open in onCreate and
     * close in onDestroy, only in mode 38.
     */
    private void changReverseMode(String state) {
        Log.d(TAG, "ReverseMode state:" + state);
        OplusChargerHelper.setWirelessTXEnable(state);
    }

    /**
     * Sends the fast state through setWirelessIdtAdcTest. It is called with open in onCreate and
     * close in onDestroy, only in mode 37.
     */
    private void changWirelessFastSwitch(String state) {
        Log.d(TAG, "WirelessFastSwitch state:" + state);
        OplusChargerHelper.setWirelessIdtAdcTest(state);
    }
}
