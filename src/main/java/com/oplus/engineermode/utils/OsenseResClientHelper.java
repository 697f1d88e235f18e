package com.oplus.engineermode.utils;

import java.lang.reflect.Method;

/**
 * Asks the system's resource scheduler for a performance scene on behalf of a caller. The
 * scheduler's client is a vendor framework class reached by name, so on a device or host without
 * it the request is only logged.
 */
public class OsenseResClientHelper {
    private static final String TAG = "OsenseResClientHelper";
    private static final String CLASS_OSENSE_RES_CLIENT = "com.oplus.osense.OsenseResClient";

    private OsenseResClientHelper() {
    }

    /**
     * Requests the scene action for the given time in milliseconds.
     */
    public static void setSceneAction(Class<?> caller, String action, int timeoutMillis) {
        Log.i(TAG, "setSceneAction caller = " + caller.getSimpleName() + ", action = " + action
                + ", timeout = " + timeoutMillis);
        try {
            Class<?> clientClass = Class.forName(CLASS_OSENSE_RES_CLIENT);
            Object client = clientClass.getMethod("getInstance", Class.class).invoke(null, caller);
            if (client == null) {
                Log.w(TAG, "no resource client");
                return;
            }
            Method setSceneAction = clientClass.getMethod("setSceneAction", String.class,
                    int.class);
            setSceneAction.invoke(client, action, timeoutMillis);
        } catch (Throwable e) {
            Log.w(TAG, "setSceneAction " + action + " failed: " + e);
        }
    }
}
