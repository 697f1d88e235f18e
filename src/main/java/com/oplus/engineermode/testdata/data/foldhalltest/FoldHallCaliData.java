/*
 * Wraps a FoldHallCaliDetail as a TestData payload: the constructor passes TEST_DATA_NAME to the
 * TestData superclass, and Gson serializes the detail object under the JSON key "detail".
 */
package com.oplus.engineermode.testdata.data.foldhalltest;

import com.google.gson.annotations.SerializedName;
import com.oplus.engineermode.testdata.data.TestData;

public class FoldHallCaliData extends TestData {
    public static final String TEST_DATA_NAME = "FOLD_HALL_CALI_DATA";

    @SerializedName("detail")
    public FoldHallCaliDetail mFoldHallCaliDetail;

    public FoldHallCaliData(FoldHallCaliDetail foldHallCaliDetail) {
        super(TEST_DATA_NAME);
        mFoldHallCaliDetail = foldHallCaliDetail;
    }

    @Override
    public String toString() {
        return "FoldHallCaliData{"
                + "mFoldHallCaliDetail=" + mFoldHallCaliDetail
                + '}';
    }
}
