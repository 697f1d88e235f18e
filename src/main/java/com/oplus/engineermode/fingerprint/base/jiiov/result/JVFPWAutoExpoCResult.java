/*
 * Result carrying image names, a base sum and a white exposure time. Both integers go into a
 * five-column CSV block and become two calibration values.
 */
package com.oplus.engineermode.fingerprint.base.jiiov.result;

import com.google.gson.annotations.SerializedName;
import com.oplus.engineermode.fingerprint.base.CalibrationResultSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class JVFPWAutoExpoCResult extends JVFPBaseResult {
    @SerializedName("images")
    public String[] imageNameArray;

    @SerializedName("base_sum")
    public int baseSum;

    @SerializedName("white_exposure_time")
    public int whiteExposureTime;

    @Override
    public String serializeToReport() {
        String imageNames = mergeString(imageNameArray);
        // The columns are command id, return code, the two measurements, then the ';'-joined image
        // names.
        return "command_id,return_value,base_sum,white_exposure_time,images\n"
                + String.format(Locale.US, "%d,%d,%d,%d,%s",
                commandId, retCode, baseSum, whiteExposureTime, imageNames) + "\n";
    }

    @Override
    public List<CalibrationResultSet> getCalibrationResultSet() {
        // baseSum and whiteExposureTime are written as decimal text under fixed keys; for example,
        // 1200 becomes "1200".
        List<CalibrationResultSet> resultSets = new ArrayList<>();
        resultSets.add(new CalibrationResultSet("MINMASKCROPAREA",
                String.format(Locale.US, "%d", baseSum)));
        resultSets.add(new CalibrationResultSet("EXPO_THD_MIN",
                String.format(Locale.US, "%d", whiteExposureTime)));
        return resultSets;
    }
}
