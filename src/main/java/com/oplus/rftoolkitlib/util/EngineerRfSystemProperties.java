/*
 * Reads the board platform system property to tell whether the device runs on an "mt"-prefixed
 * platform.
 */
package com.oplus.rftoolkitlib.util;

import android.os.SystemProperties;

public class EngineerRfSystemProperties {
    private static final String TAG = "EngineerRfSystemProperties";

    /** Whether it is a mtk platform */
    static public boolean isMtkPlatform() {
        // If the property is unset, the default "unknow" is used, which does not start with "mt",
        // so the result is false. The comparison ignores case, so "MTabc" also gives true.
        String platform = SystemProperties.get("ro.board.platform", "unknow");
        boolean mtkPlatform = false;

        if (platform.toLowerCase().startsWith("mt")) {
            mtkPlatform = true;
        }
        return mtkPlatform;
    }
}
