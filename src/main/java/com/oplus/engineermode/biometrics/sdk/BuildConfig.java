package com.oplus.engineermode.biometrics.sdk;

public final class BuildConfig {
    public static final String BUILD_TYPE = "releaseExp";
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final boolean IS_EXP_VERSION = Boolean.parseBoolean("true");
    public static final String LIBRARY_PACKAGE_NAME = "com.oplus.engineermode.biometrics.sdk";
    public static final boolean IS_FLAVOR_TABLET = Boolean.parseBoolean("false");
    public static final boolean IS_FLAVOR_PHONE = Boolean.parseBoolean("true");
    public static final String FLAVOR_DEVICE = "phone";
    public static final String FLAVOR = "realmePhone";
    public static final String FLAVOR_brand = "realme";
}
