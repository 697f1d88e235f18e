/*
 * Reads and writes discharge aging options in a caller-supplied JSON object: a discharge target
 * and a calm-down switch and duration. Getters fall back to defaults on a null object or a missing
 * key, and updaters change the passed object in place and skip null. The single lazily built
 * instance reports the item key "discharge_aging".
 */
package com.oplus.engineermode.aging.setting;

import com.oplus.engineermode.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DischargeAgingSetting extends AgingItemSetting {
    private static final String TAG = "ChargeCycleAgingSetting";
    private static final String TAG_DISCHARGE_AGING = "discharge_aging";
    private static final String TAG_DISCHARGE_TARGET = "discharge_target";
    private static final String TAG_CALM_DOWN_PROCESS_DURATION = "cal_down_process_duration";
    /**
     * Differs from ChargeAgingSetting's switch key "calm_down_process_switch", while the duration
     * key above matches its counterpart there, so the two classes share only the duration entry of
     * a common object.
     */
    private static final String TAG_CALM_DOWN_PROCESS_SWITCH = "calm_down_process";

    private static DischargeAgingSetting sDischargeAgingSetting = null;

    private DischargeAgingSetting() {
        super();
    }

    public static synchronized DischargeAgingSetting getInstance() {
        if (sDischargeAgingSetting == null) {
            sDischargeAgingSetting = new DischargeAgingSetting();
        }
        return sDischargeAgingSetting;
    }

    /**
     * The target default is 40, against 100 for charging; it is used when the object is null or
     * the key is absent or not numeric.
     */
    private static final int DEFAULT_DISCHARGE_TARGET = 40;
    private static final boolean DEFAULT_CALM_DOWN_PROCESS_SWITCH = true;
    /**
     * 15 * 60 = 900, the same default duration that ChargeAgingSetting uses.
     */
    private static final int DEFAULT_CALM_DOWN_PROCESS_DURATION = 15 * 60;

    public int getDischargeTarget(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.optInt(TAG_DISCHARGE_TARGET,
                    DEFAULT_DISCHARGE_TARGET);
        }
        return DEFAULT_DISCHARGE_TARGET;
    }

    /**
     * Stores the target as given, without range checks, directly into the caller's object; a
     * JSONException is only passed to Log.i.
     */
    public void updateDischargeTarget(JSONObject jsonObject, int target) {
        if (jsonObject != null) {
            try {
                JSONObject jsonItemObject = jsonObject;
                jsonItemObject.put(TAG_DISCHARGE_TARGET, target);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    /**
     * Missing or non-boolean values read as true, so calm-down runs unless the object explicitly
     * stores false.
     */
    public boolean getCalmDownProcessSwitch(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.optBoolean(
                    TAG_CALM_DOWN_PROCESS_SWITCH,
                    DEFAULT_CALM_DOWN_PROCESS_SWITCH);
        }
        return DEFAULT_CALM_DOWN_PROCESS_SWITCH;
    }

    public void updateCalmDownProcessSwitch(JSONObject jsonObject, boolean enable) {
        if (jsonObject != null) {
            try {
                JSONObject jsonItemObject = jsonObject;
                jsonItemObject.put(TAG_CALM_DOWN_PROCESS_SWITCH, enable);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    public int getCalmDownProcessDuration(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.optInt(TAG_CALM_DOWN_PROCESS_DURATION,
                    DEFAULT_CALM_DOWN_PROCESS_DURATION);
        }
        return DEFAULT_CALM_DOWN_PROCESS_DURATION;
    }

    public void updateCalmDownProcessDuration(JSONObject jsonObject, int period) {
        if (jsonObject != null) {
            try {
                JSONObject jsonItemObject = jsonObject;
                jsonItemObject.put(TAG_CALM_DOWN_PROCESS_DURATION, period);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    @Override
    public String getAgingItemName() {
        return TAG_DISCHARGE_AGING;
    }
}
