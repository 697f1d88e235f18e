/*
 * Fetches the project sensor configuration string from OplusSensorFeatureHelper and caches it. It
 * parses that string lazily into a list of sensor entries and a platform configuration, and every
 * caller of the singleton reuses both. The static LOCK guards the parsed caches, and
 * getSensorConfig also synchronizes on the instance, so inside these calls LOCK is taken first.
 * When parsing throws, the error is logged and the cache stays null, so the next call parses
 * again.
 */
package com.oplus.engineermode.sensornew.config;

import com.oplus.engineermode.sensornew.utils.OplusSensorFeatureHelper;
import com.oplus.engineermode.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class EngineerSensorConfigManager {
    private static final String TAG = "EngineerSensorConfigManager";
    private static final Object LOCK = new Object();
    private static EngineerSensorConfigManager sEngineerSensorConfigManager;
    private String mProjectSensorConfig;
    private List<EngineerSensorConfig> mEngineerSensorConfigs;
    private EngineerSensorPlatformConfig mEngineerSensorPlatformConfig;

    private EngineerSensorConfigManager() {
    }

    public static synchronized EngineerSensorConfigManager getInstance() {
        if (sEngineerSensorConfigManager == null) {
            sEngineerSensorConfigManager = new EngineerSensorConfigManager();
        }
        return sEngineerSensorConfigManager;
    }

    /**
     * A null result from the helper is not cached, so the helper is asked again on the next call;
     * the parser turns a null string into an empty list.
     */
    private synchronized String getSensorConfig() {
        if (mProjectSensorConfig == null) {
            mProjectSensorConfig = OplusSensorFeatureHelper.getSensorConfig();
        }
        return mProjectSensorConfig;
    }

    public List<EngineerSensorConfig> getFullSensorConfigs() {
        synchronized (LOCK) {
            try {
                if (mEngineerSensorConfigs == null) {
                    // parse the std sensor config at the first time during running,
                    // no one changes at runtime
                    mEngineerSensorConfigs =
                            EngineerSensorConfigParser.parseSensorConfig(getSensorConfig());
                }
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
            // Null only after a JSONException, since the parser returns an empty list for a null
            // string.
            return mEngineerSensorConfigs;
        }
    }

    /**
     * Builds a fresh list on each call, keeps parse order, and returns an empty list instead of
     * null when parsing failed.
     */
    public List<EngineerSensorConfig> getSupportSensorConfigs() {
        List<EngineerSensorConfig> configs = new ArrayList<>();
        List<EngineerSensorConfig> allConfigs = getFullSensorConfigs();
        if (allConfigs == null) {
            return configs;
        }

        for (EngineerSensorConfig cfg : allConfigs) {
            if (cfg.isSupport()) {
                configs.add(cfg);
            }
        }
        return configs;
    }

    /**
     * Matches the type exactly; a sensor listed with several modules yields one entry per module,
     * all with the same type.
     */
    public List<EngineerSensorConfig> getSupportSensorConfigs(int sensorType) {
        List<EngineerSensorConfig> configs = new ArrayList<>();
        List<EngineerSensorConfig> allConfigs = getSupportSensorConfigs();
        if (allConfigs == null) {
            return configs;
        }

        for (EngineerSensorConfig cfg : allConfigs) {
            if (cfg.getSensorType() == sensorType) {
                configs.add(cfg);
            }
        }
        return configs;
    }

    public EngineerSensorPlatformConfig getPlatformConfig() {
        synchronized (LOCK) {
            try {
                if (mEngineerSensorPlatformConfig == null) {
                    mEngineerSensorPlatformConfig =
                            EngineerSensorConfigParser.parsePlatformConfig(getSensorConfig());
                }
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
            return mEngineerSensorPlatformConfig;
        }
    }
}
