/*
 * Result carrying image names and an x/y offset read from the JSON keys "x" and "y". The offsets
 * appear in a five-column CSV block and as two calibration values.
 */
package com.oplus.engineermode.fingerprint.base.jiiov.result;

import com.google.gson.annotations.SerializedName;
import com.oplus.engineermode.fingerprint.base.CalibrationResultSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class JVFPWInstallOffsetTResult extends JVFPBaseResult {
    @SerializedName("images")
    public String[] imageNameArray;

    @SerializedName("x")
    public int offsetX;

    @SerializedName("y")
    public int offsetY;

    @Override
    public String serializeToReport() {
        String imageNames = mergeString(imageNameArray);
        return "command_id,return_value,offset_x,offset_y,images\n"
                + String.format(Locale.US, "%d,%d,%d,%d,%s", commandId, retCode, offsetX, offsetY, imageNames) + "\n";
    }

    @Override
    public List<CalibrationResultSet> getCalibrationResultSet() {
        // The offsets are signed ints, so a value of -3 is stored as the text "-3".
        List<CalibrationResultSet> resultSets = new ArrayList<>();
        resultSets.add(new CalibrationResultSet("CROPWIDTH",
                String.format(Locale.US, "%d", offsetX)));
        resultSets.add(new CalibrationResultSet("CROPHEIGHT",
                String.format(Locale.US, "%d", offsetY)));
        return resultSets;
    }
}
