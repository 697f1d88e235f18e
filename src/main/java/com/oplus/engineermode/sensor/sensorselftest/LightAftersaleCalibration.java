/*
 * Runs an after-sale light sensor calibration and shows the result and the stored golden value.
 * onCreate picks the title from a SENSOR_POSITION intent extra, selects which light sensor to
 * calibrate, and sets a platform-dependent command code. The button then runs
 * SensorCalibrateAsyncTask with that sensor and code. Its onPostExecute reads cali_para from the
 * sensor's calibration data on success and re-enables the button after either outcome.
 * mExecuteComm and mGodlenVal are static, so every instance shares them and they keep the last
 * value written.
 */
package com.oplus.engineermode.sensor.sensorselftest;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.sensornew.Constants.SensorPosition;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.EngineerSensor;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.LightSensor;
import com.oplus.engineermode.sensornew.sensor.MainWiseLightSensorLeft;
import com.oplus.engineermode.sensornew.sensor.MainWiseLightSensorRight;
import com.oplus.engineermode.sensornew.sensor.WiseLightSensor;
import com.oplus.engineermode.utils.Log;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LightAftersaleCalibration extends ModelTestItemBaseActivity {

    /**
     * Command code handed to the calibrate task on platforms without QCOM SEE; QCOM SEE uses 3
     * instead.
     */
    public static final int MTK_LIGHT_AFTER_SALE_CALI = 5;

    private static final String TAG = "LightAftersaleCalibration";
    private static final String LIGHT_AFTER_GLODEN_VALUE = "cali_para";
    /**
     * Rewritten in every onCreate, so it holds the code chosen by the most recently created
     * activity.
     */
    public static int mExecuteComm;

    private Button mCalibrationBtn;
    private TextView mGodlenValTv;
    /**
     * Static, and only overwritten on a successful parse, so a failed read keeps the value from an
     * earlier run.
     */
    public static int mGodlenVal;
    private TextView mCalibrateResultTv;
    private EngineerSensor mLightSensor;
    private WiseLightSensor mScreenLightSensor;
    private static final String SENSOR_POSITION = "SENSOR_POSITION";
    private SensorPosition mSensorPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lightsensor_aftersale_calibration);
        String sensorPosition = getIntent().getStringExtra(SENSOR_POSITION);
        // A missing or empty extra means the front sensor. A name that is not a SensorPosition
        // constant makes valueOf throw, which is caught and logged, leaving mSensorPosition null
        // and the title unset.
        if (!TextUtils.isEmpty(sensorPosition)) {
            try {
                mSensorPosition = SensorPosition.valueOf(sensorPosition);
                Log.d(TAG, "mSensorPosition : " + mSensorPosition);
                // Positions without a case here leave the title unchanged. SUB_PANEL_RIGHT_TOP
                // only changes the title; sensor selection below treats it like any other non-main
                // position.
                switch (mSensorPosition) {
                    case RIGHT_TOP:
                        setTitle(R.string.main_light_sensor_r_aftersale_calibration);
                        break;
                    case LEFT_BOTTOM:
                        setTitle(R.string.main_light_sensor_l_aftersale_calibration);
                        break;
                    case SUB_PANEL_RIGHT_TOP:
                        setTitle(R.string.sub_light_sensor_aftersale_calibration);
                        break;
                }
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
        } else {
            setTitle(R.string.front_light_sensor_aftersale_calibration);
        }
        mGodlenValTv = (TextView) findViewById(R.id.golden_value_data_tv);
        mCalibrateResultTv = (TextView) findViewById(R.id.test_reslut_tv);
        mCalibrationBtn = (Button) findViewById(R.id.cali_offset_btn);
        mLightSensor = (LightSensor) EngineerSensorManager.getInstance().getEngineerSensor(
                EngineerSensorType.LightSensor, true);

        // With wise light support, a position-specific sensor replaces the generic one. RIGHT_TOP
        // and LEFT_BOTTOM pick the matching main sensor, and any other position, including null,
        // picks the plain wise light sensor.
        if (SensorFeatureOptions.isWiseLightSensorSupport()) {
            if (SensorPosition.RIGHT_TOP.equals(mSensorPosition)) {
                mScreenLightSensor = (MainWiseLightSensorRight) EngineerSensorManager.getInstance().getEngineerSensor(
                        EngineerSensorType.MainWiseLightSensorRight, true);
            } else if (SensorPosition.LEFT_BOTTOM.equals(mSensorPosition)) {
                mScreenLightSensor = (MainWiseLightSensorLeft) EngineerSensorManager.getInstance().getEngineerSensor(
                        EngineerSensorType.MainWiseLightSensorLeft, true);
            } else {
                mScreenLightSensor = (WiseLightSensor) EngineerSensorManager.getInstance().getEngineerSensor(
                        EngineerSensorType.WiseLightSensor, true);
            }
            mLightSensor = mScreenLightSensor;
        }

        if (!SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
            mExecuteComm = MTK_LIGHT_AFTER_SALE_CALI;
        } else {
            mExecuteComm = 3;
        }

        mCalibrationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no sensor, the button stays disabled for the rest of the activity's life,
                // since only a finished task re-enables it.
                if(mLightSensor == null) {
                    mCalibrateResultTv.setText("LightCaliData is null");
                    mCalibrateResultTv.setTextColor(Color.RED);
                    mCalibrationBtn.setEnabled(false);
                    Log.d(TAG, "LightCaliData is null");
                    return;
                }
                // Disabled while the task runs, so a second tap cannot start a parallel
                // calibration.
                mCalibrationBtn.setEnabled(false);
                SensorCalibrateAsyncTask sensorCalibrateAsyncTask = new SensorCalibrateAsyncTask() {
                    @Override
                    protected void onPostExecute(Integer result) {
                        // 0 is the task's pass code; any other value is shown as FAIL.
                        if (result == 0) {
                            if (mLightSensor != null) {
                                // Read only on pass; on fail the golden value view keeps whatever
                                // it showed before.
                                JSONObject data = mLightSensor.getSensorCalibrationData();
                                Log.d(TAG, "cali data is " + data.toString());
                                try {
                                    // A missing or non-integer cali_para is logged, and the
                                    // golden value view is cleared.
                                    mGodlenVal = data.getInt(LIGHT_AFTER_GLODEN_VALUE);
                                    mGodlenValTv.setText(String.format(Locale.US, "%d", mGodlenVal));
                                } catch (JSONException e) {
                                    Log.i(TAG, e.getMessage());
                                    mGodlenValTv.setText("");
                                }
                            }
                            mCalibrateResultTv.setText("PASS");
                            mCalibrateResultTv.setTextColor(Color.GREEN);
                        } else {
                            mCalibrateResultTv.setText("FAIL");
                            mCalibrateResultTv.setTextColor(Color.RED);

                        }
                        // Re-enabled after both outcomes, so the calibration can be repeated.
                        mCalibrationBtn.setEnabled(true);
                    }
                };
                // The task receives the sensor first and the command code second as its params.
                sensorCalibrateAsyncTask.execute(mLightSensor, mExecuteComm);
            }
        });
    }
}
