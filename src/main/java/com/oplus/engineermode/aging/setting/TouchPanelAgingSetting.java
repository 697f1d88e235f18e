package com.oplus.engineermode.aging.setting;

import com.oplus.engineermode.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get/Update touch panel aging setting from aging test setting string.
 */
public class TouchPanelAgingSetting extends AgingItemSetting {
    private static final String TAG = "TouchPanelAgingSetting";
    private static final String TAG_TOUCH_PANEL_AGING_SETTING = "touch_panel_aging";
    private static final String TAG_TOUCH_PANEL_AUTO_TEST_DELAY = "aging_tp_auto_test_delay";
    private static final String TAG_TOUCH_PANEL_TP_ACTIVE_MODE = "tp_active_switch";

    /**
     * Fallback of 10 seconds, used when the setting object is null or the key is absent.
     */
    private static final int DEFAULT_TOUCH_PANEL_AUTO_TEST_DELAY = 10; // 10s

    /**
     * Created lazily by getInstance(), which holds the class lock, so only one instance is ever
     * built.
     */
    private static TouchPanelAgingSetting sTouchPanelAgingSetting;

    private TouchPanelAgingSetting() {
    }

    /**
     * get instance of TouchPanelAgingSetting
     *
     * @return TouchPanelAgingSetting instance
     */
    public static synchronized TouchPanelAgingSetting getInstance() {
        if (sTouchPanelAgingSetting == null) {
            sTouchPanelAgingSetting = new TouchPanelAgingSetting();
        }
        return sTouchPanelAgingSetting;
    }

    @Override
    public String getAgingItemName() {
        return TAG_TOUCH_PANEL_AGING_SETTING;
    }

    /**
     * get touch panel auto test delay time
     *
     * @param agingSetting aging test setting string
     * @return delay time in second
     */
    public int getTouchPanelAutoTestDelay(JSONObject agingSetting) {
        // optInt also falls back to the default when the stored value cannot be read as a number.
        return agingSetting != null ? agingSetting.optInt(TAG_TOUCH_PANEL_AUTO_TEST_DELAY,
                DEFAULT_TOUCH_PANEL_AUTO_TEST_DELAY) : DEFAULT_TOUCH_PANEL_AUTO_TEST_DELAY;
    }

    /**
     * update touch panel auto test delay time
     *
     * @param agingSetting aging test setting string
     * @param delayTime    auto test delay time in second
     * @return aging test setting JSONObject with delay time updated
     */
    public JSONObject updateTouchPanelAutoTestDelay(JSONObject agingSetting, int delayTime) {
        if (agingSetting != null) {
            try {
                // Writes into the caller's object. The returned object is that same instance, and
                // a null input is returned as null.
                agingSetting.put(TAG_TOUCH_PANEL_AUTO_TEST_DELAY, delayTime);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return agingSetting;
    }

    /**
     * Function : get TP active mode switch
     *
     * @return boolean - true - enabled
     */
    public boolean isTouchPanelActiveModeEnable(JSONObject agingSetting) {
        // A null setting or a missing key counts as enabled, so active mode is off only when false
        // is stored.
        return agingSetting != null ? agingSetting.optBoolean(TAG_TOUCH_PANEL_TP_ACTIVE_MODE,
                true) : true;
    }

    /**
     * update touch panel active mode switch
     *
     * @param agingSetting aging test setting string
     */
    public void updateTouchPanelActiveModeSwitch(JSONObject agingSetting, boolean isEnable) {
        if (agingSetting != null) {
            try {
                // Returns nothing. The change is visible only through the object passed in, and a
                // null object is ignored.
                agingSetting.put(TAG_TOUCH_PANEL_TP_ACTIVE_MODE, isEnable);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }
}
