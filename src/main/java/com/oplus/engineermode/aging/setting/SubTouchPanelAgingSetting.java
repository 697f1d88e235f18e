/*
 * Reads and writes the sub touch panel aging values in one setting JSON object: the auto test
 * delay, default 10, and the active mode switch, default on. Getters use these defaults when the
 * object is null or the key is missing, and updates do nothing on null.
 */
package com.oplus.engineermode.aging.setting;

import com.oplus.engineermode.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SubTouchPanelAgingSetting extends AgingItemSetting {
    private static final String TAG = "SubTouchPanelAgingSetting";

    private static final String TAG_SUB_TOUCH_PANEL_AGING_SETTING = "sub_touch_panel_aging";
    private static final String TAG_SUB_TOUCH_PANEL_AUTO_TEST_DELAY = "aging_sub_tp_auto_test_delay";
    /**
     * Used both for a null setting and for a missing key.
     */
    private static final int DEFAULT_SUB_TOUCH_PANEL_AUTO_TEST_DELAY = 10;
    private static final String TAG_SUB_TOUCH_PANEL_TP_ACTIVE_MODE = "sub_tp_active_switch";

    private static SubTouchPanelAgingSetting mSubTouchPanelAgingSetting;

    private SubTouchPanelAgingSetting() {
    }

    public static synchronized SubTouchPanelAgingSetting getInstance() {
        if (mSubTouchPanelAgingSetting == null) {
            mSubTouchPanelAgingSetting = new SubTouchPanelAgingSetting();
        }
        return mSubTouchPanelAgingSetting;
    }

    public int getSubTouchPanelAutoTestDelay(JSONObject setting) {
        return setting != null ? setting.optInt(TAG_SUB_TOUCH_PANEL_AUTO_TEST_DELAY, DEFAULT_SUB_TOUCH_PANEL_AUTO_TEST_DELAY) : DEFAULT_SUB_TOUCH_PANEL_AUTO_TEST_DELAY;
    }

    /**
     * Returns the same object it was given, after the change, so the caller can keep using it; a
     * null input comes back as null.
     */
    public JSONObject updateSubTouchPanelAutoTestDelay(JSONObject setting, int delay) {
        try {
            if (setting != null) {
                setting.put(TAG_SUB_TOUCH_PANEL_AUTO_TEST_DELAY, delay);
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        return setting;
    }

    public boolean isSubTouchPanelActiveModeEnable(JSONObject setting) {
        // Null or a missing key means active mode is on; only a stored false turns it off.
        return setting == null || setting.optBoolean(TAG_SUB_TOUCH_PANEL_TP_ACTIVE_MODE, true);
    }

    public void updateSubTouchPanelActiveModeSwitch(JSONObject setting, boolean subTpActiveMode) {
        try {
            if (setting != null) {
                setting.put(TAG_SUB_TOUCH_PANEL_TP_ACTIVE_MODE, subTpActiveMode);
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }

    }

    @Override
    public String getAgingItemName() {
        return TAG_SUB_TOUCH_PANEL_AGING_SETTING;
    }

}
