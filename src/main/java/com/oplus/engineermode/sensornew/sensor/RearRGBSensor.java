/*
 * Rear RGB variant that reuses RGBSensor's trimming of calibration data and its status check, and
 * changes only the engineer-mode name and the reported sensor type.
 */
package com.oplus.engineermode.sensornew.sensor;

import android.content.Context;

public class RearRGBSensor extends RGBSensor {
    private static final String TAG = "RearRGBSensor";
    private static final String ENGINEER_MODE_NAME = "android.sensor.rear.rgb";
    private static final int BACK_RGB_SENSOR_TYPE = 33171052;

    protected RearRGBSensor(Context context) {
        super(context);
    }

    @Override
    public String getEngineerModeSensorName() {
        return ENGINEER_MODE_NAME;
    }

    @Override
    public int getSensorType() {
        return BACK_RGB_SENSOR_TYPE;
    }
}
