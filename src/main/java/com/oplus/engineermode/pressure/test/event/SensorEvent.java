/*
 * Holds one sensor frame split into raw, base and force channel arrays; the setters store the
 * given arrays by reference and the getters return them as stored.
 */
package com.oplus.engineermode.pressure.test.event;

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
