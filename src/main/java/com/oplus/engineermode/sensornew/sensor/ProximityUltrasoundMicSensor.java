/*
 * Supplies only a fixed sensor type for the ultrasound proximity microphone. It returns null as
 * its engineer-mode name and reports not calibrated on every call, without reading any JSON.
 */
package com.oplus.engineermode.sensornew.sensor;

import android.content.Context;

public class ProximityUltrasoundMicSensor extends EngineerSensor {

    private static final String ENGINEER_MODE_NAME = "android.sensor.proximity.ultrasound";

    public static final int PROXIMITY_ULTRASOUND_MIC_SENSOR_TYPE = 33171080;

    protected ProximityUltrasoundMicSensor(Context context) {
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
        return PROXIMITY_ULTRASOUND_MIC_SENSOR_TYPE;
    }

}
