/*
 * Records an angle hall sensor test as TestData named ANGEL_HALL_SENSOR_TEST, with a pass/fail
 * flag serialized as "result" and an AngelHallSensorTestDiff serialized as "difference". The
 * constructor passes the name to the TestData superclass.
 */
package com.oplus.engineermode.testdata.data.hallsensortest;

import com.google.gson.annotations.SerializedName;
import com.oplus.engineermode.testdata.data.TestData;

public class AngelHallSensorTestData extends TestData {
    public static final String TEST_DATA_NAME = "ANGEL_HALL_SENSOR_TEST";
    @SerializedName("result")
    public boolean mResult;
    @SerializedName("difference")
    public AngelHallSensorTestDiff mAngelHallSensorTestDiff;

    public AngelHallSensorTestData(String testItem, boolean result,
            AngelHallSensorTestDiff angelHallSensorTestDiff) {
        super(TEST_DATA_NAME);
        mResult = result;
        mAngelHallSensorTestDiff = angelHallSensorTestDiff;
    }

    @Override
    public String toString() {
        return "AngelHallTestRecord{"
                + "mAngelHallSensorTestDiff=" + mAngelHallSensorTestDiff
                + '}';
    }
}
