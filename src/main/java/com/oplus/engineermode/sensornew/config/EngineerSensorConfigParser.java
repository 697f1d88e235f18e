/*
 * Turns the project sensor JSON into per-module sensor entries and a platform architecture string.
 * Both parse methods first choose one top-level item. A key equal to "sku_" plus the trimmed SKU
 * property, or plus the helper's trimmed SKU node, is taken at once and ends the scan; without
 * such a match, the last key not starting with "sku_" in iteration order is used. Sensor entries
 * come from the item's sensor_config object and the architecture from its platform_config object.
 * Malformed JSON or missing required keys reach the caller as JSONException.
 */
package com.oplus.engineermode.sensornew.config;

import android.text.TextUtils;

import com.oplus.engineermode.sensornew.utils.OplusSensorFeatureHelper;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

class EngineerSensorConfigParser {

    private static final boolean DEBUG = false;
    private static final String TAG = EngineerSensorConfigParser.class.getSimpleName();
    private static final String SKU_PROPERTY = "ro.boot.product.hardware.sku";
    private static final String SKU_PREFIX = "sku_";
    private static final String TAG_SENSOR_CONFIG = "sensor_config";
    private static final String TAG_SUPPORT = "support";
    private static final String TAG_TYPE = "type";
    private static final String TAG_MODULE = "module";
    private static final String TAG_MODE = "mode";
    /**
     * Escaped because String.split takes a regex, where a bare pipe would split between every
     * character.
     */
    private static final String SEPARATOR = "\\|";
    // platform config item
    private static final String TAG_PLATFORM_CONFIG = "platform_config";
    private static final String TAG_SENSOR_ARCHITECTURE = "sensor_arch";

    /**
     * Example:
     * {"p":{"sensor_config":{"light":{"support":true,"type":5,"module":"a|b","a":{"mode":"m1|m2","gain":3}}}}}
     * yields two entries for light with type 5. Module a gets modes [m1, m2] and parameters
     * {"gain":3}, and module b gets null modes and null parameters. A null string gives an empty
     * list.
     */
    static List<EngineerSensorConfig> parseSensorConfig(String config) throws JSONException {
        if (config == null) {
            return new ArrayList<>();
        }
        List<EngineerSensorConfig> engineerSensorConfigs = new ArrayList<>();
        JSONObject jsonObject = new JSONObject(config);
        JSONObject itemJsonObject = null;
        Iterator<String> jsonKey = jsonObject.keys();
        // Read once before the scan; an unset property becomes "unknown", which only matches a key
        // named sku_unknown.
        String propVal = SystemProperties.get(SKU_PROPERTY, "unknown");
        while (jsonKey.hasNext()) {
            String key = jsonKey.next();
            if (!TextUtils.isEmpty(key)) {
                Log.i(TAG, "sensor config key = " + key + ", sku = " + propVal);
                if (key.startsWith(SKU_PREFIX)) {
                    if (key.equals(String.format(Locale.US, "%s%s", SKU_PREFIX, propVal.trim()))) {
                        Log.i(TAG, "sku config found");
                        itemJsonObject = jsonObject.getJSONObject(key);
                        break;
                    } else {
                        Log.i(TAG, "found config again");
                        // Second chance for a non-matching SKU key: compare it against the
                        // helper's SKU node, which is queried once per such key.
                        if (key.equals(String.format(Locale.US, "%s%s", SKU_PREFIX,
                                OplusSensorFeatureHelper.getSkuNode().trim()))) {
                            Log.i(TAG, "sku config found");
                            itemJsonObject = jsonObject.getJSONObject(key);
                            break;
                        }
                        propVal = SystemProperties.get(SKU_PROPERTY, "unknown");
                    }
                } else {
                    // Later non-SKU keys overwrite earlier ones, so without an SKU match the last
                    // one wins; a matching SKU key still replaces it because it ends the loop.
                    itemJsonObject = jsonObject.getJSONObject(key);
                }
            }
        }

        // If no top-level key was chosen, the list stays empty.
        if (itemJsonObject != null) {
            JSONObject sensorConfigObject = itemJsonObject.getJSONObject(TAG_SENSOR_CONFIG);

            jsonKey = sensorConfigObject.keys();
            while (jsonKey.hasNext()) {
                String sensorName = jsonKey.next();
                if (!TextUtils.isEmpty(sensorName)) {
                    JSONObject sensorObject = sensorConfigObject.getJSONObject(sensorName);
                    boolean isSupport = sensorObject.optBoolean(TAG_SUPPORT, false);
                    // Required: a missing or non-numeric type throws and aborts the whole parse,
                    // not just this sensor.
                    int sensorType = sensorObject.getInt(TAG_TYPE);

                    // Without a "module" key the sensor gets a single entry named by
                    // MODULE_IGNORE.
                    String[] modules =
                            sensorObject.optString(
                                            TAG_MODULE,
                                            EngineerSensorConfig.MODULE_IGNORE)
                                    .split(SEPARATOR);
                    for (String vendor : modules) {
                        // A module's details sit in a sibling key of the sensor object named after
                        // the module.
                        if (sensorObject.has(vendor)) {
                            JSONObject vendorJsonObject = sensorObject.getJSONObject(vendor);
                            String[] modes =
                                    vendorJsonObject.optString(
                                                    TAG_MODE,
                                                    EngineerSensorConfig.MODE_DEFAULT)
                                            .split(SEPARATOR);
                            List<String> sensorModes = new ArrayList<>();
                            for (String mode : modes) {
                                // Empty tokens are dropped, so "m1||m2" gives [m1, m2], and an
                                // empty mode string gives an empty list rather than the default.
                                if (!TextUtils.isEmpty(mode)) {
                                    sensorModes.add(mode);
                                }
                            }
                            // Strips the mode key so the stored parameters hold only the remaining
                            // fields; this edits the object parsed here, which the entry then
                            // keeps.
                            vendorJsonObject.remove(TAG_MODE);
                            EngineerSensorConfig cfg =
                                    new EngineerSensorConfig(
                                            isSupport,
                                            sensorName,
                                            sensorType,
                                            vendor,
                                            sensorModes,
                                            vendorJsonObject);
                            engineerSensorConfigs.add(cfg);
                        } else {
                            // Modules with no detail object get null modes and null parameters, so
                            // readers must check for null.
                            EngineerSensorConfig cfg =
                                    new EngineerSensorConfig(
                                            isSupport,
                                            sensorName,
                                            sensorType,
                                            vendor,
                                            null,
                                            null);
                            engineerSensorConfigs.add(cfg);
                        }
                    }
                }
            }
        }

        return engineerSensorConfigs;
    }

    /**
     * Uses the same top-level selection as parseSensorConfig. Returns null for a null or empty
     * string or when no item is chosen, and throws if platform_config or its sensor_arch string is
     * missing.
     */
    static EngineerSensorPlatformConfig parsePlatformConfig(String config) throws JSONException {
        if (TextUtils.isEmpty(config)) {
            return null;
        }
        JSONObject jsonObject = new JSONObject(config);
        JSONObject itemJsonObject = null;
        Iterator<String> jsonKey = jsonObject.keys();
        String propVal = SystemProperties.get(SKU_PROPERTY, "unknown");
        while (jsonKey.hasNext()) {
            String key = jsonKey.next();
            if (!TextUtils.isEmpty(key)) {
                Log.i(TAG, "platform config key = " + key + ", sku = " + propVal);
                if (key.startsWith(SKU_PREFIX)) {
                    if (key.equals(String.format(Locale.US, "%s%s", SKU_PREFIX, propVal.trim()))) {
                        itemJsonObject = jsonObject.getJSONObject(key);
                        break;
                    } else {
                        Log.i(TAG, "platform found config again");
                        if (key.equals(String.format(Locale.US, "%s%s", SKU_PREFIX,
                                OplusSensorFeatureHelper.getSkuNode().trim()))) {
                            Log.i(TAG, "sku config found");
                            itemJsonObject = jsonObject.getJSONObject(key);
                            break;
                        }
                        propVal = SystemProperties.get(SKU_PROPERTY, "unknown");
                    }
                } else {
                    itemJsonObject = jsonObject.getJSONObject(key);
                }
            }
        }

        if (itemJsonObject != null) {
            JSONObject platformConfigObject = itemJsonObject.getJSONObject(TAG_PLATFORM_CONFIG);
            String sensorArchitecture = platformConfigObject.getString(TAG_SENSOR_ARCHITECTURE);
            return new EngineerSensorPlatformConfig(sensorArchitecture);
        }

        return null;
    }
}
