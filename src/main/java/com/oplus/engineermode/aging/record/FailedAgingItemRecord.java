/*
 * Immutable pair of an item name and how many times it failed. Gson serializes it with the keys
 * "name" and "count", so the Java field failedCount appears as "count".
 */
package com.oplus.engineermode.aging.record;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public final class FailedAgingItemRecord {

        public static final String TAG_FOR_NAME = "name";
        public static final String TAG_FOR_COUNT = "count";
        @SerializedName(TAG_FOR_NAME)
        public final String name;
        @SerializedName(TAG_FOR_COUNT)
        public final int failedCount;

        public FailedAgingItemRecord(String name, int count) {
            this.name = name;
            this.failedCount = count;
        }

        @Override
        public String toString() {
            // Serializes the object through Gson, so the text is JSON such as
            // {"name":"x","count":3}.
            Gson gson = new Gson();
            return gson.toJson(this);
        }
    }
