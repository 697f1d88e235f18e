package com.oplus.engineermode.aging.setting;

import com.oplus.engineermode.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get/Update WLan driver detection aging setting from aging test setting string.
 */
public class WLanDriverDetectAgingSetting extends AgingItemSetting {
    private static final String TAG = "WLanDriverDetectAgingSetting";

    private static final String TAG_WLAN_DRIVER_DETECT_AGING = "wlan_driver_detect_aging";
    private static final String TAG_DETECT_DELAY_AFTER_BOOT_COMPLETED_IN_SECOND = "detect_delay";
    private static final String TAG_DETECT_AFTER_BOOT_COMPLETED_TIMEOUT_IN_SECOND =
            "detect_timeout";

    /**
     * Both the detection delay and the timeout default to 30 seconds, counted from boot completed.
     */
    private static final int DEFAULT_DETECT_DELAY_AFTER_BOOT_COMPLETED_IN_SECOND = 30; //30s
    private static final int DEFAULT_DETECT_AFTER_BOOT_COMPLETED_TIMEOUT_IN_SECOND = 30; //30s

    private static WLanDriverDetectAgingSetting sWLanDriverDetectAgingSetting;

    private WLanDriverDetectAgingSetting() {

    }

    /**
     * get instance of WLanDriverDetectAgingSetting
     *
     * @return WLanDriverDetectAgingSetting instance
     */
    public static synchronized WLanDriverDetectAgingSetting getInstance() {
        if (sWLanDriverDetectAgingSetting == null) {
            sWLanDriverDetectAgingSetting = new WLanDriverDetectAgingSetting();
        }
        return sWLanDriverDetectAgingSetting;
    }

    @Override
    public String getAgingItemName() {
        return TAG_WLAN_DRIVER_DETECT_AGING;
    }

    /**
     * get wlan detection delay time after boot competed
     *
     * @param agingSetting aging test setting string
     * @return delay time in second
     */
    public int getDetectDelayAfterBootCompletedInSecond(JSONObject agingSetting) {
        // A null setting, an absent key or a non-numeric value gives 30 seconds.
        return agingSetting != null ? agingSetting.optInt(
                TAG_DETECT_DELAY_AFTER_BOOT_COMPLETED_IN_SECOND,
                DEFAULT_DETECT_DELAY_AFTER_BOOT_COMPLETED_IN_SECOND)
                : DEFAULT_DETECT_DELAY_AFTER_BOOT_COMPLETED_IN_SECOND;
    }


    /**
     * update wlan detection delay time
     *
     * @param agingSetting         aging test setting string
     * @param detectDelayInSeconds detect delay time in seconds
     */
    public void updateDetectDelayAfterBootCompletedInSecond(JSONObject agingSetting,
            int detectDelayInSeconds) {
        if (agingSetting != null) {
            try {
                // Writes into the caller's object. A null setting is skipped silently, and a
                // failure is only logged.
                agingSetting.put(TAG_DETECT_DELAY_AFTER_BOOT_COMPLETED_IN_SECOND,
                        detectDelayInSeconds);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    /**
     * get wlan detection timeout after boot competed
     *
     * @param agingSetting aging test setting string
     * @return timeout in second
     */
    public int getDetectAfterBootCompletedTimeOutInSecond(JSONObject agingSetting) {
        // A null setting, an absent key or a non-numeric value gives 30 seconds.
        return agingSetting != null
                ? agingSetting.optInt(TAG_DETECT_AFTER_BOOT_COMPLETED_TIMEOUT_IN_SECOND,
                DEFAULT_DETECT_AFTER_BOOT_COMPLETED_TIMEOUT_IN_SECOND)
                : DEFAULT_DETECT_AFTER_BOOT_COMPLETED_TIMEOUT_IN_SECOND;
    }

    /**
     * update wlan detection timeout
     *
     * @param agingSetting         aging test setting string
     * @param detectDelayInSeconds detect timeout in seconds
     */
    public void updateDetectAfterBootCompletedTimeOutInSecond(JSONObject agingSetting,
            int detectDelayInSeconds) {
        if (agingSetting != null) {
            try {
                // The parameter passed here is stored as the timeout, under the detect_timeout
                // key, not as the delay.
                agingSetting.put(TAG_DETECT_AFTER_BOOT_COMPLETED_TIMEOUT_IN_SECOND,
                        detectDelayInSeconds);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }
}
