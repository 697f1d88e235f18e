/*
 * Exposes project options as static constants, read once when the class is initialised, from the
 * base package's FeatureOptionsManager singleton and from system properties. Because these fields
 * are static final, later changes to the options are not reflected.
 */
package com.oplus.engineermode.featureoption;

import com.oplus.engineermode.util.SystemProperties;

public class ReserveFeatureOptions extends BaseFeatureOptions {
    public static final String TAG = "ProjectFeatureOptions";
    public static final String SAR_BODY = com.oplus.engineermode.featureoption.base.
            FeatureOptionsManager.getInstance().getOptionValue("com.oplus.eng.sar.body", null);
    public static final String SAR_HEAD = com.oplus.engineermode.featureoption.base.
            FeatureOptionsManager.getInstance().getOptionValue("com.oplus.eng.sar.head", null);
    /**
     * Boolean.valueOf is true only for "true" in any case, so a missing option (the "" default)
     * gives false.
     */
    public static final Boolean SERIES_LCD_TYPE = Boolean.valueOf(com.oplus.engineermode.featureoption.base.
            FeatureOptionsManager.getInstance().getOptionValue("com.oplus.eng.series.lcd.type", ""));
    /**
     * True if the property equals 1 or if the option manager reports the HDCP key feature; an
     * unset property counts as 0.
     */
    public static final boolean HDCP_KEY_SUPPORTED = (SystemProperties.getInt("persist.odm.oplus.hdcp.support", 0) == 1)
            || com.oplus.engineermode.featureoption.base.
            FeatureOptionsManager.getInstance().isFeatureSupport("com.oplus.eng.hdcp.key.support");

    public static final String PCBA_SHOW_TIMEOUT = com.oplus.engineermode.featureoption.base.
            FeatureOptionsManager.getInstance().getOptionValue("com.oplus.eng.pcba.timeout", null);
}
