/*
 * Loads the device configuration JSON once and hands out its sections, using each section's
 * default instance when a section is missing or loading failed. A single shared instance holds the
 * parsed DeviceConfig. Each public getter first calls init, which finds the highest-priority
 * config file, reads it through the vendor file helper, decodes it as UTF-8 and parses it with
 * Gson. Because only a successful parse sets the cached object, a failed or empty read is tried
 * again on the next getter call.
 */
package com.oplus.engineermode.device.config;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.oplus.engineermode.core.sdk.utils.PathPolicyUtils;
import com.oplus.engineermode.impl.EngineerHidlHelper;
import com.oplus.engineermode.utils.Log;

import java.io.File;
import java.nio.charset.StandardCharsets;

public class DeviceConfigManager {

    private static final String FILE_NAME_DEVICE_CONFIG = "devices_config.json";

    private static final String TAG = "DeviceConfigManager";

    private DeviceConfig mDeviceConfig;

    /**
     * Lazily created shared instance, so the parsed configuration is cached for the whole process.
     */
    private static DeviceConfigManager sDeviceConfigManager;

    /**
     * Synchronization covers only creating the instance; init runs outside this lock.
     */
    public static synchronized DeviceConfigManager getInstance() {
        if (sDeviceConfigManager == null) {
            sDeviceConfigManager = new DeviceConfigManager();
        }
        return sDeviceConfigManager;
    }

    private String getPathDeviceConfig() {
        // The path helper picks the highest-priority copy of devices_config.json, looking under
        // "/etc/devices_config/".
        File file = PathPolicyUtils.getCfgTopPriorityFile(FILE_NAME_DEVICE_CONFIG, "/etc/devices_config/");
        if (file != null && file.exists()) {
            return file.getAbsolutePath();
        }
        // When no candidate file exists the path is an empty string, which init passes to the read
        // helper unchanged.
        return "";
    }

    private void init() {
        // The cache check makes parsing happen only once after a success; while mDeviceConfig is
        // still null, every getter call reads and parses the file again.
        if (mDeviceConfig == null) {
            byte[] content = EngineerHidlHelper.readVendorFile(getPathDeviceConfig());
            if (content != null) {
                // The bytes are decoded as UTF-8 whatever the platform charset is, and
                // TextUtils.isEmpty treats a zero-length result as a missing config.
                String jsonString = new String(content, StandardCharsets.UTF_8);
                if (!TextUtils.isEmpty(jsonString)) {
                    try {
                        // Surrounding whitespace is trimmed before parsing; malformed JSON throws,
                        // the error is logged, and mDeviceConfig stays null so the next call
                        // retries.
                        mDeviceConfig = new Gson().fromJson(jsonString.trim(), DeviceConfig.class);
                        // If the document is the literal null, Gson returns null, this call
                        // throws, the catch logs it, and the cache stays empty.
                        Log.i(TAG, mDeviceConfig.toGson());
                    } catch (Exception e) {
                        Log.i(TAG, "parse device config exception caught, e = " + e.getMessage());
                    }
                } else {
                    Log.i(TAG, "device config is empty");
                }
            } else {
                Log.i(TAG, "read device config failed");
            }
        }
    }

    public ChargeConfig getChargeConfig() {
        init();
        ChargeConfig chargeConfig;
        // The assignment inside the condition reads the section once; when there is no parsed
        // config or no "charge" section, a new default with every flag false is returned instead.
        if (mDeviceConfig != null && (chargeConfig = mDeviceConfig.getChargeConfig()) != null) {
            return chargeConfig;
        } else {
            return ChargeConfig.getDefaultInstance();
        }
    }

    public WirelessChargeConfig getWirelessChargeConfig() {
        init();
        WirelessChargeConfig wirelessChargeConfig;
        if (mDeviceConfig != null && (wirelessChargeConfig = mDeviceConfig.getWirelessChargeConfig()) != null) {
            return wirelessChargeConfig;
        } else {
            return WirelessChargeConfig.getDefaultInstance();
        }
    }

    public VibratorConfig getVibratorConfig() {
        init();
        VibratorConfig vibratorConfig;
        if (mDeviceConfig != null && (vibratorConfig = mDeviceConfig.getVibratorConfig()) != null) {
            return vibratorConfig;
        } else {
            return VibratorConfig.getDefaultInstance();
        }
    }

    public WhiteLightConfig getWhiteLightConfig() {
        init();
        WhiteLightConfig whiteLightConfig;
        if (mDeviceConfig != null && (whiteLightConfig = mDeviceConfig.getWhiteLightConfig()) != null) {
            return whiteLightConfig;
        } else {
            return WhiteLightConfig.getDefaultInstance();
        }
    }

    public OTGConfig getOTGConfig() {
        init();
        OTGConfig otgConfig;
        if (mDeviceConfig != null && (otgConfig = mDeviceConfig.getOTGConfig()) != null) {
            return otgConfig;
        } else {
            return OTGConfig.getDefaultInstance();
        }
    }

    public USBConfig getUSBConfig() {
        init();
        USBConfig usbConfig;
        if (mDeviceConfig != null && (usbConfig = mDeviceConfig.getUSBConfig()) != null) {
            return usbConfig;
        } else {
            return USBConfig.getDefaultInstance();
        }
    }

    public ShouderConfig getShouderConfig() {
        init();
        ShouderConfig shouderConfig;
        if (mDeviceConfig != null && (shouderConfig = mDeviceConfig.getShouderConfig()) != null) {
            return shouderConfig;
        } else {
            return ShouderConfig.getDefaultInstance();
        }
    }
}
