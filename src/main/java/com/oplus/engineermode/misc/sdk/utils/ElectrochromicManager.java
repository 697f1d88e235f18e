/*
 * Answers which tint color the device reports, and supplies the bracketed voltage ranges that the
 * self test passes to CompareUtils.isInRange.
 */
package com.oplus.engineermode.misc.sdk.utils;

import android.text.TextUtils;

public class ElectrochromicManager {
    private static final String COLOR_BLUE = "blue";
    private static final String COLOR_RED = "red";

    /**
     * Without a color node the device counts as blue; with one, the node value is trimmed before
     * comparing, so " blue" still matches.
     */
    public static boolean isColorBlue() {
        boolean supportColor = OplusMiscHelper.isElectrochromicColorNodeSupport();
        if (supportColor) {
            String color = OplusMiscHelper.readElectrochromicColor();
            if (!TextUtils.isEmpty(color) && COLOR_BLUE.equals(color.trim())) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Unlike isColorBlue, this returns false when the color node is unsupported.
     */
    public static boolean isColorRed() {
        boolean supportColor = OplusMiscHelper.isElectrochromicColorNodeSupport();
        if (supportColor) {
            String color = OplusMiscHelper.readElectrochromicColor();
            if (!TextUtils.isEmpty(color) && COLOR_RED.equals(color.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checked in the color phase; e.g. a reading of 500 lies between -270 and 1200.
     */
    public static String getColorStateVoltageRange() {
        return "[-270,1200]";
    }

    /**
     * Checked in the transparent phase; e.g. a reading of -900 lies between -1200 and -780.
     */
    public static String getTransparentStateVoltageRange() {
        return "[-1200,-780]";
    }
}
