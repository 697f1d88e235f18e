/*
 * Result of a stripe-chart test whose JSON reply carries image names, two SNR blocks and three
 * chart metrics. serializeToReport flattens these into a 24-column CSV block: the first SNR block
 * fills the snr columns and the second fills the tsnr columns. getCalibrationResultSet maps the
 * same values onto fixed keys. Both methods read snrInfos[0] and snrInfos[1], so a non-null array
 * must hold at least two entries.
 */
package com.oplus.engineermode.fingerprint.base.jiiov.result;

import com.google.gson.annotations.SerializedName;
import com.oplus.engineermode.fingerprint.base.CalibrationResultSet;
import com.oplus.engineermode.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class JVFPStripeTResult extends JVFPBaseResult {

    @SerializedName("images")
    public String[] imageNameArray;

    @SerializedName("snrs")
    public SNRInfo[] snrInfos;

    @SerializedName("ca_line_pair_count")
    public int lineCount;

    @SerializedName("ca_rotation_degree")
    public int chartRotationDegree;

    @SerializedName("ca_frequency_difference")
    public int chartFreqDifference;


    /**
     * One SNR block: arrays of SNR, signal and noise values, each with a highest and a lowest
     * figure.
     */
    public static class SNRInfo {
        @SerializedName("snr")
        public int[] snr;

        @SerializedName("signal")
        public int[] snrSignal;

        @SerializedName("noise")
        public int[] snrNoise;

        @SerializedName("snr_highest")
        public int snrHighest;

        @SerializedName("snr_highest_signal")
        public int snrHighestSignal;

        @SerializedName("snr_highest_noise")
        public int snrHighestNoise;

        @SerializedName("snr_lowest")
        public int snrLowest;

        @SerializedName("snr_lowest_signal")
        public int snrLowestSignal;

        @SerializedName("snr_lowest_noise")
        public int snrLowestNoise;

        /**
         * Produces nine comma-separated fields, ordered as array, highest, lowest for SNR, then
         * signal, then noise. Commas inside each array are replaced by ';' so the array stays in
         * one column: {10,12} prints as "[10; 12]". A null array prints as "null".
         */
        public String serializeToReportString() {
            final String str = String.format("%s,%d,%d,%s,%d,%d,%s,%d,%d",
                    Arrays.toString(snr).replace(",", ";"),
                    snrHighest,
                    snrLowest,
                    Arrays.toString(snrSignal).replace(",", ";"),
                    snrHighestSignal,
                    snrLowestSignal,
                    Arrays.toString(snrNoise).replace(",", ";"),
                    snrHighestNoise,
                    snrLowestNoise);
            Log.d("base_result", "SNRInfo str = " + str);
            return str;
        }
    }

    @Override
    public String serializeToReport() {
        String imageNames = mergeString(imageNameArray);
        // The values come to 2 + 9 + 9 + 3 + 1 = 24, matching the 24 header names.
        return "command_id,return_value,snr,snr_highest,snr_lowest,signal,snr_highest_signal,snr_lowest_signal,noise,snr_highest_noise,snr_lowest_noise,tsnr,tsnr_highest,tsnr_lowest,tsignal,tsnr_highest_signal,tsnr_lowest_signal,tnoise,tsnr_highest_noise,tsnr_lowest_noise,ca_line_pair_count,ca_rotation_degree,ca_frequency_difference,images\n"
                + String.format("%d,%d,%s,%s,%d,%d,%d,%s",
                commandId, retCode,
                snrInfos != null ? snrInfos[0].serializeToReportString() : ",,,,,,,,",
                snrInfos != null ? snrInfos[1].serializeToReportString() : ",,,,,,,,",
                lineCount,
                chartRotationDegree,
                chartFreqDifference,
                imageNames) + "\n";

    }

    @Override
    public List<CalibrationResultSet> getCalibrationResultSet() {
        List<CalibrationResultSet> resultSets = new ArrayList<>();
        // Without SNR data only the three chart metrics are returned.
        if (snrInfos != null) {
            // Block 0 fills six keys in the order highest, lowest for SNR, then signal, then
            // noise; block 1 follows the same pattern with its own keys.
            resultSets.add(new CalibrationResultSet("SSNR", String.format(Locale.US, "%d", snrInfos[0].snrHighest)));
            resultSets.add(new CalibrationResultSet("SSNR_THD", String.format(Locale.US, "%d", snrInfos[0].snrLowest)));
            resultSets.add(new CalibrationResultSet("PLLOAD", String.format(Locale.US, "%d", snrInfos[0].snrHighestSignal)));
            resultSets.add(new CalibrationResultSet("PLLOAD_THD", String.format(Locale.US, "%d", snrInfos[0].snrLowestSignal)));
            resultSets.add(new CalibrationResultSet("SNOISE", String.format(Locale.US, "%d", snrInfos[0].snrHighestNoise)));
            resultSets.add(new CalibrationResultSet("SNOISE_THD", String.format(Locale.US, "%d", snrInfos[0].snrLowestNoise)));

            resultSets.add(new CalibrationResultSet("STRUCTRATIO", String.format(Locale.US, "%d", snrInfos[1].snrHighest)));
            resultSets.add(new CalibrationResultSet("STRUCTRATIO_THD", String.format(Locale.US, "%d", snrInfos[1].snrLowest)));
            resultSets.add(new CalibrationResultSet("CENTEROFFSET", String.format(Locale.US, "%d", snrInfos[1].snrHighestSignal)));
            resultSets.add(new CalibrationResultSet("CENTEROFFSET_THD", String.format(Locale.US, "%d", snrInfos[1].snrLowestSignal)));
            resultSets.add(new CalibrationResultSet("TNOISE", String.format(Locale.US, "%d", snrInfos[1].snrHighestNoise)));
            resultSets.add(new CalibrationResultSet("TNOISE_THD", String.format(Locale.US, "%d", snrInfos[1].snrLowestNoise)));
        }

        // Always added, as decimal text; for example, a lineCount of 42 gives "42".
        resultSets.add(new CalibrationResultSet("SCALE", String.format(Locale.US, "%d", lineCount)));
        resultSets.add(new CalibrationResultSet("MEANRIDGE", String.format(Locale.US, "%d", chartRotationDegree)));
        resultSets.add(new CalibrationResultSet("MEANVALLEY", String.format(Locale.US, "%d", chartFreqDifference)));

        return resultSets;
    }
}
