/*
 * Runs a one-button after-sale calibration of the fold hall sensor. Each tap hands the sensor and
 * mBackExecuteComm to SensorCalibrateAsyncTask, then shows PASS in green for result 0 or FAIL in
 * red otherwise. onCreate sets the command to 7 on platforms without the QCOM sensor SEE
 * architecture; otherwise it keeps its current static value.
 */
package com.oplus.engineermode.sensor.hall;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.sensor.sensorselftest.SensorCalibrateAsyncTask;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.FoldHall;
import com.oplus.engineermode.utils.Log;

public class FoldHallAfterSaleCalibration extends ModelTestItemBaseActivity {
    private final static String TAG = "FoldHallAfterSaleCalibration";

    public static final int TEXTSIZE40 = 40;
    /**
     * Static, so the value is shared by all instances and outlives the activity. It holds Java's
     * default 0 until onCreate assigns 7.
     */
    public static int mBackExecuteComm;

    private FoldHall mFoldHall;
    private Button mCalibrationBtn;
    private TextView mCalibrateResultTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hall_effect_calibration_pocket_after_sale);
        setTitle(R.string.fold_hall_after_sale_cali);

        mCalibrateResultTv = findViewById(R.id.fold_hall_after_sale_test_reslut_tv);
        mCalibrationBtn = findViewById(R.id.fold_hall_after_sale_cali_btn);
        mFoldHall = (FoldHall) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.FoldHall, true);

        if (!SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
            mBackExecuteComm = 7;
        }

        mCalibrationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a fold hall sensor the button is disabled for good, and the error is
                // shown in large red text.
                if (null == mFoldHall) {
                    mCalibrateResultTv.setText("FoldHall is null");
                    mCalibrateResultTv.setTextColor(Color.RED);
                    mCalibrateResultTv.setTextSize(TEXTSIZE40);
                    mCalibrationBtn.setEnabled(false);
                    Log.d(TAG, "FoldHall is null");
                    return;
                }
                // Disabled while the task runs so calibrations cannot overlap. onPostExecute
                // re-enables it after either result, so calibration can be repeated.
                mCalibrationBtn.setEnabled(false);
                new SensorCalibrateAsyncTask() {
                    @Override
                    protected void onPostExecute(final Integer integer) {
                        if (integer == 0) {
                            mCalibrateResultTv.setText("PASS");
                            mCalibrateResultTv.setTextColor(Color.GREEN);
                        } else {
                            mCalibrateResultTv.setText("FAIL");
                            mCalibrateResultTv.setTextColor(Color.RED);
                        }
                        mCalibrationBtn.setEnabled(true);
                    }
                }.execute(mFoldHall, mBackExecuteComm);
            }
        });
    }
}
