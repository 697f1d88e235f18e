/*
 * Loads two JSON configuration files, aging.cfg and test.cfg, from the vendor persist config
 * directory through EngineerHidlHelper and answers string lookups against them. Each public getter
 * calls init first. On its first call, init reads and parses both files into static JSONObjects,
 * and later calls reuse those objects. A file that cannot be read, is empty or fails to parse
 * leaves its object null, and every lookup against it then returns null.
 */
package com.oplus.engineermode.config;

import android.text.TextUtils;

import com.oplus.engineermode.impl.EngineerHidlHelper;
import com.oplus.engineermode.utils.Log;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class EngineerConfigManager {
    private static final String TAG = "EngineerConfigManager";
    private static final String ENGINEER_AGING_CONFIG_FILE = "aging.cfg";
    private static final String ENGINEER_TEST_CONFIG_FILE = "test.cfg";
    private static final String ENGINEER_CONFIG_ROOT_PATH = "/mnt/vendor/persist/engineermode/config";

    /**
     * Serves only as a loaded-once marker: it is set before the files are read, so a failed load
     * is never attempted again.
     */
    private static EngineerConfigManager sInstance = null;
    private static JSONObject sEngineerAgingConfig;
    private static JSONObject sEngineerTestConfig;

    public static String getEngineerAgingItem(String item) {
        init();

        try {
            // A null config or a missing key throws here, and the catch turns either case into a
            // null return. Keys must be given in lowercase, since the whole text was lowercased at
            // load.
            return sEngineerAgingConfig.getString(item);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            return null;
        }
    }

    public static String getEngineerTestItem(String item) {
        init();

        try {
            return sEngineerTestConfig.getString(item);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            return null;
        }
    }

    private static void init() {
        if (sInstance == null) {
            sInstance = new EngineerConfigManager();
            loadEngineerAgingConfig();
            loadEngineerTestConfig();
        }
    }

    private EngineerConfigManager() {
    }

    private static File getEngineerAgingConfigFile() {
        return new File(ENGINEER_CONFIG_ROOT_PATH, ENGINEER_AGING_CONFIG_FILE);
    }

    private static File getEngineerTestConfigFile() {
        return new File(ENGINEER_CONFIG_ROOT_PATH, ENGINEER_TEST_CONFIG_FILE);
    }

    private static void loadEngineerAgingConfig() {
        byte[] configBytes = EngineerHidlHelper.readVendorFile(
                getEngineerAgingConfigFile().getAbsolutePath());
        String configStr = "";
        if (configBytes != null) {
            configStr = new String(configBytes, StandardCharsets.UTF_8);
        } else {
            Log.i(TAG, "read aging config failed");
            return;
        }

        if (TextUtils.isEmpty(configStr)) {
            Log.i(TAG, "aging config is empty");
            return;
        }

        try {
            // Lowercasing the whole text changes keys and values alike, so {"Mode":"ON"} is stored
            // as {"mode":"on"}.
            sEngineerAgingConfig = new JSONObject(configStr.toLowerCase(Locale.US));
        } catch (JSONException e) {
            Log.d(TAG, "can not transfer aging config");
        }
    }

    private static void loadEngineerTestConfig() {
        byte[] configBytes = EngineerHidlHelper.readVendorFile(
                getEngineerTestConfigFile().getAbsolutePath());
        String configStr = "";
        if (configBytes != null) {
            configStr = new String(configBytes, StandardCharsets.UTF_8);
        } else {
            Log.i(TAG, "read test config failed");
            return;
        }

        // An empty file leaves sEngineerTestConfig null rather than an empty object.
        if (TextUtils.isEmpty(configStr)) {
            Log.i(TAG, "test config is empty");
            return;
        }

        try {
            sEngineerTestConfig = new JSONObject(configStr.toLowerCase(Locale.US));
        } catch (JSONException e) {
            Log.d(TAG, "can not transfer test config");
        }
    }
}
