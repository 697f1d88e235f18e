/*
 * Reads and writes screen brightness for the engineer-mode display screens, through system
 * settings, window attributes and a vendor power manager reached by reflection. The multi-bit
 * dimming flag, read once at construction, drives two choices: the default, minimum and maximum
 * levels come from CLASS_ANDROID_OS_POWER_MANAGER first and fall back to PowerManager, and the
 * brightness setting is stored as a string rather than an int. The ratio methods divide a level by
 * the maximum level to give the 0..1 fraction that setCurrentWindowBrightness applies to a window.
 * The nit-based methods return 20% values when no per-nit data is available.
 */
package com.oplus.engineermode.display.sdk.constants;

import android.content.Context;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.oplus.engineermode.display.sdk.OplusDisplayFeature;
import com.oplus.engineermode.display.sdk.OplusDisplayPanelFeature;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.ReflectionHelper;
import com.oplus.engineermode.util.SystemProperties;

public class BacklightManager {
    private static final String TAG = "BacklightManager";

    /**
     * Loaded by name and built with its no-arg constructor on every reflective call; no instance
     * is cached.
     */
    private static final String CLASS_ANDROID_OS_POWER_MANAGER = "android.os.OplusPowerManager";

    private static final String METHOD_GET_DEFAULT_BRIGHTNESS = "getDefaultBrightness";
    private static final String METHOD_GET_MIN_BRIGHTNESS = "getMinBrightness";
    private static final String METHOD_GET_MAX_BRIGHTNESS = "getMaxBrightness";
    private static final String METHOD_GET_BRIGHTNESS_BY_NIT = "getDisplaysBrightnessByNit";

    /**
     * Key in Settings.Secure; the getter returns 1 when the key is unset.
     */
    private static final String OPLUS_GHBM_MODE = "display_gloableHBM_settings";
    private static final int BRIGHTNESS_MODE_LINEAR = 0;
    /**
     * Returned by getLcdBrightnessMode when SCREEN_BRIGHTNESS_MODE has never been written.
     */
    private static final int BRIGHTNESS_MODE_EXP = 1;

    private final PowerManager mPowerManager;
    /**
     * Fixed for the object's lifetime; the getter and setter of SCREEN_BRIGHTNESS depend on it
     * being the same, or the stored format would not match.
     */
    private final boolean mMultiBitsSupport;

    public BacklightManager(Context context) {
        mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mMultiBitsSupport = OplusDisplayFeature.isDisplayMultiBitsDimmingSupport();
    }

    public static int getLcdBrightnessMode(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                BRIGHTNESS_MODE_EXP);
    }

    public static boolean setLcdBrightnessMode(Context context, int mode) {
        return Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
    }

    public static int getGlobalHighBrightnessMode(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(),
                OPLUS_GHBM_MODE, 1);
    }

    public static boolean setGlobalHighBrightnessMode(Context context, int mode) {
        return Settings.Secure.putInt(context.getContentResolver(),
                OPLUS_GHBM_MODE, mode);
    }

    /**
     * With multi-bit dimming, a fresh vendor instance is created and getDefaultBrightness is
     * invoked without arguments; a null result or any exception, including a missing class or a
     * non-Integer result failing the unboxing cast, falls through to PowerManager's default.
     */
    public int getLcdBacklightDefaultBrightnessLevel() {
        if (mMultiBitsSupport) {
            try {
                Object result = ReflectionHelper.callDeclaredMethod(
                        Class.forName(CLASS_ANDROID_OS_POWER_MANAGER).getDeclaredConstructor().newInstance(),
                        CLASS_ANDROID_OS_POWER_MANAGER, METHOD_GET_DEFAULT_BRIGHTNESS, null, null);
                if (result != null) {
                    return (int) result;
                }
            } catch (Exception e) {
                Log.i(TAG, "getLcdBacklightDefaultBrightnessLevel : " + e.getMessage());
            }
        }
        return mPowerManager.getDefaultScreenBrightnessSetting();
    }

    /**
     * Same reflective path and fallback as the default level, using getMinBrightness.
     */
    public int getLcdBacklightMinimumBrightnessLevel() {
        if (mMultiBitsSupport) {
            try {
                Object result = ReflectionHelper.callDeclaredMethod(
                        Class.forName(CLASS_ANDROID_OS_POWER_MANAGER).getDeclaredConstructor().newInstance(),
                        CLASS_ANDROID_OS_POWER_MANAGER, METHOD_GET_MIN_BRIGHTNESS, null, null);
                if (result != null) {
                    return (int) result;
                }
            } catch (Exception e) {
                Log.i(TAG, "getLcdBacklightMinimumBrightnessLevel : " + e.getMessage());
            }
        }
        return mPowerManager.getMinimumScreenBrightnessSetting();
    }

    /**
     * Same reflective path and fallback, using getMaxBrightness; every ratio method here divides
     * by this value.
     */
    public int getLcdBacklightMaximumBrightnessLevel() {
        if (mMultiBitsSupport) {
            try {
                Object result = ReflectionHelper.callDeclaredMethod(
                        Class.forName(CLASS_ANDROID_OS_POWER_MANAGER).getDeclaredConstructor().newInstance(),
                        CLASS_ANDROID_OS_POWER_MANAGER, METHOD_GET_MAX_BRIGHTNESS, null, null);
                if (result != null) {
                    return (int) result;
                }
            } catch (Exception e) {
                Log.i(TAG, "getLcdBacklightMaximumBrightnessLevel : " + e.getMessage());
            }
        }
        return mPowerManager.getMaximumScreenBrightnessSetting();
    }

    /**
     * Float division, e.g. minimum 1 and maximum 2047 give about 0.00049; each call repeats both
     * lookups.
     */
    public float getWindowManagerBrightnessOverrideDimRatio() {
        return (float) getLcdBacklightMinimumBrightnessLevel() / (float) getLcdBacklightMaximumBrightnessLevel();
    }

    public float getWindowManagerBrightnessOverrideDefaultRatio() {
        // For example, default 1023 over maximum 2047 gives about 0.4998.
        return (float) getLcdBacklightDefaultBrightnessLevel() / (float) getLcdBacklightMaximumBrightnessLevel();
    }

    public void setCurrentWindowBrightness(Window window, float windowManagerBrightnessOverride) {
        WindowManager.LayoutParams lp = window.getAttributes();
        // Window screenBrightness takes a 0..1 fraction, the form the ratio methods return;
        // setAttributes applies the change.
        lp.screenBrightness = windowManagerBrightnessOverride;
        window.setAttributes(lp);
    }

    public int getLcdBackLightBrightnessFromNode() {
        return OplusDisplayPanelFeature.getDisplayPanelFeatureValueAsInt(DisplayPanelFeatureID.OMMDPMAX_BRIGHTNESS.getId());
    }

    public void setLcdBackLightBrightness(final Context context, final int brightness) {
        Log.i(TAG, "setLcdBackLightBrightness : " + brightness);
        if (mMultiBitsSupport) {
            // Stored as a string in this mode so getLcdBackLightBrightness reads it back with
            // getString and parses it.
            Settings.System.putString(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
                    Integer.toString(brightness));
        } else {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
        }
    }

    /**
     * Returns -1 when the multi-bit string is missing, empty or not an integer, and 0 when the int
     * setting is unset; a parsed string value returns early without the final log.
     */
    public int getLcdBackLightBrightness(final Context context) {
        int brightness = -1;
        if (mMultiBitsSupport) {
            String result = Settings.System.getString(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            if (!TextUtils.isEmpty(result)) {
                try {
                    return Integer.parseInt(result);
                } catch (final NumberFormatException e) {
                    Log.i(TAG, "getLcdBackLightBrightness  e : " + e.getMessage());
                }
            }
        } else {
            brightness = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, 0);
        }
        Log.i(TAG, "getLcdBackLightBrightness : " + brightness);
        return brightness;
    }

    /**
     * When brightness mode in nit, using 100nit as default backlight value.
     * If can not get default backlight in nit mode, using LCD MAX BRIGHTNESS * 20% calculate backlight.
     */
    public int getTwentyPercentBrightnessLevel() {
        // Only a property value of 1 selects the nit lookup; the default 0 goes straight to the
        // 20% fallback.
        int nitMode = SystemProperties.getInt("persist.sys.oplus.display.brightness.mode", 0);
        int brightness = -1;
        if (nitMode == 1) {
            float[] brightnessData = getDisplaysBrightnessByNit(100.0f);
            if (brightnessData != null) {
                // Element 0 is the entry for MAIN_DISPLAY_ID, whose ordinal is 0.
                brightness = (int) brightnessData[0];
                Log.e(TAG, "getTwentyPercentBrightnessLevel brightness by 100 nits = " + brightness);
            }
        }
        // Also taken when the lookup itself yields -1; for example, maximum 2047 gives (int) 409.4
        // = 409.
        if (brightness == -1) {
            brightness = (int) (getLcdBacklightMaximumBrightnessLevel() * 0.2f);
        }
        return brightness;
    }

    /**
     * Returns 0.2 unless nit mode is on and the lookup gives a value other than -1; for example,
     * 512 over 2047 gives about 0.25.
     */
    public float getTwentyPercentBrightnessRatio() {
        int nitMode = SystemProperties.getInt("persist.sys.oplus.display.brightness.mode", 0);
        int brightness = -1;
        if (nitMode == 1) {
            float[] brightnessData = getDisplaysBrightnessByNit(100.0f);
            if (brightnessData != null) {
                brightness = (int) brightnessData[0];
                Log.e(TAG, "getTwentyPercentBrightnessRatio brightness by 100 nits = " + brightness);
                if (brightness != -1) {
                    return brightness * 1.0f / (getLcdBacklightMaximumBrightnessLevel());
                }
            }
        }
        return 0.2f;
    }

    /**
     * Calls getDisplaysBrightnessByNit with one float argument; null means either that the call
     * returned nothing or that any exception occurred, which callers treat as no data.
     */
    public float[] getDisplaysBrightnessByNit(float nit) {
        try {
            Object result = ReflectionHelper.callDeclaredMethod(
                    Class.forName(CLASS_ANDROID_OS_POWER_MANAGER).getDeclaredConstructor().newInstance(),
                    CLASS_ANDROID_OS_POWER_MANAGER, METHOD_GET_BRIGHTNESS_BY_NIT,
                    new Class[]{float.class}, new Object[]{nit});
            if (result != null) {
                return  (float[]) result;
            }
        } catch (Exception e) {
            Log.i(TAG, "getDisplaysBrightnessByNit : " + e.getMessage());
        }
        return null;
    }

    /**
     * Indexes the array by the display's ordinal (main 0, sub 1) and divides a float by the int
     * maximum. Without data it returns 0.2 when dual-brightness colour calibration is supported,
     * otherwise the sentinel -1.
     */
    public float getBrightnessRatioByNit(DisplayID displayId, float nit) {
        float[] brightnessData = getDisplaysBrightnessByNit(nit);
        if (brightnessData != null) {
            int maxBrightness = getLcdBacklightMaximumBrightnessLevel();
            return brightnessData[displayId.ordinal()] / maxBrightness;
        } else if (brightnessData == null && OplusDisplayPanelFeature.isColorCaliDualBrightnessSupport()) {
            return 0.2f;
        }
        return -1.0f;
    }
}
