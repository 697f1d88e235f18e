/*
 * Answers project capability questions for the network tests by asking the
 * OplusFeatureConfigManager singleton whether a named feature flag is present. Each getter
 * performs a fresh hasFeature lookup on every call; nothing is cached here.
 */
package com.oplus.engineermode.network.manualtest;

import com.oplus.content.OplusFeatureConfigManager;

public class ProjectFeatureOptions {
    private static final String USING_LEGACY_SIMLOCK = "oplus.software.radio.using_legacy_simlock";
    private static final String NW_ENG_STS_INTERFACE_SUPPORT
            = "oplus.software.radio.engnw_sts_interface_support";
    private static final String SIM2_DET_NOT_SUPPORT = "oplus.software.radio.sim2_detect_not_support";
    private static final String SIM_DETECT_CHECK_SUPPORT = "oplus.software.radio.sim_detect_check_support";

    /**
     * Whether this is a project which uses the STS interface.
     */
    public static boolean isSupportSTSInterface() {
        return OplusFeatureConfigManager.getInstance().hasFeature(NW_ENG_STS_INTERFACE_SUPPORT);
    }

    public static boolean isUsingLegacySimlock() {
        return OplusFeatureConfigManager.getInstance().hasFeature(USING_LEGACY_SIMLOCK);
    }

    /**
     * True means the project declares that SIM2 detection is not supported, so its sense is the
     * inverse of the other three getters.
     */
    public static boolean isSim2DetNotSupport() {
        return OplusFeatureConfigManager.getInstance().hasFeature(SIM2_DET_NOT_SUPPORT);
    }

    public static boolean isSupportSimDetectCheck() {
        return OplusFeatureConfigManager.getInstance().hasFeature(SIM_DETECT_CHECK_SUPPORT);
    }
}
