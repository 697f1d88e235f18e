/*
 * Wraps the default light sensor so that a subclass receives each reading through onLumenChanged.
 * enable registers this listener with the sensor manager and disable unregisters it, so readings
 * arrive only between the two calls.
 */
package com.oplus.engineermode;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports the light sensor's readings, as whole lux, between enable and disable.
 */
public abstract class LumenEventListener implements SensorEventListener {
    private final SensorManager mSensorManager;
    private final Sensor mLightSensor;

    public LumenEventListener(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mLightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
    }

    public abstract void onLumenChanged(int lumen);

    public void enable() {
        // A device without a light sensor never registers, so onLumenChanged is never called.
        if (mLightSensor != null) {
            mSensorManager.registerListener(this, mLightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void disable() {
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The cast truncates toward zero, so a reading of 12.9 lux is reported as 12.
        onLumenChanged((int) event.values[0]);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
