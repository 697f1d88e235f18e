/*
 * Runs a manual accelerometer self-check in which a start/stop button attaches a listener to the
 * main or sub accelerometer, and the listener checks samples in rolling two-second windows. The
 * first sample of each window is the reference, and each later sample that exactly matches it on
 * an axis increments that axis's counter. When a window ends, an axis whose every later sample
 * matched is treated as frozen, so the result reads FAIL and that axis label turns red. The button
 * handler and the listener share the counters and the window start time.
 */
package com.oplus.engineermode.sensor.manualtest;

import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.core.autotest.AutoTestItemActivity;
import com.oplus.engineermode.sensornew.sensor.AccelerometerSensor;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.utils.Log;

import java.util.Arrays;
import java.util.Locale;

/**
 * GSensor self-detection test item.
 */
public class GSensorSelfTest extends AutoTestItemActivity {
    private static final String TAG = "GSensorSelfTest";
    private static final String MAIN = "MAIN";
    private static final String SENSOR_TYPE = "SENSOR_TYPE";
    /**
     * Window length in milliseconds; once the wall-clock time since mStartTime reaches it, the
     * window is judged and a new one begins.
     */
    private static final int DURATION = 2000;
    private TextView mDataXTv;
    private TextView mDataYTv;
    private TextView mDataZTv;
    private TextView mXTv;
    private TextView mYTv;
    private TextView mZTv;
    private TextView mResult;
    private Button mStart;
    private AccelerometerSensor mGSensor;
    private long mStartTime;
    /**
     * Number of events received in the current window, including the reference sample; zero means
     * the next event becomes the reference.
     */
    private int mFristIndex = 0;
    /**
     * Per-axis counts of non-reference samples in this window that equal the reference value on
     * that axis.
     */
    private int mCountX = 0;
    private int mCountY = 0;
    private int mCountZ = 0;
    private float mFirstDataX;
    private float mFirstDataY;
    private float mFirstDataZ;
    private float mDataX;
    private float mDataY;
    private float mDataZ;
    /**
     * True while stopped, so the next button press starts the test.
     */
    private boolean mStartFlag = true;
    private final SensorEventListener mSensorEventListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        public void onSensorChanged(SensorEvent event) {
            Log.i(TAG, String.format(Locale.US, "%s onSensorChanged %s", event.sensor.getName(),
                    Arrays.toString(event.values)));
            mFristIndex++;
            // The first event after a reset only records the reference values, and comparison
            // starts with the second event.
            if (mFristIndex == 1) {
                mFirstDataX = event.values[SensorManager.DATA_X];
                mFirstDataY = event.values[SensorManager.DATA_Y];
                mFirstDataZ = event.values[SensorManager.DATA_Z];
                Log.i(TAG, "mFirstDataX = " + mFirstDataX + ", mFirstDataY = " + mFirstDataY + ", mFirstDataZ = " + mFirstDataZ);
            } else if (mFristIndex > 1) {
                mDataX = event.values[SensorManager.DATA_X];
                mDataY = event.values[SensorManager.DATA_Y];
                mDataZ = event.values[SensorManager.DATA_Z];
                // Uses exact float equality, so any change on an axis, however small, keeps that
                // axis from counting as frozen.
                if (mFirstDataX == mDataX) {
                    mCountX++;
                }
                if (mFirstDataY == mDataY) {
                    mCountY++;
                }
                if (mFirstDataZ == mDataZ) {
                    mCountZ++;
                }
            }
            mDataXTv.setText(String.valueOf(mDataX));
            mDataYTv.setText(String.valueOf(mDataY));
            mDataZTv.setText(String.valueOf(mDataZ));
            if ((System.currentTimeMillis() - mStartTime) >= DURATION) {
                Log.i(TAG, "mFristIndex = " + mFristIndex + ", mCountX = " + mCountX + ", mCountY = " + mCountY + ", mCountZ = " + mCountZ);
                // An axis fails when all mFristIndex - 1 later samples equalled its reference; for
                // example, with 6 events, mCountY = 5 fails Y while mCountY = 4 does not.
                if ((mFristIndex - 1 == mCountX) || (mFristIndex - 1 == mCountY) || (mFristIndex - 1 == mCountZ)) {
                    Log.i(TAG, "Gsensor data test fail");
                    mResult.setText("FAIL");
                    mResult.setTextColor(Color.RED);
                    if (mFristIndex - 1 == mCountX) {
                        mXTv.setTextColor(Color.RED);
                    }
                    if (mFristIndex - 1 == mCountY) {
                        mYTv.setTextColor(Color.RED);
                    }
                    if (mFristIndex - 1 == mCountZ) {
                        mZTv.setTextColor(Color.RED);
                    }
                }
                // Resets the window so the next event becomes a fresh reference; FAIL text and red
                // colours set earlier are left as they are.
                mFristIndex = 0;
                mCountZ = 0;
                mCountY = 0;
                mCountX = 0;
                mStartTime = System.currentTimeMillis();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gsensor_self);
        mDataXTv = findViewById(R.id.gsensor_data_x);
        mDataYTv = findViewById(R.id.gsensor_data_y);
        mDataZTv = findViewById(R.id.gsensor_data_z);
        mXTv = findViewById(R.id.data_x);
        mYTv = findViewById(R.id.data_y);
        mZTv = findViewById(R.id.data_z);
        mResult = findViewById(R.id.result);
        mStart = findViewById(R.id.gsensor_btn_start_test);
        String tempFlag = getIntent().getStringExtra(SENSOR_TYPE);
        Log.d(TAG, "tempFlag:" + tempFlag);
        // A null or empty extra leaves mGSensor null, so the button only logs; MAIN selects the
        // main accelerometer, and any other value selects the sub one and the left-side title.
        if (tempFlag != null && !tempFlag.isEmpty()) {
            if (tempFlag.equals(MAIN)) {
                mGSensor = (AccelerometerSensor) EngineerSensorManager.getInstance().
                        getEngineerSensor(EngineerSensorType.AccelerometerSensor, true);
            } else {
                setTitle(R.string.gsensor_self_test_left_title);
                mGSensor = (AccelerometerSensor) EngineerSensorManager.getInstance().
                        getEngineerSensor(EngineerSensorType.SubAccelerometerSensor, true);
            }
        }
        mStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGSensor != null) {
                    if (mStartFlag) {
                        mStart.setText("STOP");
                        registerListener();
                        mStartFlag = false;
                    } else {
                        mStart.setText("START");
                        unregisterListener();
                        mStartFlag = true;
                    }
                    // Counters and the window start are reset on both start and stop, so a
                    // restarted run does not mix in samples from an earlier one.
                    mFristIndex = 0;
                    mCountZ = 0;
                    mCountY = 0;
                    mCountX = 0;
                    mStartTime = System.currentTimeMillis();
                } else {
                    Log.i(TAG, "Gsensor is null ");
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void registerListener() {
        Log.i(TAG, "registerListener");
        if (mGSensor != null) {
            // SENSOR_DELAY_UI sets the sampling rate, which decides how many events fall into each
            // two-second window.
            EngineerSensorManager.getInstance().registerListener(mSensorEventListener,
                    mGSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    private void unregisterListener() {
        Log.i(TAG, "unregisterListener");
        EngineerSensorManager.getInstance().unregisterListener(mSensorEventListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called unconditionally, so the listener is released even when the screen closes while a
        // test is still running.
        unregisterListener();
    }
}
