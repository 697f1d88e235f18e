/*
 * Runs an ultrasound proximity check as a test activity. onCreate builds the screen and shows the
 * judgement buttons only in model test. It also fetches the engineer sensor wrapper and its
 * Android sensor, reads the sensor's maximum range and builds the listener. onResume registers
 * that listener and onPause removes it, with a flag so neither happens twice. Any reading below
 * the maximum range counts as "near" and latches a pass, which is then reported through
 * onTestPassed or saved as a test record. The buttons only set a result code and finish.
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
import com.oplus.engineermode.sensornew.sensor.UltrasoundProximitySensor;
import com.oplus.engineermode.testrecord.TestRecordAssistant;
import com.oplus.engineermode.testrecord.record.TestRecord;
import com.oplus.engineermode.utils.Log;

public class UltrasoundProximitySensorTest extends ModelTestItemBaseActivity
        implements View.OnClickListener {
    private static final String TAG = "UltrasoundProximitySensorTest";
    /**
     * Starting proximity value, used before the first event arrives.
     */
    private static final float PROXIMITY_NEGATIVE = 0;
    /**
     * Latched to true by the first "near" reading and never cleared in this class, so every later
     * event, even a "far" one, re-reports the pass.
     */
    private boolean mNearPass;
    private TextView mDistanceTv;
    private TextView mResultTv;
    private RelativeLayout mButtonRelativeLayout;
    private UltrasoundProximitySensor mUltrasoundProximitySensor;
    private SensorManager mSensorManager;
    private Sensor mSensor;
    /**
     * Guards register and unregister so that repeated onResume or onPause calls do not register or
     * unregister twice.
     */
    private boolean mListenerRegisted;
    private SensorEventListener mProximityListener;
    private float mProximityState = PROXIMITY_NEGATIVE;
    /**
     * Stays -1 when no sensor is found; the listener is never registered in that case, so the
     * comparison against it never runs.
     */
    private float mProximityMaximumRange = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ultrasound_proximity_sensor_test);
        mDistanceTv = (TextView) findViewById(R.id.proximity_dis);
        mResultTv = (TextView) findViewById(R.id.sucess);
        mButtonRelativeLayout = findViewById(R.id.judgetment_layout);
        if (isInModelTest()) {
            initResources();
        } else {
            mButtonRelativeLayout.setVisibility(View.GONE);
        }

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mUltrasoundProximitySensor = (UltrasoundProximitySensor) EngineerSensorManager.getInstance()
                .getEngineerSensor(EngineerSensorType.UltrasoundProximitySensor, true);
        // getSensor can return null, which leaves the test unable to receive events.
        mSensor = mUltrasoundProximitySensor.getSensor();
        if (mSensor == null) {
            Log.e(TAG, "sensor not found");
        } else {
            mProximityMaximumRange = mSensor.getMaximumRange();
            Log.i(TAG, "mProximityMaximumRange = " + mProximityMaximumRange);
        }

        mProximityListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                Log.i(TAG, "onSensorChanged : " + event.sensor.getType());
                // vendor-specific ultrasound proximity sensor type
                if (event.sensor.getType() == 33171998) {
                    mProximityState = event.values[0];
                    Log.d(TAG, "mProximityState = " + mProximityState);
                    // Exact float comparison: with a maximum range of 5.0, a reading of 5.0 shows
                    // "far", while 0 or even 4.9 shows "near" and sets mNearPass.
                    if (mProximityState == mProximityMaximumRange) {
                        mResultTv.setTextColor(Color.GREEN);
                        mDistanceTv.setText("far");
                    } else {
                        mDistanceTv.setText("near");
                        if (!mNearPass) {
                            Log.d(TAG, "mNearPass");
                            mNearPass = true;
                        }
                    }

                    // Checked after the near/far branch, so a single near reading is enough for
                    // the pass to appear on that same event.
                    if (mNearPass) {
                        mResultTv.setText(R.string.pass);
                        mResultTv.setVisibility(View.VISIBLE);
                        if (isInModelTest() || isInExtraTest()) {
                            onTestPassed();
                        } else {
                            // In other entrances the pass is stored as a PASS record for the
                            // proximity reserve item instead of calling onTestPassed.
                            TestRecord record = new TestRecord(ReserveTestResult.TP_PROXIMITY_TEST);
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
                    }
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int i) {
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
        unregistedListener();
    }

    private void registedListener() {
        Log.i(TAG, "registedListener");
        // The flag is set just before registering, and only when a sensor exists, so unregister
        // runs only after a real registration.
        if (!mListenerRegisted) {
            if (mSensor != null) {
                mListenerRegisted = true;
                mSensorManager.registerListener(mProximityListener, mSensor,
                        SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    private void unregistedListener() {
        Log.i(TAG, "unregistedListener");
        if (mListenerRegisted) {
            mSensorManager.unregisterListener(mProximityListener);
            mListenerRegisted = false;
        }
    }

    /**
     * The pass button is hidden: in model test a pass comes only from onTestPassed, and the user
     * can still reset or fail by hand.
     */
    private void initResources() {
        Button btn_pass = (Button) findViewById(R.id.pass);
        btn_pass.setOnClickListener(this);
        btn_pass.setVisibility(View.GONE);
        Button btn_reset = (Button) findViewById(R.id.reset);
        btn_reset.setOnClickListener(this);
        Button btn_fail = (Button) findViewById(R.id.fail);
        btn_fail.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Log.i(TAG, "onClick");
        // Each button sets its own result code (pass 1, fail 3, reset 2) and closes the activity.
        switch (view.getId()) {
            case R.id.pass:
                setResult(1);
                finish();
                break;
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
}
