/*
 * Base class for persisted test data: a name that serves as the storage key and a version counter,
 * both written by Gson as "name" and "ver".
 */
package com.oplus.engineermode.core.sdk.testdata.data;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

/**
 * 基础测试数据类<p>
 */

public class TestData {
    @SerializedName("ver")
    private int mVersion;

    @SerializedName("name")
    private final String mDataName;

    public TestData(String name) {
        mDataName = name;
    }

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int version) {
        this.mVersion = version;
    }

    public String getDataName() {
        return mDataName;
    }

    /**
     * 序列化数据用于保存<p>
     * <p>
     * 输入：无<p>
     * 输出：数据对应的string
     */
    public String toGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setPrettyPrinting();
        // Gson uses the runtime class of this object, so fields declared in subclasses are
        // included in the pretty-printed JSON.
        return gsonBuilder.create().toJson(this);
    }
}
