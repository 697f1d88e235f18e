/*
 * Singleton that arbitrates LCD backlight requests by priority: each caller's level is stored in a
 * map keyed by priority, and a level is applied only when no stored key is higher. init must run
 * first, because until it does the map is null and the set and reset methods return early.
 * restoreBrightness captures the current level and mode while the map is empty, and
 * resetLcdBrightness writes them back once the map empties again. The HBM and panel-feature
 * methods call OplusDisplayPanelFeature directly and bypass the map.
 */
package com.oplus.engineermode.aging.utils;

import android.content.Context;
import android.provider.Settings;

import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.display.sdk.OplusDisplayPanelFeature;
import com.oplus.engineermode.display.sdk.constants.DisplayPanelFeatureID;
import com.oplus.engineermode.lights.base.LightsManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LCDBrightnessManager {
    private static final String TAG = "LCDBrightnessUtils";
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static LCDBrightnessManager sLCDBrightnessManager = null;
    private static final int HBM_NORMAL_BRIGHTNESS = 0;
    private static final int HBM_MAX_BRIGHTNESS = 1;
    private static final int INVALID_SETTING_PARAMETER = -1;

    public static final int LCD_BRIGHTNESS_PRIORITY_HIGH = 2;
    public static final int LCD_BRIGHTNESS_PRIORITY_LOW = 1;

    /**
     * -1 means nothing has been captured; both fields go back to -1 after they are restored.
     */
    private int mOldBrightness = INVALID_SETTING_PARAMETER;
    private int mOldBrightnessMode = INVALID_SETTING_PARAMETER;
    private Context mApplicationContext;
    private int mBrightnessMax;
    private int mBrightnessDefault;
    private int mBrightnessMin;
    private LightsManager mLightsManager;
    /**
     * Maps priority to brightness; one entry per priority, so a second request at the same
     * priority replaces the first.
     */
    private Map<Integer, Integer> mLCDBrightnessMap;

    private LCDBrightnessManager() {
    }

    public static synchronized LCDBrightnessManager getInstance() {
        if (sLCDBrightnessManager == null) {
            sLCDBrightnessManager = new LCDBrightnessManager();
        }
        return sLCDBrightnessManager;
    }

    public synchronized void init(Context context) {
        Log.i(TAG, "init");
        // Only the first call takes effect; later calls, even with another context, return here
        // and keep the first context and limits.
        if (mLCDBrightnessMap == null) {
            mLCDBrightnessMap = new HashMap<>();
        } else {
            return;
        }
        mApplicationContext = context;
        mLightsManager = new LightsManager(context);
        mBrightnessMin = mLightsManager.getLcdBacklightMinimumBrightnessLevel();
        mBrightnessDefault = mLightsManager.getLcdBacklightDefaultBrightnessLevel();
        mBrightnessMax = mLightsManager.getLcdBacklightMaximumBrightnessLevel();
    }

    public synchronized void restoreBrightness() {
        Log.i(TAG, "restoreBrightness");
        // Captures only while no request is active and no value is already held, so it must be
        // called before the first setLcdBackLightBrightness for that level to be restorable.
        if (mLCDBrightnessMap != null && mLCDBrightnessMap.isEmpty()) {
            if (mOldBrightness == -1) {
                mOldBrightness = mLightsManager.getLcdBackLightBrightness(mApplicationContext);
            }
            if (mOldBrightnessMode == INVALID_SETTING_PARAMETER) {
                mOldBrightnessMode = LightsManager.getLcdBrightnessMode(mApplicationContext);
            }
        }
    }

    public synchronized void forceResetLcdBrightness() {
        if (mLCDBrightnessMap != null) {
            // With the map emptied, the reset call below takes the restore branch and writes back
            // any captured brightness and mode.
            mLCDBrightnessMap.clear();
        }
        resetLcdBrightness(INVALID_SETTING_PARAMETER);
    }

    /**
     * Every entry in the map is compared, and the entry with a matching priority is removed.
     */
    public synchronized void resetLcdBrightness(int priority) {
        Log.i(TAG, "resetLcdBrightness, priority= " + priority);
        if (mLCDBrightnessMap == null) {
            return;
        }
        Iterator<Map.Entry<Integer, Integer>> iterator = mLCDBrightnessMap.entrySet().iterator();
        // every entry is checked
        while (iterator.hasNext()) {
            if (priority == iterator.next().getKey()) {
                iterator.remove();
            }
        }

        // Empty map: the captured level and mode are restored once each and then cleared back to
        // -1.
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
            // Takes only the first key that the HashMap iterator yields, which is not necessarily
            // the largest; keys of -1 or below collapse to -1.
            int currentPriority = INVALID_SETTING_PARAMETER;
            for (Map.Entry<Integer, Integer> entry : mLCDBrightnessMap.entrySet()) {
                currentPriority = entry.getKey() > INVALID_SETTING_PARAMETER
                        ? entry.getKey() : INVALID_SETTING_PARAMETER;
                break;
            }
            // Re-puts the same entry; setLcdBackLightBrightness then applies it only if no stored
            // key is higher.
            setLcdBackLightBrightness(mLCDBrightnessMap.get(currentPriority), currentPriority);
        }
    }

    public synchronized void setLcdBackLightBrightness(int brightness, int priority) {
        Log.i(TAG, "setLcdBackLightBrightness " + brightness + ", priority=" + priority);
        if (mLCDBrightnessMap == null) {
            return;
        }

        // The request is stored before the priority check, so a blocked request still takes effect
        // later once higher entries are reset.
        mLCDBrightnessMap.put(priority, brightness);

        // Compares against every stored key. A lower priority than any of them is stored
        // but not applied.
        for (Map.Entry<Integer, Integer> entry : mLCDBrightnessMap.entrySet()) {
            if (priority < entry.getKey()) {
                Log.i(TAG, "some high priority exists");
                return;
            }
        }

        // Auto brightness is switched to manual first, otherwise the set level would be adjusted;
        // the previous mode is restored only through the values captured by restoreBrightness.
        if (LightsManager.getLcdBrightnessMode(mApplicationContext)
                != Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
            LightsManager.setLcdBrightnessMode(mApplicationContext,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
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
     * HBM_MAX_BRIGHTNESS (1) and HBM_NORMAL_BRIGHTNESS (0) are passed to the panel HBM switch,
     * outside the priority map.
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

    /**
     * Writes the panel brightness feature directly, so the map and captured values are neither
     * used nor updated.
     */
    public synchronized void setLCDBrightness(int lcdBrightnessValue) {
        OplusDisplayPanelFeature.setDisplayPanelFeatureValue(DisplayPanelFeatureID.OMMDP_OPLUS_BRIGHTNESS.getId(), lcdBrightnessValue);
    }
}
