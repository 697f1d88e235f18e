/*
 * Runs one sensor calibration off the main thread and returns 0 for pass or -2 for fail. params[0]
 * is the EngineerSensor, and an optional params[1] is an integer test type. On QCOM SEE
 * architecture it calibrates through SensorCalUtils and, for most sensor kinds, waits until the
 * stored calibration data changes. Elsewhere it calls OplusSensorFeatureHelper.doSensorCalibrate.
 * The sensor is kept so onPostExecute overrides can read it through getTargetSensor.
 */
package com.oplus.engineermode.sensor.sensorselftest;

import android.hardware.Sensor;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.EngineerSensor;
import com.oplus.engineermode.sensornew.sensor.MagneticSensor;
import com.oplus.engineermode.sensornew.sensor.SarSensor;
import com.oplus.engineermode.sensornew.utils.OplusSensorFeatureHelper;
import com.oplus.engineermode.sensornew.utils.SensorCalUtils;
import com.oplus.engineermode.utils.EMLog;
import com.oplus.engineermode.utils.Log;

import java.util.Locale;

import org.json.JSONObject;

public class SensorCalibrateAsyncTask extends AsyncTask<Object, Void, Integer> {
    private static final String TAG = "SensorCalibrateAsyncTask";
    /**
     * Marks that no test type was passed; it is replaced by a default that depends on the
     * architecture.
     */
    private static final int SENSOR_CALIBRATE_PARA_DEFAULT = -99;
    public static final int SENSOR_CALIBRATE_RESULT_PASS = 0;
    public static final int SENSOR_CALIBRATE_RESULT_FAIL = -2;
    /**
     * Up to 10 polls 100 ms apart, roughly one second of waiting for the stored data.
     */
    private static final int WAIT_FOR_CALI_DATA_RETRY_MAX = 10;
    private EngineerSensor mEngineerSensor;

    @Override
    protected Integer doInBackground(Object... params) {
        int result = SENSOR_CALIBRATE_RESULT_PASS;

        mEngineerSensor = (EngineerSensor) params[0];
        if (mEngineerSensor == null || mEngineerSensor.getSensor() == null) {
            Log.e(TAG, "sensor is null");
            return SENSOR_CALIBRATE_RESULT_FAIL;
        }

        int testType = SENSOR_CALIBRATE_PARA_DEFAULT;
        // A second argument must be an Integer, which the cast unboxes.
        if (params.length > 1 && params[1] != null) {
            testType = (int) params[1];
        }

        // log sensor calibrate
        StringBuilder calibrateLog = new StringBuilder();
        calibrateLog.append(String.format(Locale.US, "sensor calibrate, type=%d, name=%s",
                mEngineerSensor.getSensorType(), mEngineerSensor.getSensor().getName()));
        Log.i(TAG, calibrateLog.toString());

        if (SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
            if (testType == SENSOR_CALIBRATE_PARA_DEFAULT) {
                // The default test type is 1 for a magnetic sensor and 2 for others, so an offset
                // calibration with no type runs as 2.
                testType = mEngineerSensor instanceof MagneticSensor ? 1 : 2;
            }
            calibrateLog.append(", testType=").append(testType);

            // get old cali data
            JSONObject oldData = mEngineerSensor.getSensorCalibrationData();

            // do calibrate
            String calResult = SensorCalUtils.calibrateSensor(mEngineerSensor, testType);
            result = SensorCalUtils.tranCalResult(SensorCalUtils.parseCalResult(calResult));

            // Waiting is skipped for magnetic and SAR sensors, and for multi-parameter proximity
            // runs with type below 2, such as the parameter buttons' 0 and 1. Those keep the
            // result of the calibrate call.
            if (result == SENSOR_CALIBRATE_RESULT_PASS
                    && mEngineerSensor.getSensorType() != Sensor.TYPE_MAGNETIC_FIELD
                    && !(mEngineerSensor instanceof SarSensor)
                    && !(mEngineerSensor.getSensorType() == Sensor.TYPE_PROXIMITY && testType < 2 && mEngineerSensor.isMultiParam())) {
                // wait for persist to storage
                for (int i = 0; i < WAIT_FOR_CALI_DATA_RETRY_MAX; i++) {
                    JSONObject data = mEngineerSensor.getSensorCalibrationData();
                    // The run passes only when the data is non-empty and its JSON text differs
                    // from the snapshot. If it never changes, the result ends as fail after about
                    // a second.
                    if (data.length() > 0 && !oldData.toString().equals(data.toString())) {
                        Log.d(TAG, "cali data sync to storage already");
                        calibrateLog.append(", caliData=").append(data.toString());
                        EMLog.d2(calibrateLog.append(String.format(Locale.US, ", para=%d, result=%s", testType,
                                SENSOR_CALIBRATE_RESULT_PASS)).toString());
                        return SENSOR_CALIBRATE_RESULT_PASS;
                    }
                    Log.d(TAG, "cali data not sync to storage yet, try later");
                    SystemClock.sleep(100);
                    result = SENSOR_CALIBRATE_RESULT_FAIL;
                }
            }
        } else {
            if (testType == SENSOR_CALIBRATE_PARA_DEFAULT) {
                // The default test type outside QCOM SEE is 0.
                testType = 0;
            }
            if (!OplusSensorFeatureHelper.doSensorCalibrate(mEngineerSensor.getSensorType(), testType)) {
                result = SENSOR_CALIBRATE_RESULT_FAIL;
            }
        }
        EMLog.d2(calibrateLog.append(String.format(Locale.US, ", para=%d, result=%s", testType, result)).toString());
        return result;
    }

    /**
     * Set in doInBackground, so once the task has run it is the sensor from params[0], or null if
     * that was null.
     */
    public EngineerSensor getTargetSensor() {
        return mEngineerSensor;
    }
}
