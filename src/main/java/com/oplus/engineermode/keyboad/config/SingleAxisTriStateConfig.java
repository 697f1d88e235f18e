/*
 * Immutable holder of eight limits, all kept as strings, which Gson fills from the threeaxis_*
 * keys of the config JSON and can write back out. Nothing here parses the values, so callers must
 * split and convert them; the up, mid and down limits hold comma-separated lists, while the sum
 * and delta limits hold one number each.
 */
package com.oplus.engineermode.keyboad.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public class SingleAxisTriStateConfig {
    /**
     * The class has no no-arg constructor, so Gson does not run the constructor below; a key
     * missing from the JSON leaves its field null rather than taking the value from
     * getDefaultConfig.
     */
    @SerializedName("threeaxis_sum_min_limit")
    private final String mSumMinLimit;

    @SerializedName("threeaxis_sum_max_limit")
    private final String mSumMaxLimit;

    /**
     * In the defaults each of the up, mid and down limits is six comma-separated integers, for
     * example up is 6000,14000,13000,22000,0,4000.
     */
    @SerializedName("threeaxis_up_limit")
    private final String mUpLimit;

    @SerializedName("threeaxis_mid_limit")
    private final String mMidLimit;

    @SerializedName("threeaxis_down_limit")
    private final String mDownLimit;

    @SerializedName("threeaxis_upmid_x_delta_limit")
    private final String mUpMidLimit;

    @SerializedName("threeaxis_downmid_x_delta_limit")
    private final String mDownMidLimit;

    @SerializedName("threeaxis_updown_x_delta_limit")
    private final String mUpDownLimit;

    /**
     * Arguments follow the field order: sum min, sum max, up, mid, down, up-mid, down-mid,
     * up-down. Every argument is a String, so a swapped argument in getDefaultConfig would still
     * compile.
     */
    public SingleAxisTriStateConfig(String sumMinLimit, String sumMaxLimit, String upLimit,
            String triStateMidLimit, String downLimit, String upMidLimit, String downMidLimit,
            String upDownLimit) {
        mSumMinLimit = sumMinLimit;
        mSumMaxLimit = sumMaxLimit;
        mUpLimit = upLimit;
        mMidLimit = triStateMidLimit;
        mDownLimit = downLimit;
        mUpMidLimit = upMidLimit;
        mDownMidLimit = downMidLimit;
        mUpDownLimit = upDownLimit;
    }

    /**
     * Gives a sum range of 22000 to 32000 and delta limits of 6000 for up-mid, 6000 for down-mid
     * and 4000 for up-down.
     */
    public static SingleAxisTriStateConfig getDefaultConfig() {
        return new SingleAxisTriStateConfig("22000", "32000", "6000,14000,13000,22000,0,4000",
                "-3000,3000,20000,32000,0,4000", "-14000,-6000,12000,22000,0,4000",
                "6000", "6000", "4000");
    }

    /**
     * The three delta fields are labelled mUpMidDeltaLimit, mDownMidDeltaLimit and
     * mUpDownDeltaLimit here, not by their field names, so log searches must use these labels.
     */
    @Override
    public String toString() {
        return "SingleAxisTriStateConfig{"
                + "mSumMinLimit=" + mSumMinLimit
                + ", mSumMaxLimit=" + mSumMaxLimit
                + ", mUpLimit=" + mUpLimit
                + ", mMidLimit=" + mMidLimit
                + ", mDownLimit=" + mDownLimit
                + ", mUpMidDeltaLimit=" + mUpMidLimit
                + ", mDownMidDeltaLimit=" + mDownMidLimit
                + ", mUpDownDeltaLimit=" + mUpDownLimit
                + '}';
    }

    public String toGson() {
        GsonBuilder builder = new GsonBuilder();
        builder.setPrettyPrinting();
        Gson gson = builder.create();
        return gson.toJson(this);
    }

    public String getDownLimit() {
        return mDownLimit;
    }

    public String getDownMidLimit() {
        return mDownMidLimit;
    }

    public String getMidLimit() {
        return mMidLimit;
    }

    public String getSumMaxLimit() {
        return mSumMaxLimit;
    }

    public String getSumMinLimit() {
        return mSumMinLimit;
    }

    public String getUpDownLimit() {
        return mUpDownLimit;
    }

    public String getUpLimit() {
        return mUpLimit;
    }

    public String getUpMidLimit() {
        return mUpMidLimit;
    }
}
