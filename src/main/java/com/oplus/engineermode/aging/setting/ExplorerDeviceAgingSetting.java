/*
 * Supplies the loop count for the explorer device aging item from a caller-supplied JSON object.
 * Its lazily built single instance also reports the item key "explorer_device_aging".
 */
package com.oplus.engineermode.aging.setting;

import com.oplus.engineermode.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ExplorerDeviceAgingSetting extends AgingItemSetting {
    private static final String TAG = "ExplorerDeviceAgingSetting";
    private static final String TAG_EXPLORER_DEVICE_AGING = "explorer_device_aging";
    private static final String TAG_EXPLORER_DEVICE_AGING_LOOP_TIMES = "explorer_device_aging_loop_times";

    private static ExplorerDeviceAgingSetting sExplorerDeviceAgingSetting = null;

    private ExplorerDeviceAgingSetting() {
        super();
    }

    public static synchronized ExplorerDeviceAgingSetting getInstance() {
        if (sExplorerDeviceAgingSetting == null) {
            sExplorerDeviceAgingSetting = new ExplorerDeviceAgingSetting();
        }
        return sExplorerDeviceAgingSetting;
    }

    private static final int DEFAULT_LOOP_TIMES = 250;

    /**
     * Unlike the opt-based getters elsewhere, getInt throws when the key is absent or not numeric,
     * so such cases go to Log.e and then return 250; a null object returns 250 without logging.
     */
    public int getLoopTimes(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                return jsonObject.getInt(TAG_EXPLORER_DEVICE_AGING_LOOP_TIMES);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return DEFAULT_LOOP_TIMES;
    }

    @Override
    public String getAgingItemName() {
        return TAG_EXPLORER_DEVICE_AGING;
    }
}
