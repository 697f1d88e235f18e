/*
 * Reads and writes the idle aging options in a JSON object that the caller owns: a per-round
 * duration taken from the inherited getAgingItemDurationPerRound, an idle ratio threshold, and a
 * voice aging switch. Getters return fixed defaults for a null object or a missing value, and
 * updates edit the object in place. Access goes through one lazily built shared instance.
 */
package com.oplus.engineermode.aging.setting;

import com.oplus.engineermode.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class IdleAgingSetting extends AgingItemSetting {
    private static final String TAG_IDLE_AGING = "idle_aging";
    private static final String TAG_IDLE_RATIO_THRESHOLD = "idle_ratio_threshold";
    private static final String TAG_VOICE_AGING_SWITCH = "voice_aging_switch";

    private static final int DEFAULT_IDLE_RATIO_THRESHOLD = 50;
    private static final int DEFAULT_IDLE_AGING_DURATION = 300;

    private static final String TAG = "IdleAgingSetting";

    private static IdleAgingSetting sIdleAgingSetting;

    private IdleAgingSetting() {

    }
    /**
     * Builds the single instance on first use, synchronized so concurrent first calls share one
     * object.
     */
    public static synchronized IdleAgingSetting getInstance() {
        if (sIdleAgingSetting == null) {
            sIdleAgingSetting = new IdleAgingSetting();
        }
        return sIdleAgingSetting;
    }

    /**
     * Only a positive inherited duration is accepted. A value of 0 or below, or a null object,
     * gives 300. The number is returned as stored, with no unit applied here.
     */
    public int getIdleAgingDuration(JSONObject agingSetting) {
        if (agingSetting != null) {
            int duration = getAgingItemDurationPerRound(agingSetting);
            if (duration > 0) {
                return duration;
            }
        }
        return DEFAULT_IDLE_AGING_DURATION;
    }

    /**
     * optInt gives 50 when the key is missing or not numeric. Nothing in this class limits the
     * stored range.
     */
    public int getIdleRatioThreshold(JSONObject agingSetting) {
        if (agingSetting != null) {
            return agingSetting.optInt(TAG_IDLE_RATIO_THRESHOLD, DEFAULT_IDLE_RATIO_THRESHOLD);
        }
        return DEFAULT_IDLE_RATIO_THRESHOLD;
    }

    public void updateIdleRatioThreshold(JSONObject jsonObject, int value) {
        if (jsonObject != null) {
            try {
                jsonObject.put(TAG_IDLE_RATIO_THRESHOLD, value);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    /**
     * Defaults to false. optBoolean also accepts the strings "true" and "false" in any case.
     */
    public boolean isVoiceAgingEnable(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.optBoolean(TAG_VOICE_AGING_SWITCH, false);
        }
        return false;
    }

    public void updateVoiceAgingSwitch(JSONObject jsonObject, boolean checked) {
        if (jsonObject != null) {
            try {
                jsonObject.put(TAG_VOICE_AGING_SWITCH, checked);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    /**
     * Item name that this AgingItemSetting subclass reports.
     */
    @Override
    public String getAgingItemName() {
        return TAG_IDLE_AGING;
    }
}
