/*
 * Holds one aging set: its enable switch, summary, per-round duration, cycle count, flags, the
 * JSON setting it came from and two lists of aging items. loadFromSetting reads each field from a
 * JSON setting through the AgingSetItemSetting singleton, and it drops a set that has no enabled
 * foreground item. The enable and duration setters write their change back into the held JSON
 * object, so the object and its setting stay in step. Sets made by the short constructor hold no
 * setting and no item lists, so those setters only change the field.
 */
package com.oplus.engineermode.aging.agingset;

import android.text.TextUtils;

import com.oplus.engineermode.aging.setting.AgingSetItemSetting;
import com.oplus.engineermode.utils.Log;

import java.util.List;

import org.json.JSONObject;

public class AgingSetItem {
    private static final String TAG = "AgingSetItem";

    protected boolean mItemEnable;
    protected String mItemName;
    protected String mItemSummary;
    protected int mItemDurationPer;
    protected int mItemCycleTimes;
    /**
     * loadFromSetting always passes false here, so only the short constructor can make a reserve
     * set.
     */
    protected boolean mReserveItem;
    protected boolean mFinalItem;
    private boolean mNeedForceInterrupt;
    /**
     * The JSON object that setItemEnable and setItemDurationPer write into; null for sets made by
     * the short constructor.
     */
    private JSONObject mItemSetting;

    private List<AgingItem> mBackgroundAgingItems;
    private List<AgingItem> mForegroundAgingItems;

    public AgingSetItem(boolean itemEnable, String itemName, String itemSummary, int itemDurationPer,
                        int itemCycleTimes, boolean reserverItem, boolean needForceInterrupt,
                        JSONObject itemSetting, List<AgingItem> backgroundAgingItems, List<AgingItem> foregroundAgingItems,
                        boolean finalItem) {
        this.mItemEnable = itemEnable;
        this.mItemName = itemName;
        this.mItemSummary = itemSummary;
        this.mItemDurationPer = itemDurationPer;
        this.mItemCycleTimes = itemCycleTimes;
        this.mReserveItem = reserverItem;
        this.mItemSetting = itemSetting;
        this.mNeedForceInterrupt = needForceInterrupt;
        this.mBackgroundAgingItems = backgroundAgingItems;
        this.mForegroundAgingItems = foregroundAgingItems;
        this.mFinalItem = finalItem;
    }

    /**
     * Builds a placeholder set that is disabled, runs one cycle of zero duration and has no
     * setting or item lists, so getItemSummary falls back to itemSummary and setters persist
     * nothing.
     */
    public AgingSetItem(String itemName, String itemSummary, boolean reserverItem) {
        this.mItemEnable = false;
        this.mItemName = itemName;
        this.mItemSummary = itemSummary;
        this.mItemDurationPer = 0;
        this.mItemCycleTimes = 1;
        this.mReserveItem = reserverItem;
    }

    /**
     * Returns null when the name is empty, the setting is null, or no foreground item is enabled;
     * otherwise every field is read from the setting.
     */
    public static AgingSetItem loadFromSetting(JSONObject setting, String settingName) {
        if (TextUtils.isEmpty(settingName) || (null == setting)) {
            return null;
        }

        boolean itemEnable = AgingSetItemSetting.getInstance().isAgingSetItemEnable(setting);
        String agingSummary = AgingSetItemSetting.getInstance().getAgingSetItemSummary(setting);
        int durationPerRound = AgingSetItemSetting.getInstance().getAgingSetItemDurationPerRound(setting);
        int cycleTimes = AgingSetItemSetting.getInstance().getAgingSetItemCycleTimes(setting);
        boolean isLastAgingItem = AgingSetItemSetting.getInstance().isAgingSetItemFinal(setting);
        boolean needForceInterrupt = AgingSetItemSetting.getInstance().isAgingSetItemNeedForceInterrupt(setting);
        List<AgingItem> backgroundAgingItems = AgingSetItemSetting.getInstance().getBackgroundAgingItems(setting);
        List<AgingItem> foregroundAgingItems = AgingSetItemSetting.getInstance().getForegroundAgingItems(setting);

        boolean hasForegroundAgingItem = false;
        // Only foreground items decide whether the set is kept; enabled background items alone do
        // not.
        for (AgingItem agingItem : foregroundAgingItems) {
            if (agingItem.isItemEnable()) {
                hasForegroundAgingItem = true;
                break;
            }
        }
        if (!hasForegroundAgingItem) {
            Log.i(TAG, "empty aging set, agingSetItemName = " + settingName);
            return null;
        }

        // settingName becomes the item name and the setting itself is kept, so later setter calls
        // write back into it.
        return new AgingSetItem(itemEnable, settingName, agingSummary, durationPerRound, cycleTimes,
                false, needForceInterrupt, setting, backgroundAgingItems, foregroundAgingItems, isLastAgingItem);
    }

    public boolean isItemEnable() {
        return mItemEnable;
    }

    /**
     * The switch is saved to the setting only when one is held; otherwise only the field changes.
     */
    public void setItemEnable(boolean itemEnable) {
        this.mItemEnable = itemEnable;
        if (null != mItemSetting) {
            AgingSetItemSetting.getInstance().updateAgingSetItemSwitch(mItemSetting, mItemEnable);
        }
    }

    public String getItemName() {
        return mItemName;
    }

    /**
     * When a foreground list exists, the summary is built from the enabled items and mItemSummary
     * is ignored. Enabled items "CPU" and "LCD" plus a disabled "GPS" give "CPU LCD", because trim
     * drops the trailing space; with no enabled item the result is an empty string. Only a null
     * list falls back to the stored summary.
     */
    public String getItemSummary() {
        List<AgingItem> holderAgingItems = getForegroundAgingItems();
        if (null != holderAgingItems) {
            StringBuilder summaryBuilder = new StringBuilder();
            for (AgingItem agingItem : holderAgingItems) {
                if (agingItem.isItemEnable()) {
                    summaryBuilder.append(agingItem.getItemSummary()).append(" ");
                }
            }
            return summaryBuilder.toString().trim();
        }

        return mItemSummary;
    }

    public int getItemDurationPer() {
        return mItemDurationPer;
    }

    public void setItemDurationPer(int itemDurationPer) {
        this.mItemDurationPer = itemDurationPer;
        if (null != mItemSetting) {
            AgingSetItemSetting.getInstance().updateAgingSetItemDurationPerRound(mItemSetting, mItemDurationPer);
        }
    }

    public int getItemCycleTimes() {
        return mItemCycleTimes;
    }

    public boolean isReserveItem() {
        return mReserveItem;
    }

    public boolean isFinalItem() {
        return mFinalItem;
    }

    public boolean isNeedForceInterrupt() {
        return mNeedForceInterrupt;
    }

    /**
     * Unlike the enable and duration setters, this change is not written back to the setting.
     */
    public void setNeedForceInterrupt(boolean needForceInterrupt) {
        this.mNeedForceInterrupt = needForceInterrupt;
    }

    public JSONObject getItemSetting() {
        return mItemSetting;
    }

    /**
     * Swaps the object that later setter calls write into; the fields are not reloaded from it.
     */
    public void setItemSetting(JSONObject itemSetting) {
        this.mItemSetting = itemSetting;
    }

    public List<AgingItem> getBackgroundAgingItems() {
        return mBackgroundAgingItems;
    }

    public List<AgingItem> getForegroundAgingItems() {
        return mForegroundAgingItems;
    }

    @Override
    public String toString() {
        // Leaves out the setting, both item lists and the final flag.
        return "AgingSetItem{"
                + "mItemEnable=" + mItemEnable
                + ", mItemName='" + mItemName + '\''
                + ", mItemSummary='" + mItemSummary + '\''
                + ", mItemDurationPer=" + mItemDurationPer
                + ", mItemCycleTimes=" + mItemCycleTimes
                + ", mReserveItem=" + mReserveItem
                + ", mNeedForceInterrupt=" + mNeedForceInterrupt
                + '}';
    }
}
