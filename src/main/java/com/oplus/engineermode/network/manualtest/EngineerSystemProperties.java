/*
 * Reads Android system properties through reflection on android.os.SystemProperties.get(String),
 * with getMultisimConfig as a shortcut for the multi-SIM configuration property.
 */
package com.oplus.engineermode.network.manualtest;

import android.util.Log;

import java.lang.reflect.Method;

public class EngineerSystemProperties {
    private static final String TAG = "EngineerSystemProperties";
    private static final String SYSTEM_PROPERTIES_CLASS_NAME = "android.os.SystemProperties";
    private static final String PROPERTY_MULTISIM_CONFIG = "persist.radio.multisim.config";

    public static String get(String key) {
        try {
            Class<?> systemProperties = Class.forName(SYSTEM_PROPERTIES_CLASS_NAME);
            Method getMethod = systemProperties.getMethod("get", String.class);
            // get is a static method, so the Class object passed as receiver is ignored; any
            // failure in lookup, invocation or cast is logged and turned into a null return.
            String result = (String) getMethod.invoke(systemProperties, key);
            return result;
        } catch (Exception e) {
            Log.e(TAG, "get android.os.SystemProperties failed.");
            return null;
        }
    }

    public static String getMultisimConfig() {
        return get(PROPERTY_MULTISIM_CONFIG);
    }

}
