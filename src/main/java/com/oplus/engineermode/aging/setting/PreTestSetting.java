/*
 * Manages the pre-test item switches of the aging flow inside a JSONObject the caller supplies.
 * Each switch is a boolean stored under a key of the form item_switch_<name>, and an
 * interrupt-mode flag sits beside them. getPreTestItemList scans the object for switch keys and
 * pairs each one with its current state. The per-device is/update helpers delegate to the generic
 * isPreTestItemEnable and updatePreTestItemSwitch. Reads default to enabled when a value is
 * missing, and updaters modify the passed object and return it.
 */
package com.oplus.engineermode.aging.setting;

import android.text.TextUtils;

import com.oplus.engineermode.aging.setting.activity.pretest.PreTestItem;
import com.oplus.engineermode.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PreTestSetting extends AgingItemSetting {
    /**
     * When true, getPreTestItemList logs the entire settings object on every call.
     */
    private static final boolean DEBUG = true;
    private static final String TAG = "PreTestSetting";

    private static final String TAG_AGING_PRE_TEST = "aging_pre_test";
    private static final String TAG_AGING_PRE_TEST_INTERRUPT_MODE = "aging_pre_test_interrupt_mode";

    /**
     * Only keys that start with this prefix count as pre-test switches; the interrupt-mode key
     * does not, so it is never listed as an item.
     */
    private static final String TAG_SWITCH_PREFIX = "item_switch_";
    public static final String TAG_WIFI_SWITCH = TAG_SWITCH_PREFIX + "wifi";
    public static final String TAG_BT_SWITCH = TAG_SWITCH_PREFIX + "bt";
    public static final String TAG_GPS_SWITCH = TAG_SWITCH_PREFIX + "gps";
    public static final String TAG_TP_SWITCH = TAG_SWITCH_PREFIX + "touch_panel";
    public static final String TAG_FINGERPRINT_SWITCH = TAG_SWITCH_PREFIX + "fingerprint";
    public static final String TAG_CAMERA_SWITCH = TAG_SWITCH_PREFIX + "camera";
    public static final String TAG_SENSOR_SWITCH = TAG_SWITCH_PREFIX + "sensor";
    public static final String TAG_MIC_SWITCH = TAG_SWITCH_PREFIX + "mic";
    public static final String TAG_SMART_PA_SWITCH = TAG_SWITCH_PREFIX + "smart_pa";
    public static final String TAG_SMALL_BOARD_SWITCH = TAG_SWITCH_PREFIX + "small_board";
    public static final String TAG_SUB_TP_SWITCH = TAG_SWITCH_PREFIX + "sub_touch_panel";
    public static final String TAG_AIR_INTERFACE_SWITCH = TAG_SWITCH_PREFIX + "air_interface";

    private static PreTestSetting sPreTestSetting = null;

    private PreTestSetting() {
    }

    public static synchronized PreTestSetting getInstance() {
        if (sPreTestSetting == null) {
            sPreTestSetting = new PreTestSetting();
        }

        return sPreTestSetting;
    }

    @Override
    public String getAgingItemName() {
        return TAG_AGING_PRE_TEST;
    }

    /**
     * Strips the prefix, so "item_switch_wifi" gives "wifi" and a bare "item_switch_" gives an
     * empty string; a null, empty or unprefixed key gives null.
     */
    public String getPreTestItemName(String switchKey) {
        String name = null;
        if ((!TextUtils.isEmpty(switchKey)) && switchKey.startsWith(TAG_SWITCH_PREFIX)) {
            try {
                name = switchKey.substring(TAG_SWITCH_PREFIX.length());
            } catch (Exception e) {
                Log.e(TAG, String.format(Locale.US, "get %s name failed, e = %s", switchKey, e.getMessage()));
            }
        }

        return name;
    }

    /**
     * Builds a new list on each call, holding only prefixed keys in the order keys() yields them.
     * Example:
     * {"item_switch_wifi":true,"item_switch_gps":false,"aging_pre_test_interrupt_mode":true}
     * yields two items, wifi selected and gps not. A null object yields an empty list.
     */
    public List<PreTestItem> getPreTestItemList(JSONObject preTestItem) {
        List<PreTestItem> preTestItems = new ArrayList<>();
        if (preTestItem != null) {
            if (DEBUG) {
                Log.i(TAG, "getPreTestItemList " + preTestItem.toString());
            }

            Iterator<String> iterator = preTestItem.keys();
            while (iterator.hasNext()) {
                String switchKey = iterator.next();
                if (!TextUtils.isEmpty(switchKey) && switchKey.startsWith(TAG_SWITCH_PREFIX)) {
                    boolean isSelect = isPreTestItemEnable(preTestItem, switchKey);
                    // The item keeps the full prefixed key, not the stripped name that
                    // getPreTestItemName returns.
                    PreTestItem item = new PreTestItem(switchKey, isSelect);
                    preTestItems.add(item);
                }
            }
        }

        return preTestItems;
    }

    /**
     * Interrupt mode is on unless false is stored, including when the object is null.
     */
    public boolean isPreTestInterruptMode(JSONObject preTestItem) {
        if (preTestItem != null) {
            return preTestItem.optBoolean(TAG_AGING_PRE_TEST_INTERRUPT_MODE, true);
        }

        return true;
    }

    /**
     * Returns the same object it was given, or null when given null.
     */
    public JSONObject updatePreTestInterruptModeSwitch(JSONObject preTestItem, boolean isSelect) {
        if (preTestItem != null) {
            try {
                preTestItem.put(TAG_AGING_PRE_TEST_INTERRUPT_MODE, isSelect);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }

        return preTestItem;
    }

    /**
     * Defaults to true, so a switch that is missing or holds a non-boolean value counts as enabled
     * after the error is logged. getBoolean also accepts the strings "true" and "false".
     */
    public boolean isPreTestItemEnable(JSONObject preTestItem, String itemName) {
        boolean switchState = true;
        if (preTestItem != null) {
            try {
                switchState = preTestItem.getBoolean(itemName);
            } catch (JSONException e) {
                Log.e(TAG, String.format(Locale.US, "check %s switch failed, e = %s", itemName, e.getMessage()));
            }
        }

        return switchState;
    }

    /**
     * Any key can be written here, but it shows up in getPreTestItemList only if it carries the
     * switch prefix.
     */
    public JSONObject updatePreTestItemSwitch(JSONObject preTestItem, String itemName, boolean isSelect) {
        if (preTestItem != null) {
            try {
                preTestItem.put(itemName, isSelect);
            } catch (JSONException e) {
                Log.e(TAG, String.format(Locale.US, "set %s switch to %s failed, e = %s",
                        itemName, Boolean.toString(isSelect), e.getMessage()));
            }
        }

        return preTestItem;
    }

    /**
     * Each pair below binds one switch key to the generic read and write helpers; supporting a new
     * device means a new key constant plus a pair like these.
     */
    public boolean isPreTestWifiEnable(JSONObject preTestItem) {
        return isPreTestItemEnable(preTestItem, TAG_WIFI_SWITCH);
    }

    public JSONObject updatePreTestWifiSwitch(JSONObject preTestItem, boolean isSelect) {
        return updatePreTestItemSwitch(preTestItem, TAG_WIFI_SWITCH, isSelect);
    }

    public boolean isPreTestBTEnable(JSONObject preTestItem) {
        return isPreTestItemEnable(preTestItem, TAG_BT_SWITCH);
    }

    public JSONObject updatePreTestBTSwitch(JSONObject preTestItem, boolean isSelect) {
        return updatePreTestItemSwitch(preTestItem, TAG_BT_SWITCH, isSelect);
    }

    public boolean isPreTestGPSEnable(JSONObject preTestItem) {
        return isPreTestItemEnable(preTestItem, TAG_GPS_SWITCH);
    }

    public JSONObject updatePreTestGPSSwitch(JSONObject preTestItem, boolean isSelect) {
        return updatePreTestItemSwitch(preTestItem, TAG_GPS_SWITCH, isSelect);
    }

    public boolean isPreTestTPEnable(JSONObject preTestItem) {
        return isPreTestItemEnable(preTestItem, TAG_TP_SWITCH);
    }

    public JSONObject updatePreTestTPSwitch(JSONObject preTestItem, boolean isSelect) {
        return updatePreTestItemSwitch(preTestItem, TAG_TP_SWITCH, isSelect);
    }

    public boolean isPreTestFingerprintEnable(JSONObject preTestItem) {
        return isPreTestItemEnable(preTestItem, TAG_FINGERPRINT_SWITCH);
    }

    public JSONObject updatePreTestFingerprintSwitch(JSONObject preTestItem, boolean isSelect) {
        return updatePreTestItemSwitch(preTestItem, TAG_FINGERPRINT_SWITCH, isSelect);
    }

    public boolean isPreTestCameraEnable(JSONObject preTestItem) {
        return isPreTestItemEnable(preTestItem, TAG_CAMERA_SWITCH);
    }

    public JSONObject updatePreTestCameraSwitch(JSONObject preTestItem, boolean isSelect) {
        return updatePreTestItemSwitch(preTestItem, TAG_CAMERA_SWITCH, isSelect);
    }

    public boolean isPreTestSensorEnable(JSONObject preTestItem) {
        return isPreTestItemEnable(preTestItem, TAG_SENSOR_SWITCH);
    }

    public JSONObject updatePreTestSensorSwitch(JSONObject preTestItem, boolean isSelect) {
        return updatePreTestItemSwitch(preTestItem, TAG_SENSOR_SWITCH, isSelect);
    }

    public boolean isPreTestMicEnable(JSONObject preTestItem) {
        return isPreTestItemEnable(preTestItem, TAG_MIC_SWITCH);
    }

    public JSONObject updatePreTestMicSwitch(JSONObject preTestItem, boolean isSelect) {
        return updatePreTestItemSwitch(preTestItem, TAG_MIC_SWITCH, isSelect);
    }

    public boolean isPreTestSmartPAEnable(JSONObject preTestItem) {
        return isPreTestItemEnable(preTestItem, TAG_SMART_PA_SWITCH);
    }

    public JSONObject updatePreTestSmartPASwitch(JSONObject preTestItem, boolean isSelect) {
        return updatePreTestItemSwitch(preTestItem, TAG_SMART_PA_SWITCH, isSelect);
    }

    public boolean isPreTestSmallBoardEnable(JSONObject preTestItem) {
        return isPreTestItemEnable(preTestItem, TAG_SMALL_BOARD_SWITCH);
    }

    public JSONObject updatePreTestSmallBoardSwitch(JSONObject preTestItem, boolean isSelect) {
        return updatePreTestItemSwitch(preTestItem, TAG_SMALL_BOARD_SWITCH, isSelect);
    }

    /**
     * The sub touch panel key declared above has no pair in this class; here it is reachable only
     * by passing it to the generic helpers.
     */
    public boolean isPreTestAirInterfaceEnable(JSONObject preTestItem) {
        return isPreTestItemEnable(preTestItem, TAG_AIR_INTERFACE_SWITCH);
    }

    public JSONObject updatePreTestAirInterfaceSwitch(JSONObject preTestItem, boolean isSelect) {
        return updatePreTestItemSwitch(preTestItem, TAG_AIR_INTERFACE_SWITCH, isSelect);
    }
}
