/*
 * Registers an accelerometer listener at SENSOR_DELAY_NORMAL on enable and unregisters it on
 * disable, forwarding each event to the subclass.
 */
package com.oplus.engineermode.sensor.base;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Hands each accelerometer reading (x, y, z in m/s^2) to onOrientationChanged while enabled.
 */
public abstract class OrientationEventListener {
    private final SensorManager mSensorManager;
    private final Sensor mSensor;
    private boolean mEnabled;

    private final SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            onOrientationChanged(0, event.values);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public OrientationEventListener(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // mSensor is null on a device without an accelerometer; enable then does nothing.
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public void enable() {
        if (mSensor != null && !mEnabled) {
            // mEnabled follows the registration result, so a failed registration leaves the
            // listener disabled and a later enable retries.
            mEnabled = mSensorManager.registerListener(mSensorEventListener, mSensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void disable() {
        if (mEnabled) {
            // Unregisters this listener from every sensor it was registered for.
            mSensorManager.unregisterListener(mSensorEventListener);
            mEnabled = false;
        }
    }

    /**
     * padding is always 0 from this class; values is the event's own array.
     */
    public abstract void onOrientationChanged(int padding, float[] values);
}
