/*
 * Copies the black mean, black exposure time, screen signal and screen leak ratio from a
 * JVFPBPrevBAutoExpoTResult into fields named after calibration keys.
 */
package com.oplus.engineermode.fingerprint.base.jiiov.result.gresult;

import com.oplus.engineermode.fingerprint.base.jiiov.result.JVFPBPrevBAutoExpoTResult;

public class GFPBPrevBAutoExpoTResult {
    /**
     * 黑底mean值
     */
    public int EFFREGRAD2;

    /**
     * 黑底曝光时间
     */
    public int EXPO_THD_MAX;

    /**
     * 屏光信号
     */
    public int RMS;

    /**
     * 屏光泄漏比例
     */
    public int LIGHTLEAKRATIO;

    /**
     * The constructor is package-private, so only classes in this package build the object. Values
     * are copied unchanged, and a null argument throws NullPointerException.
     */
    GFPBPrevBAutoExpoTResult(JVFPBPrevBAutoExpoTResult jvFPBPrevBAutoExpoTResult) {
        EFFREGRAD2 = jvFPBPrevBAutoExpoTResult.blackMean;
        EXPO_THD_MAX = jvFPBPrevBAutoExpoTResult.blackExposureTime;
        RMS = jvFPBPrevBAutoExpoTResult.screenSignal;
        LIGHTLEAKRATIO = jvFPBPrevBAutoExpoTResult.screenLeakRatio;
    }
}
