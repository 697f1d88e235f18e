package com.oplus.engineermode.sensornew.sensor;

import android.content.Context;

/**
 * Class for right RGB Sensor test
 */
public class MainCTRGBSensorRight extends RGBSensor {
    private static final String TAG = "MainCTRGBSensorRight";
    /**
     * MainRGBSensorRight uses the same name string as this class.
     */
    private static final String ENGINEER_MODE_NAME = "android.sensor.pad.rgb";
    /**
     * Fixed vendor type, returned by getSensorType below.
     */
    public static final int FRONT_RGB_SENSOR_TYPE = 33171993;

    /**
     * Get Sensor type
     * @return Sensor type
     */
    public int getSensorType() {
        return FRONT_RGB_SENSOR_TYPE;
    }

    /**
     * Get Engineer Mode Sensor name
     * @return Sensor name
     */
    public String getEngineerModeSensorName() {
        return ENGINEER_MODE_NAME;
    }

    /**
     * Constructor
     * @param context Context instance
     */
    public MainCTRGBSensorRight(Context context) {
        super(context);
    }
}
