/*
 * Packs a boolean screen light test result followed by four integer parameters into a byte array.
 */
package com.oplus.engineermode.sensor.mmi;

import com.oplus.engineermode.utils.ByteBufferWrapper;

public class ScreenLightSensorResult {
    public boolean mResult;
    public int[] mParameter = new int[4];

    public byte[] toByteArray() {
        ByteBufferWrapper bbw = new ByteBufferWrapper();
        bbw.put(mResult);
        bbw.put(mParameter);
        return bbw.toByteArray();
    }
}
