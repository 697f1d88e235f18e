/*
 * Holds the saved result of one anti test item: start and end timestamps, run count, state, band
 * transmit parameter, battery and skin temperature extremes, and two nested JSON objects for
 * settings and detail. loadFromRecord rebuilds an instance from a JSON object and fills in
 * defaults for missing keys. toJson writes the same keys back, so both methods depend on one
 * shared set of key constants. The item name is not part of the JSON: loadFromRecord takes it as a
 * separate argument and toJson never writes it. The two temperature setters can only raise the
 * stored value, and the overview text is stored inside the detail object rather than in its own
 * field.
 */
package com.oplus.engineermode.anti.record;

import android.text.TextUtils;

import com.oplus.engineermode.aging.utils.TimeStampUtils;
import com.oplus.engineermode.anti.constant.AntiState;
import com.oplus.engineermode.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AntiItemSubRecord {
    private static final String TAG = "AntiItemSubRecord";
    /**
     * Run count used when a loaded record has no anti_times key.
     */
    private static final int DEFAULT_ANTI_TIMES = 0;

    /**
     * JSON keys shared by loadFromRecord and toJson; renaming one means records written under the
     * old key no longer load that value.
     */
    private static final String TAG_ANTI_TIMES = "anti_times";
    private static final String TAG_ANTI_TIME_STAMP = "anti_time_stamp";
    private static final String TAG_ANTI_END_TIME_STAMP = "anti_end_time_stamp";
    private static final String TAG_ANTI_STATE = "anti_state";
    private static final String TAG_ANTI_BAND_TX_PARAM = "anti_band_tx_param";
    private static final String TAG_ANTI_SETTING = "anti_setting";
    private static final String TAG_ANTI_DETAIL = "anti_detail";
    /**
     * Key of the overview string, stored inside the detail object rather than at the top level of
     * the record.
     */
    private static final String TAG_ANTI_OVERVIEW = "anti_overview";

    /**
     * These four extremes load with -1 when their key is absent.
     */
    private static final String TAG_ANTI_BATTERY_CAPACITY_MAX = "anti_battery_capacity_max";
    private static final String TAG_ANTI_BATTERY_CAPACITY_MIN = "anti_battery_capacity_min";
    private static final String TAG_ANTI_BATTERY_TEMPERATURE_MAX = "anti_battery_temperature_max";
    private static final String TAG_ANTI_DEVICE_SKIN_TEMPERATURE_MAX = "anti_device_skin_temperature_max";

    private String mAntiItemName;
    private String mAntiItemTimeStamp;
    private String mAntiItemEndTimeStamp;
    private String mItemAntiState;
    private String mAntiItemBandTxParam;
    /**
     * With the name-only constructor these ints start at 0; loadFromRecord sets the four extremes
     * to -1 instead when their keys are missing.
     */
    private int mItemAntiTimes;
    private int mAntiBatteryCapacityMax;
    private int mAntiBatteryCapacityMin;
    private int mAntiBatteryTemperatureMax;
    private int mAntiDeviceSkinTemperatureMax;
    private JSONObject mAntiItemSetting;
    private JSONObject mAntiItemDetail;

    /**
     * Sets only the name, leaving every other field null or 0. setItemAntiState must run before
     * getItemAntiState or toJson, because Enum.valueOf rejects a null name.
     */
    public AntiItemSubRecord(String antiItemName) {
        mAntiItemName = antiItemName;
    }

    /**
     * Stores every argument as given. The JSON objects are kept by reference, so changes made
     * through getAntiItemDetail or setAntiOverview also reach the object the caller passed in.
     */
    public AntiItemSubRecord(String antiItemName, String antiItemTimeStamp, String antiItemEndTimeStamp,
                             int itemAntiTimes, int antiBatteryCapacityMax, int antiBatteryCapacityMin,
                             int antiBatteryTemperatureMax, int antiDeviceSkinTemperatureMax, String itemAntiState,
                             JSONObject antiItemSetting, JSONObject antiItemDetail, String antiItemBandTxParam) {
        mAntiItemName = antiItemName;
        mAntiItemTimeStamp = antiItemTimeStamp;
        mAntiItemEndTimeStamp = antiItemEndTimeStamp;
        mItemAntiTimes = itemAntiTimes;
        mAntiBatteryCapacityMax = antiBatteryCapacityMax;
        mAntiBatteryCapacityMin = antiBatteryCapacityMin;
        mAntiBatteryTemperatureMax = antiBatteryTemperatureMax;
        mAntiDeviceSkinTemperatureMax = antiDeviceSkinTemperatureMax;
        mItemAntiState = itemAntiState;
        mAntiItemSetting = antiItemSetting;
        mAntiItemDetail = antiItemDetail;
        mAntiItemBandTxParam = antiItemBandTxParam;
    }

    /**
     * Load anti item Record from an anti item record json object.
     *
     * @param antiItemName   String, the item name.
     * @param antiItemRecord JSONObject, the record of an anti item.
     * @return AntiItemSubRecord
     */
    public static AntiItemSubRecord loadFromRecord(String antiItemName, JSONObject antiItemRecord) {
        // Returns null instead of a record when the name is empty or the JSON is null, so callers
        // must check for null.
        if (TextUtils.isEmpty(antiItemName) || (antiItemRecord == null)) {
            return null;
        }
        int itemAntiTimes = antiItemRecord.optInt(TAG_ANTI_TIMES, DEFAULT_ANTI_TIMES);
        // A missing state falls back to the name of READY. A present but unknown string is stored
        // as it is and only fails later, in getItemAntiState.
        String itemAntiState = antiItemRecord.optString(TAG_ANTI_STATE, AntiState.READY.name());
        // optString without a default gives an empty string for a missing key, so absent
        // timestamps are stored as empty strings, not null.
        String itemAntiTimeStamp = antiItemRecord.optString(TAG_ANTI_TIME_STAMP);
        String itemAntiEndTimeStamp = antiItemRecord.optString(TAG_ANTI_END_TIME_STAMP);
        // -1 marks an extreme that was never recorded; the temperature setters replace it with any
        // higher reading.
        int antiBatteryCapacityMax = antiItemRecord.optInt(TAG_ANTI_BATTERY_CAPACITY_MAX, -1);
        int antiBatteryCapacityMin = antiItemRecord.optInt(TAG_ANTI_BATTERY_CAPACITY_MIN, -1);
        int antiBatteryTemperatureMax = antiItemRecord.optInt(TAG_ANTI_BATTERY_TEMPERATURE_MAX, -1);
        int antiDeviceSkinTemperatureMax = antiItemRecord.optInt(TAG_ANTI_DEVICE_SKIN_TEMPERATURE_MAX, -1);
        // optJSONObject returns null when the key is missing or holds a non-object, so setting and
        // detail may both be null.
        JSONObject antiItemSetting = antiItemRecord.optJSONObject(TAG_ANTI_SETTING);
        JSONObject antiItemDetail = antiItemRecord.optJSONObject(TAG_ANTI_DETAIL);
        String antiBandSetting = antiItemRecord.optString(TAG_ANTI_BAND_TX_PARAM);
        return new AntiItemSubRecord(antiItemName, itemAntiTimeStamp, itemAntiEndTimeStamp, itemAntiTimes, antiBatteryCapacityMax, antiBatteryCapacityMin,
                antiBatteryTemperatureMax, antiDeviceSkinTemperatureMax, itemAntiState, antiItemSetting, antiItemDetail, antiBandSetting);
    }

    public String getAntiItemName() {
        return mAntiItemName;
    }

    public String getAntiItemTimeStamp() {
        return mAntiItemTimeStamp;
    }

    public void setAntiItemTimeStamp(String antiItemTimeStamp) {
        mAntiItemTimeStamp = antiItemTimeStamp;
    }

    public String getAntiItemEndTimeStamp() {
        return mAntiItemEndTimeStamp;
    }

    public void setAntiItemEndTimeStamp(String antiItemEndTimeStamp) {
        mAntiItemEndTimeStamp = antiItemEndTimeStamp;
    }

    /**
     * Passes the start and end timestamps to TimeStampUtils.getDuration and narrows the long
     * result to int, which drops the high bits if the value is outside int range.
     */
    public int getItemAntiDuration() {
        return (int) TimeStampUtils.getDuration(getAntiItemTimeStamp(), getAntiItemEndTimeStamp());
    }

    public int getItemAntiTimes() {
        return mItemAntiTimes;
    }

    public void setItemAntiTimes(int itemAntiTimes) {
        mItemAntiTimes = itemAntiTimes;
    }

    /**
     * Parses the stored name back into the enum; this throws if the name is null or matches no
     * AntiState constant.
     */
    public AntiState getItemAntiState() {
        return AntiState.valueOf(mItemAntiState);
    }

    public void setItemAntiState(AntiState antiState) {
        mItemAntiState = antiState.name();
    }

    public int getAntiBatteryCapacityMax() {
        return mAntiBatteryCapacityMax;
    }

    /**
     * Overwrites the stored maximum outright, unlike the temperature setters.
     */
    public void setAgingBatteryCapacityMax(int antiBatteryCapacityMax) {
        mAntiBatteryCapacityMax = antiBatteryCapacityMax;
    }

    public int getAntiBatteryCapacityMin() {
        return mAntiBatteryCapacityMin;
    }

    public void setAntiBatteryCapacityMin(int antiBatteryCapacityMin) {
        mAntiBatteryCapacityMin = antiBatteryCapacityMin;
    }

    public int getAntiBatteryTemperatureMax() {
        return mAntiBatteryTemperatureMax;
    }

    public void setAntiBatteryTemperatureMax(int antiBatteryTemperatureMax) {
        // Keeps a running maximum. For example, a stored -1 and a reading of 38 give 38, and a
        // later reading of 35 leaves 38. Lower values are ignored, so this setter cannot reset the
        // field.
        mAntiBatteryTemperatureMax = Math.max(mAntiBatteryTemperatureMax, antiBatteryTemperatureMax);
    }

    public int getAntiDeviceSkinTemperatureMax() {
        return mAntiDeviceSkinTemperatureMax;
    }

    public void setAntiDeviceSkinTemperatureMax(int antiDeviceSkinTemperatureMax) {
        // Running maximum, same as the battery temperature setter: a reading below the stored
        // value is discarded.
        mAntiDeviceSkinTemperatureMax = Math.max(mAntiDeviceSkinTemperatureMax, antiDeviceSkinTemperatureMax);
    }

    public JSONObject getAntiItemSetting() {
        return mAntiItemSetting;
    }

    public void setAntiItemSetting(JSONObject antiItemSetting) {
        mAntiItemSetting = antiItemSetting;
    }

    public JSONObject getAntiItemDetail() {
        return mAntiItemDetail;
    }

    public void setAntiItemDetail(JSONObject antiItemDetail) {
        mAntiItemDetail = antiItemDetail;
    }

    /**
     * Returns null when there is no detail object, and an empty string when the detail object
     * exists but has no overview key.
     */
    public String getAntiOverview() {
        if (mAntiItemDetail != null) {
            return mAntiItemDetail.optString(TAG_ANTI_OVERVIEW);
        }
        return null;
    }

    public void setAntiOverview(String message) {
        // With no detail object the message is dropped silently, so a detail object must be set
        // first for the overview to be kept.
        if (mAntiItemDetail != null) {
            try {
                mAntiItemDetail.put(TAG_ANTI_OVERVIEW, message);
            } catch (JSONException e) {
                // A failed put is only logged; the detail object stays unchanged.
                Log.i(TAG, e.getMessage());
            }
        }
    }

    public String getAntiBandTxParam() {
        return mAntiItemBandTxParam;
    }

    public void setAntiBandTxParam(String antiBandTxParam) {
        // A null argument is ignored and the previous value stays; an empty string is still
        // accepted.
        if (null != antiBandTxParam) {
            mAntiItemBandTxParam = antiBandTxParam;
        }
    }

    /**
     * Convert the anti item record to a json object, and output.
     *
     * @return JSONObject
     */
    public JSONObject toJson() {
        // Writes the keys loadFromRecord reads, except the name. Android's JSONObject.put removes
        // a key whose value is null, so an unset timestamp, band parameter, setting or detail is
        // left out rather than written as null.
        JSONObject antiItemJsonObject = new JSONObject();
        try {
            antiItemJsonObject.put(TAG_ANTI_TIME_STAMP, getAntiItemTimeStamp());
            antiItemJsonObject.put(TAG_ANTI_END_TIME_STAMP, getAntiItemEndTimeStamp());
            antiItemJsonObject.put(TAG_ANTI_TIMES, getItemAntiTimes());
            // Calls getItemAntiState, so a null or unknown state throws here. That exception is
            // not a JSONException, so the catch below does not handle it.
            antiItemJsonObject.put(TAG_ANTI_STATE, getItemAntiState().name());
            antiItemJsonObject.put(TAG_ANTI_BAND_TX_PARAM, getAntiBandTxParam());
            antiItemJsonObject.put(TAG_ANTI_BATTERY_CAPACITY_MAX, getAntiBatteryCapacityMax());
            antiItemJsonObject.put(TAG_ANTI_BATTERY_CAPACITY_MIN, getAntiBatteryCapacityMin());
            antiItemJsonObject.put(TAG_ANTI_BATTERY_TEMPERATURE_MAX, getAntiBatteryTemperatureMax());
            antiItemJsonObject.put(TAG_ANTI_DEVICE_SKIN_TEMPERATURE_MAX, getAntiDeviceSkinTemperatureMax());
            antiItemJsonObject.put(TAG_ANTI_SETTING, getAntiItemSetting());
            antiItemJsonObject.put(TAG_ANTI_DETAIL, getAntiItemDetail());
        } catch (JSONException e) {
            // On failure the partly filled object is still returned, holding only the keys that
            // were put before the exception.
            Log.i(TAG, e.getMessage());
        }
        return antiItemJsonObject;
    }

    @Override
    public String toString() {
        return "AntiItemSubRecord{" +
                "mAntiItemName='" + mAntiItemName + '\'' +
                ", mAntiItemTimeStamp='" + mAntiItemTimeStamp + '\'' +
                ", mAntiItemEndTimeStamp='" + mAntiItemEndTimeStamp + '\'' +
                ", mItemAntiState='" + mItemAntiState + '\'' +
                ", mAntiItemBandTxParam='" + mAntiItemBandTxParam + '\'' +
                ", mItemAntiTimes=" + mItemAntiTimes +
                ", mAntiBatteryCapacityMax=" + mAntiBatteryCapacityMax +
                ", mAntiBatteryCapacityMin=" + mAntiBatteryCapacityMin +
                ", mAntiBatteryTemperatureMax=" + mAntiBatteryTemperatureMax +
                ", mAntiDeviceSkinTemperatureMax=" + mAntiDeviceSkinTemperatureMax +
                ", mAntiItemSetting=" + mAntiItemSetting +
                ", mAntiItemDetail=" + mAntiItemDetail +
                '}';
    }
}
