/*
 * Stand-in for the phone's app feature reader
 * (com.oplus.coreapp.appfeature.AppFeatureProviderUtils), which reads per-app feature switches
 * from the vendor's feature provider; here no feature provider is installed, so every feature is
 * absent.
 */
package com.oplus.coreapp.appfeature;

import android.content.ContentResolver;

import java.util.ArrayList;
import java.util.List;

public class AppFeatureProviderUtils {
    private AppFeatureProviderUtils() {
    }

    public static boolean getBoolean(ContentResolver resolver, String featureName, boolean def) {
        return def;
    }

    public static List<String> getStringList(ContentResolver resolver, String featureName) {
        return new ArrayList<>();
    }
}
