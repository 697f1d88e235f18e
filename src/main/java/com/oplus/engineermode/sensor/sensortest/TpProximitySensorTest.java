/*
 * Runs the touch-panel proximity test by watching the platform sensor behind the engineer
 * ProximitySensor: a value equal to the sensor's maximum range shows "far", and any other value
 * shows "near". The first near reading sets a latch. From then on every sensor event shows pass
 * and either calls onTestPassed in model or extra test or saves a PASS TestRecord. Each onResume
 * also starts a background thread, if none is held, that fetches hover self data from the touch
 * helper and writes it to a timestamped file. onPause interrupts and drops that thread and
 * unregisters the listener.
 */
package com.oplus.engineermode.sensor.sensortest;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.oplus.engineermode.sensornew.sensor.ProximitySensor;
import com.oplus.engineermode.testrecord.TestRecordAssistant;
import com.oplus.engineermode.testrecord.record.TestRecord;
import com.oplus.engineermode.touchpanel.sdk.utils.OplusTouchHelper;
import com.oplus.engineermode.util.FileOperationHelper;
import com.oplus.engineermode.utils.EngineerEnvironment;
import com.oplus.engineermode.utils.Log;

import java.io.File;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DecimalStyle;
import java.util.Locale;

public class TpProximitySensorTest extends ModelTestItemBaseActivity implements View.OnClickListener {
    private static final String TAG = "TpProximitySensorTest";
    private static final float PROXIMITY_NEGATIVE = 0f;

    private SensorManager mSensorManager;
    private Sensor mSensor;
    private ProximitySensor mTpProximitySensor;
    /**
     * Last reported proximity value; PROXIMITY_NEGATIVE serves only as its starting value.
     */
    private float mProximityState = PROXIMITY_NEGATIVE;
    /**
     * Stays -1 when no sensor exists; otherwise it holds the sensor's maximum range, which the
     * listener treats as the far value.
     */
    private float mProximityMaximumRange = -1;
    private TextView mResultTv;
    private TextView mDistanceTv;
    private RelativeLayout mButtonRelativeLayout;
    private boolean mListenerRegisted = false;
    private SensorEventListener mProximityListener;
    /**
     * Latch set by the first near reading and never cleared while the activity lives.
     */
    private boolean mNearPass = false;
    /**
     * Non-null while a dump thread started by onResume is held; onPause clears it so the next
     * resume starts another one.
     */
    private GetTpDataThread mGetTpDataThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tp_proximity_sensor_test);
        mDistanceTv = findViewById(R.id.proximity_dis);
        mResultTv = findViewById(R.id.sucess);
        mButtonRelativeLayout = findViewById(R.id.judgetment_layout);
        // In model test the judgement row is kept and its buttons are wired; otherwise the row is
        // hidden.
        if (!isInModelTest()) {
            mButtonRelativeLayout.setVisibility(View.GONE);
        } else {
            initResources();
        }
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mTpProximitySensor = (ProximitySensor) EngineerSensorManager.getInstance()
                .getEngineerSensor(EngineerSensorType.ProximitySensor, true);
        mSensor = mTpProximitySensor != null ? mTpProximitySensor.getSensor() : null;
        if (mSensor == null) {
            Log.e(TAG, "sensor not found");
        } else {
            mProximityMaximumRange = mSensor.getMaximumRange();
            Log.i(TAG, "mProximityMaximumRange = " + mProximityMaximumRange);
        }
        mProximityListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                    mProximityState = event.values[0];
                    Log.d(TAG, "mProximityState = " + mProximityState);
                    // Uses exact float comparison: with a maximum range of 5.0, a value of 5.0 is
                    // far, while 0.0 or 3.0 is near.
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
                    // Runs on every event once the latch is set, including later far readings, so
                    // a near-then-far sequence still shows pass and repeats the pass handling.
                    if (mNearPass) {
                        mResultTv.setText(R.string.pass);
                        mResultTv.setVisibility(View.VISIBLE);

                        // onTestPassed comes from the base class; outside model and extra test the
                        // pass is stored as a record instead.
                        if (isInModelTest() || isInExtraTest()) {
                            onTestPassed();
                        } else {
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
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        registedListener();
        // A thread is started only when none is held, and its run executes once, so each resume
        // produces at most one dump file.
        if (mGetTpDataThread == null) {
            mGetTpDataThread = new GetTpDataThread();
            mGetTpDataThread.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mGetTpDataThread != null) {
            // Interrupts the thread and drops the reference before the listener is unregistered.
            mGetTpDataThread.interrupt();
            mGetTpDataThread = null;
        }
        unregistedListener();
    }

    private void registedListener() {
        Log.i(TAG, "registedListener");
        if (!mListenerRegisted) {
            if (mSensor != null) {
                mListenerRegisted = true;
                mSensorManager.registerListener(mProximityListener, mSensor, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    private void unregistedListener() {
        Log.i(TAG, "unregistedListener");
        if (mListenerRegisted) {
            // This checks only the flag, not mSensor; the flag is set only when a sensor existed.
            mSensorManager.unregisterListener(mProximityListener);
            mListenerRegisted = false;
        }
    }

    private void initResources() {
        Button passButton = findViewById(R.id.pass);
        passButton.setOnClickListener(this);
        // The pass button is hidden, so a pass in model test comes through onTestPassed from the
        // sensor listener.
        passButton.setVisibility(View.GONE);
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

        }
    }

    private class GetTpDataThread extends Thread {
        @Override
        public void run() {
            // Runs off the main thread; TextUtils.isEmpty treats null and empty the same, so
            // either case only logs.
            String hoverSelfDataInfo = OplusTouchHelper.getHoverSelfDataInfo();
            if (!TextUtils.isEmpty(hoverSelfDataInfo)) {
                // The timestamp joins year through seconds with underscores, and the US locale and
                // decimal style keep its digits ASCII, giving names of the form tp_selfData_ plus
                // that timestamp plus ".txt".
                DateTimeFormatter fmt = new DateTimeFormatterBuilder()
                        .appendPattern("yyyy_MM_dd_HH_mm_ss").toFormatter(Locale.US)
                        .withDecimalStyle(DecimalStyle.of(Locale.US));
                String dateTime = LocalDateTime.now().format(fmt);
                File file = new File(EngineerEnvironment.getExternalFilesDir("tp"),
                        String.format(Locale.US, "tp_selfData_%s.txt", dateTime));
                // Creates the "tp" directory when it is missing, so the write has a parent
                // directory to go into.
                if (!file.getParentFile().isDirectory()) {
                    file.getParentFile().mkdirs();
                }
                FileOperationHelper.writeStringToFile(TAG, file.getAbsolutePath(), hoverSelfDataInfo);
            } else {
                Log.d(TAG, "hover self data from oplus touch is empty");
            }
        }
    }
}
