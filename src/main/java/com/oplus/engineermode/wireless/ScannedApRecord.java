/*
 * Keeps one access point's last signal level and channel, plus a count of consecutive scans in
 * which it was found; the count starts at 1 or 0 and then grows or resets through
 * updateSignalLevel.
 */
package com.oplus.engineermode.wireless;

/**
 * used to record the statistical data for each ap scan result.
 */
public class ScannedApRecord {
    private String mBSSID;

    private int mChannelNum;
    /**
     * Counts the current run of scans that found this access point: found, found, missed gives 1,
     * 2, 0.
     */
    private int mCount;

    private int mSignalLevel;

    /**
     * constructor.
     */
    private ScannedApRecord() {

    }

    public ScannedApRecord(String bssid, int signalLevel, int freq, boolean found) {
        this.mBSSID = bssid;
        this.mSignalLevel = signalLevel;
        // The value passed as freq is stored unchanged as the channel number.
        this.mChannelNum = freq;
        if (found) {
            mCount = 1;
        } else {
            mCount = 0;
        }
    }

    public String getBSSID() {
        return mBSSID;
    }

    public int getChannelNum() {
        return mChannelNum;
    }

    public int getCount() {
        return mCount;
    }

    public int getSignalLevel() {
        return mSignalLevel;
    }

    public void setChannelNum(int channel) {
        this.mChannelNum = channel;
    }

    /**
     * update the signal level information.
     *
     * @param signalLevel signal lever information
     */
    public void updateSignalLevel(int signalLevel, boolean found) {
        this.mSignalLevel = signalLevel;
        if (found) {
            mCount++;
        } else {
            mCount = 0;
        }
    }
}
