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

/**
 * Same per-sensor entry handling as the sensor aging setting, under the "sensor_hw_check_aging"
 * name, plus a per-round timeout.
 */
public class SensorHwCheckAgingSetting extends AgingItemSetting {
    private static final String TAG = "SensorHwCheckAgingSetting";
    private static final boolean DEBUG = true;

    private static final String TAG_SENSOR_FROGROUND_AGING = "sensor_hw_check_aging";
    private static final String TAG_AGING_TIMEOUT_PER_ROUND = "aging_timeout_per_round";
    private static final String TAG_AGING_SENSOR_ITEMS = "aging_sensor_items";
    private static final String TAG_AGING_SENSOR_ITEM_ENABLE = "aging_sensor_item_enable";
    private static final String TAG_NEED_SWITCH_SENSOR_DELAY = "need_switch_sensor_delay";

    private static SensorHwCheckAgingSetting mSensorHwCheckAgingSetting;

    /**
     * Created lazily under the class lock, so concurrent first calls through this accessor share
     * one instance.
     */
    public static synchronized SensorHwCheckAgingSetting getInstance() {
        if (mSensorHwCheckAgingSetting == null) {
            mSensorHwCheckAgingSetting = new SensorHwCheckAgingSetting();
        }
        return mSensorHwCheckAgingSetting;
    }

    /**
     * @param setting    the whole sensor hw check aging setting json object, holding the
     *                   aging_sensor_items array
     * @param sensorName short name of the sensor
     * @return the item setting of the sensor, or an empty object if none is found
     */
    public JSONObject getSensorAgingItemSetting(JSONObject setting, String sensorName) {
        // Starts as an empty object, so a missing array or sensor still yields an object that
        // callers can put values into.
        JSONObject itemSetting = new JSONObject();
        JSONArray jsonArray = null;
        try {
            jsonArray = setting.getJSONArray(TAG_AGING_SENSOR_ITEMS);
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }

        if (jsonArray != null) {
            JSONObject json;
            // Only the first entry holding sensorName counts, and later duplicates are ignored. An
            // element that is not an object throws, is logged and is skipped.
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    json = jsonArray.getJSONObject(i);
                    if (json != null && json.has(sensorName)) {
                        // This is the stored nested object, not a copy, so writing to it changes
                        // setting directly.
                        itemSetting = json.getJSONObject(sensorName);
                        break;
                    }
                } catch (JSONException e) {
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
     * @param setting the whole sensor hw check aging setting json object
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
            // Throws when the array is absent, so nothing is written. The array must already exist
            // for an update to take effect.
            jsonArray = setting.getJSONArray(TAG_AGING_SENSOR_ITEMS);

            if (jsonArray != null) {
                // A fresh wrapper replaces the whole matching entry, so any other keys in that
                // entry are dropped.
                JSONObject json = new JSONObject();
                json.put(SENSOR, sensor);
                boolean sensorItemExist = false;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    if (item != null && item.has(SENSOR)) {
                        sensorItemExist = true;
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
        // Opt-out: a null setting or a missing key counts as enabled. The strings "true" and
        // "false" are accepted as well.
        return setting == null || setting.optBoolean(TAG_AGING_SENSOR_ITEM_ENABLE, true);
    }

    public void updateSensorAgingSwitch(JSONObject setting, String SENSOR, boolean enable) {
        if (setting == null || TextUtils.isEmpty(SENSOR)) {
            return;
        }
        try {
            // If the sensor has no entry yet, this is a new empty object and the update appends
            // it. The value is stored as a boolean.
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
        // Opt-in: a null setting or a missing key means no delay switch.
        return setting != null && setting.optBoolean(TAG_NEED_SWITCH_SENSOR_DELAY, false);
    }

    public void updateNeedSwitchSensorDelay(JSONObject setting, String SENSOR, boolean switchDelay) {
        if (setting == null || TextUtils.isEmpty(SENSOR)) {
            return;
        }
        try {
            JSONObject sensor = getSensorAgingItemSetting(setting, SENSOR);
            sensor.put(TAG_NEED_SWITCH_SENSOR_DELAY, switchDelay);
            updateSensorAgingItemSetting(setting, SENSOR, sensor);

        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }

    }


    /**
     * @param setting a json object of sensor hw check aging setting
     * @return List<SensorAgingItem>
     * @Description builds the sensor items for aging test, skipping virtual sensors.
     */
    public List<SensorAgingItem> getAllSensorAgingItems(JSONObject setting) {
        List<SensorAgingItem> mSupportedSensorItems = new ArrayList<>();
        if (setting != null) {
            List<EngineerSensorType> sensorTypes = EngineerSensorManager.getInstance()
                    .getFullSensorList();
            JSONArray jsonArray = null;
            try {
                jsonArray = setting.getJSONArray(TAG_AGING_SENSOR_ITEMS);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }

            if (jsonArray != null) {
                // The order follows the full sensor list. A sensor missing from the array still
                // gets an enabled item with no delay, and virtual sensors never appear.
                for (EngineerSensorType sensorType : sensorTypes) {
                    EngineerSensor engineerSensor = EngineerSensorManager.getInstance().getEngineerSensor(sensorType, false);
                    if (engineerSensor.isVirtualSensor()) {
                        Log.i(TAG, "ignore virtual sensor " + engineerSensor.getSensorName());
                        continue;
                    }

                    String name = engineerSensor.getShortName();
                    JSONObject itemSetting = getSensorAgingItemSetting(setting, name);
                    boolean isSensorAgingSwitchOn = isSensorAgingItemEnable(itemSetting);
                    boolean needSwitchSensorDelay = isNeedSwitchSensorDelay(itemSetting);
                    SensorAgingItem sensorAgingItem = new SensorAgingItem(name, sensorType, isSensorAgingSwitchOn, needSwitchSensorDelay);
                    sensorAgingItem.setItemSetting(itemSetting);
                    mSupportedSensorItems.add(sensorAgingItem);
                }
            }
        }

        Log.i(TAG, "getAllSensorAgingItems : " + Arrays.toString(mSupportedSensorItems.toArray()));
        return mSupportedSensorItems;
    }

    /**
     * Fallback used when setting is null or has no "aging_timeout_per_round".
     */
    private static final int DEFAULT_AGING_TIMEOUT_PER_ROUND = 150;

    /**
     * @param setting a json object of sensor hw check aging setting
     * @return sensor aging timeout per round
     */
    public int getSensorForeAgingTimeOutPerRound(JSONObject setting) {
        // A stored value is returned as is, with no range check.
        return setting != null ? setting.optInt(TAG_AGING_TIMEOUT_PER_ROUND, DEFAULT_AGING_TIMEOUT_PER_ROUND) : DEFAULT_AGING_TIMEOUT_PER_ROUND;
    }

    /**
     * @param setting a json object of sensor hw check aging setting
     * @param timeout new sensor aging timeout per round
     */
    public void updateSensorAgingTimeOutPerRound(JSONObject setting, int timeout) {
        // The timeout is stored without validation, and a null setting is ignored.
        try {
            if (setting != null) {
                setting.put(TAG_AGING_TIMEOUT_PER_ROUND, timeout);
            }
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
    }

    @Override
    public String getAgingItemName() {
        return TAG_SENSOR_FROGROUND_AGING;
    }
}
