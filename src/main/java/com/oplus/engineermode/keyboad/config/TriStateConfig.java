/*
 * Immutable set of five integer limits that Gson fills from the up_limit, down_limit,
 * up_to_mid_limit, down_to_mid_limit and sum_min_limit keys. getDefaultConfig supplies fallback
 * values and logs a warning each time it is called.
 */
package com.oplus.engineermode.keyboad.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.oplus.engineermode.utils.Log;

public class TriStateConfig {

    @SerializedName("up_limit")
    private final int mUpLimit;

    @SerializedName("down_limit")
    private final int mDownLimit;

    @SerializedName("up_to_mid_limit")
    private final int mUpToMidLimit;

    @SerializedName("down_to_mid_limit")
    private final int mDownToMidLimit;

    @SerializedName("sum_min_limit")
    private final int mSumMinLimit;

    /**
     * Argument order is up, down, up-to-mid, down-to-mid, sum min; the parameter names differ from
     * the fields they set.
     */
    public TriStateConfig(int upLimit, int downLimit, int triStateUpMidLimit, int triStateDownMidLimit, int sumMinLimit) {
        mUpLimit = upLimit;
        mDownLimit = downLimit;
        mUpToMidLimit = triStateUpMidLimit;
        mDownToMidLimit = triStateDownMidLimit;
        mSumMinLimit = sumMinLimit;
    }

    /**
     * Defaults: up -45, down 45, up-to-mid -30, down-to-mid 30, sum min 130. The warning uses the
     * KeyboardConfigManager tag, so each fallback appears next to the loader's own log lines.
     */
    public static TriStateConfig getDefaultConfig() {
        Log.w("KeyboardConfigManager", "using default");
        return new TriStateConfig(-45, 45, -30, 30, 130);
    }


    @Override
    public String toString() {
        return "TriStateConfig{" + "mUpLimit=" + mUpLimit + ", mDownLimit=" + mDownLimit
                + ", mUpToMidLimit=" + mUpToMidLimit + ", mDownToMidLimit=" + mDownToMidLimit
                + ", mSumMinLimit=" + mSumMinLimit + '}';
    }

    /**
     * Pretty-prints using the JSON key names, so the result matches the format the loader reads.
     */
    public String toGson() {
        GsonBuilder builder = new GsonBuilder();
        builder.setPrettyPrinting();
        Gson gson = builder.create();
        return gson.toJson(this);
    }

    public int getDownLimit() {
        return mDownLimit;
    }

    public int getDownToMidLimit() {
        return mDownToMidLimit;
    }

    public int getSumMinLimit() {
        return mSumMinLimit;
    }

    public int getUpLimit() {
        return mUpLimit;
    }

    public int getUpToMidLimit() {
        return mUpToMidLimit;
    }
}
