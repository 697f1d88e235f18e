/*
 * Runs barometer calibration or testing on a background thread. It registers a pressure listener,
 * waits for twenty samples, and then derives an offset or an average and spread from them. The
 * listener accumulates samples into fields until the twenty-first event, where it computes the
 * results, sets the done flag and unregisters itself. doInBackground polls that flag. In
 * calibration mode it writes the offset through the sensor calibration helper and returns it; in
 * test mode it returns "average:spread".
 */
package com.oplus.engineermode.sensor.barometer.base;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.oplus.engineermode.sensornew.sensor.EngineerSensor;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.PressureSensor;
import com.oplus.engineermode.sensornew.utils.OplusSensorFeatureHelper;
import com.oplus.engineermode.utils.Log;

import java.util.Arrays;
import java.util.Locale;

/**
 * Asynctask for baro calibration.
 */
public class BarometerCalibrateAsyncTask extends AsyncTask<Object, Void, String> {

    private static final String TAG = "BarometerCalibrateAsyncTask";
    private static final int BAROMETER_CALI_MODE = 1;
    private static final int BAROMETER_TEST_MODE = 2;
    private boolean mIsSensorEventListenerRegistered;
    private PressureSensor mPressureSensor;
    private int mBaroMode;
    /**
     * Both the done flag and the sample count are static, so they are shared by every instance;
     * registerSensor resets them.
     */
    private static boolean sFlagDone;
    private int mStandardBarometer = -1;
    private float mBarometerValue;
    private static int sTotalCount;
    private float mBarometerValueMax;
    private float mBarometerValueMin;
    private float mBarometerValueTotal;
    private float mOffSetValue;
    private float mBarometerAverageValue;
    private float mBarometerDiff;

    private SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_PRESSURE) {
                mBarometerValue = event.values[0];
                // The first sample seeds max and min, so the zeros set in registerSensor never win
                // a comparison.
                if (sTotalCount == 0) {
                    mBarometerValueMax = mBarometerValue;
                    mBarometerValueMin = mBarometerValue;
                }
                // Events numbered 0 to 19 are accumulated; event 20 is not added to the total and
                // only triggers the final computation.
                if (sTotalCount < 20) {
                    Log.i(TAG, String.format(Locale.US, "%s onSensorChanged : %s",
                            event.sensor.getName(), Arrays.toString(event.values)));
                    mBarometerValueTotal += mBarometerValue;
                    mBarometerValueMax = mBarometerValue > mBarometerValueMax
                        ? mBarometerValue : mBarometerValueMax;
                    mBarometerValueMin = mBarometerValue < mBarometerValueMin
                        ? mBarometerValue : mBarometerValueMin;
                } else if (sTotalCount == 20) {
                    Log.d(TAG, "mBarometerAverageValue = " + (mBarometerValueTotal / 20.0f)
                            + ", mBarometerValueMax = " + mBarometerValueMax
                            + ", mBarometerValueMin = " + mBarometerValueMin);
                    mBarometerDiff = mBarometerValueMax - mBarometerValueMin;
                    // The average is scaled by 100 before the standard value is subtracted; an
                    // average of 1013.25 with a standard of 101300 gives an offset of 25.
                    mOffSetValue = (mBarometerValueTotal / 20.0f) * 100 - mStandardBarometer;
                    mBarometerAverageValue = mBarometerValueTotal / 20.0f;
                    sFlagDone = true;
                    unregisterSensor();
                }
                // The count grows on every pressure event, so any event delivered after
                // unregistering goes past 20 and is ignored.
                sTotalCount++;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {
        }
    };

    @Override
    protected String doInBackground(Object... params) {
        // The parameters must be an int standard value, a PressureSensor and an int mode, in that
        // order, or these casts throw.
        mStandardBarometer = (int) params[0];
        Log.i(TAG, "mStandardBarometer = " + mStandardBarometer);
        mPressureSensor = (PressureSensor) params[1];
        mBaroMode = (int) params[2];
        if (mBaroMode == BAROMETER_CALI_MODE) {
            // In calibration mode a zero calibration value is written before sampling begins.
            saveCaliData(0);
        }
        registerSensor(mPressureSensor,SensorManager.SENSOR_DELAY_UI);

        // The loop polls every 100 ms until the listener sets the flag; it has no time limit.
        while (!sFlagDone) {
            SystemClock.sleep(100);
        }

        if (mBaroMode == BAROMETER_CALI_MODE) {
            // Casting truncates toward zero, so an offset of 25.7 becomes 25 and -3.9 becomes -3.
            saveCaliData((int)mOffSetValue);
        }

        if (mBaroMode == BAROMETER_CALI_MODE) {
            return "" + (int)mOffSetValue;
        } else if (mBaroMode == BAROMETER_TEST_MODE){
            return mBarometerAverageValue + ":" + mBarometerDiff;
        }
        // Any mode other than the two known ones returns an empty string.
        return "";
    }

    /**
     * register sensor listener
     *
     * @param sensor sensor
     * @param interval sensor delay
     */
    public void registerSensor(EngineerSensor sensor, int interval) {
        Log.i(TAG, "registerSensor, init data");
        // All counters and results are cleared before registering, so a previous run cannot end
        // this one early or leak values into it.
        sFlagDone = false;
        sTotalCount = 0;
        mBarometerValueMax = 0F;
        mBarometerValueMin = 0F;
        mBarometerValueTotal = 0F;
        mOffSetValue = 0F;
        mBarometerAverageValue = 0F;
        mBarometerDiff = 0F;
        EngineerSensorManager sensorManager = EngineerSensorManager.getInstance();
        sensorManager.registerListener(mSensorEventListener, sensor,
                interval);
        mIsSensorEventListenerRegistered = true;
    }

    /**
     * unregister listener.
     */
    public void unregisterSensor() {
        Log.i(TAG, "unregisterSensor");
        // The flag makes repeated calls harmless; only the first call after registering removes
        // the listener.
        if (mIsSensorEventListenerRegistered) {
            EngineerSensorManager.getInstance()
                    .unregisterListener(mSensorEventListener);
            mIsSensorEventListenerRegistered = false;
        }
    }

    private void saveCaliData(int data) {
        Log.d(TAG, "saveCaliData : " + data);
        // 6: barometer sensor type
        OplusSensorFeatureHelper.doSensorCalibrate(6,data);
    }
}
