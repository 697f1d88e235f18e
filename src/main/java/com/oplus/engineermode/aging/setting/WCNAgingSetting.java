package com.oplus.engineermode.aging.setting;

import com.oplus.engineermode.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * get/update WCN aging setting from aging test setting string.
 */
public class WCNAgingSetting extends AgingItemSetting {
    private static final String TAG = "WCNAgingSetting";
    private static final String TAG_WCN_AGING = "wcn_aging";
    private static final String TAG_WCN_AGING_WIFI_SWITCH = "wcn_aging_wifi_switch";
    private static final String TAG_WCN_AGING_BT_SWITCH = "wcn_aging_bt_switch";
    private static final String TAG_WCN_AGING_GPS_SWITCH = "wcn_aging_gps_switch";
    private static final String TAG_WCN_AGING_FLIGHT_MODE_SWITCH = "wcn_aging_flight_mode_switch";
    private static final String TAG_WCN_AGING_TIMEOUT_PER_ROUND = "wcn_aging_timeout_per_round";

    /**
     * 15 * 1000 = 15000 ms. This timeout is in milliseconds, unlike the second-based delays of
     * other items.
     */
    private static final int DEFAULT_WCN_AGING_TIMEOUT_PER_ROUND = 15 * 1000; // 15s

    private static WCNAgingSetting sWCNAgingSetting;

    private WCNAgingSetting() {
    }

    /**
     * get instance of WCNAgingSetting
     *
     * @return WCNAgingSetting instance
     */
    public static synchronized WCNAgingSetting getInstance() {
        if (sWCNAgingSetting == null) {
            sWCNAgingSetting = new WCNAgingSetting();
        }
        return sWCNAgingSetting;
    }

    @Override
    public String getAgingItemName() {
        return TAG_WCN_AGING;
    }

    /**
     * Function : get WIFI aging Switch
     *
     * @return boolean - true - enabled
     */
    public boolean isWCNAgingWifiEnable(JSONObject agingSetting) {
        // A null setting or a missing key means enabled. All four WCN switches default to on, so
        // only an explicit false disables one.
        return agingSetting != null ? agingSetting.optBoolean(TAG_WCN_AGING_WIFI_SWITCH, true)
                : true;
    }

    /**
     * update WCN WIFI aging switch
     *
     * @param agingSetting aging test setting string
     * @param isEnable     - true - turn on
     */
    public void updateWCNAgingWifiSwitch(JSONObject agingSetting, boolean isEnable) {
        if (agingSetting != null) {
            try {
                // Mutates the caller's object in place. A null setting is ignored, and a put
                // failure is only logged.
                agingSetting.put(TAG_WCN_AGING_WIFI_SWITCH, isEnable);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    /**
     * Function : get BT aging Switch
     *
     * @return boolean - true - enabled
     */
    public boolean isWCNAgingBTEnable(JSONObject agingSetting) {
        // Defaults to true when the setting is null or the key is absent.
        return agingSetting != null ? agingSetting.optBoolean(TAG_WCN_AGING_BT_SWITCH, true) : true;
    }

    /**
     * update WCN BT aging switch
     *
     * @param agingSetting aging test setting string
     * @param isEnable     - true - turn on
     */
    public void updateWCNAgingBTSwitch(JSONObject agingSetting, boolean isEnable) {
        if (agingSetting != null) {
            try {
                // Same in-place write as the Wi-Fi switch. A null setting changes nothing.
                agingSetting.put(TAG_WCN_AGING_BT_SWITCH, isEnable);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    /**
     * Function : get GPS aging Switch
     *
     * @return boolean - true - enabled
     */
    public boolean isWCNAgingGPSEnable(JSONObject agingSetting) {
        // Defaults to true when the setting is null or the key is absent.
        return agingSetting != null ? agingSetting.optBoolean(TAG_WCN_AGING_GPS_SWITCH, true) : true;
    }

    /**
     * update WCN GPS aging switch
     *
     * @param agingSetting aging test setting string
     * @param isEnable     - true - turn on
     */
    public void updateWCNAgingGPSSwitch(JSONObject agingSetting, boolean isEnable) {
        if (agingSetting != null) {
            try {
                // Same in-place write as the other switches. A null setting changes nothing.
                agingSetting.put(TAG_WCN_AGING_GPS_SWITCH, isEnable);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    /**
     * Function : get wcn aging flight mode switch
     *
     * @return boolean - true - enabled
     */
    public boolean isWCNAgingFlightModeEnable(JSONObject agingSetting) {
        // The flight mode switch also defaults to true when unset.
        return agingSetting != null ? agingSetting.optBoolean(
                TAG_WCN_AGING_FLIGHT_MODE_SWITCH, true) : true;
    }

    /**
     * update WCN flight mode switch
     *
     * @param agingSetting aging test setting string
     * @param isEnable     - true - turn on
     */
    public void updateWCNAgingFlightModeSwitch(JSONObject agingSetting, boolean isEnable) {
        if (agingSetting != null) {
            try {
                // Same in-place write as the other switches. A null setting changes nothing.
                agingSetting.put(TAG_WCN_AGING_FLIGHT_MODE_SWITCH, isEnable);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    /**
     * get aging time out per round
     *
     * @param agingSetting aging test setting string
     * @return WCN wcn aging time out in millis
     */
    public int getWCNAgingTimeOutPerRound(JSONObject agingSetting) {
        // Returned in milliseconds with no lower bound, so a stored 0 or negative value comes back
        // as is.
        return agingSetting != null ? agingSetting.optInt(TAG_WCN_AGING_TIMEOUT_PER_ROUND,
                DEFAULT_WCN_AGING_TIMEOUT_PER_ROUND) : DEFAULT_WCN_AGING_TIMEOUT_PER_ROUND;
    }

    /**
     * update WCN aging time out
     *
     * @param agingSetting   aging test setting string
     * @param timeOutPerRound timeout per round in millis
     */
    public void updateWCNAgingTimeOutPerRound(JSONObject agingSetting, int timeOutPerRound) {
        if (agingSetting != null) {
            try {
                // The caller must pass milliseconds. A value given in seconds, such as 15, would
                // be read back as 15 ms.
                agingSetting.put(TAG_WCN_AGING_TIMEOUT_PER_ROUND, timeOutPerRound);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }
}
