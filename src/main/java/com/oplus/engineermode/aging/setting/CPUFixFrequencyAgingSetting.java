/*
 * Reads and writes the tuning values of the CPU fixed-frequency aging item inside a JSONObject the
 * caller supplies, under cpu_fix_freq_ratio, test_on_min_max_setting, cpu_set_policy and
 * low_freq_number. Each value has a getter that falls back to a public default when the object is
 * null or the key is absent or not numeric. Each also has an updater that overwrites the key and
 * ignores a null object. The item is identified by the name "cpu_fix_freq_aging". One lazily
 * created, synchronized instance is shared by all callers and holds no per-setting state.
 */
package com.oplus.engineermode.aging.setting;

import com.oplus.engineermode.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class CPUFixFrequencyAgingSetting extends AgingItemSetting {
    /**
     * Log tag.
     */
    private static final String TAG = "CpuFixFrequencyAgingSetting";
    /**
     * TAG:cpu_fix_freq_aging.
     */
    private static final String TAG_CPU_FIX_FREQ_AGING = "cpu_fix_freq_aging";
    /**
     * TAG:cpu_fix_freq_ratio.
     */
    private static final String TAG_CPU_FIX_FREQ_RATIO = "cpu_fix_freq_ratio";
    /**
     * TAG:test_on_min_max_setting, ifSet.
     */
    private static final String TAG_TEST_ON_MIN_MAX_SETTING = "test_on_min_max_setting";
    /**
     * TAG:cpu_set_policy, cpu.
     */
    private static final String TAG_CPU_SET_POLICY = "cpu_set_policy";
    /**
     * TAG:low_freq_number.
     */
    private static final String TAG_LOW_FREQ_NUMBER = "low_freq_number";
    /**
     * prot:cpufreqratio, default ratio.
     */
    public static final int DEFAULT_CPU_FIX_FREQ_RATIO = 6;
    /**
     * prot:cpufixfreq, default aging duration.
     */
    public static final int DEFAULT_CPU_FIX_FREQ_AGING_DURATION = 300;
    /**
     * prot:test,Default minimum or maxinmum Settings.
     */
    public static final int DEFAULT_TEST_ON_MIN_MAX_SETTING = 1;
    /**
     * prot:cputrest,Default CPU Policy Settings.
     */
    public static final int DEFAULT_CPU_SET_POLICY = 3;
    /**
     * prot:lowfre,Default fre Settings.
     */
    public static final int DEFAULT_LOW_FREQ_NUMBER = 2;
    /**
     * static sCPUFixFrequencyAgingSetting.
     */
    private static CPUFixFrequencyAgingSetting sCPUFixFrequencyAgingSetting;

    private CPUFixFrequencyAgingSetting() {
        // do nothing.
    }

    /**
     * method:getInstance.
     * @return   sCPUFixFrequencyAgingSetting
     */
    public static synchronized CPUFixFrequencyAgingSetting getInstance() {
        // Created on first use under the class lock.
        if (sCPUFixFrequencyAgingSetting == null) {
            sCPUFixFrequencyAgingSetting = new CPUFixFrequencyAgingSetting();
        }
        return sCPUFixFrequencyAgingSetting;
    }

    /**
     * method:getCPUSetPolicy.
     * @param  cpuFixFreqAgingSetting: the setting of cpu-fix-frequency-aging.
     * @return:the value of cpusetpolicy
     */
    public int getCPUSetPolicy(JSONObject cpuFixFreqAgingSetting) {
        // Falls back to 3 when the object is null or cpu_set_policy is missing or not a number.
        // For example, {"cpu_set_policy":1} gives 1.
        int cpuSetPolicy = DEFAULT_CPU_SET_POLICY;
        if (cpuFixFreqAgingSetting != null) {
            cpuSetPolicy = cpuFixFreqAgingSetting.
                    optInt(TAG_CPU_SET_POLICY, DEFAULT_CPU_SET_POLICY);
        }
        return cpuSetPolicy;
    }

    /**
     * method:updateCPUSetPolicy.
     * @param cpuFixFreqAgingSetting :the setting of cpu-fix-frequency-aging.
     * @param seconds :the cpu set policy value.
     */
    public void updateCPUSetPolicy(JSONObject cpuFixFreqAgingSetting, int seconds) {
        // The parameter named seconds carries the policy value; it is stored unchecked under
        // cpu_set_policy and replaces any earlier value.
        if (cpuFixFreqAgingSetting != null) {
            try {
                cpuFixFreqAgingSetting.put(TAG_CPU_SET_POLICY, seconds);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    /**
     * method:getCPUFixFreqRatio.
     * @param    CPUFixFreqAgingSetting: the setting of cpu-fix-frequency-aging.
     * @return: CPUFixFreq
     */
    public int getCPUFixFreqRatio(JSONObject CPUFixFreqAgingSetting) {
        // Falls back to 6, so {"cpu_fix_freq_ratio":4} returns 4 and {} returns 6.
        int cpuFixFreqRatio = DEFAULT_CPU_FIX_FREQ_RATIO;
        if (CPUFixFreqAgingSetting != null) {
            cpuFixFreqRatio = CPUFixFreqAgingSetting.
                    optInt(TAG_CPU_FIX_FREQ_RATIO, DEFAULT_CPU_FIX_FREQ_RATIO);
        }
        return cpuFixFreqRatio;
    }

    /**
     * method:updateCPUFixFreqRatio.
     * @param cpufixfreqagingsetting:the setting of cpu-fix-frequency-aging.
     * @param cpuFixFreqRatio:the cpu fix frequency ratio.
     */
    public void updateCPUFixFreqRatio(JSONObject cpufixfreqagingsetting, int cpuFixFreqRatio) {
        // Overwrites cpu_fix_freq_ratio with no range check; a JSONException is only logged.
        if (cpufixfreqagingsetting != null) {
            try {
                cpufixfreqagingsetting.put(TAG_CPU_FIX_FREQ_RATIO, cpuFixFreqRatio);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    /**
     * method:getTestOnMinMaxSetting.
     * @param cpufixfreqagingsetting: the setting of cpu-fix-frequency-aging.
     * @return: the test-on-min-max setting
     */
    public int getTestOnMinMaxSetting(JSONObject cpufixfreqagingsetting) {
        // Falls back to 1 when the object is null or test_on_min_max_setting is missing or not
        // numeric.
        int applySettingMinOrMaxSet = DEFAULT_TEST_ON_MIN_MAX_SETTING;
        if (cpufixfreqagingsetting != null) {
            applySettingMinOrMaxSet = cpufixfreqagingsetting.
                    optInt(TAG_TEST_ON_MIN_MAX_SETTING, DEFAULT_TEST_ON_MIN_MAX_SETTING);
        }
        return applySettingMinOrMaxSet;
    }

    /**
     * method:updateTestOnMinMaxSetting.
     * @param cpufixfreqagingsetting:the setting of cpu-fix-frequency-aging.
     * @param applySettingMinOrMaxSet:The Select of min or max.
     */
    public void updateTestOnMinMaxSetting(JSONObject cpufixfreqagingsetting, int applySettingMinOrMaxSet) {
        // Stores the chosen value under test_on_min_max_setting, replacing any earlier one; any
        // integer is accepted.
        if (cpufixfreqagingsetting != null) {
            try {
                cpufixfreqagingsetting.put(TAG_TEST_ON_MIN_MAX_SETTING, applySettingMinOrMaxSet);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }
    /**
     * Falls back to 2 when the object is null or low_freq_number is missing or not numeric. For
     * example, {"low_freq_number":3} gives 3.
     */
    public int getLowFreqNumber(JSONObject cpufixfreqagingsetting) {
        int lowFreqNumber = DEFAULT_LOW_FREQ_NUMBER;
        if (cpufixfreqagingsetting != null) {
            lowFreqNumber = cpufixfreqagingsetting.
                    optInt(TAG_LOW_FREQ_NUMBER, DEFAULT_LOW_FREQ_NUMBER);
        }
        return lowFreqNumber;
    }
    /**
     * method:updateLowFreqNumber.
     * @param cpufixfreqagingsetting:the setting of cpu-fix-frequency-aging.
     * @param lowFreqNumber:fre.
     */
    public void updateLowFreqNumber(JSONObject cpufixfreqagingsetting, int lowFreqNumber) {
        // Overwrites low_freq_number without a range check; a null object is ignored and a
        // JSONException is only logged.
        if (cpufixfreqagingsetting != null) {
            try {
                cpufixfreqagingsetting.put(TAG_LOW_FREQ_NUMBER, lowFreqNumber);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    /**
     * Returns the fixed item name "cpu_fix_freq_aging", which does not depend on any JSON setting.
     */
    @Override
    public String getAgingItemName() {
        return TAG_CPU_FIX_FREQ_AGING;
    }
}
