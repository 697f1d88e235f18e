/*
 * Supplies the item name "aging_initialized" to the base setting logic, so its default setting
 * comes from aging_initialized.json under the aging config root; one lazily created instance
 * serves every caller.
 */
package com.oplus.engineermode.aging.setting;

public class AgingInitializedSetting extends AgingItemSetting {
    private static final String TAG = "AgingInitializedSetting";

    private static final String TAG_AGING_INIT = "aging_initialized";

    private static AgingInitializedSetting sAgingInitializedSetting;

    private AgingInitializedSetting() {
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized AgingInitializedSetting getInstance() {
        if (sAgingInitializedSetting == null) {
            sAgingInitializedSetting = new AgingInitializedSetting();
        }
        return sAgingInitializedSetting;
    }

    @Override
    public String getAgingItemName() {
        return TAG_AGING_INIT;
    }
}
