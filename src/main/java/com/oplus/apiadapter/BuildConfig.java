package com.oplus.apiadapter;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.oplus.apiadapter";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "oplus";
  public static final String BUILD_TIMESTAMP = "2021-09-30 15:59:49";
}
