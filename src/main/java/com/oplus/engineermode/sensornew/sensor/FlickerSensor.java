/*
 * Front flicker sensor defined only by a fixed type id; it has no engineer-mode name and its
 * calibration status is always false.
 */
package com.oplus.engineermode.sensornew.sensor;

import android.content.Context;

/**
 * Flicker sensor
 */
public class FlickerSensor extends EngineerSensor {
    private static final int FRONT_FLICKER_SENSOR_TYPE = 33171053;

    protected FlickerSensor(Context context) {
        super(context);
    }

    @Override
    public String getEngineerModeSensorName() {
        return null;
    }

    @Override
    public boolean getSensorCalibrationStatus() {
        return false;
    }

    @Override
    public int getSensorType() {
        return FRONT_FLICKER_SENSOR_TYPE;
    }
}
