/*
 * Holds one lens-defect test result whose fields Gson fills from the JSON keys given by
 * @SerializedName. The result carries the optical centre, the high-frequency ratio, four corner
 * shading values, the shading extremes, the FOV area, two DefectInfo groups and the captured image
 * names. serializeToReport turns these into CSV text with a header row and one value row.
 * getCalibrationResultSet maps the same values onto named CalibrationResultSet entries. Both
 * methods read defectInfos at index 0 and index 1. getCalibrationResultSet is the only one that
 * skips the defect values when the array is null.
 */
package com.oplus.engineermode.fingerprint.base.jiiov.result;

import com.google.gson.annotations.SerializedName;
import com.oplus.engineermode.fingerprint.base.CalibrationResultSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class JVFPWLensDefectTCResult extends JVFPBaseResult {
    /**
     * 图像光学中心X
     */
    @SerializedName("oc_x")
    public int opticalCenterX;

    /**
     * 图像光学中心Y
     */
    @SerializedName("oc_y")
    public int opticalCenterY;

    /**
     * 高频峰峰值比 HF_RATIO
     */
    @SerializedName("hf_ratio")
    public int hiFreqPeakRatio;

    /**
     * 左上角区域的shading值 SH_TOP_LEFT
     */
    @SerializedName("sh_top_left")
    public int shadingTopLeft;

    /**
     * 右上角区域的shading值 SH_TOP_RIGHT
     */
    @SerializedName("sh_top_right")
    public int shadingTopRight;

    /**
     * 左下角区域的shading值 SH_BOTTOM_LEFT
     */
    @SerializedName("sh_bottom_left")
    public int shadingBottomLeft;

    /**
     * 右下角区域的shading值 SH_BOTTOM_RIGHT
     */
    @SerializedName("sh_bottom_right")
    public int shadingBottomRight;

    /**
     * 当前图像的shading最大值 SH_HIGHEST
     */
    @SerializedName("sh_highest")
    public int shadingHighest;

    /**
     * 当前图像的shading最小值 SH_LOWEST
     */
    @SerializedName("sh_lowest")
    public int shadingLowest;

    /**
     * 有效高亮区面积 FOV_SIZE
     */
    @SerializedName("fov_size")
    public int fovAreaSize;

    /**
     * 缺陷统计，[0]对应defect_*，[1]对应cal_defect_*
     */
    @SerializedName("defects")
    public DefectInfo[] defectInfos;

    /**
     * 拍摄的图片
     */
    @SerializedName("images")
    public String[] imageNameArray;

    /**
     * @return 报表内容
     */
    @Override
    public String serializeToReport() {
        // Header columns follow the same order as the format arguments below. Adding a field means
        // adding a column name here and also a matching placeholder and argument; otherwise the
        // value row shifts under the wrong headings.
        StringBuilder header = new StringBuilder();
        header.append("command_id,return_value,");
        header.append("oc_x,ox_y,");
        header.append("hf_ratio,");
        header.append("sh_top_left,sh_top_right,sh_bottom_left,sh_bottom_right,sh_highest,sh_lowest,");
        header.append("fov_size,");
        header.append("defect_total,defect_lines,defect_clusters,defect_max_cluster_size,");
        header.append("cal_defect_total,cal_defect_lines,cal_defect_clusters,cal_defect_max_cluster_size,");
        header.append("images");
        StringBuilder sb = new StringBuilder();
        // The format string has twelve %d placeholders, for the id, the return code and ten scalar
        // fields, then three %s placeholders. Each DefectInfo string expands to four
        // comma-separated numbers, so the value row has 12 + 4 + 4 + 1 = 21 columns, which matches
        // the 21 header names. Locale.US keeps the digits ASCII on any device locale.
        sb.append(header).append("\n").append(String.format(Locale.US, "%d,%d,%d," +
                        "%d,%d,%d,%d,%d,%d," +
                        "%d,%d,%d," +
                        "%s,%s,%s",
                commandId, retCode,
                opticalCenterX, opticalCenterY,
                hiFreqPeakRatio,
                shadingTopLeft, shadingTopRight, shadingBottomLeft,
                shadingBottomRight, shadingHighest, shadingLowest,
                fovAreaSize,
                defectInfos[0].serializeToReportString(),
                defectInfos[1].serializeToReportString(),
                mergeString(imageNameArray)
        )).append("\n");
        // The text is the header line, a newline, the value line and a final newline. For example,
        // commandId 5 and retCode 0 give a second line that starts with 5,0,.
        return sb.toString();
    }

    @Override
    public List<CalibrationResultSet> getCalibrationResultSet() {
        // Entries go in a fixed order. The first ten keys take the scalar fields in declaration
        // order, so ILLUMMAXX gets opticalCenterX and EXPO gets shadingLowest. Each value is a
        // plain decimal string.
        List<CalibrationResultSet> list = new ArrayList<>();
        list.add(new CalibrationResultSet("ILLUMMAXX", String.format(Locale.US, "%d", opticalCenterX)));
        list.add(new CalibrationResultSet("ILLUMMAXY", String.format(Locale.US, "%d", opticalCenterY)));
        list.add(new CalibrationResultSet("FLESHTOUCHDIFF", String.format(Locale.US, "%d", hiFreqPeakRatio)));
        list.add(new CalibrationResultSet("SPMTBADPIXTHD", String.format(Locale.US, "%d", shadingTopLeft)));
        list.add(new CalibrationResultSet("SPMTBADPIXTHD2", String.format(Locale.US, "%d", shadingTopRight)));
        list.add(new CalibrationResultSet("SATURATPIXHIGHTHD", String.format(Locale.US, "%d", shadingBottomLeft)));
        list.add(new CalibrationResultSet("CHARTDIRECTIONTHD", String.format(Locale.US, "%d", shadingBottomRight)));
        list.add(new CalibrationResultSet("CHARTDIRECTIONTARGET", String.format(Locale.US, "%d", shadingHighest)));
        list.add(new CalibrationResultSet("EXPO", String.format(Locale.US, "%d", shadingLowest)));
        list.add(new CalibrationResultSet("FOV", String.format(Locale.US, "%d", fovAreaSize)));
        // A null array yields only the ten scalar entries; otherwise there are 18. Index 0 fills
        // BADPOINTNUM through CLUSTERNUM_THD and index 1 fills RLL0 through RLL3, each in the
        // order total, lines, clusters, max cluster size.
        if (defectInfos != null) {
            list.add(new CalibrationResultSet("BADPOINTNUM", String.format(Locale.US, "%d", defectInfos[0].defectTotalCnt)));
            list.add(new CalibrationResultSet("BADPOINTNUM_THD", String.format(Locale.US, "%d", defectInfos[0].defectLinesCnt)));
            list.add(new CalibrationResultSet("CLUSTERNUM", String.format(Locale.US, "%d", defectInfos[0].defectClustersCnt)));
            list.add(new CalibrationResultSet("CLUSTERNUM_THD", String.format(Locale.US, "%d", defectInfos[0].defectMaxClusterSize)));
            list.add(new CalibrationResultSet("RLL0", String.format(Locale.US, "%d", defectInfos[1].defectTotalCnt)));
            list.add(new CalibrationResultSet("RLL1", String.format(Locale.US, "%d", defectInfos[1].defectLinesCnt)));
            list.add(new CalibrationResultSet("RLL2", String.format(Locale.US, "%d", defectInfos[1].defectClustersCnt)));
            list.add(new CalibrationResultSet("RLL3", String.format(Locale.US, "%d", defectInfos[1].defectMaxClusterSize)));
        }
        return list;
    }

    /**
     * Each group binds the same four JSON keys, whichever array slot it sits in, and supplies four
     * CSV columns to the enclosing report.
     */
    public static class DefectInfo {
        /**
         * 缺陷数目
         */
        @SerializedName("defect_total")
        public int defectTotalCnt;

        /**
         * 条状缺陷数
         */
        @SerializedName("defect_lines")
        public int defectLinesCnt;

        /**
         * 块状缺陷数
         */
        @SerializedName("defect_clusters")
        public int defectClustersCnt;

        /**
         * 块状缺陷最大聚集面积
         */
        @SerializedName("defect_max_cluster_size")
        public int defectMaxClusterSize;

        public String serializeToReportString() {
            // Returns total, lines, clusters and max cluster size joined by commas with no
            // trailing comma, e.g. 3,1,0,0. The enclosing format adds the commas between groups.
            return String.format("%d,%d,%d,%d",
                    defectTotalCnt, defectLinesCnt, defectClustersCnt, defectMaxClusterSize);
        }
    }
}
