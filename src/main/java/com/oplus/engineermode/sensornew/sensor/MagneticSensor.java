/*
 * Describes the magnetic field sensor for engineer mode. It reports the platform type and name,
 * exposes whether the mode list includes soft_magnetic, and always reports not calibrated.
 */
package com.oplus.engineermode.sensornew.sensor;

import android.content.Context;
import android.hardware.Sensor;

import java.util.List;

public class MagneticSensor extends EngineerSensor {
    private static final String ENGINEER_MODE_NAME = "android.sensor.magnetic";
    public static final String SUPPORT_SOFT_MAGNETIC_PARAM = "soft_magnetic";

    /**
     * Returns false when the sensor is invalid or gives no mode list, and otherwise an exact match
     * for soft_magnetic.
     */
    public boolean isSupportSoftMagneticParam() {
        if (isValid()) {
            List<String> modes = getSensorModes();
            if (modes != null) {
                return modes.contains(SUPPORT_SOFT_MAGNETIC_PARAM);
            }
        }
        return false;
    }

    @Override
    public int getSensorType() {
        return Sensor.TYPE_MAGNETIC_FIELD;
    }

    @Override
    public String getEngineerModeSensorName() {
        return ENGINEER_MODE_NAME;
    }

    @Override
    public boolean getSensorCalibrationStatus() {
        return false;
    }

    protected MagneticSensor(Context context) {
        super(context);
    }
}
