/*
 * Reads and writes the battery temperature range used by thermal aging, kept under one key of the
 * setting JSON object, with 55 as the fallback.
 */
package com.oplus.engineermode.aging.setting;

import com.oplus.engineermode.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ThermalAgingSetting extends AgingItemSetting {
    private static final String TAG = "ThermalAgingSetting";

    private static final String TAG_THERMAL_AGING = "thermal_aging";
    private static final String TAG_BATTERY_TEMPERATURE_RANGE = "battery_temperature_range";
    /**
     * Returned both for a null setting and for a setting without battery_temperature_range.
     */
    private static final int DEFAULT_BATTERY_TEMPERATURE_RANGE = 55;

    private static ThermalAgingSetting sThermalAgingSetting;

    private ThermalAgingSetting() {
    }

    public static synchronized ThermalAgingSetting getInstance() {
        if (sThermalAgingSetting == null) {
            sThermalAgingSetting = new ThermalAgingSetting();
        }
        return sThermalAgingSetting;
    }

    public int getBatteryTemperatureRange(JSONObject setting) {
        return setting != null ? setting.optInt(TAG_BATTERY_TEMPERATURE_RANGE, DEFAULT_BATTERY_TEMPERATURE_RANGE) : DEFAULT_BATTERY_TEMPERATURE_RANGE;
    }

    /**
     * @param newTemperatureRange new battery temperature range
     */
    public void updateBatteryTemperatureRange(JSONObject setting, int newTemperatureRange) {
        try {
            if (setting != null) {
                // Stored as given with no range check, so a later get returns exactly this value
                // instead of 55.
                setting.put(TAG_BATTERY_TEMPERATURE_RANGE, newTemperatureRange);
            }
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
    }

    @Override
    public String getAgingItemName() {
        return TAG_THERMAL_AGING;
    }
}
