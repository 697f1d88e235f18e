/*
 * Represents one anti test item: name, id, enable flag, summary, per-round duration, cycle
 * figures, state and mode flags, alongside the JSON setting object they came from. loadFromSetting
 * builds an item by reading every field out of that JSON through AntiItemSetting helpers. Several
 * setters then write the new value back into the same JSON when it is present, keeping the object
 * and the fields in step, while setItemExclusive and setInterruptItem change only the field. clone
 * returns a copy whose JSON can be edited without touching the original's.
 */
package com.oplus.engineermode.anti.antiset;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.oplus.engineermode.aging.setting.AgingItemSetting;
import com.oplus.engineermode.anti.constant.AntiState;
import com.oplus.engineermode.anti.settings.AntiItemSetting;
import com.oplus.engineermode.utils.Log;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AntiItem implements Cloneable {

    private static final String TAG = "AntiItem";

    private String mItemName;
    private int mItemID;
    private boolean mItemEnable;
    private String mItemSummary;
    private int mItemDurationPerRound;
    private int mItemCycleTimes;
    private boolean mIsItemExclusive;
    /**
     * Shared by reference with whoever passed it in, so setter writes here are visible to every
     * holder of the same object.
     */
    private JSONObject mAntiItemSetting;
    /**
     * Held as the AntiState constant's name rather than the enum, and turned back into the enum by
     * getAntiState.
     */
    private String mAntiState;
    private int mAntiCycleCount;     // cycle count
    private boolean mIsExternalItem;
    private boolean mIsHideItem;
    private boolean mIsInterruptItem;
    private boolean mIsHideSetting;

    /**
     * Sets only the name and enable flag; the other fields keep Java defaults and there is no JSON
     * setting, so the setters' JSON writes are skipped and getAntiState reports READY.
     */
    public AntiItem(String title, boolean enable) {
        mItemName = title;
        mItemEnable = enable;
    }

    public AntiItem(
            String antiItemName, int antiItemID, boolean enable, String antiItemSummary,
            int antiItemDurationPerRound, int antiItemCycleTimes, int antiCycleCount,
            String antiState, boolean isExclusive, boolean isExternalItem, boolean isHideItem,
            boolean interruptible, boolean hideSetting, JSONObject antiItemSetting) {
        mItemName = antiItemName;
        mItemID = antiItemID;
        mItemEnable = enable;
        mItemSummary = antiItemSummary;
        mItemDurationPerRound = antiItemDurationPerRound;
        mItemCycleTimes = antiItemCycleTimes;
        mIsItemExclusive = isExclusive;
        mAntiItemSetting = antiItemSetting;
        mAntiState = antiState;
        mAntiCycleCount = antiCycleCount;
        mIsExternalItem = isExternalItem;
        mIsHideItem = isHideItem;
        mIsInterruptItem = interruptible;
        mIsHideSetting = hideSetting;
    }

    /**
     * itemName comes from the caller, not from the JSON, and the JSON object itself is kept as the
     * item's setting.
     */
    public static AntiItem loadFromSetting(JSONObject antiSetting, String itemName) {
        // An empty or null name or a null setting yields null instead of an item, so callers must
        // handle null.
        if (TextUtils.isEmpty(itemName) || antiSetting == null) {
            return null;
        }
        final boolean enable = AntiItemSetting.isAntiItemEnable(antiSetting);
        final int itemId = AntiItemSetting.getAntiID(antiSetting);
        final String itemSummary = AntiItemSetting.getAntiItemSummary(antiSetting);
        final int duration = AntiItemSetting.getAntiItemDurationPerRound(antiSetting);
        final int cycleTimes = AntiItemSetting.getAntiItemCycleTimes(antiSetting);
        final int cycleCount = AntiItemSetting.getAntiItemCycleCount(antiSetting);
        final boolean isExclusive = AntiItemSetting.isAntiItemExclusiveItem(antiSetting);
        // Converted to its enum name to match the string field.
        final String antiState = AntiItemSetting.getAntiItemState(antiSetting).name();
        final boolean isExternalItem = AntiItemSetting.isAntiItemExternalItem(antiSetting);
        final boolean isHideItem = AntiItemSetting.isAntiItemHide(antiSetting);
        final boolean interruptible = AntiItemSetting.isInterruptMode(antiSetting);
        final boolean hideSetting = AntiItemSetting.isHideSetting(antiSetting);
        return new AntiItem(itemName, itemId, enable, itemSummary, duration,
                cycleTimes, cycleCount, antiState, isExclusive, isExternalItem,
                isHideItem, interruptible, hideSetting, antiSetting);
    }

    public String getItemName() {
        return mItemName;
    }

    public String getAntiItemLocalizedName(Context context) {
        if (!TextUtils.isEmpty(mItemName)) {
            try {
                // For a name such as "lcd", the resource looked up is the string
                // "anti_item_title_lcd" in this app's package.
                final String title = String.format(Locale.US, "anti_item_title_%s", mItemName);
                final Resources resources = context.getResources();
                // getIdentifier returns 0 when no such string exists, and getString(0) then
                // throws, so the catch below falls through to returning the raw item name.
                return context.getString(resources.getIdentifier(title, "string",
                        context.getPackageName()));
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
        }
        // Also reached for an empty name, so the result is null when mItemName is null.
        return mItemName;
    }

    public int getItemID() {
        return mItemID;
    }

    public boolean isItemEnable() {
        return mItemEnable;
    }

    public void setItemEnable(boolean enable) {
        mItemEnable = enable;
        // Mirrors the change into the JSON setting when there is one; the other JSON-backed
        // setters follow the same pattern.
        if (mAntiItemSetting != null) {
            AntiItemSetting.setAntiItemEnable(mAntiItemSetting, mItemEnable);
        }
    }

    public boolean isHideSetting() {
        return mIsHideSetting;
    }

    public String getItemSummary() {
        return mItemSummary;
    }

    public int getItemDurationPerRound() {
        return mItemDurationPerRound;
    }

    public void setItemDurationPerRound(int duration) {
        mItemDurationPerRound = duration;
        if (mAntiItemSetting != null) {
            AntiItemSetting.updateAntiItemDurationPerRound(mAntiItemSetting, mItemDurationPerRound);
        }
    }

    public void setItemCycleTimes(int cycleTimes) {
        mItemCycleTimes = cycleTimes;
        if (mAntiItemSetting != null) {
            AntiItemSetting.updateAntiItemCycleTimes(mAntiItemSetting, mItemCycleTimes);
        }
    }

    public boolean isItemExclusive() {
        return mIsItemExclusive;
    }

    public void setItemExclusive(boolean exclusive) {
        mIsItemExclusive = exclusive;
    }

    public boolean isExternalItem() {
        return mIsExternalItem;
    }

    public JSONObject getAntiItemSetting() {
        return mAntiItemSetting;
    }

    public void setAntiItemSetting(JSONObject antiItemSetting) {
        mAntiItemSetting = antiItemSetting;
    }

    public AntiState getAntiState() {
        if (!TextUtils.isEmpty(mAntiState)) {
            // Null or empty text yields READY; valueOf throws IllegalArgumentException if the
            // stored text isn't the name of an AntiState constant.
            return AntiState.valueOf(mAntiState);
        } else {
            return AntiState.READY;
        }
    }

    public void setAntiState(AntiState state) {
        AntiState oldAntiState = getAntiState();
        // The field moves only to a state declared later in AntiState; asking for an earlier or
        // equal state leaves the field as it is.
        if (state.ordinal() > oldAntiState.ordinal()) {
            mAntiState = state.name();
        }

        if (mAntiItemSetting != null) {
            AntiItemSetting.updateAntiItemState(mAntiItemSetting, state);
        }
    }

    public int getAntiCycleCount() {
        return mAntiCycleCount;
    }

    public void setAntiCycleCount(int antiCycleCount) {
        mAntiCycleCount = antiCycleCount;
        if (mAntiItemSetting != null) {
            AgingItemSetting.updateAgingItemCycleCount(mAntiItemSetting, mAntiCycleCount);
        }
    }

    public boolean isHideItem() {
        return mIsHideItem;
    }

    public boolean isInterruptItem() {
        return mIsInterruptItem;
    }

    public void setInterruptItem(boolean isInterruptItem) {
        mIsInterruptItem = isInterruptItem;
    }


    @Override
    public String toString() {
        return "AntiItem{" +
                "mItemName='" + mItemName + '\'' +
                ", mItemID=" + mItemID +
                ", mItemEnable=" + mItemEnable +
                ", mItemSummary='" + mItemSummary + '\'' +
                ", mItemDurationPerRound=" + mItemDurationPerRound +
                ", mItemCycleTimes=" + mItemCycleTimes +
                ", mIsItemExclusive=" + mIsItemExclusive +
                ", mAntiState=" + mAntiState +
                ", mAntiCycleCount=" + mAntiCycleCount +
                ", mIsExternalItem=" + mIsExternalItem +
                ", mIsInterruptItem=" + mIsInterruptItem +
                ", mIsHideSetting = " + mIsHideSetting +
                '}';
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so without the next step the copy would share the
        // JSON setting with the original.
        AntiItem antiItem = (AntiItem) super.clone();
        JSONObject settings = antiItem.getAntiItemSetting();
        if (settings != null) {
            try {
                // Round-tripping through text gives an independent JSONObject; if parsing fails,
                // the copy keeps sharing the original object.
                antiItem.setAntiItemSetting(new JSONObject(settings.toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return antiItem;
    }
}
