/*
 * Reads and edits the per-sensor part of the sensor aging setting JSON. In that JSON,
 * aging_sensor_items is an array of one-key objects, each mapping a sensor short name to its item
 * setting. getSensorAgingItemSetting finds a sensor's entry. Each update method reads that entry,
 * sets one flag and writes it back through updateSensorAgingItemSetting, which replaces the
 * matching array element or appends a new one. getAllSensorAgingItems walks the device's full
 * sensor list, drops virtual sensors and turns every other sensor's entry into a SensorAgingItem.
 * The shared instance holds no sensor data; everything lives in the JSON passed in.
 */
package com.oplus.engineermode.aging.setting;

import android.text.TextUtils;

import com.oplus.engineermode.aging.setting.activity.sensor.SensorAgingItem;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.sensornew.sensor.EngineerSensor;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SensorAgingSetting extends AgingItemSetting {
    private static final String TAG = "SensorAgingSetting";
    private static final boolean DEBUG = true;

    private static final String TAG_SENSOR_AGING = "sensor_aging";
    private static final String TAG_AGING_SENSOR_ITEMS = "aging_sensor_items";
    private static final String TAG_AGING_SENSOR_ITEM_ENABLE = "aging_sensor_item_enable";
    private static final String TAG_NEED_SWITCH_SENSOR_DELAY = "need_switch_sensor_delay";

    private static SensorAgingSetting sSensorAgingSetting;

    private SensorAgingSetting() {
    }

    public static synchronized SensorAgingSetting getInstance() {
        if (sSensorAgingSetting == null) {
            sSensorAgingSetting = new SensorAgingSetting();
        }
        return sSensorAgingSetting;
    }

    /**
     * @param setting    the whole sensor aging setting json object, holding the
     *                   aging_sensor_items array
     * @param sensorName short name of the sensor
     * @return the item setting of the sensor, or an empty object if none is found
     */
    public JSONObject getSensorAgingItemSetting(JSONObject setting, String sensorName) {
        JSONObject itemSetting = new JSONObject();
        JSONArray jsonArray = null;
        try {
            // If aging_sensor_items is missing or not an array, getJSONArray throws; the exception
            // is logged and the empty default object is returned.
            jsonArray = setting.getJSONArray(TAG_AGING_SENSOR_ITEMS);
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }

        if (jsonArray != null) {
            JSONObject json;
            // Scans in array order and stops at the first element that has the sensor name as a
            // key, so a later duplicate entry for the same sensor is never read.
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    json = jsonArray.getJSONObject(i);
                    if (json != null && json.has(sensorName)) {
                        itemSetting = json.getJSONObject(sensorName);
                        break;
                    }
                } catch (JSONException e) {
                    // An element that is not an object, or whose sensor key maps to a non-object,
                    // is logged and skipped, and the scan moves on to the next element.
                    Log.i(TAG, e.getMessage());
                }
            }
        }

        Log.i(TAG, "getSensorAgingItemSetting sensorName[" + sensorName + "], setting:"
                + itemSetting.toString());
        return itemSetting;
    }

    /**
     * Replaces the entry of the sensor in aging_sensor_items with {SENSOR: sensor},
     * or appends it if the sensor has no entry yet.
     *
     * @param setting the whole sensor aging setting json object
     * @param SENSOR  short name of the sensor to update
     * @param sensor  the item setting of the sensor, like below:
     *                {
     *                "aging_sensor_item_enable": "true",
     *                "need_switch_sensor_delay": "false"
     *                }
     */
    private void updateSensorAgingItemSetting(JSONObject setting, String SENSOR, JSONObject sensor) {
        if(setting == null || sensor == null || TextUtils.isEmpty(SENSOR)){
            return;
        }

        JSONArray jsonArray = null;
        try {
            // Throws when the array is missing, so a setting without aging_sensor_items is left
            // unchanged rather than given a new array.
            jsonArray = setting.getJSONArray(TAG_AGING_SENSOR_ITEMS);

            if (jsonArray != null) {
                // Wrapper shaped like each array element: one key, the sensor short name, mapped
                // to its item setting.
                JSONObject json = new JSONObject();
                json.put(SENSOR, sensor);
                boolean sensorItemExist = false;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    if (item != null && item.has(SENSOR)) {
                        sensorItemExist = true;
                        // Overwrites only the first matching element in place, keeping the
                        // sensor's position; for example [{acc:{...}},{gyro:{...}}] updated for
                        // gyro replaces index 1 and the length stays 2.
                        jsonArray.put(i, json);
                        break;
                    }
                }

                if (!sensorItemExist) {
                    jsonArray.put(json);
                }
                setting.put(TAG_AGING_SENSOR_ITEMS, jsonArray);
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * @param setting : the item setting of one sensor (not the whole sensor aging setting)
     *                {
     *                "aging_sensor_item_enable": "true",
     *                "need_switch_sensor_delay": "false"
     *                }
     */
    public boolean isSensorAgingItemEnable(JSONObject setting) {
        // Null, or an item without the enable key, counts as enabled; for example {} gives true
        // and {"aging_sensor_item_enable": false} gives false.
        return setting == null || setting.optBoolean(TAG_AGING_SENSOR_ITEM_ENABLE, true);
    }

    public void updateSensorAgingSwitch(JSONObject setting, String SENSOR, boolean enable) {
        if (setting == null || TextUtils.isEmpty(SENSOR)) {
            return;
        }
        try {
            // Starts from the sensor's current item, or an empty object, so other keys survive;
            // for example {"need_switch_sensor_delay": true} with enable false is written back as
            // {"need_switch_sensor_delay": true, "aging_sensor_item_enable": false}.
            JSONObject sensor = getSensorAgingItemSetting(setting, SENSOR);
            sensor.put(TAG_AGING_SENSOR_ITEM_ENABLE, enable);
            updateSensorAgingItemSetting(setting, SENSOR, sensor);

        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * @param setting : the item setting of one sensor (not the whole sensor aging setting)
     *                {
     *                "aging_sensor_item_enable": "true",
     *                "need_switch_sensor_delay": "false"
     *                }
     */
    public boolean isNeedSwitchSensorDelay(JSONObject setting) {
        // Unlike the enable flag, null or a missing key means no delay.
        return setting != null && setting.optBoolean(TAG_NEED_SWITCH_SENSOR_DELAY, false);
    }

    public void updateNeedSwitchSensorDelay(JSONObject setting, String SENSOR, boolean switchDelay) {
        if (setting == null || TextUtils.isEmpty(SENSOR)) {
            return;
        }
        try {
            // Same read, set one key, write back sequence as updateSensorAgingSwitch, so the
            // item's enable flag is kept.
            JSONObject sensor = getSensorAgingItemSetting(setting, SENSOR);
            sensor.put(TAG_NEED_SWITCH_SENSOR_DELAY, switchDelay);
            updateSensorAgingItemSetting(setting, SENSOR, sensor);

        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }

    }


    /**
     * @param setting a json object of sensor aging setting : aging_settings->sensor_aging
     * @return List<SensorAgingItem>
     * @Description builds the sensor items for aging test, skipping virtual sensors.
     */
    public List<SensorAgingItem> getAllSensorAgingItems(JSONObject setting) {
        List<SensorAgingItem> supportedSensorItems = new ArrayList<SensorAgingItem>();
        if (setting != null) {
            // Items follow the order of the full sensor list, not the order of the JSON array.
            List<EngineerSensorType> sensorTypes = EngineerSensorManager.getInstance()
                    .getFullSensorList();
            JSONArray jsonArray = null;
            try {
                // Only the array's presence is checked; when it is missing the returned list is
                // empty even though sensors exist.
                jsonArray = setting.getJSONArray(TAG_AGING_SENSOR_ITEMS);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }

            if (jsonArray != null) {
                for (EngineerSensorType sensorType : sensorTypes) {
                    EngineerSensor engineerSensor = EngineerSensorManager.getInstance().getEngineerSensor(sensorType, false);
                    // Virtual sensors never get an item, whatever the JSON says about them.
                    if (engineerSensor.isVirtualSensor()) {
                        Log.i(TAG, "ignore virtual sensor " + engineerSensor.getSensorName());
                        continue;
                    }

                    String name = engineerSensor.getShortName();
                    // A sensor with no entry still gets an item built from the empty object, so it
                    // is enabled with no switch delay; each lookup rescans the whole array.
                    JSONObject itemSetting = getSensorAgingItemSetting(setting, name);
                    boolean isSensorAgingSwitchOn = isSensorAgingItemEnable(itemSetting);
                    boolean needSwitchSensorDelay = isNeedSwitchSensorDelay(itemSetting);
                    SensorAgingItem sensorAgingItem = new SensorAgingItem(name, sensorType, isSensorAgingSwitchOn, needSwitchSensorDelay);
                    sensorAgingItem.setItemSetting(itemSetting);
                    supportedSensorItems.add(sensorAgingItem);
                }
            }
        }

        Log.i(TAG, "getAllSensorAgingItems : " + Arrays.toString(supportedSensorItems.toArray()));
        return supportedSensorItems;
    }

    @Override
    public String getAgingItemName() {
        return TAG_SENSOR_AGING;
    }
}
