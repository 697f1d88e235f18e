/*
 * Reads and edits per-item aging settings kept as JSON objects. A subclass supplies the item name;
 * from it the base class finds a JSON file under the internal aging config root, parses it and
 * takes the inner object stored under that same name as the default setting, which can then become
 * an AgingItem. Static helpers read single fields with fixed fallbacks or write them in place on a
 * caller-owned JSONObject; each ignores a null object, and write failures are only logged.
 * mergeAgingSetting lays a current setting over a default one so the result keeps every default
 * key.
 */
package com.oplus.engineermode.aging.setting;

import android.text.TextUtils;

import com.oplus.engineermode.aging.agingset.AgingItem;
import com.oplus.engineermode.aging.constant.AgingState;
import com.oplus.engineermode.aging.utils.AgingSettingFileImpl;
import com.oplus.engineermode.util.FileOperationHelper;
import com.oplus.engineermode.utils.Log;

import java.io.File;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AgingItemSetting {
    private static final String TAG = "AgingItemSetting";

    private static final String TAG_AGING_ITEM_ID = "aging_item_id";
    private static final String TAG_AGING_ITEM_STATE = "aging_item_state";
    private static final String TAG_AGING_ITEM_CYCLE_TIMES = "aging_item_cycle_times";
    private static final String TAG_AGING_ITEM_CYCLE_COUNT = "aging_item_cycle_count";
    private static final String TAG_AGING_ITEM_DURATION_PER_ROUND = "aging_item_duration_per_round";
    private static final String TAG_AGING_ITEM_ENABLE = "aging_item_enable";
    private static final String TAG_AGING_ITEM_SUMMARY = "aging_item_summary";
    private static final String TAG_AGING_ITEM_HIDE = "aging_item_hide";
    private static final String TAG_AGING_ITEM_INTERRUPT_MODE = "aging_item_interrupt_mode";
    private static final String TAG_AGING_ITEM_EXTERNAL_ITEM = "aging_item_external_item";
    private static final String TAG_AGING_ITEM_EXCLUSIVE_ITEM = "aging_item_exclusive_item";

    /**
     * The name serves twice: as the base name of the default setting file and as the key of the
     * inner object inside that file.
     */
    public abstract String getAgingItemName();

    private String getAgingItemSettingFileName() {
        // Example: the name "aging_initialized" yields the file name "aging_initialized.json".
        return String.format(Locale.US, "%s.json", getAgingItemName());
    }

    protected File getDefaultSettingFile() {
        return new File(AgingSettingFileImpl.getInternalAgingSetConfigRootFile(),
                getAgingItemSettingFileName());
    }

    /**
     * Expects file content shaped like {"<name>": {...}}; returns null when the file is missing,
     * its text is not valid JSON, or it lacks an object under the item name.
     */
    public JSONObject getDefaultAgingItemSetting() {
        File defaultAgingItemSettingFile = getDefaultSettingFile();
        Log.i(TAG, "getDefaultAgingItemSetting "
                + defaultAgingItemSettingFile.getAbsolutePath());
        if (defaultAgingItemSettingFile.exists()) {
            String defaultFileContent = FileOperationHelper.readFile(TAG, defaultAgingItemSettingFile);
            try {
                JSONObject defaultAgingItemSettingsWithFileName = new JSONObject(defaultFileContent);
                JSONObject defaultAgingItemSetting = defaultAgingItemSettingsWithFileName
                        .getJSONObject(getAgingItemName());
                Log.i(TAG, defaultAgingItemSetting.toString());
                return defaultAgingItemSetting;
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return null;
    }

    /**
     * Null when no default setting could be read; otherwise the item is built from that inner
     * object with this item's name.
     */
    public AgingItem getDefaultAgingItem() {
        JSONObject defaultAgingItem = getDefaultAgingItemSetting();
        if (defaultAgingItem != null) {
            Log.i(TAG, "loadAgingItem : " + defaultAgingItem.toString());
            return AgingItem.loadFromSetting(defaultAgingItem, getAgingItemName());
        }
        return null;
    }

    /**
     * A null setting or an absent key counts as disabled.
     */
    public static boolean isAgingItemEnable(JSONObject settingObject) {
        if (settingObject != null) {
            return settingObject.optBoolean(TAG_AGING_ITEM_ENABLE, false);
        }
        return false;
    }

    /**
     * 0 stands for both a null setting and an absent id.
     */
    public static int getAgingItemID(JSONObject settingObject) {
        if (settingObject != null) {
            return settingObject.optInt(TAG_AGING_ITEM_ID, 0);
        }
        return 0;
    }

    // Use the defaultSetting to ensure the JSONObject has all items.
    public static JSONObject mergeAgingSetting(JSONObject defaultSetting,
                                               JSONObject currentSetting) {
        // Both objects must be non-null, otherwise null is returned. The default is copied by a
        // toString/parse round trip, so it is left unchanged. Example: default {enable:false,
        // cycle_times:1} with current {enable:true} gives {enable:true, cycle_times:1}.
        if ((defaultSetting != null) && (currentSetting != null)) {
            try {
                JSONObject mergedSetting = new JSONObject(defaultSetting.toString());
                Iterator<String> currentKeys = currentSetting.keys();
                while (currentKeys.hasNext()) {
                    String currentKey = currentKeys.next();
                    // Each current value replaces the default one whole, nested objects included,
                    // and keys found only in the current setting are added too.
                    mergedSetting.put(currentKey, currentSetting.get(currentKey));
                }
                return mergedSetting;
            } catch (JSONException e) {
                // Any parse or put failure yields null rather than a partial merge.
                Log.e(TAG, e.getMessage());
            }
        }
        return null;
    }

    /**
     * Changes the given object in place; nothing is returned, so callers keep their own reference.
     */
    public static void updateAgingItemSwitch(JSONObject settingObject, boolean isEnable) {
        if (settingObject != null) {
            try {
                settingObject.put(TAG_AGING_ITEM_ENABLE, isEnable);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Unlike the other flags, a missing key or null setting counts as exclusive (true).
     */
    public static boolean isAgingItemExclusiveItem(JSONObject settingObject) {
        if (settingObject != null) {
            return settingObject.optBoolean(TAG_AGING_ITEM_EXCLUSIVE_ITEM, true);
        }
        return true;
    }

    public static boolean isAgingItemExternalItem(JSONObject settingObject) {
        if (settingObject != null) {
            return settingObject.optBoolean(TAG_AGING_ITEM_EXTERNAL_ITEM, false);
        }
        return false;
    }

    /**
     * 0 when the setting is null or has no duration key.
     */
    public static int getAgingItemDurationPerRound(JSONObject settingObject) {
        if (settingObject != null) {
            return settingObject.optInt(TAG_AGING_ITEM_DURATION_PER_ROUND, 0);
        }
        return 0;
    }

    public static void updateAgingItemDurationPerRound(JSONObject settingObject, int durationPerRound) {
        if (settingObject != null) {
            try {
                settingObject.put(TAG_AGING_ITEM_DURATION_PER_ROUND, durationPerRound);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Defaults to one cycle when absent, so an item runs at least once unless a count is stored.
     */
    public static int getAgingItemCycleTimes(JSONObject settingObject) {
        if (settingObject != null) {
            return settingObject.optInt(TAG_AGING_ITEM_CYCLE_TIMES, 1);
        }
        return 1;
    }

    public static void updateAgingItemCycleTimes(JSONObject settingObject, int cycleTimes) {
        if (settingObject != null) {
            try {
                settingObject.put(TAG_AGING_ITEM_CYCLE_TIMES, cycleTimes);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Cycle count starts at 0 when nothing is stored.
     */
    public static int getAgingItemCycleCount(JSONObject settingObject) {
        if (settingObject != null) {
            return settingObject.optInt(TAG_AGING_ITEM_CYCLE_COUNT, 0);
        }
        return 0;
    }

    public static void updateAgingItemCycleCount(JSONObject settingObject, int cycleCount) {
        if (settingObject != null) {
            try {
                settingObject.put(TAG_AGING_ITEM_CYCLE_COUNT, cycleCount);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * An empty stored string falls back to READY; any other text must be the exact name of an
     * AgingState constant, because valueOf throws IllegalArgumentException otherwise.
     */
    public static AgingState getAgingItemState(JSONObject settingObject) {
        if (settingObject != null) {
            String agingItemState = settingObject.optString(TAG_AGING_ITEM_STATE,
                    AgingState.READY.name());
            if (!TextUtils.isEmpty(agingItemState)) {
                return AgingState.valueOf(agingItemState);
            }
        }
        return AgingState.READY;
    }

    /**
     * state must be non-null since name() is called; it is stored by enum name so
     * getAgingItemState can parse it back with valueOf.
     */
    public static void updateAgingItemState(JSONObject settingObject, AgingState state) {
        if (settingObject != null) {
            try {
                Log.i(TAG, "updateAgingItemState state name = " + state.name());
                settingObject.put(TAG_AGING_ITEM_STATE, state.name());
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Null, not an empty string, when the setting or the key is absent.
     */
    public static String getAgingItemSummary(JSONObject settingObject) {
        if (settingObject != null) {
            return settingObject.optString(TAG_AGING_ITEM_SUMMARY, null);
        }
        return null;
    }

    public static boolean isAgingItemHide(JSONObject settingObject) {
        if (settingObject != null) {
            return settingObject.optBoolean(TAG_AGING_ITEM_HIDE, false);
        }
        return false;
    }

    public static boolean isInterruptMode(JSONObject settingObject) {
        if (settingObject != null) {
            return settingObject.optBoolean(TAG_AGING_ITEM_INTERRUPT_MODE, false);
        }
        return false;
    }

    /**
     * Unlike the other setters here, returns the same object, so a call can be chained or used
     * inline.
     */
    public static JSONObject updateInterruptModeSwitch(JSONObject settingObject, boolean isEnable) {
        if (settingObject != null) {
            try {
                settingObject.put(TAG_AGING_ITEM_INTERRUPT_MODE, isEnable);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
        return settingObject;
    }
}
