/*
 * Reads and writes the factory mode aging options held in a caller-supplied JSON object: three
 * on/off switches (SBL, DDR, flash) and integer settings for DDR and flash policies, durations,
 * full-fill count and reserve space. Each getter returns false or 0 when the object is null or
 * lacks a usable value, so an empty object reads as every switch off and every number zero. Each
 * updater writes into the passed object and returns that same reference, which lets callers chain
 * updates or keep the result; a null object passes through unchanged. The lazily built single
 * instance reports the item key "factory_mode_aging".
 */
package com.oplus.engineermode.aging.setting;

import com.oplus.engineermode.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class FactoryModeAgingSetting extends AgingItemSetting {
    private static final String TAG = "FactoryModeAgingSetting";
    private static final boolean DEBUG = true;

    private static final String TAG_FACTORY_MODE_AGING = "factory_mode_aging";
    private static final String TAG_DDR_AGING_DURATION = "ddr_aging_duration";
    private static final String TAG_FLASH_AGING_DURATION = "flash_aging_duration";
    private static final String TAG_DDR_AGING_POLICY = "ddr_aging_policy";
    private static final String TAG_DDR_FIX_FREQ_POLICY = "ddr_fix_freq_policy";
    private static final String TAG_FLASH_AGING_POLICY = "flash_aging_policy";
    private static final String TAG_FORCE_FLASH_POLICY = "force_flash_policy";
    private static final String TAG_FLASH_FULL_FILL_TIMES = "flash_full_fill_times";
    private static final String TAG_FLASH_RESERVE_SPACE = "flash_reserve_space";

    private static FactoryModeAgingSetting sFactoryModeAgingSetting = null;

    /**
     * Switch keys, each read with a fixed fallback of false rather than a named default.
     */
    private static final String TAG_FACTORY_MODE_SBL_SWITCH = "factory_mode_sbl_switch";
    private static final String TAG_FACTORY_MODE_DDR_SWITCH = "factory_mode_ddr_switch";
    private static final String TAG_FACTORY_MODE_FLASH_SWITCH = "factory_mode_flash_switch";

    private FactoryModeAgingSetting() {
        super();
    }

    public static synchronized FactoryModeAgingSetting getInstance() {
        if (sFactoryModeAgingSetting == null) {
            sFactoryModeAgingSetting = new FactoryModeAgingSetting();
        }
        return sFactoryModeAgingSetting;
    }

    /**
     * optBoolean treats only real booleans and the strings "true"/"false" (in any case) as values,
     * so a stored 1 or "yes" reads as false.
     */
    public boolean isFactoryModeSBLAgingEnable(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.optBoolean(TAG_FACTORY_MODE_SBL_SWITCH, false);
        }
        return false;
    }

    /**
     * Returns the same object it was given, now holding the switch, so calls can be chained:
     * updateFactoryModeDDRAgingSwitch(updateFactoryModeSBLAgingSwitch(o, true), false) sets both
     * keys on o. A null input gives null back, and a JSONException goes to Log.e and is not
     * rethrown.
     */
    public JSONObject updateFactoryModeSBLAgingSwitch(JSONObject jsonObject, boolean enable) {
        if (jsonObject != null) {
            try {
                jsonObject.put(TAG_FACTORY_MODE_SBL_SWITCH, enable);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return jsonObject;
    }

    /**
     * Same pattern as the SBL switch under its own key; an absent key means disabled.
     */
    public boolean isFactoryModeDDRAgingEnable(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.optBoolean(TAG_FACTORY_MODE_DDR_SWITCH, false);
        }
        return false;
    }

    public JSONObject updateFactoryModeDDRAgingSwitch(JSONObject jsonObject, boolean enable) {
        if (jsonObject != null) {
            try {
                jsonObject.put(TAG_FACTORY_MODE_DDR_SWITCH, enable);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return jsonObject;
    }

    public boolean isFactoryModeFlashAgingEnable(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.optBoolean(TAG_FACTORY_MODE_FLASH_SWITCH, false);
        }
        return false;
    }

    public JSONObject updateFactoryModeFlashAgingSwitch(JSONObject jsonObject, boolean enable) {
        if (jsonObject != null) {
            try {
                jsonObject.put(TAG_FACTORY_MODE_FLASH_SWITCH, enable);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return jsonObject;
    }

    /**
     * optInt coerces numbers and numeric strings and truncates fractions, so 2.9 or "2.9" reads as
     * 2; anything else gives 0.
     */
    public int getFlashFullFillTimes(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.optInt(TAG_FLASH_FULL_FILL_TIMES, 0);
        }
        return 0;
    }

    /**
     * No range check: negative or zero counts are stored as given and read back unchanged.
     */
    public JSONObject updateFlashFullFillTimes(JSONObject jsonObject, int times) {
        if (jsonObject != null) {
            try {
                jsonObject.put(TAG_FLASH_FULL_FILL_TIMES, times);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return jsonObject;
    }

    /**
     * Zero is both the fallback and a storable value, so a caller cannot tell an absent reserve
     * from an explicit 0.
     */
    public int getFlashAgingReserveSpace(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.optInt(TAG_FLASH_RESERVE_SPACE, 0);
        }
        return 0;
    }

    public JSONObject updateFlashReserveSpace(JSONObject jsonObject, int freeSpace) {
        if (jsonObject != null) {
            try {
                jsonObject.put(TAG_FLASH_RESERVE_SPACE, freeSpace);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return jsonObject;
    }

    /**
     * Policy values are plain ints with 0 as the fallback; the accessors attach no meaning to
     * specific numbers.
     */
    public int getFlashAgingPolicy(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.optInt(TAG_FLASH_AGING_POLICY, 0);
        }
        return 0;
    }

    public JSONObject updateFlashAgingPolicy(JSONObject jsonObject, int policy) {
        if (jsonObject != null) {
            try {
                jsonObject.put(TAG_FLASH_AGING_POLICY, policy);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return jsonObject;
    }

    /**
     * Each policy getter reads its own key with fallback 0, so an object missing every policy key
     * reads all policies as 0.
     */
    public int getDDRFixFreqPolicy(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.optInt(TAG_DDR_FIX_FREQ_POLICY, 0);
        }
        return 0;
    }

    public JSONObject updateDDRFixFreqPolicy(JSONObject jsonObject, int policy) {
        if (jsonObject != null) {
            try {
                jsonObject.put(TAG_DDR_FIX_FREQ_POLICY, policy);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return jsonObject;
    }

    public int getForceFlashPolicy(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.optInt(TAG_FORCE_FLASH_POLICY, 0);
        }
        return 0;
    }

    public JSONObject updateForceFlashPolicy(JSONObject jsonObject, int policy) {
        if (jsonObject != null) {
            try {
                jsonObject.put(TAG_FORCE_FLASH_POLICY, policy);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return jsonObject;
    }

    public int getDDRAgingPolicy(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.optInt(TAG_DDR_AGING_POLICY, 0);
        }
        return 0;
    }

    public JSONObject updateDDRAgingPolicy(JSONObject jsonObject, int policy) {
        if (jsonObject != null) {
            try {
                jsonObject.put(TAG_DDR_AGING_POLICY, policy);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return jsonObject;
    }

    /**
     * Durations, like the other integers here, default to 0 when absent or non-numeric, so an
     * absent duration and a stored 0 read the same.
     */
    public int getDDRAgingDuration(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.optInt(TAG_DDR_AGING_DURATION, 0);
        }
        return 0;
    }

    /**
     * Writes the duration unchecked and returns the passed object, as every updater in this class
     * does.
     */
    public JSONObject updateDDRAgingDuration(JSONObject jsonObject, int duration) {
        if (jsonObject != null) {
            try {
                jsonObject.put(TAG_DDR_AGING_DURATION, duration);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return jsonObject;
    }

    public int getFlashAgingDuration(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.optInt(TAG_FLASH_AGING_DURATION, 0);
        }
        return 0;
    }

    public JSONObject updateFlashAgingDuration(JSONObject jsonObject, int duration) {
        if (jsonObject != null) {
            try {
                jsonObject.put(TAG_FLASH_AGING_DURATION, duration);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return jsonObject;
    }

    /**
     * Item key for the base class; none of the accessors here read or write it as a field of the
     * passed object.
     */
    @Override
    public String getAgingItemName() {
        return TAG_FACTORY_MODE_AGING;
    }
}
