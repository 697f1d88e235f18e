/*
 * Manages the JSON setting of an aging set: one object holding a switch, summary, duration, state,
 * cycle times and count, interrupt and final flags, time stamps, and two arrays of foreground and
 * background items. Each array element is a one-key object {itemName: itemSetting}.
 * getAgingSetItemItems rebuilds an array from the items AgingItemManager currently offers, merging
 * each with the saved setting of the same name, while getAgingItemList turns a saved array back
 * into AgingItem objects. Setters change the object in place, ignore null, log JSON errors and
 * return the same object; one lazily created instance is shared.
 */
package com.oplus.engineermode.aging.setting;

import com.oplus.engineermode.aging.agingset.AgingItem;
import com.oplus.engineermode.aging.agingset.AgingItemManager;
import com.oplus.engineermode.aging.agingset.AgingItemTarget;
import com.oplus.engineermode.aging.constant.AgingState;
import com.oplus.engineermode.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgingSetItemSetting {
    private static final String TAG = "AgingSetItemSetting";

    /**
     * Constant true, so the getAgingItemList and getAgingSetItemItems debug logs are always
     * written.
     */
    private static final boolean DEBUG = true;

    private static final String TAG_AGING_SET_ITEM_ENABLE = "aging_set_item_enable";
    private static final String TAG_AGING_SET_ITEM_SUMMARY = "aging_set_item_summary";
    private static final String TAG_AGING_SET_ITEM_DURATION_PER_ROUND = "aging_set_item_duration_per_round";
    private static final String TAG_AGING_SET_ITEM_STATE = "aging_set_item_state";
    private static final String TAG_AGING_SET_ITEM_CYCLE_TIMES = "aging_set_item_cycle_times";
    private static final String TAG_AGING_SET_ITEM_CYCLE_COUNT = "aging_set_item_cycle_count";
    private static final String TAG_AGING_SET_ITEM_FORCE_INTERRUPT_AGING = "aging_set_item_interrupt_aging";
    private static final String TAG_AGING_SET_ITEM_FG_ITEMS = "aging_set_item_fg_items";
    private static final String TAG_AGING_SET_ITEM_BG_ITEMS = "aging_set_item_bg_items";
    private static final String TAG_AGING_SET_ITEM_IS_FINAL = "aging_set_item_is_final";

    private static final String TAG_AGING_TIME_STAMP = "aging_time_stamp";
    private static final String TAG_AGING_END_TIME_STAMP = "aging_end_time_stamp";

    /**
     * Used both as the stored-value fallback and as the value written into a new set.
     */
    private static final int AGING_SET_ITEM_CYCLE_TIMES_DEFAULT = 1;

    private static AgingSetItemSetting sAgingSetItemSetting;

    private AgingSetItemSetting() {

    }

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized AgingSetItemSetting getInstance() {
        if (sAgingSetItemSetting == null) {
            sAgingSetItemSetting = new AgingSetItemSetting();
        }
        return sAgingSetItemSetting;
    }

    /**
     * Only the exact foreground key selects foreground items; any other value, null included,
     * selects background items.
     */
    private List<AgingItem> getAllAgingItems(String agingItems) {
        if (TAG_AGING_SET_ITEM_FG_ITEMS.equals(agingItems)) {
            return getAllForegroundAgingItems();
        } else {
            return getAllBackgroundAgingItems();
        }
    }

    /**
     * Adds a clone of each non-null item from the manager's foreground targets, in target order;
     * an item whose clone throws is logged and left out.
     */
    private List<AgingItem> getAllForegroundAgingItems() {
        List<AgingItem> agingItemList = new ArrayList<>();

        AgingItemManager agingItemManager = AgingItemManager.getInstance();
        List<AgingItemTarget> agingItemTargetList = agingItemManager.getAllForegroundAgingItemTargets();
        for (AgingItemTarget agingItemTarget : agingItemTargetList) {
            AgingItem agingItem = agingItemTarget.getAgingItem();
            if (agingItem != null) {
                try {
                    AgingItem clonedAgingItem = (AgingItem) agingItem.clone();
                    agingItemList.add(clonedAgingItem);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
        return agingItemList;
    }

    /**
     * Background counterpart of getAllForegroundAgingItems, with the same clone-and-skip handling.
     */
    private List<AgingItem> getAllBackgroundAgingItems() {
        List<AgingItem> agingItemList = new ArrayList<>();

        AgingItemManager agingItemManager = AgingItemManager.getInstance();
        List<AgingItemTarget> agingItemTargetList = agingItemManager.getAllBackgroundAgingItemTargets();
        for (AgingItemTarget agingItemTarget : agingItemTargetList) {
            AgingItem agingItem = agingItemTarget.getAgingItem();
            if (agingItem != null) {
                try {
                    AgingItem clonedAgingItem = (AgingItem) agingItem.clone();
                    agingItemList.add(clonedAgingItem);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
        return agingItemList;
    }

    /**
     * Builds a fresh set setting: disabled, and every other field written with what its getter
     * returns for an empty object, namely summary "", duration 0, cycle times 1, and item arrays
     * listing every available item with its own setting, since nothing is saved yet.
     */
    public JSONObject newAgingSetItem(String name) {
        JSONObject settingObject = new JSONObject();
        updateAgingSetItemSwitch(settingObject, false);
        updateAgingSetItemSummary(settingObject, getAgingSetItemSummary(settingObject));
        updateAgingSetItemDurationPerRound(settingObject, getAgingSetItemDurationPerRound(settingObject));
        updateAgingSetItemCycleTimes(settingObject, getAgingSetItemCycleTimes(settingObject));
        // getInstance() is this same shared instance; with no saved array each available item
        // enters the result unmerged.
        updateAgingSetItemFGItems(settingObject, getInstance().getAgingSetItemFGItems(settingObject));
        updateAgingSetItemBGItems(settingObject, getInstance().getAgingSetItemBGItems(settingObject));
        return settingObject;
    }

    /**
     * False when the object is null or the key absent.
     */
    public boolean isAgingSetItemEnable(JSONObject settingObject) {
        if (settingObject != null) {
            return settingObject.optBoolean(TAG_AGING_SET_ITEM_ENABLE, false);
        }
        return false;
    }

    public JSONObject updateAgingSetItemSwitch(JSONObject settingObject, boolean isEnable) {
        if (settingObject != null) {
            try {
                settingObject.put(TAG_AGING_SET_ITEM_ENABLE, isEnable);
            } catch (JSONException e) {
                Log.d(TAG, e.getMessage());
            }
        }
        return settingObject;
    }

    /**
     * Empty string rather than null when nothing is stored.
     */
    public String getAgingSetItemSummary(JSONObject settingObject) {
        if (settingObject != null) {
            return settingObject.optString(TAG_AGING_SET_ITEM_SUMMARY, "");
        }
        return "";
    }

    public JSONObject updateAgingSetItemSummary(JSONObject settingObject, String summary) {
        if (settingObject != null) {
            try {
                // Null is stored as "" because putting null into a JSONObject removes the key
                // instead of storing a value.
                settingObject.put(TAG_AGING_SET_ITEM_SUMMARY, summary == null ? "" : summary);
            } catch (JSONException e) {
                Log.d(TAG, e.getMessage());
            }
        }
        return settingObject;
    }

    public int getAgingSetItemDurationPerRound(JSONObject settingObject) {
        if (settingObject != null) {
            return settingObject.optInt(TAG_AGING_SET_ITEM_DURATION_PER_ROUND, 0);
        }
        return 0;
    }

    public JSONObject updateAgingSetItemDurationPerRound(JSONObject settingObject, int durationPerRound) {
        if (settingObject != null) {
            try {
                settingObject.put(TAG_AGING_SET_ITEM_DURATION_PER_ROUND, durationPerRound);
            } catch (JSONException e) {
                Log.d(TAG, e.getMessage());
            }
        }
        return settingObject;
    }

    /**
     * Returns the raw state text, not an AgingState; READY's name when the object or key is
     * absent.
     */
    public String getAgingSetItemState(JSONObject settingObject) {
        if (settingObject != null) {
            return settingObject.optString(TAG_AGING_SET_ITEM_STATE, AgingState.READY.name());
        }
        return AgingState.READY.name();
    }

    /**
     * agingState must be non-null, since name() is called on it.
     */
    public JSONObject updateAgingSetItemState(JSONObject settingObject, AgingState agingState) {
        if (settingObject != null) {
            try {
                settingObject.put(TAG_AGING_SET_ITEM_STATE, agingState.name());
            } catch (JSONException e) {
                Log.d(TAG, e.getMessage());
            }
        }
        return settingObject;
    }

    /**
     * Falls back to AGING_SET_ITEM_CYCLE_TIMES_DEFAULT (1) for a null object or missing key.
     */
    public int getAgingSetItemCycleTimes(JSONObject settingObject) {
        if (settingObject != null) {
            return settingObject.optInt(TAG_AGING_SET_ITEM_CYCLE_TIMES, AGING_SET_ITEM_CYCLE_TIMES_DEFAULT);
        }
        return AGING_SET_ITEM_CYCLE_TIMES_DEFAULT;
    }

    public JSONObject updateAgingSetItemCycleTimes(JSONObject settingObject, int cycleTimes) {
        if (settingObject != null) {
            try {
                settingObject.put(TAG_AGING_SET_ITEM_CYCLE_TIMES, cycleTimes);
            } catch (JSONException e) {
                Log.d(TAG, e.getMessage());
            }
        }
        return settingObject;
    }

    /**
     * 0 when the object is null or nothing is stored.
     */
    public int getAgingSetItemCycleCount(JSONObject settingObject) {
        if (settingObject != null) {
            return settingObject.optInt(TAG_AGING_SET_ITEM_CYCLE_COUNT, 0);
        }
        return 0;
    }

    /**
     * False unless the interrupt flag was stored as true.
     */
    public boolean isAgingSetItemNeedForceInterrupt(JSONObject settingObject) {
        if (settingObject != null) {
            return settingObject.optBoolean(TAG_AGING_SET_ITEM_FORCE_INTERRUPT_AGING, false);
        }
        return false;
    }

    public JSONObject updateAgingSetItemNeedForceInterrupt(JSONObject settingObject,
                                                           boolean settingObjectForceInterrupt) {
        if (settingObject != null) {
            try {
                settingObject.put(TAG_AGING_SET_ITEM_FORCE_INTERRUPT_AGING,
                        settingObjectForceInterrupt);
            } catch (JSONException e) {
                Log.d(TAG, e.getMessage());
            }
        }
        return settingObject;
    }

    /**
     * False when the object is null or the flag is absent.
     */
    public boolean isAgingSetItemFinal(JSONObject settingObject) {
        if (settingObject != null) {
            return settingObject.optBoolean(TAG_AGING_SET_ITEM_IS_FINAL, false);
        }
        return false;
    }

    /**
     * Time stamps are kept as plain text; "" when absent.
     */
    public String getAgingSetItemTimeStamp(JSONObject settingObject) {
        if (settingObject != null) {
            return settingObject.optString(TAG_AGING_TIME_STAMP, "");
        }
        return "";
    }

    public JSONObject updateAgingSetItemTimeStamp(JSONObject settingObject, String timeStamp) {
        if (settingObject != null) {
            try {
                // Null becomes "" so the key is kept rather than removed.
                settingObject.put(TAG_AGING_TIME_STAMP, timeStamp == null ? "" : timeStamp);
            } catch (JSONException e) {
                Log.d(TAG, e.getMessage());
            }
        }
        return settingObject;
    }

    public String getAgingSetItemEndTimeStamp(JSONObject settingObject) {
        if (settingObject != null) {
            return settingObject.optString(TAG_AGING_END_TIME_STAMP, "");
        }
        return "";
    }

    public JSONObject updateAgingSetItemEndTimeStamp(JSONObject settingObject, String endTimeStamp) {
        if (settingObject != null) {
            try {
                // Same null-to-empty rule as the start time stamp.
                settingObject.put(TAG_AGING_END_TIME_STAMP, endTimeStamp == null ? "" : endTimeStamp);
            } catch (JSONException e) {
                Log.d(TAG, e.getMessage());
            }
        }
        return settingObject;
    }

    public JSONObject updateAgingSetItemCycleCount(JSONObject settingObject, int cycleCount) {
        if (settingObject != null) {
            try {
                settingObject.put(TAG_AGING_SET_ITEM_CYCLE_COUNT, cycleCount);
            } catch (JSONException e) {
                Log.d(TAG, e.getMessage());
            }
        }
        return settingObject;
    }

    /**
     * Rebuilt background array: available items merged with their saved settings; null only for a
     * null object or a JSON failure.
     */
    public JSONArray getAgingSetItemBGItems(JSONObject settingObject) {
        return getAgingSetItemItems(settingObject, TAG_AGING_SET_ITEM_BG_ITEMS);
    }

    /**
     * Parses the saved array under the given key into AgingItems in array order. A missing key or
     * a non-array value is logged and yields an empty list, as does a null object; an element that
     * fails to parse, or whose item loads as null, is skipped while the others are kept.
     */
    private List<AgingItem> getAgingItemList(JSONObject settingObject,
                                             String agingItemTag) {
        if (DEBUG) {
            Log.i(TAG, "getAgingItemList agingItemTag = " + agingItemTag);
        }
        List<AgingItem> agingItemList = new ArrayList<>();
        if (settingObject != null) {
            JSONArray agingItemSettings = null;
            try {
                agingItemSettings = settingObject.getJSONArray(agingItemTag);
            } catch (JSONException e) {
                Log.d(TAG, "getAgingItemList " + e.getMessage());
            }
            if (agingItemSettings != null) {
                for (int i = 0; i < agingItemSettings.length(); i++) {
                    try {
                        JSONObject agingItemSettingJson = agingItemSettings.getJSONObject(i);
                        if (agingItemSettingJson != null) {
                            if (DEBUG) {
                                Log.i(TAG, "getAgingItemList agingItemSettingJson : "
                                        + agingItemSettingJson.toString());
                            }
                            // Each element must hold at least one key; only its first key is read,
                            // and it names the item whose setting is the value under it.
                            String itemName = agingItemSettingJson.keys().next();
                            JSONObject itemSetting = agingItemSettingJson.getJSONObject(itemName);
                            AgingItem agingItem = AgingItem.loadFromSetting(itemSetting, itemName);
                            if (agingItem != null) {
                                agingItemList.add(agingItem);
                            }
                        }
                    } catch (JSONException e) {
                        Log.d(TAG, "getAgingItemList " + e.getMessage());
                    }
                }
            }
        }
        if (DEBUG) {
            Log.i(TAG, "getAgingItemList " + agingItemList.toString());
        }
        return agingItemList;
    }

    /**
     * Reads items back from the saved background array only; unlike getAgingSetItemBGItems it does
     * not consult the manager.
     */
    public List<AgingItem> getBackgroundAgingItems(JSONObject settingObject) {
        return getAgingItemList(settingObject, TAG_AGING_SET_ITEM_BG_ITEMS);
    }

    /**
     * A null array is stored as an empty one, so the key always exists after this call.
     */
    public JSONObject updateAgingSetItemBGItems(JSONObject settingObject,
                                                JSONArray agingSetItems) {
        if (settingObject != null) {
            try {
                settingObject.put(TAG_AGING_SET_ITEM_BG_ITEMS,
                        agingSetItems == null ? new JSONArray() : agingSetItems);
            } catch (JSONException e) {
                Log.d(TAG, e.getMessage());
            }
        }
        return settingObject;
    }

    /**
     * Replaces the whole background array with one {name: setting} element per item, in list
     * order; a null list leaves the object untouched, unlike the JSONArray overload, and an item
     * whose put fails is left out.
     */
    public JSONObject updateAgingSetItemBGItems(JSONObject settingObject,
                                                List<AgingItem> backgroundAgingItems) {
        if ((settingObject != null) && (backgroundAgingItems != null)) {
            try {
                JSONArray agingSetItems = new JSONArray();
                for (AgingItem agingItem : backgroundAgingItems) {
                    JSONObject agingItemSetting = new JSONObject();
                    try {
                        agingItemSetting.put(agingItem.getItemName(), agingItem.getAgingItemSetting());
                        agingSetItems.put(agingItemSetting);
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
                settingObject.put(TAG_AGING_SET_ITEM_BG_ITEMS, agingSetItems);
            } catch (JSONException e) {
                Log.d(TAG, e.getMessage());
            }
        }
        return settingObject;
    }

    /**
     * The result follows the manager's item order, not the saved order, and saved entries for
     * items no longer available are dropped. Example: available [A, B] with saved
     * [{B:{enable:true}}] gives [{A: A's setting}, {B: B's setting merged with enable:true}].
     */
    public JSONArray getAgingSetItemItems(JSONObject settingObject, String agingItems) {
        if (settingObject != null) {
            try {
                // optJSONArray gives null for a missing key or a non-array value; both are handled
                // as nothing saved.
                JSONArray previousAgingSetItemsArray = settingObject.optJSONArray(agingItems);
                if (previousAgingSetItemsArray == null) {
                    previousAgingSetItemsArray = new JSONArray();
                }
                JSONArray agingSetItems = new JSONArray();
                List<AgingItem> agingItemList = getAllAgingItems(agingItems);
                for (AgingItem agingItem : agingItemList) {
                    if (agingItem != null) {
                        boolean isAgingItemTagIsExisted = false;
                        // The scan does not stop at the first match, so if the same name appears
                        // in several saved elements each match is added to the result.
                        for (int i = 0; i < previousAgingSetItemsArray.length(); i++) {
                            try {
                                String itemName = agingItem.getItemName();
                                JSONObject previousAgingItemObject = previousAgingSetItemsArray.getJSONObject(i);
                                if (previousAgingItemObject.has(itemName)) {
                                    JSONObject previousAgingItemSetting = previousAgingItemObject
                                            .getJSONObject(itemName);
                                    // Saved values win over the item's own setting, and keys
                                    // missing from the saved setting are filled from the item's.
                                    JSONObject agingItemSettings = AgingItemSetting.mergeAgingSetting(
                                            agingItem.getAgingItemSetting(), previousAgingItemSetting);
                                    // Writes the merged setting back into the saved element object
                                    // itself, so the array still held by settingObject changes
                                    // too.
                                    previousAgingItemObject.put(itemName, agingItemSettings);
                                    agingSetItems.put(previousAgingItemObject);
                                    isAgingItemTagIsExisted = true;
                                }
                            } catch (JSONException e) {
                                Log.d(TAG, e.getMessage());
                            }
                        }
                        // No saved entry with this name, so the item's own setting is used
                        // unmerged.
                        if (!isAgingItemTagIsExisted) {
                            JSONObject newItemSettings = agingItem.getAgingItemSetting();
                            JSONObject newAgingItemObject = new JSONObject().put(
                                    agingItem.getItemName(), newItemSettings);
                            agingSetItems.put(newAgingItemObject);
                        }
                    }
                }
                if (DEBUG) {
                    Log.i(TAG, "getAgingSetItemItems : " + agingSetItems.toString());
                }
                return agingSetItems;
            } catch (JSONException e) {
                // A JSONException thrown outside the inner loop discards the partial array and
                // null is returned.
                Log.d(TAG, e.getMessage());
            }
        }
        return null;
    }

    /**
     * Foreground counterpart of getAgingSetItemBGItems, with the same merge and ordering rules.
     */
    public JSONArray getAgingSetItemFGItems(JSONObject settingObject) {
        return getAgingSetItemItems(settingObject, TAG_AGING_SET_ITEM_FG_ITEMS);
    }

    /**
     * Reads items back from the saved foreground array only, without consulting the manager.
     */
    public List<AgingItem> getForegroundAgingItems(JSONObject settingObject) {
        return getAgingItemList(settingObject, TAG_AGING_SET_ITEM_FG_ITEMS);
    }

    /**
     * A null array is stored as an empty one, so the foreground key always exists afterward.
     */
    public JSONObject updateAgingSetItemFGItems(JSONObject settingObject,
                                                JSONArray agingSetItems) {
        if (settingObject != null) {
            try {
                settingObject.put(TAG_AGING_SET_ITEM_FG_ITEMS,
                        agingSetItems == null ? new JSONArray() : agingSetItems);
            } catch (JSONException e) {
                Log.d(TAG, e.getMessage());
            }
        }
        return settingObject;
    }

    /**
     * Replaces the whole foreground array from the list in its order; a null list leaves the
     * object untouched and an item whose put fails is left out.
     */
    public JSONObject updateAgingSetItemFGItems(JSONObject settingObject,
                                                List<AgingItem> foregroundAgingItems) {
        if ((settingObject != null) && (foregroundAgingItems != null)) {
            try {
                JSONArray agingSetItems = new JSONArray();
                for (AgingItem agingItem : foregroundAgingItems) {
                    JSONObject agingItemSetting = new JSONObject();
                    try {
                        agingItemSetting.put(agingItem.getItemName(), agingItem.getAgingItemSetting());
                        agingSetItems.put(agingItemSetting);
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
                settingObject.put(TAG_AGING_SET_ITEM_FG_ITEMS, agingSetItems);
            } catch (JSONException e) {
                Log.d(TAG, e.getMessage());
            }
        }
        return settingObject;
    }
}
