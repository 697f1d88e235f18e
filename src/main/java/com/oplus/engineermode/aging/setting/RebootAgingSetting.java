/*
 * Hands out one shared reboot aging setting object, created lazily under the class lock, that
 * reports reboot_aging as its aging item name.
 */
package com.oplus.engineermode.aging.setting;

public class RebootAgingSetting extends AgingItemSetting {
    private static final String TAG = "RebootAgingSetting";
    private static final boolean DEBUG = true;

    private static final String TAG_REBOOT_AGING = "reboot_aging";

    private static RebootAgingSetting sRebootAgingSetting;

    private RebootAgingSetting() {
    }

    /**
     * Synchronized so two threads calling at the same time cannot each create an instance.
     */
    public static synchronized RebootAgingSetting getInstance() {
        if (sRebootAgingSetting == null) {
            sRebootAgingSetting = new RebootAgingSetting();
        }
        return sRebootAgingSetting;
    }

    @Override
    public String getAgingItemName() {
        return TAG_REBOOT_AGING;
    }
}
