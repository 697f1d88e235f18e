/*
 * Lazily created shared instance whose only specific behaviour is naming the DDR anti item with
 * the key anti_item_ddr; getInstance is synchronized.
 */
package com.oplus.engineermode.anti.anticase.ddr;

import com.oplus.engineermode.anti.settings.AntiItemSetting;

public class DDRAntiItemSetting extends AntiItemSetting {
    private static final String TAG_KEY = "anti_item_ddr";
    private static DDRAntiItemSetting antiItemSetting;

    private DDRAntiItemSetting() {
        // Do nothing
    }

    public static synchronized DDRAntiItemSetting getInstance() {
        if (antiItemSetting == null) {
            antiItemSetting = new DDRAntiItemSetting();
        }
        return antiItemSetting;
    }

    @Override
    public String getAntiItemName() {
        return TAG_KEY;
    }
}
