/*
 * Project-specific options read once from FeatureOptionsManager when the class is initialized,
 * added to the platform flags of the base class.
 */
package com.oplus.engineermode.core.sdk.featureoption;

import com.oplus.engineermode.util.SystemProperties;

public class ReserveFeatureOptions extends BaseFeatureOptions {
    public static final String TAG = "ProjectFeatureOptions";

    /**
     * Null when the option key is absent from the feature file.
     */
    public static final String SAR_BODY = FeatureOptionsManager.getInstance()
            .getOptionValue("com.oplus.eng.sar.body", null);

    public static final String SAR_HEAD = FeatureOptionsManager.getInstance()
            .getOptionValue("com.oplus.eng.sar.head", null);

    /**
     * Boolean.valueOf yields true only for "true" in any letter case; an absent key gives "" and
     * so false.
     */
    public static final Boolean SERIES_LCD_TYPE = Boolean.valueOf(FeatureOptionsManager.getInstance()
            .getOptionValue("com.oplus.eng.series.lcd.type", ""));

    /**
     * True if the property equals 1 or the feature key is present; when the property is 1, the
     * manager is not consulted.
     */
    public static final boolean HDCP_KEY_SUPPORTED = (SystemProperties
            .getInt("persist.odm.oplus.hdcp.support", 0) == 1) || FeatureOptionsManager.getInstance()
            .isFeatureSupport("com.oplus.eng.hdcp.key.support");

    public static final String PCBA_SHOW_TIMEOUT = FeatureOptionsManager.getInstance()
            .getOptionValue("com.oplus.eng.pcba.timeout", null);
}
