/*
 * Reads build version strings from system properties, returning an empty string when a property is
 * unset.
 */
package com.oplus.engineermode.log;

import com.oplus.engineermode.util.ProjectFeatureOptions;
import com.oplus.engineermode.util.SystemProperties;

public class SystemInfoUtils {
    private static final String PROPERTY_OTA_VERSION = "ro.build.version.ota";
    private static final String PROPERTY_BUILD_FULL_ID = "ro.build.display.full_id";
    private static final String PROPERTY_MTK_RELEASE_VERSION = "ro.vendor.mediatek.version.release";

    private SystemInfoUtils() {
    }

    public static String getOtaVersion() {
        return SystemProperties.get(PROPERTY_OTA_VERSION, "");
    }

    public static String getFactoryVersion() {
        // MTK platforms read the MediaTek release property; others read the full build display id.
        return SystemProperties.get(ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK ? PROPERTY_MTK_RELEASE_VERSION : PROPERTY_BUILD_FULL_ID, "");
    }
}
