/*
 * Reads and writes four keys in an anti item's JSON settings object: two on/off flags for the
 * static and dynamic stages, defaulting to true, and two durations defaulting to DEFAULT_DURATION.
 * The getters return the default when the object is null or the key is missing. The updaters
 * change the given object in place and return the same reference, so callers can chain them.
 * getInstance lazily creates one shared instance under a lock.
 */
package com.oplus.engineermode.anti.anticase.lcd;

import com.oplus.engineermode.anti.settings.AntiItemSetting;
import com.oplus.engineermode.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lcd anti item settings (wallpaper switches and durations)
 */
public class LCDAntiItemSetting extends AntiItemSetting {
    /**
     * In seconds: LCDAntiCase multiplies the durations by 1000, so the default holds each refresh
     * rate for 5000 ms.
     */
    public static final int DEFAULT_DURATION = 5;
    private static final String TAG = "LcdAntiSetting";
    private static LCDAntiItemSetting sLcdAntiSetting;
    private static final String TAG_ANTI_ITEM_LCD = "anti_item_lcd";
    private static final String TAG_STATIC_PAPER_CHECKED = "static_paper_checked";
    private static final String TAG_DYNAMIC_PAPER_CHECKED = "dynamic_paper_checked";
    private static final String TAG_STATIC_PAPER_DURATION = "static_paper_duration";
    private static final String TAG_DYNAMIC_PAPER_DURATION = "dynamic_paper_duration";

    private LCDAntiItemSetting() {
        // Do nothing
    }

    public static synchronized LCDAntiItemSetting getInstance() {
        if (sLcdAntiSetting == null) {
            sLcdAntiSetting = new LCDAntiItemSetting();
        }
        return sLcdAntiSetting;
    }

    public boolean isDynamicWallPaperShow(JSONObject object) {
        // A null object counts as enabled, and so does a missing key or a value that optBoolean
        // cannot read as a boolean.
        return object != null ? object.optBoolean(TAG_DYNAMIC_PAPER_CHECKED, true) : true;
    }

    public boolean isStaticWallPaperShow(JSONObject object) {
        return object != null ? object.optBoolean(TAG_STATIC_PAPER_CHECKED, true) : true;
    }

    public int getStaticWallPaperDuration(JSONObject object) {
        // optInt also returns the default when the stored value cannot be converted to a number.
        return object != null ? object.optInt(TAG_STATIC_PAPER_DURATION, DEFAULT_DURATION)
                : DEFAULT_DURATION;
    }

    public int getDynamicWallPaperDuration(JSONObject object) {
        return object != null ? object.optInt(TAG_DYNAMIC_PAPER_DURATION, DEFAULT_DURATION)
                : DEFAULT_DURATION;
    }

    public JSONObject updateStaticPaperChecked(JSONObject object, boolean check) {
        try {
            // A null object is returned as null, and nothing is stored.
            if (object != null) {
                object.put(TAG_STATIC_PAPER_CHECKED, check);
            }
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
        return object;
    }

    public JSONObject updateDynamicPaperChecked(JSONObject object, boolean check) {
        try {
            if (object != null) {
                object.put(TAG_DYNAMIC_PAPER_CHECKED, check);
            }
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
        return object;
    }

    public JSONObject updateStaticPaperDuration(JSONObject object, int duration) {
        try {
            if (object != null) {
                object.put(TAG_STATIC_PAPER_DURATION, duration);
            }
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
        return object;
    }

    public JSONObject updateDynamicPaperDuration(JSONObject object, int duration) {
        try {
            if (object != null) {
                object.put(TAG_DYNAMIC_PAPER_DURATION, duration);
            }
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
        return object;
    }

    @Override
    public String getAntiItemName() {
        return TAG_ANTI_ITEM_LCD;
    }
}
