/*
 * Holds the id, name and result text shared by every test record and turns the whole object into
 * indented JSON with Gson. Subclass fields are included because Gson serializes the runtime class.
 */
package com.oplus.engineermode.core.sdk.testrecord.record;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.oplus.engineermode.constants.TestResult;

/**
 * 测试结果记录类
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
        this.mRecordName = recordName;
    }

    public String getRecordName() {
        return mRecordName;
    }

    public int getRecordID() {
        return mRecordID;
    }

    /**
     * Falls back to UNKNOWN when the stored text is null or names no TestResult constant, since
     * valueOf throws in both cases.
     */
    public TestResult getTestResult() {
        try {
            return TestResult.valueOf(mTestResult);
        } catch (Exception e) {
            return TestResult.UNKNOWN;
        }
    }

    public void setTestResult(TestResult testResult) {
        this.mTestResult = testResult.name();
    }

    public String toGson() {
        final GsonBuilder builder = new GsonBuilder();
        builder.setPrettyPrinting();
        final Gson gson = builder.create();
        return gson.toJson(this);
    }

}
