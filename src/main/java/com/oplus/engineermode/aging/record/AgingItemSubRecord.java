/*
 * Holds the per-item result of one aging run: its start and end time stamps, run count, state,
 * battery and skin temperature extremes, plus a settings object and a free-form detail object.
 * loadFromRecord rebuilds an instance from a JSON record, and toJson writes the same keys back
 * out, so the two must stay in step. The item name is not among the JSON keys, so the caller has
 * to supply it when loading. Overview and padl_error text are kept inside the detail object, so
 * they are lost when no detail object exists.
 */
package com.oplus.engineermode.aging.record;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oplus.engineermode.aging.constant.AgingState;
import com.oplus.engineermode.aging.utils.TimeStampUtils;
import com.oplus.engineermode.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AgingItemSubRecord {
    private static final String TAG = "AgingItemSubRecord";
    /**
     * Run count that loadFromRecord uses when "aging_times" is missing or cannot be read as an
     * int.
     */
    private static final int DEFAULT_AGING_TIMES = 0;
    /**
     * These keys define the stored record layout shared by toJson and loadFromRecord; renaming one
     * makes records already written unreadable for that field.
     */
    private static final String TAG_AGING_STATE = "aging_state";
    private static final String TAG_AGING_TIME_STAMP = "aging_time_stamp";
    private static final String TAG_AGING_END_TIME_STAMP = "aging_end_time_stamp";
    private static final String TAG_AGING_TIMES = "aging_times";
    private static final String TAG_AGING_BATTERY_CAPACITY_MAX = "aging_battery_capacity_max";
    private static final String TAG_AGING_BATTERY_CAPACITY_MIN = "aging_battery_capacity_min";
    private static final String TAG_AGING_BATTERY_TEMPERATURE_MAX = "aging_battery_temperature_max";
    private static final String TAG_AGING_DEVICE_SKIN_TEMPERATURE_MAX = "aging_device_skin_temperature_max";
    private static final String TAG_AGING_SETTING = "aging_setting";
    private static final String TAG_AGING_DETAIL = "aging_detail";
    /**
     * Unlike the keys above, overview and padl_error are stored inside the aging_detail object,
     * not at the top level of the record.
     */
    private static final String TAG_AGING_OVERVIEW = "aging_overview";
    private static final String TAG_AGING_PADL_ERROR = "padl_error";

    private String mAgingItemName;
    private String mAgingItemTimeStamp;
    private String mAgingItemEndTimeStamp;
    /**
     * Kept as the enum constant's name, so getItemAgingState can parse it back with valueOf.
     */
    private String mItemAgingState;
    private int mItemAgingTimes;
    /**
     * These four ints start at 0 with the name-only constructor, but at -1 when loadFromRecord
     * finds the key absent.
     */
    private int mAgingBatteryCapacityMax;
    private int mAgingBatteryCapacityMin;
    private int mAgingBatteryTemperatureMax;
    private int mAgingDeviceSkinTemperatureMax;
    private JSONObject mAgingItemSetting;
    private JSONObject mAgingItemDetail;

    /**
     * Only the name is set; strings and JSON objects stay null and ints stay 0 until the setters
     * are called.
     */
    public AgingItemSubRecord(@NonNull String itemName) {
        mAgingItemName = itemName;
    }

    public AgingItemSubRecord(@NonNull String itemName, String timeStamp, String endTimeStamp, int agingTimes,
                              int maxCapacity, int minCapacity, int maxBatteryTemperature, int maxDeviceSkinTemperature,
                              @NonNull String state,
                              @NonNull JSONObject settings, @Nullable JSONObject detail) {
        mAgingItemName = itemName;
        mAgingItemTimeStamp = timeStamp;
        mAgingItemEndTimeStamp = endTimeStamp;
        mItemAgingTimes = agingTimes;
        mAgingBatteryCapacityMax = maxCapacity;
        mAgingBatteryCapacityMin = minCapacity;
        mAgingBatteryTemperatureMax = maxBatteryTemperature;
        mAgingDeviceSkinTemperatureMax = maxDeviceSkinTemperature;

        mItemAgingState = state;
        mAgingItemSetting = settings;
        mAgingItemDetail = detail;
    }

    /**
     * Returns null for an empty name or a null record; otherwise every field falls back to a
     * default when its key is absent, so a partial record still loads.
     */
    public static AgingItemSubRecord loadFromRecord(@NonNull String itemName, @NonNull JSONObject record) {
        if (TextUtils.isEmpty(itemName) || record == null) {
            return null;
        }
        /**
         * File structure:
         *  AgingItemSubRecord:{
         *      "aging_times": 0,
         *      "aging_time_stamp": "xxxx-xx-xx xx:xx:xx",
         *      "aging_end_time_stamp": "xxxx-xx-xx xx:xx:xx"
         *      "aging_state": "READY",
         *      "aging_battery_capacity_max": 0,
         *      "aging_battery_capacity_min": 0,
         *      "aging_battery_temperature_max": 0,
         *      "aging_device_skin_temperature_max": 0,
         *      "aging_setting":{xxx},
         *      "aging_detail":{xxx}
         *  }
         */
        int agingTimes = record.optInt(TAG_AGING_TIMES, DEFAULT_AGING_TIMES);

        // A missing state becomes READY; a present but unknown string is kept as is and only fails
        // later when parsed.
        String itemAgingState = record.optString(TAG_AGING_STATE, AgingState.READY.name());

        // optString yields an empty string, not null, when the key is missing, so loaded time
        // stamps are never null.
        String timeStamp = record.optString(TAG_AGING_TIME_STAMP);
        String endTimeStamp = record.optString(TAG_AGING_END_TIME_STAMP);

        // -1 marks a value that was never recorded; for example a record with no
        // "aging_battery_capacity_min" loads a minimum capacity of -1.
        int maxBatteryCapacity = record.optInt(TAG_AGING_BATTERY_CAPACITY_MAX, -1);
        int minBatteryCapacity = record.optInt(TAG_AGING_BATTERY_CAPACITY_MIN, -1);

        int maxBatteryTemperature = record.optInt(TAG_AGING_BATTERY_TEMPERATURE_MAX, -1);
        int maxDeviceSkinTemperature = record.optInt(TAG_AGING_DEVICE_SKIN_TEMPERATURE_MAX, -1);

        // optJSONObject gives null when the key is missing or holds a non-object, so either object
        // may be null after loading.
        JSONObject agingItemSetting = record.optJSONObject(TAG_AGING_SETTING);
        JSONObject agingItemDetail = record.optJSONObject(TAG_AGING_DETAIL);

        return new AgingItemSubRecord(itemName, timeStamp, endTimeStamp, agingTimes,
                maxBatteryCapacity, minBatteryCapacity, maxBatteryTemperature, maxDeviceSkinTemperature,
                itemAgingState, agingItemSetting, agingItemDetail);
    }

    public String getAgingItemName() {
        return mAgingItemName;
    }

    public String getAgingItemTimeStamp() {
        return mAgingItemTimeStamp;
    }

    public void setAgingItemTimeStamp(String timeStamp) {
        mAgingItemTimeStamp = timeStamp;
    }

    public String getAgingItemEndTimeStamp() {
        return mAgingItemEndTimeStamp;
    }

    public void setAgingItemEndTimeStamp(String endTimeStamp) {
        mAgingItemEndTimeStamp = endTimeStamp;
    }

    /**
     * Derived from the two stamps on each call rather than stored; the long from getDuration is
     * narrowed to int.
     */
    public int getItemAgingDuration() {
        return (int) TimeStampUtils.getDuration(getAgingItemTimeStamp(), getAgingItemEndTimeStamp());
    }

    public int getItemAgingTimes() {
        return mItemAgingTimes;
    }

    public void setItemAgingTimes(int agingTimes) {
        mItemAgingTimes = agingTimes;
    }

    public AgingState getItemAgingState() {
        // valueOf throws IllegalArgumentException if the stored string is not an AgingState
        // constant name.
        return AgingState.valueOf(mItemAgingState);
    }

    public void setItemAgingState(@NonNull AgingState agingState) {
        mItemAgingState = agingState.name();
    }

    public int getAgingBatteryCapacityMax() {
        return mAgingBatteryCapacityMax;
    }

    public void setAgingBatteryCapacityMax(int capacityMax) {
        mAgingBatteryCapacityMax = capacityMax;
    }

    public int getAgingBatteryCapacityMin() {
        return mAgingBatteryCapacityMin;
    }

    public void setAgingBatteryCapacityMin(int capacityMin) {
        mAgingBatteryCapacityMin = capacityMin;
    }

    public int getAgingBatteryTemperatureMax() {
        return mAgingBatteryTemperatureMax;
    }

    public void setAgingBatteryTemperatureMax(int temperatureMax) {
        // Despite the setter name this keeps a running maximum: with 40 stored, passing 35 leaves
        // 40 and passing 45 stores 45.
        mAgingBatteryTemperatureMax = Math.max(mAgingBatteryTemperatureMax, temperatureMax);
    }

    public int getAgingDeviceSkinTemperatureMax() {
        return mAgingDeviceSkinTemperatureMax;
    }

    public void setAgingDeviceSkinTemperatureMax(int temperatureMax) {
        // Same running-maximum rule as the battery temperature, so a lower reading never replaces
        // a higher one.
        mAgingDeviceSkinTemperatureMax = Math.max(mAgingDeviceSkinTemperatureMax, temperatureMax);
    }

    public JSONObject getAgingItemSetting() {
        return mAgingItemSetting;
    }

    public void setAgingItemSetting(@NonNull JSONObject settings) {
        mAgingItemSetting = settings;
    }

    public JSONObject getAgingItemDetail() {
        return mAgingItemDetail;
    }

    public void setAgingItemDetail(@Nullable JSONObject agingItemDetail) {
        mAgingItemDetail = agingItemDetail;
    }

    /**
     * Returns null when there is no detail object, but an empty string when the detail exists
     * without an overview key.
     */
    public String getAgingOverview() {
        String result = null;
        if (mAgingItemDetail != null) {
            result = mAgingItemDetail.optString(TAG_AGING_OVERVIEW);
        }
        return result;
    }

    /**
     * Writes into the detail object in place, so the text appears under aging_detail in the next
     * toJson; without a detail object the call does nothing.
     */
    public void setAgingOverview(@NonNull String summary) {
        if (mAgingItemDetail != null) {
            try {
                mAgingItemDetail.put(TAG_AGING_OVERVIEW, summary);
            } catch (JSONException e) {
                // A failed put is only logged at info level and the summary is dropped.
                Log.i(TAG, e.getMessage());
            }
        }
    }

    /**
     * Same null versus empty string distinction as getAgingOverview.
     */
    public String getAgingPadlError() {
        String result = null;
        if (mAgingItemDetail != null) {
            result = mAgingItemDetail.optString(TAG_AGING_PADL_ERROR);
        }
        return result;
    }

    /**
     * Like setAgingOverview, silently ignored when there is no detail object.
     */
    public void setAgingPadlError(@NonNull String errorInfo) {
        if (mAgingItemDetail != null) {
            try {
                mAgingItemDetail.put(TAG_AGING_PADL_ERROR, errorInfo);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    /**
     * Builds a fresh object each call. With org.json, putting a null value removes the key, so a
     * null time stamp, setting or detail is simply absent, and loadFromRecord then falls back to
     * its defaults.
     */
    public JSONObject toJson() {
        JSONObject agingItemRecord = new JSONObject();

        try {
            agingItemRecord.put(TAG_AGING_TIME_STAMP, getAgingItemTimeStamp());
            agingItemRecord.put(TAG_AGING_END_TIME_STAMP, getAgingItemEndTimeStamp());
            agingItemRecord.put(TAG_AGING_TIMES, getItemAgingTimes());
            // Going through the enum and back means only a valid state name is written.
            agingItemRecord.put(TAG_AGING_STATE, getItemAgingState().name());
            agingItemRecord.put(TAG_AGING_BATTERY_CAPACITY_MAX, getAgingBatteryCapacityMax());
            agingItemRecord.put(TAG_AGING_BATTERY_CAPACITY_MIN, getAgingBatteryCapacityMin());
            agingItemRecord.put(TAG_AGING_BATTERY_TEMPERATURE_MAX, getAgingBatteryTemperatureMax());
            agingItemRecord.put(TAG_AGING_DEVICE_SKIN_TEMPERATURE_MAX, getAgingDeviceSkinTemperatureMax());
            agingItemRecord.put(TAG_AGING_SETTING, getAgingItemSetting());
            agingItemRecord.put(TAG_AGING_DETAIL, getAgingItemDetail());
        } catch (JSONException e) {
            // On an exception the remaining keys are skipped and the partly filled object is still
            // returned.
            Log.i(TAG, e.getMessage());
        }

        return agingItemRecord;
    }

    @Override
    public String toString() {
        // The settings and detail objects are left out of this text.
        return "AgingItemSubRecord{"
                + "mAgingItemName='"
                + mAgingItemName + '\''
                + ", mAgingItemTimeStamp='"
                + mAgingItemTimeStamp + '\''
                + ", mAgingItemEndTimeStamp='"
                + mAgingItemEndTimeStamp + '\''
                + ", mItemAgingState='"
                + mItemAgingState + '\''
                + ", mItemAgingTimes="
                + mItemAgingTimes
                + ", mAgingBatteryCapacityMax="
                + mAgingBatteryCapacityMax
                + ", mAgingBatteryCapacityMin="
                + mAgingBatteryCapacityMin
                + ", mAgingBatteryTemperatureMax="
                + mAgingBatteryTemperatureMax
                + ", mAgingDeviceSkinTemperatureMax="
                + mAgingDeviceSkinTemperatureMax + '}';
    }
}
