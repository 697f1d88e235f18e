/*
 * Models one aging test item as cached fields backed by its setting JSONObject. loadFromSetting
 * reads every field from that JSON through AgingItemSetting. Most setters write the new value back
 * into the same object, so changes reach whoever else holds it. The cached aging state is kept as
 * an enum name and only advances. clone gives the copy its own re-parsed JSON so that edits to one
 * item do not leak into the other.
 */
package com.oplus.engineermode.aging.agingset;

import android.content.Context;
import android.text.TextUtils;

import com.oplus.engineermode.aging.constant.AgingState;
import com.oplus.engineermode.aging.setting.AgingItemSetting;
import com.oplus.engineermode.utils.Log;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class AgingItem implements Cloneable {
    private static final String TAG = "AgingItem";

    private String mItemName;
    private int mItemID;
    private boolean mItemEnable;
    private String mItemSummary;
    private int mItemDurationPerRound;
    private int mItemCycleTimes;
    private boolean mIsItemExclusive;
    private boolean mIsExternalItem;
    private boolean mIsHideItem;
    private boolean mIsInterruptItem;
    /**
     * Shared by reference with whoever supplied it; the write-through setters mutate this object
     * in place.
     */
    private JSONObject mAgingItemSetting;
    /**
     * Enum constant name rather than the enum; null or empty reads as READY in getAgingState.
     */
    private String mAgingState;
    private int mAgingCycleCount;

    /**
     * Leaves the setting null, so setters only change fields and getAgingState reports READY until
     * a state is set.
     */
    public AgingItem(String itemName, boolean itemEnable) {
        mItemName = itemName;
        mItemEnable = itemEnable;
    }

    public AgingItem(String itemName, int itemID, boolean itemEnable,
                     String itemSummary, int itemDurationPerRound, int itemCycleTimes,
                     int agingCycleCount, String agingState, boolean isItemExclusive,
                     JSONObject itemSetting, boolean isExternalItem, boolean isHideItem,
                     boolean isInterruptItem) {
        mItemName = itemName;
        mItemID = itemID;
        mItemEnable = itemEnable;
        mItemSummary = itemSummary;
        mItemDurationPerRound = itemDurationPerRound;
        mItemCycleTimes = itemCycleTimes;
        mIsItemExclusive = isItemExclusive;
        mAgingItemSetting = itemSetting;
        mAgingState = agingState;
        mAgingCycleCount = agingCycleCount;
        mIsExternalItem = isExternalItem;
        mIsHideItem = isHideItem;
        mIsInterruptItem = isInterruptItem;
    }

    /**
     * Returns null for an empty name or a null setting. The item keeps the passed JSONObject
     * itself, so later setter calls update that same object.
     */
    public static AgingItem loadFromSetting(JSONObject agingItemSetting, String itemName) {
        AgingItem agingItem = null;
        if (!TextUtils.isEmpty(itemName) && agingItemSetting != null) {
            boolean itemEnable = AgingItemSetting.isAgingItemEnable(agingItemSetting);
            int itemID = AgingItemSetting.getAgingItemID(agingItemSetting);
            String itemSummary = AgingItemSetting.getAgingItemSummary(agingItemSetting);
            int itemDurationPerRound = AgingItemSetting.getAgingItemDurationPerRound(agingItemSetting);
            int itemCycleTimes = AgingItemSetting.getAgingItemCycleTimes(agingItemSetting);
            int agingCycleCount = AgingItemSetting.getAgingItemCycleCount(agingItemSetting);
            boolean isItemExclusive = AgingItemSetting.isAgingItemExclusiveItem(agingItemSetting);
            String agingState = AgingItemSetting.getAgingItemState(agingItemSetting).name();
            boolean isExternalItem = AgingItemSetting.isAgingItemExternalItem(agingItemSetting);
            boolean isHideItem = AgingItemSetting.isAgingItemHide(agingItemSetting);
            boolean isInterruptItem = AgingItemSetting.isInterruptMode(agingItemSetting);
            agingItem = new AgingItem(itemName, itemID, itemEnable, itemSummary,
                    itemDurationPerRound, itemCycleTimes, agingCycleCount, agingState,
                    isItemExclusive, agingItemSetting, isExternalItem, isHideItem, isInterruptItem);
        }
        return agingItem;
    }

    public String getItemName() {
        return mItemName;
    }

    /**
     * Looks up a string resource named aging_item_title_ plus the item name; item wlan resolves
     * aging_item_title_wlan. A missing resource yields identifier 0, getString then throws, and
     * the raw item name is returned. An empty name skips the lookup.
     */
    public String getAgingItemLocalizedName(final Context context) {
        if (!TextUtils.isEmpty(mItemName)) {
            try {
                String stringKey = String.format(Locale.US, "aging_item_title_%s", mItemName);
                return context.getString(context.getResources().getIdentifier(stringKey,
                        "string", context.getPackageName()));
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
        }
        return mItemName;
    }

    public int getItemID() {
        return mItemID;
    }

    public boolean isItemEnable() {
        return mItemEnable;
    }

    /**
     * Updates the field and, when a setting is attached, the switch stored in that JSON.
     */
    public void setItemEnable(boolean mItemEnable) {
        this.mItemEnable = mItemEnable;
        if (mAgingItemSetting != null) {
            AgingItemSetting.updateAgingItemSwitch(mAgingItemSetting, mItemEnable);
        }
    }

    public String getItemSummary() {
        return mItemSummary;
    }

    public int getItemDurationPerRound() {
        return mItemDurationPerRound;
    }

    public void setItemDurationPerRound(int mItemDurationPerRound) {
        this.mItemDurationPerRound = mItemDurationPerRound;
        if (mAgingItemSetting != null) {
            AgingItemSetting.updateAgingItemDurationPerRound(mAgingItemSetting, mItemDurationPerRound);
        }
    }

    public int getItemCycleTimes() {
        return mItemCycleTimes;
    }

    public void setItemCycleTimes(int mItemCycleTimes) {
        this.mItemCycleTimes = mItemCycleTimes;
        if (mAgingItemSetting != null) {
            AgingItemSetting.updateAgingItemCycleTimes(mAgingItemSetting, mItemCycleTimes);
        }
    }

    public boolean isItemExclusive() {
        return mIsItemExclusive;
    }

    /**
     * Unlike the write-through setters, this and setInterruptItem change only the field, so the
     * setting JSON keeps its old value.
     */
    public void setItemExclusive(boolean itemExclusive) {
        mIsItemExclusive = itemExclusive;
    }

    public boolean isExternalItem() {
        return mIsExternalItem;
    }

    public JSONObject getAgingItemSetting() {
        return mAgingItemSetting;
    }

    /**
     * Replaces the backing JSON without re-reading any cached field, so the getters keep their
     * earlier values.
     */
    public void setAgingItemSetting(JSONObject mAgingItemSetting) {
        this.mAgingItemSetting = mAgingItemSetting;
    }

    /**
     * A name that matches no constant makes valueOf throw IllegalArgumentException.
     */
    public AgingState getAgingState() {
        if (!TextUtils.isEmpty(mAgingState)) {
            return AgingState.valueOf(mAgingState);
        } else {
            return AgingState.READY;
        }
    }

    /**
     * The cached state only moves to a higher ordinal, but the setting JSON always receives the
     * requested state, so the two can differ after a backward move. Example: with the cache at
     * ordinal 3, a request for ordinal 1 leaves the field at 3 while the JSON takes the ordinal-1
     * state. agingState must be non-null, because name() is called on it first.
     */
    public void setAgingState(AgingState agingState) {
        AgingState lastAgingState = getAgingState();
        Log.i(TAG, String.format(Locale.US, "setAgingState [%s], getAgingState [%s]",
                agingState.name(), lastAgingState.name()));
        if (agingState.ordinal() > lastAgingState.ordinal()) {
            mAgingState = agingState.name();
        }
        if (mAgingItemSetting != null) {
            AgingItemSetting.updateAgingItemState(mAgingItemSetting, agingState);
        }
    }

    public int getAgingCycleCount() {
        return mAgingCycleCount;
    }

    public void setAgingCycleCount(int agingCycleCount) {
        this.mAgingCycleCount = agingCycleCount;
        if (mAgingItemSetting != null) {
            AgingItemSetting.updateAgingItemCycleCount(mAgingItemSetting, mAgingCycleCount);
        }
    }

    public boolean isHideItem() {
        return mIsHideItem;
    }

    public boolean isInterruptItem() {
        return mIsInterruptItem;
    }

    public void setInterruptItem(boolean mIsInterruptItem) {
        this.mIsInterruptItem = mIsInterruptItem;
    }

    /**
     * Omits mIsHideItem and the setting JSON.
     */
    @Override
    public String toString() {
        return "AgingItem{"
                + "mItemName='" + mItemName + '\''
                + ", mItemID=" + mItemID
                + ", mItemEnable=" + mItemEnable
                + ", mItemSummary='" + mItemSummary + '\''
                + ", mItemDurationPerRound=" + mItemDurationPerRound
                + ", mItemCycleTimes=" + mItemCycleTimes
                + ", mIsItemExclusive=" + mIsItemExclusive
                + ", mAgingState=" + mAgingState
                + ", mAgingCycleCount=" + mAgingCycleCount
                + ", mIsExternalItem=" + mIsExternalItem
                + ", mIsInterruptItem=" + mIsInterruptItem
                + '}';
    }

    /**
     * super.clone copies fields shallowly, which would leave both items sharing one JSONObject;
     * re-parsing its text gives the copy an independent one. If parsing fails, the error is logged
     * and the clone keeps sharing the original JSON.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        AgingItem agingItem = (AgingItem) super.clone();
        JSONObject itemSetting = agingItem.getAgingItemSetting();
        if (itemSetting != null) {
            try {
                itemSetting = new JSONObject(itemSetting.toString());
                agingItem.setAgingItemSetting(itemSetting);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
        return agingItem;
    }
}
