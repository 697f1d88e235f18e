/*
 * Base record carrying an ID, a name and a result, which toGson writes out as indented JSON; the
 * result is stored as the enum name string and parsed back on read.
 */
package com.oplus.engineermode.testrecord.record;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.oplus.engineermode.constants.TestResult;

/**
 * The base data model for TestRecord
 */
public class TestRecordBase {
    public static final int INVALID_ID = -1;

    @SerializedName("id")
    protected int mRecordID = INVALID_ID;
    @SerializedName("name")
    protected final String mRecordName;
    @SerializedName("result")
    private String mTestResult;

    public TestRecordBase(String recordName) {
        mRecordName = recordName;
    }

    public TestResult getTestResult() {
        TestResult result;
        try {
            // valueOf throws when the stored name is null or matches no constant; both cases yield
            // UNKNOWN.
            result = TestResult.valueOf(mTestResult);
        } catch (Exception ignored) {
            result = TestResult.UNKNOWN;
        }
        return result;
    }

    public void setTestResult(TestResult testResult) {
        this.mTestResult = testResult.name();
    }

    /**
     * Convert the member variables of this object to a json string
     *
     * @return the pretty-printed json string
     */
    public String toGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setPrettyPrinting();
        Gson gson = gsonBuilder.create();
        // toJson(this) uses the runtime class, so fields of a subclass such as TestRecord are
        // included.
        return gson.toJson(this);
    }

    public int getRecordID() {
        return mRecordID;
    }

    public String getRecordName() {
        return mRecordName;
    }
}
