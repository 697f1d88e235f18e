/*
 * Stand-in for the phone's feature list (com.oplus.content.OplusFeatureConfigManager), which
 * answers whether the device declares a vendor feature such as "oplus.hardware.type.tablet"; here
 * the declared features are a plain set, and the host declares none until it calls declareFeature.
 */
package com.oplus.content;

import java.util.HashSet;
import java.util.Set;

public class OplusFeatureConfigManager {
    private static OplusFeatureConfigManager sInstance;

    private final Set<String> mFeatures = new HashSet<>();

    private OplusFeatureConfigManager() {
    }

    public static synchronized OplusFeatureConfigManager getInstance() {
        if (sInstance == null) {
            sInstance = new OplusFeatureConfigManager();
        }
        return sInstance;
    }

    public boolean declareFeature(String name) {
        return name != null && mFeatures.add(name);
    }

    public boolean hasFeature(String name) {
        return name != null && mFeatures.contains(name);
    }
}
