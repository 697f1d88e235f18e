/*
 * String constants holding the engineer mode package name and the fully qualified class names of
 * two activities inside that package.
 */
package com.oplus.engineermode.core.sdk.constants;

public class GlobalConstants {
    public static final String PACKAGE_NAME = "com.oplus.engineermode";

    public static final String DIAGNOSTIC_MAIN_ACTIVITY_CLASS = "com.oplus.engineermode.diagnostic.DiagnosticMainActivity";
    public static final String WIRELESS_ADB_ACTIVITY_CLASS = "com.oplus.engineermode.wireless.WifiAdbHelper";
}
