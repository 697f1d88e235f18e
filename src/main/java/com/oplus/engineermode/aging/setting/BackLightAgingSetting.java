/*
 * Reads and writes the backlight aging switch delay stored under "back_light_switch_delay" in a
 * JSONObject the caller supplies. The item name is "back_light_aging", and a single lazily created
 * instance is shared.
 */
package com.oplus.engineermode.aging.setting;

import com.oplus.engineermode.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class BackLightAgingSetting extends AgingItemSetting {
    /**
     * Tag:LOG.
     */
    private static final String TAG = "BackLightAgingSetting";
    /**
     * TAG:back_light_aging.
     */
    private static final String TAG_BACK_LIGHT_AGING = "back_light_aging";
    /**
     * TAG:back_light_switch_delay.
     */
    private static final String TAG_BACK_LIGHT_SWITCH_DELAY = "back_light_switch_delay";
    /**
     * Default Switch Delay.
     */
    private static final int DEFAULT_BACK_LIGHT_SWITCH_DELAY = 5;
    /**
     * static sBackLightAgingSetting.
     */
    private static BackLightAgingSetting sBackLightAgingSetting;

    private BackLightAgingSetting() {
        // do nothing.
    }

    public static synchronized BackLightAgingSetting getInstance() {
        if (sBackLightAgingSetting == null) {
            sBackLightAgingSetting = new BackLightAgingSetting();
        }
        return sBackLightAgingSetting;
    }

    public int getBackLightSwitchDelay(JSONObject backlightSetting) {
        // Returns 5 when the object is null, and optInt also falls back to 5 when the key is
        // missing or its value cannot be read as a number. For example,
        // {"back_light_switch_delay":8} gives 8 and {} gives 5.
        int backLightSwitchDelay = DEFAULT_BACK_LIGHT_SWITCH_DELAY;
        if (backlightSetting != null) {
            backLightSwitchDelay = backlightSetting.
                    optInt(TAG_BACK_LIGHT_SWITCH_DELAY, DEFAULT_BACK_LIGHT_SWITCH_DELAY);
        }
        return backLightSwitchDelay;
    }

    /**
     * method:updateBackLightSwitchDelay.
     * @param backlightSetting  : The Setting of backlight .
     * @param seconds : The Seconds of backlight  set.
     */
    public void updateBackLightSwitchDelay(JSONObject backlightSetting, int seconds) {
        // A null object is ignored. Otherwise any existing value is overwritten, with no range
        // check on seconds, and a JSONException is only logged.
        if (backlightSetting != null) {
            try {
                backlightSetting.put(TAG_BACK_LIGHT_SWITCH_DELAY, seconds);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    @Override
    public String getAgingItemName() {
        return TAG_BACK_LIGHT_AGING;
    }
}
