package com.oplus.engineermode.utils;

import com.oplus.engineermode.util.SystemProperties;

public class EngineeringVersion {
    private static final String TAG = "EngineeringVersion";

    private static final String VERSION_FACTORY = "factory";
    private static final String VERSION_PREVERSION = "preversion";
    private static final String VERSION_CTA = "cta";
    private static final String VERSION_AGING = "aging";
    private static final String VERSION_HIGH_TEMP_AGING ="hightempaging";
    private static final String VERSION_RELEASE = "release";
    
    private static final String PROP_ENGINGEERING_TYPE = "ro.oplus.image.my_engineering.type";
    private static final String OPLUS_UPGRADE_ALPHA_VERSION = "ro.oplusupgrade.alpha.version";

    private static final String OPLUS_REGION_MARK  = "ro.vendor.oplus.regionmark";

    private static final String REGION_CN = "CN";

    private static String getEngineeringVersion() {
        // Read on every call, not cached. The checks below are exact and case-sensitive, so
        // "hightempaging" never counts as aging, and a blank value matches no type.
        String engineeringType = SystemProperties.get(PROP_ENGINGEERING_TYPE, "");
        Log.i(TAG, "engineering version is " + engineeringType);
        return engineeringType;
    }

    /**
     * @return true if the current version is CN version
     */
    public static boolean isCNRegion() {
        String regionMark = SystemProperties.get(OPLUS_REGION_MARK, "");
        // Only an exact "CN" counts. Any other mark, a case variant, or a blank value gives false.
        return REGION_CN.equals(regionMark);
    }

    /**
     * @return true if the current version is Alpha version
     */
    public static boolean isAlphaVersion() {
        // false is the default passed for an unset property.
        return SystemProperties.getBoolean(OPLUS_UPGRADE_ALPHA_VERSION, false);
    }

    /**
     * @return true if the current version is Factory version
     */
    public static boolean isFactoryVersion() {
        return VERSION_FACTORY.equals(getEngineeringVersion());
    }

    /**
     * @return true if the current version is Release version
     */
    public static boolean isReleaseVersion() {
        return VERSION_RELEASE.equals(getEngineeringVersion());
    }

    /**
     * @return true if the current version is Preversion version
     */
    public static boolean isPreVersion() {
        return VERSION_PREVERSION.equals(getEngineeringVersion());
    }

    /**
     * @return true if the current version is High Temperature Aging version
     */
    public static boolean isHighTempAgingVersion() {
        return VERSION_HIGH_TEMP_AGING.equals(getEngineeringVersion());
    }

    /**
     * @return true if the current version is CTA version
     */
    public static boolean isCTAVersion() {
        return VERSION_CTA.equals(getEngineeringVersion());
    }

    /**
     * @return true if the current version is Aging version
     */
    public static boolean isAgingVersion() {
        return VERSION_AGING.equals(getEngineeringVersion());
    }
}
