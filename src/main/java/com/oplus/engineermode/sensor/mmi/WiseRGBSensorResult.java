package com.oplus.engineermode.sensor.mmi;

import com.oplus.engineermode.utils.ByteBufferWrapper;

/**
 * Wise RGB sensor calibration result: R, G, B and C of the four views at the three brightness
 * levels (indexes 0-15, 16-31 and 32-47).
 */
public class WiseRGBSensorResult {
    public boolean mResult;
    public int[] mParameter = new int[48];

    public byte[] toByteArray() {
        ByteBufferWrapper bbw = new ByteBufferWrapper();
        bbw.put(mResult);
        bbw.put(mParameter);
        return bbw.toByteArray();
    }
}
