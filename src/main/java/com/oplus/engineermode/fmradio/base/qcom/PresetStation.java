/*
 * Holds one station's details; the frequency is set only by the constructor or by Copy.
 */
package com.oplus.engineermode.fmradio.base.qcom;

/**
 * A station: its name, frequency in kHz and the RDS data read from it (program type and
 * identification).
 */
public class PresetStation {
    private String mName;
    private int mFrequency;
    /**
     * Program type and identification stay 0 until RDS data are set.
     */
    private int mPty = 0;
    private int mPI = 0;
    private boolean mRDSSupported = false;

    public PresetStation(String name, int frequency) {
        mName = name;
        mFrequency = frequency;
    }

    /**
     * Overwrites all five fields with the other station's values, so this object matches it while
     * staying a separate instance.
     */
    public void Copy(PresetStation station) {
        mName = station.mName;
        mFrequency = station.mFrequency;
        mPty = station.mPty;
        mPI = station.mPI;
        mRDSSupported = station.mRDSSupported;
    }

    public int getFrequency() {
        return mFrequency;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setPty(int pty) {
        mPty = pty;
    }

    public void setPI(int pi) {
        mPI = pi;
    }

    public void setRDSSupported(boolean rdsSupported) {
        mRDSSupported = rdsSupported;
    }
}
