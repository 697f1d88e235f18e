/*
 * Holds the app package name and, as strings, the fully qualified class names of the diagnostic
 * main screen and a wireless ADB helper.
 */
package com.oplus.engineermode.constants;

public class GlobalConstants {
    /**
     * package name of apk
     */
    public static final String PACKAGE_NAME = "com.oplus.engineermode";
    public static final String DIAGNOSTIC_MAIN_ACTIVITY_CLASS =
            "com.oplus.engineermode.diagnostic.DiagnosticMainActivity";
    public static final String WIRELESS_ADB_ACTIVITY_CLASS =
            "com.oplus.engineermode.wireless.WifiAdbHelper";
}
