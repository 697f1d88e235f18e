/*
 * Checks that one engineer-mode sensor delivers data by registering a listener on the handler's
 * looper and reporting the outcome through the inherited self-test callback. startDetect posts a 5
 * s timeout and then registers. The first matching event cancels that timeout. For any type other
 * than the main accelerometer, that first event reports 1 at once. For the main accelerometer, the
 * first event instead opens a 10 s window in which the listener counts consecutive identical
 * readings per axis, and the end of the window reports 1 or 2 from those counts. A timeout reports
 * 2, after one re-registration and second wait outside pretest mode, and stopDetect unregisters
 * and clears every pending handler task.
 */
package com.oplus.engineermode.aging.agingcase.foreground.pretest.item;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

import com.oplus.engineermode.R;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.EngineerSensor;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.utils.OplusSensorFeatureHelper;

import java.util.Arrays;
import java.util.Locale;

public class SensorSelfTestTask extends DeviceSelfTestBase {
    private static final String TAG = "SensorSelfTestTask";
    /**
     * Milliseconds to wait for a first event before the timeout task runs; each retry waits the
     * same time again.
     */
    private static final int TIMEOUT_WAIT_FOR_SENSOR_EVENT = 5000;
    /**
     * Total waits allowed outside pretest mode: the timeout task re-arms while retryNum is below
     * this, so 2 gives exactly one retry.
     */
    private static final int TIMEOUT_WAIT_FOR_SENSOR_RETRY = 2;
    private static final int TIMES_UP_WAIT_FOR_GSENSOR_DATA = 10000;
    /**
     * A run of this many repeated readings on one axis fails the accelerometer check.
     */
    private static final int GSENSOR_DATA_STATS_AMOUNT = 20;
    private String mTestName;
    private Handler mHandler;
    /**
     * Counts timeouts in the current run; startDetect resets it, and so does the timeout task when
     * retries run out.
     */
    private int retryNum = 0;
    private Runnable mWaitForSensorEventTimeOutTask = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "wait for sensor event timeout");
            // When dump support is present, dump mode is switched on through the feature helper
            // before the timeout is handled.
            if (SensorFeatureOptions.isDumpSensorSupport()) {
                OplusSensorFeatureHelper.setPhoneMode(SENSOR_PHONE_MODE_DUMP,
                        SENSOR_PHONE_MODE_DUMP_ON);
            }
            // Pretest mode gets no retry and fails on the first timeout.
            if (mIsPretest) {
                if (mDeviceSelfTestCallback != null) {
                    mDeviceSelfTestCallback.detectDone(2);
                }
                stopDetect();
            } else {
                retryNum += 1;
                // With the limit at 2, the first timeout (retryNum 1) re-registers and waits
                // another 5 s, and the second timeout (retryNum 2) falls through to failure.
                if (retryNum < TIMEOUT_WAIT_FOR_SENSOR_RETRY) {
                    // Unregistering first keeps the listener from being registered twice before it
                    // registers again.
                    if (mSensorEventListenerRegister) {
                        EngineerSensorManager.getInstance().unregisterListener(mSensorEventListener);
                        mSensorEventListenerRegister = false;
                    }
                    if (!mSensorEventListenerRegister) {
                        // Uses the same third argument as startDetect's non-pretest path: 1 for
                        // either accelerometer and 0 for other sensors.
                        if ((mEngineerSensorType == EngineerSensorType.AccelerometerSensor)
                                || (mEngineerSensorType == EngineerSensorType.SubAccelerometerSensor)) {
                            EngineerSensorManager.getInstance().registerListener(
                                    mSensorEventListener, mEngineerSensor,
                                    1, mHandler);
                        } else {
                            EngineerSensorManager.getInstance().registerListener(
                                    mSensorEventListener, mEngineerSensor,
                                    0, mHandler);
                        }
                        mSensorEventListenerRegister = true;
                    }
                    if (mHandler != null) {
                        mHandler.postDelayed(mWaitForSensorEventTimeOutTask, TIMEOUT_WAIT_FOR_SENSOR_EVENT);
                        Log.i(TAG, "retry wait for sensor event");
                    }
                } else {
                    retryNum = 0;
                    if (mDeviceSelfTestCallback != null) {
                        mDeviceSelfTestCallback.detectDone(2);
                    }
                    stopDetect();
                }
            }
        }
    };
    /**
     * Per-axis count of consecutive readings equal to the stored value; a changed value resets the
     * count to 0.
     */
    private long mGsensorDataCountX;
    private long mGsensorDataCountY;
    private long mGsensorDataCountZ;
    /**
     * Last reading stored per axis, which each new event is compared against.
     */
    private float mGsensorDataValueX;
    private float mGsensorDataValueY;
    private float mGsensorDataValueZ;
    /**
     * Set on the first matching event so the pass and timeout handling runs once per startDetect.
     */
    private boolean mSensorEventReceived;
    /**
     * Tracks registration so the listener is registered and unregistered only once each.
     */
    private boolean mSensorEventListenerRegister;

    private static final byte SENSOR_PHONE_MODE_DUMP = 1;
    private static final byte SENSOR_PHONE_MODE_DUMP_ON = 1;

    /**
     * Runs when the 10 s accelerometer sampling window ends.
     */
    private Runnable mGSensorDataStatsTimesUp = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "gsensor data sample times up");
            Log.i(TAG, String.format(Locale.US, "mGsensorDataCountX=%d, mGsensorDataCountY=%d,"
                            + " mGsensorDataCountZ=%d", mGsensorDataCountX, mGsensorDataCountY,
                    mGsensorDataCountZ));
            // Passes only if every axis stayed below 20; for example, counts 3, 0 and 25 fail
            // because Z repeated 25 times.
            if ((mGsensorDataCountX < GSENSOR_DATA_STATS_AMOUNT)
                    && (mGsensorDataCountY < GSENSOR_DATA_STATS_AMOUNT)
                    && (mGsensorDataCountZ < GSENSOR_DATA_STATS_AMOUNT)) {
                mDeviceSelfTestCallback.detectDone(1);
            } else {
                mDeviceSelfTestCallback.detectDone(2);
                // On failure, logs the last stored readings, which include the value that kept
                // repeating.
                Log.i(TAG, String.format(Locale.US, "mGsensorDataValueX=%f,"
                                + " mGsensorDataValueY=%f, mGsensorDataValueZ=%f",
                        mGsensorDataValueX, mGsensorDataValueY, mGsensorDataValueZ));
            }
            stopDetect();
        }
    };

    private SensorManager mSensorManager;
    private boolean mIsPretest;
    private EngineerSensorType mEngineerSensorType;
    private EngineerSensor mEngineerSensor;

    public SensorSelfTestTask(Context context, EngineerSensorType engineerSensorType,
                              Looper looper, boolean isPretest) {
        super(context, looper);
        // When context is null, mSensorManager stays null and startDetect then registers nothing.
        if (context != null) {
            mSensorManager = (SensorManager) context
                    .getSystemService(Context.SENSOR_SERVICE);
            mTestName = context.getString(R.string.device_self_test_sensor);
        }
        if (looper != null) {
            mHandler = new Handler(looper);
        }

        mIsPretest = isPretest;
        mEngineerSensorType = engineerSensorType;
        // The sensor is looked up once here, and a null result makes startDetect report 2 straight
        // away.
        mEngineerSensor = EngineerSensorManager.getInstance()
                .getEngineerSensor(mEngineerSensorType, true);
    }

    @Override
    public String getName() {
        return mTestName;
    }

    @Override
    public String getSubName() {
        // Returns the enum constant's name, such as AccelerometerSensor.
        return mEngineerSensorType.name();
    }

    @Override
    public void startDetect() {
        super.startDetect();
        // Clears the per-run state so a repeated startDetect handles its first event again.
        mSensorEventReceived = false;
        retryNum = 0;
        if (mSensorManager != null) {
            if (mEngineerSensor == null) {
                if (mDeviceSelfTestCallback != null) {
                    mDeviceSelfTestCallback.detectInfoUpdated(String.format(Locale.US,
                            "SensorType=%s, getSensorFail", getSubName()));
                    mDeviceSelfTestCallback.detectDone(2);
                }
                stopDetect();
            } else {
                // Skips registration if the listener is still registered from an earlier run.
                if (!mSensorEventListenerRegister) {
                    // The timeout is posted before registering, so removeCallbacks in the listener
                    // finds it even for the earliest event.
                    if (mHandler != null) {
                        mHandler.postDelayed(mWaitForSensorEventTimeOutTask, TIMEOUT_WAIT_FOR_SENSOR_EVENT);
                    }
                    // Pretest passes 3 as the third argument; otherwise accelerometers pass 1 and
                    // other sensors 0.
                    if (mIsPretest) {
                        EngineerSensorManager.getInstance().registerListener(
                                mSensorEventListener, mEngineerSensor, 3, mHandler);
                    } else {
                        if ((mEngineerSensorType == EngineerSensorType.AccelerometerSensor)
                                || (mEngineerSensorType == EngineerSensorType.SubAccelerometerSensor)) {
                            EngineerSensorManager.getInstance().registerListener(
                                    mSensorEventListener, mEngineerSensor, 1, mHandler);

                        } else {
                            EngineerSensorManager.getInstance().registerListener(
                                    mSensorEventListener, mEngineerSensor, 0, mHandler);
                        }
                    }
                    mSensorEventListenerRegister = true;
                }
            }
        }
    }

    @Override
    public void stopDetect() {
        super.stopDetect();
        if (mSensorEventListenerRegister) {
            EngineerSensorManager.getInstance().unregisterListener(mSensorEventListener);
            mSensorEventListenerRegister = false;
        }

        if (mHandler != null) {
            // Removing all messages cancels both the event timeout and the accelerometer window,
            // so neither reports after stop.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    private SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Only events whose sensor type matches the selected engineer sensor are counted.
            if (event != null && (event.sensor.getType() == mEngineerSensor.getSensorType())) {
                if (!mSensorEventReceived) {
                    mSensorEventReceived = true;
                    Log.i(TAG, String.format(Locale.US, "sensor:%s, data:%s",
                            event.sensor.getName(), Arrays.toString(event.values)));

                    // stop wait for sensor event timeout work
                    mHandler.removeCallbacks(mWaitForSensorEventTimeOutTask);
                    if (mDeviceSelfTestCallback != null) {
                        mDeviceSelfTestCallback.detectInfoUpdated(String.format(Locale.US,
                                "SensorType=%s, lastEvent:%s", mEngineerSensor.getSensorName(), Arrays.toString(event.values)));
                    }
                    // Every type except the main accelerometer, including SubAccelerometerSensor,
                    // passes on its first event.
                    if (mEngineerSensorType != EngineerSensorType.AccelerometerSensor) {
                        if (mDeviceSelfTestCallback != null) {
                            mDeviceSelfTestCallback.detectDone(1);
                        }
                        stopDetect();
                    }
                    // start counter
                    if (mEngineerSensorType == EngineerSensorType.AccelerometerSensor
                            && !mHandler.hasCallbacks(mGSensorDataStatsTimesUp)) {
                        // Seeds the stored values with the first reading, so the block below
                        // counts this same event as the first repeat on each axis.
                        mHandler.postDelayed(mGSensorDataStatsTimesUp, TIMES_UP_WAIT_FOR_GSENSOR_DATA);
                        mGsensorDataValueX = event.values[0];
                        mGsensorDataValueY = event.values[1];
                        mGsensorDataValueZ = event.values[2];
                    }
                }

                // Runs for every accelerometer event, including the first one.
                if (mEngineerSensorType == EngineerSensorType.AccelerometerSensor) {
                    if (mHandler.hasCallbacks(mGSensorDataStatsTimesUp)) {
                        // For example, X readings 1.0, 1.0, 2.0 give counts 1, then 2, then 0 with
                        // 2.0 stored.
                        if (mGsensorDataValueX == event.values[0]) {
                            mGsensorDataCountX++;
                        } else {
                            mGsensorDataValueX = event.values[0];
                            mGsensorDataCountX = 0;
                        }
                        if (mGsensorDataValueY == event.values[1]) {
                            mGsensorDataCountY++;
                        } else {
                            mGsensorDataValueY = event.values[1];
                            mGsensorDataCountY = 0;
                        }
                        if (mGsensorDataValueZ == event.values[2]) {
                            mGsensorDataCountZ++;
                        } else {
                            mGsensorDataValueZ = event.values[2];
                            mGsensorDataCountZ = 0;
                        }
                    } else {
                        // Once the window task is no longer pending, no more events are needed, so
                        // the listener unregisters itself.
                        EngineerSensorManager.getInstance().unregisterListener(mSensorEventListener);
                        mSensorEventListenerRegister = false;
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    @Override
    public String getTag() {
        return "item_switch_sensor";
    }

    @Override
    public long getTimeOutMillis() {
        // This covers the longest shown path: two 5 s waits plus the 10 s sampling window.
        return TIMEOUT_WAIT_FOR_SENSOR_EVENT * TIMEOUT_WAIT_FOR_SENSOR_RETRY
                + TIMES_UP_WAIT_FOR_GSENSOR_DATA;
    }
}
