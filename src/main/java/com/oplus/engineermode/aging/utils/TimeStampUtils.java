/*
 * Formats the current time and converts between timestamp strings and durations. The current-time
 * methods build a new SimpleDateFormat on each call, with Locale.US, for "yyyy-MM-dd-HH-mm-ss"
 * with or without ".SSSZ". getSimpleTimeStamp and getDuration parse the ".SSSZ" form those
 * produce. getFormatDuration renders milliseconds as signed "HH:MM:SS".
 */
package com.oplus.engineermode.aging.utils;

import android.text.TextUtils;

import com.oplus.engineermode.utils.Log;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class TimeStampUtils {
    private static final String TAG = "TimeStampUtils";

    private static final int SECOND_IN_MILLIS = 1000;
    private static final int MINUTE_IN_MILLIS = 60 * SECOND_IN_MILLIS;
    private static final int HOUR_IN_MILLIS = 60 * MINUTE_IN_MILLIS;

    /**
     * Same pattern and output as getCurrentTimeStamp, in the default time zone with its numeric
     * offset.
     */
    public static String getDetailCurrentTimeStamp() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss.SSSZ", Locale.US);
        return format.format(System.currentTimeMillis());
    }

    public static String getSimpleCurrentTimeStamp() {
        SimpleDateFormat format
                = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
        return format.format(System.currentTimeMillis());
    }

    public static String getCurrentTimeStamp() {
        SimpleDateFormat format
                = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss.SSSZ", Locale.US);
        return format.format(System.currentTimeMillis());
    }

    /**
     * Returns "" for null, empty or unparseable input; errors are only logged.
     */
    public static String getSimpleTimeStamp(String inputTime) {
        String outputTime = "";
        if (!TextUtils.isEmpty(inputTime)) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss.SSSZ", Locale.US);
                SimpleDateFormat formatter
                        = new SimpleDateFormat("MM-dd-HH-mm-ss", Locale.US);
                // The parsed instant is reformatted in the default time zone, and the year,
                // milliseconds and offset are dropped.
                outputTime = formatter.format(sdf.parse(inputTime));
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
        }
        return outputTime;
    }

    /**
     * Example: 3725000 ms gives 1 h, 2 min, 5 s, shown as "01:02:05", and -3725000 gives
     * "-01:02:05"; leftover milliseconds are truncated, and hours above 99 simply print more
     * digits.
     */
    public static String getFormatDuration(long duration) {
        boolean negative = duration < 0;
        if (negative) {
            duration = Math.abs(duration);
        }
        long hours = duration / HOUR_IN_MILLIS;
        long minutes = (duration - hours * HOUR_IN_MILLIS) / MINUTE_IN_MILLIS;
        long seconds = (duration - hours * HOUR_IN_MILLIS - minutes * MINUTE_IN_MILLIS)
                / SECOND_IN_MILLIS;

        String durationString = String.format(
                Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        if (negative) {
            durationString = String.format(Locale.US, "-%s", durationString);
        }

        return durationString;
    }

    /**
     * Returns end minus start in milliseconds, negative when end is earlier; both strings need the
     * ".SSSZ" pattern.
     */
    public static long getDuration(String startTimeStamp, String endTimeStamp) {
        long startTime = 0;
        long endTime = 0;
        try {
            SimpleDateFormat format
                    = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss.SSSZ", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            startTime = format.parse(startTimeStamp).getTime();
            endTime = format.parse(endTimeStamp).getTime();
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
            // Any parse failure, including a null argument, yields 0, which cannot be told apart
            // from equal timestamps.
            return 0;
        }
        return endTime - startTime;
    }
}
