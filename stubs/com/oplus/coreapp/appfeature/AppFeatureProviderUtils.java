/*
 * Stand-in for the phone's app feature reader
 * (com.oplus.coreapp.appfeature.AppFeatureProviderUtils), which reads per-app feature switches
 * from the vendor's feature provider; here the features are those the host sets (a Boolean or a
 * list of strings), none at start.
 */
package com.oplus.coreapp.appfeature;

import android.content.ContentResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppFeatureProviderUtils {
    private AppFeatureProviderUtils() {
    }

    private static final Map<String, Object> sFeatures = new HashMap<>();

    public static synchronized boolean getBoolean(ContentResolver resolver, String featureName,
            boolean def) {
        Object value = sFeatures.get(featureName);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    @SuppressWarnings("unchecked")
    public static synchronized List<String> getStringList(ContentResolver resolver,
            String featureName) {
        Object value = sFeatures.get(featureName);
        return value instanceof List ? new ArrayList<>((List<String>) value) : new ArrayList<>();
    }

    /** Sets a feature: a Boolean or a List of strings; null removes it. */
    public static synchronized void setFeature(String featureName, Object value) {
        sFeatures.put(featureName, value);
    }

    /** No feature, as at start. */
    public static synchronized void clearFeatures() {
        sFeatures.clear();
    }
}
