/*
 * Logs a message at info, error or debug level under one shared tag, prefixed with the file and
 * method name read from the call stack.
 */
package com.oplus.engineermode.sensornew.utils;

import com.oplus.engineermode.utils.Log;

public class LogUtils {
    public static final String TAG = "EngLog";
    public static void logi(Object o) {
        // Frame index 3 is taken as the caller; calling these methods through another wrapper
        // would shift that frame and log the wrapper's name instead.
        StackTraceElement[] stElements = Thread.currentThread().getStackTrace();
        Log.i(TAG, "" + "["+ stElements[3].getFileName() +"] [" + stElements[3].getMethodName() + "] " + o);
    }

    public static void loge(Object o) {
        StackTraceElement[] stElements = Thread.currentThread().getStackTrace();
        Log.e(TAG, "" + "["+ stElements[3].getFileName() +"] [" + stElements[3].getMethodName() + "] " + o);
    }

    public static void logd(Object o) {
        StackTraceElement[] stElements = Thread.currentThread().getStackTrace();
        Log.d(TAG, "" + "["+ stElements[3].getFileName() +"] [" + stElements[3].getMethodName() + "] " + o);
    }
}
