/*
 * Copies the white mean and white exposure time of a JVFPWPrevATResult into EFFREGRAD and P2P, the
 * same keys its getCalibrationResultSet uses.
 */
package com.oplus.engineermode.fingerprint.base.jiiov.result.gresult;

import com.oplus.engineermode.fingerprint.base.jiiov.result.JVFPWPrevATResult;

public class GFPWPrevATResult {
    /**
     * 白底mean值
     */
    public int EFFREGRAD;

    /**
     * 白底曝光时间
     */
    public int P2P;

    GFPWPrevATResult(JVFPWPrevATResult jvFPWPrevATResult) {
        EFFREGRAD = jvFPWPrevATResult.whiteMean;
        P2P = jvFPWPrevATResult.whiteExposureTime;
    }
}
