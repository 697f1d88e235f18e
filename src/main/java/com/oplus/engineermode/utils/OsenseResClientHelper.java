package com.oplus.engineermode.utils;

/**
 * Asks the system's resource scheduler for a performance scene on behalf of a caller.
 */
public class OsenseResClientHelper {
    private static final String TAG = "OsenseResClientHelper";

    private OsenseResClientHelper() {
    }

    /**
     * Requests the scene action for the given time in milliseconds. No resource scheduler runs
     * on this host, so the request is only logged.
     */
    public static void setSceneAction(Class<?> caller, String action, int timeoutMillis) {
        Log.i(TAG, "setSceneAction caller = " + caller.getSimpleName() + ", action = " + action
                + ", timeout = " + timeoutMillis);
    }
}
