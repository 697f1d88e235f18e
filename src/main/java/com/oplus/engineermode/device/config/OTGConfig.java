/*
 * Immutable holder for two OTG flags, general support and CC detection, whose @SerializedName keys
 * name them in the JSON that toGson writes. getDefaultInstance gives both false.
 */
package com.oplus.engineermode.device.config;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public class OTGConfig {

    @SerializedName("support")
    private final boolean support;
    @SerializedName("cc_detect_support")
    private final boolean cc_detect_support;

    public OTGConfig(boolean isOTGSupport, boolean isCCDetectSupport) {
        support = isOTGSupport;
        cc_detect_support = isCCDetectSupport;
    }

    public static OTGConfig getDefaultInstance() {
        return new OTGConfig(false, false);
    }

    @NonNull
    @Override
    public String toString() {
        return "OTGConfig{" +
                "support=" + support +
                ", cc_detect_support=" + cc_detect_support +
                '}';
    }

    /**
     * Builds a new pretty-printing Gson on every call and writes the fields under their serialized
     * keys rather than the Java names that toString uses.
     */
    public String toGson() {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(this);
    }

    public boolean isCCDetectSupport() {
        return cc_detect_support;
    }

    public boolean isOTGSupport() {
        return support;
    }

}
