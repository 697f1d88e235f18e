/*
 * Lazily created singleton AgingItemSetting whose item name is the fixed key
 * "aging_uninitialized". AgingSetSettingManager appends that name as the last entry of every
 * item-name list it builds.
 */
package com.oplus.engineermode.aging.setting;

public class AgingUninitializedSetting extends AgingItemSetting {
    /**
     * Tag:Log.
     */
    private static final String TAG = "AgingUninitializedSetting";
    /**
     *  TAG: aging_uninitialized.
     */
    private static final String TAG_AGING_UNINITIALIZED = "aging_uninitialized";
    /**
     *  sAgingUninitializedSetting.
     */
    private static AgingUninitializedSetting sAgingUninitializedSetting;

    private AgingUninitializedSetting() {
        // do nothing.
    }

    /**
     * method:getInstance.
     * get AgingUninitializedSetting Instance
     * @return: sAgingUninitializedSetting
     */
    public static synchronized AgingUninitializedSetting getInstance() {
        // Synchronized, so concurrent first calls still create only one instance.
        if (sAgingUninitializedSetting == null) {
            sAgingUninitializedSetting = new AgingUninitializedSetting();
        }
        return sAgingUninitializedSetting;
    }
    /**
     * method:getAgingItemName
     * @return TAG_AGING_UNINITIALIZED
     */
    @Override
    public String getAgingItemName() {
        return TAG_AGING_UNINITIALIZED;
    }
}
