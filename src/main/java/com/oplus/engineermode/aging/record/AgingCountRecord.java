/*
 * A record of how many aging runs were done in total, how many failed and which items failed. It
 * is serialised by Gson under the keys total, failed and details.
 */
package com.oplus.engineermode.aging.record;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * 累计跑aging次数记录
 *
 * 记录累计跑aging次数、失败次数以及失败项详情，通过Gson序列化为Json。
 *
 */
public final class AgingCountRecord {
    public static final String TAG_FOR_TOTAL_COUNT = "total";
    public static final String TAG_FOR_FAILED_COUNT = "failed";
    public static final String TAG_FOR_FAILED_ITEMS = "details";

    /**
     * Starting value with zero counts and no details. Gson leaves out null fields by default, so
     * toString gives {"total":0,"failed":0}.
     */
    public static final AgingCountRecord INITIAL_INSTANCE = new AgingCountRecord(
            0, 0, null);

    @SerializedName(TAG_FOR_TOTAL_COUNT)
    public final int totalCountOfAging;
    @SerializedName(TAG_FOR_FAILED_COUNT)
    public final int countOfAgingFailure;

    @SerializedName(TAG_FOR_FAILED_ITEMS)
    public final FailedAgingItemRecord[] failedItems;

    public AgingCountRecord(int totalCountOfAging,
                            int countOfAgingFailure, FailedAgingItemRecord[] failedItems) {
        this.totalCountOfAging = totalCountOfAging;
        this.countOfAgingFailure = countOfAgingFailure;
        this.failedItems = failedItems;
    }


    @NonNull
    @Override
    public String toString() {
        // A new Gson is built on each call, and it writes the fields under their SerializedName
        // keys, not under the Java field names.
        return new Gson().toJson(this);
    }
}
