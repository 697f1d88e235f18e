/*
 * Flattens a JVFPStripeTResult into fifteen int fields named after calibration keys. Six come from
 * each of the first two snrInfos entries; the rest are the line count, the chart rotation and the
 * chart frequency difference.
 */
package com.oplus.engineermode.fingerprint.base.jiiov.result.gresult;

import com.oplus.engineermode.fingerprint.base.jiiov.result.JVFPStripeTResult;

public class GFPStripeTResult {
    /**
     * 第一组信噪比最高值
     */
    public int SSNR;

    /**
     * 第一组信噪比最低值
     */
    public int SSNR_THD;

    /**
     * 第一组最高信号值
     */
    public int PLLOAD;

    /**
     * 第一组最低信号值
     */
    public int PLLOAD_THD;

    /**
     * 第一组最高噪声值
     */
    public int SNOISE;

    /**
     * 第一组最低噪声值
     */
    public int SNOISE_THD;

    /**
     * 第二组信噪比最高值
     */
    public int STRUCTRATIO;

    /**
     * 第二组信噪比最低值
     */
    public int STRUCTRATIO_THD;

    /**
     * 第二组最高信号值
     */
    public int CENTEROFFSET;

    /**
     * 第二组最低信号值
     */
    public int CENTEROFFSET_THD;

    /**
     * 第二组最高噪声值
     */
    public int TNOISE;

    /**
     * 第二组最低噪声值
     */
    public int TNOISE_THD;

    /**
     * 线条数量
     */
    public int SCALE;

    /**
     * 图卡旋转角度
     */
    public int MEANRIDGE;

    /**
     * 图卡频率差
     */
    public int MEANVALLEY;

    /**
     * snrInfos needs at least two entries. Index 0 fills SSNR through SNOISE_THD and index 1 fills
     * STRUCTRATIO through TNOISE_THD. Each pair is highest then lowest, for SNR, then signal, then
     * noise. The last three fields copy lineCount, chartRotationDegree and chartFreqDifference
     * unchanged.
     */
    GFPStripeTResult(JVFPStripeTResult jvFPStripeTResult) {
        SSNR = jvFPStripeTResult.snrInfos[0].snrHighest;
        SSNR_THD = jvFPStripeTResult.snrInfos[0].snrLowest;
        PLLOAD = jvFPStripeTResult.snrInfos[0].snrHighestSignal;
        PLLOAD_THD = jvFPStripeTResult.snrInfos[0].snrLowestSignal;
        SNOISE = jvFPStripeTResult.snrInfos[0].snrHighestNoise;
        SNOISE_THD = jvFPStripeTResult.snrInfos[0].snrLowestNoise;
        STRUCTRATIO = jvFPStripeTResult.snrInfos[1].snrHighest;
        STRUCTRATIO_THD = jvFPStripeTResult.snrInfos[1].snrLowest;
        CENTEROFFSET = jvFPStripeTResult.snrInfos[1].snrHighestSignal;
        CENTEROFFSET_THD = jvFPStripeTResult.snrInfos[1].snrLowestSignal;
        TNOISE = jvFPStripeTResult.snrInfos[1].snrHighestNoise;
        TNOISE_THD = jvFPStripeTResult.snrInfos[1].snrLowestNoise;
        SCALE = jvFPStripeTResult.lineCount;
        MEANRIDGE = jvFPStripeTResult.chartRotationDegree;
        MEANVALLEY = jvFPStripeTResult.chartFreqDifference;
    }
}
