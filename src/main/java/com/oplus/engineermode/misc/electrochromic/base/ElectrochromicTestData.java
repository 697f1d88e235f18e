/*
 * Holds two electrochromic aging counters as TestData, a total and a latest value, which Gson
 * writes and reads under the snake_case keys in the annotations. The no-argument constructor files
 * the record under TEST_DATA_NAME, while the other constructor accepts any name.
 */
package com.oplus.engineermode.misc.electrochromic.base;

import com.google.gson.annotations.SerializedName;
import com.oplus.engineermode.testdata.data.TestData;

public class ElectrochromicTestData extends TestData {

    private static final String TAG = "ElectrochromicTestData";
    public static final String TEST_DATA_NAME = "ELECTROCHROMIC_AGING_STATICS";

    @SerializedName("total_aging_count")
    private int mTotalAgingCount;

    @SerializedName("latest_aging_count")
    private int mLatestAgingCount;

    public ElectrochromicTestData(String name) {
        super(name);
    }

    public ElectrochromicTestData() {
        super(TEST_DATA_NAME);
    }

    public int getTotalAgingCount() {
        return mTotalAgingCount;
    }

    public void setTotalAgingCount(int totalAgingCount) {
        this.mTotalAgingCount = totalAgingCount;
    }

    public int getLatestAgingCount() {
        return mLatestAgingCount;
    }

    public void setLatestAgingCount(int latestAgingCount) {
        this.mLatestAgingCount = latestAgingCount;
    }

}
