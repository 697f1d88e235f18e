/*
 * Immutable pair of an aging item name and its failure count, used in AgingCountRecord's details
 * array and rendered by toString as JSON under the keys name and count.
 */
package com.oplus.engineermode.record;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class FailedAgingItemRecord {
    public static final String TAG_FOR_NAME = "name";
    @SerializedName(TAG_FOR_NAME)
    public final String name;

    public static final String TAG_FOR_COUNT = "count";
    @SerializedName(TAG_FOR_COUNT)
    public final int failedCount;

    public FailedAgingItemRecord(String name, int failedCount) {
        this.name = name;
        this.failedCount = failedCount;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
