/*
 * Reads and writes the breath light aging switch delay stored under "breath_light_switch_delay" in
 * a JSONObject the caller supplies. The item name is "breath_light_aging", and one lazily created,
 * synchronized instance is shared by all callers.
 */
package com.oplus.engineermode.aging.setting;

import com.oplus.engineermode.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class BreathLightAgingSetting extends AgingItemSetting {
    /**
     * TAG.
     */
    private static final String TAG = "BreathLightAgingSetting";
    /**
     * TAG:breath_light_aging
     */
    private static final String TAG_BREATH_LIGHT_AGING = "breath_light_aging";
    /**
     * breath_light_switch_delay.
     */
    private static final String TAG_BREATH_LIGHT_SWITCH_DELAY = "breath_light_switch_delay";
    /**
     * Default Switch Delay.
     */
    private static final int DEFAULT_BREATH_LIGHT_SWITCH_DELAY = 50;
    /**
     * breathlightagingsetting, static.
     */
    private static BreathLightAgingSetting sBreathLightAgingSetting;

    private BreathLightAgingSetting() {
        //do nothing
    }

    public static synchronized BreathLightAgingSetting getInstance() {
        if (sBreathLightAgingSetting == null) {
            sBreathLightAgingSetting = new BreathLightAgingSetting();
        }
        return sBreathLightAgingSetting;
    }

    /**
     * method:getBreathLightSwitchDelay.
     * @param  breathLightSwitchDelay :The Setting of BreathLightAging.
     * @return: breathLightSwitchDelay
     */
    public int getBreathLightSwitchDelay(JSONObject breathLightSwitchDelay) {
        // Despite its name, the parameter is the whole breath light setting object, and the local
        // backLightSwitchDelay holds the breath light value. The default is 50 when the object is
        // null or the key is missing or not numeric, so {} gives 50.
        int backLightSwitchDelay = DEFAULT_BREATH_LIGHT_SWITCH_DELAY;
        if (breathLightSwitchDelay != null) {
            backLightSwitchDelay =
                    breathLightSwitchDelay.
                            optInt(TAG_BREATH_LIGHT_SWITCH_DELAY,
                                    DEFAULT_BREATH_LIGHT_SWITCH_DELAY);
        }
        return backLightSwitchDelay;
    }

    /**
     * method:updateBreathLightSwitchDelay.
     * @param breathlightsetting :The Setting of BreathLightAging.
     * @param breathlightswitchdelay :The SwitchDelay of BreathLightAging.
     */
    public void updateBreathLightSwitchDelay(JSONObject breathlightsetting, int breathlightswitchdelay) {
        // A null object is ignored. Otherwise the delay replaces any stored value without a range
        // check, and a JSONException is only logged.
        if (breathlightsetting != null) {
            try {
                breathlightsetting.put(TAG_BREATH_LIGHT_SWITCH_DELAY, breathlightswitchdelay);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    @Override
    public String getAgingItemName() {
        return TAG_BREATH_LIGHT_AGING;
    }
}
