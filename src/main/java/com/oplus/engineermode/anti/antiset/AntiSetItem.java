/*
 * Holds one anti set item: its name, per-round duration, cycle count and force-interrupt flag,
 * plus the JSON setting it was read from and the list of anti items. The static factory reads
 * these values through the AntiSetItemSetting singleton. It refuses to build an item unless at
 * least one anti item is enabled. Changing the per-round duration writes through to the held JSON
 * setting, while setNeedForceInterrupt and setItemSetting only change this object.
 */
package com.oplus.engineermode.anti.antiset;

import android.text.TextUtils;

import com.oplus.engineermode.anti.settings.AntiSetItemSetting;

import java.util.List;

import org.json.JSONObject;

public class AntiSetItem {
    private static final String TAG = "AntiSetItem";

    protected String mItemName;
    protected String mItemSummary;
    protected int mItemDurationPer;
    protected int mItemCycleTimes;
    protected boolean mReserveItem;
    protected boolean mFinalItem;
    /**
     * JSON object the values were read from; setItemDurationPer writes changes back into it, and
     * it may be null when the constructor is called directly.
     */
    private JSONObject mItemSetting;
    private boolean mNeedForceInterrupt;
    private List<AntiItem> mAntiItems;

    public AntiSetItem(String itemName, int durationPer, int cycleTimes, boolean reserve,
                       boolean needForceInterrupt, JSONObject setting,
                       List<AntiItem> antiItems) {
        mItemName = itemName;
        mItemDurationPer = durationPer;
        mItemCycleTimes = cycleTimes;
        mReserveItem = reserve;
        mItemSetting = setting;
        mNeedForceInterrupt = needForceInterrupt;
        mAntiItems = antiItems;
    }

    /**
     * Returns null when the name is empty, the setting is null, or none of the items from
     * AntiSetItemSetting.getAllAntiItems is enabled. The anti items come from that shared call
     * rather than from setting, and the result is never marked as a reserve item.
     */
    public static AntiSetItem loadFromSetting(JSONObject setting, String itemName) {
        if (TextUtils.isEmpty(itemName) || setting == null) {
            return null;
        }

        int itemDurationPer = AntiSetItemSetting.getInstance().getAntiSetItemDurationPerRound(setting);
        int itemCycleTimes = AntiSetItemSetting.getInstance().getAntiSetItemCycleTimes(setting);
        boolean needForceInterrupt = AntiSetItemSetting.getInstance().isAntiSetItemNeedForceInterrupt(setting);
        List<AntiItem> antiItems = AntiSetItemSetting.getInstance().getAllAntiItems();
        boolean enable = false;
        for (AntiItem item : antiItems) {
            if (item.isItemEnable()) {
                enable = true;
                break;
            }
        }
        if (!enable) {
            return null;
        }

        return new AntiSetItem(itemName, itemDurationPer, itemCycleTimes, false,
                needForceInterrupt, setting, antiItems);
    }

    public String getItemName() {
        return mItemName;
    }

    public String getItemSummary() {
        return mItemSummary;
    }

    public int getItemDurationPer() {
        return mItemDurationPer;
    }

    /**
     * Keeps the field and the JSON setting in step; with no setting held, only the field changes.
     */
    public void setItemDurationPer(int itemDurationPer) {
        mItemDurationPer = itemDurationPer;
        if (mItemSetting != null) {
            AntiSetItemSetting.getInstance().updateAntiSetItemDurationPerRound(mItemSetting, itemDurationPer);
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
     * Unlike setItemDurationPer, this changes only the field and not the held JSON setting.
     */
    public void setNeedForceInterrupt(boolean needForceInterrupt) {
        mNeedForceInterrupt = needForceInterrupt;
    }

    public List<AntiItem> getAntiItems() {
        return mAntiItems;
    }

    public JSONObject getItemSetting() {
        return mItemSetting;
    }

    public void setItemSetting(JSONObject itemSetting) {
        mItemSetting = itemSetting;
    }

    @Override
    public String toString() {
        return "AntiSetItem{ " +
                ", mItemName ='" + mItemName + '\'' +
                ", mItemSummary ='" + mItemSummary + '\'' +
                ", mItemDurationPer = " + mItemDurationPer +
                ", mItemCycleTimes = " + mItemCycleTimes +
                ", mReserveItem = " + mReserveItem +
                ", mNeedForceInterrupt = " + mNeedForceInterrupt +
                '}';
    }
}
