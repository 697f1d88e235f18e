/*
 * Presents a secondary gyroscope that inherits GyroscopeSensor's virtual-sensor flag, radian
 * standard and calibration check through plain delegating overrides. It changes only its
 * engineer-mode name and a sensor type chosen from the platform architecture.
 */
package com.oplus.engineermode.sensornew.sensor;

import android.content.Context;

import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;

public class SubGyroscopeSensor extends GyroscopeSensor {

    private static final String ENGINEER_MODE_NAME = "android.sensor.sub.groscope";

    private static final int SENSOR_TYPE = 268369924;

    private static final int MTK_SENSOR_TYPE = 65640;

    protected SubGyroscopeSensor(Context context) {
        super(context);
    }

    /**
     * Static, so the type is available without an instance; it returns SENSOR_TYPE when
     * SensorFeatureOptions reports the QCOM SEE architecture and MTK_SENSOR_TYPE otherwise,
     * matching getSensorType.
     */
    public static int getType() {
        return SensorFeatureOptions.isQCOMSensorSeeArchitecture() ? SENSOR_TYPE : MTK_SENSOR_TYPE;
    }

    @Override
    public int getSensorType() {
        return SensorFeatureOptions.isQCOMSensorSeeArchitecture() ? SENSOR_TYPE : MTK_SENSOR_TYPE;
    }

    /**
     * This override and the next two only call GyroscopeSensor, so any change there changes this
     * sensor as well.
     */
    @Override
    public boolean isVirtualSensor() {
        return super.isVirtualSensor();
    }

    @Override
    public double getRadianStandard() {
        return super.getRadianStandard();
    }

    /**
     * Get calibration status for sub gyroscope sensor.
     *
     * @return true for calibration success, false for failed
     */
    @Override
    public boolean getSensorCalibrationStatus() {
        return super.getSensorCalibrationStatus();
    }

    @Override
    public String getEngineerModeSensorName() {
        return ENGINEER_MODE_NAME;
    }
}
