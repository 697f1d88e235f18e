/*
 * Packs a light sensor test result byte followed by its integer parameter into a byte array.
 */
package com.oplus.engineermode.sensor.mmi;

import com.oplus.engineermode.utils.ByteBufferWrapper;

/**
 * Light Sensor Result.
 */
public class LightSensorResult {
    public byte mResult;
    public int mParameter;
    public byte[] toByteArray() {
        ByteBufferWrapper bbw = new ByteBufferWrapper();
        bbw.put(mResult);
        bbw.put(mParameter);
        return bbw.toByteArray();
    }
}
