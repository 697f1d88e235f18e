/*
 * Shows live readings and the stored calibration value of the back light sensor. onCreate looks up
 * the sensor through EngineerSensorManager and builds a listener. onResume registers that listener
 * at UI rate and shows the "cali_para" calibration value. onPause unregisters the listener, so
 * readings arrive only while the screen is in the foreground. Each event from the matching sensor
 * type updates the displayed reading, and the exit button finishes the test through endActivity.
 */
package com.oplus.engineermode.sensor.sensortest;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.core.autotest.AutoTestItemActivity;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.sensornew.sensor.BackLightSensor;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;

public class BackLightSensorTest extends AutoTestItemActivity implements View.OnClickListener {
    private static final String TAG = "BackLightSensorTest";

    private SensorEventListener mSensorEventListener;

    private BackLightSensor mBackLightSensor;
    private TextView mTvCalibrateParameter = null;
    private TextView mTvBasicAls = null;
    /**
     * Last reading, truncated to an int; it stays -1 until the first matching event arrives.
     */
    private int mAls = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.back_light_sensor_title);
        setContentView(R.layout.backlightsensortest);

        mTvCalibrateParameter = (TextView) findViewById(R.id.tv_back_light_calibrate_parameter);
        mTvBasicAls = (TextView) findViewById(R.id.tv_back_light_basic_als);

        /* Get ALS sensor */
        mBackLightSensor = (BackLightSensor) EngineerSensorManager.getInstance()
                .getEngineerSensor(EngineerSensorType.BackLightSensor, true);

        mSensorEventListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                Log.i(TAG, String.format(Locale.US, "%s : %s", event.sensor.getName(),
                        Arrays.toString(event.values)));
                // The lookup may return null, and events whose sensor type differs from the back
                // light sensor's type are ignored.
                if (mBackLightSensor != null &&
                        mBackLightSensor.getSensorType() == event.sensor.getType()) {
                    // The cast truncates toward zero, so a value of 12.9 is stored and shown as
                    // 12.
                    mAls = (int) event.values[0];

                    mTvBasicAls.setText(String.format(Locale.US, "%d", mAls));
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.l_btn_exit_test == id) {
            endActivity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because registration happens on every resume and removal on every pause, the listener is
        // attached only while the activity is visible.
        EngineerSensorManager.getInstance().registerListener(mSensorEventListener, mBackLightSensor,
                SensorManager.SENSOR_DELAY_UI);

        JSONObject sensorCalibraData = null;
        if (mBackLightSensor != null) {
            sensorCalibraData = mBackLightSensor.getSensorCalibrationData();
        }
        if (sensorCalibraData != null) {
            // Shows -1 when the JSON has no "cali_para" key. When no calibration data is
            // available, the text view keeps its previous content.
            mTvCalibrateParameter.setText(String.format(Locale.US, "%d",
                    sensorCalibraData.optInt("cali_para", -1)));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");

        EngineerSensorManager.getInstance().unregisterListener(mSensorEventListener);
    }
}
