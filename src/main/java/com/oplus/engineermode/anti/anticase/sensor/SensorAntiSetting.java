/*
 * Singleton that reads and writes the sensor item's part of the anti settings JSON. The cycle
 * count comes from the base class. The sensor list always comes from the engineer sensor manager's
 * full list, and the setting only decides each sensor's selected flag, kept under
 * "anti_sensor_selected" and keyed by the sensor type's enum name. A sensor missing from that map
 * counts as selected, so a fresh setting selects every sensor.
 */
package com.oplus.engineermode.anti.anticase.sensor;

import com.oplus.engineermode.anti.settings.AntiItemSetting;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton of the sensor item "anti_item_sensor": its cycle count and the phone's sensors, each
 * selected unless its setting's "anti_sensor_selected" object maps the sensor's name to false.
 */
public class SensorAntiSetting extends AntiItemSetting {
    private static final String TAG = "SensorAntiSetting";
    private static final String TAG_KEY = "anti_item_sensor";
    private static final String TAG_SENSOR_SELECTED = "anti_sensor_selected";
    private static SensorAntiSetting sSensorAntiSetting;

    private SensorAntiSetting() {
    }

    /**
     * Synchronized so that two threads calling first at the same time can't create two instances.
     */
    public static synchronized SensorAntiSetting getInstance() {
        if (sSensorAntiSetting == null) {
            sSensorAntiSetting = new SensorAntiSetting();
        }
        return sSensorAntiSetting;
    }

    public int getSensorAntiNameCycleTimes(JSONObject antiSetting) {
        return getAntiItemCycleTimes(antiSetting);
    }

    public List<SensorAntiSettingItem> getAllSensorAnitItems(JSONObject antiSetting) {
        List<SensorAntiSettingItem> items = new ArrayList<>();
        // A null setting, or one without the map, leaves every sensor selected.
        JSONObject selected = antiSetting != null ? antiSetting.optJSONObject(TAG_SENSOR_SELECTED) : null;
        for (EngineerSensorType type : EngineerSensorManager.getInstance().getFullSensorList()) {
            // The item's name is the enum name, the same key updateSensorSelected writes; a type
            // whose name maps to false is unselected, and every other type is selected.
            items.add(new SensorAntiSettingItem(type.name(), type,
                    selected == null || selected.optBoolean(type.name(), true)));
        }
        return items;
    }

    /**
     * Changes the given object in place and returns that same object; a null setting comes back
     * null with nothing written. A JSONException from put is only logged.
     */
    public JSONObject updateSensorSelected(JSONObject antiSetting, String sensorName, boolean select) {
        try {
            if (antiSetting != null) {
                JSONObject selected = antiSetting.optJSONObject(TAG_SENSOR_SELECTED);
                if (selected == null) {
                    selected = new JSONObject();
                    // The new map is attached to the setting before it is filled, so the put below
                    // lands inside the setting.
                    antiSetting.put(TAG_SENSOR_SELECTED, selected);
                }
                selected.put(sensorName, select);
            }
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
        return antiSetting;
    }

    @Override
    public String getAntiItemName() {
        return TAG_KEY;
    }
}
