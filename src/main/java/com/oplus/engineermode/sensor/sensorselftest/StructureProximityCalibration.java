/*
 * Runs a two-step manual calibration of the structure proximity sensor, driven by one button and a
 * main-thread Handler. While the activity is resumed, a listener shows each raw proximity reading
 * and keeps the latest one in mProximityData. The first press runs offset calibration in a
 * SensorCalibrateAsyncTask with the listener off; success moves the state to the 24cm step, whose
 * press saves the latest reading as the 24cm delta. Each press records PENDING, and each outcome
 * records PASS or FAIL through TestRecordAssistant. Intent extras enable an extra-model mode and a
 * diagnostic mode. Extra-model mode finishes the 24cm step by itself with a fixed value;
 * diagnostic mode returns 80001 or 80002 to the caller and finishes.
 */
package com.oplus.engineermode.sensor.sensorselftest;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.constants.ReserveTestResult;
import com.oplus.engineermode.constants.TestEntrance;
import com.oplus.engineermode.constants.TestResult;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.StructureProximitySensor;
import com.oplus.engineermode.testrecord.TestRecordAssistant;
import com.oplus.engineermode.testrecord.record.TestRecord;
import com.oplus.engineermode.utils.Log;

public class StructureProximityCalibration extends Activity {
    private static final String TAG = "StructureProxCalibrate";

    /**
     * Button states kept in mCurrentCalibrateState; onCalibrateButtonClick dispatches on them, and
     * every failure returns to CALIBRATE_OFFSET.
     */
    private static final int CALIBRATE_OFFSET = 10000;
    private static final int CALIBRATE_24CM = 10001;

    /**
     * Handler message codes. arg1 carries the outcome, with 0 treated as success, and for the 24cm
     * message arg2 carries the value to save.
     */
    private static final int MSG_CALIBRATE_OFFSET_DONE = 9001;
    private static final int MSG_CALIBRATE_24CM_DONE = 9002;

    /**
     * Saved in place of a live reading when extra-model mode completes the 24cm step on its own.
     */
    private static final int AFTER_SALE_CALIBRATION_DATA_24_CM = 35;  // 24cm calibration data

    private TextView mCalibrationTv;
    private TextView mDistanceTv;

    private Button mCalibrateBtn;
    private TextView mCalibrationResultTv;

    private SensorEventListener mProximityListener;
    private StructureProximitySensor mStructureProximitySensor;

    private int mCurrentCalibrateState = CALIBRATE_OFFSET;

    private int mProximityInit;
    private int mProximityDelta24cm;
    /**
     * Stays -1 until the first sensor event arrives, so a press before any event works with -1.
     */
    private int mProximityData = -1;

    private boolean mListenerRegistered;
    /**
     * Set in onPause and cleared in onResume; a finishing offset task checks it and delivers no
     * result while the activity is paused.
     */
    private boolean mAlreadyExitTest = false;
    private boolean mIsExtraModelTest = false;
    private boolean mIsDiagnosticModelTest = false;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_CALIBRATE_OFFSET_DONE:
                    // The offset task's result arrives in arg1. A value of 0 advances to the 24cm
                    // step; anything else returns to the offset step and records FAIL.
                    if (message.arg1 == 0) {
                        mCalibrateBtn.setText(R.string.structure_proximity_calibrate_24cm);
                        mCalibrationTv.setText(R.string.structure_proximity_calibrate_24cm_summary);
                        mCurrentCalibrateState = CALIBRATE_24CM;
                        if (mIsExtraModelTest) {
                            // Sends arg1 0 and arg2 35, so the 24cm branch saves 35 instead of a
                            // reading.
                            mHandler.sendMessage(mHandler.obtainMessage(MSG_CALIBRATE_24CM_DONE,
                                    0, AFTER_SALE_CALIBRATION_DATA_24_CM));
                        }
                    } else {
                        mCalibrateBtn.setText(R.string.structure_proximity_calibrate_offset);
                        mCalibrationTv
                                .setText(R.string.structure_proximity_calibrate_fail);
                        mCurrentCalibrateState = CALIBRATE_OFFSET;
                        TestRecord record =
                                new TestRecord(ReserveTestResult.STRUCTURE_PROXIMITY_CALIBRATION);
                        record.setEntrance(TestEntrance.MANUAL_TEST);
                        record.setTestResult(TestResult.FAIL);
                        TestRecordAssistant.saveTestRecord(record);
                    }

                    // The listener was removed in calibrateOffset. After a 300 ms pause on the
                    // main thread it is registered again, so readings resume for the 24cm step or
                    // a retry.
                    SystemClock.sleep(300);
                    registedListener();
                    // In extra-model mode the button stays disabled after a successful offset
                    // step, because the 24cm step completes by itself.
                    if (!mIsExtraModelTest || message.arg1 != 0) {
                        mCalibrateBtn.setEnabled(true);
                    }

                    break;
                case MSG_CALIBRATE_24CM_DONE:
                {
                    if (message.arg1 == 0) {
                        // The delta is the reading current when the button was pressed, or 35 in
                        // extra-model mode.
                        mProximityDelta24cm = message.arg2;

                        Log.i(TAG, "mProximityDelta24cm = " + mProximityDelta24cm);

                        // save delta 24cm calibration data.
                        if (mStructureProximitySensor != null &&
                                mStructureProximitySensor.saveCalibrationData(mProximityDelta24cm)) {
                            mCalibrateBtn.setText(R.string.
                                    structure_proximity_calibrate_offset);
                            mCalibrationTv.setText(R.string.
                                    structure_proximity_calibrate_offset_summary);
                            mCurrentCalibrateState = CALIBRATE_OFFSET;
                            TestRecord record =
                                    new TestRecord(ReserveTestResult.STRUCTURE_PROXIMITY_CALIBRATION);
                            record.setEntrance(TestEntrance.MANUAL_TEST);
                            record.setTestResult(TestResult.PASS);
                            TestRecordAssistant.saveTestRecord(record);
                            mCalibrationResultTv
                                    .setTextColor(Color.GREEN);
                            mCalibrationResultTv
                                    .setText(R.string.pass);
                            mCalibrationResultTv.setVisibility(View.VISIBLE);
                            mCalibrateBtn.setEnabled(true);

                            // The non-short-circuit OR evaluates both flags. If either mode is on,
                            // result 80001 is returned after a one-second pause on the main
                            // thread.
                            if(mIsExtraModelTest | mIsDiagnosticModelTest) {
                                SystemClock.sleep(1000);
                                setResult(80001);
                                finish();
                            }
                            // Leaves the switch, so the failure steps below run only when saving
                            // failed or arg1 was not 0.
                            break;
                        }
                        Log.e(TAG, "save calibration data failed");
                    }
                    mCalibrateBtn.setText(R.string.structure_proximity_calibrate_offset);
                    mCalibrationTv
                            .setText(R.string.structure_proximity_calibrate_fail);
                    mCurrentCalibrateState = CALIBRATE_OFFSET;
                    TestRecord record =
                            new TestRecord(ReserveTestResult.STRUCTURE_PROXIMITY_CALIBRATION);
                    record.setEntrance(TestEntrance.MANUAL_TEST);
                    record.setTestResult(TestResult.FAIL);
                    TestRecordAssistant.saveTestRecord(record);
                    mCalibrationResultTv
                            .setTextColor(Color.RED);
                    mCalibrationResultTv
                            .setText(R.string.fail);
                    mCalibrationResultTv.setVisibility(View.VISIBLE);
                    mCalibrateBtn.setEnabled(true);

                    // Acts only in diagnostic mode, where it returns 80002 with this phenomenon
                    // text and finishes.
                    setDiagnosticResult(80002, "24CM Calibrate FAIL");
                }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.structure_proximity_sensor_calibration);

        mCalibrateBtn = (Button) findViewById(R.id.calibrate_btn);
        mCalibrationTv = (TextView) findViewById(R.id.calibration_summary_tv);
        mDistanceTv = (TextView) findViewById(R.id.distance_tv);
        mCalibrationResultTv = (TextView) findViewById(R.id.result_tv);

        mStructureProximitySensor = (StructureProximitySensor)
                EngineerSensorManager.getInstance().getEngineerSensor(
                EngineerSensorType.StructureProximitySensor, true);

        // The button is disabled only when the wrapper exists but reports no platform sensor.
        if (mStructureProximitySensor != null &&
                mStructureProximitySensor.getSensor() == null) {
            Log.e(TAG, "sensor not found");
            mCalibrateBtn.setEnabled(false);
        }
        // Both modes default to off when the starting intent lacks the extra.
        mIsExtraModelTest = getIntent().getBooleanExtra("EXTRA_MODEL_TEST", false);
        mIsDiagnosticModelTest =
            getIntent().getBooleanExtra("DIAGNOSTIC_MODEL_TEST", false);
        Log.d(TAG, "mIsDiagnosticModelTest:" + mIsDiagnosticModelTest);

        mCalibrateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button stays disabled until a handler branch enables it again, so no second
                // step can start while one is in progress.
                mCalibrateBtn.setEnabled(false);
                mCalibrationResultTv.setVisibility(View.GONE);
                TestRecord record = new TestRecord(ReserveTestResult.STRUCTURE_PROXIMITY_CALIBRATION);
                record.setEntrance(TestEntrance.MANUAL_TEST);
                record.setTestResult(TestResult.PENDING);
                TestRecordAssistant.saveTestRecord(record);
                // The step runs in a later main-thread message rather than inside the click
                // callback.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onCalibrateButtonClick();
                    }
                });
            }
        });

        mProximityListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {
                Log.i(TAG, "onSensorChanged " + sensorEvent.values[0]);
                // The float reading is cast to int, dropping the fraction: 12.7 becomes 12.
                mProximityData = (int) sensorEvent.values[0];
                mDistanceTv.setText(Integer.toString(mProximityData));
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int i) {
            }
        };
    }

    private void onCalibrateButtonClick() {
        Log.i(TAG, "onCalibrateButtonClick");
        switch (mCurrentCalibrateState) {
            case CALIBRATE_24CM:
                // The 24cm step takes no measurement of its own; it sends success in arg1 and the
                // latest reading in arg2.
                mHandler.sendMessage(mHandler.obtainMessage(
                        MSG_CALIBRATE_24CM_DONE,
                        0, mProximityData));
                break;
            case CALIBRATE_OFFSET:
                calibrateOffset();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // In diagnostic mode this returns 80002 with a back-pressed phenomenon before super
        // starts finishing.
        setDiagnosticResult(80002,
                getResources().getString(R.string.diagnostic_test_backpressed));
        super.onBackPressed();
    }

    private void calibrateOffset() {
        // Readings stop before the offset task runs. The last value seen is then copied after a
        // 400 ms pause; in this class mProximityInit is only logged.
        unregistedListener();
        SystemClock.sleep(400);
        mProximityInit = mProximityData;

        Log.i(TAG, "mProximityInit = " + mProximityInit);

        new SensorCalibrateAsyncTask() {
            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                // If the activity was paused during the task, the result is dropped, leaving the
                // state unchanged and the button disabled.
                if (!mAlreadyExitTest) {
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_CALIBRATE_OFFSET_DONE,
                            integer.intValue(), 0));
                }
            }
        }.execute(mStructureProximitySensor);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAlreadyExitTest = false;
        // Pairs with onPause: the flag is cleared and readings restart every time the activity
        // comes to the front.
        registedListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAlreadyExitTest = true;
        unregistedListener();
    }

    /**
     * Does nothing outside diagnostic mode. There, 80001 returns a plain result, 80002 attaches
     * the text under PHENOMENON, and any other code returns 80002 without it; each case finishes
     * the activity.
     */
    private void setDiagnosticResult(int result, String resultValue) {
        if(mIsDiagnosticModelTest) {
            switch(result) {
                case 80001:
                    setResult(80001);
                    finish();
                    break;
                case 80002:
                    Intent intent = new Intent();
                    intent.putExtra("PHENOMENON", resultValue);
                    setResult(80002, intent);
                    finish();
                    break;
                default:
                    setResult(80002);
                    finish();
                    break;
            }

        }
    }

    private void registedListener() {
        Log.i(TAG, "registedListener");
        // The flag makes repeated calls harmless, so onResume, onPause and the handler can call
        // register and unregister without double registration or removal.
        if (!mListenerRegistered) {
            mListenerRegistered = true;
            // Registers at SENSOR_DELAY_UI, a rate meant for updating the screen.
            EngineerSensorManager.getInstance().registerListener(mProximityListener,
                    mStructureProximitySensor,
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

    private void unregistedListener() {
        Log.i(TAG, "unregistedListener");
        if (mListenerRegistered) {
            EngineerSensorManager.getInstance().unregisterListener(mProximityListener);
            mListenerRegistered = false;
        }
    }
}
