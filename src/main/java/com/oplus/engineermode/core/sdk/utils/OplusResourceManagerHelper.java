package com.oplus.engineermode.core.sdk.utils;

import com.oplus.engineermode.utils.Log;

import java.lang.reflect.Method;

/**
 * Asks the vendor resource manager (ORMS) for a performance scene, e.g. a CPU/GPU boost while a
 * test pattern is switched. The manager is a vendor framework class reached by name, so on a
 * device or host without it the request is only logged.
 */
public class OplusResourceManagerHelper {
    private static final String TAG = "OplusResourceManagerHelper";
    private static final String CLASS_OPLUS_RESOURCE_MANAGER = "com.oplus.orms.OplusResourceManager";

    /**
     * Requests a scene action for the given time.
     *
     * @param caller    class asking, which the manager records as the client
     * @param action    scene action name, e.g. "ORMS_ACTION_OIFACE_GAME_BOOST_L3"
     * @param timeoutMs how long the scene holds, in milliseconds
     */
    public static void setSceneAction(Class<?> caller, String action, int timeoutMs) {
        try {
            Class<?> managerClass = Class.forName(CLASS_OPLUS_RESOURCE_MANAGER);
            Method getInstance = managerClass.getMethod("getInstance", Class.class);
            Object manager = getInstance.invoke(null, caller);
            if (manager == null) {
                Log.w(TAG, "no resource manager");
                return;
            }
            Method setSceneAction = managerClass.getMethod("setSceneAction", String.class,
                    int.class);
            setSceneAction.invoke(manager, action, timeoutMs);
            Log.i(TAG, "setSceneAction " + action + " for " + timeoutMs + " ms");
        } catch (Throwable e) {
            Log.w(TAG, "setSceneAction " + action + " failed: " + e);
        }
    }
}
