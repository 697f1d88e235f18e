package com.oplus.engineermode.featureoption;

import android.content.Context;
import android.content.res.Resources;

import com.oplus.engineermode.util.SystemProperties;

import java.util.Locale;

/**
 * Define basic feature options for platform
 */
public class BaseFeatureOptions {
    public static final String TAG = "BaseFeatureOptions";

    // Current build flavor is phone or not
    public static final boolean IS_FLAVOR_PHONE = true;

    // Current board platform is android tablet or not
    public static final boolean IS_FLAVOR_TABLET = false;

    public static final boolean IS_EXP_VERSION = false;

    // Current board platform is mediaTek or not
    public static final boolean CURRENT_BOARD_PLATFORM_MTK =
            SystemProperties.get("ro.board.platform", "unknown").toLowerCase(Locale.US).startsWith("mt");

    // Current build type is release_version or not
    public static final boolean IS_RELEASE_VERSION = SystemProperties.getBoolean("ro.build.release_type", false);

    // Current build type is confidential version or not
    public static final boolean IS_CONFIDENTIAL = SystemProperties.getBoolean("ro.version.confidential", false);

    // Current platform is ab update or not
    public static final boolean AB_UPDATE_SUPPORT = SystemProperties.getBoolean("ro.build.ab_update", false);

    // Initial sdk-level of the device
    public static final int DEVICE_INITIAL_SDK_INT = SystemProperties.getInt("ro.product.first_api_level", 0);

    public static final boolean IS_SUPPORT_MODEM = SystemProperties.getBoolean("ro.build.tablet.with_modem", false);

    /**
     * This is an exact, case-sensitive match. A missing property reads as "unknown" and so gives
     * false.
     */
    public static final boolean IS_WIFI_ONLY = SystemProperties.get("ro.carrier", "unknown").equals("wifi-only");

    // Current platform is support gemini sim or not
    public static final boolean GEMINI_SUPPORTED = isMultiSimEnabled();

    /**
     * True only for the three listed multi-SIM modes. A missing, empty or any other value gives
     * false.
     */
    private static boolean isMultiSimEnabled() {
        String multiSimConfig = SystemProperties.get("persist.radio.multisim.config");
        return multiSimConfig != null
                && ("dsds".equals(multiSimConfig) || "dsda".equals(multiSimConfig) || "tsts".equals(multiSimConfig));
    }

    /**
     * Falls back to true when the context is null or the framework resource is not found (id 0).
     * Otherwise it returns the platform's configured value.
     */
    public static boolean isSupportNavigationBar(Context context) {
        if (context != null) {
            Resources res = context.getResources();
            int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
            if (id > 0) {
                return res.getBoolean(id);
            }
        }
        return true;
    }
}
