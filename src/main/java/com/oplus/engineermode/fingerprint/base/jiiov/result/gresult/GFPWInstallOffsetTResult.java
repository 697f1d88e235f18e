/*
 * Copies the X and Y install offsets of a JVFPWInstallOffsetTResult into CROPWIDTH and CROPHEIGHT.
 */
package com.oplus.engineermode.fingerprint.base.jiiov.result.gresult;

import com.oplus.engineermode.fingerprint.base.jiiov.result.JVFPWInstallOffsetTResult;

public class GFPWInstallOffsetTResult {
    /**
     * X方向安装偏移
     */
    public int CROPWIDTH;

    /**
     * Y方向安装偏移
     */
    public int CROPHEIGHT;

    /**
     * offsetX goes to CROPWIDTH and offsetY to CROPHEIGHT without change, so a negative offset
     * stays negative.
     */
    GFPWInstallOffsetTResult(JVFPWInstallOffsetTResult jvFPWInstallOffsetTResult) {
        CROPWIDTH = jvFPWInstallOffsetTResult.offsetX;
        CROPHEIGHT = jvFPWInstallOffsetTResult.offsetY;
    }
}
