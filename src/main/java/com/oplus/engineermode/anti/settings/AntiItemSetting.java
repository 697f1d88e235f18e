/*
 * Reads and writes the fields of one anti item's JSON setting through static helpers. Getters
 * return a fixed default when the object is null or the key is missing. Setters change the given
 * object in place and ignore a null object. On the instance side, each subclass supplies an item
 * name. That name selects the item's sub-object from the whole anti-set setting and names its
 * default setting file.
 */
package com.oplus.engineermode.anti.settings;

import android.content.Context;
import android.text.TextUtils;

import com.oplus.engineermode.EngineerModeApplication;
import com.oplus.engineermode.anti.antiset.AntiItem;
import com.oplus.engineermode.anti.constant.AntiState;
import com.oplus.engineermode.anti.utils.AntiSettingFileImpl;
import com.oplus.engineermode.utils.Log;

import java.io.File;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Anti Setting base class
 */
public abstract class AntiItemSetting {
    private static final String TAG = "AntiSetting";
    /**
     * The JSON key names that follow must match stored settings exactly; some of them use an
     * "aging_" prefix rather than "anti_".
     */
    private static final String TAG_ANTI_ITEM_ID = "anti_set_item_id";

    private static final String TAG_ANTI_ITEM_ENABLE = "anti_set_item_enable";
    private static final String TAG_ANTI_ITEM_HIDE = "aging_item_hide";
    private static final String TAG_ANTI_HIDE_SETTING = "anti_item_hide_setting";
    private static final String TAG_ANTI_ITEM_SUMMARY = "anti_set_item_summary";
    private static final String TAG_ANTI_ITEM_STATE = "anti_item_state";

    private static final String TAG_ANTI_ITEM_CYCLE_TIMES = "anti_item_cycle_times";
    private static final String TAG_ANTI_ITEM_CYCLE_COUNT = "aging_item_cycle_count";
    private static final String TAG_ANTI_ITEM_DURATION_PER_ROUND = "anti_item_duration_per_round";
    private static final String TAG_ANTI_ITEM_EXCLUSIVE_ITEM = "aging_item_exclusive_item";
    private static final String TAG_ANTI_ITEM_EXTERNAL_ITEM = "anti_item_external_item";
    private static final String TAG_ANTI_ITEM_INTERRUPT_MODE = "anti_item_interrupt_mode";

    public static boolean isAntiItemEnable(JSONObject antiSetting) {
        // False when the setting is null or the key is absent.
        return antiSetting != null && antiSetting.optBoolean(TAG_ANTI_ITEM_ENABLE, false);
    }

    public static int getAntiID(JSONObject antiSetting) {
        // 0 when the setting is null or has no id.
        return antiSetting != null ? antiSetting.optInt(TAG_ANTI_ITEM_ID, 0) : 0;
    }

    /**
     * Copies antiSetting by reparsing its text, so neither input is changed. It then overwrites
     * top-level keys with those from customSetting, so a nested object is replaced whole, e.g.
     * {"a":1,"b":2} with {"b":3} gives {"a":1,"b":3}. Returns null if either input is null or
     * parsing fails.
     */
    public static JSONObject mergeAntiSetting(JSONObject antiSetting, JSONObject customSetting) {
        if (antiSetting == null || customSetting == null) {
            return null;
        }

        try {
            JSONObject mergedSetting = new JSONObject(antiSetting.toString());
            Iterator<String> iterator = customSetting.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = customSetting.get(key);

                mergedSetting.put(key, value);
            }
            return mergedSetting;
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * @param isEnabled enable the item
     */
    public static void setAntiItemEnable(JSONObject antiSetting, boolean isEnabled) {
        if (antiSetting == null) {
            // A null setting is skipped silently, so nothing is stored.
            return;
        }

        try {
            antiSetting.put(TAG_ANTI_ITEM_ENABLE, isEnabled);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public static boolean isAntiItemExclusiveItem(JSONObject antiSetting) {
        // Unlike the other flags, this one defaults to true: a null setting or a missing key
        // counts as exclusive.
        return antiSetting== null || antiSetting.optBoolean(TAG_ANTI_ITEM_EXCLUSIVE_ITEM, true);
    }

    public static boolean isAntiItemExternalItem(JSONObject antiSetting) {
        return antiSetting != null && antiSetting.optBoolean(TAG_ANTI_ITEM_EXTERNAL_ITEM, false);
    }

    /**
     * Set the duration per round
     *
     * @param time duration
     */
    public static void updateAntiItemDurationPerRound(JSONObject durationPerRound, int time) {
        if (durationPerRound == null) {
            return;
        }
        try {
            durationPerRound.put(TAG_ANTI_ITEM_DURATION_PER_ROUND, time);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * get item duration per round
     *
     * @return time
     */
    public static int getAntiItemDurationPerRound(JSONObject durationPerRound) {
        // 0 when the object is null or the key is missing.
        return durationPerRound == null ? 0 :
                durationPerRound.optInt(TAG_ANTI_ITEM_DURATION_PER_ROUND, 0);
    }

    public static void updateAntiItemCycleTimes(JSONObject cycleTime, int time) {
        if (cycleTime == null) {
            return;
        }
        try {
            cycleTime.put(TAG_ANTI_ITEM_CYCLE_TIMES, time);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public static int getAntiItemCycleTimes(JSONObject cycleTime) {
        // The two defaults differ: a null object gives 1, but a present object without the key
        // gives 0.
        return cycleTime == null ? 1 :
                cycleTime.optInt(TAG_ANTI_ITEM_CYCLE_TIMES, 0);
    }

    public static int getAntiItemCycleCount(JSONObject cycleTime) {
        // The completed-cycle counter is stored under its own key, apart from the target cycle
        // times, and defaults to 0.
        return cycleTime == null ? 0 :
                cycleTime.optInt(TAG_ANTI_ITEM_CYCLE_COUNT, 0);
    }

    public static void updateAntiItemCycleCount(JSONObject cycleTime, int currentCycleCount) {
        if (cycleTime == null) {
            return;
        }
        try {
            cycleTime.put(TAG_ANTI_ITEM_CYCLE_COUNT, currentCycleCount);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public static AntiState getAntiItemState(JSONObject antiSetting) {
        if (antiSetting != null) {
            // The state is stored as the enum constant's name. A missing key or an empty string
            // gives READY, and any other text must exactly match an AntiState name, or valueOf
            // throws IllegalArgumentException.
            String state = antiSetting.optString(TAG_ANTI_ITEM_STATE, AntiState.READY.name());
            if (!TextUtils.isEmpty(state)) {
                return AntiState.valueOf(state);
            }
        }
        return AntiState.READY;
    }

    public static void updateAntiItemState(JSONObject antiSetting, AntiState state) {
        if (antiSetting == null) {
            return;
        }
        try {
            // state must be non-null; storing name() lets getAntiItemState read it back with
            // valueOf.
            antiSetting.put(TAG_ANTI_ITEM_STATE, state.name());
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public static String getAntiItemSummary(JSONObject antiSetting) {
        // Null when the setting is null or has no summary.
        return antiSetting == null ? null : antiSetting.optString(TAG_ANTI_ITEM_SUMMARY, null);
    }

    public static boolean isHideSetting(JSONObject antiSetting) {
        return antiSetting != null && antiSetting.optBoolean(TAG_ANTI_HIDE_SETTING, false);
    }

    private String getAntiItemSettingFileName() {
        // Locale.US keeps the formatting independent of the device locale, e.g. name "cpu" gives
        // "cpu.json".
        return String.format(Locale.US, "%s.json", getAntiItemName());
    }

    protected File getDefaultSettingFile() {
        // The file lives under the internal anti-set config root.
        return new File(AntiSettingFileImpl.getInternalAntiSetConfigRootFile(), getAntiItemSettingFileName());
    }

    public JSONObject getDefaultAntiItemSetting() {
        // Reads nothing from the default file; it returns the same sub-object that getAntiItemJson
        // reads from the current setting.
        return getAntiItemJson();
    }

    public AntiItem getDefaultAntiItem() {
        JSONObject antiSetting = getAntiItemJson();
        // Null when this item has no entry in the whole setting.
        if (antiSetting != null) {
            Log.i(TAG, "loadAntiItem : " + antiSetting.toString());
            return AntiItem.loadFromSetting(antiSetting, getAntiItemName());
        }
        return null;
    }

    public JSONObject getAntiItemJson() {
        Context context = EngineerModeApplication.getEngineerApplicationContext();
        // Loads the whole anti-set setting on every call, using the application context.
        JSONObject antiSetting = AntiSetSettingManager.getInstance().getAntiSetSetting(context);
        JSONObject returnAntiSetting = null;
        try {
            // getJSONObject throws when the item name is missing or its value is not an object;
            // that exception is caught below, so null is returned.
            returnAntiSetting = antiSetting.getJSONObject(getAntiItemName());
        } catch (JSONException e){
            e.printStackTrace();
        }
        return returnAntiSetting;
    }

    public static boolean isAntiItemHide(JSONObject antiSetting) {
        return antiSetting != null && antiSetting.optBoolean(TAG_ANTI_ITEM_HIDE, false);
    }

    public static boolean isInterruptMode(JSONObject antiSetting) {
        return antiSetting != null && antiSetting.optBoolean(TAG_ANTI_ITEM_INTERRUPT_MODE, false);
    }

    /**
     * update item interrupt mode
     */
    public static JSONObject updateInterruptModeSwitch(JSONObject antiSetting, boolean isInterrupted) {
        // A null setting passes through unchanged; otherwise the same object is changed and
        // returned, which allows chaining.
        if(antiSetting != null) {
            try {
                antiSetting.put(TAG_ANTI_ITEM_INTERRUPT_MODE, isInterrupted);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
        return antiSetting;
    }

    /**
     * This name is both the key of the item's entry in the whole setting and the base of its
     * setting file name.
     */
    public abstract String getAntiItemName();

}
