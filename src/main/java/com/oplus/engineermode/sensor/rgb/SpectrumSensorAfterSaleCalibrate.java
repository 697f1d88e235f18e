/*
 * Runs the spectrum sensor's after-sale calibration from a single button and shows the outcome
 * along with the per-channel gains. onCreate binds the views and fetches the spectrum sensor from
 * EngineerSensorManager. On platforms that are not QCOM SEE, onResume and onPause register and
 * unregister an empty listener, and onResume disables the button when no sensor was found. A click
 * starts a SensorCalibrateAsyncTask with the sensor and a mode value. When the task finishes, its
 * result code chooses the SUCCESS or fail text, and the sensor's calibration JSON fills two gain
 * fields per channel; the button stays disabled from task start until that result has been shown.
 */
package com.oplus.engineermode.sensor.rgb;

import android.app.Activity;
import android.content.Context;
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
import com.oplus.engineermode.sensor.sensorselftest.SensorCalibrateAsyncTask;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.SpectrumSensor;
import com.oplus.engineermode.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SpectrumSensorAfterSaleCalibrate extends Activity implements View.OnClickListener {
    private static final String TAG = "SpectrumSensorAfterSaleCalibrate";
    /**
     * The only button on this screen; onClick still checks its id before starting anything.
     */
    private Button mAfterSaleCaliBt;
    /**
     * Two text views per channel (XL, Y, Z, F1 to F8, NIR, VIS and F), filled from the JSON keys
     * "<channel>_cali_gain1" and "<channel>_cali_gain2" after each calibration run.
     */
    private TextView mXLCaliGain1;
    private TextView mXLCaliGain2;
    private TextView mYCaliGain1;
    private TextView mYCaliGain2;
    private TextView mZCaliGain1;
    private TextView mZCaliGain2;
    private TextView mF1CaliGain1;
    private TextView mF1CaliGain2;
    private TextView mF2CaliGain1;
    private TextView mF2CaliGain2;
    private TextView mF3CaliGain1;
    private TextView mF3CaliGain2;
    private TextView mF4CaliGain1;
    private TextView mF4CaliGain2;
    private TextView mF5CaliGain1;
    private TextView mF5CaliGain2;
    private TextView mF6CaliGain1;
    private TextView mF6CaliGain2;
    private TextView mF7CaliGain1;
    private TextView mF7CaliGain2;
    private TextView mF8CaliGain1;
    private TextView mF8CaliGain2;
    private TextView mNIRCaliGain1;
    private TextView mNIRCaliGain2;
    private TextView mVISCaliGain1;
    private TextView mVISCaliGain2;
    private TextView mFCaliGain1;
    private TextView mFCaliGain2;
    /**
     * Shows green SUCCESS when the task returns 0, otherwise the fail string in red.
     */
    private TextView mResultTv;
    /**
     * Null when the manager returns no spectrum sensor; onResume then disables the button, so
     * calibration cannot be started from this screen.
     */
    private SpectrumSensor mSpectrumSensor;
    private SensorManager mSensorManager;
    /**
     * Given to the calibration task as its second argument, after the sensor, on every click.
     */
    private static final int MTK_SPECTRUM_AFTER_SALE_CALI = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.after_sale_spectrum_cali);
        mAfterSaleCaliBt = findViewById(R.id.back_spectrum_sensor_cali);
        mResultTv = findViewById(R.id.result_tv);
        mXLCaliGain1 = findViewById(R.id.back_spectrum_sensor_XL_data_gain1);
        mXLCaliGain2 = findViewById(R.id.back_spectrum_sensor_XL_data_gain2);
        mYCaliGain1 = findViewById(R.id.back_spectrum_sensor_Y_data_gain1);
        mYCaliGain2 = findViewById(R.id.back_spectrum_sensor_Y_data_gain2);
        mZCaliGain1 = findViewById(R.id.back_spectrum_sensor_Z_data_gain1);
        mZCaliGain2 = findViewById(R.id.back_spectrum_sensor_Z_data_gain2);
        mF1CaliGain1 = findViewById(R.id.back_spectrum_sensor_F1_data_gain1);
        mF1CaliGain2 = findViewById(R.id.back_spectrum_sensor_F1_data_gain2);
        mF2CaliGain1 = findViewById(R.id.back_spectrum_sensor_F2_data_gain1);
        mF2CaliGain2 = findViewById(R.id.back_spectrum_sensor_F2_data_gain2);
        mF3CaliGain1 = findViewById(R.id.back_spectrum_sensor_F3_data_gain1);
        mF3CaliGain2 = findViewById(R.id.back_spectrum_sensor_F3_data_gain2);
        mF4CaliGain1 = findViewById(R.id.back_spectrum_sensor_F4_data_gain1);
        mF4CaliGain2 = findViewById(R.id.back_spectrum_sensor_F4_data_gain2);
        mF5CaliGain1 = findViewById(R.id.back_spectrum_sensor_F5_data_gain1);
        mF5CaliGain2 = findViewById(R.id.back_spectrum_sensor_F5_data_gain2);
        mF6CaliGain1 = findViewById(R.id.back_spectrum_sensor_F6_data_gain1);
        mF6CaliGain2 = findViewById(R.id.back_spectrum_sensor_F6_data_gain2);
        mF7CaliGain1 = findViewById(R.id.back_spectrum_sensor_F7_data_gain1);
        mF7CaliGain2 = findViewById(R.id.back_spectrum_sensor_F7_data_gain2);
        mF8CaliGain1 = findViewById(R.id.back_spectrum_sensor_F8_data_gain1);
        mF8CaliGain2 = findViewById(R.id.back_spectrum_sensor_F8_data_gain2);
        mNIRCaliGain1 = findViewById(R.id.back_spectrum_sensor_NIR_data_gain1);
        mNIRCaliGain2 = findViewById(R.id.back_spectrum_sensor_NIR_data_gain2);
        mVISCaliGain1 = findViewById(R.id.back_spectrum_sensor_VIS_data_gain1);
        mVISCaliGain2 = findViewById(R.id.back_spectrum_sensor_VIS_data_gain2);
        mFCaliGain1 = findViewById(R.id.back_spectrum_sensor_F_data_gain1);
        mFCaliGain2 = findViewById(R.id.back_spectrum_sensor_F_data_gain2);
        // Method reference to this activity's own onClick, equivalent to passing this as the
        // listener.
        mAfterSaleCaliBt.setOnClickListener(this::onClick);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The cast assumes the manager hands back either a SpectrumSensor or null for this type.
        mSpectrumSensor = (SpectrumSensor) EngineerSensorManager.getInstance()
                .getEngineerSensor(EngineerSensorType.SpectrumSensor, true);
    }

    /**
     * Both callbacks are empty, so any event delivered while registered is discarded; the object
     * exists so onResume and onPause have one listener instance to register and unregister.
     */
    private SensorEventListener mSpectrumSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        if (!SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
            // register callback only if it is not a QCOM SEE platform
            if (mSpectrumSensor != null) {
                mSensorManager.registerListener(mSpectrumSensorEventListener, mSpectrumSensor.getSensor(),
                        SensorManager.SENSOR_DELAY_FASTEST);
                Log.i(TAG, "registerListener");
            }
        }
        // Checked after the registration step; nothing in this method re-enables the button, so a
        // missing sensor keeps it disabled.
        if (mSpectrumSensor == null) {
            Log.i(TAG, "mSpectrumSensor : null");
            mAfterSaleCaliBt.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        // The cast only serves the log line; the branch below dispatches on the view id.
        Button btn = (Button) view;
        Log.i(TAG, "onclick : " + btn.getText().toString());
        if (view.getId() == R.id.back_spectrum_sensor_cali) {
            new SensorCalibrateAsyncTask() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Stops a second click from starting an overlapping calibration while this one
                    // runs; the finally block in onPostExecute turns the button back on.
                    mAfterSaleCaliBt.setEnabled(false);
                }

                @Override
                protected void onPostExecute(Integer calResut) {
                    super.onPostExecute(calResut);
                    Log.i(TAG, "calResut = " + calResut);
                    // Calibration data is read back whatever the result code, so the gain fields
                    // also show what the sensor reports after a failed run.
                    JSONObject caliData = mSpectrumSensor.getSensorCalibrationData();
                    Log.d(TAG, "cali data is " +caliData.toString());
                    // Only a result of exactly 0 counts as success; any other code, for example 1
                    // or -1, shows the fail string in red.
                    if (calResut.intValue() == 0) {
                        mResultTv.setText("SUCCESS");
                        mResultTv.setTextColor(Color.GREEN);
                    } else {
                        mResultTv.setText(R.string.fail);
                        mResultTv.setTextColor(Color.RED);
                    }
                    // Keys are read in order and getInt throws on the first missing or non-integer
                    // key, so a JSON lacking "F3_cali_gain1" updates XL through F2 and leaves F3
                    // onward showing their earlier text.
                    try {
                        mXLCaliGain1.setText("" + caliData.getInt("XL_cali_gain1"));
                        mXLCaliGain2.setText("" + caliData.getInt("XL_cali_gain2"));
                        mYCaliGain1.setText("" + caliData.getInt("Y_cali_gain1"));
                        mYCaliGain2.setText("" + caliData.getInt("Y_cali_gain2"));
                        mZCaliGain1.setText("" + caliData.getInt("Z_cali_gain1"));
                        mZCaliGain2.setText("" + caliData.getInt("Z_cali_gain2"));
                        mF1CaliGain1.setText("" + caliData.getInt("F1_cali_gain1"));
                        mF1CaliGain2.setText("" + caliData.getInt("F1_cali_gain2"));
                        mF2CaliGain1.setText("" + caliData.getInt("F2_cali_gain1"));
                        mF2CaliGain2.setText("" + caliData.getInt("F2_cali_gain2"));
                        mF3CaliGain1.setText("" + caliData.getInt("F3_cali_gain1"));
                        mF3CaliGain2.setText("" + caliData.getInt("F3_cali_gain2"));
                        mF4CaliGain1.setText("" + caliData.getInt("F4_cali_gain1"));
                        mF4CaliGain2.setText("" + caliData.getInt("F4_cali_gain2"));
                        mF5CaliGain1.setText("" + caliData.getInt("F5_cali_gain1"));
                        mF5CaliGain2.setText("" + caliData.getInt("F5_cali_gain2"));
                        mF6CaliGain1.setText("" + caliData.getInt("F6_cali_gain1"));
                        mF6CaliGain2.setText("" + caliData.getInt("F6_cali_gain2"));
                        mF7CaliGain1.setText("" + caliData.getInt("F7_cali_gain1"));
                        mF7CaliGain2.setText("" + caliData.getInt("F7_cali_gain2"));
                        mF8CaliGain1.setText("" + caliData.getInt("F8_cali_gain1"));
                        mF8CaliGain2.setText("" + caliData.getInt("F8_cali_gain2"));
                        mNIRCaliGain1.setText("" + caliData.getInt("NIR_cali_gain1"));
                        mNIRCaliGain2.setText("" + caliData.getInt("NIR_cali_gain2"));
                        mVISCaliGain1.setText("" + caliData.getInt("VIS_cali_gain1"));
                        mVISCaliGain2.setText("" + caliData.getInt("VIS_cali_gain2"));
                        mFCaliGain1.setText("" + caliData.getInt("F_cali_gain1"));
                        mFCaliGain2.setText("" + caliData.getInt("F_cali_gain2"));
                    } catch (JSONException e) {
                        Log.e(TAG, "JSONException ");
                        Log.i(TAG, e.getMessage());
                    } finally {
                        // Runs after the JSON block whether it finished or threw, so a JSON error
                        // does not leave the button disabled.
                        mAfterSaleCaliBt.setEnabled(true);
                    }
                }
            }.execute(mSpectrumSensor, MTK_SPECTRUM_AFTER_SALE_CALI);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Uses the same condition as the registration in onResume, so only a listener that was
        // registered gets unregistered.
        if (!SensorFeatureOptions.isQCOMSensorSeeArchitecture() && mSpectrumSensor != null) {
            mSensorManager.unregisterListener(mSpectrumSensorEventListener);
        }
    }
}
