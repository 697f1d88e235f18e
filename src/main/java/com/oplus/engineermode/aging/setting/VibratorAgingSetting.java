package com.oplus.engineermode.aging.setting;

import com.oplus.engineermode.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get/Update vibrator aging setting from aging test setting string.
 */
public class VibratorAgingSetting extends AgingItemSetting {
    private static final String TAG = "VibratorAgingSetting";

    private static final String TAG_VIBRATOR_AGING = "vibrator_aging";
    private static final String TAG_VIBRATOR_ON_MILLIS = "vibrator_on_millis";
    private static final String TAG_VIBRATOR_OFF_MILLIS = "vibrator_off_millis";

    /**
     * Both phases default to 2000 ms, so an unconfigured cycle lasts 4 s: 2 s on, then 2 s off.
     */
    private static final int DEFAULT_VIBRATOR_ON_MILLIS = 2000;
    private static final int DEFAULT_VIBRATOR_OFF_MILLIS = 2000;

    private static VibratorAgingSetting sVibratorAgingSetting;

    private VibratorAgingSetting() {

    }

    /**
     * get instance of VibratorAgingSetting
     *
     * @return VibratorAgingSetting instance
     */
    public static synchronized VibratorAgingSetting getInstance() {
        if (sVibratorAgingSetting == null) {
            sVibratorAgingSetting = new VibratorAgingSetting();
        }
        return sVibratorAgingSetting;
    }

    @Override
    public String getAgingItemName() {
        return TAG_VIBRATOR_AGING;
    }

    /**
     * get vibrator vibration time in millis
     *
     * @param agingSetting aging test setting string
     * @return vibrator vibration time
     */
    public int getVibratorOnMillis(JSONObject agingSetting) {
        // A null setting, a missing key or a non-numeric value yields 2000. There is no range
        // check, so a stored zero or negative value is returned unchanged.
        return agingSetting != null ? agingSetting.optInt(TAG_VIBRATOR_ON_MILLIS,
                DEFAULT_VIBRATOR_ON_MILLIS)
                : DEFAULT_VIBRATOR_ON_MILLIS;
    }

    /**
     * update vibrator vibration time
     *
     * @param agingSetting aging test setting string
     * @param onMillis     vibration time in millis
     */
    public void updateVibratorOnMillis(JSONObject agingSetting, int onMillis) {
        if (agingSetting != null) {
            try {
                // Mutates the caller's object in place. A null setting is skipped silently.
                agingSetting.put(TAG_VIBRATOR_ON_MILLIS, onMillis);
            } catch (JSONException e) {
                // A failure is only logged at info level, and the caller is not told the value was
                // not stored.
                Log.i(TAG, e.getMessage());
            }
        }
    }

    /**
     * get vibrator stop time in millis
     *
     * @param agingSetting aging test setting string
     * @return vibrator stop time
     */
    public int getVibratorOffMillis(JSONObject agingSetting) {
        // Same fallback rules as the on time, with its own 2000 ms default.
        return agingSetting != null ? agingSetting.optInt(TAG_VIBRATOR_OFF_MILLIS,
                DEFAULT_VIBRATOR_OFF_MILLIS)
                : DEFAULT_VIBRATOR_OFF_MILLIS;
    }

    /**
     * update vibrator stop time
     *
     * @param agingSetting aging test setting string
     * @param offMillis    vibration stop time in millis
     */
    public void updateVibratorOffMillis(JSONObject agingSetting, int offMillis) {
        if (agingSetting != null) {
            try {
                agingSetting.put(TAG_VIBRATOR_OFF_MILLIS, offMillis);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }
}
