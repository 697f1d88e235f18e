/*
 * Immutable snapshot of one dual-CP current sample: four ints fixed at construction, written by
 * Gson under the annotated keys and kept in the lists of DualCPChargerTestData.
 */
package com.oplus.engineermode.testdata.data.charge;

import com.google.gson.annotations.SerializedName;

public class DualCPCurrentInfo {
    private static final String TAG = "DualCPCurrentInfo";

    @SerializedName("current_now")
    private final int mCurrentNow;
    @SerializedName("main_cp_current")
    private final int mMainCPCurrent;
    @SerializedName("sub_cp_current")
    private final int mSubCPCurrent;
    @SerializedName("current_delta")
    private final int mCPCurrentDelta;


    /**
     * Arguments map in field order. The fourth is stored under current_delta as given and is not
     * computed from the other three.
     */
    public DualCPCurrentInfo(int currentNow, int mainCPCurrent, int subCPCurrent, int CPCurrentDelta) {
        this.mCurrentNow = currentNow;
        this.mMainCPCurrent = mainCPCurrent;
        this.mSubCPCurrent = subCPCurrent;
        this.mCPCurrentDelta = CPCurrentDelta;
    }

    public int getCPCurrentDelta() {
        return mCPCurrentDelta;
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
}
