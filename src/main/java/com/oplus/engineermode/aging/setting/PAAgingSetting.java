/*
 * Holds the PA aging item's single option, a channel switch delay, which is read from and written
 * into a JSONObject the caller supplies through a lazily created singleton.
 */
package com.oplus.engineermode.aging.setting;

import com.oplus.engineermode.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PAAgingSetting extends AgingItemSetting {
    private static final String TAG = "PAAgingSetting";

    private static final String TAG_PA_AGING = "pa_aging";
    private static final String TAG_CHANNEL_SWITCH_DELAY = "channel_switch_delay";

    private static final int DEFAULT_CHANNEL_SWITCH_DELAY = 8;

    private static PAAgingSetting sPAAgingSetting = null;

    private PAAgingSetting() {
    }

    public static synchronized PAAgingSetting getInstance() {
        if (sPAAgingSetting == null) {
            sPAAgingSetting = new PAAgingSetting();
        }

        return sPAAgingSetting;
    }

    @Override
    public String getAgingItemName() {
        return TAG_PA_AGING;
    }

    /**
     * optInt yields 8 when the object is null, the key is missing or the value is not numeric; a
     * numeric string such as "5" reads as 5.
     */
    public int getChannelSwitchDelay(JSONObject paSettings) {
        if (paSettings != null) {
            return paSettings.optInt(TAG_CHANNEL_SWITCH_DELAY, DEFAULT_CHANNEL_SWITCH_DELAY);
        } else {
            return DEFAULT_CHANNEL_SWITCH_DELAY;
        }
    }

    /**
     * Writes in place; a null object is ignored, and a JSONException is only logged, never
     * rethrown.
     */
    public void updateChannelSwitchDelay(JSONObject paSettings, int delay) {
        if (paSettings != null) {
            try {
                paSettings.put(TAG_CHANNEL_SWITCH_DELAY, delay);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }
}
