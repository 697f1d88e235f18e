/*
 * Contract for per-channel float coefficients and indexed short model tables on a device.
 */
package com.oplus.engineermode.pressure.i2c;

public interface  RWCoeffInterface {
    public boolean writeCoeffs(float[] coefs);
    public float[] readCoeffs();
    public int writeModel(int index, short[] model);
    public short[] readModel(int index);
}
