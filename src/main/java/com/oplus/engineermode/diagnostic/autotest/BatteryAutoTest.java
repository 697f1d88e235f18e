/*
 * Runs a charging self-test screen: battery readings pushed by a BatteryMonitor listener are
 * posted to a main-thread Handler, which shows them and judges whether charging works. The mode,
 * normal or fast charger, comes from the launching intent and picks which current window and which
 * pass flag decide the outcome. Each status update refreshes shared fields (voltage, current,
 * temperature, plug type, authentication) and may post a REFRESH_RESULT or
 * REFRESH_FAST_CHARGE_RESULT message back to the same Handler. onResume starts monitoring and
 * onPause stops it, and a hidden tap counter on the capacity view unlocks extra battery figures
 * read from critical data.
 */
package com.oplus.engineermode.diagnostic.autotest;

import android.content.Intent;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.charge.base.BatteryMonitor;
import com.oplus.engineermode.charge.base.BatteryProperties;
import com.oplus.engineermode.charge.base.BatteryPropertiesListener;
import com.oplus.engineermode.charge.utils.OplusChargerHelper;
import com.oplus.engineermode.device.config.DevicesFeatureOptions;
import com.oplus.engineermode.impl.OplusManagerHelper;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.utils.Log;

import java.text.DecimalFormat;
import java.util.Locale;

public class BatteryAutoTest extends ModelTestItemBaseActivity {

    private static final String TAG = "BatteryAutoTest";
    /**
     * The TEMP_ bounds and the VOLTAGE_ results below are used only by getMaxChargeVoltage, which
     * maps the battery temperature to a maximum charge voltage.
     */
    private static final int TEMP_0 = 0;
    private static final int TEMP_450 = 450;
    private static final int TEMP_530 = 530;
    private static final int DEFAULT_INT = -1;
    private static final int TEMP_0_30 = -30;
    private static final String DEFAULT_STRING = "-1";
    private static final float VOLTAGE_0 = 0.0f;
    private static final float VOLTAGE_30 = 30.0f;
    private static final float VOLTAGE_398 = 3.98f;
    private static final float VOLTAGE_432 = 4.32f;
    private static final float VOLTAGE_408 = 4.08f;
    private static final float VOLTAGE_1000 = 1000.0f;
    private static final float VOLTAGE_4 = 4.0f;

    /**
     * What codes for mHander: one status update from the monitor, and the two verdict messages the
     * update step posts back to the same Handler.
     */
    private static final int UPDATE_BATTERY_STATUS = 1;
    private static final int REFRESH_RESULT = 2;
    private static final int REFRESH_FAST_CHARGE_RESULT = 3;
    private static final int BATTERY_PLUGGED_NONE = 0;
    private static final int NON_STANDARD_BATTERY = 0;
    private static final int STANDARD_BATTERY = 1;
    /**
     * Limits for the normal-charger check: the charger voltage must lie in 4250..5500 inclusive,
     * and the battery voltage and temperature in the ranges that follow, also inclusive.
     */
    private static final int CHARGER_VOLTAGE_MIN = 4250;
    private static final int CHARGER_VOLTAGE_MAX = 5500;
    private static final int BATTERY_VOLTAGE_MIN = 3500;
    private static final int BATTERY_VOLTAGE_MAX = 4500;
    private static final int BATTERY_TEMPLEATE_MIN = 150;
    private static final int BATTERY_TEMPLEATE_MAX = 450;
    /**
     * SVOOC limits are wider because on those devices mBatteryVoltage holds the sum of two
     * readings, e.g. 3900 + 3850 = 7750, which falls inside 7000..9000.
     */
    private static final int SV_BATTERY_VOLTAGE_MAX = 9000;
    private static final int SV_BATTERY_VOLTAGE_MIN = 7000;
    private static final int SV_CHARGE_TEST_BATTERY_LEVEL_MIN = 30;
    private static final int SV_BATTERY_VOLTAGE_DELTA = 50;
    /**
     * Charging currents are negative here, and a window passes a reading that lies strictly
     * between its Min and Max, e.g. -1000 passes the normal window -500 to -2200.
     */
    private static final int FAST_CHARGER_CURRENT_MAX = -4500;
    private static final int NORMAL_CHARGER_CURRENT_MAX = -2200;
    private static final int RESULT_CODE_PASS = 1;
    private static final int RESULT_CODE_FAIL = 2;
    private static final int SV_FAST_CHARGE_CURRENT_1_MAX = -5250;
    private static final int SV_FAST_CHARGE_CURRENT_2_MAX = -2250;
    private static final int SV_NORMAL_CHARGE_CURRENT_1_MAX = -1100;
    private static final int SV_NORMAL_CHARGE_CURRENT_2_MAX = -1100;

    private static final int FAST_CHARGER_CURRENT_PARAMETER_1 = -2000;
    private static final int FAST_CHARGER_CURRENT_PARAMETER_2 = -1400;
    private static final int SV_FAST_CHARGE_CURRENT_1 = -2500;
    private static final int SV_FAST_CHARGE_CURRENT_2 = -1000;
    private static final int CHARGER_CURRENT_PARAMETER_1 = -500;
    private static final int CHARGER_CURRENT_PARAMETER_2 = -200;
    private static final int SV_NORMAL_CHARGE_CURRENT_1 = -250;
    private static final int SV_NORMAL_CHARGE_CURRENT_2 = -100;
    /**
     * A level below 76 selects the _1 current windows, and any other level selects the _2 windows.
     */
    private static final int CRITICAL_BATTERY_LEVEL = 76;
    private static final int BOUNDARY_TEMP = -50;
    private static final int SIZE_1024 = 1024;

    private static final String NORMALCHARGER_MODE = "normal_charger";
    private static final String FASTCHARGER_MODE = "fast_charger";
    private static final String FAIL_ID = "03010202";
    /**
     * Set once in onCreate from the "TestMode" extra, and used on every update to pick the branch
     * and the pass flag.
     */
    private String mChargerMode = NORMALCHARGER_MODE;

    private int mBatteryStatus;
    private int mPlugType;
    private int mBatteryVoltage;
    private int mBatteryCurrent;
    private int mBatteryLevel;
    /**
     * Compared with STANDARD_BATTERY to choose the label, the fast-charge verdict and the voltage
     * table in getMaxChargeVoltage.
     */
    private int mBatteryType = NON_STANDARD_BATTERY;
    private int mChargeVoltage;
    private int mBatteryTemp;
    private int mBatteryTemperatureNotPlug;
    /**
     * Filled only on SVOOC devices, and a value of 50 or more makes the fast-charge verdict fail.
     */
    private int mSVBatteryVoltageDeltaNotPlug;
    private int mVoocCharging;
    private TextView mBatteryCapShow;
    private TextView mBatteryVolShow;
    private TextView mChargerVolShow;
    private TextView mChargerElecShow;
    private TextView mChargerStatusShow;
    private TextView mChargerTypeShow;
    private TextView mBatteryTypeShow;
    private TextView mFastchargerShow;
    private TextView mResult;
    private boolean mIsFastChargerSupported = false;
    private int mBatteryVoocVoltageMin;
    //magic numbers
    private int mBatteryFCC;
    private int mBatteryCC;
    /**
     * Enters the checks as a condition but is never assigned in this class, so it keeps its
     * initial false.
     */
    private boolean mFastcharger = false;
    /**
     * The two pass flags are only ever set to true, so one passing verdict stays in force for the
     * life of the activity.
     */
    private boolean mFastchargerPass = false;
    private boolean mChargerPass = false;
    /**
     * These four are reset on every status update from the battery level and the SVOOC option, so
     * the initial values only hold until the first update.
     */
    private int mFastChargeCurrentMin = FAST_CHARGER_CURRENT_PARAMETER_1;
    private int mFastChargeCurrentMax = FAST_CHARGER_CURRENT_MAX;
    private int mNormalChargeCurrentMin = CHARGER_CURRENT_PARAMETER_1;
    private int mNormalChargeCurrentMax = NORMAL_CHARGER_CURRENT_MAX;
    /**
     * Overwritten in onCreate with the SVOOC or the plain range, depending on the device.
     */
    private int mBatteryVoltageMin = BATTERY_VOLTAGE_MIN;
    private int mBatteryVoltageMax = BATTERY_VOLTAGE_MAX;

    private LinearLayout mFastchargerLayout;
    private LinearLayout mMagicNumber1Layout;
    private LinearLayout mMagicNumber2Layout;

    private TextView mMagicNumber1;
    private TextView mMagicNumber2;
    private BatteryMonitor mBatteryMonitor;
    /**
     * Set in onPause and cleared in onResume, and checked both by the listener and by the Handler
     * so that updates already queued are dropped too.
     */
    private boolean mPauseTest = false;
    /**
     * Counts taps on the capacity view, and once it exceeds 5 the extra figures are shown; onStop
     * resets it to 0.
     */
    private int mClickCount;
    /**
     * Once set, the update step returns before any verdict is posted, and nothing in this class
     * clears it.
     */
    private boolean mStopChargeTest;
    private TextView mSuperVoocModeTv;

    /**
     * Bound to the main looper so that every view change made here runs on the UI thread,
     * whichever thread the monitor calls back on.
     */
    private final Handler mHander = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage msg.what : " + msg.what);
            if (UPDATE_BATTERY_STATUS == msg.what) {
                if (mPauseTest) {
                    Log.i(TAG, "test stopped");
                    return;
                }
                if (msg.obj != null) {
                    BatteryProperties properties = (BatteryProperties) msg.obj;
                    // Maps the fast-charger type code to a label; codes 1 to 6 have labels and any
                    // other value shows the "no fast charger" text.
                    switch (properties.mFastChargerType) {
                        case 1:
                            mFastchargerShow.setText(R.string.vooc_charger_type);
                            break;
                        case 2:
                            mFastchargerShow.setText(R.string.svooc_charger_type);
                            break;
                        case 3:
                            mFastchargerShow.setText(R.string.pd_charger_type);
                            break;
                        case 4:
                            mFastchargerShow.setText(R.string.qc_charger_type);
                            break;
                        case 5:
                            mFastchargerShow.setText(R.string.pps_charger_type);
                            break;
                        case 6:
                            mFastchargerShow.setText(R.string.ufcs_charger_type);
                            break;
                        default:
                            mFastchargerShow.setText(getString(R.string.fastcharger_no));
                            break;
                    }

                    mBatteryVoltage = properties.mBatteryVoltage;
                    mBatteryVoocVoltageMin = properties.mBatteryVoltageMin;
                    mBatteryTemp = properties.mBatteryTemperature;
                    mBatteryTemperatureNotPlug = properties.mBatteryTemperatureNotPlug;
                    if (DevicesFeatureOptions.isSVOOCSupport()) {
                        mSVBatteryVoltageDeltaNotPlug = properties.mSVBatteryVoltageDeltaNotPlug;
                        // On SVOOC the stored voltage becomes the sum of the two readings; the
                        // display below subtracts the second reading again, so it shows each one
                        // apart, e.g. 7750 - 3850 gives 3.900.
                        mBatteryVoltage = mBatteryVoltage + mBatteryVoocVoltageMin;
                    }
                    // The figure after the separator is the temperature divided by 30 and negated,
                    // printed with three decimals.
                    float temp = mBatteryTemp / VOLTAGE_30 * -1;
                    DecimalFormat df = new DecimalFormat("0.000");
                    if (DevicesFeatureOptions.isSVOOCSupport()) {
                        String batteryVoltageInfo = String.format(Locale.US, "%.3f%s,%.3f%s\n%s",
                                (mBatteryVoltage - mBatteryVoocVoltageMin) / VOLTAGE_1000,
                                getString(R.string.battery_vol_mv),
                                mBatteryVoocVoltageMin / VOLTAGE_1000,
                                getString(R.string.battery_vol_mv),
                                df.format(temp));
                        mBatteryVolShow.setText(batteryVoltageInfo);
                    } else {
                        String batteryVoltageInfo = String.format(Locale.US, "%.3f%s/%s",
                                mBatteryVoltage / VOLTAGE_1000,
                                getString(R.string.battery_vol_mv),
                                df.format(temp));
                        mBatteryVolShow.setText(batteryVoltageInfo);
                    }

                    mChargeVoltage = properties.mChargerVoltage;
                    float voltageFloat = mChargeVoltage / VOLTAGE_1000;
                    mChargerVolShow.setText(String.format(Locale.US, "%.3fv", voltageFloat));

                    mBatteryCurrent = properties.mBatteryCurrent;
                    // Any current below -5 already counts as a pass and a current above 0 as a
                    // fail; finish() only asks the activity to close, so the rest of this message
                    // is still handled.
                    if (mBatteryCurrent < -5) {
                        mResult.setVisibility(View.VISIBLE);
                        mResult.setText(getResources().getString(R.string.pass));
                        mResult.setTextColor(Color.GREEN);
                        setResult(RESULT_CODE_PASS);
                        finish();
                    } else if (mBatteryCurrent > 0) {
                        mResult.setVisibility(View.VISIBLE);
                        mResult.setText(getResources().getString(R.string.fail));
                        mResult.setTextColor(Color.RED);
                        Intent intent = new Intent();
                        // The fail result carries the phenomenon code as an extra so the caller
                        // can tell why the test failed.
                        intent.putExtra("PHENOMENON", FAIL_ID);
                        setResult(RESULT_CODE_FAIL, intent);
                        finish();
                    }
                    mChargerElecShow.setText(String.format(Locale.US, "%dmA", mBatteryCurrent));

                    mBatteryLevel = properties.mBatteryLevel;
                    mBatteryCapShow.setText(mBatteryLevel + "%");
                    if (DevicesFeatureOptions.isSVOOCSupport()) {
                        // In fast mode on SVOOC, a level of 30 or less blocks the rest of the test
                        // for good through mStopChargeTest.
                        if (mChargerMode.equals(FASTCHARGER_MODE)
                                && mBatteryLevel <= SV_CHARGE_TEST_BATTERY_LEVEL_MIN) {
                            Log.i(TAG, "sv battery level too low");
                            mResult.setVisibility(View.VISIBLE);
                            mResult.setText(getResources().getString(
                                    R.string.sv_charge_battery_level_too_low));
                            mResult.setTextColor(Color.RED);
                            mStopChargeTest = true;
                        }
                    }

                    mBatteryStatus = properties.mBatteryStatus;
                    if (mBatteryStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
                        mChargerStatusShow.setText(R.string.battery_info_status_charging);
                    } else {
                        // Any status other than charging hides the verdict, so a pass or fail text
                        // only stays up while the phone keeps charging.
                        mResult.setVisibility(View.INVISIBLE);
                        if (mBatteryStatus == BatteryManager.BATTERY_STATUS_DISCHARGING) {
                            mChargerStatusShow.setText(R.string.battery_info_status_discharging);
                        } else if (mBatteryStatus == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
                            mChargerStatusShow.setText(R.string.battery_info_status_not_charging);
                        } else if (mBatteryStatus == BatteryManager.BATTERY_STATUS_FULL) {
                            mChargerStatusShow.setText(R.string.battery_info_status_full);
                        } else {
                            mChargerStatusShow.setText(R.string.battery_info_status_unknown);
                        }
                    }

                    // Plug sources are checked in the order AC, USB, wireless, so if several
                    // report online the first one wins.
                    if (properties.mChargerAcOnline) {
                        mPlugType = BatteryManager.BATTERY_PLUGGED_AC;
                    } else if (properties.mChargerUsbOnline) {
                        mPlugType = BatteryManager.BATTERY_PLUGGED_USB;
                    } else if (properties.mChargerWirelessOnline) {
                        mPlugType = BatteryManager.BATTERY_PLUGGED_WIRELESS;
                    } else {
                        mPlugType = BATTERY_PLUGGED_NONE;
                    }

                    // Without VOOC or SVOOC support the VOOC flag is forced to 0, so the
                    // fast-charge check can never be met.
                    if (mIsFastChargerSupported) {
                        mVoocCharging = properties.mVoocCharging;
                    } else {
                        mVoocCharging = 0;
                    }

                    mBatteryType = properties.mBatteryAuthenticate;
                }
                /* authenticate battery */
                if (mBatteryType == STANDARD_BATTERY) {
                    mBatteryTypeShow.setText(R.string.standard_battery);
                    mBatteryTypeShow.setTextColor(Color.GREEN);
                } else {
                    mBatteryTypeShow.setText(R.string.unstandard_battery);
                    mBatteryTypeShow.setTextColor(Color.RED);
                }

                // Only AC gets its own label; USB and wireless both show the USB text.
                if (mPlugType > BATTERY_PLUGGED_NONE) {
                    String statusString = getString(mPlugType == BatteryManager.BATTERY_PLUGGED_AC
                            ? R.string.battery_info_status_charging_ac
                            : R.string.battery_info_status_charging_usb);
                    mChargerTypeShow.setText(statusString);
                    mChargerTypeShow.setVisibility(View.VISIBLE);
                    mChargerVolShow.setVisibility(View.VISIBLE);
                } else {
                    mChargerTypeShow.setVisibility(View.INVISIBLE);
                    mChargerVolShow.setVisibility(View.INVISIBLE);
                }

                // Outside model test, after the hidden taps, each update reads FCC and CC again so
                // the extra figures follow the battery.
                if (!isInModelTest() && mClickCount > 5) {
                    mBatteryFCC = OplusChargerHelper.getPsyBatteryFcc();
                    mBatteryCC = OplusChargerHelper.getPsyBatteryCC();
                    refreshBatteryMagicNumber();
                }

                // Example: on a plain VOOC device at level 50, normal mode passes a current
                // strictly between -500 and -2200; at level 80 the window becomes -200 to -2200.
                if (mBatteryLevel < CRITICAL_BATTERY_LEVEL) {
                    if (DevicesFeatureOptions.isSVOOCSupport()) {
                        mNormalChargeCurrentMin = SV_NORMAL_CHARGE_CURRENT_1;
                        mNormalChargeCurrentMax = SV_NORMAL_CHARGE_CURRENT_1_MAX;
                        mFastChargeCurrentMin = SV_FAST_CHARGE_CURRENT_1;
                        mFastChargeCurrentMax = SV_FAST_CHARGE_CURRENT_1_MAX;
                    } else {
                        mNormalChargeCurrentMin = CHARGER_CURRENT_PARAMETER_1;
                        mNormalChargeCurrentMax = NORMAL_CHARGER_CURRENT_MAX;
                        mFastChargeCurrentMin = FAST_CHARGER_CURRENT_PARAMETER_1;
                        mFastChargeCurrentMax = FAST_CHARGER_CURRENT_MAX;
                    }
                } else {
                    if (DevicesFeatureOptions.isSVOOCSupport()) {
                        mNormalChargeCurrentMin = SV_NORMAL_CHARGE_CURRENT_2;
                        mNormalChargeCurrentMax = SV_NORMAL_CHARGE_CURRENT_2_MAX;
                        mFastChargeCurrentMin = SV_FAST_CHARGE_CURRENT_2;
                        mFastChargeCurrentMax = SV_FAST_CHARGE_CURRENT_2_MAX;
                    } else {
                        mNormalChargeCurrentMin = CHARGER_CURRENT_PARAMETER_2;
                        mNormalChargeCurrentMax = NORMAL_CHARGER_CURRENT_MAX;
                        mFastChargeCurrentMin = FAST_CHARGER_CURRENT_PARAMETER_2;
                        mFastChargeCurrentMax = FAST_CHARGER_CURRENT_MAX;
                    }
                }

                if (mStopChargeTest == true) {
                    return;
                }
                // Verdicts are only reached while charging on AC, so a USB or wireless charger
                // never produces a charge pass here.
                if (mBatteryStatus == BatteryManager.BATTERY_STATUS_CHARGING && mPlugType == BatteryManager.BATTERY_PLUGGED_AC) {
                    if (mIsFastChargerSupported && mChargerMode.equals(FASTCHARGER_MODE) && mFastcharger) {
                        if (mVoocCharging == 1
                                && mBatteryVoltage >= mBatteryVoltageMin
                                && mBatteryVoltage <= mBatteryVoltageMax
                                && mBatteryCurrent < mFastChargeCurrentMin
                                && mBatteryCurrent > mFastChargeCurrentMax
                                && mBatteryTemp >= BATTERY_TEMPLEATE_MIN
                                && mBatteryTemp <= BATTERY_TEMPLEATE_MAX) {
                            // The fast verdict follows the battery authentication result, unless
                            // on SVOOC the unplugged voltage delta is 50 or more, which forces a
                            // fail.
                            Message resultMsg = mHander.obtainMessage(REFRESH_FAST_CHARGE_RESULT);
                            if (DevicesFeatureOptions.isSVOOCSupport()
                                    && mSVBatteryVoltageDeltaNotPlug
                                    >= SV_BATTERY_VOLTAGE_DELTA) {
                                resultMsg.arg1 = NON_STANDARD_BATTERY;
                            } else {
                                resultMsg.arg1 = mBatteryType;
                            }
                            mHander.sendMessage(resultMsg);
                        }
                    } else if (!mFastcharger && mChargerMode.equals(NORMALCHARGER_MODE)
                            && mBatteryVoltage >= mBatteryVoltageMin
                            && mBatteryVoltage <= mBatteryVoltageMax
                            && mBatteryCurrent < mNormalChargeCurrentMin
                            && mBatteryCurrent > mNormalChargeCurrentMax
                            && mBatteryTemp >= BATTERY_TEMPLEATE_MIN
                            && mBatteryTemp <= BATTERY_TEMPLEATE_MAX
                            && mChargeVoltage >= CHARGER_VOLTAGE_MIN
                            && mChargeVoltage <= CHARGER_VOLTAGE_MAX) {
                        Message resultMsg = mHander.obtainMessage(REFRESH_RESULT);
                        // A temperature that fell by 50 or more since unplugged fails the normal
                        // verdict, e.g. 250 - 310 = -60 fails while 250 - 290 = -40 passes.
                        int batteryTempDelta = mBatteryTemp - mBatteryTemperatureNotPlug;
                        if (batteryTempDelta <= BOUNDARY_TEMP) {
                            resultMsg.arg1 = NON_STANDARD_BATTERY;
                        } else {
                            resultMsg.arg1 = STANDARD_BATTERY;
                        }
                        mHander.sendMessage(resultMsg);
                    } else if (mFastcharger && mChargerMode.equals(NORMALCHARGER_MODE)) {
                        Log.i(TAG, "insert a wrong type charger");
                        mResult.setVisibility(View.VISIBLE);
                        mResult.setText(getResources().getString(R.string.charger_wrong));
                        mResult.setTextColor(Color.RED);
                    }
                }
            } else if (REFRESH_RESULT == msg.what) {
                mResult.setVisibility(View.VISIBLE);
                if (msg.arg1 == NON_STANDARD_BATTERY) {
                    Log.i(TAG, "normal charger fail");
                    mResult.setText(getResources().getString(R.string.fail));
                    mResult.setTextColor(Color.RED);
                } else {
                    mChargerPass = true;
                    Log.i(TAG, "normal charger pass");
                    mResult.setText(getResources().getString(R.string.pass));
                    mResult.setTextColor(Color.GREEN);
                }

            } else if (REFRESH_FAST_CHARGE_RESULT == msg.what) {
                mResult.setVisibility(View.VISIBLE);
                if (msg.arg1 == NON_STANDARD_BATTERY) {
                    Log.i(TAG, "fast charger fail");
                    mResult.setText(getResources().getString(R.string.batteryinfo_fastcharge_fail));
                    mResult.setTextColor(Color.RED);
                } else {
                    mFastchargerPass = true;
                    Log.i(TAG, "fast charger pass");
                    mResult.setText(getResources().getString(R.string.batteryinfo_fastcharge_pass));
                    mResult.setTextColor(Color.GREEN);
                }
            }
            // Runs after every message type, so a pass flag set by an earlier verdict ends the
            // test on the next message; the mode decides which flag counts.
            if (isInModelTest() || isInExtraTest()) {
                boolean pass;
                if (mIsFastChargerSupported && mChargerMode.equals(FASTCHARGER_MODE)) {
                    pass = mFastchargerPass;
                } else {
                    pass = mChargerPass;
                }
                if (pass) {
                    if (isInExtraTest()) {
                        // Extra-test runs end with their own result code, while model-test runs
                        // report through onTestPassed.
                        setResult(80001);
                        finish();
                    } else {
                        onTestPassed();
                    }
                }
            }
        }
    };


    private BatteryPropertiesListener mBatteryPropertiesListener = new BatteryPropertiesListener() {
        @Override
        public void onBatteryStatusChanged(BatteryProperties batteryProperties) {
            // Null properties and updates that arrive while paused are dropped before they reach
            // the Handler.
            if (!mPauseTest && batteryProperties != null) {
                mHander.sendMessage(mHander.obtainMessage(UPDATE_BATTERY_STATUS, batteryProperties));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battery_auto_test);

        // Either VOOC or SVOOC support enables the fast-charge path and the VOOC flag from the
        // monitor.
        mIsFastChargerSupported = DevicesFeatureOptions.isVOOCSupport()
                || DevicesFeatureOptions.isSVOOCSupport();

        // A missing or unknown mode value keeps the normal-charger default.
        String mode = getIntent().getStringExtra("TestMode");
        if (mode != null) {
            if ("NormalCharger".equals(mode)) {
                mChargerMode = NORMALCHARGER_MODE;
            } else if ("FastCharger".equals(mode)) {
                mChargerMode = FASTCHARGER_MODE;
            }
        }
        if (mChargerMode.equals(NORMALCHARGER_MODE)) {
            setTitle(R.string.charger_test);
        } else {
            setTitle(R.string.fastcharger_test);
        }
        mBatteryCapShow = (TextView) findViewById(R.id.battery_cap_show);
        mBatteryVolShow = (TextView) findViewById(R.id.battery_vol_show);
        mChargerVolShow = (TextView) findViewById(R.id.charger_vol_show);
        mChargerElecShow = (TextView) findViewById(R.id.charger_elec_show);
        mChargerTypeShow = (TextView) findViewById(R.id.charger_type_show);
        mChargerStatusShow = (TextView) findViewById(R.id.charger_status_show);
        mBatteryTypeShow = (TextView) findViewById(R.id.battery_type_show);
        mSuperVoocModeTv = (TextView) findViewById(R.id.fastcharger_type_info);

        mBatteryCapShow.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP counts as a tap, and every event is consumed; e.g. taps one to
                // six raise the count to 6, and the seventh tap shows the figures using the FCC
                // and CC from the last update.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Log.d(TAG, "onTouch()");
                    if (!isInModelTest() && mClickCount > 5) {
                        refreshBatteryMagicNumber();
                    } else {
                        mClickCount++;
                    }
                    return true;
                } else {
                    return true;
                }
            }
        });
        mFastchargerShow = (TextView) findViewById(R.id.fastcharger_type_show);
        mFastchargerLayout = (LinearLayout) findViewById(R.id.fastcharger_layout);
        mMagicNumber1Layout = (LinearLayout) findViewById(R.id.battery_magic1_layout);
        mMagicNumber2Layout = (LinearLayout) findViewById(R.id.battery_magic2_layout);
        mMagicNumber1 = (TextView) findViewById(R.id.battery_magic1_content);
        mMagicNumber2 = (TextView) findViewById(R.id.battery_magic2_content);
        mResult = (TextView) findViewById(R.id.charge_pass);

        // The fast-charger row is shown only when fast charging is supported and the mode is fast.
        if (!mIsFastChargerSupported || mChargerMode.equals(NORMALCHARGER_MODE)) {
            mFastchargerLayout.setVisibility(View.GONE);
        }
        if (DevicesFeatureOptions.isSVOOCSupport()) {
            mBatteryVoltageMax = SV_BATTERY_VOLTAGE_MAX;
            mBatteryVoltageMin = SV_BATTERY_VOLTAGE_MIN;
            mSuperVoocModeTv.setText(R.string.super_vooc_mode_title);
        } else {
            mBatteryVoltageMax = BATTERY_VOLTAGE_MAX;
            mBatteryVoltageMin = BATTERY_VOLTAGE_MIN;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mPauseTest = false;
        // Each resume hides the verdict and the extra rows, so stale results from before the pause
        // are not shown.
        mMagicNumber1Layout.setVisibility(View.INVISIBLE);
        mMagicNumber2Layout.setVisibility(View.INVISIBLE);
        mChargerVolShow.setVisibility(View.INVISIBLE);
        mChargerTypeShow.setVisibility(View.INVISIBLE);
        mBatteryTypeShow.setVisibility(View.INVISIBLE);
        mResult.setVisibility(View.INVISIBLE);
        // A new monitor is made on each resume, and onPause unregisters and stops it, so a pause
        // must come before the next resume.
        mBatteryMonitor = new BatteryMonitor();
        mBatteryMonitor.registerBatteryStatusListener(mBatteryPropertiesListener);
        mBatteryMonitor.startMonitor();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag is set before the removal so that an update posted between the two steps is
        // still ignored by the Handler.
        mPauseTest = true;
        mHander.removeMessages(UPDATE_BATTERY_STATUS);
        mBatteryMonitor.unregisterBatteryStatusListener();
        mBatteryMonitor.stopMonitor();
    }

    @Override
    public void onStop() {
        super.onStop();
        // After a stop the hidden taps must be entered again and the extra rows are removed from
        // the layout.
        mClickCount = 0;
        mMagicNumber1Layout.setVisibility(View.GONE);
        mMagicNumber2Layout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Leaving with back reports a fail with a back-pressed phenomenon text, so the caller
        // never takes an early exit for a pass.
        Intent intent = new Intent();
        intent.putExtra("PHENOMENON",
                getResources().getString(R.string.diagnostic_test_backpressed));
        setResult(RESULT_CODE_FAIL, intent);
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private String[] getBatteryHistory() {
        // Returns the three comma-separated fields from critical data, or null when the read gives
        // null or any other field count.
        String criticaldata = OplusManagerHelper.readCriticalData(1032, 512);
        Log.i(TAG, "load from criticaldata : " + criticaldata);
        if (criticaldata != null) {
            String[] data = criticaldata.split(",");
            if (data.length == 3) {
                return data;
            }
        }
        return null;
    }

    private void refreshBatteryMagicNumber() {
        String[] magicNumbers = getBatteryHistory();
        // Shows two rows split by single backslashes: FCC, history field 0 and 1, then max charge
        // voltage, history field 2 and CC; a missing history gives "-1" in each place.
        mMagicNumber1Layout.setVisibility(View.VISIBLE);
        StringBuilder sb1 = new StringBuilder("" + mBatteryFCC).append("\\")
                .append(magicNumbers != null ? magicNumbers[0] : DEFAULT_STRING)
                .append("\\")
                .append(magicNumbers != null ? magicNumbers[1] : DEFAULT_STRING);
        mMagicNumber1.setText(sb1.toString());
        mMagicNumber2Layout.setVisibility(View.VISIBLE);
        StringBuilder sb2 = new StringBuilder("" + getMaxChargeVoltage())
                .append("\\")
                .append(magicNumbers != null ? magicNumbers[2] : DEFAULT_STRING)
                .append("\\")
                .append("" + mBatteryCC);
        mMagicNumber2.setText(sb2.toString());
    }

    private float getMaxChargeVoltage() {
        // A standard battery gets a voltage by temperature band: [-30,0) gives 3.98, [0,450) gives
        // 4.32, [450,530) gives 4.08 and any other value 0.0, e.g. 250 gives 4.32.
        if (mBatteryType == STANDARD_BATTERY) {
            if (mBatteryTemp >= TEMP_0_30 && mBatteryTemp < TEMP_0) {
                return VOLTAGE_398;
            } else if (mBatteryTemp >= TEMP_0 && mBatteryTemp < TEMP_450) {
                return VOLTAGE_432;
            } else if (mBatteryTemp >= TEMP_450 && mBatteryTemp < TEMP_530) {
                return VOLTAGE_408;
            } else {
                return VOLTAGE_0;
            }
        } else {
            // A battery that is not standard gets 4.0 whatever its temperature.
            return VOLTAGE_4;
        }
    }
}
