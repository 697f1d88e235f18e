/*
 * Downward SAR variant of SarSensor that supplies its own engineer-mode name and picks its sensor
 * type according to the board platform.
 */
package com.oplus.engineermode.sensornew.sensor;

import android.content.Context;

import com.oplus.engineermode.util.ProjectFeatureOptions;

public class SarDownSensor extends SarSensor {
    private static final String ENGINEER_MODE_NAME = "android.sensor.sar.down";

    private static final int SAR_SENSOR_TYPE = 33171029;
    private static final int SAR_SENSOR_TYPE_MTK = 65637;

    @Override
    public int getSensorType() {
        // Uses the MTK type id when ProjectFeatureOptions reports an MTK board, and the other id
        // otherwise.
        return ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK
                ? SAR_SENSOR_TYPE_MTK
                : SAR_SENSOR_TYPE;
    }

    protected SarDownSensor(Context context) {
        super(context);
    }

    @Override
    public String getEngineerModeSensorName() {
        return ENGINEER_MODE_NAME;
    }
}
