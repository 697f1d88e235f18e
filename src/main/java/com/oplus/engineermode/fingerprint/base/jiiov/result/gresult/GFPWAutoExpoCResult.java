/*
 * Copies the base sum and the white exposure time of a JVFPWAutoExpoCResult into MINMASKCROPAREA
 * and EXPO_THD_MIN.
 */
package com.oplus.engineermode.fingerprint.base.jiiov.result.gresult;

import com.oplus.engineermode.fingerprint.base.jiiov.result.JVFPWAutoExpoCResult;

public class GFPWAutoExpoCResult {
    /**
     * base_sum总值
     */
    public int MINMASKCROPAREA;

    /**
     * 白底曝光时间
     */
    public int EXPO_THD_MIN;

    /**
     * Both values are copied as they are, with no scaling or checks.
     */
    GFPWAutoExpoCResult(JVFPWAutoExpoCResult jvFPWAutoExpoCResult) {
        MINMASKCROPAREA = jvFPWAutoExpoCResult.baseSum;
        EXPO_THD_MIN = jvFPWAutoExpoCResult.whiteExposureTime;
    }
}
