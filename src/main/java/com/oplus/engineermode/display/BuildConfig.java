package com.oplus.engineermode.display;

/**
 * Build variant configuration
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    /**
     * Package name of the library
     */
    public static final String LIBRARY_PACKAGE_NAME = "com.oplus.engineermode.display";
    public static final String FLAVOR = "realmePhone";
    public static final String BUILD_TYPE = "releaseExp";
    /**
     * Tells whether the build is a EXP version
     */
    public static final boolean IS_EXP_VERSION = true;
    /**
     * Tells whether the build is a phone or tablet product
     */
    public static final boolean IS_FLAVOR_PHONE = true;
    public static final boolean IS_FLAVOR_TABLET = false;
    public static final String FLAVOR_DEVICE = "phone";
    /**
     * Brand of the build
     */

    public static final String FLAVOR_brand = "realme";
}
