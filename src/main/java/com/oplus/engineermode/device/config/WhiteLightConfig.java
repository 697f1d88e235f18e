/*
 * Immutable holder for one white-light support flag, written under the key support by toGson. The
 * default instance reports false, and DevicesFeatureOptions.isWhiteLightSupport passes that on
 * unchanged.
 */
package com.oplus.engineermode.device.config;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public class WhiteLightConfig {

    @SerializedName("support")
    private final boolean support;

    public WhiteLightConfig(boolean isWLSupport) {
        support = isWLSupport;
    }

    public static WhiteLightConfig getDefaultInstance() {
        return new WhiteLightConfig(false);
    }

    @NonNull
    @Override
    public String toString() {
        return "WhiteLightConfig{" +
                "support=" + support +
                '}';
    }

    public String toGson() {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(this);
    }

    public boolean isWlSupport() {
        return support;
    }


}
