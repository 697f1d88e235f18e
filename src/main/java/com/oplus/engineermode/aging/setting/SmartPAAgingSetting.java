/*
 * Reads and writes the Smart PA aging values held in one setting JSON object: a verify-calibration
 * flag, an aging policy and a volume. Each getter falls back to a default when the object is null
 * or lacks the key. Each update writes one key and does nothing on null. The class also defines
 * the policy codes and a default duration for each policy.
 */
package com.oplus.engineermode.aging.setting;

import com.oplus.engineermode.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartPAAgingSetting extends AgingItemSetting {
    private static final String TAG = "SmartPAAgingSetting";

    private static final String TAG_SMART_PA_AGING = "smart_pa_aging";
    private static final String TAG_SMART_PA_AGING_VOLUME = "smart_pa_volume";
    private static final String TAG_SMART_PA_AGING_VERIFY_PA_CALI = "verify_pa_cali";
    private static final String TAG_SMART_PA_AGING_POLICY = "smart_pa_aging_policy";

    private static SmartPAAgingSetting sSmartPAAgingSetting;

    private SmartPAAgingSetting() {
    }

    public static synchronized SmartPAAgingSetting getInstance() {
        if (sSmartPAAgingSetting == null) {
            sSmartPAAgingSetting = new SmartPAAgingSetting();
        }
        return sSmartPAAgingSetting;
    }

    public boolean isSmartPAAgingVerifyPACaliEnable(JSONObject setting) {
        // Null or a missing key means calibration verification stays on.
        return setting == null || setting.optBoolean(TAG_SMART_PA_AGING_VERIFY_PA_CALI, true);
    }

    public void updateSmartPAAgingVerifyPACaliSwitch(JSONObject setting, boolean verify) {
        try {
            if (setting != null) {
                setting.put(TAG_SMART_PA_AGING_VERIFY_PA_CALI, verify);
            }
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
    }

    /**
     * @return aging policy of Smart PA, 1 means factory aging, 2 means full aging, default is 1
     */
    public int getSmartPAAgingPolicy(JSONObject setting) {
        // Defaults to the factory policy, 1, for null or a missing key; a stored value is returned
        // as is, not checked against 1 or 2.
        return setting != null ? setting.optInt(TAG_SMART_PA_AGING_POLICY, SmartPAAgingSetting.SMART_PA_AGING_POLICY_FACTORY_AGING) : SmartPAAgingSetting.SMART_PA_AGING_POLICY_FACTORY_AGING;
    }

    /**
     * @param agingPolicy aging policy of smart pa, 1 means factory aging, 2 means full aging
     */
    public void updateSmartPAAgingPolicy(JSONObject setting, int agingPolicy) {
        try {
            if (setting != null) {
                setting.put(TAG_SMART_PA_AGING_POLICY, agingPolicy);
            }
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
    }

    /**
     * The caller supplies the fallback, so no default volume is fixed here; for example a setting
     * without smart_pa_volume and defaultVol 10 gives 10.
     */
    public int getSmartPAAgingVolume(JSONObject setting, int defaultVol) {
        return setting != null ? setting.optInt(TAG_SMART_PA_AGING_VOLUME, defaultVol) : defaultVol;
    }

    /**
     * @param newVol new volume of smart pa
     */
    public void updateSmartPAAgingVolume(JSONObject setting, int newVol) {
        try {
            if (setting != null) {
                // Any int is stored; no range check is done here.
                setting.put(TAG_SMART_PA_AGING_VOLUME, newVol);
            }
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
    }

    @Override
    public String getAgingItemName() {
        return TAG_SMART_PA_AGING;
    }

    /**
     * Smart PA aging policy: factory aging
     */
    public static final int SMART_PA_AGING_POLICY_FACTORY_AGING = 1;
    /**
     * Smart PA aging policy: full aging
     */
    public static final int SMART_PA_AGING_POLICY_FULL_AGING = 2;

    /**
     * Default aging duration for factory aging
     */
    public static final int DEFAULT_FACTORY_AGING_DURATION = 200;
    /**
     * Default aging duration for full aging
     */
    public static final int DEFAULT_FULL_AGING_DURATION = 1000;
}
