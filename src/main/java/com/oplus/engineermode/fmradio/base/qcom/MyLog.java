/*
 * Forwards FM radio log lines to the app's Log; String.valueOf turns a null message, such as a
 * missing exception message, into the text "null".
 */
package com.oplus.engineermode.fmradio.base.qcom;

import com.oplus.engineermode.utils.Log;

/**
 * Log of the FM radio classes.
 */
public class MyLog {
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
