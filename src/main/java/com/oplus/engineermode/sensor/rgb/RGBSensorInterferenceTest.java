/*
 * Measures the color sensor's R, G, B and C channels twice, first with only the color sensor
 * listening and then after a button also registers the proximity (or fake proximity) sensor, so
 * the two averaged readings can be compared. onCreate picks the color sensor from the intent
 * extras and starts the first run. The shared listener averages ten qualifying events and writes
 * them to the before or after fields depending on mIsProximityClose, then unregisters and clears
 * its sums. The button is enabled only after the first run finishes, and its click registers the
 * proximity sensor before restarting the color run.
 */
package com.oplus.engineermode.sensor.rgb;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.EngineerSensor;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;

import java.util.Arrays;
import java.util.Locale;

/**
 * Color temperature sensor interference light test
 */
public class RGBSensorInterferenceTest extends Activity implements View.OnClickListener {
    private static final String TAG = "RGBSensorInterferenceTest";
    private static final int FRONT = 1;
    private static final String MAIN_WISE_LEFT = "MAIN_WISE_LEFT";
    private static final String MAIN_WISE_RIGHT = "MAIN_WISE_RIGHT";
    /**
     * Number of color events summed in the current run, from 0 to 10; it is static, so onCreate
     * resets it for each new instance.
     */
    private static int sCount;

    private TextView mRDataBeforeTV;
    private TextView mGDataBeforeTV;
    private TextView mBDataBeforeTV;
    private TextView mCDataBeforeTV;

    private TextView mRDataAfterTV;
    private TextView mGDataAfterTV;
    private TextView mBDataAfterTV;
    private TextView mCDataAfterTV;

    private Button mInterferenceButton;

    private EngineerSensor mRGBSensor;
    private EngineerSensor mProximityTargetSensor;

    /**
     * Running sums of values[1] to values[4] for the current run, divided by sCount for display
     * and reset to zero when a run ends.
     */
    private float mRdata = 0f;
    private float mGdata = 0f;
    private float mBdata = 0f;
    private float mCdata = 0f;

    /**
     * True until registerProximitySensor takes effect; it chooses between the before and after
     * fields, and both unregister methods set it back to true.
     */
    private boolean mIsProximityClose = true;
    private boolean mIsRGBRegister = false;

    private boolean mIsMainWiseLeft = false;
    private boolean mIsMainWiseRight = false;

    /**
     * Used for both the color and proximity registrations, so proximity events also arrive here,
     * but they are only logged because they fail the type check below.
     */
    private SensorEventListener mRGBSensorEventListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            Log.i(TAG, String.format(Locale.US, "Count: %d, %s : %s",
                    sCount, event.sensor.getName(), Arrays.toString(event.values)));
            // Only color sensor events with more than ten values are used, since indexes 1 to 4
            // are summed as R, G, B and C.
            if (event.sensor.getType() == mRGBSensor.getSensorType() && event.values.length > 10) {
                // The first ten events are summed and the running average shown after each; for
                // example R readings of 10, 20 and 30 give mRdata 60 and sCount 3, so the field
                // shows 20.0.
                if (sCount < 10) {
                    sCount++;
                    mRdata += event.values[1];
                    mGdata += event.values[2];
                    mBdata += event.values[3];
                    mCdata += event.values[4];
                    if (mIsProximityClose) {
                        mRDataBeforeTV.setText(mRdata / sCount + "");
                        mGDataBeforeTV.setText(mGdata / sCount + "");
                        mBDataBeforeTV.setText(mBdata / sCount + "");
                        mCDataBeforeTV.setText(mCdata / sCount + "");
                    } else if (!mIsProximityClose) {
                        mRDataAfterTV.setText(mRdata / sCount + "");
                        mGDataAfterTV.setText(mGdata / sCount + "");
                        mBDataAfterTV.setText(mBdata / sCount + "");
                        mCDataAfterTV.setText(mCdata / sCount + "");
                    }
                } else {
                    // The eleventh event ends the run and its values are not added; the button is
                    // enabled only when no proximity registration was active, which is the first
                    // run.
                    if (mIsProximityClose) {
                        mInterferenceButton.setEnabled(true);
                    }
                    // This also sets mIsProximityClose back to true, so a later click can start
                    // another after run.
                    unregisterRGBSensor();
                    sCount = 0;
                    mRdata = 0f;
                    mGdata = 0f;
                    mBdata = 0f;
                    mCdata = 0f;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sCount = 0;
        mIsMainWiseLeft = getIntent().getBooleanExtra(MAIN_WISE_LEFT, false);
        mIsMainWiseRight = getIntent().getBooleanExtra(MAIN_WISE_RIGHT, false);
        if (mIsMainWiseLeft) {
            setTitle(R.string.main_color_sensor_interference_light_left_test);
            mRGBSensor = EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.MainWiseRGBSensorLeft, true);
            Log.d(TAG, "MainWiseRGBSensorLeft");
        } else if (mIsMainWiseRight) {
            setTitle(R.string.main_color_sensor_interference_light_right_test);
            mRGBSensor = EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.MainWiseRGBSensorRight, true);
            Log.d(TAG, "MainWiseRGBSensorRight");
        } else {
            setTitle(R.string.color_sensor_interference_light_test);
            mRGBSensor = EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.RGBSensor, true);
            Log.d(TAG, "RGBSensor");
        }

        if (SensorFeatureOptions.isFakeProximitySensorSupport()) {
            mProximityTargetSensor = EngineerSensorManager.getInstance().getEngineerSensor(
                    EngineerSensorType.FakeProximitySensor, true);
        } else {
            mProximityTargetSensor = EngineerSensorManager.getInstance().getEngineerSensor(
                    EngineerSensorType.ProximitySensor, true);
        }

        // Registering and at once unregistering leaves mIsProximityClose true, so the first color
        // run below fills the before fields.
        registerProximitySensor();
        unregisterProximitySensor();

        setContentView(R.layout.color_temperature_interference_test);
        mRDataBeforeTV = findViewById(R.id.color_r_data_before);
        mGDataBeforeTV = findViewById(R.id.color_g_data_before);
        mBDataBeforeTV = findViewById(R.id.color_b_data_before);
        mCDataBeforeTV = findViewById(R.id.color_c_data_before);
        mRDataAfterTV = findViewById(R.id.color_r_data_after);
        mGDataAfterTV = findViewById(R.id.color_g_data_after);
        mBDataAfterTV = findViewById(R.id.color_b_data_after);
        mCDataAfterTV = findViewById(R.id.color_c_data_after);
        mInterferenceButton = findViewById(R.id.interference_id);
        mInterferenceButton.setOnClickListener(this);
        // Stays disabled until the listener completes the first run of ten readings.
        mInterferenceButton.setEnabled(false);
        registerRGBSensor();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterRGBSensor sets mIsProximityClose to true whenever it unregisters, so the next
        // call only acts when the color listener was already off while the proximity flag was
        // false.
        unregisterRGBSensor();
        unregisterProximitySensor();
    }

    @Override
    public void onClick(View view) {
        // The cast assumes a Button; this listener is only attached to mInterferenceButton.
        Button btn = (Button) view;
        Log.i(TAG, "onclick : " + btn.getText().toString());
        if (view.getId() == R.id.interference_id) {
            achieveDataOpenProximity();
        }

    }

    /**
     * The flag stops a second registration while a run is in progress, for example a click before
     * ten readings arrive.
     */
    private void registerRGBSensor() {
        Log.i(TAG, "registerRGBSensor ");
        if (!mIsRGBRegister) {
            EngineerSensorManager.getInstance().registerListener(
                    mRGBSensorEventListener, mRGBSensor, SensorManager.SENSOR_DELAY_FASTEST);
            mIsRGBRegister = true;
        }
    }

    /**
     * Passes only the listener, not a sensor, to EngineerSensorManager, and resets
     * mIsProximityClose along with the registration flag.
     */
    private void unregisterRGBSensor() {
        Log.i(TAG, "unregisterRGBSensor ");
        if (mIsRGBRegister) {
            EngineerSensorManager.getInstance().unregisterListener(mRGBSensorEventListener);
            mIsRGBRegister = false;
            mIsProximityClose = true;
        }
    }

    /**
     * Removes the same listener the color sensor uses, guarded by mIsProximityClose rather than
     * mIsRGBRegister.
     */
    private void unregisterProximitySensor() {
        Log.i(TAG, "unregisterProximitySensor ");
        if (!mIsProximityClose) {
            EngineerSensorManager.getInstance().unregisterListener(mRGBSensorEventListener);
            mIsProximityClose = true;
        }
    }

    /**
     * Setting mIsProximityClose to false here routes the next run's averages into the after
     * fields.
     */
    private void registerProximitySensor() {
        Log.i(TAG, "registerProximitySensor ");
        if (mIsProximityClose) {
            EngineerSensorManager.getInstance().registerListener(
                    mRGBSensorEventListener, mProximityTargetSensor, SensorManager.SENSOR_DELAY_FASTEST);
            mIsProximityClose = false;
        }
    }

    /**
     * The proximity sensor is registered first so the flag is already false when the first color
     * event of the after run arrives.
     */
    private void achieveDataOpenProximity() {
        registerProximitySensor();
        registerRGBSensor();
    }

}
