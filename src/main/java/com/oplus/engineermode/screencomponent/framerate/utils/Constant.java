/*
 * Shared constants: the log tag, a check for "qcom" in Build.HARDWARE, backlight node paths for
 * each platform and a shell echo template.
 */
package com.oplus.engineermode.screencomponent.framerate.utils;

import android.os.Build;

public class Constant {
    public static final String TAG = "LunaScreenTest";
    public static final boolean IS_QCOM = Build.HARDWARE.contains("qcom");
    public static final String MTK_SCREEN_BRIGHTNESS_NODE =
            "/sys/class/leds/lcd-backlight/brightness";
    public static final String QCOM_SCREEN_BRIGHTNESS_NODE =
            "/sys/class/backlight/panel0-backlight/brightness";
    /**
     * Formatted with a number and a path: the value 100 gives "echo 100 > " followed by the node
     * path.
     */
    public static final String ECHO_CMD = "echo %d > %s";
}
