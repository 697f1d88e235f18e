/*
 * Reads and writes the automatic test delay for the fingerprint aging item in a caller-supplied
 * JSON object. Its lazily built single instance reports the item key "fingerprint_aging".
 */
package com.oplus.engineermode.aging.setting;

import com.oplus.engineermode.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class FingerprintAgingSetting extends AgingItemSetting {
    private static final String TAG = "FingerprintAgingSetting";
    private static final String TAG_FINGERPRINT_AGING = "fingerprint_aging";
    private static final String TAG_FINGERPRINT_AUTO_TEST_DELAY = "fingerprint_auto_test_delay";

    private static FingerprintAgingSetting sFingerprintAgingSetting = null;

    private FingerprintAgingSetting() {
        super();
    }

    public static synchronized FingerprintAgingSetting getInstance() {
        if (sFingerprintAgingSetting == null) {
            sFingerprintAgingSetting = new FingerprintAgingSetting();
        }
        return sFingerprintAgingSetting;
    }

    private static final int DEFAULT_FINGERPRINT_AUTO_TEST_DELAY = 5;

    /**
     * Returns 5 when the object is null or the key is absent or non-numeric; numeric strings are
     * coerced, so "8" reads as 8.
     */
    public int getFingerprintAutoTestDelay(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.optInt(TAG_FINGERPRINT_AUTO_TEST_DELAY,
                    DEFAULT_FINGERPRINT_AUTO_TEST_DELAY);
        }
        return DEFAULT_FINGERPRINT_AUTO_TEST_DELAY;
    }

    /**
     * Writes the delay unchecked into the caller's object in place; a null object is ignored and a
     * JSONException only goes to Log.i.
     */
    public void updateFingerprintAutoTestDelay(JSONObject jsonObject, int delay) {
        if (jsonObject != null) {
            try {
                JSONObject jsonItemObject = jsonObject;
                jsonItemObject.put(TAG_FINGERPRINT_AUTO_TEST_DELAY, delay);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    @Override
    public String getAgingItemName() {
        return TAG_FINGERPRINT_AGING;
    }
}
