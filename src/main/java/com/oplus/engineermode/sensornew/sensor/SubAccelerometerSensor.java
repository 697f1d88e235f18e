/*
 * Presents a secondary accelerometer that reuses all AccelerometerSensor behaviour. It changes
 * only its engineer-mode name and its sensor type, which is chosen from the platform architecture
 * at each call.
 */
package com.oplus.engineermode.sensornew.sensor;

import android.content.Context;

import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;

public class SubAccelerometerSensor extends AccelerometerSensor {

    private static final String ENGINEER_MODE_NAME = "android.sensor.sub.accelerometer";

    private static final int SENSOR_TYPE = 268369921;

    private static final int MTK_SENSOR_TYPE = 65639;

    protected SubAccelerometerSensor(Context context) {
        super(context);
    }

    /**
     * Static, so callers can learn the type without an instance; it makes the same choice as
     * getSensorType: SENSOR_TYPE on the QCOM SEE architecture, MTK_SENSOR_TYPE otherwise.
     */
    public static int getType() {
        return SensorFeatureOptions.isQCOMSensorSeeArchitecture() ? SENSOR_TYPE : MTK_SENSOR_TYPE;
    }

    @Override
    public int getSensorType() {
        return SensorFeatureOptions.isQCOMSensorSeeArchitecture() ? SENSOR_TYPE : MTK_SENSOR_TYPE;
    }

    /**
     * Calibration status comes unchanged from AccelerometerSensor.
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
