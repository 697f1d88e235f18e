/*
 * Holds three integer calibration values that Gson maps to the JSON keys "180_cali_detail",
 * "10_cali_detail" and "0_cali_detail", read and written through plain getters and setters;
 * FoldHallCaliData carries it as its detail.
 */
package com.oplus.engineermode.testdata.data.foldhalltest;

import com.google.gson.annotations.SerializedName;

public class FoldHallCaliDetail {
    @SerializedName("180_cali_detail")
    private int mCaliParamDeg180;

    @SerializedName("10_cali_detail")
    private int mCaliParamDeg10;

    @SerializedName("0_cali_detail")
    private int mCaliParamDeg0;

    /**
     * Leaves all three values at 0; Gson can use this no-argument constructor and then fill the
     * fields from JSON.
     */
    public FoldHallCaliDetail() {
    }

    /**
     * Arguments come in 180, 10, 0 order, matching the order of the field declarations.
     */
    public FoldHallCaliDetail(int caliParamDeg180, int caliParamDeg10, int caliParamDeg0) {
        mCaliParamDeg180 = caliParamDeg180;
        mCaliParamDeg10 = caliParamDeg10;
        mCaliParamDeg0 = caliParamDeg0;
    }

    @Override
    public String toString() {
        return "FoldHallCaliDetail{"
                + "mCaliParamDeg180=" + mCaliParamDeg180
                + ", mCaliParamDeg10='" + mCaliParamDeg10 + '\''
                + ", mCaliParamDeg0='" + mCaliParamDeg0 + '\''
                + '}';
    }

    public int getCaliParamDeg0() {
        return mCaliParamDeg0;
    }

    public int getCaliParamDeg10() {
        return mCaliParamDeg10;
    }

    public int getCaliParamDeg180() {
        return mCaliParamDeg180;
    }

    public void setCaliParamDeg0(int caliParamDeg0) {
        mCaliParamDeg0 = caliParamDeg0;
    }

    public void setCaliParamDeg10(int caliParamDeg10) {
        mCaliParamDeg10 = caliParamDeg10;
    }

    public void setCaliParamDeg180(int caliParamDeg180) {
        mCaliParamDeg180 = caliParamDeg180;
    }
}
