/*
 * Immutable summary of aging test runs, holding the total run count, the failure count and
 * per-item failure records, which toString renders as JSON under the short keys total, failed and
 * details.
 */
package com.oplus.engineermode.record;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class AgingCountRecord {
    /**
     * Starting value with zero counts and null failedItems; Gson omits null fields by default, so
     * its JSON is {"total":0,"failed":0}.
     */
    public static final AgingCountRecord INITIAL_INSTANCE = new AgingCountRecord(0, 0, null);

    public static final String TAG_FOR_TOTAL_COUNT = "total";
    @SerializedName(TAG_FOR_TOTAL_COUNT)
    public final int totalCountOfAging;

    public static final String TAG_FOR_FAILED_COUNT = "failed";
    @SerializedName(TAG_FOR_FAILED_COUNT)
    public final int countOfAgingFailure;

    public static final String TAG_FOR_FAILED_ITEMS = "details";
    @SerializedName(TAG_FOR_FAILED_ITEMS)
    public final FailedAgingItemRecord[] failedItems;

    public AgingCountRecord(int totalCountOfAging, int countOfAgingFailure,
                            FailedAgingItemRecord[] failedItems) {
        this.totalCountOfAging = totalCountOfAging;
        this.countOfAgingFailure = countOfAgingFailure;
        this.failedItems = failedItems;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
