/*
 * Extends the base record with a format version, the entrance the test was started from, a failure
 * cause, a title resource reference and a free-form parameter map, all serialized by Gson under
 * short JSON keys. Parameters are added with appendParameter and read back through typed query
 * methods. Each query method returns a default or null when the stored value has a different
 * runtime type. The numeric readers expect Double, the type Gson gives numbers read into an
 * Object-valued map.
 */
package com.oplus.engineermode.core.sdk.testrecord.record;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.oplus.engineermode.constants.ReserveTestResult;
import com.oplus.engineermode.constants.TestEntrance;

import java.util.HashMap;
import java.util.Map;

/**
 * test record
 */
public class TestRecord extends TestRecordBase {
    @SerializedName("ver")
    private int mVersion;
    /**
     * Holds the TestEntrance constant's name as text, so the JSON carries a value such as
     * "MMI_TEST".
     */
    @SerializedName("entrance")
    private String mEntrance;
    @SerializedName("fail_cause")
    private String mFailCause;
    @SerializedName("title_res")
    private TestRecordTitleRes mTestRecordTitleRes;
    @SerializedName("paras")
    protected Map<String, Object> mParameters;

    public TestRecord(String recordName) {
        super(recordName);
    }

    /**
     * Uses the constant's name as the record name and its index as the id, so GPS_TEST gives name
     * "GPS_TEST" and id 20; the String constructor leaves the id at INVALID_ID.
     */
    public TestRecord(ReserveTestResult reserveTestResult) {
        super(reserveTestResult.name());
        mRecordID = reserveTestResult.getIndex();
    }

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int version) {
        this.mVersion = version;
    }

    public String getEntrance() {
        return mEntrance;
    }

    public void setEntrance(TestEntrance testEntrance) {
        this.mEntrance = testEntrance.name();
    }

    public String getFailCause() {
        return mFailCause;
    }

    public void setFailCause(String failCause) {
        this.mFailCause = failCause;
    }

    public TestRecordTitleRes getTestRecordTitleRes() {
        return mTestRecordTitleRes;
    }

    public void setTestRecordTitleRes(TestRecordTitleRes titleRes) {
        this.mTestRecordTitleRes = titleRes;
    }

    public Map<String, Object> getParameters() {
        return mParameters;
    }

    public void setParameters(Map<String, Object> paras) {
        this.mParameters = paras;
    }

    /**
     * Ignores a null or empty key without error, creates the map on first use, and replaces any
     * earlier value for the same key; null values are kept.
     */
    public void appendParameter(String key, Object value) {
        if (!TextUtils.isEmpty(key)) {
            if (mParameters == null) {
                mParameters = new HashMap<>();
            }
            mParameters.put(key, value);
        }
    }

    public boolean containParameter(String key) {
        if (mParameters == null || key == null) {
            return false;
        }
        return mParameters.containsKey(key);
    }

    private Object queryParameter(String key) {
        if (mParameters == null || key == null) {
            return null;
        }
        for (Map.Entry<String, Object> entry : mParameters.entrySet()) {
            if (key.equals(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Math.round rounds half up to a long before the int cast, so 2.5 gives 3 and -2.5 gives -2;
     * an Integer stored directly, a missing key or a null value all yield defaultValue.
     */
    public int queryIntParameter(String key, int defaultValue) {
        Object value = queryParameter(key);
        if (!(value instanceof Double)) {
            return defaultValue;
        } else {
            return (int) Math.round((double) value);
        }
    }

    public String queryStringParameter(String key) {
        Object value = queryParameter(key);
        if (!(value instanceof String)) {
            return null;
        } else {
            return (String) value;
        }
    }

    public Float queryFloatParameter(String key, Float defaultValue) {
        Object value = queryParameter(key);
        if (!(value instanceof Double)) {
            return defaultValue;
        } else {
            return (float) (double) value;
        }
    }

    public Byte queryByteParameter(String key, Byte defaultValue) {
        Object value = queryParameter(key);
        if (!(value instanceof Byte)) {
            return defaultValue;
        } else {
            return (Byte) value;
        }
    }
}
