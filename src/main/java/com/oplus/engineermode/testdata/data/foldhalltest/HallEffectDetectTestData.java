/*
 * Wraps a HallEffectDetectTestDetail as a TestData payload named "HallEffectDetectTestData"; the
 * constructor passes that name to the TestData superclass, and Gson writes the public detail field
 * under the key "detail".
 */
package com.oplus.engineermode.testdata.data.foldhalltest;

import com.google.gson.annotations.SerializedName;
import com.oplus.engineermode.testdata.data.TestData;

public class HallEffectDetectTestData extends TestData {
    public static final String TEST_DATA_NAME = "HallEffectDetectTestData";

    @SerializedName("detail")
    public HallEffectDetectTestDetail mHallEffectDetectTestDetail;

    public HallEffectDetectTestData(HallEffectDetectTestDetail hallEffectDetectTestDetail) {
        super(TEST_DATA_NAME);
        mHallEffectDetectTestDetail = hallEffectDetectTestDetail;
    }

    @Override
    public String toString() {
        return "HallEffectDetectTestData{"
                + "mHallEffectDetectTestDetail=" + mHallEffectDetectTestDetail
                + '}';
    }
}
