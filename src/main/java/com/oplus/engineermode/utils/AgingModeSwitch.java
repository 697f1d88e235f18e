/*
 * Turns the aging and full-aging modes on or off by writing "true" or "false" to two system
 * properties through a system-server setter; the full-aging key carries the persist. prefix, so
 * under Android property rules only that one survives a reboot.
 */
package com.oplus.engineermode.utils;

public class AgingModeSwitch {
    private static final String TAG = "AgingModeSwitch";

    private static final String AGING_MODE_PROP = "sys.oplus.eng.aging";
    private static final String FULL_AGING_PROP = "persist.sys.oplus.eng.full.aging";

    public static void switchAgingMode(boolean enable) {
        Log.i(TAG, "switchAgingMode " + enable);
        SystemProperties.setAsSystemServer(AGING_MODE_PROP, Boolean.toString(enable));
    }

    public static void switchFullAgingMode(boolean enable) {
        Log.i(TAG, "switchFullAgingMode " + enable);
        SystemProperties.setAsSystemServer(FULL_AGING_PROP, Boolean.toString(enable));
    }
}
