/*
 * Exposes the pixel aging item's per-round duration and its item type from a JSONObject the caller
 * supplies. The duration is read and written through the per-round duration helpers that this
 * class calls on itself but does not define.
 */
package com.oplus.engineermode.aging.setting;

import org.json.JSONObject;

public class PixelWorksAgingSetting extends AgingItemSetting {
    private static final String TAG = "PixelWorksSetting";
    private static final String TAG_AGING_PIXELWORKS = "pixel_aging";

    private static final int DEFAULT_Pixel_AGING_DURATION = 117;
    private static final String TAG_AGING_ITEM_TYPE = "aging_item_type";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads; the lock is taken only while the field is still null.
     */
    private static volatile PixelWorksAgingSetting sPixelWorksAgingSetting = null;

    private PixelWorksAgingSetting() {
    }

    public static PixelWorksAgingSetting getInstance() {
        if (null == sPixelWorksAgingSetting) {
            synchronized (PixelWorksAgingSetting.class) {
                if (null == sPixelWorksAgingSetting) {
                    sPixelWorksAgingSetting = new PixelWorksAgingSetting();
                }
            }
        }
        return sPixelWorksAgingSetting;
    }

    @Override
    public String getAgingItemName() {
        return TAG_AGING_PIXELWORKS;
    }

    /**
     * Any stored duration of zero or less is treated as unset, so 0 or -5 both yield the default
     * of 117.
     */
    public int getPixelAgingDuration(JSONObject agingItem) {
        if (agingItem != null) {
            int duration = getAgingItemDurationPerRound(agingItem);
            if (duration > 0) {
                return duration;
            }
        }
        return DEFAULT_Pixel_AGING_DURATION;
    }

    public void updatePixelAgingDuration(JSONObject agingItem, int duration) {
        if (agingItem != null) {
            updateAgingItemDurationPerRound(agingItem, duration);
        }
    }

    /**
     * Static, unlike the other accessors, so it needs no instance; it returns "new" when the
     * object is null or the key is missing.
     */
    public static String getAgingItemType(JSONObject agingItem) {
        String type = "new";
        if (agingItem != null) {
            type = agingItem.optString(TAG_AGING_ITEM_TYPE, "new");
        }
        return type;
    }
}
