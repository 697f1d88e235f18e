/*
 * Immutable holder for one shouder support flag, named "support" in the JSON that toGson writes.
 * The default instance reports false, and DevicesFeatureOptions.isShouderSupport passes that on.
 */
package com.oplus.engineermode.device.config;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public class ShouderConfig {
    @SerializedName("support")
    private final boolean mShouderSupport;

    public ShouderConfig(boolean isShouderSupport) {
        mShouderSupport = isShouderSupport;
    }

    public static ShouderConfig getDefaultInstance() {
        return new ShouderConfig(false);
    }

    @NonNull
    @Override
    public String toString() {
        return "ShouderConfig{" +
                "support=" + mShouderSupport +
                '}';
    }

    /**
     * A fresh Gson is built per call, and the output is an object with the single key support.
     */
    public String toGson() {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(this);
    }

    public boolean isShouderSupport() {
        return mShouderSupport;
    }
}
