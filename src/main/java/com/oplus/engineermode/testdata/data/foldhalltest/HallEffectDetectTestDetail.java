/*
 * Holds two integer readings that Gson maps to "0_hingdetect_detail" and "180_hingdetect_detail";
 * the getters and setters keep the m prefix in their names, and HallEffectDetectTestData carries
 * the object as its detail.
 */
package com.oplus.engineermode.testdata.data.foldhalltest;

import com.google.gson.annotations.SerializedName;

public class HallEffectDetectTestDetail {
    @SerializedName("0_hingdetect_detail")
    private int mTestParamDeg0;

    @SerializedName("180_hingdetect_detail")
    private int mTestParamDeg180;

    /**
     * Leaves both readings at 0 until Gson or the setters fill them.
     */
    public HallEffectDetectTestDetail() {
    }

    /**
     * Arguments come in 0, 180 order, matching the field order.
     */
    public HallEffectDetectTestDetail(int testParamDeg0, int testParamDeg180) {
        mTestParamDeg0 = testParamDeg0;
        mTestParamDeg180 = testParamDeg180;
    }

    @Override
    public String toString() {
        return "HallEffectDetectTestDetail{"
                + "mTestParamDeg0=" + mTestParamDeg0
                + ", mTestParamDeg180='" + mTestParamDeg180
                + '}';
    }

    public int getmTestParamDeg0() {
        return mTestParamDeg0;
    }

    public int getmTestParamDeg180() {
        return mTestParamDeg180;
    }

    public void setmTestParamDeg0(int testParamDeg0) {
        mTestParamDeg0 = testParamDeg0;
    }

    public void setmTestParamDeg180(int testParamDeg180) {
        mTestParamDeg180 = testParamDeg180;
    }
}
