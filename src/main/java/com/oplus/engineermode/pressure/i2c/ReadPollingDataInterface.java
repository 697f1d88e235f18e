/*
 * Polling debug-data operations: wake the chip, set the mode, poll readiness, fetch checked data
 * and reset the count.
 */
package com.oplus.engineermode.pressure.i2c;

interface ReadPollingDataInterface {
    short[] getData(int rLen);
    void setDebugMode(byte mode);
    boolean wakeUp();
    int readDataReady();
    void clearDataCnt();
}
