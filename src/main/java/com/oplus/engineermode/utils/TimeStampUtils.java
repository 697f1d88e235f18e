package com.oplus.engineermode.utils;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class TimeStampUtils {
    private static final String TAG = "TimeStampUtils";
    /**
     * Z appends the RFC 822 zone offset, such as +0800, so a stamp can be parsed back to an exact
     * instant.
     */
    private static final String TIME_STAMP_DETAIL = "yyyy-MM-dd-HH-mm-ss.SSSZ";
    private static final String TIME_STAMP_SIM_PLE = "yyyy-MM-dd-HH-mm-ss";
    private static final String TIME_STAMP_MONTH_FORMAT = "MM-dd-HH-mm-ss";
    private static final String TIME_STAMP_FORMAT = "%02d:%02d:%02d";
    private static final int SECOND_IN_MILLIS = 1000;
    private static final int MINUTE_IN_MILLIS = SECOND_IN_MILLIS * 60;
    private static final int HOUR_IN_MILLIS = MINUTE_IN_MILLIS * 60;
    /**
     * get the current time, the latest time, to ms as the unit
     *
     * @return time stamp
     */
    public static String getDetailCurrentTimeStamp() {
        // A new SimpleDateFormat per call because instances are not thread-safe. Locale.US keeps
        // ASCII digits. The device's default time zone is used.
        final DateFormat dateFormat = new SimpleDateFormat(TIME_STAMP_DETAIL, Locale.US);
        return dateFormat.format(System.currentTimeMillis());
    }

    /**
     * get the current time, the latest time, to seconds as the unit
     *
     * @return time stamp
     */
    public static String getSimpleCurrentTimeStamp() {
        final DateFormat dateFormat = new SimpleDateFormat(TIME_STAMP_SIM_PLE, Locale.US);
        return dateFormat.format(System.currentTimeMillis());
    }

    /**
     * get the current time, the latest time, to ms as the unit
     *
     * @return time stamp
     */
    public static String getCurrentTimeStamp() {
        // Produces the same format as getDetailCurrentTimeStamp.
        final DateFormat dateFormat = new SimpleDateFormat(TIME_STAMP_DETAIL, Locale.US);
        return dateFormat.format(System.currentTimeMillis());
    }


    /**
     * Input must be in the detail format. The result drops year and milliseconds and is shown in
     * the default time zone. An empty or unparseable input gives "".
     */
    public static String getSimpleTimeStamp(String originalTimeStamp) {
        String simpleTimeStamp = "";
        if (!TextUtils.isEmpty(originalTimeStamp)) {
            try {
                final DateFormat detailTimeFormat = new SimpleDateFormat(TIME_STAMP_DETAIL,
                        Locale.US);
                final DateFormat simpleTimeFormat = new SimpleDateFormat(TIME_STAMP_MONTH_FORMAT,
                        Locale.US);
                simpleTimeStamp = simpleTimeFormat.format(detailTimeFormat.parse(
                        originalTimeStamp));
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
        }

        return simpleTimeStamp;
    }

    /**
     * converting long type value to time format
     *
     * @param duration duration
     * @return format " hh mi ss"
     */
    public static String getFormatDuration(long duration) {
        boolean negative = false;

        if (duration < 0) {
            negative = true;
            duration = Math.abs(duration);
        }

        // --------------------------------------------------------
        // Extract the units
        // --------------------------------------------------------

        final long hours = duration / HOUR_IN_MILLIS;
        // Example: 3723500 ms gives 1 hour, leaving 123500 ms, then 2 minutes, leaving 3500 ms,
        // then 3 seconds, so "01:02:03". The leftover 500 ms is dropped, and hours are not wrapped
        // at 24.
        duration -= hours * HOUR_IN_MILLIS;

        final long minutes = duration / MINUTE_IN_MILLIS;
        duration -= minutes * MINUTE_IN_MILLIS;

        final long seconds = duration / SECOND_IN_MILLIS;

        // --------------------------------------------------------
        // return formatted duration HH:MM:SS
        // --------------------------------------------------------
        final String formatted = String.format(Locale.US, TIME_STAMP_FORMAT, hours, minutes,
                seconds);
        // The sign is applied once to the whole string, so -3723500 gives "-01:02:03".
        return negative ? String.format(Locale.US, "-%s", formatted) : formatted;
    }

    /**
     * the time difference between the two time stamps
     *
     * @param starTime start time
     * @param stopTime stop time
     * @return ms
     */
    public static long getDuration(String starTime, String stopTime) {
        // Both stamps carry their own offset, so the result is the true difference in ms. An
        // unparseable or null stamp returns 0, which cannot be told apart from equal stamps.
        final DateFormat dateFormat = new SimpleDateFormat(TIME_STAMP_DETAIL, Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        try {
            long startTimeStamp = dateFormat.parse(starTime).getTime();
            long stopTimeStamp = dateFormat.parse(stopTime).getTime();
            return (stopTimeStamp - startTimeStamp);
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
            return 0;
        }
    }
}
