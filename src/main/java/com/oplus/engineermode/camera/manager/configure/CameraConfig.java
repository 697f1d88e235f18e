/*
 * Holds one process-wide ConfigDataBase and reads typed values from its project map. initialize
 * builds the database once, parsing the default project config before the config file. The getters
 * read the project map and return false or null when it or the key is missing.
 */
package com.oplus.engineermode.camera.manager.configure;

import com.oplus.engineermode.utils.Log;

import java.util.HashMap;

public class CameraConfig {
    private static final String TAG = "CameraConfig";

    private static ConfigDataBase sConfigDataBase = null;

    /**
     * initialize must run before any getter, because the getters dereference sConfigDataBase
     * without a null check; later calls do nothing.
     */
    public static void initialize() {
        if (sConfigDataBase == null) {
            sConfigDataBase = new ConfigDataBase();
            sConfigDataBase.parseDefaultProjectConfig();
            sConfigDataBase.parseProjectConfigFromConfigFile();
        }
    }

    /**
     * get config boolean value
     * @param key key of config value
     * @return config value
     */
    public static boolean getConfigBooleanValue(String key) {
        HashMap<String, String> projectMap = sConfigDataBase.getProjectMap();
        if ((projectMap == null) || (projectMap.containsKey(key) == false)) {
            return false;
        }

        try {
            // Example: "1" gives true, while "0" and "-1" give false. "abc" or "200", which is out
            // of byte range, throw, are logged and give false.
            byte value = Byte.parseByte(projectMap.get(key));
            return value > 0;
        } catch (Exception e) {
            Log.e(TAG, "getConfigBooleanValue, key: " + key + ", value: " + projectMap.get(key), e);
        }
        return false;
    }

    /**
     * get config string value
     * @param key config key
     * @return config string value
     */
    public static String getConfigStringValue(String key) {
        HashMap<String, String> projectMap = sConfigDataBase.getProjectMap();
        if ((projectMap == null) || (projectMap.containsKey(key) == false)) {
            return null;
        }

        try {
            // String.valueOf on a key that is mapped to null returns the text "null", not null.
            return String.valueOf(projectMap.get(key));
        } catch (Exception e) {
            Log.e(TAG, "getConfigStringValue, key: " + key + ", value: " + projectMap.get(key), e);
        }
        return null;
    }

    /**
     * @return get configDataBase
     */
    public static ConfigDataBase getConfigDataBase() {
        return sConfigDataBase;
    }
}
