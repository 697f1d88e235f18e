/*
 * Holds one SAR channel's readings and thresholds as display strings, and counts its near-to-far
 * transitions to decide a pass. Integer setters format values with Locale.US into strings. The
 * String overloads store the value as given. setDistanceState is the only place the pass counter
 * advances: it sets PASS once the count reaches the required amount.
 */
package com.oplus.engineermode.sensor.sar;

import java.util.Locale;

public class SarSensorInfo {
    /**
     * Leaving thresholds empty makes the adapter hide their rows until a setter fills them.
     */
    private static final String DEFAULT_EMPTY_VALUE = "";

    private SarSensorState mDistanceState;
    private String mOffset;
    private String mDiff;

    private String mFarOffsetThreshold;
    private String mNearOffsetThreshold;
    private String mFarDiffThreshold;
    private String mNearDiffThreshold;

    private SarSensorTestState mTestState;
    /**
     * The number of NEAR to FAR transitions needed to pass; a value above 1 makes the adapter show
     * progress in the title.
     */
    private int mTestAmount;
    /**
     * Starts at 0 and is only increased, never reset, by this class.
     */
    private int mTestCount;

    private boolean mNoUseTips;

    public SarSensorInfo() {
        mDistanceState = SarSensorState.UNKNOWN;
        mOffset = DEFAULT_EMPTY_VALUE;
        mDiff = DEFAULT_EMPTY_VALUE;
        mFarOffsetThreshold = DEFAULT_EMPTY_VALUE;
        mNearOffsetThreshold = DEFAULT_EMPTY_VALUE;
        mFarDiffThreshold = DEFAULT_EMPTY_VALUE;
        mNearDiffThreshold = DEFAULT_EMPTY_VALUE;

        mTestState = SarSensorTestState.NOT_INIT;

        // With the default of 1, a single NEAR to FAR transition is enough to pass.
        mTestAmount = 1;
        mNoUseTips = false;
    }

    /**
     * Calls this() first so the thresholds, test state and amount get their defaults before the
     * reading is applied.
     */
    public SarSensorInfo(SarSensorState distanceState, int offset, int diff) {
        this();
        this.mDistanceState = distanceState;
        this.mOffset = String.format(Locale.US, "%d", offset);
        this.mDiff = String.format(Locale.US, "%d", diff);
    }

    public String getDiff() {
        return mDiff;
    }

    public SarSensorState getDistanceState() {
        return mDistanceState;
    }

    public String getFarDiffThreshold() {
        return mFarDiffThreshold;
    }

    public String getFarOffsetThreshold() {
        return mFarOffsetThreshold;
    }

    public String getNearDiffThreshold() {
        return mNearDiffThreshold;
    }

    public String getNearOffsetThreshold() {
        return mNearOffsetThreshold;
    }

    public boolean getNoUseChannelTips() {
        return mNoUseTips;
    }

    public String getOffset() {
        return mOffset;
    }

    public int getTestAmount() {
        return mTestAmount;
    }

    public int getTestCount() {
        return mTestCount;
    }

    public SarSensorTestState getTestState() {
        return mTestState;
    }

    public void setDiff(int diff) {
        this.mDiff = String.format(Locale.US, "%d", diff);
    }

    public void setDistanceState(SarSensorState distanceState) {
        // Only a direct NEAR to FAR change counts; FAR to FAR, UNKNOWN to FAR, or NEAR then
        // UNKNOWN then FAR do not. With amount 3, the sequence NEAR, FAR, NEAR, FAR, NEAR, FAR
        // reaches count 3 and sets PASS. Later transitions keep counting and reapply PASS. This
        // method never sets FAIL.
        if (this.mDistanceState == SarSensorState.NEAR && distanceState == SarSensorState.FAR) {
            mTestCount++;
            if (mTestCount >= mTestAmount) {
                setTestState(SarSensorTestState.PASS);
            }
        }
        this.mDistanceState = distanceState;
    }

    public void setFarDiffThreshold(int diff) {
        this.mFarDiffThreshold = String.format(Locale.US, "%d", diff);
    }

    public void setFarDiffThreshold(String farDiffThreshold) {
        this.mFarDiffThreshold = farDiffThreshold;
    }

    public void setFarOffsetThreshold(int offsetThreshold) {
        this.mFarOffsetThreshold = String.format(Locale.US, "%d", offsetThreshold);
    }

    public void setFarOffsetThreshold(String farOffsetThreshold) {
        this.mFarOffsetThreshold = farOffsetThreshold;
    }

    public void setNearDiffThreshold(int diffThreshold) {
        this.mNearDiffThreshold = String.format(Locale.US, "%d", diffThreshold);
    }

    public void setNearDiffThreshold(String nearDiffThreshold) {
        this.mNearDiffThreshold = nearDiffThreshold;
    }

    public void setNearOffsetThreshold(int nearOffsetThreshold) {
        this.mNearOffsetThreshold = String.format(Locale.US, "%d", nearOffsetThreshold);
    }

    public void setNearOffsetThreshold(String nearOffsetThreshold) {
        this.mNearOffsetThreshold = nearOffsetThreshold;
    }

    public void setNoUseChannelTips(boolean noUseTips) {
        this.mNoUseTips = noUseTips;
    }

    public void setOffset(int offset) {
        this.mOffset = String.format(Locale.US, "%d", offset);
    }

    /**
     * Does not reset the count or re-check it. If the amount is lowered below the current count,
     * PASS only follows at the next NEAR to FAR transition.
     */
    public void setTestAmount(int testAmount) {
        this.mTestAmount = testAmount;
    }

    /**
     * Overwrites whatever state the transition counting set.
     */
    public void setTestState(SarSensorTestState testState) {
        this.mTestState = testState;
    }

    @Override
    public String toString() {
        return "SarSensorInfo{" +
                "mDistanceState=" + mDistanceState +
                ", mOffset='" + mOffset + '\'' +
                ", mDiff='" + mDiff + '\'' +
                ", mFarOffsetThreshold='" + mFarOffsetThreshold + '\'' +
                ", mNearOffsetThreshold='" + mNearOffsetThreshold + '\'' +
                ", mFarDiffThreshold='" + mFarDiffThreshold + '\'' +
                ", mNearDiffThreshold='" + mNearDiffThreshold + '\'' +
                ", mTestState=" + mTestState +
                ", mTestCount=" + mTestCount +
                ", mTestAmount=" + mTestAmount +
                "}";
    }
}
