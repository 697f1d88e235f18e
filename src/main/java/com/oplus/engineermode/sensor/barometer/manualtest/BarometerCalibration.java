/*
 * Lets an operator enter a reference pressure, run an offset calibration of the pressure sensor in
 * the background, and watch live readings and the stored offset. onCreate binds the views and
 * fetches the PressureSensor. onResume shows the stored "cali_offset" and registers the listener
 * if a calibration finished while paused. onClick parses the integer input, stops live readings,
 * disables the button and starts BarometerCalibrateAsyncTask, whose onPostExecute shows pass or
 * fail and restarts readings. The three boolean fields coordinate listener registration across
 * pause, resume and the task result.
 */
package com.oplus.engineermode.sensor.barometer.manualtest;

import android.app.Activity;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.sensor.barometer.base.BarometerCalibrateAsyncTask;
import com.oplus.engineermode.sensornew.sensor.EngineerSensor;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.PressureSensor;
import com.oplus.engineermode.utils.Log;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manual test : Barometer calibrate.
 */
public class BarometerCalibration extends Activity implements View.OnClickListener {
    private static final String TAG = "BarometerCalibration";

    /**
     * Passed unchanged as the third argument to BarometerCalibrateAsyncTask.execute.
     */
    private static final int BAROMETER_CALI_MODE = 1;

    private TextView mResult;
    private TextView mBaroValueTv;
    private TextView mOFFSetTv;
    private EditText mStandardPressure;

    private Button mBarometerCaliBt;

    private PressureSensor mPressureSensor;

    private SensorManager mSensorManager = null;
    private JSONObject mCaliData;
    /**
     * Lets unregisterSensor call unregisterListener only after registerBaroSensor has run, and not
     * twice in a row.
     */
    private boolean mIsSensorEventListenerRegistered = false;
    /**
     * True between onResume and onPause; onPostExecute reads it to choose between registering now
     * and deferring.
     */
    private boolean mIsResumed = false;
    /**
     * Set by onPostExecute when a calibration ends while paused; onResume clears it and registers
     * exactly once.
     */
    private boolean mRegisterOnResume = false;

    private SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            Log.i(TAG, String.format(Locale.US, "%s onSensorChanged : %s",
                    event.sensor.getName(), Arrays.toString(event.values)));

            // Only pressure events update the value view, using values[0] as the reading.
            if (event.sensor.getType() == Sensor.TYPE_PRESSURE) {
                mBaroValueTv.setText("" + event.values[0]);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            //Do nothing.
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barometer_calibration_layout);

        mOFFSetTv = (TextView) findViewById(R.id.tv_offset_show);
        mBaroValueTv = (TextView) findViewById(R.id.tv_value_show);
        mStandardPressure = (EditText) findViewById(R.id.tv_standard_pressure);
        mResult = (TextView) findViewById(R.id.barometer_calibrate_result);
        mBarometerCaliBt = (Button) findViewById(R.id.barometer_cali_btn);
        mBarometerCaliBt.setOnClickListener(this);

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // onResume checks this for null before reading calibration data.
        mPressureSensor = (PressureSensor) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.PressureSensor, true);
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        // Re-enabled on every resume, in addition to the re-enable at the end of onPostExecute.
        mBarometerCaliBt.setEnabled(true);
        mIsResumed = true;
        if (mRegisterOnResume) {
            mRegisterOnResume = false;
            // Performs the registration that onPostExecute deferred; the flag is cleared first so
            // it happens once.
            registerBaroSensor(mPressureSensor, SensorManager.SENSOR_DELAY_UI);
        }
        if (mPressureSensor != null) {
            mCaliData = mPressureSensor.getSensorCalibrationData();
            Log.d(TAG, "cali data is " + mCaliData.toString());
            try {
                // getString throws JSONException when "cali_offset" is absent; the catch only
                // logs, so the offset view keeps its previous text.
                mOFFSetTv.setText(mCaliData.getString("cali_offset"));
            } catch (JSONException e) {
                Log.e(TAG, "JSONException " + e);
            }
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsResumed = false;
        // Stops live readings on every pause; unregisterSensor does nothing if the listener is not
        // registered.
        unregisterSensor();
    }

    @Override
    public void onClick(View v) {
        Log.i(TAG, "onclick : " + ((Button) v).getText().toString());

        switch (v.getId()) {
            case R.id.barometer_cali_btn:
                int input1;
                try {
                    // The input must be a whole number: "1013" gives 1013, while "1013.25" or an
                    // empty field throws, and the break leaves the button enabled and the sensor
                    // registered.
                    input1 = Integer.parseInt(mStandardPressure.getText().toString());
                } catch (NumberFormatException e) {
                    Log.e(TAG, "NumberFormatException " + e);
                    break;
                }
                // Readings stop and the button is disabled, so a second task cannot start until
                // onPostExecute re-enables it.
                unregisterSensor();
                mBarometerCaliBt.setEnabled(false);
                //cali offset
                BarometerCalibrateAsyncTask barometerCalibrateAsyncTask = new BarometerCalibrateAsyncTask() {
                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        Log.i(TAG, "onPostExecute offset and diff" + s);
                        // The result is split on ":" and exactly one part counts as a pass: "12"
                        // shows offset 12 and PASS, while "12:3" gives two parts and FAIL.
                        String[] data = s.split(":");
                        //For offset and diff, return size should be 1 item.
                        if (data.length == 1) {
                            Log.d(TAG, "cali data is " + data[0]);

                            mOFFSetTv.setText(data[0]);

                            mResult.setText(R.string.pass);
                            mResult.setTextColor(Color.GREEN);
                            // Registering while paused would leave the listener active with no
                            // later onPause to remove it, so registration waits for onResume.
                            if (mIsResumed) {
                                registerBaroSensor(mPressureSensor, SensorManager.SENSOR_DELAY_UI);
                            } else {
                                mRegisterOnResume = true;
                            }
                        } else {
                            mResult.setText(R.string.fail);
                            mResult.setTextColor(Color.RED);
                        }
                        // The button is re-enabled in both outcomes, but only the pass branch
                        // restarts live readings.
                        mBarometerCaliBt.setEnabled(true);
                    }
                };
                // Arguments are the entered pressure, the sensor and the mode; onPostExecute above
                // receives the task's String result.
                barometerCalibrateAsyncTask.execute(input1, mPressureSensor, BAROMETER_CALI_MODE);
                break;

            default:
                break;
        }
    }

    /**
     * Register barometer sensor with rate.
     *
     * @param barometer means barometer sensor
     * @param rate      means rate of barometer sensor
     */
    public void registerBaroSensor(EngineerSensor barometer, int rate) {
        Log.i(TAG, "registerBaroSensor");
        // Registers through EngineerSensorManager rather than mSensorManager; the flag is then set
        // without checking the outcome.
        EngineerSensorManager.getInstance().registerListener(
                mSensorEventListener, barometer, rate);
        mIsSensorEventListenerRegistered = true;
    }

    /**
     * Unregister barometer sensor.
     */
    public void unregisterSensor() {
        Log.i(TAG, "unregisterSensor");
        if (mIsSensorEventListenerRegistered) {
            EngineerSensorManager.getInstance().unregisterListener(mSensorEventListener);
            mIsSensorEventListenerRegistered = false;
        }
    }

}
