package com.oplus.engineermode.sensornew.sensor;

import android.content.Context;

/**
 * Virtual sensor for log sensor events
 */
public class LogSensor extends EngineerSensor {
    /**
     * Virtual sensor type define
     */
    private static final int OPLUS_SENSOR_LOG_SENSOR_TYPE = 33171024;
    /**
     * Length of a log sensor event
     */
    public static final int LOG_SENSOR_EVENT_LENGTH = 6;
    /**
     * Data Index of Sensor type
     */
    public static final int SENSOR_TYPE_INDEX = 0;
    /**
     * Data Index of Command id
     */
    public static final int COMMAND_ID_INDEX = 1;
    /**
     * Data index of Proximity mean data
     */
    public static final int PROXIMITY_MEAN_DATA_INDEX = 4;

    @Override
    public int getSensorType() {
        return OPLUS_SENSOR_LOG_SENSOR_TYPE;
    }

    @Override
    public String getEngineerModeSensorName() {
        // This virtual type has no engineer-mode name, so callers get null.
        return null;
    }

    @Override
    public boolean getSensorCalibrationStatus() {
        // Never reports calibrated.
        return false;
    }

    @Override
    public boolean isVirtualSensor() {
        // Marks this type as virtual, as the class description says.
        return true;
    }

    protected LogSensor(Context context) {
        super(context);
    }
}
