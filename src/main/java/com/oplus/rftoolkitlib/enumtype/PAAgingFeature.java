/*
 * Named options for PA aging tests, without int codes.
 */
package com.oplus.rftoolkitlib.enumtype;

public enum PAAgingFeature {
    BYPASS_TEST,
    HDET_MEASURE,
    PA_AGING_SKIP_TX_TEST,
    SWITCHOFF_GPS,
    PA_AGING_USE_FTM_NS;
}
