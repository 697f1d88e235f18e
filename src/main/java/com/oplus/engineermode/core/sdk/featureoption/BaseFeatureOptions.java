package com.oplus.engineermode.core.sdk.featureoption;

import android.content.Context;
import android.content.res.Resources;

import com.oplus.engineermode.util.SystemProperties;

import java.util.Locale;

/**
 * All values below are read from system properties once, at class initialization, and do not
 * follow later property changes. An unset property gives the stated default: false, 0, or
 * "unknown".
 */
public class BaseFeatureOptions {
    public static final String TAG = "BaseFeatureOptions";

    /**
     * Compile-time constants, so javac folds branches that test them.
     */
    public static final boolean IS_FLAVOR_PHONE = true;
    public static final boolean IS_FLAVOR_TABLET = false;
    public static final boolean IS_EXP_VERSION = true;

    //========================= basic =========================

    /**
     * Whether the board platform is an MTK one.
     */
    public static final boolean CURRENT_BOARD_PLATFORM_MTK = (SystemProperties.get("ro.board.platform", "unknown")
            .toLowerCase(Locale.US)).startsWith("mt");

    /**
     * Whether this is a release build.
     */
    public static final boolean IS_RELEASE_VERSION = SystemProperties.getBoolean("ro.build.release_type", false);

    /**
     * Determine whether it is a confidential version.
     */
    public static final boolean IS_CONFIDENTIAL = SystemProperties.getBoolean("ro.version.confidential", false);

    /**
     * Distinguish whether the OTA Solution is AB-Upgrade or not.
     */
    public static final boolean AB_UPDATE_SUPPORT = SystemProperties.getBoolean("ro.build.ab_update", false);

    /**
     * API level the device first shipped with.
     */
    public static final int DEVICE_INITIAL_SDK_INT = SystemProperties.getInt("ro.product.first_api_level", 0);

    /**
     * Whether a tablet build comes with a modem.
     */
    public static final boolean IS_SUPPORT_MODEM = SystemProperties.getBoolean("ro.build.tablet.with_modem", false);

    /**
     * True when the carrier property marks the device as wi-fi only.
     */
    public static final boolean IS_WIFI_ONLY = SystemProperties.get("ro.carrier", "unknown").equals("wifi-only");

    /**
     * Multi-SIM only when the config is exactly dsds, dsda or tsts; an unset or any other value
     * gives false.
     */
    public static final boolean GEMINI_SUPPORTED = isMultiSimEnabled();

    private static boolean isMultiSimEnabled() {
        String multiSimConfig = SystemProperties.get("persist.radio.multisim.config");
        return (multiSimConfig != null) &&
                ("dsds".equals(multiSimConfig)
                        || "dsda".equals(multiSimConfig)
                        || "tsts".equals(multiSimConfig));
    }


    public static boolean isSupportNavigationBar(Context context) {
        if (context != null) {
            Resources resources = context.getResources();
            // Looked up by name because this is a framework-internal resource; an id of 0 means it
            // was not found.
            int resid = resources.getIdentifier("config_showNavigationBar", "bool", "android");
            if (resid > 0) {
                return resources.getBoolean(resid);
            }
        }
        // Defaults to true when context is null or the resource is absent.
        return true;
    }

}
