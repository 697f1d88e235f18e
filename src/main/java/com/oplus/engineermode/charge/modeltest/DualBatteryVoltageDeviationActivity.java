/*
 * Checks that a device's two batteries sit within a fixed voltage gap of each other. Battery
 * readings arrive through a BatteryMonitor listener and are posted to a main-thread Handler. The
 * Handler stops charging while a wired charger is attached. Once the battery reports a status
 * other than charging, it shows and saves one pass/fail verdict, and it refreshes the readouts on
 * every update. onResume creates and starts the monitor; onPause stops it, clears the per-visit
 * state and turns charging back on, so each visit runs the test again.
 */
package com.oplus.engineermode.charge.modeltest;

import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.charge.base.BatteryMonitor;
import com.oplus.engineermode.charge.base.BatteryProperties;
import com.oplus.engineermode.charge.base.BatteryPropertiesListener;
import com.oplus.engineermode.charge.base.ChargerTestUtils;
import com.oplus.engineermode.constants.ReserveTestResult;
import com.oplus.engineermode.constants.TestEntrance;
import com.oplus.engineermode.constants.TestResult;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.testrecord.TestRecordAssistant;
import com.oplus.engineermode.testrecord.record.TestRecord;

import java.util.Locale;

public class DualBatteryVoltageDeviationActivity extends ModelTestItemBaseActivity {
    private static final String TAG = "DualBatteryVoltageDeviationActivity";
    /**
     * The "what" code used to carry a BatteryProperties object from the listener to mHandler.
     */
    private static final int MSG_UPDATE_BATTERY_INFO = 110000;

    private TextView mBatteryVoltageTv;
    private TextView mBatteryCapacity;
    private TextView mVoltageDeviationTv;
    private TextView mBatteryStatusTv;
    private TextView mChargerTypeTv;
    private TextView mTestResultTv;
    /**
     * Threshold set in onCreate and compared with strict less-than, so a gap exactly equal to it
     * fails.
     */
    private int mVoltageDeviationStandard;
    private BatteryMonitor mBatteryMonitor;
    /**
     * Sampled once per visit from the first update; only AC or USB count, so a wireless-only
     * charger never causes charging to be disabled.
     */
    private boolean mChargerPlugged;
    /**
     * False until the first update of a visit; onPause clears it so the plug state is sampled
     * afresh on the next resume.
     */
    private boolean mInited;

    /**
     * Wired to the judgment buttons only in model test; fail and reset each set their own result
     * code and close the screen, while the pass case takes no action and its button is hidden.
     */
    private final View.OnClickListener mJudgeClickLisenter = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();

            switch (id) {
                case R.id.fail:
                    setResult(3);
                    finish();
                    break;
                case R.id.pass:
                    break;
                case R.id.reset:
                    setResult(2);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Bound to the main looper so every view update below runs on the UI thread, whatever thread
     * the monitor calls the listener on.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_BATTERY_INFO:
                    BatteryProperties properties = (BatteryProperties) msg.obj;

                    if (properties == null) {
                        break;
                    }

                    if (!mInited) {
                        mInited = true;
                        mChargerPlugged = properties.mChargerAcOnline || properties.mChargerUsbOnline;
                    }

                    // Runs on every charging update while a wired charger was seen at the start,
                    // not just the first, so charging is disabled again if it resumes.
                    if (mChargerPlugged && properties.mBatteryStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
                        ChargerTestUtils.disableCharge();
                    }

                    // Runs once per visit, on the first update that is not CHARGING; the shown
                    // result marks it done until onPause hides it. After charging is
                    // disabled, the first non-charging update gives the verdict.
                    if (mInited && properties.mBatteryStatus != BatteryManager.BATTERY_STATUS_CHARGING
                            && mTestResultTv.getVisibility() != View.VISIBLE) {
                        mTestResultTv.setVisibility(View.VISIBLE);
                        TestRecord testRecord = new TestRecord(ReserveTestResult.VOLTAGE_DEVIATION);
                        if (isInExtraTest()) {
                            testRecord.setEntrance(TestEntrance.AFTER_SALE_MANUAL_TEST);
                        } else if (isInModelTest()) {
                            testRecord.setEntrance(TestEntrance.MODEL_TEST);
                        } else {
                            testRecord.setEntrance(TestEntrance.MANUAL_TEST);
                        }
                        // The record keeps both the measured absolute gap and the threshold, so a
                        // saved failure shows by how much it missed.
                        testRecord.appendParameter("voltage_deviation",
                                Math.abs(properties.mBatteryVoltage - properties.mSubBatteryVoltage));
                        testRecord.appendParameter("voltage_deviation_range", mVoltageDeviationStandard);
                        // Example: main 3850 and sub 3790 give 60, below 100, so the test passes;
                        // 3900 and 3800 give exactly 100, which is not below 100, so it fails.
                        if (Math.abs(properties.mBatteryVoltage - properties.mSubBatteryVoltage)
                                < mVoltageDeviationStandard) {
                            mTestResultTv.setText(R.string.pass);
                            mTestResultTv.setTextColor(Color.GREEN);
                            testRecord.setTestResult(TestResult.PASS);
                            // Only the pass path calls onTestPassed; the fail path only shows the
                            // balance message and records the cause.
                            onTestPassed();
                        } else {
                            mTestResultTv.setText(R.string.dual_battery_voltage_balance_message);
                            mTestResultTv.setTextColor(Color.RED);
                            testRecord.setTestResult(TestResult.FAIL);
                            testRecord.setFailCause("voltage deviation out of range");
                        }
                        // Saved once per verdict, because the visibility check above keeps this
                        // block from running again until onPause.
                        TestRecordAssistant.saveTestRecord(testRecord);
                    }

                    // Main and sub values are printed as "main,sub", for example "85,83".
                    mBatteryCapacity.setText(String.format(Locale.US, "%d,%d",
                            properties.mBatteryLevel, properties.mSubBatteryLevel));

                    mBatteryVoltageTv.setText(String.format(Locale.US, "%d,%d",
                            properties.mBatteryVoltage, properties.mSubBatteryVoltage));
                    // Any status other than the four named ones, including unknown codes, shows
                    // the unknown label.
                    if (properties.mBatteryStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
                        mBatteryStatusTv.setText(R.string.battery_info_status_charging);
                    } else if (properties.mBatteryStatus == BatteryManager.BATTERY_STATUS_DISCHARGING) {
                        mBatteryStatusTv.setText(R.string.battery_info_status_discharging);
                    } else if (properties.mBatteryStatus == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
                        mBatteryStatusTv.setText(R.string.battery_info_status_not_charging);
                    } else if (properties.mBatteryStatus == BatteryManager.BATTERY_STATUS_FULL) {
                        mBatteryStatusTv.setText(R.string.battery_info_status_full);
                    } else {
                        mBatteryStatusTv.setText(R.string.battery_info_status_unknown);
                    }

                    // AC takes priority over USB and USB over wireless; with none online the label
                    // is cleared.
                    if (properties.mChargerAcOnline) {
                        mChargerTypeTv.setText(getString(R.string.battery_info_status_charging_ac));
                    } else if (properties.mChargerUsbOnline) {
                        mChargerTypeTv.setText(getString(R.string.battery_info_status_charging_usb));
                    } else if (properties.mChargerWirelessOnline) {
                        mChargerTypeTv.setText(getString(R.string.battery_info_status_charging_wireless));
                    } else {
                        mChargerTypeTv.setText(null);
                    }

                    // Recomputed on every update, so the live gap can drift from the one frozen in
                    // the saved record.
                    mVoltageDeviationTv.setText(String.format(Locale.US, "%d",
                            Math.abs(properties.mBatteryVoltage - properties.mSubBatteryVoltage)));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Forwards each non-null reading to mHandler so all state and views are touched only on the
     * main thread.
     */
    private final BatteryPropertiesListener mBatteryPropertiesListener = new BatteryPropertiesListener() {
        @Override
        public void onBatteryStatusChanged(BatteryProperties properties) {
            // update Battery status UI
            if (properties != null) {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_BATTERY_INFO, properties));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dual_battery_voltage_deviation);
        mBatteryVoltageTv = findViewById(R.id.battery_voltages_tv);
        mChargerTypeTv = findViewById(R.id.charger_type_tv);
        mBatteryCapacity = findViewById(R.id.battery_capacity_tv);
        TextView voltageDeviationStandardTv = findViewById(R.id.vbat_deviation_standard_tv);
        mVoltageDeviationTv = findViewById(R.id.vbat_deviation_tv);
        mBatteryStatusTv = findViewById(R.id.battery_status_tv);
        mTestResultTv = findViewById(R.id.test_result_tv);
        // INVISIBLE rather than GONE keeps the layout space; this visibility also serves as the
        // "verdict already given" flag in mHandler.
        mTestResultTv.setVisibility(View.INVISIBLE);

        // Fixed threshold, shown to the user with an mV suffix next to the live gap.
        mVoltageDeviationStandard = 100;
        voltageDeviationStandardTv.setText(String.format(Locale.US, "%dmV", mVoltageDeviationStandard));

        setListenersForJudgeButtons();
    }

    /**
     * The judgment layout is shown only in model test, with pass hidden, so the user can only
     * reset or fail by hand.
     */
    private void setListenersForJudgeButtons() {
        RelativeLayout judgetmentLayout = (RelativeLayout) findViewById(R.id.judgetment_layout);
        if (isInModelTest()) {
            judgetmentLayout.setVisibility(View.VISIBLE);
            Button btnPass = (Button) findViewById(R.id.pass);
            btnPass.setOnClickListener(mJudgeClickLisenter);
            btnPass.setVisibility(View.GONE);
            Button btnReset = (Button) findViewById(R.id.reset);
            btnReset.setOnClickListener(mJudgeClickLisenter);
            Button btnFail = (Button) findViewById(R.id.fail);
            btnFail.setOnClickListener(mJudgeClickLisenter);
        } else {
            judgetmentLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new monitor is built on each resume, and the listener is registered before
        // startMonitor is called.
        mBatteryMonitor = new BatteryMonitor();
        mBatteryMonitor.registerBatteryStatusListener(mBatteryPropertiesListener);
        mBatteryMonitor.startMonitor();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping the monitor here means no update arrives while state is being reset.
        mBatteryMonitor.unregisterBatteryStatusListener();
        mBatteryMonitor.stopMonitor();
        // Clearing both flags lets the next visit re-sample the charger and produce a fresh
        // verdict.
        mInited = false;
        mTestResultTv.setVisibility(View.INVISIBLE);
        // Called on every pause, whether or not charging was disabled during this visit.
        ChargerTestUtils.enableCharge();
    }
}
