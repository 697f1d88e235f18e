/*
 * Flattens a JVFPWLensDefectTCResult into eighteen int fields. The fields carry the same names,
 * with the same field-to-value mapping, as the keys that
 * JVFPWLensDefectTCResult.getCalibrationResultSet emits. The ten scalar values are copied first,
 * then four counts from each of the two defect groups.
 */
package com.oplus.engineermode.fingerprint.base.jiiov.result.gresult;

import com.oplus.engineermode.fingerprint.base.jiiov.result.JVFPWLensDefectTCResult;

public class GFPWLensDefectTCResult {
    /**
     * 图像光学中心X
     */
    public int ILLUMMAXX;

    /**
     * 图像光学中心Y
     */
    public int ILLUMMAXY;

    /**
     * 高频峰峰值比
     */
    public int FLESHTOUCHDIFF;

    /**
     * 左上角区域的shading值
     */
    public int SPMTBADPIXTHD;

    /**
     * 右上角区域的shading值
     */
    public int SPMTBADPIXTHD2;

    /**
     * 左下角区域的shading值
     */
    public int SATURATPIXHIGHTHD;

    /**
     * 右下角区域的shading值
     */
    public int CHARTDIRECTIONTHD;

    /**
     * 当前图像的shading最大值
     */
    public int CHARTDIRECTIONTARGET;

    /**
     * 当前图像的shading最小值
     */
    public int EXPO;

    /**
     * 有效高亮区面积
     */
    public int FOV;

    /**
     * 缺陷数目
     */
    public int BADPOINTNUM;

    /**
     * 条状缺陷数
     */
    public int BADPOINTNUM_THD;

    /**
     * 块状缺陷数
     */
    public int CLUSTERNUM;

    /**
     * 块状缺陷最大聚集面积
     */
    public int CLUSTERNUM_THD;

    /**
     * 缺陷数目
     */
    public int RLL0;

    /**
     * 条状缺陷数
     */
    public int RLL1;

    /**
     * 块状缺陷数
     */
    public int RLL2;

    /**
     * 块状缺陷最大聚集面积
     */
    public int RLL3;

    /**
     * defectInfos must be non-null and hold at least two entries. Index 0 fills BADPOINTNUM
     * through CLUSTERNUM_THD and index 1 fills RLL0 through RLL3, each in the order total, lines,
     * clusters, max cluster size. Keep this mapping in step with getCalibrationResultSet so that
     * both views report the same value under each key.
     */
    GFPWLensDefectTCResult(JVFPWLensDefectTCResult jvFPWLensDefectTCResult) {
        ILLUMMAXX = jvFPWLensDefectTCResult.opticalCenterX;
        ILLUMMAXY = jvFPWLensDefectTCResult.opticalCenterY;
        FLESHTOUCHDIFF = jvFPWLensDefectTCResult.hiFreqPeakRatio;
        SPMTBADPIXTHD = jvFPWLensDefectTCResult.shadingTopLeft;
        SPMTBADPIXTHD2 = jvFPWLensDefectTCResult.shadingTopRight;
        SATURATPIXHIGHTHD = jvFPWLensDefectTCResult.shadingBottomLeft;
        CHARTDIRECTIONTHD = jvFPWLensDefectTCResult.shadingBottomRight;
        CHARTDIRECTIONTARGET = jvFPWLensDefectTCResult.shadingHighest;
        EXPO = jvFPWLensDefectTCResult.shadingLowest;
        FOV = jvFPWLensDefectTCResult.fovAreaSize;
        BADPOINTNUM = jvFPWLensDefectTCResult.defectInfos[0].defectTotalCnt;
        BADPOINTNUM_THD = jvFPWLensDefectTCResult.defectInfos[0].defectLinesCnt;
        CLUSTERNUM = jvFPWLensDefectTCResult.defectInfos[0].defectClustersCnt;
        CLUSTERNUM_THD = jvFPWLensDefectTCResult.defectInfos[0].defectMaxClusterSize;
        RLL0 = jvFPWLensDefectTCResult.defectInfos[1].defectTotalCnt;
        RLL1 = jvFPWLensDefectTCResult.defectInfos[1].defectLinesCnt;
        RLL2 = jvFPWLensDefectTCResult.defectInfos[1].defectClustersCnt;
        RLL3 = jvFPWLensDefectTCResult.defectInfos[1].defectMaxClusterSize;
    }

}
