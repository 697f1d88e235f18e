package com.oplus.engineermode.sensornew.sensor;

import android.content.Context;

/**
 * Rear flicker sensor. It keeps FlickerSensor's rules, changing only the type.
 */
public class RearFlickerSensor extends FlickerSensor {
    private static final int BACK_FLICKER_SENSOR_TYPE = QTI_SENSOR_TYPE_BASE + 54;

    protected RearFlickerSensor(Context context) {
        super(context);
    }

    @Override
    public int getSensorType() {
        return BACK_FLICKER_SENSOR_TYPE;
    }
}
