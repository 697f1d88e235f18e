/*
 * Holds one channel's four SAR sensor thresholds (far and near, each as diff and offset), mapped
 * to JSON keys through Gson's SerializedName. The channel index is fixed once constructed, while
 * the thresholds are stored as strings and can be replaced through int setters. Each setter
 * formats its value in decimal using Locale.US, so the stored text keeps ASCII digits whatever the
 * device locale is.
 */
package com.oplus.engineermode.testdata.data.sarsensortest;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

/**
 * Sar Sensor Threshold.
 */
public class SarSensorThreshold {
    /**
     * channel index
     */
    @SerializedName("channel")
    private final int mChannelIndex;
    /**
     * Far Diff Threshold
     */
    @SerializedName("far_diff")
    private String mFarDiffThreshold;
    /**
     * Far Offset Threshold
     */
    @SerializedName("far_offset")
    private String mFarOffsetThreshold;
    /**
     * Near Diff Threshold
     */
    @SerializedName("near_diff")
    private String mNearDiffThreshold;
    /**
     * Near Offset Threshold
     */
    @SerializedName("near_offset")
    private String mNearOffsetThreshold;

    /**
     * Leaves all four thresholds null until their setters run, so the getters return null before
     * then.
     */
    public SarSensorThreshold(int channelIndex) {
        mChannelIndex = channelIndex;
    }

    public SarSensorThreshold(int channelIndex, String farDiffThreshold, String farOffsetThreshold,
            String nearDiffThreshold, String nearOffsetThreshold) {
        this.mChannelIndex = channelIndex;
        this.mFarDiffThreshold = farDiffThreshold;
        this.mFarOffsetThreshold = farOffsetThreshold;
        this.mNearDiffThreshold = nearDiffThreshold;
        this.mNearOffsetThreshold = nearOffsetThreshold;
    }

    public int getChannelIndex() {
        return mChannelIndex;
    }

    public String getFarDiffThreshold() {
        return mFarDiffThreshold;
    }

    public void setFarDiffThreshold(int farDiffThreshold) {
        // For example, 120 is stored as "120"; a negative value such as -5 becomes "-5".
        this.mFarDiffThreshold = String.format(Locale.US, "%d", farDiffThreshold);
    }

    public String getFarOffsetThreshold() {
        return mFarOffsetThreshold;
    }

    public void setFarOffsetThreshold(int farOffsetThreshold) {
        this.mFarOffsetThreshold = String.format(Locale.US, "%d", farOffsetThreshold);
    }

    public String getNearDiffThreshold() {
        return mNearDiffThreshold;
    }

    public void setNearDiffThreshold(int nearDiffThreshold) {
        this.mNearDiffThreshold = String.format(Locale.US, "%d", nearDiffThreshold);
    }

    public String getNearOffsetThreshold() {
        return mNearOffsetThreshold;
    }

    public void setNearOffsetThreshold(int nearOffsetThreshold) {
        this.mNearOffsetThreshold = String.format(Locale.US, "%d", nearOffsetThreshold);
    }

    @Override
    public String toString() {
        // Quotes each threshold string; a threshold that was never set prints as 'null'.
        return "SarSensorThreshold{" + "mChannelIndex=" + mChannelIndex + ", mFarDiffThreshold='"
                + mFarDiffThreshold + '\'' + ", mFarOffsetThreshold='" + mFarOffsetThreshold + '\''
                + ", mNearDiffThreshold='" + mNearDiffThreshold + '\'' + ", mNearOffsetThreshold='"
                + mNearOffsetThreshold + '\'' + '}';
    }
}
