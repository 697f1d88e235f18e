/*
 * Keeps one shared, read-only table of feature names and option values loaded from an
 * engineer-mode XML file. The first getInstance call creates the singleton and fills the table
 * through FeatureOptionsParser. Every later call returns the same object. The lookups take the
 * same lock as loading, so a lookup never sees a half-filled table. If the file cannot be found or
 * read, the table stays empty: every feature reads as unsupported and every option falls back to
 * its default.
 */
package com.oplus.engineermode.featureoption.base;

import android.text.TextUtils;

import com.oplus.engineermode.core.sdk.utils.PathPolicyUtils;
import com.oplus.engineermode.featureoption.FeatureOptionsParser;
import com.oplus.engineermode.utils.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FeatureOptionsManager {
    private static final String TAG = "FeatureOptionsManager";
    private static final String INTERNAL_ENGINEER_FEATURES_ROOT_PATH = "/etc/engineermode/features/";
    private static final String COMMON_FEATURE_OPTIONS_PATH = "engineermode_featureoptions.xml";

    /**
     * Set only inside getInstance under sLock; once set it is never cleared.
     */
    private static FeatureOptionsManager sInstance = null;
    private static final Object sLock = new Object();
    /**
     * Stays null until the first getInstance call. After that it holds the parsed name-to-value
     * pairs, or is empty when no readable file was found.
     */
    private static Map<String, String> sFeatures;

    private FeatureOptionsManager() {

    }

    /**
     * Get the singleton instance.
     *
     * @return FeatureOptionsManager instance
     */
    public static FeatureOptionsManager getInstance() {
        synchronized (sLock) {
            if (null == sInstance) {
                sInstance = new FeatureOptionsManager();

                sFeatures = new HashMap<>();
                // The file is located by PathPolicyUtils from the relative name and the internal
                // root directory. A null result, a missing file or an unreadable file all leave
                // sFeatures empty.
                File optionsFile = PathPolicyUtils.getCfgTopPriorityFile(COMMON_FEATURE_OPTIONS_PATH, INTERNAL_ENGINEER_FEATURES_ROOT_PATH);
                if (optionsFile != null && optionsFile.exists()) {
                    Log.i(TAG, "target xml : " + optionsFile.getAbsolutePath());
                    if (optionsFile.canRead()) {
                        FeatureOptionsParser.parseOrderList(optionsFile.getAbsolutePath(), sFeatures);
                    }
                }
                Log.d(TAG, "feature/option load done, feature count = " + sFeatures.size());
            } else {
                // Repeated calls are logged but still fall through and return the existing
                // instance, so calling this many times is harmless.
                Log.e(TAG, "should not duplicate init");
            }

            return sInstance;
        }

    }

    /**
     * Check whether the feature is supported.
     *
     * @param featureId feature key
     * @return true if supported, else return false
     */
    public boolean isFeatureSupport(String featureId) {
        // An empty or null id is rejected before taking the lock and always reads as unsupported.
        if (TextUtils.isEmpty(featureId)) {
            Log.e(TAG, "invalid parameter");
            return false;
        }

        synchronized (sLock) {
            if (sFeatures != null) {
                // Support means only that the key is present, whatever its value. For example, a
                // feature listed with an empty value still returns true.
                return sFeatures.containsKey(featureId);
            } else {
                Log.e(TAG, "features not init");
                return false;
            }
        }
    }

    /**
     * Get the option value.
     *
     * @param feature feature key
     * @param defVal default option value
     * @return option value
     */
    public String getOptionValue(String feature, String defVal) {
        if (TextUtils.isEmpty(feature)) {
            Log.e(TAG, "invalid parameter");
            return defVal;
        }

        synchronized (sLock) {
            if (sFeatures != null) {
                // The default is returned only when the key is absent; a present key returns its
                // stored value.
                return sFeatures.getOrDefault(feature, defVal);
            } else {
                Log.e(TAG, "options not init");
                return defVal;
            }
        }
    }
}
