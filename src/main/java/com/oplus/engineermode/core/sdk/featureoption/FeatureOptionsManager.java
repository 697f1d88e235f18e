/*
 * Loads feature names and option values once from an XML file under the engineer config project
 * directory and answers lookups against that map. getInstance creates the singleton and fills a
 * shared static map through FeatureOptionsParser, all under one lock. If the file is missing or
 * unreadable, the map stays empty, so every feature reads as unsupported and every option as its
 * default. The query methods take the same lock and only read the map.
 */
package com.oplus.engineermode.core.sdk.featureoption;

import android.text.TextUtils;

import com.oplus.engineermode.utils.EngineerEnvironment;
import com.oplus.engineermode.utils.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FeatureOptionsManager {
    private static final String TAG = "FeatureOptionsManager";

    private static final File INTERNAL_ENGINEER_FEATURES_ROOT_FILE = new File(EngineerEnvironment.getEngineerConfigPrjDir(), "features");
    private static final String COMMON_FEATURE_OPTIONS_PATH = "engineermode_featureoptions.xml";

    private static FeatureOptionsManager sInstance;
    private static final Object sLock = new Object();

    /**
     * A feature counts as supported when its name is a key, whatever its value; options are the
     * stored values, which may be null.
     */
    private static Map<String, String> sFeatures = null;


    private FeatureOptionsManager() {
    }

    public static FeatureOptionsManager getInstance() {
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new FeatureOptionsManager();
                sFeatures = new HashMap<>();
                File targetFile = new File(INTERNAL_ENGINEER_FEATURES_ROOT_FILE, COMMON_FEATURE_OPTIONS_PATH);
                Log.i(TAG, "target xml : " + targetFile.getAbsolutePath());
                // An unreadable file skips parsing rather than failing, leaving an empty but
                // non-null map.
                if (targetFile.canRead()) {
                    FeatureOptionsParser.parseOrderList(targetFile.getAbsolutePath(), sFeatures);
                }

                Log.d(TAG, "feature/option load done, feature count = " + sFeatures.size());
            } else {
                // Later calls still return the same instance and only log. ReserveFeatureOptions
                // calls getInstance once per field, so every call after the first logs this line.
                Log.e(TAG, "should not duplicate init");
            }
            return sInstance;
        }
    }

    public boolean isFeatureSupport(String key) {
        if (TextUtils.isEmpty(key)) {
            Log.e(TAG, "invalid parameter");
            return false;
        }
        synchronized (sLock) {
            if (sFeatures != null) {
                // The result is true even when the entry's value is null, because the parser
                // stores features that have no value attribute.
                return sFeatures.containsKey(key);
            } else {
                Log.e(TAG, "features not init");
            }
        }
        return false;
    }

    public String getOptionValue(String key, String defaultValue) {
        if (TextUtils.isEmpty(key)) {
            Log.e(TAG, "invalid parameter");
            return defaultValue;
        }
        synchronized (sLock) {
            if (sFeatures != null) {
                // If the key exists with a null value, getOrDefault returns that null, not
                // defaultValue.
                return sFeatures.getOrDefault(key, defaultValue);
            } else {
                Log.e(TAG, "options not init");
            }
        }
        return defaultValue;
    }


}
