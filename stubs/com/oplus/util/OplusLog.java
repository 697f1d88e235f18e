/*
 * Stand-in for the phone's vendor log helper (com.oplus.util.OplusLog); here it writes to
 * android.util.Log.
 */
package com.oplus.util;

import android.util.Log;

public class OplusLog {
    private OplusLog() {
    }

    public static int d(String tag, String msg) {
        return Log.d(tag, msg);
    }

    public static int e(String tag, String msg) {
        return Log.e(tag, msg);
    }
}
