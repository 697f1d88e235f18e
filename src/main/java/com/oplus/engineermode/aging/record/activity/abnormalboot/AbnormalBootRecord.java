/*
 * Value object for one abnormal-boot entry: the boot error type, timestamp, boot count and the
 * aging set item, foreground and background item names active at the time. fromJson and toJson map
 * it to a flat JSON object using the six TAG_ keys, with the error type stored as its enum
 * constant name.
 */
package com.oplus.engineermode.aging.record.activity.abnormalboot;

import com.oplus.engineermode.aging.constant.AgingBootErrType;
import com.oplus.engineermode.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AbnormalBootRecord {
    private static final String TAG = "AbnormalBootRecord";

    private static final String TAG_AGING_SET_ITEM = "aging_set_item";
    private static final String TAG_FG_AGING_ITEM = "fg_aging_item";
    private static final String TAG_BG_AGING_ITEM = "bg_aging_item";
    private static final String TAG_BOOT_REASON = "boot_reason";
    private static final String TAG_BOOT_COUNT = "boot_count";
    private static final String TAG_BOOT_TIME_STAMP = "boot_time_stamp";

    private AgingBootErrType mAgingBootErrType;
    private String mBootTimeStamp;
    private String mAgingSetItemName;
    private String mForegroundAgingItemName;
    /**
     * A single string for the background items, read and written as is.
     */
    private String mBackgroundAgingItems;

    private int mBootCount;

    public AbnormalBootRecord(AgingBootErrType agingBootErrType, String bootTimeStamp,
            String agingSetItemName, String foregroundAgingItemName,
            String backgroundAgingItems, int bootCount) {
        mAgingBootErrType = agingBootErrType;
        mBootTimeStamp = bootTimeStamp;
        mAgingSetItemName = agingSetItemName;
        mForegroundAgingItemName = foregroundAgingItemName;
        mBackgroundAgingItems = backgroundAgingItems;
        mBootCount = bootCount;
    }

    /**
     * Returns null for a null object or for any failure while reading: a missing key, a boot_count
     * that is not an int, or a boot_reason that is not an AgingBootErrType constant.
     */
    public static AbnormalBootRecord fromJson(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                String agingSetItem = jsonObject.getString(TAG_AGING_SET_ITEM);
                String foregroundAgingItems = jsonObject.getString(TAG_FG_AGING_ITEM);
                String backgroundAgingItems = jsonObject.getString(TAG_BG_AGING_ITEM);
                // valueOf throws IllegalArgumentException for an unknown name. The broad catch
                // below turns that into a null result instead of a crash.
                AgingBootErrType agingBootErrType = AgingBootErrType.valueOf(jsonObject.getString(TAG_BOOT_REASON));
                String bootTimeStamp = jsonObject.getString(TAG_BOOT_TIME_STAMP);
                int bootCount = jsonObject.getInt(TAG_BOOT_COUNT);
                return new AbnormalBootRecord(agingBootErrType, bootTimeStamp, agingSetItem, foregroundAgingItems,
                        backgroundAgingItems, bootCount);
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
        }
        return null;
    }

    public AgingBootErrType getAgingBootErrType() {
        return mAgingBootErrType;
    }

    public String getBootTimeStamp() {
        return mBootTimeStamp;
    }

    public String getAgingSetItemName() {
        return mAgingSetItemName;
    }

    public String getForegroundAgingItemName() {
        return mForegroundAgingItemName;
    }

    public String getBackgroundAgingItems() {
        return mBackgroundAgingItems;
    }

    public int getBootCount() {
        return mBootCount;
    }

    /**
     * Builds the same six keys that fromJson reads. With org.json, putting a null value removes
     * the key, so a record with null strings is written without them, and fromJson on that output
     * returns null.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(TAG_AGING_SET_ITEM, getAgingSetItemName());
            jsonObject.put(TAG_FG_AGING_ITEM, getForegroundAgingItemName());
            jsonObject.put(TAG_BG_AGING_ITEM, getBackgroundAgingItems());
            // Stored as the enum constant name, matching the valueOf call in fromJson.
            jsonObject.put(TAG_BOOT_REASON, getAgingBootErrType().name());
            jsonObject.put(TAG_BOOT_COUNT, getBootCount());
            jsonObject.put(TAG_BOOT_TIME_STAMP, getBootTimeStamp());
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return "AbnormalBootRecord{" +
                "mAgingBootErrType=" + mAgingBootErrType +
                ", mBootTimeStamp='" + mBootTimeStamp + '\'' +
                ", mAgingSetItemName='" + mAgingSetItemName + '\'' +
                ", mForegroundAgingItemName='" + mForegroundAgingItemName + '\'' +
                ", mBackgroundAgingItems='" + mBackgroundAgingItems + '\'' +
                ", mBootCount=" + mBootCount +
                '}';
    }
}
