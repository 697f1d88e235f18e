/*
 * Shows a live battery readout next to the deviation returned by
 * OplusChargerHelper.getCpVbatDeviation, and grades that deviation against a range string.
 * BatteryMonitor reports battery snapshots to the listener, which posts them to a main-looper
 * Handler. Each message refreshes the text views, builds a TestRecord, judges pass or fail, and
 * saves the record. The monitor is created and started in onResume and stopped in onPause, so
 * updates arrive only between those calls. In model test mode, reset and fail buttons let the
 * operator close the screen with a result code.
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
import com.oplus.engineermode.charge.utils.OplusChargerHelper;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.testrecord.TestRecordAssistant;
import com.oplus.engineermode.constants.ReserveTestResult;
import com.oplus.engineermode.constants.TestEntrance;
import com.oplus.engineermode.constants.TestResult;
import com.oplus.engineermode.testrecord.record.TestRecord;
import com.oplus.engineermode.utils.CompareUtils;

import java.util.Locale;

public class DualCPVoltageDeviationActivity extends ModelTestItemBaseActivity {
    /**
     * The what code for battery-update messages; the listener sends it and handleMessage switches
     * on it.
     */
    private static final int MSG_UPDATE_BATTERY_INFO = 110000;

    private static final String TAG = "DualCPVoltageDeviationActivity";

    private TextView mBatteryVoltageTv;
    private TextView mChargerTypeTv;
    private TextView mBatteryCapacity;
    private TextView mVoltageDeviationTv;
    private TextView mBatteryStatusTv;
    private TextView mTestResultTv;
    /**
     * Range string in the bracket form handed to CompareUtils.isInRange; onCreate assigns it, the
     * standard label shows it and each record stores it.
     */
    private String mVoltageDeviationStandard;
    private BatteryMonitor mBatteryMonitor;

    /**
     * Fail finishes with result code 3 and reset with code 2; R.id.pass also lands here but falls
     * to default and does nothing.
     */
    private final View.OnClickListener mJudgeClickLisenter = new View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.fail:
                    setResult(3);
                    finish();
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
     * Runs on whatever thread BatteryMonitor calls from, so it only hands the snapshot to mHandler
     * instead of touching views; null snapshots are dropped here.
     */
    private final BatteryPropertiesListener mBatteryPropertiesListener = new BatteryPropertiesListener() {
        @Override
        public void onBatteryStatusChanged(BatteryProperties properties) {
            if (properties != null) {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_BATTERY_INFO, properties));
            }
        }
    };

    /**
     * The listener above refers to mHandler only when it is invoked, so declaring this field after
     * it does not matter. Bound to the main looper, so every view update below runs on the UI
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_BATTERY_INFO:
                    BatteryProperties batteryProperties = (BatteryProperties) msg.obj;
                    // Read fresh on every message, separately from the snapshot, so the displayed
                    // deviation can differ in timing from the voltage shown beside it.
                    int voltageDeviation = OplusChargerHelper.getCpVbatDeviation();

                    if (null != batteryProperties) {
                        mBatteryCapacity.setText(String.format(Locale.US, "%d",
                                batteryProperties.mBatteryLevel));
                        mBatteryVoltageTv.setText(String.format(Locale.US, "%d",
                                batteryProperties.mBatteryVoltage));

                        // Maps the four known BatteryManager status constants to labels; any other
                        // value, including unknown, shows the unknown label.
                        if (batteryProperties.mBatteryStatus
                                == BatteryManager.BATTERY_STATUS_CHARGING) {
                            mBatteryStatusTv.setText(R.string.battery_info_status_charging);
                        } else if (batteryProperties.mBatteryStatus
                                == BatteryManager.BATTERY_STATUS_DISCHARGING) {
                            mBatteryStatusTv.setText(R.string.battery_info_status_discharging);
                        } else if (batteryProperties.mBatteryStatus
                                == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
                            mBatteryStatusTv.setText(R.string.battery_info_status_not_charging);
                        } else if (batteryProperties.mBatteryStatus
                                == BatteryManager.BATTERY_STATUS_FULL) {
                            mBatteryStatusTv.setText(R.string.battery_info_status_full);
                        } else {
                            mBatteryStatusTv.setText(R.string.battery_info_status_unknown);
                        }

                        // Checked in order AC, then USB, then wireless, so if several flags are
                        // set AC wins; with none online the text is cleared.
                        if (batteryProperties.mChargerAcOnline) {
                            mChargerTypeTv.setText(
                                    getString(R.string.battery_info_status_charging_ac));
                        } else if (batteryProperties.mChargerUsbOnline) {
                            mChargerTypeTv.setText(
                                    getString(R.string.battery_info_status_charging_usb));
                        } else if (batteryProperties.mChargerWirelessOnline) {
                            mChargerTypeTv.setText(
                                    getString(R.string.battery_info_status_charging_wireless));
                        } else {
                            mChargerTypeTv.setText(null);
                        }

                        mVoltageDeviationTv.setText(String.format(Locale.US,"%d mV",voltageDeviation));
                        // Stays invisible until the first update; onPause hides it again, so a
                        // stale verdict is not shown on return.
                        mTestResultTv.setVisibility(View.VISIBLE);

                        // A new record is built and saved on every battery update, so a screen
                        // left open saves one record per update.
                        TestRecord record = new TestRecord(ReserveTestResult.VOLTAGE_DEVIATION);
                        // After-sale mode is checked before model test, so it takes precedence if
                        // both report true.
                        if (isInExtraTest()) {
                            record.setEntrance(TestEntrance.AFTER_SALE_MANUAL_TEST);
                        } else if (isInModelTest()) {
                            record.setEntrance(TestEntrance.MODEL_TEST);
                        } else {
                            record.setEntrance(TestEntrance.MANUAL_TEST);
                        }
                        // The sign is dropped for storage and comparison: a reading of -12 is
                        // shown as "-12 mV" but stored and judged as 12, which passes against
                        // "[0,30]".
                        record.appendParameter("voltage_deviation",
                                Math.abs(voltageDeviation));
                        record.appendParameter("voltage_deviation_range",
                                mVoltageDeviationStandard);

                        if (CompareUtils.isInRange(mVoltageDeviationStandard,
                                Math.abs(voltageDeviation))) {
                            mTestResultTv.setText(R.string.pass);
                            mTestResultTv.setTextColor(Color.GREEN);
                            record.setTestResult(TestResult.PASS);
                            // Called on every passing update, not just the first; a failing update
                            // does not call a counterpart.
                            onTestPassed();
                        } else {
                            mTestResultTv.setText(R.string.fail);
                            mTestResultTv.setTextColor(Color.RED);
                            record.setTestResult(TestResult.FAIL);
                        }
                        TestRecordAssistant.saveTestRecord(record);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * The judge layout is shown only in model test mode, with the pass button hidden so the
     * verdict comes from the automatic check plus reset or fail.
     */
    private void setListenersForJudgeButtons() {
        RelativeLayout relativeLayout =
                (RelativeLayout) findViewById(R.id.judgetment_layout);
        if (isInModelTest()) {
            relativeLayout.setVisibility(View.VISIBLE);
            Button passBt = findViewById(R.id.pass);
            passBt.setOnClickListener(mJudgeClickLisenter);
            passBt.setVisibility(View.GONE);
            findViewById(R.id.reset).setOnClickListener(mJudgeClickLisenter);
            findViewById(R.id.fail).setOnClickListener(mJudgeClickLisenter);
        } else {
            relativeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dual_cp_voltage_deviation);

        mBatteryVoltageTv = (TextView) findViewById(R.id.battery_voltages_tv);
        mChargerTypeTv = (TextView) findViewById(R.id.charger_type_tv);
        mBatteryCapacity = (TextView) findViewById(R.id.battery_capacity_tv);
        TextView voltageDeviationStandardTv = findViewById(R.id.vbat_deviation_standard_tv);
        mVoltageDeviationTv = findViewById(R.id.vbat_deviation_tv);
        mBatteryStatusTv = findViewById(R.id.battery_status_tv);
        mTestResultTv = findViewById(R.id.test_result_tv);
        mTestResultTv.setVisibility(View.INVISIBLE);

        // Hard-coded range; the label built from it uses lowercase "mv", while the reading view
        // uses "mV".
        mVoltageDeviationStandard = "[0,30]";
        voltageDeviationStandardTv.setText(String.format(Locale.US,"%s mv",mVoltageDeviationStandard));

        setListenersForJudgeButtons();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A fresh monitor is made on each resume; onPause must unregister and stop it, or a second
        // monitor would feed the same listener after the next resume.
        mBatteryMonitor = new BatteryMonitor();
        mBatteryMonitor.registerBatteryStatusListener(mBatteryPropertiesListener);
        mBatteryMonitor.startMonitor();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBatteryMonitor.unregisterBatteryStatusListener();
        mBatteryMonitor.stopMonitor();
        mTestResultTv.setVisibility(View.INVISIBLE);
        // Called on every pause, whatever the test result was.
        ChargerTestUtils.enableCharge();
    }
}
