/*
 * Stand-in for the vendor's resource scheduler client (com.oplus.osense.OsenseResClient), through
 * which an app asks the system's resource scheduler for a performance scene for a while; here one
 * client per calling class, keeping the scene it was last given (none at start) until the timeout
 * it was given runs out on the device's uptime clock. Nothing on this machine is boosted by it.
 */
package com.oplus.osense;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public final class OsenseResClient {
    private static final Map<Class<?>, OsenseResClient> CLIENTS = new HashMap<>();

    private String mScene;
    private long mSceneEnd;

    private OsenseResClient() {
    }

    /** The client of the calling class. */
    public static synchronized OsenseResClient getInstance(Class<?> caller) {
        return CLIENTS.computeIfAbsent(caller, key -> new OsenseResClient());
    }

    public synchronized void setSceneAction(String action, int timeoutMillis) {
        mScene = action;
        mSceneEnd = SystemClock.uptimeMillis() + timeoutMillis;
    }

    /** The scene last asked for while its time lasts; null for none. */
    public synchronized String getScene() {
        return SystemClock.uptimeMillis() < mSceneEnd ? mScene : null;
    }
}
