/*
 * Registers the platform step counter with engineer mode under "android.sensor.step.counter",
 * using the standard Sensor.TYPE_STEP_COUNTER type and always reporting calibration as not done.
 */
package com.oplus.engineermode.sensornew.sensor;

import android.content.Context;
import android.hardware.Sensor;

public class StepCounterSensor extends EngineerSensor {

    private static final String ENGINEER_MODE_NAME = "android.sensor.step.counter";

    protected StepCounterSensor(Context context) {
        super(context);
    }

    @Override
    public String getEngineerModeSensorName() {
        return ENGINEER_MODE_NAME;
    }

    @Override
    public boolean getSensorCalibrationStatus() {
        return false;
    }

    @Override
    public int getSensorType() {
        return Sensor.TYPE_STEP_COUNTER;
    }
}
