/*
 * Shows the raw value of the structure proximity sensor and judges it when the check button is
 * tapped, against the "ps_far" value from the sensor's calibration data: a reading at or below
 * that value passes. The sensor listener stores each value and notes that a reading exists, and
 * the tap handler acts only once one has arrived. Outcomes depend on how the activity was started:
 * with "model_test" a pass calls onTestPassed, with "EXTRA_MODEL_TEST" it returns 80001 and
 * finishes, and otherwise a TestRecord with PASS or FAIL is saved. Registration follows onResume
 * and onPause and is guarded by a flag against double registration.
 */
package com.oplus.engineermode.sensor.sensortest;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.constants.ReserveTestResult;
import com.oplus.engineermode.constants.TestEntrance;
import com.oplus.engineermode.constants.TestResult;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.StructureProximitySensor;
import com.oplus.engineermode.testrecord.TestRecordAssistant;
import com.oplus.engineermode.testrecord.record.TestRecord;
import com.oplus.engineermode.utils.Log;

import java.util.Locale;

public class StructureProximitySensorTest extends ModelTestItemBaseActivity implements View.OnClickListener {
    private static final String TAG = "StructureProximitySensorTest";

    private TextView mRawDataTv;
    private TextView mResultTv;
    private SensorManager mSensorManager;
    private Sensor mSensor;

    /**
     * Latest sensor value, truncated to int from values[0].
     */
    private int mStructureProximityMean = 0;
    /**
     * Set by the first sensor event and never cleared, so after one reading every tap judges the
     * most recently stored value.
     */
    private boolean mHasReading = false;
    private boolean mListenerRegistered = false;

    private SensorEventListener mProximityListener;
    private boolean mIsInModelTest = false;
    private boolean mIsExtraModelTest = false;
    private StructureProximitySensor mStructureProximitySensor;
    /**
     * Threshold read from the "ps_far" calibration key, or -1 when the key is absent; it stays 0
     * when the engineer sensor is missing, but then the check button is disabled.
     */
    private int mStructureProximitySensorFar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.structure_proximity_sensor_test);
        mRawDataTv = findViewById(R.id.structure_proximity_sensor_raw_data_tv);
        mResultTv = findViewById(R.id.sucess);
        RelativeLayout buttonLineRelativeLayout = findViewById(R.id.judgetment_layout);
        Button checkDistanceButton = findViewById(R.id.check_distance_btn);
        checkDistanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mHasReading) {
                    Log.i(TAG, "check distance Btn on click before any sensor event");
                    return;
                }
                mResultTv.setVisibility(View.VISIBLE);
                Log.i(TAG, "check distance Btn on click");
                // Uses the latest reading; a click before the first event is ignored. Example: far
                // = 120 and a reading of 100 passes, while 121 fails.
                if (mStructureProximityMean <= mStructureProximitySensorFar) {
                    mResultTv.setText(R.string.pass);
                    mResultTv.setTextColor(Color.GREEN);
                    if (mIsInModelTest) {
                        onTestPassed();
                    } else if (mIsExtraModelTest) {
                        setResult(80001);
                        finish();
                    } else {
                        // The entrance comes from the base-class flags: after-sale manual test
                        // first, then model test, else manual test.
                        TestRecord record = new TestRecord(ReserveTestResult.STRUCTURE_PROXIMITY_TEST);
                        if (isInExtraTest()) {
                            record.setEntrance(TestEntrance.AFTER_SALE_MANUAL_TEST);
                        } else if (isInModelTest()) {
                            record.setEntrance(TestEntrance.MODEL_TEST);
                        } else {
                            record.setEntrance(TestEntrance.MANUAL_TEST);
                        }
                        record.setTestResult(TestResult.PASS);
                        TestRecordAssistant.saveTestRecord(record);
                    }
                } else {
                    mResultTv.setText(R.string.fail);
                    mResultTv.setTextColor(Color.RED);
                    // A fail leaves a record only outside the two model test modes; in those modes
                    // the failure is shown on screen and the activity stays open.
                    if (!mIsInModelTest && !mIsExtraModelTest) {
                        TestRecord record = new TestRecord(ReserveTestResult.STRUCTURE_PROXIMITY_TEST);
                        if (isInExtraTest()) {
                            record.setEntrance(TestEntrance.AFTER_SALE_MANUAL_TEST);
                        } else if (isInModelTest()) {
                            record.setEntrance(TestEntrance.MODEL_TEST);
                        } else {
                            record.setEntrance(TestEntrance.MANUAL_TEST);
                        }
                        record.setTestResult(TestResult.FAIL);
                        TestRecordAssistant.saveTestRecord(record);
                    }
                }
            }
        });

        // Both extras are read here, after the click listener is created; the listener reads these
        // fields at tap time, so it sees the values set here.
        mIsInModelTest = getIntent().getBooleanExtra("model_test", false);
        mIsExtraModelTest = getIntent().getBooleanExtra("EXTRA_MODEL_TEST", false);
        // Outside model test the judgement row is hidden and only the check button is used; in
        // model test the check button is hidden and the pass, reset and fail buttons are wired
        // instead.
        if (!mIsInModelTest) {
            buttonLineRelativeLayout.setVisibility(View.GONE);
        } else {
            checkDistanceButton.setVisibility(View.GONE);
            initResources();
        }
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mStructureProximitySensor = (StructureProximitySensor) EngineerSensorManager.getInstance()
                .getEngineerSensor(EngineerSensorType.StructureProximitySensor, true);
        if (mStructureProximitySensor != null) {
            mSensor = mStructureProximitySensor.getSensor();
            // Example: if the calibration data lacks "ps_far", the threshold is -1 and any reading
            // of 0 or more fails.
            mStructureProximitySensorFar = mStructureProximitySensor.getSensorCalibrationData().optInt("ps_far", -1);
        }

        if (mSensor == null) {
            // Without a platform sensor the check cannot be tapped, and registedListener skips
            // registration.
            checkDistanceButton.setEnabled(false);
            Log.e(TAG, "sensor not found");
        }
        mProximityListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                if (mStructureProximitySensor != null) {
                    // Events are matched against the engineer sensor's own type rather than a
                    // fixed platform constant.
                    if (event.sensor.getType() == mStructureProximitySensor.getSensorType()) {
                        Log.i(TAG, "onSensorChanged : " + event.values[0]);
                        mStructureProximityMean = (int) event.values[0];
                        mHasReading = true;
                        mRawDataTv.setText(String.format(Locale.US, "%d", mStructureProximityMean));
                    }
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        registedListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the previous verdict so it is not shown again after returning, until the next tap.
        mResultTv.setVisibility(View.GONE);
        unregistedListener();
    }

    private void registedListener() {
        Log.i(TAG, "registedListener");
        if (!mListenerRegistered) {
            if (mSensor != null) {
                // The flag is set before registering, so a second call without an unregister in
                // between adds no second registration.
                mListenerRegistered = true;
                mSensorManager.registerListener(mProximityListener, mSensor, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    private void unregistedListener() {
        Log.i(TAG, "unregistedListener");
        // The flag is cleared only when a sensor exists, which matches registedListener, since
        // that method never sets it without one.
        if (mListenerRegistered) {
            if (mSensor != null) {
                mSensorManager.unregisterListener(mProximityListener);
                mListenerRegistered = false;
            }
        }
    }

    private void initResources() {
        Button passButton = findViewById(R.id.pass);
        passButton.setOnClickListener(this);
        Button resetButton = findViewById(R.id.reset);
        resetButton.setOnClickListener(this);
        Button failButton = findViewById(R.id.fail);
        failButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Log.i(TAG, "onClick");
        // Result codes are 1 for pass, 2 for reset and 3 for fail, each followed by finish.
        switch (v.getId()) {
            case R.id.pass:
                setResult(1);
                finish();
                break;
            case R.id.reset:
                setResult(2);
                finish();
                break;
            case R.id.fail:
                setResult(3);
                finish();
                break;
            default:
                break;
        }
    }
}
