/*
 * Keeps one aging run's record as a single JSON object in memory and mirrors every change to a
 * file on disk. A constructor loads the object from the file named after the current aging item,
 * under either the current record root or the history root of a given test code. A missing, empty
 * or unreadable file gives an empty record. Each update method changes mGlobalRecordJson and then
 * calls saveGlobalAgingRecord, which wraps the whole object under the item name and rewrites the
 * file in the current record root. Getters only read the in-memory object and fall back to
 * defaults. Every public method is synchronized on the instance, so a read-modify-save sequence
 * does not interleave with other calls on the same object.
 */
package com.oplus.engineermode.aging.record;

import android.text.TextUtils;

import com.oplus.engineermode.aging.constant.AgingBootErrType;
import com.oplus.engineermode.aging.constant.AgingState;
import com.oplus.engineermode.aging.record.activity.abnormalboot.AbnormalBootRecord;
import com.oplus.engineermode.aging.record.activity.abnormalboot.DumpInfoRecord;
import com.oplus.engineermode.aging.setting.GlobalAgingSetting;
import com.oplus.engineermode.aging.utils.AgingSettingFileImpl;
import com.oplus.engineermode.aging.utils.TimeStampUtils;
import com.oplus.engineermode.util.FileOperationHelper;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.productiondata.utils.ProductionDataDetailCategory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both constructors are protected, so instances are made by subclasses or by code in this package.
 */
public class GlobalRecordManager {

    private static final String TAG_AGING_TOTAL_DURATION = "aging_total_duration"; // 老化总时长
    private static final String TAG_BATTERY_I2C_ERROR_COUNT = "battery_i2c_err_count"; // i2c通信异常总次数


    private static final String TAG_BATTERY_CHARGING_STATE_ERROR_COUNT
            = "battery_charging_state_err_count"; // 充电状态异常总次数
    private static final String TAG_BATTERY_SOC_STUCK_ERR_COUNT
            = "battery_soc_stuck_err_count"; // soc卡顿异常总次数
    private static final String TAG_BATTERY_SOC_JUMP_ERROR_COUNT
            = "battery_soc_jump_err_count"; // soc跳变异常总次数


    private static final String TAG_AGING_STATE = "aging_state"; // 老化状态



    private static final String TAG = "GlobalRecordManager";
    private static final String TAG_AGING_TIME_STAMP = "aging_time_stamp"; // 开始时间戳
    private static final String TAG_AGING_END_TIME_STAMP = "aging_end_time_stamp"; // 结束时间戳
    private static final String TAG_BATTERY_I2C_ERROR_LAST_TIME_STAMP
            = "battery_i2c_err_last_time_stamp"; // i2c通信异常最近一次时间戳
    private static final String TAG_BATTERY_FAST_CHG_END_ERR_COUNT
            = "battery_fast_chg_end_err_count"; // 快充异常总次数
    private static final String TAG_BATTERY_FAST_CHG_END_ERR_TIME_STAMP
            = "battery_fast_chg_end_err_last_time_stamp"; // 快充异常最近一次时间戳
    private static final String TAG_BATTERY_MOS_OPEN_ERR_COUNT
            = "battery_mos_open_err_count"; // mos管异常总次数
    private static final String TAG_BATTERY_MOS_OPEN_ERR_LAST_TIME_STAMP
            = "battery_mos_open_err_last_time_stamp"; // mos管异常最近一次时间戳
    private static final String TAG_BATTERY_CHARGING_STATE_LAST_TIME_STAMP
            = "battery_charging_state_err_last_time_stamp"; // 充电状态异常最近一次时间戳
    private static final String TAG_BATTERY_SOC_STUCK_ERR_LAST_TIME_STAMP
            = "battery_soc_stuck_err_last_time_stamp"; // soc卡顿异常最近一次时间戳
    private static final String TAG_BATTERY_SOC_JUMP_ERROR_LAST_TIME_STAMP
            = "battery_soc_jump_err_last_time_stamp"; // soc跳变异常最近一次时间戳
    private static final String TAG_AGING_BATTERY_CAPACITY_MAX
            = "aging_battery_capacity_max"; // 电池最大电量
    private static final String TAG_AGING_BATTERY_CAPACITY_MIN
            = "aging_battery_capacity_min"; // 电池最小电量
    private static final String TAG_AGING_BATTERY_TEMPERATURE_MAX
            = "aging_battery_temperature_max"; // 电池最高温度
    private static final String TAG_AGING_DEVICE_SKIN_TEMPERATURE_MAX
            = "aging_device_skin_temperature_max"; // 机身最高温度
    private static final String TAG_AGING_SETTING = "aging_setting"; // 用户配置
    private static final String TAG_LAST_AGING_SET_ITEM = "last_aging_set_item"; // 最后设置完成的老化项名称
    private static final String TAG_LAST_FG_AGING_ITEM = "last_fg_aging_item"; // 最后启动的前台老化项
    private static final String TAG_LAST_BG_AGING_ITEM = "last_bg_aging_item"; // 最后启动的后台老化项
    private static final String TAG_REBOOT_STATS = "reboot_stats"; // 重启记录
    private static final String TAG_DUMP_STATS = "dump_stats"; // dump记录
    private static final String TAG_AGING_SET_ITEM_STATE = "aging_set_item_state"; // 老化项设置状态数组
    private static final String TAG_CACHE_SYSTEM_SETTING = "cache_system_setting"; // 缓存的系统配置
    private static final String TAG_DEVICES_CALI_DATA_BEFORE_AGING
            = "devices_cali_data_before_aging"; // 校准数据（老化前）
    private static final String TAG_DEVICES_CALI_DATA_AFTER_AGING
            = "devices_cali_data_after_aging"; // 校准数据（老化后）
    private static final String TAG_DEVICES_CALI_DATA_VERIFY_RESULT
            = "devices_cali_data_verify_result"; // 校准数据比对结果
    private static final String TAG_AGING_INITIALIZED = "aging_initialized"; // 老化初始化状态
    private static final String TAG_DEVICES_CALI_DATA_FAIL_CATEGORY
            = "devices_cali_data_fail_category"; // 校准失败项名
    private static final String TAG_AGING_UNINITIALIZED = "aging_uninitialized"; // 老化反初始化状态
    /**
     * The record for the whole run; each key constant above names one field in it. It is replaced
     * by newGlobalAgingRecord, and each save rewrites the file from this whole object rather than
     * patching single fields.
     */
    protected JSONObject mGlobalRecordJson;

    protected GlobalRecordManager() {
        // Loads the record of the run in progress from the current record root.
        mGlobalRecordJson = getGlobalAgingRecord(
                AgingSettingFileImpl.getCurrentAgingRecordRootFile());
    }

    protected GlobalRecordManager(String targetTestCode) {
        // Loads the record kept for targetTestCode from the history root; saves made through this
        // instance still go to the current record root, since saveGlobalAgingRecord always builds
        // its path from there.
        mGlobalRecordJson = getGlobalAgingRecord(
                AgingSettingFileImpl.getTargetHistoryAgingRecordRootFile(targetTestCode));
    }

    /**
     * Reads the file named after the current aging item in the given directory and returns the
     * object stored under that same item name. It never returns null: an empty or missing file,
     * text that is not JSON, or a top level without that key all yield a fresh empty object, so
     * getters then return their defaults.
     */
    private synchronized JSONObject getGlobalAgingRecord(File agingRecordRootPathFile) {
        File agingItemRecordFile = new File(agingRecordRootPathFile,
                GlobalAgingSetting.getInstance().getAgingItemName());

        // 从记录文件中读取json
        String jsonStr = FileOperationHelper.readFile(TAG, agingItemRecordFile.getAbsoluteFile());
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // The file holds a wrapper object, so the record is the value under the item name,
                // matching the shape saveGlobalAgingRecord writes; getJSONObject throws if that
                // key is absent or not an object, and the catch falls through to the empty record.
                return jsonObject.getJSONObject(GlobalAgingSetting.getInstance().getAgingItemName());
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        } else {
            // Logging whether the file exists tells apart a run with no file yet from a file that
            // was read as empty.
            Log.d(TAG, "agingItemRecordFile exists = " + agingItemRecordFile.exists());
        }

        return new JSONObject();
    }

    /**
     * 重置记录
     *
     */
    public synchronized void newGlobalAgingRecord() {
        // Drops every stored key, including counters, states, flags and calibration data, and
        // writes the empty record at once so the file no longer holds the previous contents.
        mGlobalRecordJson = new JSONObject();
        saveGlobalAgingRecord(mGlobalRecordJson);
    }

    private synchronized void saveGlobalAgingRecord(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        // The path is rebuilt from the current record root and item name on every call, so it
        // follows whatever GlobalAgingSetting reports at save time.
        File agingItemRecordFile = new File(AgingSettingFileImpl.getCurrentAgingRecordRootFile(),
                GlobalAgingSetting.getInstance().getAgingItemName());

        JSONObject savedJson = new JSONObject();
        try {
            // Wrapping under the item name gives the itemName-to-record shape that
            // getGlobalAgingRecord unwraps when it reads the file back.
            savedJson.put(GlobalAgingSetting.getInstance().getAgingItemName(), jsonObject);
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
        String saveJsonStr = savedJson.toString();

        // The whole file is rewritten with the full record each time; the result is only logged,
        // so callers get no failure signal and the in-memory record stays changed even if the
        // write does not succeed.
        boolean res = FileOperationHelper.writeStringToFileSilent(TAG,
                agingItemRecordFile.getAbsolutePath(), saveJsonStr);
        Log.i(TAG, "saveGlobalAgingRecord =" + res + ",path="
                + agingItemRecordFile.getAbsolutePath());
    }

    /**
     * 更新老化开始时间戳
     *
     */
    public synchronized void updateAgingStartTimeStamp() {
        try {
            // Overwrites any earlier start stamp, so calling this again moves the start that
            // updateAgingEndTimeStamp measures the duration from.
            mGlobalRecordJson.put(TAG_AGING_TIME_STAMP, TimeStampUtils.getCurrentTimeStamp());
            saveGlobalAgingRecord(mGlobalRecordJson);
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
    }

    /**
     * 获取老化开始时间戳
     *
     * @return  时间戳
     */
    public synchronized String getAgingStartTimeStamp() {
        return mGlobalRecordJson.optString(TAG_AGING_TIME_STAMP, "");
    }

    /**
     * 更新老化结束时间戳
     *
     */
    public synchronized void updateAgingEndTimeStamp() {
        try {
            String endTimeStamp = TimeStampUtils.getCurrentTimeStamp();
            Log.i(TAG, "endTimeStamp =" + endTimeStamp);
            // The end stamp is put before the start stamp is read; if no start was ever recorded,
            // getString throws, the catch logs it, and the end stamp stays only in memory with no
            // duration until some later update saves the record.
            mGlobalRecordJson.put(TAG_AGING_END_TIME_STAMP, endTimeStamp);

            String startTimeStamp = mGlobalRecordJson.getString(TAG_AGING_TIME_STAMP);
            Log.i(TAG, "startTimeStamp =" + startTimeStamp);
            // The duration is whatever TimeStampUtils.getDuration computes from the two stamp
            // strings; it is stored as a long and read back by getAgingTotalDuration with optInt,
            // giving 0 when absent.
            long duration = TimeStampUtils.getDuration(startTimeStamp, endTimeStamp);

            mGlobalRecordJson.put(TAG_AGING_TOTAL_DURATION, duration);
            saveGlobalAgingRecord(mGlobalRecordJson);
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
    }

    /**
     * 获取老化结束时间戳
     *
     * @return 时间戳
     */
    public synchronized String getAgingEndTimeStamp() {
        return mGlobalRecordJson.optString(TAG_AGING_END_TIME_STAMP, "");
    }

    /**
     * 获取老化总时长
     *
     * @return 时长
     */
    public synchronized int getAgingTotalDuration() {
        return mGlobalRecordJson.optInt(TAG_AGING_TOTAL_DURATION, 0);
    }

    /**
     * 更新电池最高电量
     *
     * @param newCapacity 新电量
     */
    public synchronized void updateAgingMaxBatteryCapacity(int newCapacity) {
        try {
            // Only a new maximum is stored and saved, so repeated lower readings cause no file
            // write. An absent value reads as 0: with 80 stored, a reading of 85 is saved and 70
            // is ignored, and a reading of 0 or less is never recorded.
            if (newCapacity > getAgingMaxBatteryCapacity()) {
                mGlobalRecordJson.put(TAG_AGING_BATTERY_CAPACITY_MAX, newCapacity);
                saveGlobalAgingRecord(mGlobalRecordJson);
            }
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }

    }

    /**
     * 获取电池最高电量
     *
     * @return 电量
     */
    public synchronized int getAgingMaxBatteryCapacity() {
        return mGlobalRecordJson.optInt(TAG_AGING_BATTERY_CAPACITY_MAX, 0);
    }

    /**
     * 更新电池最低电量
     *
     * @param newCapacity 新电量
     */
    public synchronized void updateAgingMinBatteryCapacity(int newCapacity) {
        try {
            // An absent minimum reads as 100, so a reading must be below 100 to be stored. A
            // reading of 100 leaves the key unset, 95 is saved, 97 is then ignored, and 90
            // replaces it.
            if (newCapacity < getAgingMinBatteryCapacity()) {
                mGlobalRecordJson.put(TAG_AGING_BATTERY_CAPACITY_MIN, newCapacity);
                saveGlobalAgingRecord(mGlobalRecordJson);
            }
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }

    }

    /**
     * 获取电池最低电量
     *
     * @return 电量
     */
    public synchronized int getAgingMinBatteryCapacity() {
        return mGlobalRecordJson.optInt(TAG_AGING_BATTERY_CAPACITY_MIN, 100);
    }

    /**
     * 更新电池最高温度
     *
     * @param newTemperature 新温度
     */
    public synchronized void updateAgingMaxBatteryTemperature(int newTemperature) {
        try {
            // Same rule as the capacity maximum: the unset value reads as 0, so while nothing is
            // stored a reading at or below 0 is not recorded.
            if (newTemperature > getAgingMaxBatteryTemperature()) {
                mGlobalRecordJson.put(TAG_AGING_BATTERY_TEMPERATURE_MAX, newTemperature);
                saveGlobalAgingRecord(mGlobalRecordJson);
            }
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
    }

    /**
     * 获取电池最高温度
     *
     * @return 温度
     */
    public synchronized int getAgingMaxBatteryTemperature() {
        return mGlobalRecordJson.optInt(TAG_AGING_BATTERY_TEMPERATURE_MAX, 0);
    }

    /**
     * 更新机身最高温度
     *
     * @param newTemperature 新温度
     */
    public synchronized void updateAgingMaxDeviceSkinTemperature(int newTemperature) {
        try {
            // Writes only when the reading beats the stored skin maximum, which reads as 0 while
            // unset.
            if (newTemperature > getAgingMaxDeviceSkinTemperature()) {
                mGlobalRecordJson.put(TAG_AGING_DEVICE_SKIN_TEMPERATURE_MAX, newTemperature);
                saveGlobalAgingRecord(mGlobalRecordJson);
            }
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
    }

    /**
     * 获取机身最高温度
     *
     * @return 温度
     */
    public synchronized int getAgingMaxDeviceSkinTemperature() {
        return mGlobalRecordJson.optInt(TAG_AGING_DEVICE_SKIN_TEMPERATURE_MAX, 0);
    }

    /**
     * 获取老化状态（返回最后一次老化整体状态）
     *
     * @return 状态
     */
    public synchronized AgingState getLastGlobalAgingState() {
        try {
            // getString throws when the key is missing, and valueOf throws for a name that is not
            // an AgingState constant; the catch handles both, and the method returns READY.
            String stateName = mGlobalRecordJson.getString(TAG_AGING_STATE);
            return AgingState.valueOf(stateName);
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }

        return AgingState.READY;
    }

    /**
     * 获取各老化项设置状态中级别最高的状态
     *
     * @return 状态
     */
    public synchronized AgingState getGlobalAgingState() {
        // Starts at READY, so the result is READY or a state with a higher ordinal; the enum's
        // declaration order serves as the ranking.
        AgingState lastAgingState = AgingState.READY;
        // 获取老化项设置状态数组
        JSONArray jsonArray = getAgingSetItemStateArrays();
        // getAgingSetItemStateArrays returns null when the key is absent, which leaves the READY
        // default.
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); ++i) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Each entry is a one-key object mapping an item name to a state name, as
                    // written by appendAgingSetItemState; only the first name is read.
                    JSONArray nameArrays = jsonObject.names();
                    // With no names the key stays empty, so getString throws and the catch skips
                    // that entry. Entries whose value is not an AgingState constant name are
                    // skipped the same way.
                    String key = "";
                    if (nameArrays != null) {
                        key = nameArrays.getString(0);
                    }
                    AgingState state = AgingState.valueOf(jsonObject.getString(key));
                    // Keeps the highest ordinal seen; for example, with entries whose states have
                    // ordinals 2, 5 and 3, the ordinal-5 state is returned.
                    if (state.ordinal() > lastAgingState.ordinal()) {
                        lastAgingState = state;
                    }
                } catch (Exception e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }
        Log.i(TAG, "getGlobalAgingState state " + lastAgingState.name());
        return lastAgingState;
    }

    /**
     * 更新老化状态
     *
     * @param newState 新状态
     */
    public synchronized void updateGlobalAgingState(AgingState newState) {
        // newState.name() is called before the try, so a null state throws out of this method
        // instead of reaching the catch.
        Log.i(TAG, "updateGlobalAgingState state " + newState.name());
        try {
            // The constant's name is stored so getLastGlobalAgingState can rebuild it with
            // valueOf; this overall state is kept apart from the per-item array that
            // getGlobalAgingState ranks.
            mGlobalRecordJson.put(TAG_AGING_STATE, newState.name());
            saveGlobalAgingRecord(mGlobalRecordJson);
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
    }

    /**
     * 更新用户配置
     *
     */
    public synchronized void updateGlobalAgingSetting(JSONObject settingJson) {
        // A null setting is ignored, leaving any stored setting in place.
        if (settingJson != null) {
            try {
                mGlobalRecordJson.put(TAG_AGING_SETTING, settingJson);
                saveGlobalAgingRecord(mGlobalRecordJson);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    /**
     * 获取用户配置
     *
     * @return 配置
     */
    public synchronized JSONObject getGlobalAgingSetting() {
        // Returns null when no setting was stored or the stored value is not an object.
        return mGlobalRecordJson.optJSONObject(TAG_AGING_SETTING);
    }

    /**
     * 更新I2C异常记录（次数及异常的最近时间戳）
     *
     */
    public synchronized void updateBatteryI2CErrorRecord() {
        try {
            // The count and the latest time stamp are put together and saved in one write. An
            // absent count reads as 0, so the first error stores 1, and with 2 stored the next
            // error stores 3.
            int oldCount = getBatteryI2CErrorCount();
            mGlobalRecordJson.put(TAG_BATTERY_I2C_ERROR_COUNT, ++oldCount);
            mGlobalRecordJson.put(TAG_BATTERY_I2C_ERROR_LAST_TIME_STAMP,
                    TimeStampUtils.getCurrentTimeStamp());
            saveGlobalAgingRecord(mGlobalRecordJson);
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
    }

    /**
     * 更新快充异常记录（次数及异常的最近时间戳）
     *
     */
    public synchronized void updateBatteryFastChgEndErrorRecord() {
        try {
            // Same count-plus-time-stamp step as the I2C record, on the fast-charge keys.
            int oldCount = getBatteryFastChgEndErrorCount();
            mGlobalRecordJson.put(TAG_BATTERY_FAST_CHG_END_ERR_COUNT, ++oldCount);
            mGlobalRecordJson.put(TAG_BATTERY_FAST_CHG_END_ERR_TIME_STAMP,
                    TimeStampUtils.getCurrentTimeStamp());
            saveGlobalAgingRecord(mGlobalRecordJson);
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }

    }

    /**
     * 更新MOS异常记录（次数及异常的最近时间戳）
     *
     */
    public synchronized void updateBatteryMosOpenErrorRecord() {
        try {
            // Same count-plus-time-stamp step, on the MOS keys.
            int oldCount = getBatteryMosOpenErrorCount();
            mGlobalRecordJson.put(TAG_BATTERY_MOS_OPEN_ERR_COUNT, ++oldCount);
            mGlobalRecordJson.put(TAG_BATTERY_MOS_OPEN_ERR_LAST_TIME_STAMP,
                    TimeStampUtils.getCurrentTimeStamp());
            saveGlobalAgingRecord(mGlobalRecordJson);
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
    }

    /**
     * 更新充电状态异常记录（次数及异常的最近时间戳）
     *
     */
    public synchronized void updateBatteryChargingStateErrorRecord() {
        try {
            // Same count-plus-time-stamp step, on the charging-state keys.
            int oldCount = getBatteryChgStateErrorCount();
            mGlobalRecordJson.put(TAG_BATTERY_CHARGING_STATE_ERROR_COUNT, ++oldCount);
            mGlobalRecordJson.put(TAG_BATTERY_CHARGING_STATE_LAST_TIME_STAMP,
                    TimeStampUtils.getCurrentTimeStamp());
            saveGlobalAgingRecord(mGlobalRecordJson);
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
    }

    /**
     * 更新SOC卡顿异常记录（次数及异常的最近时间戳）
     *
     */
    public synchronized void updateBatterySocStuckErrorRecord() {
        try {
            // Same count-plus-time-stamp step, on the SOC stuck keys.
            int oldCount = getBatterySocStuckErrorCount();
            mGlobalRecordJson.put(TAG_BATTERY_SOC_STUCK_ERR_COUNT, ++oldCount);
            mGlobalRecordJson.put(TAG_BATTERY_SOC_STUCK_ERR_LAST_TIME_STAMP,
                    TimeStampUtils.getCurrentTimeStamp());
            saveGlobalAgingRecord(mGlobalRecordJson);
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
    }

    /**
     * 更新SOC跳变异常记录（次数及异常的最近时间戳）
     *
     */
    public synchronized void updateBatterySocJumpErrorRecord() {
        try {
            // Same count-plus-time-stamp step, on the SOC jump keys.
            int oldCount = getBatterySocJumpErrorCount();
            mGlobalRecordJson.put(TAG_BATTERY_SOC_JUMP_ERROR_COUNT, ++oldCount);
            mGlobalRecordJson.put(TAG_BATTERY_SOC_JUMP_ERROR_LAST_TIME_STAMP,
                    TimeStampUtils.getCurrentTimeStamp());
            saveGlobalAgingRecord(mGlobalRecordJson);
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
    }

    /**
     * 获取I2C异常总次数
     *
     * @return 次数
     */
    public synchronized int getBatteryI2CErrorCount() {
        // Counters read as 0, and the matching time-stamp getters return an empty string, while no
        // error of that kind has been recorded.
        return mGlobalRecordJson.optInt(TAG_BATTERY_I2C_ERROR_COUNT, 0);
    }

    /**
     * 获取I2C异常最近时间戳
     *
     * @return 时间戳
     */
    public synchronized String getBatteryI2CErrorLastTimeStamp() {
        return mGlobalRecordJson.optString(TAG_BATTERY_I2C_ERROR_LAST_TIME_STAMP, "");
    }

    /**
     * 获取快充异常总次数
     *
     * @return  次数
     */
    public synchronized int getBatteryFastChgEndErrorCount() {
        return mGlobalRecordJson.optInt(TAG_BATTERY_FAST_CHG_END_ERR_COUNT, 0);
    }

    /**
     * 获取快充异常最近时间戳
     *
     * @return 时间戳
     */
    public synchronized String getBatteryFastChgEndErrorLastTimeStamp() {
        return mGlobalRecordJson.optString(TAG_BATTERY_FAST_CHG_END_ERR_TIME_STAMP, "");
    }

    /**
     * 获取MOS异常总次数
     *
     * @return  次数
     */
    public synchronized int getBatteryMosOpenErrorCount() {
        return mGlobalRecordJson.optInt(TAG_BATTERY_MOS_OPEN_ERR_COUNT, 0);
    }

    /**
     * 获取MOS异常最近时间戳
     *
     * @return  时间戳
     */
    public synchronized String getBatteryMosOpenErrorLastTimeStamp() {
        return mGlobalRecordJson.optString(TAG_BATTERY_MOS_OPEN_ERR_LAST_TIME_STAMP, "");
    }

    /**
     * 获取充电状态异常总次数
     *
     * @return  次数
     */
    public synchronized int getBatteryChgStateErrorCount() {
        return mGlobalRecordJson.optInt(TAG_BATTERY_CHARGING_STATE_ERROR_COUNT, 0);
    }

    /**
     * 获取充电状态异常最近时间戳
     *
     * @return  时间戳
     */
    public synchronized String getBatteryChgStateErrorLastTimeStamp() {
        return mGlobalRecordJson.optString(TAG_BATTERY_CHARGING_STATE_LAST_TIME_STAMP, "");
    }

    /**
     * 获取SOC卡顿异常总次数
     *
     * @return  次数
     */
    public synchronized int getBatterySocStuckErrorCount() {
        return mGlobalRecordJson.optInt(TAG_BATTERY_SOC_STUCK_ERR_COUNT, 0);
    }

    /**
     * 获取SOC卡顿异常最近时间戳
     *
     * @return 时间戳
     */
    public synchronized String getBatterySocStuckErrorLastTimeStamp() {
        return mGlobalRecordJson.optString(TAG_BATTERY_SOC_STUCK_ERR_LAST_TIME_STAMP, "");
    }

    /**
     * 获取SOC跳变异常总次数
     *
     * @return    次数
     */
    public synchronized int getBatterySocJumpErrorCount() {
        return mGlobalRecordJson.optInt(TAG_BATTERY_SOC_JUMP_ERROR_COUNT, 0);
    }

    /**
     * 获取SOC跳变异常最近时间戳
     *
     * @return  时间戳
     */
    public synchronized String getBatterySocJumpErrorLastTimeStamp() {
        return mGlobalRecordJson.optString(TAG_BATTERY_SOC_JUMP_ERROR_LAST_TIME_STAMP, "");
    }

    /**
     * 更新最后设置的老化项名称（同时清除最后启动的前台及后台老化项）
     *
     * @param agingItemStr 老化项名称（具体参见 @see com.oplus.engineermode.aging.setting.GlobalAgingSetting）
     */
    public synchronized void updateLastAgingSetItem(String agingItemStr) {
        try {
            // Setting a new item clears the previous foreground and background items. Putting null
            // removes those keys, so their getters then return an empty string.
            mGlobalRecordJson.put(TAG_LAST_AGING_SET_ITEM, agingItemStr);
            mGlobalRecordJson.put(TAG_LAST_FG_AGING_ITEM, null);
            mGlobalRecordJson.put(TAG_LAST_BG_AGING_ITEM, null);
            saveGlobalAgingRecord(mGlobalRecordJson);
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
    }

    /**
     * 获取最后的老化项名称
     *
     * @return 老化项名称（具体参见 @see com.oplus.engineermode.aging.setting.GlobalAgingSetting）
     */
    public synchronized String getLastAgingSetItem() {
        // Empty string when no item has been set.
        return mGlobalRecordJson.optString(TAG_LAST_AGING_SET_ITEM, "");
    }

    /**
     * 更新最后启动的前台老化项名称
     *
     * @param agingItemStr 老化项名称（具体参见 @see com.oplus.engineermode.aging.setting.GlobalAgingSetting）
     */
    public synchronized void updateLastFGAgingItem(String agingItemStr) {
        try {
            // A null name removes the key, so getLastFGAgingItem falls back to an empty string.
            mGlobalRecordJson.put(TAG_LAST_FG_AGING_ITEM, agingItemStr);
            saveGlobalAgingRecord(mGlobalRecordJson);
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
    }

    /**
     * 获取最后启动的前台老化项名称
     *
     * @return 老化项名称（具体参见 @see com.oplus.engineermode.aging.setting.GlobalAgingSetting）
     */
    public synchronized String getLastFGAgingItem() {
        return mGlobalRecordJson.optString(TAG_LAST_FG_AGING_ITEM, "");
    }

    /**
     * 更新最后启动的后台老化项名称
     *
     * @param agingItemStr 老化项名称（具体参见 @see com.oplus.engineermode.aging.setting.GlobalAgingSetting）
     */
    public synchronized void updateLastBGAgingItem(String agingItemStr) {
        try {
            // A null name removes the key, so getLastBGAgingItem falls back to an empty string.
            mGlobalRecordJson.put(TAG_LAST_BG_AGING_ITEM, agingItemStr);
            saveGlobalAgingRecord(mGlobalRecordJson);
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }

    }

    /**
     * 获取最后启动的后台老化项名称
     *
     * @return 老化项名称（具体参见 @see com.oplus.engineermode.aging.setting.GlobalAgingSetting）
     */
    public synchronized String getLastBGAgingItem() {
        return mGlobalRecordJson.optString(TAG_LAST_BG_AGING_ITEM, "");
    }


    /**
     * 获取重启事件记录数组
     *
     * @return 记录JSON数组
     */
    public synchronized JSONArray getAbnormalBootRecords() {
        // A missing key or non-array value gives a new empty array. That array becomes part of the
        // record only when appendAgingBootEvent puts it back under the key.
        JSONArray abnormalBootRecords = mGlobalRecordJson.optJSONArray(TAG_REBOOT_STATS);
        if (abnormalBootRecords == null) {
            abnormalBootRecords = new JSONArray();
        }
        return abnormalBootRecords;
    }

    /**
     * 获取进程异常事件记录数组
     *
     * @return 记录json数组
     */
    public synchronized JSONArray getDumpInfoRecords() {
        // Same fallback as getAbnormalBootRecords, for the dump list.
        JSONArray dumpInfoRecords = mGlobalRecordJson.optJSONArray(TAG_DUMP_STATS);
        if (dumpInfoRecords == null) {
            dumpInfoRecords = new JSONArray();
        }
        return dumpInfoRecords;
    }

    /**
     * 添加重启类型记录
     *
     * @param abnormalBootType 重启类型
     * @param bootCount 重启编号
     */
    public synchronized void appendAgingBootEvent(AgingBootErrType abnormalBootType,
                                            int bootCount) {
        try {
            // The current set, foreground and background item names are read here so each boot
            // event records which items were active when it was logged; absent names come through
            // as empty strings.
            JSONArray abnormalBootRecords = getAbnormalBootRecords();

            String lastAgingSetItem = getLastAgingSetItem();
            String lastFGAgingItem = getLastFGAgingItem();
            String lastBGAgingItem = getLastBGAgingItem();

            AbnormalBootRecord newRecord = new AbnormalBootRecord(abnormalBootType,
                    TimeStampUtils.getCurrentTimeStamp(), lastAgingSetItem,
                    lastFGAgingItem, lastBGAgingItem, bootCount);

            abnormalBootRecords.put(newRecord.toJson());

            // Putting the array back under the key is what adds a newly created array to the
            // record before the save.
            mGlobalRecordJson.put(TAG_REBOOT_STATS, abnormalBootRecords);
            saveGlobalAgingRecord(mGlobalRecordJson);
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
    }

    /**
     * 添加进程异常记录
     *
     * @param dumpInfoItem 进程异常名称
     */
    public synchronized void appendDumpInfoEvent(String dumpInfoItem) {
        try {
            // The dump event captures the same three active-item names as a boot event, read at
            // the moment of logging.
            JSONArray dumpInfoRecords = getDumpInfoRecords();

            String lastAgingSetItem = getLastAgingSetItem();
            String lastFGAgingItem = getLastFGAgingItem();
            String lastBGAgingItem = getLastBGAgingItem();

            DumpInfoRecord newRecord = new DumpInfoRecord(TimeStampUtils.getCurrentTimeStamp(),
                dumpInfoItem, lastAgingSetItem, lastFGAgingItem, lastBGAgingItem);

            dumpInfoRecords.put(newRecord.toJson());

            // Re-putting the array makes a freshly created list part of the record before it is
            // saved.
            mGlobalRecordJson.put(TAG_DUMP_STATS, dumpInfoRecords);
            saveGlobalAgingRecord(mGlobalRecordJson);
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
    }


    /**
     * 获取老化项设置状态数组
     *
     * @return 老化项设置状态json数组
     */
    public synchronized JSONArray getAgingSetItemStateArrays() {
        return mGlobalRecordJson.optJSONArray(TAG_AGING_SET_ITEM_STATE);
    }

    /**
     * 添加老化项设置状态
     *
     * @param itemName 老化项名称（具体参见 @see com.oplus.engineermode.aging.setting.GlobalAgingSetting）
     * @param itemState 老化项设置状态
     */
    public synchronized void appendAgingSetItemState(String itemName, AgingState itemState) {
        // An empty name or a null state is dropped without touching the record or the file.
        if (TextUtils.isEmpty(itemName) || itemState == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(itemName, itemState.name());
            JSONArray stateArray = getAgingSetItemStateArrays();
            if (stateArray == null) {
                stateArray = new JSONArray();
            }
            // Appends rather than replaces, so setting the same item twice leaves two entries, and
            // getGlobalAgingState ranks both.
            stateArray.put(jsonObject);
            mGlobalRecordJson.put(TAG_AGING_SET_ITEM_STATE, stateArray);
            saveGlobalAgingRecord(mGlobalRecordJson);
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
    }

    /**
     * 获取被替换的系统配置信息
     *
     * @return 系统配置信息
     */
    public synchronized SystemSettingCache getGlobalCacheSystemSetting() {
        // A missing or non-object value reaches SystemSettingCache.fromJson as null.
        JSONObject systemSettingCache = mGlobalRecordJson.optJSONObject(
                TAG_CACHE_SYSTEM_SETTING);
        return SystemSettingCache.fromJson(systemSettingCache);
    }

    /**
     * 保存被替换的配置信息
     *
     * @param systemSettingCache 系统配置信息
     */
    public synchronized void updateGlobalCacheSystemSetting(
            SystemSettingCache systemSettingCache) {
        // A null cache is ignored, leaving any stored copy unchanged.
        if (systemSettingCache != null) {
            try {
                mGlobalRecordJson.put(TAG_CACHE_SYSTEM_SETTING, systemSettingCache.toJson());
                saveGlobalAgingRecord(mGlobalRecordJson);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    /**
     * 保存老化前校准数据
     *
     * @param devCaliDataBeforeAging 老化前校准数据
     */
    public synchronized void updateDevicesCaliDataBeforeAging(
            JSONArray devCaliDataBeforeAging) {
        try {
            // A null array removes the key, after which getDevicesCaliDataBeforeAging returns an
            // empty list.
            mGlobalRecordJson.put(TAG_DEVICES_CALI_DATA_BEFORE_AGING,
                    devCaliDataBeforeAging);
            saveGlobalAgingRecord(mGlobalRecordJson);
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
    }

    /**
     * 获取老化前校准数据
     *
     * @return 老化前校准数据
     */
    public synchronized List<ProductionDataDetailCategory> getDevicesCaliDataBeforeAging() {
        // Starts empty, so a missing key or a non-array value returns an empty list rather than
        // null.
        List<ProductionDataDetailCategory> oldCalis = new ArrayList<>();
        JSONArray dataBeforeAging = mGlobalRecordJson.optJSONArray(
                TAG_DEVICES_CALI_DATA_BEFORE_AGING);
        if (dataBeforeAging != null) {
            // Entries are each category's JSON text; one that holds no object, or that fromJson
            // turns into null, is left out, so the list can be shorter than the stored array.
            for (int index = 0; index < dataBeforeAging.length(); ++index) {
                try {
                    ProductionDataDetailCategory productionDataDetailCategory
                            = ProductionDataDetailCategory.fromJson(
                            new JSONObject(dataBeforeAging.getString(index)));
                    if (productionDataDetailCategory != null) {
                        oldCalis.add(productionDataDetailCategory);
                    }
                } catch (JSONException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }
        return oldCalis;
    }

    /**
     * 保存老化后校准数据
     *
     * @param devCaliDataAfterAging 老化后校准数据
     */
    public synchronized void updateDevicesCaliDataAfterAging(
            JSONArray devCaliDataAfterAging) {
        try {
            // A null array removes the key, after which getDevicesCaliDataAfterAging returns an
            // empty list.
            mGlobalRecordJson.put(TAG_DEVICES_CALI_DATA_AFTER_AGING, devCaliDataAfterAging);
            saveGlobalAgingRecord(mGlobalRecordJson);
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
    }

    /**
     * 获取老化后校准数据
     *
     * @return 老化后校准数据
     */
    public synchronized List<ProductionDataDetailCategory> getDevicesCaliDataAfterAging() {
        // Starts empty, so a missing key or a non-array value returns an empty list rather than
        // null.
        List<ProductionDataDetailCategory> newCalis = new ArrayList<>();
        JSONArray dataAfterAging = mGlobalRecordJson.optJSONArray(
                TAG_DEVICES_CALI_DATA_AFTER_AGING);
        if (dataAfterAging != null) {
            // Entries are each category's JSON text; one that holds no object, or that fromJson
            // turns into null, is left out, so the list can be shorter than the stored array.
            for (int index = 0; index < dataAfterAging.length(); ++index) {
                try {
                    ProductionDataDetailCategory productionDataDetailCategory
                            = ProductionDataDetailCategory.fromJson(
                            new JSONObject(dataAfterAging.getString(index)));
                    if (productionDataDetailCategory != null) {
                        newCalis.add(productionDataDetailCategory);
                    }
                } catch (JSONException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }
        return newCalis;
    }

    /**
     * 更新老化前后校准数据比对结果
     *
     * @param result 比对结果
     */
    public synchronized void updateDevicesCaliDataVerifyResult(AgingState result) {
        try {
            // getDevicesCaliDataVerifyResult turns the stored value back into a constant by name
            // with valueOf.
            mGlobalRecordJson.put(TAG_DEVICES_CALI_DATA_VERIFY_RESULT, result);
            saveGlobalAgingRecord(mGlobalRecordJson);
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
    }

    /**
     * 返回老化前后校准数据比对结果
     *
     * @return 比对结果
     */
    public synchronized AgingState getDevicesCaliDataVerifyResult() {
        // FAIL is the default, so a result that was never stored, or one that does not name an
        // AgingState constant, reads as a failed comparison.
        AgingState verifyResult = AgingState.FAIL; // 比对结果默认异常
        try {
            String verifyResultString = mGlobalRecordJson.getString(
                    TAG_DEVICES_CALI_DATA_VERIFY_RESULT);
            verifyResult = AgingState.valueOf(verifyResultString);
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return verifyResult;
    }

    /**
     * 设置老化初始化完成标志
     *
     */
    public synchronized void updateAgingInitialized() {
        try {
            // This class only ever sets the flag to true; it is cleared only when
            // newGlobalAgingRecord empties the whole record.
            mGlobalRecordJson.put(TAG_AGING_INITIALIZED, true);
            saveGlobalAgingRecord(mGlobalRecordJson);
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
    }

    /**
     * 是否老化初始化完成
     *
     * @return  完成状态
     */
    public synchronized boolean isAgingInitialized() {
        try {
            // A missing flag reads as false, so a new or reset record counts as not initialized.
            return mGlobalRecordJson.optBoolean(TAG_AGING_INITIALIZED, false);
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return false;
    }

    /**
     * 设置老化反初始化完成标志
     *
     */
    public synchronized void updateAgingUninitialized() {
        try {
            // Like the initialized flag, this is only ever set to true here and is cleared only by
            // newGlobalAgingRecord.
            mGlobalRecordJson.put(TAG_AGING_UNINITIALIZED, true);
            saveGlobalAgingRecord(mGlobalRecordJson);
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
    }

    /**
     * 是否老化反初始化完成
     *
     * @return  完成状态
     */
    public synchronized boolean isAgingUninitialized() {
        try {
            // A missing flag reads as false, so a new or reset record counts as not uninitialized.
            return mGlobalRecordJson.optBoolean(TAG_AGING_UNINITIALIZED, false);
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return false;
    }

    /**
     * 保存校准失败的项
     *
     * @param failCategory 校准项名集合
     */
    public synchronized void updateDevicesCaliDataFailCategory(JSONArray failCategory) {
        try {
            // A null array removes the key, after which getDevicesCaliDataFailCategory returns
            // null.
            mGlobalRecordJson.put(TAG_DEVICES_CALI_DATA_FAIL_CATEGORY, failCategory);
            saveGlobalAgingRecord(mGlobalRecordJson);
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
    }

    /**
     * 获取校准失败的项集合
     *
     * @return 项目集合的字符串
     */
    public synchronized String getDevicesCaliDataFailCategory() {
        try {
            // Returns the array's JSON text. getJSONArray throws when the key is absent or its
            // value is not an array, and in both cases the method returns null.
            return mGlobalRecordJson.getJSONArray(TAG_DEVICES_CALI_DATA_FAIL_CATEGORY).toString();
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return null;
    }

}
