/*
 * Reads and writes the charge aging options kept in a JSON object that the caller passes in: a
 * target level, two charge-full switches (one for wireless), a calm-down switch and duration, and
 * a support flag for each charger type. Each getter falls back to a class default when the object
 * is null or lacks the key. Each updater writes straight into the caller's object and does nothing
 * on null. The class keeps no per-item state; its one lazily built instance only supplies these
 * accessors and the item key "charge_aging".
 */
package com.oplus.engineermode.aging.setting;

import com.oplus.engineermode.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeAgingSetting extends AgingItemSetting {

    private static final String TAG = "ChargeAgingSetting";
    private static final String TAG_CHARGE_AGING = "charge_aging";
    private static final String TAG_CHARGE_TARGET = "charge_target";
    private static final String TAG_CHARGE_FULL_SWITCH = "charge_full";
    private static final String TAG_CHARGE_FULL_SWITCH_FOR_WIRELESS = "charge_full_for_wireless";
    private static final String TAG_CALM_DOWN_PROCESS_SWITCH = "calm_down_process_switch";
    /**
     * Same key string as DischargeAgingSetting's duration key, so both classes read and write one
     * entry when handed the same object; the switch keys, by contrast, differ between the two
     * classes.
     */
    private static final String TAG_CALM_DOWN_PROCESS_DURATION = "cal_down_process_duration";

    private static final String TAG_NORMAL_CHARGER_SUPPORT = "normal_charger_support";
    private static final String TAG_VOOC_CHARGER_SUPPORT = "vooc_charger_support";
    private static final String TAG_SVOOC_CHARGER_SUPPORT = "svooc_charger_support";
    private static final String TAG_WIRELESS_CHARGER_SUPPORT = "wireless_charger_support";
    private static final String TAG_UFCS_CHARGER_SUPPORT = "ufcs_charger_support";

    private static ChargeAgingSetting sChargeAgingSetting = null;

    private ChargeAgingSetting() {
        super();
    }

    /**
     * Synchronized lazy creation: the first call builds the instance, and every later call from
     * any thread gets that same object.
     */
    public static synchronized ChargeAgingSetting getInstance() {
        if (sChargeAgingSetting == null) {
            sChargeAgingSetting = new ChargeAgingSetting();
        }
        return sChargeAgingSetting;
    }

    /**
     * Defaults used when the object is null or has no usable value for the key: target 100, the
     * full-charge switch on and its wireless variant off, calm-down on with duration 900, and
     * among charger types only SVOOC and wireless on.
     */
    private static final int DEFAULT_CHARGE_TARGET = 100;
    private static final boolean DEFAULT_CHARGE_FULL = true;
    private static final boolean DEFAULT_CHARGE_FULL_FOR_WIRELESS = false;
    private static final boolean DEFAULT_CALM_DOWN_PROCESS_SWITCH = true;
    private static final int DEFAULT_CALM_DOWN_PROCESS_DURATION = 900;
    private static final boolean DEFAULT_NORMAL_CHARGER_SUPPORT = false;
    private static final boolean DEFAULT_VOOC_CHARGER_SUPPORT = false;
    private static final boolean DEFAULT_SVOOC_CHARGER_SUPPORT = true;
    private static final boolean DEFAULT_WIRELESS_CHARGER_SUPPORT = true;
    private static final boolean DEFAULT_UFCS_CHARGER_SUPPORT = false;

    /**
     * optInt also falls back to 100 when the entry is not a number, and it coerces numeric strings
     * and truncates fractions, so {"charge_target":"80"} yields 80, 85.7 yields 85, and
     * {"charge_target":true} yields 100.
     */
    public int getChargeTarget(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.optInt(TAG_CHARGE_TARGET, DEFAULT_CHARGE_TARGET);
        }
        return DEFAULT_CHARGE_TARGET;
    }

    /**
     * Writes in place: the alias points at the caller's object, so the change is visible to
     * whoever holds it and nothing is returned; a null object is ignored and a JSONException is
     * handed to Log.i, not rethrown.
     */
    public void updateChargeTarget(JSONObject jsonObject, int target) {
        if (jsonObject != null) {
            try {
                JSONObject jsonItemObject = jsonObject;
                jsonItemObject.put(TAG_CHARGE_TARGET, target);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    /**
     * optBoolean accepts real booleans and the strings "true"/"false" in any case; anything else,
     * such as 1, gives the default true.
     */
    public boolean getChargeFull(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.optBoolean(TAG_CHARGE_FULL_SWITCH, DEFAULT_CHARGE_FULL);
        }
        return DEFAULT_CHARGE_FULL;
    }

    public void updateChargeFull(JSONObject jsonObject, boolean enable) {
        if (jsonObject != null) {
            try {
                JSONObject jsonItemObject = jsonObject;
                jsonItemObject.put(TAG_CHARGE_FULL_SWITCH, enable);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    /**
     * Same lookup as getChargeFull but under its own key and with default false, so an object
     * lacking both keys reads full-charge on and its wireless variant off.
     */
    public boolean getChargeFullForWireless(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.optBoolean(TAG_CHARGE_FULL_SWITCH_FOR_WIRELESS, DEFAULT_CHARGE_FULL_FOR_WIRELESS);
        }
        return DEFAULT_CHARGE_FULL_FOR_WIRELESS;
    }

    public void updateChargeFullForWireless(JSONObject jsonObject, boolean enable) {
        if (jsonObject != null) {
            try {
                JSONObject jsonItemObject = jsonObject;
                jsonItemObject.put(TAG_CHARGE_FULL_SWITCH_FOR_WIRELESS, enable);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    /**
     * Default true: calm-down stays enabled unless the object explicitly stores false.
     */
    public boolean getCalmDownProcessSwitch(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.optBoolean(TAG_CALM_DOWN_PROCESS_SWITCH, DEFAULT_CALM_DOWN_PROCESS_SWITCH);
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

    /**
     * Reads the entry that shares its name with DischargeAgingSetting's; a missing or non-numeric
     * value gives 900.
     */
    public int getCalmDownProcessDuration(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.optInt(TAG_CALM_DOWN_PROCESS_DURATION, DEFAULT_CALM_DOWN_PROCESS_DURATION);
        }
        return DEFAULT_CALM_DOWN_PROCESS_DURATION;
    }

    /**
     * The period is stored as given with no range check, so zero or negative values are kept and
     * returned by the getter.
     */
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

    /**
     * Charger-type flags: each reads its own key with its own default, so missing keys give normal
     * off, VOOC off, SVOOC on, wireless on, UFCS off.
     */
    public boolean isNormalChargerSupport(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.optBoolean(TAG_NORMAL_CHARGER_SUPPORT, DEFAULT_NORMAL_CHARGER_SUPPORT);
        }
        return DEFAULT_NORMAL_CHARGER_SUPPORT;
    }

    public void updateNormalChargerSupport(JSONObject jsonObject, boolean support) {
        if (jsonObject != null) {
            try {
                JSONObject jsonItemObject = jsonObject;
                jsonItemObject.put(TAG_NORMAL_CHARGER_SUPPORT, support);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    public boolean isVOOCChargerSupport(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.optBoolean(TAG_VOOC_CHARGER_SUPPORT, DEFAULT_VOOC_CHARGER_SUPPORT);
        }
        return DEFAULT_VOOC_CHARGER_SUPPORT;
    }

    public void updateVOOCChargerSupport(JSONObject jsonObject, boolean support) {
        if (jsonObject != null) {
            try {
                JSONObject jsonItemObject = jsonObject;
                jsonItemObject.put(TAG_VOOC_CHARGER_SUPPORT, support);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    public boolean isSVOOCChargerSupport(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.optBoolean(TAG_SVOOC_CHARGER_SUPPORT, DEFAULT_SVOOC_CHARGER_SUPPORT);
        }
        return DEFAULT_SVOOC_CHARGER_SUPPORT;
    }

    public void updateSVOOCChargerSupport(JSONObject jsonObject, boolean support) {
        if (jsonObject != null) {
            try {
                JSONObject jsonItemObject = jsonObject;
                jsonItemObject.put(TAG_SVOOC_CHARGER_SUPPORT, support);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    public boolean isWirelessChargerSupport(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.optBoolean(TAG_WIRELESS_CHARGER_SUPPORT, DEFAULT_WIRELESS_CHARGER_SUPPORT);
        }
        return DEFAULT_WIRELESS_CHARGER_SUPPORT;
    }

    public void updateWirelessChargerSupport(JSONObject jsonObject, boolean support) {
        if (jsonObject != null) {
            try {
                JSONObject jsonItemObject = jsonObject;
                jsonItemObject.put(TAG_WIRELESS_CHARGER_SUPPORT, support);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    public boolean isUFCSChargerSupport(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.optBoolean(TAG_UFCS_CHARGER_SUPPORT, DEFAULT_UFCS_CHARGER_SUPPORT);
        }
        return DEFAULT_UFCS_CHARGER_SUPPORT;
    }

    /**
     * Like the other updaters, writes the flag into the caller's object in place and ignores a
     * null object.
     */
    public void updateUFCSChargerSupport(JSONObject jsonObject, boolean support) {
        if (jsonObject != null) {
            try {
                JSONObject jsonItemObject = jsonObject;
                jsonItemObject.put(TAG_UFCS_CHARGER_SUPPORT, support);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    /**
     * Returns the item key for the base class; unlike the field keys above, no accessor here reads
     * it from or writes it to the passed objects.
     */
    @Override
    public String getAgingItemName() {
        return TAG_CHARGE_AGING;
    }
}
