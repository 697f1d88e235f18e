/*
 * Records a SAR sensor test as TestData named SAR_SENSOR_TEST, with the same shape as the
 * down-sensor variant: "result", "fail_cause" and a SarSensorThreshold array under "threshold".
 */
package com.oplus.engineermode.testdata.data.sarsensortest;

import com.google.gson.annotations.SerializedName;
import com.oplus.engineermode.testdata.data.TestData;
import com.oplus.engineermode.testrecord.data.sarsensortest.SarSensorThreshold;

import java.util.Arrays;

public class SarSensorTestData extends TestData {
    public static final String TEST_DATA_NAME = "SAR_SENSOR_TEST";
    @SerializedName("fail_cause")
    public String mFailCause;
    @SerializedName("result")
    public boolean mResult;
    @SerializedName("threshold")
    public SarSensorThreshold[] mSarSensorThreshold;

    public SarSensorTestData(String testItem, boolean result, String data,
            SarSensorThreshold[] threshold) {
        super(TEST_DATA_NAME);
        mResult = result;
        // The data argument is stored as the fail cause.
        mFailCause = data;
        mSarSensorThreshold = threshold;
    }

    @Override
    public String toString() {
        // Only the thresholds appear in the text form; Arrays.toString prints "null" for a null
        // array.
        return "SarSensorTestRecord{"
                + "mSarSensorThreshold=" + Arrays.toString(mSarSensorThreshold)
                + '}';
    }
}
