/*
 * Describes an ultrasound proximity sensor by a fixed type and engineer-mode name, and always
 * reports its calibration as failed.
 */
package com.oplus.engineermode.sensornew.sensor;

import android.content.Context;

public class UltrasoundProximitySensor extends EngineerSensor {
    /**
     * Public so other code can match this type without an instance; getSensorType returns it.
     */
    public static final int TYPE_ULTRASOUND_PROXIMITY = 33171998;

    private static final String ENGINEER_MODE_NAME = "android.sensor.unltraound.proximity";
    private static final String TAG = "UltrasoundProximitySensor";

    protected UltrasoundProximitySensor(Context context) {
        super(context);
    }

    @Override
    public int getSensorType() {
        return TYPE_ULTRASOUND_PROXIMITY;
    }

    @Override
    public String getEngineerModeSensorName() {
        return ENGINEER_MODE_NAME;
    }

    /**
     * Returns false whatever data is stored, because no calibration check is made.
     */
    @Override
    public boolean getSensorCalibrationStatus() {
        return false;
    }
}
