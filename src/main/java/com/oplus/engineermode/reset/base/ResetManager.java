/*
 * Static helpers that put the display, brightness, screen timeout and refresh settings into fixed
 * states, mostly by writing keys through Settings.System or Settings.Secure and partly by
 * delegating to the display calibration and lights managers. The methods share no state and each
 * takes a Context only for its content resolver or to build a manager, so they can be called in
 * any order. Several of them read the current value first and write only when it differs from the
 * target.
 */
package com.oplus.engineermode.reset.base;

import android.content.Context;
import android.os.UserHandle;
import android.provider.Settings;

import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.display.pixelworks.base.DisplayCalibrateInterface;
import com.oplus.engineermode.display.pixelworks.mmi.DisplayCalibrateManager;
import com.oplus.engineermode.display.sdk.EngineerDisplayManager;
import com.oplus.engineermode.display.sdk.EyeProtect;
import com.oplus.engineermode.display.sdk.OplusDisplayPanelFeature;
import com.oplus.engineermode.display.sdk.constants.DisplayID;
import com.oplus.engineermode.display.sdk.constants.DisplayState;
import com.oplus.engineermode.lights.base.LightsManager;
import com.oplus.engineermode.util.OplusFeatureConfigManager;
import com.oplus.engineermode.util.ProjectFeatureOptions;

/**
 * Class of reset operation
 */
public class ResetManager {

    private static final String TAG = ResetManager.class.getSimpleName();
    private static final String COLOR_MODE = "oplus_customize_color_mode";
    private static final String OPLUS_DISPLAY_LEVEL = "oplus_customize_display_level";
    private static final String VISION_COLOR_ENHANCE = "vision_correction_type";
    /**
     * Value written to both the color mode key and the vision correction key.
     */
    private static final int VIVID = 0;
    private static final String OPLUS_RGB_MODE = "setting_enable_color_temperature_regulation";
    /**
     * Returned when the RGB mode key is missing, which differs from RGB_MODE_DEFAULT and so
     * triggers a write.
     */
    private static final int INVALID_RGB_MODE = -1;
    private static final int RGB_MODE_DEFAULT = 0;
    /**
     * Passed as the user id argument of putIntForUser, so refresh rate writes go to user 0.
     */
    private static final int CLOSE = 0;

    public static final String SCREEN_REFRESH_RATE = "oplus_customize_screen_refresh_rate";
    public static final String ADFR_FACTORY_MODE = "adfr_factory_mode";
    /**
     * These are stored index values for the refresh rate key, not rates in hertz.
     */
    public static final int REFRESH_RATE_90HZ_INDEX = 1;
    public static final int REFRESH_RATE_120HZ_INDEX = 3;

    /*****************************************************************
     * Function 1 : set display default recovery.
     *****************************************************************/
    public static void setColorTemperature(Context context, float nDisplayLevel) {
        Log.d(TAG, "setColorTemperature");
        // Writes a float for the current user, unlike most setters here, which write without a
        // user argument.
        Settings.System.putFloatForUser(context.getContentResolver(), OPLUS_DISPLAY_LEVEL,
                nDisplayLevel, UserHandle.USER_CURRENT);
    }

    public static void setHighRefreshRage(Context context) {
        Log.d(TAG, "setRefreshRageByeMode");
        // 120 Hz support takes priority over 90 Hz; when neither flag is set nothing is written.
        if (ProjectFeatureOptions.DISPLAY_SCREEN_120HZ_SUPPORTED) {
            Settings.Secure.putIntForUser(context.getContentResolver(), SCREEN_REFRESH_RATE,
                    REFRESH_RATE_120HZ_INDEX, CLOSE);
        } else if (ProjectFeatureOptions.DISPLAY_SCREEN_90HZ_SUPPORTED) {
            Settings.Secure.putIntForUser(context.getContentResolver(), SCREEN_REFRESH_RATE,
                    REFRESH_RATE_90HZ_INDEX, CLOSE);
        }
    }

    public static void setEyeProtectEnable(Context context, boolean enable) {
        Log.d(TAG, "setEyeProtectEnable");
        EyeProtect.setEyeProtectEnable(context.getContentResolver(), enable);
    }

    public static void setTwentyPercentBrightness(Context context) {
        Log.d(TAG, "setTwentyPercentBrightness");
        // A new LightsManager is built on each call to look up the level for twenty percent and
        // apply it.
        LightsManager lightsManager = new LightsManager(context);
        int value = lightsManager.getTwentyPercentBrightnessLevel();
        lightsManager.setLcdBackLightBrightness(context, value);
    }

    public static void setVividMode(Context context) {
        Log.d(TAG, "setVividMode");
        // When the vision correction setting is absent, the returned value is 99.
        int visionEnhanceState = Settings.System.getInt(context.getContentResolver(),
                VISION_COLOR_ENHANCE, 99);
        // The vision correction key is overwritten only when it already exists; the color mode key
        // is always set to VIVID.
        if (visionEnhanceState != 99) {
            Settings.System.putInt(context.getContentResolver(), VISION_COLOR_ENHANCE, VIVID);
        }
        Settings.Secure.putInt(context.getContentResolver(), COLOR_MODE, VIVID);
    }

    public static void setColorCalibrateState(Context context, boolean enable) {
        Log.d(TAG, "setColorCalibrateState");
        // Panels with Chaplin support toggle calibration directly; others choose the main or sub
        // display from the current display state.
        if (OplusDisplayPanelFeature.isPanelChaplinSupport()) {
            if (enable) {
                DisplayCalibrateManager.openColorCalibrate();
            } else {
                DisplayCalibrateManager.closeColorCalibrate();
            }
        } else {
            DisplayState state = EngineerDisplayManager.getDisplayStateSetting(context);
            // Any state other than MAIN_DISPLAY_ON, including an unknown one, selects the sub
            // display.
            DisplayID displayId = state == DisplayState.MAIN_DISPLAY_ON ? DisplayID.MAIN_DISPLAY_ID :
                    DisplayID.SUB_DISPLAY_ID;
            if (enable) {
                DisplayCalibrateInterface.enableIrisAndColorMode(displayId);
            } else {
                // Disabling takes no display id, unlike enabling.
                DisplayCalibrateInterface.setDownIrisAndDisplay();
            }
        }
    }

    public static void resetDisplaySetting(Context context) {
        Log.d(TAG, "resetDisplaySetting");
        // Without color temperature support the method does nothing.
        if (OplusFeatureConfigManager.isDisplayColorTemperatureSupport()) {
            int rgbMode = Settings.System.getInt(context.getContentResolver(),
                    OPLUS_RGB_MODE, INVALID_RGB_MODE);
            Log.d(TAG, "resetDisplaySetting rgb mode = " + rgbMode);
            // A missing key reads as -1 and a nonzero mode reads as itself, so both cases are
            // rewritten to 0, while an existing 0 is left untouched.
            if (rgbMode != RGB_MODE_DEFAULT) {
                Settings.System.putInt(context.getContentResolver(),
                        OPLUS_RGB_MODE, RGB_MODE_DEFAULT);
            }
        }
    }

    public static void closeColorVisualEnhance(Context context) {
        Log.d(TAG, "closeColorVisualEnhance");
        // Unlike setVividMode, this writes the vision correction key whether or not it already
        // exists.
        Settings.System.putInt(context.getContentResolver(), VISION_COLOR_ENHANCE, VIVID);
    }

    /*****************************************************************
     * Function 2 : set brightness mode to manual and reset global high brightness mode.
     *****************************************************************/
    public static void setBrightnessModeToManual(Context context) {
        Log.d(TAG, "setBrightnessModeToManual");
        int lcdBrightnessMode = LightsManager.getLcdBrightnessMode(context);
        // Mode 0 is the manual target; writes happen only when the current mode differs.
        if (lcdBrightnessMode != 0) {
            LightsManager.setLcdBrightnessMode(context, 0);
        }
        // The global high brightness mode is reset to 0 by the same read-then-write pattern.
        if (LightsManager.getGlobalHighBrightnessMode(context) != 0) {
            LightsManager.setGlobalHighBrightnessMode(context, 0);
        }
    }

    /*****************************************************************
     * Function 5 : set screen sleep time
     *****************************************************************/
    public static void setScreenSleepTime(Context context, int nSleepTime) {
        Log.d(TAG, "setScreenSleepTime(), nSleepTime = " + nSleepTime);
        // The timeout is written as given, with no range check on nSleepTime.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,
                nSleepTime);
    }

    /*****************************************************************
     * Function ADFR: Close ADFR mode
     *****************************************************************/
    public static void closeADFR(Context context) {
        // Writes 1 to the factory mode key unconditionally, with no log line, unlike the other
        // helpers.
        Settings.System.putInt(context.getContentResolver(), ADFR_FACTORY_MODE, 1);
    }
}
