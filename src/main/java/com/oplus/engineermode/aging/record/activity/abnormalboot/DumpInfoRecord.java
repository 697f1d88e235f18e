/*
 * Holds one dump entry: boot time stamp, dump content, aging set item, and the foreground and
 * background aging items. fromJson and toJson convert it to and from a JSONObject using the same
 * five keys, so a record written by toJson can be read back by fromJson. That round trip holds
 * only when every field is non-null: JSONObject.put with a null value removes the key, and
 * fromJson then fails on the missing key.
 */
package com.oplus.engineermode.aging.record.activity.abnormalboot;

import com.oplus.engineermode.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DumpInfoRecord {
    private static final String TAG = "DumpInfoRecord";

    /**
     * The keys are shared by fromJson and toJson; renaming one makes stored JSON unreadable by
     * fromJson.
     */
    private static final String TAG_BOOT_TIME_STAMP = "boot_time_stamp";
    private static final String TAG_DUMP_CONTENT = "dump_content";
    private static final String TAG_AGING_SET_ITEM = "aging_set_item";
    private static final String TAG_FG_AGING_ITEM = "fg_aging_item";
    private static final String TAG_BG_AGING_ITEM = "bg_aging_item";

    private String mTimeStamp;
    private String mDumpContent;
    private String mAgingSetItem;
    private String mForegroundAgingItem;
    private String mBackgroundAgingItems;

    public DumpInfoRecord(String timeStamp, String dumpContent, String agingSetItem,
            String foregroundAgingItem, String backgroundAgingItems) {
        mTimeStamp = timeStamp;
        mDumpContent = dumpContent;
        mAgingSetItem = agingSetItem;
        mForegroundAgingItem = foregroundAgingItem;
        mBackgroundAgingItems = backgroundAgingItems;
    }

    /**
     * Returns null for null input or for any exception, such as a missing key making getString
     * throw. Callers must handle a null result; no partial record is built.
     */
    public static DumpInfoRecord fromJson(JSONObject retJason) {
        if (retJason != null) {
            try {
                String agingSetItem = retJason.getString(TAG_AGING_SET_ITEM);
                String foregroundAgingItem = retJason.getString(TAG_FG_AGING_ITEM);
                String backgroundAgingItems = retJason.getString(TAG_BG_AGING_ITEM);
                String dumpContent = retJason.getString(TAG_DUMP_CONTENT);
                String timeStamp = retJason.getString(TAG_BOOT_TIME_STAMP);

                return new DumpInfoRecord(timeStamp, dumpContent, agingSetItem,
                        foregroundAgingItem, backgroundAgingItems);
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
        }

        return null;
    }

    /**
     * Builds a new object on each call; if a put throws, the exception is logged and the partly
     * filled object is still returned.
     */
    public JSONObject toJson() {
        JSONObject retJson = new JSONObject();
        try {
            retJson.put(TAG_BOOT_TIME_STAMP, getTimeStamp());
            retJson.put(TAG_DUMP_CONTENT, getDumpContent());
            retJson.put(TAG_AGING_SET_ITEM, getAgingSetItem());
            retJson.put(TAG_FG_AGING_ITEM, getForegroundAgingItem());
            retJson.put(TAG_BG_AGING_ITEM, getBackgroundAgingItems());
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }

        return retJson;
    }

    public String getTimeStamp() {
        return mTimeStamp;
    }

    public String getDumpContent() {
        return mDumpContent;
    }

    public String getAgingSetItem() {
        return mAgingSetItem;
    }

    public String getForegroundAgingItem() {
        return mForegroundAgingItem;
    }

    public String getBackgroundAgingItems() {
        return mBackgroundAgingItems;
    }

    /**
     * Used by the list adapter to log each record as it is bound.
     */
    @Override
    public String toString() {
        return "DumpInfoRecord{"
                + "mTimeStamp='" + mTimeStamp + '\''
                + ", mDumpContent='" + mDumpContent + '\''
                + ", mAgingSetItem='" + mAgingSetItem + '\''
                + ", mForegroundAgingItem='" + mForegroundAgingItem + '\''
                + ", mBackgroundAgingItems='" + mBackgroundAgingItems + '\''
                + '}';
    }
}
