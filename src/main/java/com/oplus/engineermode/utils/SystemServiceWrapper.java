package com.oplus.engineermode.utils;

import android.os.SystemService;

/**
 * Starts, stops and restarts native init services (the "service" entries of the init rc files)
 * by name, through init's control properties.
 */
public class SystemServiceWrapper {
    private static final String TAG = "SystemServiceWrapper";

    public static void start(String name) {
        Log.i(TAG, "start " + name);
        SystemService.start(name);
    }

    public static void stop(String name) {
        Log.i(TAG, "stop " + name);
        SystemService.stop(name);
    }

    public static void restart(String name) {
        Log.i(TAG, "restart " + name);
        SystemService.restart(name);
    }
}
