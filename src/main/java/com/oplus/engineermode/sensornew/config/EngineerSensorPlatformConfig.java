/*
 * Holds the sensor architecture string read from platform_config.sensor_arch.
 */
package com.oplus.engineermode.sensornew.config;

public class EngineerSensorPlatformConfig {

    /**
     * Known architecture values for callers to compare with getSensorArchitecture using equals;
     * the parser stores whatever string the JSON holds without checking it against these.
     */
    public static final String ARCH_MTK_SENSOR_1_0 = "mtk_sensor_arch_1_0";
    public static final String ARCH_MTK_SENSOR_2_0 = "mtk_sensor_arch_2_0";
    public static final String ARCH_QCOM_SENSOR_SEE = "qcom_sensor_see";
    private static final String TAG = EngineerSensorPlatformConfig.class.getSimpleName();
    private String mSensorArchitecture;

    public EngineerSensorPlatformConfig(String sensorArchitecture) {
        this.mSensorArchitecture = sensorArchitecture;
    }

    @Override
    public String toString() {
        return "EngineerSensorPlatformConfig{"
                + "mSensorArchitecture='" + mSensorArchitecture + '\''
                + '}';
    }

    public String getSensorArchitecture() {
        return mSensorArchitecture;
    }
}
