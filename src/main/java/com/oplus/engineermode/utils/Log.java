package com.oplus.engineermode.utils;

import android.text.TextUtils;

/**
 * Log printing encapsulation class
 */
public class Log {
    /**
     * Compile-time switch: when false, every method returns -1 without logging.
     */
    private static final boolean DEBUG = true;

    /**
     * Log.e
     *
     * @param tag Log tag
     * @param msg Log content
     * @return the Log.e value
     */
    public static int e(String tag, String msg) {
        // A null or empty tag or message is dropped and returns -1 (TextUtils.isEmpty treats null
        // as empty). Otherwise the android.util.Log result is returned unchanged.
        if (DEBUG && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg)) {
            return android.util.Log.e(tag, msg);
        }
        // -1 marks "not logged" so callers can tell a skipped line from a written one.
        return -1;
    }

    /**
     * Log.e
     *
     * @param tag Log tag
     * @param msg Log content
     * @param tr  Log throwable
     * @return the Log.e value
     */
    public static int e(String tag, String msg, Throwable tr) {
        // The throwable is logged only with a non-empty message. When the message is empty it is
        // dropped with it, and the same holds for every overload taking tr.
        if (DEBUG && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg)) {
            return android.util.Log.e(tag, msg, tr);
        }
        return -1;
    }

    /**
     * Log.v
     *
     * @param tag Log tag
     * @param msg Log content
     * @return the Log.v value
     */
    public static int v(String tag, String msg) {
        if (DEBUG && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg)) {
            return android.util.Log.v(tag, msg);
        }
        return -1;
    }

    /**
     * Log.v
     *
     * @param tag Log tag
     * @param msg Log content
     * @param tr  Log throwable
     * @return the Log.v value
     */
    public static int v(String tag, String msg, Throwable tr) {
        if (DEBUG && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg)) {
            return android.util.Log.v(tag, msg, tr);
        }
        return -1;
    }

    /**
     * Log.w
     *
     * @param tag Log tag
     * @param msg Log content
     * @return the Log.w value
     */
    public static int w(String tag, String msg) {
        if (DEBUG && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg)) {
            return android.util.Log.w(tag, msg);
        }
        return -1;
    }

    /**
     * Log.w
     *
     * @param tag Log tag
     * @param msg Log content
     * @param tr  Log throwable
     * @return the Log.w value
     */
    public static int w(String tag, String msg, Throwable tr) {
        if (DEBUG && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg)) {
            return android.util.Log.w(tag, msg, tr);
        }
        return -1;
    }

    /**
     * Log.i
     *
     * @param tag Log tag
     * @param msg Log content
     * @return the Log.i value
     */
    public static int i(String tag, String msg) {
        if (DEBUG && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg)) {
            return android.util.Log.i(tag, msg);
        }
        return -1;
    }

    /**
     * Log.i
     *
     * @param tag Log tag
     * @param msg Log content
     * @param tr  Log throwable
     * @return the Log.i value
     */
    public static int i(String tag, String msg, Throwable tr) {
        if (DEBUG && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg)) {
            return android.util.Log.i(tag, msg, tr);
        }
        return -1;
    }

    /**
     * Log.d
     *
     * @param tag Log tag
     * @param msg Log content
     * @return the Log.d value
     */
    public static int d(String tag, String msg) {
        if (DEBUG && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg)) {
            return android.util.Log.d(tag, msg);
        }
        return -1;
    }

    /**
     * Log.d
     *
     * @param tag Log tag
     * @param msg Log content
     * @param tr  Log throwable
     * @return the Log.d value
     */
    public static int d(String tag, String msg, Throwable tr) {
        if (DEBUG && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg)) {
            return android.util.Log.d(tag, msg, tr);
        }
        return -1;
    }
}
