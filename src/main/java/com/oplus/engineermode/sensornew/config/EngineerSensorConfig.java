/*
 * Holds one entry built from the project's sensor JSON: a support flag, sensor name, numeric
 * sensor type, module name, mode list and the module's leftover JSON parameters. The parser in
 * this package sets every field through the package-private constructor. No setter exists, so
 * callers can only read the fields through the getters.
 */
package com.oplus.engineermode.sensornew.config;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Parsed configuration of one sensor module.
 */
public class EngineerSensorConfig {
    private static final String TAG = EngineerSensorConfig.class.getSimpleName();
    /**
     * Parser fallback when a module object has no "mode" key, which gives a one-element mode list.
     */
    public static final String MODE_DEFAULT = "mode_default";
    /**
     * Parser fallback when a sensor object has no "module" key; this value then becomes the only
     * module name.
     */
    public static final String MODULE_IGNORE = "module_ignore";

    // true means sensor is support for this platform
    private boolean mSupport;

    private String mSensorName;

    // sensor type
    private int mSensorType;

    // sensor module (vendor) name
    private String mSensorModule;

    /**
     * Null when the module has no JSON object of its own; otherwise it holds the non-empty tokens
     * of that module's mode string.
     */
    private List<String> mSensorModes;

    // remaining parameters of the module
    private JSONObject mSensorParas;

    EngineerSensorConfig(boolean support, String sensorName, int sensorType, String sensorVendor,
                         List<String> sensorModes, JSONObject sensorParas) {
        this.mSupport = support;
        this.mSensorName = sensorName;
        this.mSensorType = sensorType;
        this.mSensorModule = sensorVendor;
        this.mSensorModes = sensorModes;
        this.mSensorParas = sensorParas;
    }

    @Override
    public String toString() {
        return "EngineerSensorConfig{"
                + "mSupport=" + mSupport
                + ", mSensorName='" + mSensorName + '\''
                + ", mSensorType='" + mSensorType + '\''
                + ", mSensorVendor='" + mSensorModule + '\''
                + ", mSensorModes="
                + (mSensorModes != null ? Arrays.toString(mSensorModes.toArray()) : "null")
                + ", mSensorParameters="
                + (mSensorParas != null ? mSensorParas.toString() : "null")
                + '}';
    }

    public List<String> getSensorModes() {
        return mSensorModes;
    }

    public String getSensorModule() {
        return mSensorModule;
    }

    public String getSensorName() {
        return mSensorName;
    }

    public JSONObject getSensorParas() {
        return mSensorParas;
    }

    public int getSensorType() {
        return mSensorType;
    }

    public boolean isSupport() {
        return mSupport;
    }
}
