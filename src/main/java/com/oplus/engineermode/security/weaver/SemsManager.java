/*
 * Declares a retry count and a single-thread executor for applet upgrade work. It also declares
 * the AppletManager contract, which an applet implements to report its version, log when an update
 * starts and succeeds, and check its update state.
 */
package com.oplus.engineermode.security.weaver;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * SEMS manager
 */
public class SemsManager {
    private static final String TAG = "SemsManager";

    private static final int SEMS_UPGRADE_RETRY_TIMES = 3;

    private static final Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Applet manager interface
     */
    public interface AppletManager {
        String getVersion();

        void notifyStartUpdate();

        void notifyUpdateSuccess();

        boolean checkUpdateState();
    }
}
