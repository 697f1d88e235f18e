package com.oplus.engineermode.pressure.i2c;

/**
 * Reads of the pressure firmware over I2C. Most methods report a failed transfer as null or -1
 * instead of throwing.
 */
public interface ReadFwStatusInterface {
    /**
     * switch the AFE noise mode
     * @param isNoisy switch value
     * @return the two bytes read back afterwards
     */
    byte[] afeNoiseSwitch(boolean isNoisy);

    int clearFlag();

    byte[] readFwVersion();

    short readModuleId();

    double[] sensorGap();

    int[] readModuleDetail();

    int readAdc2UvCoef();

    short readDac2UvCoef();

    short[] readOffset();

    short[] readCalibrateCoef();

    short[] readTempCoef();

    byte[] readModuleStatus();

    short[] readTempBattery();

    int[] readNoiseAfe();

    int[] readNoise();
}
