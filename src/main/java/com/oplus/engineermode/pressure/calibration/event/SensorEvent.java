/*
 * Holds the raw, base and force channel arrays of one sample; setters store the given array itself
 * rather than a copy, so later changes to it show through the getters.
 */
package com.oplus.engineermode.pressure.calibration.event;

public class SensorEvent {

    private short[] rawData;
    private short[] baseData;
    private short[] forceData;

    public short[] getRawData() {
        return rawData;
    }

    public void setRawData(short[] rawData) {
        this.rawData = rawData;
    }

    public short[] getBaseData() {
        return baseData;
    }

    public void setBaseData(short[] baseData) {
        this.baseData = baseData;
    }

    public short[] getForceData() {
        return forceData;
    }

    public void setForceData(short[] forceData) {
        this.forceData = forceData;
    }
}
