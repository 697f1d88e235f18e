/*
 * Runs a gyroscope calibration off the main thread, then checks that the calibrated sensor reads
 * near zero. doInBackground calibrates through one of two platform paths. Only when that succeeds
 * does it register the anonymous listener and block for up to one second on a PendingResult. The
 * listener drops early samples, sets false on the first sample with any axis beyond the radian
 * threshold, and sets true after three in-range samples. The threshold is set before registration,
 * and mEnableSensorTime and mBooleanPendingResult right after it, all read by the listener.
 */
package com.oplus.engineermode.sensor.sensorselftest;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.GyroscopeSensor;
import com.oplus.engineermode.sensornew.utils.OplusSensorFeatureHelper;
import com.oplus.engineermode.sensornew.utils.SensorCalUtils;
import com.oplus.engineermode.utils.EMLog;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.PendingResult;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class GyroscopeSensorCalibrateTask extends AsyncTask<Object, Void, Integer> {
    private static final String TAG = "GyroscopeSensorCalibrateTask";
    /**
     * Return codes of doInBackground: 0 is pass, and each negative value names the failing stage:
     * calibration, calibration-data sync, or the post-calibration sample check.
     */
    public static final int SENSOR_CALIBRATE_RESULT_PASS = 0;
    public static final int SENSOR_CALIBRATE_CALI_FAIL = -1;
    public static final int SENSOR_CALIBRATE_CALI_DATA_FAIL = -2;
    public static final int SENSOR_CALIBRATE_DATA_FAIL = -3;

    /**
     * Settling windows, measured from mEnableSensorTime, during which samples are discarded; the
     * same QCOM SEE flag that picks the calibration path picks the window.
     */
    private static final int QCOM_GYROSCOPE_READY_WAIT_MILLIS = 800;
    private static final int MTK_GYROSCOPE_READY_WAIT_MILLIS = 100;
    private static final int TARGET_PASS_COUNT = 3;
    // try max 1000ms(10 * 100ms) to check if cali data already sync to persist storage
    private static final int WAIT_FOR_CALI_DATA_RETRY_MAX = 10;

    private double mRadianThreshold;
    private PendingResult<Boolean> mBooleanPendingResult;

    private GyroscopeSensor mGyroscopeSensor;
    private long mEnableSensorTime;
    private final SensorEventListener mSensorEventListener = new SensorEventListener() {
        // Counts in-range samples that arrive after the settling window; it belongs to this task's
        // listener and is never reset.
        private int mPassCount;

        @Override
        public void onSensorChanged(SensorEvent event) {
            Log.i(TAG, String.format(Locale.US, "%s onSensorChanged %s", event.sensor.getName(),
                    Arrays.toString(event.values)));
            //filter out first results
            if (SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                if ((SystemClock.elapsedRealtime() - mEnableSensorTime) < QCOM_GYROSCOPE_READY_WAIT_MILLIS) {
                    return;
                }
            } else {
                if ((SystemClock.elapsedRealtime() - mEnableSensorTime) < MTK_GYROSCOPE_READY_WAIT_MILLIS) {
                    return;
                }
            }
            // All three axis values must lie within plus or minus mRadianThreshold; with a
            // threshold of 0.05, values (0.01, -0.02, 0.06) fail on the third axis.
            if (!(Math.abs(event.values[0]) <= mRadianThreshold
                    && Math.abs(event.values[1]) <= mRadianThreshold
                    && Math.abs(event.values[2]) <= mRadianThreshold)) {
                // self test fail, set result directly
                Log.i(TAG, "TEST FAIL");
                // The null check covers samples delivered before doInBackground creates the
                // pending result just after registering the listener.
                if (mBooleanPendingResult != null && mBooleanPendingResult.isCounting()) {
                    mBooleanPendingResult.setResult(false);
                }
                return;
            }

            Log.i(TAG, "mPassCount=" + mPassCount);
            mPassCount++;

            // With TARGET_PASS_COUNT at 3, the third in-range sample sets true; later in-range
            // samples also reach here and are gated by isCounting.
            if (mPassCount >= TARGET_PASS_COUNT) {
                // filter ensure that Judgement criteria has been satisfied three times, pass result with one call back directly
                if (mBooleanPendingResult != null && mBooleanPendingResult.isCounting()) {
                    mBooleanPendingResult.setResult(true);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };

    @Override
    protected Integer doInBackground(Object... params) {
        int para;
        int calResult = SENSOR_CALIBRATE_CALI_FAIL;
        // The caller passes the GyroscopeSensor as the first execute argument; any other type
        // there throws ClassCastException.
        mGyroscopeSensor = (GyroscopeSensor) params[0];

        if ((mGyroscopeSensor == null) || (null == mGyroscopeSensor.getSensor())) {
            Log.e(TAG, "sensor is null");
            return SENSOR_CALIBRATE_CALI_FAIL;
        }

        mRadianThreshold = mGyroscopeSensor.getRadianStandard();
        StringBuilder log = new StringBuilder();
        log.append(String.format(Locale.US, "sensor calibrate, type=%d, name=%s",
                mGyroscopeSensor.getSensorType(), mGyroscopeSensor.getSensor().getName()));
        Log.i(TAG, log.toString());

        // QCOM SEE path: calibrate with type 2, then confirm that the stored calibration data
        // actually changed.
        if (SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
            // recalibrate sensor before test
            para = 2;
            log.append(", testType=").append(para);
            // Snapshot taken before calibrating, so the loop below can tell fresh data from the
            // old copy.
            JSONObject caliDataOld = mGyroscopeSensor.getSensorCalibrationData();

            calResult = SensorCalUtils.tranCalResult(
                    SensorCalUtils.parseCalResult(
                            SensorCalUtils.calibrateSensor(mGyroscopeSensor, para)));
            if (calResult == SENSOR_CALIBRATE_RESULT_PASS) {
                // wait new cali data sync to persist storage
                for (int i = 0; i < WAIT_FOR_CALI_DATA_RETRY_MAX; i++) {
                    JSONObject caliDataNew = mGyroscopeSensor.getSensorCalibrationData();
                    // Accepted only when the data read back is non-empty and its JSON text differs
                    // from the snapshot.
                    if ((caliDataNew.length() > 0) && !caliDataOld.toString().equals(caliDataNew.toString())) {
                        Log.d(TAG, "cali data sync to storage already");
                        log.append(", caliData=").append(caliDataNew.toString());
                        calResult = SENSOR_CALIBRATE_RESULT_PASS;
                        break;
                    }

                    Log.d(TAG, "cali data not sync to storage yet, try later");
                    SystemClock.sleep(100);
                    // Set to the sync failure on each miss, so running out of all ten tries (about
                    // one second of sleeping) returns -2; a later match resets it to pass.
                    calResult = SENSOR_CALIBRATE_CALI_DATA_FAIL;
                }
            }
        } else {
            para = 0;
            log.append(", testType=").append(para);
            // Other platforms use a single calibrate call with type 0, whose boolean maps to pass
            // or CALI_FAIL, with no storage wait.
            calResult = OplusSensorFeatureHelper.doSensorCalibrate(mGyroscopeSensor.getSensorType(), para)
                    ? SENSOR_CALIBRATE_RESULT_PASS : SENSOR_CALIBRATE_CALI_FAIL;
        }


        if (calResult == SENSOR_CALIBRATE_RESULT_PASS) {
            EngineerSensorManager.getInstance().registerListener(mSensorEventListener, mGyroscopeSensor,
                    SensorManager.SENSOR_DELAY_FASTEST);
            // Samples are discarded until the platform's settling window has elapsed from this
            // time; on QCOM that uses 800 of the 1000 ms waited below.
            mEnableSensorTime = SystemClock.elapsedRealtime();

            mBooleanPendingResult = new PendingResult<>(false);
            // A false from await becomes DATA_FAIL; the listener is the only code that sets the
            // result, true after three in-range samples or false on an out-of-range one.
            if (!mBooleanPendingResult.await(1, TimeUnit.SECONDS)) {
                calResult = SENSOR_CALIBRATE_DATA_FAIL;
            }
            // Unregistered on both outcomes, so the listener stops receiving samples once the wait
            // ends.
            EngineerSensorManager.getInstance().unregisterListener(mSensorEventListener);
        }
        log.append(String.format(Locale.US, ", para=%d, result=%s", para, calResult));
        EMLog.d2(log.toString());
        return calResult;
    }
}
