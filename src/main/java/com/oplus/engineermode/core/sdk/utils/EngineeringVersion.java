/*
 * Classifies the build by reading one system property and comparing it to fixed type names. Each
 * predicate reads and logs the property again on every call, so no value is cached.
 */
package com.oplus.engineermode.core.sdk.utils;

public class EngineeringVersion {

    /**
     * Its value names the build type that is compared against the constants below.
     */
    private static final String PROP_ENGINGEERING_TYPE = "ro.oplus.image.my_engineering.type";
    private static final String TAG = "EngineeringVersion";

    private static final String VERSION_FACTORY = "factory";
    private static final String VERSION_RELEASE = "release";
    private static final String VERSION_PREVERSION = "preversion";
    private static final String VERSION_HIGH_TEMP_AGING= "hightempaging";
    private static final String VERSION_CTA="cta";
    private static final String VERSION_AGING="aging";

    /**
     * Defaults to an empty string, which matches none of the type names, so every predicate
     * returns false in that case.
     */
    private static String getEngineeringVersion() {
        String version = SystemProperties.get(PROP_ENGINGEERING_TYPE, "");
        Log.i(TAG, "engineering version is " + version);

        return version;
    }

    public static boolean isFactoryVersion() {
        return VERSION_FACTORY.equals(getEngineeringVersion());
    }

    public static boolean isReleaseVersion() {
        return VERSION_RELEASE.equals(getEngineeringVersion());
    }

    public static boolean isPreVersion() {
        return VERSION_PREVERSION.equals(getEngineeringVersion());
    }

    public static boolean isHighTempAgingVersion() {
        return VERSION_HIGH_TEMP_AGING.equals(getEngineeringVersion());
    }

    public static boolean isCTAVersion(){
        return VERSION_CTA.equals(getEngineeringVersion());
    }

    public static boolean isAgingVersion(){
        return VERSION_AGING.equals(getEngineeringVersion());
    }
}
