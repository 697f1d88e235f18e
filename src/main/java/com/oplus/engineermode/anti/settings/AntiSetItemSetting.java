/*
 * Reads and writes the fields of one anti set item, which is a JSONObject holding a state, a final
 * flag, cycle times and cycle count, duration per round, force-interrupt and hide flags, start and
 * end time stamps, and an items array. When the object is null or the key is absent, each getter
 * returns a fixed default. Each updater changes the object in place and returns it, and JSON
 * errors are only logged. The items array holds one-key objects, each mapping an item name to that
 * item's setting. getAntiSetItemItems rebuilds that array from the item targets registered with
 * AntiItemManager, merging any saved setting over each item's defaults. A single shared instance
 * is reached through getInstance.
 */
package com.oplus.engineermode.anti.settings;

import com.oplus.engineermode.anti.antiset.AntiItem;
import com.oplus.engineermode.anti.antiset.AntiItemManager;
import com.oplus.engineermode.anti.antiset.AntiItemTarget;
import com.oplus.engineermode.anti.constant.AntiState;
import com.oplus.engineermode.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AntiSetItemSetting {

    private static final String TAG = "AntiSetItemSetting";
    /**
     * Gates the extra info logs in updateAntiSetItem.
     */
    private static final boolean DEBUG = true;

    /**
     * Keys used inside a set item's JSONObject. The items key also names the array written by
     * updateAntiSetItems on the outer set object.
     */
    private static final String TAG_ANTI_SET_ITEM_IS_FINAL    = "anti_set_item_is_final";
    private static final String TAG_ANTI_SET_ITEM_STATE       = "anti_set_item_state";
    private static final String TAG_ANTI_SET_ITEM_CYCLE_TIMES       = "anti_set_item_cycle_times";
    private static final String TAG_ANTI_SET_ITEM_CYCLE_COUNT   = "anti_set_item_cycle_count";
    private static final String TAG_ANTI_SET_ITEM_ITEMS = "anti_set_item_items";
    private static final String TAG_ANTI_SET_ITEM_DURATION_PER_ROUND = "anti_set_item_duration_per_round";
    private static final String TAG_ANTI_SET_ITEM_FORCE_INTERRUPT_ANTI = "anti_set_item_interrupt_anti";
    private static final String TAG_ANTI_SET_ITEM_HIDE_SETTING = "anti_item_hide_setting";
    private static final String TAG_ANTI_TIME_STAMP = "anti_time_stamp";
    private static final String TAG_ANTI_END_TIME_STAMP = "anti_end_time_stamp";
    /**
     * Cycle times reported when the key is absent or the object is null, so a set item without the
     * key reads as one cycle.
     */
    private static final int ANTI_SET_ITEM_CYCLE_TIMES_DEFAULT = 1;

    private AntiSetItemSetting() {

    }

    private static AntiSetItemSetting sAntiSetItemSetting;
    /**
     * Creates the instance lazily. The method is synchronized so that two threads making the first
     * call together cannot each create one.
     */
    public static synchronized AntiSetItemSetting getInstance() {
        if (sAntiSetItemSetting == null) {
            sAntiSetItemSetting = new AntiSetItemSetting();
        }

        return sAntiSetItemSetting;
    }

    /**
     * Collects the result of clone() for the AntiItem of every target that AntiItemManager
     * reports, skipping targets whose item is null. A failed clone is logged and dropped, so the
     * list can be shorter than the target list. Callers receive the clones rather than the
     * targets' own references.
     */
    public List<AntiItem> getAllAntiItems() {
        List<AntiItem> antiItems = new ArrayList<>();
        for (AntiItemTarget antiItemTarget : AntiItemManager.getInstance().getAllAntiItemTargets()) {
            AntiItem antiItem = antiItemTarget.getAntiItem();
            if (antiItem != null) {
                try {
                    antiItems.add((AntiItem) antiItem.clone());
                } catch (CloneNotSupportedException cloneNotSupportedException) {
                    Log.e(TAG, cloneNotSupportedException.getMessage());
                }
            }
        }
        return antiItems;
    }

    /**
     * Reading each field from the still-empty object yields its default (duration 0, cycle times
     * 1), and that default is then written back so the keys exist explicitly. The items array
     * comes from getAntiSetItemItems, which for an empty object lists every known item with its
     * default setting. antiSetItemName is not read here.
     */
    public JSONObject newAntiSetItem(String antiSetItemName) {
        JSONObject antiSetItemSetting = new JSONObject();
        updateAntiSetItemDurationPerRound(antiSetItemSetting, getAntiSetItemDurationPerRound(antiSetItemSetting));
        updateAntiSetItemCycleTimes(antiSetItemSetting, getAntiSetItemCycleTimes(antiSetItemSetting));
        updateAntiSetItemItems(antiSetItemSetting, AntiSetItemSetting.getInstance().getAntiSetItemItems(antiSetItemSetting));
        return antiSetItemSetting;
    }

    public int getAntiSetItemDurationPerRound(JSONObject antiSetItemSetting) {
        int durationPerRound = 0;

        if (antiSetItemSetting != null) {
            // optInt gives 0 when the key is missing or its value cannot be read as a number.
            durationPerRound = antiSetItemSetting.optInt(TAG_ANTI_SET_ITEM_DURATION_PER_ROUND, 0);
        }

        return durationPerRound;
    }

    public JSONObject updateAntiSetItemDurationPerRound(JSONObject antiSetItemSetting, int durationPerRound) {
        if (antiSetItemSetting != null) {
            try {
                antiSetItemSetting.put(TAG_ANTI_SET_ITEM_DURATION_PER_ROUND, durationPerRound);
            } catch (JSONException exception) {
                Log.d(TAG, exception.getMessage());
            }
        }

        // Returns the same object it was given, or null when given null, so calls can be chained.
        return antiSetItemSetting;
    }

    public int getAntiSetItemCycleTimes(JSONObject antiSetItemSetting) {
        int cycleTimes = ANTI_SET_ITEM_CYCLE_TIMES_DEFAULT;

        if (antiSetItemSetting != null) {
            // A stored value that cannot be read as an int also falls back to the default of 1.
            cycleTimes = antiSetItemSetting.optInt(TAG_ANTI_SET_ITEM_CYCLE_TIMES, ANTI_SET_ITEM_CYCLE_TIMES_DEFAULT);
        }

        return cycleTimes;
    }

    public JSONObject updateAntiSetItemCycleTimes(JSONObject antiSetItemSetting, int cycleTimes) {
        if (antiSetItemSetting != null) {
            try {
                antiSetItemSetting.put(TAG_ANTI_SET_ITEM_CYCLE_TIMES, cycleTimes);
            } catch (JSONException exception) {
                Log.d(TAG, exception.getMessage());
            }
        }

        return antiSetItemSetting;
    }

    /**
     * Reads the cycle count, which is kept under its own key, separate from cycle times, and
     * defaults to 0.
     */
    public int getAntigSetItemCycleCount(JSONObject antiSetItemSetting) {
        int cycleCount = 0;

        if (antiSetItemSetting != null) {
            cycleCount = antiSetItemSetting.optInt(TAG_ANTI_SET_ITEM_CYCLE_COUNT, 0);
        }

        return cycleCount;
    }

    public JSONObject updateAntiSetItemCycleCount(JSONObject antiSetItemSetting, int cycleCount) {
        if (antiSetItemSetting != null) {
            try {
                antiSetItemSetting.put(TAG_ANTI_SET_ITEM_CYCLE_COUNT, cycleCount);
            } catch (JSONException exception) {
                Log.d(TAG, exception.getMessage());
            }
        }

        return antiSetItemSetting;
    }

    /**
     * This class has no setter for the final flag, so its value only comes from loaded JSON.
     * Absent means false.
     */
    public boolean isAntiSetItemFinal(JSONObject antiSetItemSetting) {
        boolean isFinal = false;

        if (antiSetItemSetting != null) {
            isFinal = antiSetItemSetting.optBoolean(TAG_ANTI_SET_ITEM_IS_FINAL, false);
        }

        return isFinal;
    }

    /**
     * Absent or unreadable means no forced interrupt.
     */
    public boolean isAntiSetItemNeedForceInterrupt(JSONObject antiSetItemSetting) {
        boolean needInterrupt = false;

        if (antiSetItemSetting != null) {
            needInterrupt = antiSetItemSetting.optBoolean(TAG_ANTI_SET_ITEM_FORCE_INTERRUPT_ANTI, false);
        }

        return needInterrupt;
    }

    public JSONObject updateAntiSetItemNeedForceInterrupt(JSONObject antiSetItemSetting,
                                                          boolean needInterrupt) {
        if (antiSetItemSetting != null) {
            try {
                antiSetItemSetting.put(TAG_ANTI_SET_ITEM_FORCE_INTERRUPT_ANTI, needInterrupt);
            } catch (JSONException exception) {
                Log.d(TAG, exception.getMessage());
            }
        }

        return antiSetItemSetting;
    }

    /**
     * The time stamp is kept as a string, and the empty string stands for "not set".
     */
    public String getAntiSetItemTimeStamp(JSONObject antiSetItemSetting) {
        String timeStamp = "";

        if (antiSetItemSetting != null) {
            timeStamp = antiSetItemSetting.optString(TAG_ANTI_TIME_STAMP, "");
        }

        return timeStamp;
    }

    public JSONObject updateAntiSetItemTimeStamp(JSONObject antiSetItemSetting, String timeStamp) {
        if (antiSetItemSetting != null) {
            try {
                // A null time stamp is stored as the empty string, which keeps it consistent with
                // the getter's default.
                antiSetItemSetting.put(TAG_ANTI_TIME_STAMP, timeStamp == null ? "" : timeStamp);
            } catch (JSONException exception) {
                Log.d(TAG, exception.getMessage());
            }
        }

        return antiSetItemSetting;
    }

    public String getAntiSetItemEndTimeStamp(JSONObject antiSetItemSetting) {
        String timeStamp = "";

        if (antiSetItemSetting != null) {
            timeStamp = antiSetItemSetting.optString(TAG_ANTI_END_TIME_STAMP, "");
        }

        return timeStamp;
    }

    public JSONObject updateAntiSetItemEndTimeStamp(JSONObject antiSetItemSetting, String timeStamp) {
        if (antiSetItemSetting != null) {
            try {
                // Null is mapped to the empty string, as for the start time stamp.
                antiSetItemSetting.put(TAG_ANTI_END_TIME_STAMP, timeStamp == null ? "" : timeStamp);
            } catch (JSONException exception) {
                Log.d(TAG, exception.getMessage());
            }
        }

        return antiSetItemSetting;
    }

    /**
     * Returns the stored state as an AntiState constant name, defaulting to READY. Whatever string
     * was stored is returned as is.
     */
    public String getAntiSetItemState(JSONObject antiSetItemSetting) {
        String state = AntiState.READY.name();

        if (antiSetItemSetting != null){
            state = antiSetItemSetting.optString(TAG_ANTI_SET_ITEM_STATE, AntiState.READY.name());
        }

        return state;
    }

    public JSONObject updateAntiSetItemState(JSONObject antiSetItemSetting, AntiState state) {
        if (antiSetItemSetting != null){
            try {
                // state must be non-null. state.name() would throw a NullPointerException, which
                // the JSONException handler does not catch.
                antiSetItemSetting.put(TAG_ANTI_SET_ITEM_STATE, state.name());
            } catch (JSONException exception) {
                Log.d(TAG, exception.getMessage());
            }
        }

        return antiSetItemSetting;
    }

    /**
     * Like the final flag, the hide flag is only read here and defaults to false.
     */
    public boolean isAntiSetItemHideSetting(JSONObject antiSetItemSetting) {
        boolean isHideSetting =  false;

        if (antiSetItemSetting != null) {
            isHideSetting = antiSetItemSetting.optBoolean(TAG_ANTI_SET_ITEM_HIDE_SETTING, false);
        }

        return isHideSetting;
    }

    /**
     * Looks up a set item by name on the outer set object. getJSONObject throws when the key is
     * missing or its value is not an object; that exception is logged and turned into a null
     * result.
     */
    public JSONObject getAntiSetItem(JSONObject antiSetSetting, String antiSetItemName) {
        JSONObject antiSetItem = null;

        if (antiSetSetting != null && antiSetItemName != null) {
            try {
                antiSetItem = antiSetSetting.getJSONObject(antiSetItemName);
            } catch (JSONException exception) {
                Log.d(TAG, exception.getMessage());
            }
        }

        return antiSetItem;
    }

    /**
     * Rebuilds the items array on antiSetSetting from antiItems in list order. It uses
     * antiSetItemSetting for the item whose name equals antiSetItemName and each other item's own
     * setting. For example, items A, B, C with name B give [{A:sA},{B:given},{C:sC}].
     * antiSetItemName must be non-null whenever antiItems is non-empty, because equals is called
     * on it.
     */
    public JSONObject updateAntiSetItems(JSONObject antiSetSetting,
                                         List<AntiItem> antiItems,
                                         JSONObject antiSetItemSetting,
                                         String antiSetItemName) {
        if (antiSetSetting != null && antiItems != null && antiSetItemSetting != null) {
            try {
                JSONArray antiSetItemItems = new JSONArray();
                for (AntiItem antiItem : antiItems) {
                    JSONObject item = new JSONObject();
                    try {
                        if (antiSetItemName.equals(antiItem.getItemName())) {
                            item.put(antiItem.getItemName(), antiSetItemSetting);
                        } else {
                            item.put(antiItem.getItemName(), antiItem.getAntiItemSetting());
                        }
                        antiSetItemItems.put(item);
                    } catch (JSONException exception) {
                        // An entry that fails to build is left out and the loop goes on.
                        Log.e(TAG, exception.getMessage());
                    }
                }

                // Replaces any earlier array as a whole, so items missing from antiItems disappear
                // from the set.
                antiSetSetting.put(TAG_ANTI_SET_ITEM_ITEMS, antiSetItemItems);
            } catch (JSONException exception) {
                Log.d(TAG, exception.getMessage());
            }
        }

        return antiSetSetting;
    }

    /**
     * Puts the set item under its name at the top level of the set, replacing any earlier entry.
     * Any null argument makes this a no-op.
     */
    public void updateAntiSetItem(JSONObject antiSetSetting,
                                  String antiSetItemName,
                                  JSONObject antiSetItemSetting) {
        if (DEBUG) Log.i(TAG, "updateAntigSetItem antiSetItemName = " + antiSetItemName);

        if (antiSetSetting != null && antiSetItemName != null && antiSetItemSetting != null) {
            if (DEBUG)
                Log.i(TAG, "1.antiSetItemName=" + antiSetItemName + ", antiSetItemSetting=" + antiSetItemSetting);
            try {
                antiSetSetting.put(antiSetItemName, antiSetItemSetting);
            } catch (JSONException exception) {
                Log.d(TAG, exception.getMessage());
            }
        }
    }

    public JSONObject updateAntiSetItemItems(JSONObject antiSetItemSetting, JSONArray items) {
        if (antiSetItemSetting != null) {
            try {
                // A null array is stored as an empty one, so later optJSONArray reads find an
                // array.
                antiSetItemSetting.put(TAG_ANTI_SET_ITEM_ITEMS,
                                       items == null ? new JSONArray() : items);
            } catch (JSONException exception) {
                Log.d(TAG, exception.getMessage());
            }
        }

        return antiSetItemSetting;
    }

    /**
     * Treats every key of the given object as an item name whose value is that item's setting, and
     * builds items through AntiItem.loadFromSetting. It reads the object's own keys, not the items
     * array. A key whose value is not an object throws and is skipped, as is a null load result.
     * Order follows the object's key iteration.
     */
    private List<AntiItem> getAntiItemList(JSONObject antiSetItemSetting) {
        Log.i(TAG, "getAntiItemList in: ");
        List<AntiItem> antiItems = new ArrayList<>();
        if (antiSetItemSetting != null) {
            Iterator<String> antiItemNames = antiSetItemSetting.keys();
            while (antiItemNames.hasNext()) {
                String antiItemName = antiItemNames.next();
                try {
                    JSONObject antiItemSetting = antiSetItemSetting.getJSONObject(antiItemName);
                    if (antiItemSetting != null) {
                        Log.d(TAG, "getAntiItemList item : " + antiItemSetting);
                        AntiItem antiItem = AntiItem.loadFromSetting(antiItemSetting, antiItemName);
                        if (antiItem != null) {
                            antiItems.add(antiItem);
                        }
                    }
                } catch (JSONException exception) {
                    Log.d(TAG, exception.getMessage());
                }
            }
        }
        Log.i(TAG, "getAntiItemList " + antiItems.toString());

        return antiItems;
    }

    public List<AntiItem> getAntiItems(JSONObject antiSetItemSetting) {
        return getAntiItemList(antiSetItemSetting);
    }

    /**
     * Serialises each item as {name: setting} in list order and replaces the items array, without
     * the substitution done in updateAntiSetItems. A null list makes it a no-op.
     */
    public JSONObject updateAntiSetItemItems(JSONObject antiSetItemSetting, List<AntiItem> antiItems) {
        if (antiSetItemSetting != null && antiItems != null) {
            try {
                JSONArray antiSetItems = new JSONArray();
                for (AntiItem antiItem : antiItems) {
                    JSONObject item = new JSONObject();
                    try {
                        item.put(antiItem.getItemName(), antiItem.getAntiItemSetting());
                        antiSetItems.put(item);
                    } catch (JSONException exception) {
                        Log.e(TAG, exception.getMessage());
                    }
                }
                antiSetItemSetting.put(TAG_ANTI_SET_ITEM_ITEMS, antiSetItems);
            } catch (JSONException exception) {
                Log.d(TAG, exception.getMessage());
            }
        }

        return antiSetItemSetting;
    }

    /**
     * Returns one entry per known item, in getAllAntiItems order. Each item's default setting has
     * any saved setting for that name merged over it. An item with no saved entry gets {name:
     * default setting}. Saved entries naming no known item are dropped. For example, known A and B
     * with saved [{B:x},{Z:y}] give [{A:defA},{B:merge(defB,x)}]. A null input gives null.
     */
    public JSONArray getAntiSetItemItems(JSONObject antiSetItemSetting) {
        JSONArray antiSetItemItems = null;

        if (antiSetItemSetting != null) {
            try {
                // optJSONArray gives null when the key is missing or not an array. The empty
                // replacement then makes every item fall back to its defaults.
                antiSetItemItems = antiSetItemSetting.optJSONArray(TAG_ANTI_SET_ITEM_ITEMS);
                if (antiSetItemItems == null) {
                    antiSetItemItems = new JSONArray();
                }

                JSONArray newAntiSetItemItems = new JSONArray();
                List<AntiItem> allAntiItems = getAllAntiItems();

                // Merge saved item settings over the defaults of every known item; unsaved items get their defaults
                for (AntiItem item : allAntiItems) {
                    if (item != null) {
                        boolean exist = false;
                        // Scans every saved entry without stopping at the first match, so each
                        // entry holding the name is merged and appended.
                        for (int index = 0; index < antiSetItemItems.length(); index++) {
                            try {
                                String itemName = item.getItemName();
                                JSONObject itemSetting = antiSetItemItems.getJSONObject(index);
                                if (itemSetting.has(itemName)) {
                                    JSONObject itemSettingJSONObject =  itemSetting.getJSONObject(itemName);
                                    // Writes the merge back into the saved entry object itself, so
                                    // the array inside the input setting changes too.
                                    itemSetting.put(itemName,
                                                    AntiItemSetting.mergeAntiSetting(item.getAntiItemSetting(),
                                                                                     itemSettingJSONObject));
                                    newAntiSetItemItems.put(itemSetting);
                                    exist = true;
                                }
                            } catch (JSONException exception) {
                                Log.d(TAG, exception.getMessage());
                            }
                        }

                        if (!exist) {
                            // JSONObject.put returns the object, so the entry is built in one
                            // expression. A JSONException here is outside the inner try and ends
                            // the whole rebuild.
                            newAntiSetItemItems.put(new JSONObject().put(item.getItemName(), item.getAntiItemSetting()));
                        }
                    }
                }

                antiSetItemItems = newAntiSetItemItems;

                Log.i(TAG, "getAntiSetItemItems : " + antiSetItemItems.toString());
            } catch (JSONException exception) {
                Log.d(TAG, exception.getMessage());
                // A failure discards the partly built array, so callers get null rather than a
                // short list.
                antiSetItemItems = null;
            }
        }

        return antiSetItemItems;
    }
}
