/*
 * Writes every message to the Android log under the single tag "Rftoolkit", prefixed with the
 * given class name in brackets, e.g. "[RfToolkitUtils] msg".
 */
package com.oplus.rftoolkitlib;

import android.util.Log;

public class RftoolkitLog {
    private static final String LOG_TAG = "Rftoolkit";

    public static void err(String className, String msg) {
        Log.e(LOG_TAG, "[" + className + "] " + msg);
    }

    public static void warn(String className, String msg) {
        Log.w(LOG_TAG, "[" + className + "] " + msg);
    }

    public static void dbg(String className, String msg) {
        Log.d(LOG_TAG, "[" + className + "] " + msg);
    }
}
