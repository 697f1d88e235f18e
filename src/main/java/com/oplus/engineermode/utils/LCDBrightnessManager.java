/*
 * Keeps a single, process-wide record of LCD backlight requests, keyed by priority, so that only
 * the highest-priority request reaches the panel. Callers first call init, then restoreBrightness
 * to capture the current brightness and mode. After that they call the set or reset methods with a
 * priority. setLcdBackLightBrightness records each request but only applies it if no higher key is
 * held. resetLcdBrightness drops a request and then either applies the highest request left or
 * puts back the captured values. The HBM and panel-feature methods at the end bypass the map and
 * write straight to the display panel feature.
 */
package com.oplus.engineermode.utils;

import android.content.Context;

import com.oplus.engineermode.display.sdk.OplusDisplayPanelFeature;
import com.oplus.engineermode.display.sdk.constants.DisplayPanelFeatureID;
import com.oplus.engineermode.lights.base.LightsManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LCDBrightnessManager {
    private static final String TAG = "LCDBrightnessUtils";
    /**
     * Priorities are compared numerically, so a larger value wins: a HIGH request hides any LOW
     * one while both are held.
     */
    public static final int LCD_BRIGHTNESS_PRIORITY_LOW = 1;
    public static final int LCD_BRIGHTNESS_PRIORITY_HIGH = 2;

    /**
     * Sentinel meaning no value has been captured yet; it is also passed as a priority that
     * matches no key.
     */
    private static final int INVALID_SETTING_PARAMETER = -1;
    private static final int HBM_NORMAL_BRIGHTNESS = 0;
    private static final int HBM_MAX_BRIGHTNESS = 1;

    private int mBrightnessMin;
    private int mBrightnessMax;
    /**
     * Brightness and mode captured before the first request; resetLcdBrightness writes them back
     * once the map empties, then returns them to the sentinel.
     */
    private int mOldBrightness = INVALID_SETTING_PARAMETER;
    private int mOldBrightnessMode = INVALID_SETTING_PARAMETER;
    private int mBrightnessDefault;
    private LightsManager mLightsManager;

    /**
     * Maps priority to requested brightness; put replaces an earlier request at the same priority.
     * It stays null until init, and while it is null the set and reset methods do nothing.
     */
    private Map<Integer, Integer> mLCDBrightnessMap;
    private Context mApplicationContext;

    private static LCDBrightnessManager sLCDBrightnessManager;
    private LCDBrightnessManager() {
    }

    public static synchronized LCDBrightnessManager getInstance() {
        if (sLCDBrightnessManager == null) {
            sLCDBrightnessManager = new LCDBrightnessManager();
        }
        return sLCDBrightnessManager;
    }

    /**
     * Only the first call builds the map and reads the min, default and max levels; later calls,
     * even with another context, change nothing.
     */
    public synchronized void init(Context context) {
        Log.i(TAG, "init");
        if (mLCDBrightnessMap == null) {
            mLCDBrightnessMap = new HashMap<>();
            mApplicationContext = context.getApplicationContext();
            mLightsManager = new LightsManager(mApplicationContext);

            mBrightnessMin = mLightsManager.getLcdBacklightMinimumBrightnessLevel();
            mBrightnessDefault = mLightsManager.getLcdBacklightDefaultBrightnessLevel();
            mBrightnessMax = mLightsManager.getLcdBacklightMaximumBrightnessLevel();
        }
    }

    /**
     * Captures the live brightness and mode, but only while no request is held and only into
     * fields that are still unset. It has to run before the first set call, or there is nothing to
     * put back later.
     */
    public synchronized void restoreBrightness() {
        Log.i(TAG, "restoreBrightness");
        if (mLCDBrightnessMap != null && mLCDBrightnessMap.isEmpty()) {
            if (mOldBrightness == INVALID_SETTING_PARAMETER) {
                mOldBrightness = mLightsManager.getLcdBackLightBrightness(mApplicationContext);
            }
            if (mOldBrightnessMode == INVALID_SETTING_PARAMETER) {
                mOldBrightnessMode = LightsManager.getLcdBrightnessMode(mApplicationContext);
            }
        }
    }

    /**
     * Clears every request and then runs the empty-map branch, which puts back any captured
     * brightness and mode.
     */
    public synchronized void forceResetLcdBrightness() {
        if (mLCDBrightnessMap != null) {
            mLCDBrightnessMap.clear();
        }
        resetLcdBrightness(INVALID_SETTING_PARAMETER);
    }

    /**
     * Removes the entry whose key equals priority; a priority that is not held removes nothing but
     * still triggers the re-apply or restore below.
     */
    public synchronized void resetLcdBrightness(int priority) {
        Log.i(TAG, "resetLcdBrightness, priority= " + priority);
        if (mLCDBrightnessMap == null) {
            return;
        }
        Iterator<Map.Entry<Integer, Integer>> it = mLCDBrightnessMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Integer> info = it.next();
            int tag = info.getKey();
            if (priority == tag) {
                it.remove();
            }
        }
        if (mLCDBrightnessMap.isEmpty()) {
            if (mOldBrightness != INVALID_SETTING_PARAMETER) {
                mLightsManager.setLcdBackLightBrightness(mApplicationContext, mOldBrightness);
                mOldBrightness = INVALID_SETTING_PARAMETER;
            }
            if (mOldBrightnessMode != INVALID_SETTING_PARAMETER) {
                LightsManager.setLcdBrightnessMode(mApplicationContext, mOldBrightnessMode);
                mOldBrightnessMode = INVALID_SETTING_PARAMETER;
            }
        } else {
            // fall back to the highest remaining priority
            int tempPriority = INVALID_SETTING_PARAMETER;
            // Finds the largest remaining key, starting from -1. For example, with {1:100, 2:255}
            // and reset(2), only key 1 remains, so 100 is re-applied through
            // setLcdBackLightBrightness(100, 1).
            Iterator<Map.Entry<Integer, Integer>> iterator = mLCDBrightnessMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, Integer> info = iterator.next();
                int tag = info.getKey();
                if (tag > tempPriority) {
                    tempPriority = tag;
                }
            }
            setLcdBackLightBrightness(mLCDBrightnessMap.get(tempPriority), tempPriority);
        }
    }

    /**
     * Stores the request first, so a request that loses to a higher one is kept and applied later
     * when the higher one is reset.
     */
    public synchronized void setLcdBackLightBrightness(int brightness, int priority) {
        Log.i(TAG, "setLcdBackLightBrightness " + brightness + ", priority=" + priority);
        if (mLCDBrightnessMap == null) {
            return;
        }

        mLCDBrightnessMap.put(priority, brightness);
        Iterator<Map.Entry<Integer, Integer>> it = mLCDBrightnessMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Integer> info = it.next();
            int tag = info.getKey();
            // Any strictly larger key stops the call here; equal keys fall through, because this
            // request has just replaced that entry.
            if (priority < tag) {
                Log.i(TAG, "some high priority exists");
                return;
            }
        }

        // The mode is set to 0 before the level is written, and only when it differs.
        if (LightsManager.getLcdBrightnessMode(mApplicationContext) != 0) {
            LightsManager.setLcdBrightnessMode(mApplicationContext, 0);
        }
        mLightsManager.setLcdBackLightBrightness(mApplicationContext,
                mLCDBrightnessMap.get(priority));
    }

    public synchronized void setLCDBrightnessMax(int priority) {
        Log.i(TAG, "setLCDBrightnessMax");
        setLcdBackLightBrightness(mBrightnessMax, priority);
    }

    public synchronized void setLCDBrightnessDefault(int priority) {
        Log.i(TAG, "setLCDBrightnessDefault");
        setLcdBackLightBrightness(mBrightnessDefault, priority);
    }

    public synchronized void setLCDBrightnessMin(int priority) {
        Log.i(TAG, "setLCDBrightnessMin");
        setLcdBackLightBrightness(mBrightnessMin, priority);
    }

    /**
     * Sends 1 to the HBM feature, while resetBrightness sends 0; neither touches the priority map
     * or the captured values.
     */
    public synchronized boolean setMaxBrightness() {
        return OplusDisplayPanelFeature.setOMMDPHBM(HBM_MAX_BRIGHTNESS);
    }

    public synchronized boolean resetBrightness() {
        return OplusDisplayPanelFeature.setOMMDPHBM(HBM_NORMAL_BRIGHTNESS);
    }

    public synchronized int getLCDHBMMaxBrightness() {
        return OplusDisplayPanelFeature.getDisplayPanelFeatureValueAsInt(
                DisplayPanelFeatureID.OMMDP_LCD_MAX_BRIGHTNESS.getId());
    }

    public synchronized int getCurrentLCDBrightness() {
        return OplusDisplayPanelFeature.getDisplayPanelFeatureValueAsInt(
                DisplayPanelFeatureID.OMMDP_OPLUS_BRIGHTNESS.getId());
    }

    public synchronized void setLCDBrightness(int brightness) {
        OplusDisplayPanelFeature.setDisplayPanelFeatureValue(
                DisplayPanelFeatureID.OMMDP_OPLUS_BRIGHTNESS.getId(),
                brightness);
    }
}
