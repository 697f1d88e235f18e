/*
 * Holds one voltage entry: an id with its minimum, current and maximum values, set in the
 * constructor and never changed afterward. LcdAgingSwitchFragment uses ids 0, 1 and 2 to pick the
 * VDDI, VDDR and drive ranges, and reads only the minimum and maximum.
 */
package com.oplus.engineermode.aging.setting.activity.lcd;

public class LcdVoltage {
    private int mVoltageId;
    private int mMinVoltage;
    private int mCurrentVoltage;
    private int mMaxVoltage;

    public LcdVoltage(int voltageId, int minVoltage, int currentVoltage, int maxVoltage) {
        this.mVoltageId = voltageId;
        this.mMinVoltage = minVoltage;
        this.mCurrentVoltage = currentVoltage;
        this.mMaxVoltage = maxVoltage;
    }

    public int getVoltageId() {
        return mVoltageId;
    }

    public int getMinVoltage() {
        return mMinVoltage;
    }

    public int getCurrentVoltage() {
        return mCurrentVoltage;
    }

    public int getMaxVoltage() {
        return mMaxVoltage;
    }

    @Override
    public String toString() {
        return "LcdVoltage{" +
                "mVoltageId=" + mVoltageId +
                ", mMinVoltage=" + mMinVoltage +
                ", mCurrentVoltage=" + mCurrentVoltage +
                ", mMaxVoltage=" + mMaxVoltage +
                '}';
    }
}
