/*
 * Background task that calibrates the EngineerSensor given as its first parameter and returns 0
 * for pass or -2 for fail. The calibration path depends on whether the SEE architecture is in use.
 * getTargetSensor exposes the sensor to result handlers after doInBackground has stored it.
 */
package com.oplus.engineermode.sensor.sensorselftest;

import android.os.AsyncTask;

import com.oplus.engineermode.utils.EMLog;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.EngineerSensor;
import com.oplus.engineermode.sensornew.utils.OplusSensorFeatureHelper;
import com.oplus.engineermode.sensornew.utils.SensorCalUtils;

import java.util.Locale;

public class SensorSelfTestAsyncTask extends AsyncTask<Object, Void, Integer> {
    private static final String TAG = "SensorSelfTestAsyncTask";

    public static final int SENSOR_CALIBRATE_RESULT_PASS = 0;
    /**
     * Every path starts from this code and reaches pass only on explicit success.
     */
    public static final int SENSOR_CALIBRATE_RESULT_FAIL = -2;

    /**
     * Null until doInBackground stores params[0].
     */
    private EngineerSensor mEngineerSensor;

    public EngineerSensor getTargetSensor() {
        return mEngineerSensor;
    }

    @Override
    protected Integer doInBackground(Object... params) {
        // Only the first parameter is read here; anything that is not an EngineerSensor causes a
        // ClassCastException.
        mEngineerSensor = (EngineerSensor) params[0];
        // A missing wrapper or platform Sensor fails at once, before anything is calibrated.
        if (mEngineerSensor == null || mEngineerSensor.getSensor() == null) {
            Log.e(TAG, "sensor is null");
            return SENSOR_CALIBRATE_RESULT_FAIL;
        }

        StringBuilder logs = new StringBuilder();
        logs.append(String.format(Locale.US, "sensor calibrate, type=%d, name=%s", mEngineerSensor.getSensorType(),
                mEngineerSensor.getSensor().getName()));
        Log.i(TAG, logs.toString());

        int ret = SENSOR_CALIBRATE_RESULT_FAIL;
        int para;
        // On SEE the sensor is calibrated with testType 1, the returned string is parsed and then
        // mapped to a result code; para is only logged.
        if (SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
            int testType = 1;
            para = 1;

            logs.append(", testType=").append(testType);
            String calResult = SensorCalUtils.calibrateSensor(mEngineerSensor, testType);
            int calResultString = SensorCalUtils.parseCalResult(calResult);
            ret = SensorCalUtils.tranCalResult(calResultString);
            logs.append(String.format(Locale.US, ", para=%d, result=%s", para, ret));
        } else {
            para = 4;

            // Otherwise calibration goes through the sensor type with para 4; only a true result
            // changes ret to pass.
            if (OplusSensorFeatureHelper.doSensorCalibrate(mEngineerSensor.getSensorType(), para)) {
                ret = SENSOR_CALIBRATE_RESULT_PASS;
            }
            logs.append(String.format(Locale.US, ", para=%d, result=%s", para, ret));
        }
        // One combined line is logged, ending for example in ", para=4, result=0".
        EMLog.d2(logs.toString());
        return ret;
    }
}
