/*
 * Static helpers that turn a RadioTech into the integer RAT code used on MTK and pick the expected
 * test mode from a feature flag.
 */
package com.oplus.rftoolkitlib;

import android.content.Context;

import com.oplus.rftoolkitlib.enumtype.PAAgingFeature;
import com.oplus.rftoolkitlib.enumtype.RadioTech;

public class RfToolkitUtils {
    private static final String TAG = "RfToolkitUtils";

    /**
     * Maps WCDMA to 0 through NR5G_HIGH to 7, in case order. Any other constant, TTS included,
     * gives -1. A null radioTech throws NullPointerException from the switch.
     */
    public static int MapRadioTech2UIRAT(RadioTech radioTech) {
        switch (radioTech) {
            case WCDMA: {
                return 0;
            }
            case TDSCDMA: {
                return 1;
            }
            case LTE: {
                return 2;
            }
            case GSM: {
                return 3;
            }
            case CDMA: {
                return 4;
            }
            case LTE_HIGH: {
                return 5;
            }
            case SUB6: {
                return 6;
            }
            case NR5G_HIGH: {
                return 7;
            }
            default:
                break;
        }
        return -1;
    }

    /**
     * Returns 19 when TestCaseManager reports HDET_MEASURE defined for this context, otherwise 3.
     */
    public static int getExpectedTestMode(Context mContext) {
        return TestCaseManager.getInstance(mContext).featureDefined(PAAgingFeature.HDET_MEASURE) ?
                19 : 3;
    }


}
