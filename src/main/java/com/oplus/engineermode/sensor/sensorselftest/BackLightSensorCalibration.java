/*
 * Calibrates the back light sensor's offset when the button is pressed and shows the "cali_lux"
 * and "cali_para" values with a pass or fail tip. Each press builds a calibration task whose
 * onPostExecute reads the data back from the task's target sensor. In model test mode, a pass sets
 * result 1 and closes the activity.
 */
package com.oplus.engineermode.sensor.sensorselftest;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.BackLightSensor;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;

import java.util.Locale;

import org.json.JSONObject;

public class BackLightSensorCalibration extends ModelTestItemBaseActivity implements View.OnClickListener {
    private static final String TAG = "BackLightSensorCalibration";

    private Button mBackOffsetCalibrationBtn;
    private TextView mBackOffsetCalibrationTipTv;
    private TextView mCalibrationDataTv;
    private BackLightSensor mBackLightSensor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.back_light_sensor_calibration);
        setTitle(R.string.back_light_sensor_offset_calibration);

        mBackOffsetCalibrationTipTv = findViewById(R.id.back_offset_calibration_tip_tv);
        mCalibrationDataTv = findViewById(R.id.back_calibration_data_tv);
        mBackOffsetCalibrationBtn = findViewById(R.id.back_cali_offset_btn);
        // Fetched once in onCreate and reused by every click; the cast requires the manager to
        // return a BackLightSensor.
        mBackLightSensor = (BackLightSensor) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.BackLightSensor, true);

        mBackOffsetCalibrationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh task is built per click, because an AsyncTask instance can be executed
                // only once.
                SensorCalibrateAsyncTask calibrateAsyncTask = new SensorCalibrateAsyncTask() {
                    @Override
                    protected void onPostExecute(Integer result) {
                        super.onPostExecute(result);
                        if (result == SensorSelfTestAsyncTask.SENSOR_CALIBRATE_RESULT_PASS) {
                            JSONObject data = getTargetSensor().getSensorCalibrationData();
                            // optInt falls back to -1, so a missing key shows as -1. For example,
                            // {"cali_lux":350} displays "ALS=350, Para=-1".
                            int caliLux = data.optInt("cali_lux", -1);
                            int caliPara = data.optInt("cali_para", -1);
                            mCalibrationDataTv.setVisibility(View.VISIBLE);
                            mCalibrationDataTv.setText(String.format(Locale.US, "ALS=%d, Para=%d", caliLux, caliPara));
                            mBackOffsetCalibrationTipTv.setText(R.string.pass);
                            mBackOffsetCalibrationTipTv.setTextColor(Color.GREEN);
                            // onPostExecute already runs on the UI thread, so this Runnable runs
                            // immediately.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isInModelTest()) {
                                        // Outside model test the activity stays open so the result
                                        // can be read.
                                        setResult(1);
                                        finish();
                                    }
                                }
                            });
                        } else {
                            mBackOffsetCalibrationTipTv.setText(R.string.fail);
                            mBackOffsetCalibrationTipTv.setTextColor(Color.RED);
                        }
                        // Re-enabled after both pass and fail.
                        mBackOffsetCalibrationBtn.setEnabled(true);
                    }
                };
                // When the feature is unsupported the task is never started, so the click changes
                // nothing on screen.
                if (SensorFeatureOptions.isBackLightSensorSuport()) {
                    calibrateAsyncTask.execute(mBackLightSensor);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {

    }
}
