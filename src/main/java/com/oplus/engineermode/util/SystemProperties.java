/*
 * Reads and writes Android system properties by loading android.os.SystemProperties through
 * reflection on every call. When lookup or invocation throws, the exception message is logged and
 * the caller gets its default, or null from get(key), or no effect from set. The AsSystemServer
 * variants skip reflection and delegate to OplusEngineerManager. No state is shared between calls.
 */
package com.oplus.engineermode.util;

import android.util.Log;

import com.oplus.engineermode.impl.OplusEngineerManager;

import java.lang.reflect.Method;

public class SystemProperties {
    private static final String TAG = "SystemProperties";
    private static final String SYSTEM_PROPERTIES_CLASS_NAME = "android.os.SystemProperties";

    public static final int PROP_NAME_MAX = 2147483647;
    public static final int PROP_VALUE_MAX = 91;

    public static String get(String key) {
        try {
            Class<?> systemPropertiesClass = Class.forName(SYSTEM_PROPERTIES_CLASS_NAME);
            Method getMethod = systemPropertiesClass.getMethod("get", new Class[]{String.class});
            // The platform methods are static, so the receiver passed to invoke is ignored by
            // reflection.
            return (String) getMethod.invoke(systemPropertiesClass, new Object[]{key});
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        // Reached only when reflection or the platform call threw.
        return null;
    }

    public static String get(String key, String defaultValue) {
        try {
            Class<?> systemPropertiesClass = Class.forName(SYSTEM_PROPERTIES_CLASS_NAME);
            Method getMethod = systemPropertiesClass.getMethod("get", new Class[]{String.class, String.class});
            // An empty string is passed as the platform default, and both null and empty are then
            // mapped to defaultValue. A property that exists but is set to "" therefore also
            // returns defaultValue.
            String value = (String)getMethod.invoke(systemPropertiesClass, new Object[]{key, ""});
            if (value == null || value.isEmpty()) {
                value = defaultValue;
            }
            return value;
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return defaultValue;
    }

    public static int getInt(String key, int defaultValue) {
        int ret = defaultValue;
        try {
            Class<?> systemPropertiesClass = Class.forName(SYSTEM_PROPERTIES_CLASS_NAME);
            Method getMethod = systemPropertiesClass.getMethod("getInt", new Class[]{String.class, int.class});
            getMethod.setAccessible(true);
            // The caller's default is passed to the platform, which applies it to a missing or
            // unparsable value. If anything throws, including the cast, ret keeps that default.
            Object object = getMethod.invoke(systemPropertiesClass, new Object[]{key, ret});
            ret = (Integer) object;
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }

        return ret;
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        boolean ret = defaultValue;
        try {
            Class<?> systemPropertiesClass = Class.forName(SYSTEM_PROPERTIES_CLASS_NAME);
            Method getMethod = systemPropertiesClass.getMethod("getBoolean", new Class[]{String.class, boolean.class});
            getMethod.setAccessible(true);
            Object object = getMethod.invoke(systemPropertiesClass, new Object[]{key, ret});
            ret = (Boolean) object;
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }

        return ret;
    }

    public static void set(String key, String val) {
        try {
            Class<?> systemPropertiesClass = Class.forName(SYSTEM_PROPERTIES_CLASS_NAME);
            Method setMethod = systemPropertiesClass.getMethod("set",new Class[]{String.class, String.class});
            // Any failure, including a platform exception wrapped by invoke, is only logged, and
            // the caller receives no indication that the write did not happen.
            setMethod.invoke(systemPropertiesClass, new Object[]{key, val});
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
    }

    /**
     * Set a system property as system server.
     *
     * @param key key
     * @param val value
     */
    public static void setAsSystemServer(String key, String val) {
        // Goes through OplusEngineerManager instead of reflection, so the write is not made with
        // this app's own rights.
        OplusEngineerManager.setSystemProperties(key, val);
    }

    /**
     * Get a system property as system server.
     *
     * @param key key
     * @param defaultValue defaultValue
     * @return value read as system server
     */
    public static String getAsSystemServer(String key, String defaultValue) {
        return OplusEngineerManager.getSystemProperties(key, defaultValue);
    }
}
