/*
 * Fusion light sensor with a fixed type id, a null engineer mode name and a calibration status
 * that is always false.
 */
package com.oplus.engineermode.sensornew.sensor;

import android.content.Context;

public class FusionLightSensor extends EngineerSensor {
    public static final int FUSION_LIGHT_SENSOR_TYPE = 33171099;

    protected FusionLightSensor(Context context) {
        super(context);
    }

    @Override
    public String getEngineerModeSensorName() {
        return null;
    }

    @Override
    public int getSensorType() {
        return FUSION_LIGHT_SENSOR_TYPE;
    }

    @Override
    public boolean getSensorCalibrationStatus() {
        return false;
    }
}
