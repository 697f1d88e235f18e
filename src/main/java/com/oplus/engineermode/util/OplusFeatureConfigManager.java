/*
 * Answers feature-flag queries by calling, through reflection, the static getInstance and the
 * instance method hasFeature(String) of com.oplus.content.OplusFeatureConfigManager. hasFeature is
 * the single lookup path, and each isXxx wrapper passes one fixed feature name. A few wrappers
 * negate a "not supported" flag, and isOpticalFingerprintSupport reads a system property instead.
 * A reflection failure is logged and treated as an absent feature, so on a build without that
 * class the plain wrappers return false and the negated ones return true.
 */
package com.oplus.engineermode.util;

import android.text.TextUtils;

import com.oplus.engineermode.utils.Log;

import java.lang.reflect.Method;

public class OplusFeatureConfigManager {
    private static final String TAG = "OplusFeatureConfigManager";

    private static final String CLASS_NAME = "com.oplus.content.OplusFeatureConfigManager";
    private static final String METHOD_GET_INSTANCE_NAME = "getInstance";
    private static final String METHOD_HAS_FEATURE_NAME = "hasFeature";

    /**
     * Value: false/true
     */
    private static final String FEATURE_PIXELWORKS_SUPPORT = "oplus.software.display.pixelworks_enable";

    /**
     * Value: false/true
     */
    private static final String FEATURE_PIXELWORKS_GAME_MEMC_SUPPORT =
            "oplus.software.display.game.memc_enable";

    /**
     * Value: false/true
     */
    private static final String FEATURE_QCOM_PIXELWORKS_X5_SUPPORT =
            "oplus.software.display.qcom_pixelworks_x5_enable";

    /**
     * Value: false/true
     */
    private static final String OPLUS_SOFTWARE_RADIO_AIR_INTERFACE_DETECT_SUPPORT =
            "oplus.software.radio.air_interface_detect_support";

    private static final String OPLUS_SOFTWARE_RADIO_AIR_INTERFACE_DETECT_NOTSUPPORT_FOR_MTK =
            "oplus.software.radio.sar.airinterface.detect.notsupport";

    /**
     * Value: false/true
     */
    private static final String OPLUS_SOFTWARE_RADIO_ESIM_SUPPORT =
            "oplus.software.radio.esim_support";

    /**
     * Value: false/true
     */
    private static final String OPLUS_RADIO_5G_SUPPORT =
            "oplus.software.radio.support_5g";

    /**
     * Description: indicates whether the platform supports PACheck or not
     */

    private static final String SALE_PACHECK_NOT_SUPPORTED  =
            "oplus.software.radio.eng_salepatest_not_support";

    /**
     * Value: false/true
     */
    private static final String FEATURE_OPTICAL_FINGERPRINT = "oplus.software.fingeprint_optical_enabled";

    /**
     * Value: false/true
     */
    private static final String DISPLAY_COLOR_MODE_FEATURE =
            "oplus.software.display.colormode_support";

    /**
     * Value: false/true
     */
    private static final String  DISPLAY_COLOR_TEMPERATURE_FEATURE =
            "oplus.software.display.intelligent_color_temperature_support";

    /**
     * Value: false/true
     */
    private static final String  FEATURE_MULTIBITS_DIMMING_SUPPORT =
            "oplus.software.display.multibits_dimming_support";

    private static final String FEATURE_COLORMODE_CALIBRATE_P3_D65_SUPPORT =
            "oplus.software.display.colormode_calibrate_p3_65_support";

    private static final String OPLUS_SOFTWARE_RADIO_NEW_PA_AGING_SUPPORT = "oplus.software.radio.new_pa_aging_support";

    private static final String OPLUS_NW_ENG_STS_INTERFACE_SUPPORT = "oplus.software.radio.engnw_sts_interface_support";

    private static final String FEATURE_EXP_ENG_CALL_TEST_UNSUPPORTED = "oplus.software.radio.exp_eng_call_test_unsupport";

    /**
     * invoke(null) fits a static method; a missing class or method, or a failed call, is logged
     * and null is returned.
     */
    private static Object getInstance() {
        Object object = null;
        try {
            Class<?> clazz = Class.forName(CLASS_NAME);
            Method m = clazz.getDeclaredMethod(METHOD_GET_INSTANCE_NAME);
            object = m.invoke(null);
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return object;
    }

    /**
     * Resolves the class, getInstance and hasFeature again on every call, with nothing cached. It
     * returns false when the instance is null, the name is null or empty, the result is null, or
     * any step throws.
     */
    public static boolean hasFeature(String featureName) {
        boolean value = false;

        Object obj = getInstance();
        if (obj == null || TextUtils.isEmpty(featureName)) {
            return value;
        }

        try {
            Class<?> clazz = Class.forName(CLASS_NAME);
            Method m = clazz.getDeclaredMethod(METHOD_HAS_FEATURE_NAME, String.class);
            Object objReturn = m.invoke(obj, featureName);
            if (objReturn != null) {
                // A result that is not a Boolean throws ClassCastException here, which the catch
                // below turns into false.
                value = (boolean) objReturn;
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }

        return value;
    }

    public static boolean isPixelWorksSupport() {
        return hasFeature(FEATURE_PIXELWORKS_SUPPORT);
    }

    public static boolean isPixelWorksGameMEMCSupport() { return hasFeature(FEATURE_PIXELWORKS_GAME_MEMC_SUPPORT); }

    public static boolean isQualcommX5PixelWorksSupport() { return hasFeature(FEATURE_QCOM_PIXELWORKS_X5_SUPPORT); }

    /**
     * On MTK boards the answer negates a "not supported" flag, so a missing flag means supported;
     * on other boards a positive flag is required.
     */
    public static boolean isRadioAirInterfaceDetectSupport() {
        if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            return !hasFeature(OPLUS_SOFTWARE_RADIO_AIR_INTERFACE_DETECT_NOTSUPPORT_FOR_MTK);
        }
        return hasFeature(OPLUS_SOFTWARE_RADIO_AIR_INTERFACE_DETECT_SUPPORT);
    }

    public static boolean isRadioESimSupport() {
        return hasFeature(OPLUS_SOFTWARE_RADIO_ESIM_SUPPORT);
    }

    public static boolean isRadio5GSupport() {
        return hasFeature(OPLUS_RADIO_5G_SUPPORT);
    }
    /**
     * Negated lookup: true unless the not-supported flag is set, and also true when the reflective
     * lookup fails.
     */
    public static boolean isSalePACheckSupport() {
        return !hasFeature(SALE_PACHECK_NOT_SUPPORTED);
    }

    public static boolean isOpticalFingerprintSupport() {
        // Calling equals on the literal returns false for null as well as for any value other than
        // exactly "optical".
        return "optical".equals(SystemProperties.get("persist.vendor.fingerprint.sensor_type"));
    }

    public static boolean isDisplayColorModeSupport() {
        return hasFeature(DISPLAY_COLOR_MODE_FEATURE);
    }

    public static boolean isDisplayColorTemperatureSupport() {
        return hasFeature(DISPLAY_COLOR_TEMPERATURE_FEATURE);
    }

    public static boolean isDisplayMultiBitsDimmingSupport(){
        return hasFeature(FEATURE_MULTIBITS_DIMMING_SUPPORT);
    }

    public static boolean isDisplayColorModeCalibrateP3D65Support() {
        return hasFeature(FEATURE_COLORMODE_CALIBRATE_P3_D65_SUPPORT);
    }

    public static boolean isNewPaAgingSupport() {
        return hasFeature(OPLUS_SOFTWARE_RADIO_NEW_PA_AGING_SUPPORT);
    }

    public static boolean isEnNetworkStsSupport() {
        return hasFeature(OPLUS_NW_ENG_STS_INTERFACE_SUPPORT);
    }

    /**
     * Returns true when the feature named "unsupport" is present, i.e. true means the call test is
     * unsupported.
     */
    public static boolean isExpCallTestUnSupport() {
        return hasFeature(FEATURE_EXP_ENG_CALL_TEST_UNSUPPORTED);
    }
}
