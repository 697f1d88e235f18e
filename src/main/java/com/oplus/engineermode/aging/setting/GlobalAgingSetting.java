/*
 * Keeps the global aging options. It loads them as the "global" object from a JSON file, lets
 * callers read or change single options in that object, and writes the whole object back. The
 * usual order is getGlobalAgingSetting first, then any update methods on the returned object, then
 * updateGlobalAgingSetting. The update methods only change memory, so nothing reaches the file
 * until that last call. Each getter returns a fixed default when the object is null or lacks the
 * key. The class also collects subsystem names from a sysfs directory and stores a chosen subset
 * of names as a JSON array.
 */
package com.oplus.engineermode.aging.setting;

import android.text.TextUtils;

import com.oplus.engineermode.aging.setting.activity.global.SubSystemDumpItem;
import com.oplus.engineermode.aging.utils.AgingSettingFileImpl;
import com.oplus.engineermode.util.FileOperationHelper;
import com.oplus.engineermode.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalAgingSetting {
    /**
     * Key of the JSON array holding the titles of the subsystems whose dump switch is on.
     */
    private static final String TAG_AGING_SUB_SYSTEM_OPTION = "aging_sub_sys_option";
    /**
     * getAllSubSystemModule reads a name file inside each child directory of this path.
     */
    private static final String SUB_SYSTEM_DUMP_SWITCH_ROOT_PATH = "/sys/bus/msm_subsys/devices";
    private static final String TAG_AGING_LOG_OPTION = "aging_log_option";
    private static final String TAG_BATTERY_I2C_ERROR_MONITOR = "battery_i2c_err_monitor";
    private static final String TAG_BATTERY_PARALLEL_ERROR_MONITOR = "battery_parallel_err_monitor";
    private static final String TAG_BATTERY_FUEL_GAUGE_STUCK = "battery_fuel_gauge_stuck";
    private static final String TAG_BATTERY_GAUGE_SOC_JUMP = "battery_gauge_soc_jump";
    private static final String TAG_DEVICE_CALIBRATION_DATA_VERIFY = "verify_device_cali_data";
    private static final String TAG_AGING_ENVIRONMENT_CHECK = "aging_environment_check";
    private static final String TAG_AGING_LOG_SWITCH = "aging_log_switch";
    private static final String TAG_AGING_LOG_SWITCH_AFTER_AGING = "aging_log_switch_off_after_aging";
    private static final String TAG_AGING_DUMP_SWITCH = "aging_dump_switch";
    private static final String TAG_AGING_DUMP_SWITCH_AFTER_AGING = "aging_dump_switch_off_after_aging";
    private static final String TAG_AGING_SUB_SYSTEM_DUMP_SWITCH = "aging_sub_sys_dump_switch";
    private static final String TAG_HIGH_TEMPERATURE_LIMIT = "high_temp_limit";
    private static final String TAG_BATTERY_CAPACITY_LIMIT = "battery_capacity_limit";
    private static final String TAG_AGING_BATTERY_TEMPERATURE_MAX = "aging_battery_temperature_max";
    private static final String TAG_AGING_BATTERY_CAPACITY_MIN = "aging_battery_capacity_min";
    private static final String TAG_AGING_WAIT_FOR_CONFIRM_TIMEOUT = "aging_wait_for_confirm_timeout";
    /**
     * Wrapper key for the file: the object written by updateGlobalAgingSetting has this as its
     * only top-level key, and getAgingItemName returns the same string.
     */
    private static final String TAG_GLOBAL_AGING_SETTING = "global";
    private static final String TAG_AGING_CHARGER_PLUGIN = "aging_charger_plugin";
    private static final String GLOBAL_AGING_SETTING_FILE_NAME = "global.json";

    /**
     * Defaults for the numeric getters. They are plain numbers, and no unit or range is checked
     * anywhere in this class.
     */
    private static final int DEFAULT_HIGH_TEMPERATURE_LIMIT = 55;
    private static final int DEFAULT_BATTERY_CAPACITY_LIMIT = 60;
    private static final int DEFAULT_AGING_BATTERY_TEMPERATURE_MAX = 40;
    private static final int DEFAULT_AGING_BATTERY_CAPACITY_MIN = 30;
    private static final int DEFAULT_AGING_WAIT_FOR_CONFIRM_TIMEOUT = 30;
    private static final boolean DEFAULT_AGING_CHARGER_PLUGIN = true;

    private static final String TAG = "GlobalAgingSetting";
    private static final boolean DEBUG = true;

    /**
     * The shared instance. It declares no instance fields, so all option state lives in the
     * JSONObject that callers pass around.
     */
    private static GlobalAgingSetting sGlobalAgingSetting;

    private GlobalAgingSetting() {

    }

    /**
     * Builds the single instance on first use. The method is synchronized so that concurrent first
     * calls cannot create two instances.
     */
    public static synchronized GlobalAgingSetting getInstance() {
        if (sGlobalAgingSetting == null) {
            sGlobalAgingSetting = new GlobalAgingSetting();
        }
        return sGlobalAgingSetting;
    }

    /**
     * The external file is used whenever it exists, and the internal file is read only when it
     * does not. If the chosen file gives empty text, fails to parse, or has no "global" object,
     * the method returns a new empty object and never null, so every getter then yields its
     * default. An external file that exists but is broken does not fall back to the internal one.
     */
    public JSONObject getGlobalAgingSetting() {
        JSONObject jsonObject;
        File agingSettingFile = new File(AgingSettingFileImpl.getExternalAgingSetConfigRootFile(), GLOBAL_AGING_SETTING_FILE_NAME);
        File defaultAgingSettingFile = new File(AgingSettingFileImpl.getInternalAgingSetConfigRootFile(), GLOBAL_AGING_SETTING_FILE_NAME);
        String fileText;
        if (!agingSettingFile.exists()) {
            fileText = FileOperationHelper.readFile(TAG, defaultAgingSettingFile);
        } else {
            fileText = FileOperationHelper.readFile(TAG, agingSettingFile);
        }
        if ((!TextUtils.isEmpty(fileText))) {
            try {
                JSONObject agingJSONObject = new JSONObject(fileText);
                jsonObject = agingJSONObject.getJSONObject(TAG_GLOBAL_AGING_SETTING);
                return jsonObject;
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
        return new JSONObject();
    }

    /**
     * Always writes to the external location, so after the first save getGlobalAgingSetting no
     * longer reads the internal file. The object is wrapped as {"global": ...} to match the read
     * path. A null object writes nothing.
     */
    public void updateGlobalAgingSetting(JSONObject jsonObject) {
        if (jsonObject != null) {
            File globalAgingSettingFile = new File(AgingSettingFileImpl.getExternalAgingSetConfigRootFile(), GLOBAL_AGING_SETTING_FILE_NAME);
            // Creates any missing directories. If mkdirs fails, the failure is only logged and the
            // write is still attempted.
            if (!globalAgingSettingFile.getParentFile().isDirectory()) {
                if (!globalAgingSettingFile.getParentFile().mkdirs()) {
                    Log.e(TAG, "updateGlobalAgingSetting mkdir failed");
                }
            }
            JSONObject agingJSONObject = new JSONObject();
            try {
                agingJSONObject.put(TAG_GLOBAL_AGING_SETTING, jsonObject);
                // Replaces the whole file with the serialized wrapper. Any other top-level keys
                // that an earlier file held are not carried over.
                FileOperationHelper.writeStringToFileSilent(TAG, globalAgingSettingFile.getAbsolutePath(), agingJSONObject.toString());
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    /**
     * optInt gives 55 when the key is missing or not numeric. It also accepts numeric strings and
     * truncates fractions, so a stored 55.9 reads as 55.
     */
    public int getHighTemperatureLimit(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.optInt(TAG_HIGH_TEMPERATURE_LIMIT, DEFAULT_HIGH_TEMPERATURE_LIMIT);
        } else {
            return DEFAULT_HIGH_TEMPERATURE_LIMIT;
        }
    }

    /**
     * Like every update method in this class, this changes only the in-memory object. Pass the
     * object to updateGlobalAgingSetting to save it.
     */
    public void updateHighTemperatureLimit(JSONObject jsonObject, int limit) {
        if (jsonObject != null) {
            try {
                jsonObject.put(TAG_HIGH_TEMPERATURE_LIMIT, limit);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    /**
     * Same optInt rules as the temperature limit, with a default of 60.
     */
    public int getBatteryCapacityLimit(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.optInt(TAG_BATTERY_CAPACITY_LIMIT, DEFAULT_BATTERY_CAPACITY_LIMIT);
        } else {
            return DEFAULT_BATTERY_CAPACITY_LIMIT;
        }
    }

    public void updateBatteryCapacityLimit(JSONObject jsonObject, int limit) {
        if (jsonObject != null) {
            try {
                jsonObject.put(TAG_BATTERY_CAPACITY_LIMIT, limit);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    /**
     * optBoolean also accepts the strings "true" and "false" in any case. Any other value, or a
     * missing key, gives the default of true.
     */
    public boolean isMonitorBatteryI2CError(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.optBoolean(TAG_BATTERY_I2C_ERROR_MONITOR, true);
        }
        return true;
    }

    public void updateMonitorBatteryI2CErrorSwitch(JSONObject jsonObject, boolean checked) {
        if (jsonObject != null) {
            try {
                jsonObject.put(TAG_BATTERY_I2C_ERROR_MONITOR, checked);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    public boolean isMonitorBatteryParallelError(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.optBoolean(TAG_BATTERY_PARALLEL_ERROR_MONITOR, true);
        }
        return true;
    }

    public void updateMonitorBatteryParallelErrorSwitch(JSONObject jsonObject, boolean checked) {
        if (jsonObject != null) {
            try {
                jsonObject.put(TAG_BATTERY_PARALLEL_ERROR_MONITOR, checked);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    /**
     * Defaults to true, like the I2C and parallel monitors.
     */
    public boolean isMonitorBatterySocStuck(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.optBoolean(TAG_BATTERY_FUEL_GAUGE_STUCK, true);
        }
        return true;
    }

    public void updateMonitorBatterySocStuckSwitch(JSONObject jsonObject, boolean checked) {
        if (jsonObject != null) {
            try {
                jsonObject.put(TAG_BATTERY_FUEL_GAUGE_STUCK, checked);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    /**
     * Unlike the other battery monitors, this one defaults to false when the key is absent.
     */
    public boolean isMonitorBatterySocJump(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.optBoolean(TAG_BATTERY_GAUGE_SOC_JUMP, false);
        }
        return false;
    }

    public void updateMonitorBatterySocJumpSwitch(JSONObject jsonObject, boolean checked) {
        if (jsonObject != null) {
            try {
                jsonObject.put(TAG_BATTERY_GAUGE_SOC_JUMP, checked);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    public boolean isVerifyDevicesCaliData(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.optBoolean(TAG_DEVICE_CALIBRATION_DATA_VERIFY, true);
        }
        return true;
    }

    public void updateVerifyDevicesCaliDataSwitch(JSONObject jsonObject, boolean checked) {
        if (jsonObject != null) {
            try {
                jsonObject.put(TAG_DEVICE_CALIBRATION_DATA_VERIFY, checked);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    public boolean isAgingEnvironmentCheckEnable(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.optBoolean(TAG_AGING_ENVIRONMENT_CHECK, true);
        }
        return true;
    }

    public void updateAgingEnvironmentCheckSwitch(JSONObject jsonObject, boolean checked) {
        if (jsonObject != null) {
            try {
                jsonObject.put(TAG_AGING_ENVIRONMENT_CHECK, checked);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    public boolean isSwitchOnLogEnable(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.optBoolean(TAG_AGING_LOG_SWITCH, true);
        }
        return true;
    }

    /**
     * Returns the edited object itself, not a copy, so calls can be chained. A null object comes
     * back as null.
     */
    public JSONObject updateSwitchOnLogSwitch(JSONObject jsonObject, boolean checked) {
        if (jsonObject != null) {
            try {
                jsonObject.put(TAG_AGING_LOG_SWITCH, checked);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
        return jsonObject;
    }

    public boolean isSwitchOffLogAfterAgingEnable(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.optBoolean(TAG_AGING_LOG_SWITCH_AFTER_AGING, true);
        }
        return true;
    }

    public JSONObject updateSwitchOffLogAfterAgingSwitch(JSONObject jsonObject, boolean checked) {
        if (jsonObject != null) {
            try {
                jsonObject.put(TAG_AGING_LOG_SWITCH_AFTER_AGING, checked);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
        return jsonObject;
    }

    public boolean isSwitchOnDumpEnable(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.optBoolean(TAG_AGING_DUMP_SWITCH, true);
        }
        return true;
    }

    public JSONObject updateSwitchOnDumpSwitch(JSONObject jsonObject, boolean checked) {
        if (jsonObject != null) {
            try {
                jsonObject.put(TAG_AGING_DUMP_SWITCH, checked);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
        return jsonObject;
    }

    public boolean isSwitchOffDumpAfterAgingEnable(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.optBoolean(TAG_AGING_DUMP_SWITCH_AFTER_AGING, true);
        }
        return true;
    }

    public JSONObject updateSwitchOffDumpAfterAgingSwitch(JSONObject jsonObject, boolean checked) {
        if (jsonObject != null) {
            try {
                jsonObject.put(TAG_AGING_DUMP_SWITCH_AFTER_AGING, checked);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
        return jsonObject;
    }

    /**
     * The master switch for subsystem dumps, off by default. The chosen subsystem titles are
     * stored separately under TAG_AGING_SUB_SYSTEM_OPTION.
     */
    public boolean isAgingSubSysDumpEnable(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.optBoolean(TAG_AGING_SUB_SYSTEM_DUMP_SWITCH, false);
        }
        return false;
    }

    public JSONObject updateAgingSubSysDumpSwitch(JSONObject jsonObject, boolean checked) {
        if (jsonObject != null) {
            try {
                jsonObject.put(TAG_AGING_SUB_SYSTEM_DUMP_SWITCH, checked);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
        return jsonObject;
    }

    /**
     * Collects the trimmed contents of each child directory's name file. When the directory is
     * missing or cannot be listed, listFiles returns null and the result is an empty list, never
     * null. Children that are not directories, or whose name text is empty, are skipped. Duplicate
     * names are kept, and the order is whatever listFiles gives, which is not sorted.
     */
    public List<String> getAllSubSystemModule() {
        List<String> allSubSystems = new ArrayList<>();
        File sysDir = new File(SUB_SYSTEM_DUMP_SWITCH_ROOT_PATH);
        File[] subFiles = sysDir.listFiles();
        if (subFiles != null && subFiles.length > 0) {
            for (File file : subFiles) {
                if (file.isDirectory()) {
                    String name = FileOperationHelper.readStringFromFile(TAG, new File(file, "name").getAbsolutePath());
                    if (!TextUtils.isEmpty(name)) {
                        allSubSystems.add(name.trim());
                    }
                }
            }
        }
        return allSubSystems;
    }

    /**
     * Returns null, not an empty list, when the object is null, the key is missing or not an
     * array, or an element fails to read; any partial list is then dropped. A stored empty array
     * gives an empty list, so callers must treat null and empty differently. Entries are trimmed,
     * as the names from getAllSubSystemModule are.
     */
    public List<String> getAgingSubSystemDumpSetting(JSONObject jsonObject) {
        if (jsonObject != null) {
            List<String> subSystemDumpSetting = new ArrayList<>();
            try {
                JSONArray jsonArray = jsonObject.getJSONArray(TAG_AGING_SUB_SYSTEM_OPTION);
                for (int i = 0; i < jsonArray.length(); i++) {
                    subSystemDumpSetting.add(jsonArray.getString(i).trim());
                }
                Log.i(TAG, "getAgingSubSystemDumpSetting subSystemDumpSetting = " + Arrays.toString(subSystemDumpSetting.toArray()));
                return subSystemDumpSetting;
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return null;
    }

    /**
     * Replaces the stored array with the titles of the items whose switch is on, in list order.
     * Items that are switched off are left out, not stored as false, so a list with every item off
     * stores an empty array. dumpSetting must not be null, because it is logged before any check.
     */
    public void updateAgingSubSystemDumpSetting(JSONObject jsonObject, List<SubSystemDumpItem> dumpSetting) {
        Log.i(TAG, "updateAgingSubSystemDumpSetting setting = " + Arrays.toString(dumpSetting.toArray()));
        if (jsonObject != null) {
            JSONArray jsonArray = new JSONArray();
            for (SubSystemDumpItem item : dumpSetting) {
                if (item.isSwitch()) {
                    jsonArray.put(item.getTitle());
                }
            }
            try {
                jsonObject.put(TAG_AGING_SUB_SYSTEM_OPTION, jsonArray);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Defaults to 0. The meaning of each option number is not defined in this class.
     */
    public int getAgingLogOption(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.optInt(TAG_AGING_LOG_OPTION, 0);
        }
        return 0;
    }

    public void updateAgingLogOption(JSONObject jsonObject, int option) {
        if (jsonObject != null) {
            try {
                jsonObject.put(TAG_AGING_LOG_OPTION, option);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    /**
     * optInt with a default of 40, used when the object is null or the key is absent.
     */
    public int getAgingBatteryTemperatureMax(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.optInt(TAG_AGING_BATTERY_TEMPERATURE_MAX, DEFAULT_AGING_BATTERY_TEMPERATURE_MAX);
        } else {
            return DEFAULT_AGING_BATTERY_TEMPERATURE_MAX;
        }
    }

    public void updateAgingBatteryTemperatureMax(JSONObject jsonObject, int temperature) {
        if (jsonObject != null) {
            try {
                jsonObject.put(TAG_AGING_BATTERY_TEMPERATURE_MAX, temperature);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    /**
     * optInt with a default of 30.
     */
    public int getAgingBatteryCapacityMin(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.optInt(TAG_AGING_BATTERY_CAPACITY_MIN, DEFAULT_AGING_BATTERY_CAPACITY_MIN);
        } else {
            return DEFAULT_AGING_BATTERY_CAPACITY_MIN;
        }
    }

    public void updateAgingBatteryCapacityMin(JSONObject jsonObject, int capacity) {
        if (jsonObject != null) {
            try {
                jsonObject.put(TAG_AGING_BATTERY_CAPACITY_MIN, capacity);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    /**
     * optInt with a default of 30. The value is stored and returned as a plain number.
     */
    public int getWaitForAgingConfirmTimeout(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.optInt(TAG_AGING_WAIT_FOR_CONFIRM_TIMEOUT, DEFAULT_AGING_WAIT_FOR_CONFIRM_TIMEOUT);
        } else {
            return DEFAULT_AGING_WAIT_FOR_CONFIRM_TIMEOUT;
        }
    }

    public void updateWaitForAgingConfirmTimeout(JSONObject jsonObject, int timeout) {
        if (jsonObject != null) {
            try {
                jsonObject.put(TAG_AGING_WAIT_FOR_CONFIRM_TIMEOUT, timeout);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    /**
     * optBoolean with a default of true.
     */
    public boolean getAgingChargerPlugin(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.optBoolean(TAG_AGING_CHARGER_PLUGIN, DEFAULT_AGING_CHARGER_PLUGIN);
        } else {
            return DEFAULT_AGING_CHARGER_PLUGIN;
        }
    }

    public void updateAgingChargerPlugin(JSONObject jsonObject, boolean autoCharge) {
        if (jsonObject != null) {
            try {
                jsonObject.put(TAG_AGING_CHARGER_PLUGIN, autoCharge);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }
    /**
     * This is not an override, since this class does not extend AgingItemSetting. The name equals
     * the key that wraps the saved file.
     */
    public String getAgingItemName() {
        return TAG_GLOBAL_AGING_SETTING;
    }

}
