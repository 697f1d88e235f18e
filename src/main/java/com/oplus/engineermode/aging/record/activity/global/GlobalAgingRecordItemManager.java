/*
 * Turns one stored global aging record, picked by file name, into an ordered list of rows for a
 * record screen. getGlobalAgingRecordItems fetches a GlobalRecordManager from
 * GlobalAgingRecordFactory once and hands it to one private builder per row. Each builder reads
 * one metric, looks up its localized title and wraps title, an optional summary, a value string
 * and, for pass/fail rows, a highlight flag in a GlobalAgingRecordItem. Device and project feature
 * flags decide whether some rows appear at all, so the row count differs between devices. The
 * class holds no state apart from its lazily created singleton.
 */
package com.oplus.engineermode.aging.record.activity.global;

import android.content.Context;
import android.text.TextUtils;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.constant.AgingBootErrType;
import com.oplus.engineermode.aging.constant.AgingState;
import com.oplus.engineermode.aging.record.GlobalAgingRecordFactory;
import com.oplus.engineermode.aging.record.GlobalRecordManager;
import com.oplus.engineermode.aging.record.activity.abnormalboot.AbnormalBootRecord;
import com.oplus.engineermode.aging.utils.TimeStampUtils;
import com.oplus.engineermode.device.config.DevicesFeatureOptions;
import com.oplus.engineermode.util.ProjectFeatureOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class GlobalAgingRecordItemManager {

    private static final String TAG = "GlobalAgingRecordItemManager";

    /**
     * Set only inside the synchronized getInstance, so every caller shares the same instance.
     */
    private static GlobalAgingRecordItemManager sGlobalAgingRecordItemManager;

    private GlobalAgingRecordItemManager() {
        // no need
    }

    /**
     * Synchronized so that two threads making the first call at once still create a single
     * instance; the instance keeps no per-call state, so sharing it is harmless.
     */
    public static synchronized GlobalAgingRecordItemManager getInstance() {
        if (sGlobalAgingRecordItemManager == null) {
            sGlobalAgingRecordItemManager = new GlobalAgingRecordItemManager();
        }
        return sGlobalAgingRecordItemManager;
    }

    /**
     * Rows come back in the numbered order below, which is their display order. A null or empty
     * recordFileName yields an empty list and the factory is never consulted.
     */
    public List<GlobalAgingRecordItem> getGlobalAgingRecordItems(Context context, String recordFileName) {
        List<GlobalAgingRecordItem> results = new ArrayList<>();
        if (!TextUtils.isEmpty(recordFileName)) {
            // All builders read from this one manager, so every row describes the same record.
            GlobalRecordManager globalRecordManager = GlobalAgingRecordFactory.getInstance().getHistoryGlobalAgingRecord(recordFileName);

            //1.Result
            results.add(getAgingResult(context, globalRecordManager));

            //2.Aging Duration
            results.add(getAgingDuration(context, globalRecordManager));

            //3.Max Device Skin Temperature
            results.add(getAgingMaxDeviceSkinTemperature(context, globalRecordManager));

            //4.Max Battery Temperature
            results.add(getAgingMaxBatteryTemperature(context, globalRecordManager));

            //5.Max Battery Capacity
            results.add(getAgingMaxBatteryCapacity(context, globalRecordManager));

            //6.Min Battery Capacity
            results.add(getAgingMinBatteryCapacity(context, globalRecordManager));

            //7.Battery I2C Err
            results.add(getAgingBatteryI2CErr(context, globalRecordManager));

            // Rows 8 to 10 exist only on devices with parallel-charging MOS support; elsewhere
            // they are left out and the later rows move up.
            if (DevicesFeatureOptions.isParallelChgMosSupport()) {
                //8.Battery FastChgEnd Err
                results.add(getAgingBatteryFastChgEndErr(context, globalRecordManager));

                //9.Battery Mos Open Err
                results.add(getAgingBatteryMosErr(context, globalRecordManager));

                //10.Battery Chg State Err
                results.add(getAgingBatteryChgStateErr(context, globalRecordManager));
            }

            //11.Battery Soc Stuck Err
            results.add(getAgingBatterySocStuckErr(context, globalRecordManager));

            //12.Battery Soc Jump Err
            results.add(getAgingBatterySocJumpErr(context, globalRecordManager));

            //13.devices cali data verify
            if (ProjectFeatureOptions.DEVICES_CALI_STATUS_CHECK_SUPPORTED) {
                // A null result means the calibration check was SKIP, and the row is dropped
                // rather than shown empty.
                GlobalAgingRecordItem badCaliItem = getDevicesCaliDataVerifyResult(context, globalRecordManager);
                if (badCaliItem != null) {
                    results.add(badCaliItem);
                }
            }

            //14.PMIC Reboot Times
            if (!ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
                // The PMIC row is added only when CURRENT_BOARD_PLATFORM_MTK is false.
                results.add(getPMICRebootRecords(context, globalRecordManager));
            }

            //15.Reboot statistics
            results.add(getAgingRebootStats(context, globalRecordManager));
        }
        return results;
    }

    /**
     * The value shown is the enum name of the last recorded state. Any state other than PASS is
     * highlighted, for example FAIL or SKIP.
     */
    private GlobalAgingRecordItem getAgingResult(Context context, GlobalRecordManager globalRecordManager) {
        AgingState result = globalRecordManager.getLastGlobalAgingState();
        String title = context.getString(R.string.global_record_result);
        return new GlobalAgingRecordItem(title, null, result.name(), result != AgingState.PASS);
    }

    private GlobalAgingRecordItem getAgingDuration(Context context, GlobalRecordManager globalRecordManager) {
        String startTimeStamp = globalRecordManager.getAgingStartTimeStamp();
        String endTimeStamp = globalRecordManager.getAgingEndTimeStamp();
        // The duration comes from the two stored timestamp strings. The summary shows their short
        // forms on two lines, as "F:<start>" and then "T:<end>".
        long duration = TimeStampUtils.getDuration(startTimeStamp, endTimeStamp);
        String title = context.getString(R.string.global_record_duration);
        // Locale.US keeps this summary's formatting independent of the device language.
        String summary = String.format(Locale.US, "F:%s\nT:%s",
                TimeStampUtils.getSimpleTimeStamp(startTimeStamp),
                TimeStampUtils.getSimpleTimeStamp(endTimeStamp));
        // Uses the three-argument constructor, so this builder passes no highlight flag.
        return new GlobalAgingRecordItem(title, summary, TimeStampUtils.getFormatDuration(duration));
    }

    private GlobalAgingRecordItem getAgingMaxDeviceSkinTemperature(Context context,
            GlobalRecordManager globalRecordManager) {
        // The temperature and capacity rows show the stored integer as-is, with no unit and no
        // pass/fail verdict.
        int maxTemperature = globalRecordManager.getAgingMaxDeviceSkinTemperature();
        String title = context.getString(R.string.global_record_device_skin_temperature_max);
        return new GlobalAgingRecordItem(title, null, Integer.toString(maxTemperature));
    }

    private GlobalAgingRecordItem getAgingMaxBatteryTemperature(Context context,
            GlobalRecordManager globalRecordManager) {
        int maxTemperature = globalRecordManager.getAgingMaxBatteryTemperature();
        String title = context.getString(R.string.global_record_battery_temperature_max);
        return new GlobalAgingRecordItem(title, null, Integer.toString(maxTemperature));
    }

    private GlobalAgingRecordItem getAgingMaxBatteryCapacity(Context context,
            GlobalRecordManager globalRecordManager) {
        int maxCapacity = globalRecordManager.getAgingMaxBatteryCapacity();
        String title = context.getString(R.string.global_record_battery_capacity_max);
        return new GlobalAgingRecordItem(title, null, Integer.toString(maxCapacity));
    }

    private GlobalAgingRecordItem getAgingMinBatteryCapacity(Context context,
            GlobalRecordManager globalRecordManager) {
        int minCapacity = globalRecordManager.getAgingMinBatteryCapacity();
        String title = context.getString(R.string.global_record_battery_capacity_min);
        return new GlobalAgingRecordItem(title, null, Integer.toString(minCapacity));
    }

    private GlobalAgingRecordItem getAgingBatteryI2CErr(Context context,
            GlobalRecordManager globalRecordManager) {
        // The count decides the verdict. Zero gives PASS with no highlight; any other value, for
        // example 2, gives FAIL, highlighted. The summary fills the count and the last error
        // timestamp into a format string.
        int errCount = globalRecordManager.getBatteryI2CErrorCount();
        String errTimeStamp = globalRecordManager.getBatteryI2CErrorLastTimeStamp();
        String title = context.getString(R.string.global_record_battery_i2c_err_count);
        String summary = context.getString(R.string.global_record_battery_i2c_err_content,
                errCount, errTimeStamp);
        String content = (errCount == 0 ? AgingState.PASS : AgingState.FAIL).name();
        return new GlobalAgingRecordItem(title, summary, content, errCount != 0);
    }

    /**
     * Has three outcomes: SKIP returns null so the caller omits the row, PASS gives an
     * unhighlighted row with no summary, and any other state shows a highlighted FAIL with the
     * stored fail category as its summary.
     */
    private GlobalAgingRecordItem getDevicesCaliDataVerifyResult(Context context,
            GlobalRecordManager globalRecordManager) {
        String title = context.getString(R.string.verify_cali_data_title);
        AgingState devicesCaliDataVerifyResult = globalRecordManager.getDevicesCaliDataVerifyResult();
        if (AgingState.SKIP.equals(devicesCaliDataVerifyResult)) {
            return null;
        } else if (AgingState.PASS.equals(devicesCaliDataVerifyResult)) {
            return new GlobalAgingRecordItem(title, null, AgingState.PASS.name(), false);
        } else {
            String content = globalRecordManager.getDevicesCaliDataFailCategory();
            return new GlobalAgingRecordItem(title, content, AgingState.FAIL.name(), true);
        }
    }

    private GlobalAgingRecordItem getPMICRebootRecords(Context context, GlobalRecordManager globalRecordManager) {
        // Sums the boot counts of only the AVDD_RB and MBG_FAULT error types. Entries that
        // fromJson cannot turn into a record are skipped. For example, entries of AVDD_RB with
        // count 2, NO_ERROR with count 1 and MBG_FAULT with count 1 give a total of 3.
        JSONArray jsonArray = globalRecordManager.getAbnormalBootRecords();
        int pmicRebootTimes = 0;
        for (int i = 0; i < jsonArray.length(); i++) {
            AbnormalBootRecord abnormalBootRecord = AbnormalBootRecord.fromJson(
                    jsonArray.optJSONObject(i));
            if (abnormalBootRecord != null) {
                AgingBootErrType agingBootErrType = abnormalBootRecord.getAgingBootErrType();
                if (AgingBootErrType.AGING_POWER_LOST_BY_AVDD_RB.equals(agingBootErrType)
                        || AgingBootErrType.AGING_POWER_LOST_BY_MBG_FAULT.equals(agingBootErrType)) {
                    pmicRebootTimes += abnormalBootRecord.getBootCount();
                }
            }
        }
        String title = context.getString(R.string.aging_pmic_reboot_title);
        String summary = context.getString(R.string.aging_pmic_reboot_summary, pmicRebootTimes);
        // Any positive total fails the row and highlights it. Zero passes, but the summary still
        // shows the total.
        if (pmicRebootTimes > 0) {
            return new GlobalAgingRecordItem(title, summary, AgingState.FAIL.name(), true);
        }
        return new GlobalAgingRecordItem(title, summary, AgingState.PASS.name(), false);
    }

    private GlobalAgingRecordItem getAgingRebootStats(Context context, GlobalRecordManager globalRecordManager) {
        JSONArray jsonArray = globalRecordManager.getAbnormalBootRecords();
        // rebootCount is the number of array entries, including entries fromJson cannot parse, and
        // those never count as errors. For example, a NO_ERROR entry, an AVDD_RB entry and an
        // unparseable entry give 3 reboots with 1 error, so the row shows FAIL.
        int rebootCount = jsonArray.length();
        int rebootErrCount = 0;
        for (int i = 0; i < rebootCount; i++) {
            AbnormalBootRecord abnormalBootRecord = AbnormalBootRecord.fromJson(
                    jsonArray.optJSONObject(i));
            if (abnormalBootRecord != null) {
                AgingBootErrType agingBootErrType = abnormalBootRecord.getAgingBootErrType();
                // Unlike the PMIC row, this counts records rather than summing their boot counts,
                // and it counts every error type except AGING_NO_ERROR.
                if (!AgingBootErrType.AGING_NO_ERROR.equals(agingBootErrType)) {
                    rebootErrCount++;
                }
            }
        }
        String title = context.getString(R.string.global_record_reboot_count_title);
        String summary = context.getString(R.string.global_record_reboot_count_summary, rebootCount, rebootErrCount);
        String content = (rebootErrCount == 0 ? AgingState.PASS : AgingState.FAIL).name();
        return new GlobalAgingRecordItem(title, summary, content, rebootErrCount != 0);
    }

    private GlobalAgingRecordItem getAgingBatteryFastChgEndErr(Context context,
                                                               GlobalRecordManager globalRecordManager) {
        int errCount = globalRecordManager.getBatteryFastChgEndErrorCount();
        String errTimeStamp = globalRecordManager.getBatteryFastChgEndErrorLastTimeStamp();
        String title = context.getString(R.string.global_record_battery_fast_chg_err_count);
        // This and the other battery error rows reuse the I2C content format string, so they all
        // show the same count-and-timestamp summary layout.
        String summary = context.getString(R.string.global_record_battery_i2c_err_content,
                errCount, errTimeStamp);
        // Same verdict rule as the I2C row: only a zero count passes.
        String content = (errCount == 0 ? AgingState.PASS : AgingState.FAIL).name();
        return new GlobalAgingRecordItem(title, summary, content, errCount != 0);
    }

    private GlobalAgingRecordItem getAgingBatteryMosErr(Context context,
                                                        GlobalRecordManager globalRecordManager) {
        // Reads the MOS-open error count and its last timestamp. The row exists only on
        // parallel-charging MOS devices.
        int errCount = globalRecordManager.getBatteryMosOpenErrorCount();
        String errTimeStamp = globalRecordManager.getBatteryMosOpenErrorLastTimeStamp();
        String title = context.getString(R.string.global_record_battery_mos_err_count);
        String summary = context.getString(R.string.global_record_battery_i2c_err_content,
                errCount, errTimeStamp);
        String content = (errCount == 0 ? AgingState.PASS : AgingState.FAIL).name();
        return new GlobalAgingRecordItem(title, summary, content, errCount != 0);
    }

    private GlobalAgingRecordItem getAgingBatteryChgStateErr(Context context,
                                                             GlobalRecordManager globalRecordManager) {
        // Reads the charge-state error count and its last timestamp. The row exists only on
        // parallel-charging MOS devices.
        int errCount = globalRecordManager.getBatteryChgStateErrorCount();
        String errTimeStamp = globalRecordManager.getBatteryChgStateErrorLastTimeStamp();
        String title = context.getString(R.string.global_record_battery_chg_err_count);
        String summary = context.getString(R.string.global_record_battery_i2c_err_content,
                errCount, errTimeStamp);
        String content = (errCount == 0 ? AgingState.PASS : AgingState.FAIL).name();
        return new GlobalAgingRecordItem(title, summary, content, errCount != 0);
    }

    private GlobalAgingRecordItem getAgingBatterySocStuckErr(Context context,
                                                             GlobalRecordManager globalRecordManager) {
        // Reads the SOC-stuck error count. This row is added on every device, whatever the feature
        // flags.
        int errCount = globalRecordManager.getBatterySocStuckErrorCount();
        String errTimeStamp = globalRecordManager.getBatterySocStuckErrorLastTimeStamp();
        String title = context.getString(R.string.global_record_battery_soc_stuck_err_count);
        String summary = context.getString(R.string.global_record_battery_i2c_err_content,
                errCount, errTimeStamp);
        String content = (errCount == 0 ? AgingState.PASS : AgingState.FAIL).name();
        return new GlobalAgingRecordItem(title, summary, content, errCount != 0);
    }

    private GlobalAgingRecordItem getAgingBatterySocJumpErr(Context context,
            GlobalRecordManager globalRecordManager) {
        // Reads the SOC-jump error count. Like the SOC-stuck row, it is added on every device,
        // whatever the feature flags.
        int errCount = globalRecordManager.getBatterySocJumpErrorCount();
        String errTimeStamp = globalRecordManager.getBatterySocJumpErrorLastTimeStamp();
        String title = context.getString(R.string.global_record_battery_soc_jump_err_count);
        String summary = context.getString(R.string.global_record_battery_i2c_err_content,
                errCount, errTimeStamp);
        String content = (errCount == 0 ? AgingState.PASS : AgingState.FAIL).name();
        return new GlobalAgingRecordItem(title, summary, content, errCount != 0);
    }
}
