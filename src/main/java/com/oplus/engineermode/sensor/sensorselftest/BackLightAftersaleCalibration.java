/*
 * Runs an after-sale calibration of the back light sensor when its button is pressed, then shows
 * PASS or FAIL and the "cali_para" value read from the sensor's calibration data. onCreate looks
 * up the sensor through EngineerSensorManager and chooses a command code by sensor architecture.
 * The click disables the button and starts a SensorCalibrateAsyncTask with the sensor and that
 * code. onPostExecute reports the outcome and re-enables the button. The two public static fields
 * outlive the activity and are shared by every instance.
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
import com.oplus.engineermode.utils.Log;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * aftersale calibration.
 */
public class BackLightAftersaleCalibration extends ModelTestItemBaseActivity implements View.OnClickListener {

    private static final String TAG = "BackLightAftersaleCalibration";

    /**
     * mtk aftersale calibration
     */
    public static final int MTK_BACK_LIGHT_AFTER_SALE_CALI = 5;
    /**
     * Key read from the JSON returned by getSensorCalibrationData after a successful calibration.
     */
    private static final String BACK_LIGHT_AFTER_GLODEN_VALUE = "cali_para";
    private BackLightSensor mBackLightSensor;

    /**
     * Static, so it is written again on every onCreate and holds the last chosen command for any
     * reader.
     */
    public static int mBackExecuteComm;
    /**
     * Static, so if the key is missing after a later calibration, the value shown is the one left
     * from an earlier run, or 0.
     */
    public static int mBackGodlenVal;
    private TextView mBackGodlenValTv;
    private TextView mBackCalibrateResultTv;
    private Button mBackCalibrationBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.back_lightsensor_aftersale_calibration);
        setTitle(R.string.back_light_sensor_aftersale_calibration);
        mBackGodlenValTv = findViewById(R.id.back_golden_value_data_tv);
        mBackCalibrateResultTv = findViewById(R.id.back_test_reslut_tv);
        mBackCalibrationBtn = findViewById(R.id.back_cali_offset_btn);
        mBackLightSensor = (BackLightSensor) EngineerSensorManager.getInstance()
                .getEngineerSensor(EngineerSensorType.BackLightSensor, true);
        // Non-QCOM-SEE platforms pass 5; otherwise 3 is passed.
        if (!SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
            mBackExecuteComm = MTK_BACK_LIGHT_AFTER_SALE_CALI;
        } else {
            mBackExecuteComm = 3;
        }
        mBackCalibrationBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a sensor the button stays disabled for the life of this activity, and no
                // task is started.
                if (mBackLightSensor == null) {
                    mBackCalibrateResultTv.setText("BackLightCaliData is null");
                    mBackCalibrateResultTv.setTextColor(Color.RED);
                    mBackCalibrateResultTv.setTextSize(40f);
                    mBackCalibrationBtn.setEnabled(false);
                    Log.d(TAG, "BackLightCaliData is null");
                    return;
                }
                // Disabled before starting so repeated taps cannot start overlapping calibrations;
                // onPostExecute re-enables it on both outcomes.
                mBackCalibrationBtn.setEnabled(false);
                new SensorCalibrateAsyncTask() {
                    @Override
                    protected void onPostExecute(Integer calibrationStatus) {
                        // A status of 0 counts as success; any other value is shown as FAIL.
                        if (calibrationStatus == 0) {
                            if (mBackLightSensor != null) {
                                JSONObject result = mBackLightSensor.getSensorCalibrationData();
                                Log.d(TAG, "cali data is " + result.toString());
                                try {
                                    // If this lookup throws, the error is only logged and PASS is
                                    // still shown along with the previous stored value.
                                    mBackGodlenVal = result.getInt(BACK_LIGHT_AFTER_GLODEN_VALUE);
                                } catch (JSONException e) {
                                    Log.i(TAG, e.getMessage());
                                }
                                mBackGodlenValTv.setText(String.format(Locale.US, "%d", mBackGodlenVal));
                            }
                            mBackCalibrateResultTv.setText("PASS");
                            mBackCalibrateResultTv.setTextColor(Color.GREEN);
                        } else {
                            mBackCalibrateResultTv.setText("FAIL");
                            mBackCalibrateResultTv.setTextColor(Color.RED);
                        }
                        mBackCalibrationBtn.setEnabled(true);
                    }
                }.execute(mBackLightSensor, mBackExecuteComm);
            }


        });
    }

    /**
     * Does nothing; the calibration button uses its own anonymous listener, and this activity is
     * not registered as a listener here.
     */
    @Override
    public void onClick(View v) {
    }
}
