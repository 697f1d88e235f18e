/*
 * Result of a command whose JSON reply carries image names and four integer measurements. It
 * renders them as a two-line CSV block and as named calibration values.
 */
package com.oplus.engineermode.fingerprint.base.jiiov.result;

import com.google.gson.annotations.SerializedName;
import com.oplus.engineermode.fingerprint.base.CalibrationResultSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class JVFPBPrevBAutoExpoTResult extends JVFPBaseResult {
    @SerializedName("images")
    public String[] imageNameArray;

    @SerializedName("black_mean")
    public int blackMean;

    @SerializedName("black_exposure_time")
    public int blackExposureTime;

    @SerializedName("screen_signal")
    public int screenSignal;

    @SerializedName("screen_leak_ratio")
    public int screenLeakRatio;

    @Override
    public String serializeToReport() {
        String imageNames = mergeString(imageNameArray);
        // The seven header columns match the seven values below. mergeString joins the image names
        // with ';' so they stay in one column, e.g. {"a.bmp","b.bmp"} gives "a.bmp;b.bmp".
        return "command_id,return_value,black_mean,black_exposure_time,screen_signal,screenLeakRatio,images\n"
                + String.format(Locale.US, "%d,%d,%d,%d,%d,%d,%s",
                commandId, retCode, blackMean, blackExposureTime, screenSignal, screenLeakRatio, imageNames) + "\n";
    }

    @Override
    public List<CalibrationResultSet> getCalibrationResultSet() {
        // Each int is written in decimal under a fixed key, in this order; a blackMean of 37
        // becomes the value "37".
        List<CalibrationResultSet> resultSets = new ArrayList<>();
        resultSets.add(new CalibrationResultSet("EFFREGRAD2",
                String.format(Locale.US, "%d", blackMean)));
        resultSets.add(new CalibrationResultSet("EXPO_THD_MAX",
                String.format(Locale.US, "%d", blackExposureTime)));
        resultSets.add(new CalibrationResultSet("RMS",
                String.format(Locale.US, "%d", screenSignal)));
        resultSets.add(new CalibrationResultSet("LIGHTLEAKRATIO",
                String.format(Locale.US, "%d", screenLeakRatio)));
        return resultSets;
    }
}
