/*
 * Holds the state of one tracked satellite: its number, signal strength, elevation and azimuth,
 * and whether it has ephemeris or almanac data and was used in the position fix. The constructor
 * takes SNR before elevation and azimuth, which is not the order the fields are declared in.
 * Values are stored as given, with no range checks, and every field can be changed later through
 * its setter.
 */
package com.oplus.engineermode.gps.manualtest;

public class GnssSatellite {
    /**
     * The fields are package-private, so same-package code can read them directly as well as
     * through the getters.
     */
    int mPrn;
    float mElevation;
    float mAzimuth;
    float mSnr;
    boolean mHasEphemeris;
    boolean mHasAlmanac;
    boolean mUsedInFix;

    public GnssSatellite(int prn, float snr, float elevation, float azimuth,
                         boolean hasEphemeris, boolean hasAlmanac, boolean usedInFix) {
        this.mPrn = prn;
        this.mSnr = snr;
        this.mElevation = elevation;
        this.mAzimuth = azimuth;
        this.mHasEphemeris = hasEphemeris;
        this.mHasAlmanac = hasAlmanac;
        this.mUsedInFix = usedInFix;
    }

    public int getPrn() {
        return mPrn;
    }

    public void setPrn(int prn) {
        this.mPrn = prn;
    }

    public float getSnr() {
        return mSnr;
    }

    public void setSnr(float snr) {
        this.mSnr = snr;
    }

    public float getElevation() {
        return mElevation;
    }

    public void setElevation(float elevation) {
        this.mElevation = elevation;
    }

    public float getAzimuth() {
        return mAzimuth;
    }

    public void setAzimuth(float azimuth) {
        this.mAzimuth = azimuth;
    }

    public boolean isHasEphemeris() {
        return mHasEphemeris;
    }

    public void setHasEphemeris(boolean hasEphemeris) {
        this.mHasEphemeris = hasEphemeris;
    }

    public boolean isHasAlmanac() {
        return mHasAlmanac;
    }

    public void setHasAlmanac(boolean hasAlmanac) {
        this.mHasAlmanac = hasAlmanac;
    }

    public boolean isUsedInFix() {
        return mUsedInFix;
    }

    public void setUsedInFix(boolean usedInFix) {
        this.mUsedInFix = usedInFix;
    }
}
