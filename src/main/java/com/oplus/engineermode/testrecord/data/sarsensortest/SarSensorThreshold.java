/*
 * Holds one SAR sensor channel's four thresholds, a diff and an offset for far and for near, as
 * strings whose Gson names are set by the annotations. A record is either built whole by the
 * five-argument constructor or started from a channel index alone and then filled by the int
 * setters, which turn each number into its decimal string. Getters return whatever string is held,
 * and toString prints all five fields for logging.
 */
package com.oplus.engineermode.testrecord.data.sarsensortest;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

/**
 * SarSensor channel threshold
 */
public class SarSensorThreshold {
    /**
     * Fixed at construction; no setter changes the channel after the object exists.
     */
    @SerializedName("channel")
    private final int mChannelIndex;
    @SerializedName("far_diff")
    private String mFarDiffThreshold;
    @SerializedName("far_offset")
    private String mFarOffsetThreshold;
    @SerializedName("near_diff")
    private String mNearDiffThreshold;
    @SerializedName("near_offset")
    private String mNearOffsetThreshold;

    /**
     * Leaves all four thresholds null until the setters run, so getters and toString show null for
     * any threshold not yet set.
     */
    public SarSensorThreshold(int channelIndex) {
        mChannelIndex = channelIndex;
    }

    public SarSensorThreshold(int channelIndex, String farDiffThreshold, String farOffsetThreshold,
                              String nearDiffThreshold, String nearOffsetThreshold) {
        mChannelIndex = channelIndex;
        mFarDiffThreshold = farDiffThreshold;
        mFarOffsetThreshold = farOffsetThreshold;
        mNearDiffThreshold = nearDiffThreshold;
        mNearOffsetThreshold = nearOffsetThreshold;
    }

    public int getChannelIndex() {
        return mChannelIndex;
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

    public void setFarDiffThreshold(int mFarDiffThreshold) {
        // Locale.US keeps the digits ASCII whatever the device locale is; for example -120 is
        // stored as "-120".
        this.mFarDiffThreshold = String.format(Locale.US, "%d", mFarDiffThreshold);
    }

    public void setFarOffsetThreshold(int mFarOffsetThreshold) {
        this.mFarOffsetThreshold = String.format(Locale.US, "%d", mFarOffsetThreshold);
    }

    public void setNearDiffThreshold(int mNearDiffThreshold) {
        this.mNearDiffThreshold = String.format(Locale.US, "%d", mNearDiffThreshold);
    }

    public void setNearOffsetThreshold(int mNearOffsetThreshold) {
        this.mNearOffsetThreshold = String.format(Locale.US, "%d", mNearOffsetThreshold);
    }

    @Override
    public String toString() {
        return "SarSensorThreshold{"
                + "mChannelIndex=" + mChannelIndex
                + ", mFarDiffThreshold='" + mFarDiffThreshold + '\''
                + ", mFarOffsetThreshold='" + mFarOffsetThreshold + '\''
                + ", mNearDiffThreshold='" + mNearDiffThreshold + '\''
                + ", mNearOffsetThreshold='" + mNearOffsetThreshold + '\''
                + '}';
    }
}
