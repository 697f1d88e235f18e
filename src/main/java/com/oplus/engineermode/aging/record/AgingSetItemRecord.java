/*
 * Extends an aging-set item with run progress: the current cycle count, the aging state, and start
 * and end time stamps. Each of these setters also writes the new value into the item's setting
 * JSON through the AgingSetItemSetting singleton, so the object and the stored setting stay in
 * step. loadFromRecord goes the other way, reading every field out of a setting object. The state
 * only advances, following the declaration order of AgingState.
 */
package com.oplus.engineermode.aging.record;

import android.text.TextUtils;

import com.oplus.engineermode.aging.agingset.AgingItem;
import com.oplus.engineermode.aging.agingset.AgingSetItem;
import com.oplus.engineermode.aging.constant.AgingState;
import com.oplus.engineermode.aging.setting.AgingSetItemSetting;
import com.oplus.engineermode.aging.utils.TimeStampUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * AgingSetItemRecord stands for aging item of aging set
 */
public class AgingSetItemRecord extends AgingSetItem {
    private static final String TAG = "AgingSetItemRecord";
    /**
     * These four fields are the in-memory copy of values also kept in the item setting; change
     * them only through the setters so the setting is updated too.
     */
    private int mItemCycleCount;
    private String mAgingState;
    private String mAgingItemTimeStamp;
    private String mAgingItemEndTimeStamp;

    /**
     * Constructor
     * @param enable           item enable
     * @param name             item name
     * @param timeStamp        aging set item record time stamp
     * @param endTimeStamp     aging set item record end time stamp
     * @param summary          item summary
     * @param duration         item duration per round
     * @param cycleTimes       item cycle times
     * @param cycleCount       item current cycle count
     * @param reserveItem      item reserve flag
     * @param needForceInterrupt item need force interrupt flag
     * @param agingState       item aging state
     * @param itemSetting      item setting
     * @param bgItems          background aging items
     * @param fgItems          foreground aging items
     * @param isFinal          item final flag
     */
    public AgingSetItemRecord(boolean enable, String name, String timeStamp, String endTimeStamp, String summary, int duration,
                              int cycleTimes, int cycleCount, boolean reserveItem, boolean needForceInterrupt,
                              String agingState, JSONObject itemSetting, List<AgingItem> bgItems,
                              List<AgingItem> fgItems, boolean isFinal) {
        // The superclass keeps the configuration fields; only the record-specific progress fields
        // are assigned here.
        super(enable, name, summary, duration, cycleTimes, reserveItem, needForceInterrupt,
                itemSetting, bgItems, fgItems, isFinal);
        mAgingItemTimeStamp = timeStamp;
        mAgingItemEndTimeStamp = endTimeStamp;
        mItemCycleCount = cycleCount;
        mAgingState = agingState;
    }

    /**
     * Returns null when the name is empty or the setting is null. Otherwise every value is taken
     * from the setting object itself, and that same object becomes the item setting that later
     * setters update.
     */
    public static AgingSetItemRecord loadFromRecord(JSONObject itemSetting, String recordItemName) {
        if (TextUtils.isEmpty(recordItemName) || itemSetting == null) {
            return null;
        }
        boolean enable = AgingSetItemSetting.getInstance().isAgingSetItemEnable(itemSetting);
        int duration = AgingSetItemSetting.getInstance().getAgingSetItemDurationPerRound(itemSetting);
        int cycleTimes = AgingSetItemSetting.getInstance().getAgingSetItemCycleTimes(itemSetting);
        int cycleCount = AgingSetItemSetting.getInstance().getAgingSetItemCycleCount(itemSetting);
        String summary = AgingSetItemSetting.getInstance().getAgingSetItemSummary(itemSetting);
        String agingItemTimeStamp = AgingSetItemSetting.getInstance().getAgingSetItemTimeStamp(itemSetting);
        String agingItemEndTimeStamp = AgingSetItemSetting.getInstance().getAgingSetItemEndTimeStamp(itemSetting);
        boolean needForceInterrupt = AgingSetItemSetting.getInstance().isAgingSetItemNeedForceInterrupt(itemSetting);
        String agingState = AgingSetItemSetting.getInstance().getAgingSetItemState(itemSetting);
        List<AgingItem> bgItems = AgingSetItemSetting.getInstance().getBackgroundAgingItems(itemSetting);
        List<AgingItem> fgItems = AgingSetItemSetting.getInstance().getForegroundAgingItems(itemSetting);
        boolean isFinal = AgingSetItemSetting.getInstance().isAgingSetItemFinal(itemSetting);
        // A loaded record is never flagged as a reserve item, whatever the setting holds.
        return new AgingSetItemRecord(enable, recordItemName, agingItemTimeStamp, agingItemEndTimeStamp,
                summary, duration, cycleTimes, cycleCount, false, needForceInterrupt,
                agingState, itemSetting, bgItems, fgItems, isFinal);
    }

    public int getItemCycleCount() {
        return mItemCycleCount;
    }

    /**
     * Write-through: the cycle count is also stored into the setting when one is present.
     */
    public void setItemCycleCount(int cycleCount) {
        mItemCycleCount = cycleCount;
        if (getItemSetting() != null) {
            AgingSetItemSetting.getInstance().updateAgingSetItemCycleCount(getItemSetting(), mItemCycleCount);
        }
    }

    public AgingState getAgingState() {
        return AgingState.valueOf(mAgingState);
    }

    /**
     * With no current state any value is accepted. Otherwise a state is taken only if its ordinal
     * is higher: at ordinal 2, a request for ordinal 1 or 2 leaves the state unchanged.
     */
    public void setAgingState(AgingState agingState) {
        if (mAgingState != null) {
            AgingState originState = AgingState.valueOf(mAgingState);
            // Only move the AgingState forward, by enum order
            if (agingState.ordinal() > (originState.ordinal())) {
                mAgingState = agingState.name();
            }
        } else {
            mAgingState = agingState.name();
        }
        if (getItemSetting() != null) {
            // The resulting state, changed or not, is written back to the setting, re-parsed from
            // the stored name.
            AgingSetItemSetting.getInstance().updateAgingSetItemState(getItemSetting(), AgingState.valueOf(mAgingState));
        }
    }

    public String getAgingItemTimeStamp() {
        return mAgingItemTimeStamp;
    }

    public void setAgingItemTimeStamp(String timeStamp) {
        mAgingItemTimeStamp = timeStamp;
        // Write-through to the setting, as with the cycle count.
        if (getItemSetting() != null) {
            AgingSetItemSetting.getInstance().updateAgingSetItemTimeStamp(getItemSetting(), mAgingItemTimeStamp);
        }
    }

    public String getAgingItemEndTimeStamp() {
        return mAgingItemEndTimeStamp;
    }

    public void setAgingItemEndTimeStamp(String endTimeStamp) {
        mAgingItemEndTimeStamp = endTimeStamp;
        // Write-through to the setting, as with the start stamp.
        if (getItemSetting() != null) {
            AgingSetItemSetting.getInstance().updateAgingSetItemEndTimeStamp(getItemSetting(), mAgingItemEndTimeStamp);
        }
    }

    /**
     * Computed from the two stamps on each call; the long from getDuration is narrowed to int.
     */
    public int getAgingSetItemDuration() {
        return (int) TimeStampUtils.getDuration(getAgingItemTimeStamp(), getAgingItemEndTimeStamp());
    }

    @Override
    public String toString() {
        // Lists both the base-class fields and the progress fields; the setting and the item lists
        // are omitted.
        return "AgingSetItemRecord{"
                + "mItemEnable="
                + mItemEnable
                + ", mItemName='"
                + mItemName + '\''
                + ", mItemSummary='"
                + mItemSummary + '\''
                + ", mItemDurationPer="
                + mItemDurationPer
                + ", mItemCycleTimes="
                + mItemCycleTimes
                + ", mReserveItem="
                + mReserveItem
                + ", mFinalItem="
                + mFinalItem
                + ", mItemCycleCount="
                + mItemCycleCount
                + ", mAgingState='"
                + mAgingState + '\''
                + ", mAgingItemTimeStamp='"
                + mAgingItemTimeStamp + '\''
                + ", mAgingItemEndTimeStamp='"
                + mAgingItemEndTimeStamp + '\''
                + '}';
    }
}
