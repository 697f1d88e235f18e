/*
 * Extends the base record with an entrance, a failure cause, a version, a title resource and a
 * free-form parameter map, all written under the Gson names shown. Parameters are added one key at
 * a time through appendParameter, which creates the map on first use. They are read back through
 * typed query methods that return a caller default when the key is absent or the stored value has
 * another type. The int and float reads accept only Double, the type Gson gives every JSON number
 * it reads into an Object-valued map.
 */
package com.oplus.engineermode.testrecord.record;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.oplus.engineermode.constants.ReserveTestResult;
import com.oplus.engineermode.constants.TestEntrance;

import java.util.HashMap;
import java.util.Map;

/**
 * The data model corresponding to each test item
 */
public class TestRecord extends TestRecordBase {
    @SerializedName("entrance")
    private String mEntrance;
    @SerializedName("fail_cause")
    private String mFailCause;
    @SerializedName("paras")
    protected Map<String, Object> mParameters;
    @SerializedName("title_res")
    private TestRecordTitleRes mTestRecordTitleRes;
    @SerializedName("ver")
    private int mVersion;

    public TestRecord(String customizedRecordName) {
        super(customizedRecordName);
    }

    /**
     * Takes the enum constant's name as the record name and its index as the record ID, replacing
     * INVALID_ID.
     */
    public TestRecord(ReserveTestResult testResultType) {
        super(testResultType.name());
        this.mRecordID = testResultType.getIndex();
    }

    public void setEntrance(TestEntrance testEntrance) {
        this.mEntrance = testEntrance.name();
    }

    public void appendParameter(String paramKey, Object param) {
        // Null or empty keys are dropped silently; a repeated key replaces the earlier value.
        if (TextUtils.isEmpty(paramKey)) {
            return;
        }

        if (mParameters == null) {
            mParameters = new HashMap<>();
        }
        mParameters.put(paramKey, param);
    }

    public boolean containParameter(String paramKey) {
        if (mParameters == null || paramKey == null) {
            return false;
        }
        return mParameters.containsKey(paramKey);
    }

    private Object queryParameter(String paramKey) {
        if (mParameters == null || paramKey == null) {
            return null;
        }

        // Scans every entry comparing keys with equals, so a missing key and a key stored with a
        // null value both return null.
        for (Map.Entry<String, Object> entry : mParameters.entrySet()) {
            if (paramKey.equals(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    public int queryIntParameter(String paramKey, int valueShouldBe) {
        Object paramValue = queryParameter(paramKey);
        if (paramValue instanceof Double) {
            // Math.round gives a long that is narrowed to int; for example 2.6 becomes 3 and -2.5
            // becomes -2.
            return (int) Math.round((Double) paramValue);
        }
        return valueShouldBe;
    }

    public String queryStringParameter(String paramKey) {
        Object paramValue = queryParameter(paramKey);
        if (paramValue instanceof String) {
            return (String) paramValue;
        }
        return null;
    }

    public Float queryFloatParameter(String paramKey, Float valueShouldBe) {
        Object paramValue = queryParameter(paramKey);
        if (paramValue instanceof Double) {
            return ((Double) paramValue).floatValue();
        }
        return valueShouldBe;
    }

    /**
     * Only a value already held as a Byte is returned; a Double under the same key yields the
     * default.
     */
    public Byte queryByteParameter(String paramKey, Byte valueShouldBe) {
        Object paramValue = queryParameter(paramKey);
        if (paramValue instanceof Byte) {
            return (Byte) paramValue;
        }
        return valueShouldBe;
    }

    public String getEntrance() {
        return mEntrance;
    }

    public String getFailCause() {
        return mFailCause;
    }


    public Map<String, Object> getParameters() {
        return mParameters;
    }

    public TestRecordTitleRes getTestRecordTitleRes() {
        return mTestRecordTitleRes;
    }

    public int getVersion() {
        return mVersion;
    }

    public void setFailCause(String failCause) {
        this.mFailCause = failCause;
    }

    public void setParameters(Map<String, Object> parameters) {
        this.mParameters = parameters;
    }

    public void setTestRecordTitleRes(TestRecordTitleRes testRecordTitleRes) {
        this.mTestRecordTitleRes = testRecordTitleRes;
    }

    public void setVersion(int version) {
        this.mVersion = version;
    }
}
