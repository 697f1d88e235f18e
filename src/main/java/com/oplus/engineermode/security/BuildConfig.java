package com.oplus.engineermode.security;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
	
	/** current build type name */
	public static final String BUILD_TYPE = "releaseExp";
	/** If true, log any informations that could not output to users. */
	public static final boolean DEBUG = false;

	/** Device info: the phone device */
	public static final String FLAVOR_DEVICE = "phone";
	/** Flavor name */
	public static final String FLAVOR = "realmePhone";
	/** Brand info */
	public static final String FLAVOR_brand = "realme";
	/** If true, indicate this build for phone. */
	public static final boolean IS_FLAVOR_PHONE = "phone".equals("phone");
	/** If true, indicate this build for tablet. */
	public static final boolean IS_FLAVOR_TABLET = "phone".equals("tablet");

	/** Indicate the library project's package name */
	public static final String LIBRARY_PACKAGE_NAME = "com.oplus.engineermode.security";
	
	/** If true, indicate this is an exp build. */
	public static final boolean IS_EXP_VERSION = "releaseExp".equals("releaseExp");
	
}
