/*
 * Records a SAR down sensor test as TestData named SAR_DOWN_SENSOR_TEST: a pass/fail flag under
 * "result", a failure text under "fail_cause", and an array of SarSensorThreshold under
 * "threshold".
 */
package com.oplus.engineermode.testdata.data.sarsensortest;

import com.google.gson.annotations.SerializedName;
import com.oplus.engineermode.testdata.data.TestData;
import com.oplus.engineermode.testrecord.data.sarsensortest.SarSensorThreshold;

import java.util.Arrays;

public class SarDownSensorTestData extends TestData {
    public static final String TEST_DATA_NAME = "SAR_DOWN_SENSOR_TEST";
    @SerializedName("fail_cause")
    public String mFailCause;
    @SerializedName("result")
    public boolean mResult;
    @SerializedName("threshold")
    public SarSensorThreshold[] mSarDownSensorThreshold;

    public SarDownSensorTestData(String testItem, boolean result, String data,
            SarSensorThreshold[] threshold) {
        super(TEST_DATA_NAME);
        mResult = result;
        // The data argument becomes the fail cause.
        mFailCause = data;
        mSarDownSensorThreshold = threshold;
    }

    @Override
    public String toString() {
        // Arrays.toString lists each threshold, or prints "null" for a null array.
        return "SarDownSensorTestRecord{"
                + "mSarSensorThreshold=" + Arrays.toString(mSarDownSensorThreshold)
                + '}';
    }
}
