/*
 * Registers one shared listener on the fold hall, hinge detect and log engineer sensors, each when
 * present, and passes every event to two optional callbacks, one for angle data and one for fold
 * calibration data. Events arrive on background HandlerThreads created by registerSensorListener
 * and torn down by unregisterListener. The mRegistered flag makes repeated register or unregister
 * calls no-ops until the opposite call is made. The callbacks can be swapped at any time from
 * other threads, so they are volatile fields read once per event.
 */
package com.oplus.engineermode.sensor.mmi;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.FoldHall;
import com.oplus.engineermode.sensornew.sensor.HingeDetect;
import com.oplus.engineermode.sensornew.sensor.LogSensor;

import java.util.Arrays;
import java.util.Locale;

/**
 * Single process-wide instance obtained through getInstance, so every caller shares the same
 * registration state and callbacks.
 */
public class HallSensorListener {
    private static final String TAG = "HallSensorListener";
    /**
     * Created lazily on the first getInstance call and never released.
     */
    private static HallSensorListener mHallSensorListener = null;
    /**
     * Written by the setters on the caller's thread and read on the sensor handler threads;
     * volatile makes a newly set callback visible to the next event.
     */
    private volatile SensorCaliData mSensorAngleData;
    private volatile SensorCaliData mSensorFoldData;
    /**
     * Set true after the registration attempts even if no sensor was found, so a later register
     * call will not retry until unregisterListener runs.
     */
    private boolean mRegistered = false;
    private Handler mFoldHandler;
    private HandlerThread mFoldHandlerThread;
    private HandlerThread mHingDetectHandlerThread;
    private Handler mHingDetectHandler;
    private HandlerThread mLoggerHandlerThread;
    private Handler mLoggerHandler;

    /**
     * Implementations receive events from all registered sensors unfiltered, so they must tell
     * them apart by event.sensor.
     */
    interface SensorCaliData {
        void setListerData(SensorEvent event);
    }

    /**
     * Synchronized so two threads calling at once cannot create two instances.
     */
    public static synchronized HallSensorListener getInstance() {
        if (mHallSensorListener == null) {
            mHallSensorListener = new HallSensorListener();
        }
        return mHallSensorListener;
    }

    public void registerSensorListener() {
        Log.i(TAG, "registerSensorListener");
        if (!mRegistered) {
            // Threads are built only when their field is null; unregisterListener nulls them, so
            // the next registration starts fresh threads and handlers.
            if (mFoldHandlerThread == null) {
                mFoldHandlerThread = new HandlerThread("fold_hall_sensor");
                mFoldHandlerThread.start();
                mFoldHandler = new Handler(mFoldHandlerThread.getLooper());
            }
            if (mLoggerHandlerThread == null) {
                mLoggerHandlerThread = new HandlerThread("logger_sensor");
                mLoggerHandlerThread.start();
                mLoggerHandler = new Handler(mLoggerHandlerThread.getLooper());
            }
            if (mHingDetectHandlerThread == null) {
                mHingDetectHandlerThread = new HandlerThread("hing_detect");
                mHingDetectHandlerThread.start();
                mHingDetectHandler = new Handler(mHingDetectHandlerThread.getLooper());
            }
            // A null result means the sensor is absent; it is skipped and registration of the
            // others continues.
            FoldHall foldHall = (FoldHall) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.FoldHall, true);
            if (foldHall != null) {
                EngineerSensorManager.getInstance().registerListener(mSensorEventListener, foldHall, SensorManager.SENSOR_DELAY_FASTEST, mFoldHandler);
                Log.i(TAG, "foldhall  registerListener success");
            }
            HingeDetect hingeDetect = (HingeDetect) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.HingeDetect, true);
            if (hingeDetect != null) {
                EngineerSensorManager.getInstance().registerListener(mSensorEventListener, hingeDetect, SensorManager.SENSOR_DELAY_FASTEST, mHingDetectHandler);
                Log.i(TAG, "hingeDetect  registerListener success");
            }
            LogSensor logSensor = (LogSensor) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.LogSensor, true);
            if (logSensor != null) {
                // The log sensor is delivered on the same hinge_detect handler as the hinge
                // sensor, so their events are handled one after another on that thread.
                EngineerSensorManager.getInstance().registerListener(mSensorEventListener, logSensor, SensorManager.SENSOR_DELAY_FASTEST, mHingDetectHandler);
                Log.i(TAG, "logSensor  registerListener success");
            }
            mRegistered = true;
        }
    }

    public void unregisterListener() {
        Log.i(TAG, "unregisterListener");
        if (mRegistered) {
            // Listeners are removed before the loopers quit, so no new events are queued to a
            // thread that is shutting down.
            EngineerSensorManager.getInstance().unregisterListener(mSensorEventListener);
            if (mLoggerHandler != null) {
               // quitSafely lets messages already queued finish before the looper stops.
               mLoggerHandler.getLooper().quitSafely();
            }

            if (mLoggerHandlerThread != null) {
               mLoggerHandlerThread.quitSafely();
                // Nulling the thread lets the next registerSensorListener recreate it; the handler
                // field is replaced at the same time.
                mLoggerHandlerThread = null;
            }
            if (mFoldHandler != null) {
                mFoldHandler.getLooper().quitSafely();
            }

            if (mFoldHandlerThread != null) {
                mFoldHandlerThread.quitSafely();
                mFoldHandlerThread = null;
            }
            if (mHingDetectHandler != null) {
                mHingDetectHandler.getLooper().quitSafely();
            }
            if (mHingDetectHandlerThread != null) {
                mHingDetectHandlerThread.quitSafely();
                mHingDetectHandlerThread = null;
            }
            mRegistered = false;
            Log.i(TAG, "unregisterListener is success");
        }
    }

    /**
     * One listener object serves every sensor, which is why unregisterListener can drop all of
     * them in one call.
     */
    private final SensorEventListener mSensorEventListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent event) {
            // Logs every event, and events arrive at the fastest sensor rate.
            Log.i(TAG, String.format(Locale.US, "%s onSensorChanged : %s", event.sensor.getName(),
                    Arrays.toString(event.values)));
            // Copied to a local so a setter clearing the field between the null check and the call
            // cannot cause a NullPointerException.
            SensorCaliData angleData = mSensorAngleData;
            if (angleData != null) {
                angleData.setListerData(event);
            }
            SensorCaliData foldData = mSensorFoldData;
            if (foldData != null) {
                foldData.setListerData(event);
            }
        }
    };

    /**
     * Pass null to stop receiving events; the sensors stay registered.
     */
    public void setSensorAngleDataListener(SensorCaliData listener) {
        mSensorAngleData = listener;
    }

    public void setSensorFoldCaliDataListener(SensorCaliData listener) {
        mSensorFoldData = listener;
    }

    public boolean isRegistered() {
        return mRegistered;
    }
}
