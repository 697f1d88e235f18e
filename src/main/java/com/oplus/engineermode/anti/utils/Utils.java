/*
 * Static helpers that turn band labels into a band number and a Tech code, and map a tech and band
 * pair to a fixed power value.
 */
package com.oplus.engineermode.anti.utils;

import com.oplus.engineermode.anti.bandsetting.rftoolkit.Tech;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    private static final int GSM_BAND_850 = 850;
    private static final int GSM_BAND_900 = 900;
    private static final int GSM_BAND_1800 = 1800;
    private static final int GSM_BAND_1900 = 1900;
    private static final int BAND_POWER_2600 = 2600;
    private static final int BAND_POWER_3300 = 3300;
    private static final int BAND_POWER_3000 = 3000;

    public static int getNumeric(String str) {
        Pattern pattern = Pattern.compile("[^0-9]");
        Matcher matcher = pattern.matcher(str);
        // All non-digit characters are stripped before parsing, so "GSM850" gives 850. A label
        // with no digits leaves an empty string, which makes parseInt throw NumberFormatException.
        // Too many digits overflow int and also throw.
        return Integer.parseInt(matcher.replaceAll("").trim());
    }

    public static int getTech(String str) {
        // The labels are checked in the order GSM, LTE, NR as substrings. A label matching none of
        // them falls back to GSM.
        if (str.contains("GSM")) {
            return Tech.GSM.value;
        } else if (str.contains("LTE")) {
            return Tech.LTE.value;
        } else if (str.contains("NR")) {
            return Tech.NR.value;
        } else {
            return Tech.GSM.value;
        }
    }

    public static int getBandPower(int tech, int band) {
        // For example GSM 900 gives 3300 and GSM 1800 gives 3000. Any non-GSM tech, or a GSM band
        // not listed, gives 2600.
        if (tech == Tech.GSM.value && (band == GSM_BAND_850 || band == GSM_BAND_900)) {
            return BAND_POWER_3300;
        } else if (tech == Tech.GSM.value && (band == GSM_BAND_1800 || band == GSM_BAND_1900)) {
            return BAND_POWER_3000;
        } else {
            return BAND_POWER_2600;
        }
    }
}
