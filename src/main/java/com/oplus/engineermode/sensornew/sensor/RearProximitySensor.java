/*
 * Rear proximity variant that keeps all of ProximitySensor's mode, threshold and calibration logic
 * and changes only the engineer-mode name and the reported sensor type.
 */
package com.oplus.engineermode.sensornew.sensor;

import android.content.Context;

public class RearProximitySensor extends ProximitySensor {
    private static final String ENGINEER_MODE_NAME = "android.sensor.rear.proximity";
    private static final int MTK_SENSOR_TYPE = 65641;

    protected RearProximitySensor(Context context) {
        super(context);
    }

    @Override
    public String getEngineerModeSensorName() {
        return ENGINEER_MODE_NAME;
    }

    @Override
    public int getSensorType() {
        return MTK_SENSOR_TYPE;
    }
}
