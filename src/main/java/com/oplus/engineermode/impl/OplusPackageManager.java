/*
 * Gets a platform package-manager object through reflection by calling a static factory with the
 * Context, then calls list-returning methods on that object. Each public method fetches the object
 * again on every call, and nothing is cached between calls. Any exception thrown while loading the
 * class, finding a method or invoking it is logged at debug level and returns null instead of
 * propagating. Callers must therefore treat null as meaning "unavailable".
 */
package com.oplus.engineermode.impl;

import android.content.Context;

import com.oplus.engineermode.utils.Log;

import java.lang.reflect.Method;
import java.util.List;

public class OplusPackageManager {
    private static final String TAG = "OplusPackageManager";
    private static final String CLASS_NAME = "android.content.pm.OplusPackageManager";

    /**
     * Calls the factory with a null receiver, so it only works if the factory is static. Returns
     * null when the class or method is missing or the call throws.
     */
    private static Object getOplusPackageManager(Context context) {
        Object object = null;
        try {
            Class clazz = Class.forName(CLASS_NAME);
            Method method = clazz.getDeclaredMethod("getOplusPackageManager",
                    Context.class);
            object = method.invoke(null, context);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }

        return object;
    }

    public static List<String> getNotInstalledSystemApps(Context context) {
        List<String> getNotInstalledSystemApps = null;
        try {
            Object object = getOplusPackageManager(context);
            // A null object means the factory failed, so the method skips the reflective call and
            // returns null.
            if (object != null) {
                // The class is resolved again on every call rather than reused from the factory
                // lookup.
                Class clazz = Class.forName(CLASS_NAME);
                Method method = clazz.getDeclaredMethod("getNotInstalledSystemApps");
                // The cast is unchecked, so a list holding other element types would only fail
                // when the caller reads from it.
                getNotInstalledSystemApps = (List<String>) method.invoke(object);
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
        return getNotInstalledSystemApps;
    }

    public static List<String> getValidAppList(Context context) {
        List<String> validAppList = null;
        try {
            Object object = getOplusPackageManager(context);
            if (object != null) {
                Class clazz = Class.forName(CLASS_NAME);
                Method method = clazz.getDeclaredMethod("getValidAppList");
                validAppList = (List<String>) method.invoke(object);
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
        return validAppList;
    }

    /**
     * Calls the String overload of getValidAppList with the given partition path, so it differs
     * from getValidAppList only by that argument.
     */
    public static List<String> getAppListFromPartition(Context context, String path) {
        List<String> validAppList = null;
        try {
            Object object = getOplusPackageManager(context);
            if (object != null) {
                Class clazz = Class.forName(CLASS_NAME);
                Method method = clazz.getDeclaredMethod("getValidAppList", String.class);
                validAppList = (List<String>) method.invoke(object, path);
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
        return validAppList;
    }
}
