package com.oplus.engineermode.anti.anticase.sensor;

import com.oplus.engineermode.anti.settings.AntiItemSetting;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton of the sensor item "anti_item_sensor": its cycle count and the phone's sensors it
 * tests, every one selected.
 */
public class SensorAntiSetting extends AntiItemSetting {
    private static final String TAG_KEY = "anti_item_sensor";
    private static SensorAntiSetting sSensorAntiSetting;

    private SensorAntiSetting() {
    }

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
        for (EngineerSensorType type : EngineerSensorManager.getInstance().getFullSensorList()) {
            items.add(new SensorAntiSettingItem(type.name(), type, true));
        }
        return items;
    }

    @Override
    public String getAntiItemName() {
        return TAG_KEY;
    }
}
