/*
 * Supplies the touch item's name key and reads and writes its two tunables, cycle times and test
 * time, inside the item's JSON setting object. Callers pass that object in on each call, so the
 * lazily created singleton keeps no per-item state of its own. Reads fall back to defaults, and
 * writes skip a null object without any error.
 */
package com.oplus.engineermode.anti.anticase.touch;

import com.oplus.engineermode.anti.settings.AntiItemSetting;
import com.oplus.engineermode.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class TouchAntiItemSetting extends AntiItemSetting {

    private static final String TAG = "TouchAntiItemSetting";

    private static final String ANTI_TOUCH_NAME = "anti_item_tp";
    private static final String TAG_CYCLE_TIMES_NAME = "anti_item_cycle_times";
    private static final String TAG_TEST_TIME_NAME = "anti_item_test_times";

    private static final int DEFAULT_CYCLE_TIMES = 5;
    private static final int DEFAULT_TEST_TIME = 10;

    /**
     * Created on the first getInstance call; the method is synchronized, so two threads making the
     * first call at once still get one instance.
     */
    private static TouchAntiItemSetting mTouchAntiItemSetting;

    public static synchronized TouchAntiItemSetting getInstance() {
        if (mTouchAntiItemSetting == null) {
            mTouchAntiItemSetting = new TouchAntiItemSetting();
        }
        return mTouchAntiItemSetting;
    }

    public int getAntiTouchCycleTimes(JSONObject jsonObject) {
        int cycleTime = DEFAULT_CYCLE_TIMES;
        if (jsonObject != null) {
            // optInt returns the default both when the key is absent and when its value can't be
            // read as a number, so a missing entry gives 5.
            cycleTime = jsonObject.optInt(TAG_CYCLE_TIMES_NAME, DEFAULT_CYCLE_TIMES);
            Log.i(TAG, "cycleTime =" + cycleTime);
        }
        return cycleTime;
    }

    public void UpdateAntiTouchCycleTimes(JSONObject jsonObject, int cycle) {
        if (jsonObject != null) {
            try {
                // Writes into the caller's object in place; nothing is persisted here.
                jsonObject.put(TAG_CYCLE_TIMES_NAME, cycle);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    public int getAntiTouchTestTime(JSONObject jsonObject) {
        int testTime = DEFAULT_TEST_TIME;
        if (jsonObject != null) {
            testTime = jsonObject.optInt(TAG_TEST_TIME_NAME, DEFAULT_TEST_TIME);
            Log.i(TAG, "testTime =" + testTime);
        }
        return testTime;
    }

    public void UpdateAntiTouchTestTimes(JSONObject jsonObject, int testTime) {
        if (jsonObject != null) {
            try {
                jsonObject.put(TAG_TEST_TIME_NAME, testTime);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    @Override
    public String getAntiItemName() {
        // Key that identifies the touch item, also returned by the touch settings fragment through
        // this singleton.
        return ANTI_TOUCH_NAME;
    }
}
