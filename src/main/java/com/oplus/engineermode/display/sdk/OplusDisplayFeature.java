package com.oplus.engineermode.display.sdk;

import com.oplus.engineermode.util.OplusFeatureConfigManager;

/**
 * Oplus display features.
 */
public class OplusDisplayFeature {
    /**
     * Each getter only asks OplusFeatureConfigManager whether the exact name is present, so these
     * strings must match the device's feature names character for character.
     */
    private static final String DISPLAY_COLOR_MODE_FEATURE = "oplus.software.display.colormode_support";
    private static final String DISPLAY_COLOR_TEMPERATURE_FEATURE =
            "oplus.software.display.intelligent_color_temperature_support";
    private static final String FEATURE_COLORMODE_CALIBRATE_P3_D65_SUPPORT =
            "oplus.software.display.colormode_calibrate_p3_65_support";
    private static final String FEATURE_PIXELWORKS_SUPPORT = "oplus.software.display.pixelworks_enable";
    private static final String FEATURE_PIXELWORKS_GAME_MEMC_SUPPORT = "oplus.software.display.game.memc_enable";
    private static final String FEATURE_PIXELWORKS_X7_SUPPORT = "oplus.software.display.pixelworks_x7_enable";
    private static final String FEATURE_PIXELWORKS_X7P_SUPPORT = "oplus.software.display.pixelworks_x7p_enable";
    private static final String FEATURE_QCOM_PIXELWORKS_X5_SUPPORT = "oplus.software.display.qcom_pixelworks_x5_enable";
    private static final String FEATURE_MULTIBITS_DIMMING_SUPPORT = "oplus.software.display.multibits_dimming_support";

    /**
     * Returns the pixel works support status.
     *
     * @return true,false
     */
    public static boolean isPixelWorksSupport() {
        // Reads only the general flag. The chip-specific flags have their own getters and are
        // looked up separately.
        return OplusFeatureConfigManager.hasFeature(FEATURE_PIXELWORKS_SUPPORT);
    }

    /**
     * Returns the pixel works memc support status.
     *
     * @return true,false
     */
    public static boolean isPixelWorksGameMEMCSupport() {
        // Separate flag from isPixelWorksSupport; this getter does not consult that one.
        return OplusFeatureConfigManager.hasFeature(FEATURE_PIXELWORKS_GAME_MEMC_SUPPORT);
    }

    /**
     * Returns the pixel works x7 support status.
     *
     * @return true,false
     */
    public static boolean isX7PixelWorksSupport() {
        // The X7, X7P and X5 flags are each looked up on their own. A true from one says nothing
        // about the others.
        return OplusFeatureConfigManager.hasFeature(FEATURE_PIXELWORKS_X7_SUPPORT);
    }

    /**
     * Returns the pixel works x7p support status.
     *
     * @return true,false
     */
    public static boolean isX7pPixelWorksSupport() {
        return OplusFeatureConfigManager.hasFeature(FEATURE_PIXELWORKS_X7P_SUPPORT);
    }

    /**
     * Returns the QCOM pixel works x5 support status.
     *
     * @return true,false
     */
    public static boolean isQualcommX5PixelWorksSupport() {
        return OplusFeatureConfigManager.hasFeature(FEATURE_QCOM_PIXELWORKS_X5_SUPPORT);
    }

    /**
     * Returns the usm color mode support status.
     *
     * @return true,false
     */
    public static boolean isDisplayColorModeSupport() {
        return OplusFeatureConfigManager.hasFeature(DISPLAY_COLOR_MODE_FEATURE);
    }

    /**
     * Returns the usm color temperature support status.
     *
     * @return true,false
     */
    public static boolean isDisplayColorTemperatureSupport() {
        return OplusFeatureConfigManager.hasFeature(DISPLAY_COLOR_TEMPERATURE_FEATURE);
    }

    /**
     * Returns the multi-bits dimming support status.
     *
     * @return true,false
     */
    public static boolean isDisplayMultiBitsDimmingSupport() {
        // Like the other getters, this only reports whether the flag exists and changes no display
        // state.
        return OplusFeatureConfigManager.hasFeature(FEATURE_MULTIBITS_DIMMING_SUPPORT);
    }

    /**
     * Returns the usm ColorMode CalibrateP3D65 support status.
     *
     * @return true,false
     */
    public static boolean isDisplayColorModeCalibrateP3D65Support() {
        return OplusFeatureConfigManager.hasFeature(FEATURE_COLORMODE_CALIBRATE_P3_D65_SUPPORT);
    }
}
