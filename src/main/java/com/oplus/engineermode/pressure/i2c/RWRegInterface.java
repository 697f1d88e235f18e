/*
 * Register reads and writes plus calibration commands for the I2C device.
 */
package com.oplus.engineermode.pressure.i2c;

public interface RWRegInterface {
    byte[] readReg(byte reg, int length);

    boolean writeReg(byte reg, byte[] data);

    byte[] sendCalibrateCmd();

    byte[] sendCalibrateEndCmd();
}
