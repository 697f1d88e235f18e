/*
 * Base record that Gson stores as pretty-printed JSON under the keys name and ver.
 * TestDataAssistant.saveTestData sets the version to the stored version plus one, or to 0 when
 * nothing is stored yet.
 */
package com.oplus.engineermode.testdata.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public class TestData {
    @SerializedName("name")
    private final String mDataName;
    @SerializedName("ver")
    private int mVersion;

    public TestData(String dataName) {
        this.mDataName = dataName;
    }

    public String toGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setPrettyPrinting();
        final Gson gson = gsonBuilder.create();
        // Gson serialises the runtime class, so subclass fields are written as well.
        return gson.toJson(this);
    }

    public String getDataName() {
        return mDataName;
    }

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int version) {
        this.mVersion = version;
    }

}
