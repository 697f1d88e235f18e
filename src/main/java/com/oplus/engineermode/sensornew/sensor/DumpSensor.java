/*
 * Registers a virtual sensor at vendor type base plus 997 that has no engineer-mode name and never
 * reports itself as calibrated.
 */
package com.oplus.engineermode.sensornew.sensor;

import android.content.Context;

public class DumpSensor extends EngineerSensor {
    private static final String TAG = "DumpSensor";
    private static final int DUMP_SENSOR_TYPE = 33171997;

    public static final int DUMP_SENSOR_TYPE_INDEX = 997;

    public DumpSensor(Context context) {
        super(context);
    }

    @Override
    public int getSensorType() {
        return DUMP_SENSOR_TYPE;
    }

    @Override
    public boolean isVirtualSensor() {
        // Returns true even when the sensor is not valid or lacks the virtual mode, unlike the
        // base class check.
        return true;
    }

    @Override
    public String getEngineerModeSensorName() {
        return null;
    }

    @Override
    public boolean getSensorCalibrationStatus() {
        return false;
    }

}
