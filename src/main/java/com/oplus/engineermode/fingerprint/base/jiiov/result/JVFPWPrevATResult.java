/*
 * Holds the white-background preview test result: a mean value, an exposure time and the image
 * names, all bound from JSON by Gson. serializeToReport emits a header row and one value row.
 * getCalibrationResultSet returns the two numbers under fixed keys.
 */
package com.oplus.engineermode.fingerprint.base.jiiov.result;

import com.google.gson.annotations.SerializedName;
import com.oplus.engineermode.fingerprint.base.CalibrationResultSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class JVFPWPrevATResult extends JVFPBaseResult {
    /**
     * 白底mean值
     */
    @SerializedName("white_mean")
    public int whiteMean;

    /**
     * 白底曝光时间
     */
    @SerializedName("white_exposure_time")
    public int whiteExposureTime;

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
        // Column order must stay in step with the format arguments below: command id, return code,
        // mean, exposure time, images.
        StringBuilder header = new StringBuilder();
        header.append("command_id,return_value,");
        header.append("white_mean,whiteExposureTime,");
        header.append("images");
        StringBuilder sb = new StringBuilder();
        // The format has four %d placeholders and then one %s, and Locale.US keeps the digits
        // ASCII. For whiteMean 120 and whiteExposureTime 30, the row reads id,code,120,30,
        // followed by the images text.
        sb.append(header).append("\n").append(String.format(Locale.US, "%d,%d,%d,%d,%s",
                commandId,
                retCode,
                whiteMean, whiteExposureTime,
                mergeString(imageNameArray)
        )).append("\n");
        return sb.toString();
    }

    @Override
    public List<CalibrationResultSet> getCalibrationResultSet() {
        // EFFREGRAD receives whiteMean and P2P receives whiteExposureTime, each as a decimal
        // string. The list always has exactly these two entries.
        List<CalibrationResultSet> list = new ArrayList<>();
        list.add(new CalibrationResultSet("EFFREGRAD", String.format(Locale.US, "%d", whiteMean)));
        list.add(new CalibrationResultSet("P2P", String.format(Locale.US, "%d", whiteExposureTime)));
        return list;
    }
}
