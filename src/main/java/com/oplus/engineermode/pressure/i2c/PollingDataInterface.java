/*
 * Contract for polled I2C sample access: set a debug mode, read and clear a data-ready flag, and
 * fetch a block of samples.
 */
package com.oplus.engineermode.pressure.i2c;

interface PollingDataInterface  {
    short[] getData(int chLen);
    void setDebugMode(byte mode);
    int readDataReady();
    void clearDataReady();
}
