/*
 * Reads and writes the charge item's two options, SVOOC enable and an operator timeout in seconds,
 * inside a JSON setting object owned by the caller. The update methods change and return that same
 * object. The getters fall back to defaults, enabled and 10 seconds, when the object is null or
 * the key is absent. One lazily created instance serves all callers, and it holds no setting state
 * of its own.
 */
package com.oplus.engineermode.anti.anticase.charge;

import com.oplus.engineermode.anti.settings.AntiItemSetting;
import com.oplus.engineermode.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeAntiItemSetting extends AntiItemSetting {
    private static final String TAG = "ChargeAntiItemSetting";
    private static final String TAG_KEY = "anti_item_changer";
    private static final boolean DEFAULT_SVOOC_ENABLE = true;
    private static final int DEFAULT_CHARGE_TIMEOUT = 10; // 10s
    private static ChargeAntiItemSetting antiItemSetting;

    private static final String CHARGE_SVOOC_ENABLE = "anti_svooc_enable";
    private static final String CHARGE_TIME_OUT_IN_SECOND_NAME = "operator_time_out";

    private ChargeAntiItemSetting() {
    }

    public static synchronized ChargeAntiItemSetting getInstance() {
        if (null == antiItemSetting) {
            antiItemSetting = new ChargeAntiItemSetting();
        }

        return antiItemSetting;
    }

    /**
     * A null setting is returned as null with nothing written. A put failure is logged and the
     * object is returned as it is.
     */
    public JSONObject updateSVOOCChargerSupport(JSONObject antiItemSetting, boolean isChecked) {
        Log.i(TAG, "updateSVOOCChargerSupport");
        if (antiItemSetting != null) {
            try {
                antiItemSetting.put(CHARGE_SVOOC_ENABLE, isChecked);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }

        return antiItemSetting;
    }

    /**
     * Stores the timeout as given, with no range check here; the fragment raises input to at least
     * 1 before calling.
     */
    public JSONObject updateChargerTimeout(JSONObject antiItemSetting, int timeout) {
        Log.i(TAG, "updateChargeAntiTimeOut");
        if (antiItemSetting != null) {
            try {
                antiItemSetting.put(CHARGE_TIME_OUT_IN_SECOND_NAME, timeout);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }

        return antiItemSetting;
    }

    public int getChargerTimeout(JSONObject antiItemSetting) {
        Log.i(TAG, "getChargeAntiTimeOut");
        if (antiItemSetting != null) {
            // optInt also accepts a numeric string or a double under the key, so 12.7 becomes 12.
            // A non-numeric value yields the default 10.
            int defaultOutTime = antiItemSetting.optInt(CHARGE_TIME_OUT_IN_SECOND_NAME, DEFAULT_CHARGE_TIMEOUT);
            Log.i(TAG, "defaultOutTime = " + defaultOutTime);
            return defaultOutTime;
        }

        return DEFAULT_CHARGE_TIMEOUT;
    }

    public boolean isSVOOCChargerSupport(JSONObject antiItemSetting) {
        Log.i(TAG, "getChargeAntiSvooc");
        if (antiItemSetting != null) {
            // optBoolean also accepts the strings "true" and "false" in any case. Anything else
            // falls back to true.
            boolean result = antiItemSetting.optBoolean(CHARGE_SVOOC_ENABLE, DEFAULT_SVOOC_ENABLE);
            Log.i(TAG, "getChargeAntiSvooc = " + result);
            return result;
        }

        return DEFAULT_SVOOC_ENABLE;
    }

    @Override
    public String getAntiItemName() {
        return TAG_KEY;
    }
}
