/*
 * Loads keyboard slider limits from a device-specific JSON file and parses them with Gson into one
 * of two config types, falling back to built-in defaults. A synchronized getter creates the single
 * shared instance on first use. Both loaders follow the same steps: resolve the file path, read
 * the bytes through the vendor-file helper, decode them as UTF-8, and parse the trimmed text. If
 * the read returns null, the text is blank, or parsing throws, the loader returns the default
 * config instead.
 */
package com.oplus.engineermode.keyboad.config;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.oplus.engineermode.core.sdk.utils.PathPolicyUtils;
import com.oplus.engineermode.impl.EngineerHidlHelper;
import com.oplus.engineermode.utils.Log;

import java.io.File;
import java.nio.charset.StandardCharsets;

public class KeyboardConfigManager {
    private static final String TAG = "KeyboardConfigManager";
    private static KeyboardConfigManager sKeyboardConfigManager;
    private static final String FILE_NAME_KEYBOARD_CONFIG = "keyboard_config.json";

    public static synchronized KeyboardConfigManager getInstance() {
        if (sKeyboardConfigManager == null) {
            sKeyboardConfigManager = new KeyboardConfigManager();
        }
        return sKeyboardConfigManager;
    }

    /**
     * Asks the path policy helper for the highest-priority keyboard_config.json under
     * /etc/devices_config/ and returns an empty string when none is found or it does not exist;
     * both loaders pass the result to readVendorFile without checking for empty.
     */
    private String getPathDeviceConfig() {
        File file = PathPolicyUtils.getCfgTopPriorityFile(FILE_NAME_KEYBOARD_CONFIG,
                "/etc/devices_config/");
        if (file != null && file.exists()) {
            return file.getAbsolutePath();
        }
        return "";
    }

    /**
     * load TriConfigJson
     *
     * @return TriStateConfig
     */
    public TriStateConfig loadTriConfigJson() {
        Log.i(TAG, "loadTriConfigJson");
        String path = getPathDeviceConfig();
        byte[] buf = EngineerHidlHelper.readVendorFile(path);
        if (buf != null) {
            String jsonStr = new String(buf, StandardCharsets.UTF_8);
            // Text that is only whitespace is treated like a missing file and never reaches Gson.
            if (TextUtils.isEmpty(jsonStr.trim())) {
                return TriStateConfig.getDefaultConfig();
            }
            try {
                // A parse exception is caught below and the loader falls through to the defaults.
                return new Gson().fromJson(jsonStr.trim(), TriStateConfig.class);
            }  catch (Exception e) {
                Log.e(TAG, "loadTriConfigJson catch e = " + e.getMessage());
            }
        }
        return TriStateConfig.getDefaultConfig();
    }

    /**
     * load SingleTriConfigJson
     *
     * @return SingleAxisTriStateConfig
     */
    public SingleAxisTriStateConfig loadSingleTriConfigJson() {
        Log.i(TAG, "loadSingleTriConfigJson");
        // The default is stored up front, so a skipped or failed parse leaves it in place and only
        // a successful parse replaces it.
        SingleAxisTriStateConfig triStateConfig =
                SingleAxisTriStateConfig.getDefaultConfig();
        String path = getPathDeviceConfig();
        byte[] buf = EngineerHidlHelper.readVendorFile(path);
        if (buf != null) {
            String jsonStr = new String(buf, StandardCharsets.UTF_8);
            if (TextUtils.isEmpty(jsonStr.trim())) {
                return triStateConfig;
            }
            try {
                triStateConfig = new Gson().fromJson(jsonStr.trim(),
                        SingleAxisTriStateConfig.class);
            } catch (Exception e) {
                Log.e(TAG, "loadSingleTriConfigJson catch  = " + e.getMessage());
            }
        }
        return triStateConfig;
    }
}
