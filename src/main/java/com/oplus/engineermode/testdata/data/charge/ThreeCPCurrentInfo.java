/*
 * Immutable snapshot of one three-CP current sample: six ints written by Gson under the annotated
 * keys and collected by ThreeCPChargerTestData.
 */
package com.oplus.engineermode.testdata.data.charge;

import com.google.gson.annotations.SerializedName;

public class ThreeCPCurrentInfo {
    private static final String TAG = "ThreeCPCurrentInfo";

    @SerializedName("current_now")
    private final int mCurrentNow;
    @SerializedName("main_cp_current")
    private final int mMainCPCurrent;
    @SerializedName("sub_cp_current")
    private final int mSubCPCurrent;
    @SerializedName("current_ibus12_delta")
    private final int mCPCurrentIbus12Delta;
    @SerializedName("current_ibus31_delta")
    private final int mCPCurrentIbus31Delta;
    @SerializedName("slave_b_cp_ichg")
    private final int mSubBCPCurrent;


    /**
     * Argument order differs from field order. The fourth argument is stored under slave_b_cp_ichg
     * and the last two are the ibus12 and ibus31 deltas, so callers must pass subBCPCurrent before
     * the deltas.
     */
    public ThreeCPCurrentInfo(int currentNow, int mainCPCurrent, int subCPCurrent, int subBCPCurrent,
                              int CPCurrentIbus12Delta, int CPCurrentIbus31Delta) {
        this.mCurrentNow = currentNow;
        this.mMainCPCurrent = mainCPCurrent;
        this.mSubCPCurrent = subCPCurrent;
        this.mSubBCPCurrent = subBCPCurrent;
        this.mCPCurrentIbus12Delta = CPCurrentIbus12Delta;
        this.mCPCurrentIbus31Delta = CPCurrentIbus31Delta;
    }

    public int getCurrentNow() {
        return mCurrentNow;
    }

    public int getMainCPCurrent() {
        return mMainCPCurrent;
    }

    public int getSubCPCurrent() {
        return mSubCPCurrent;
    }

    /**
     * Returns the value stored under current_ibus12_delta, which is the fifth constructor
     * argument.
     */
    public int getmCPCurrentIbus12Delta() {
        return mCPCurrentIbus12Delta;
    }

    public int getmCPCurrentIbus31Delta() {
        return mCPCurrentIbus31Delta;
    }
}
