/*
 * Reads build identity values from system properties: the NV ID, the comma-separated component
 * list, and per-partition manifest and image versions. The version property names are built by
 * putting a partition name into a template. Missing values fall back to UNKNOWN, except the
 * component list, which falls back to null.
 */
package com.oplus.engineermode.development.base;

import android.text.TextUtils;

import com.oplus.engineermode.util.SystemProperties;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class PartitionVersionHelper {

    public static final String UNKNOWN = "UNKNOWN";
    public static final String COUNTRY_CODE_TITLE = "country_code";
    private static final String TAG = "PartitionVersionHelper";
    private static final String PROP_NV_ID = "ro.build.oplus_nv_id";
    private static final String COMPONENTS_LIST_PROP = "ro.oplus.components.list";
    private static final String MANIFEST_COMPONENT_VERSION_PROP = "ro.oplus.version.%s";
    private static final String IMG_COMPONENT_VERSION_PROP = "ro.oplus.image.%s.version";


    public static String getNVIdFromManifest() {
        return SystemProperties.get(PROP_NV_ID, UNKNOWN);
    }

    /**
     * You can get component list via ro.oplus.components.list
     * @return the comma-separated components, or null if the list is empty or has no comma
     */
    public static List<String> getComponentList() {
        String componentList = SystemProperties.get(COMPONENTS_LIST_PROP, "");
        // A single component with no comma is handled like an empty property and gives null.
        // Entries are not trimmed, so "a, b" yields "a" and " b".
        if (TextUtils.isEmpty(componentList) || !componentList.contains(",")) {
            return null;
        }
        // Arrays.asList returns a fixed-size list, so add or remove on it throws
        // UnsupportedOperationException.
        return Arrays.asList(componentList.split(","));
    }

    /**
     * Reads the manifest version of a component from ro.oplus.version.&lt;partition&gt;.
     */
    public static String getManifestComponentVersion(String partition) {
        if (!TextUtils.isEmpty(partition)) {
            // For partition "system" this reads ro.oplus.version.system. Locale.US keeps the
            // formatting independent of the device locale.
            String prop = String.format(Locale.US, MANIFEST_COMPONENT_VERSION_PROP, partition);
            return SystemProperties.get(prop, UNKNOWN);
        }
        return UNKNOWN;
    }

    public static String getComponentImageVersion(String partition) {
        if (!TextUtils.isEmpty(partition)) {
            // For partition "vendor" this reads ro.oplus.image.vendor.version. A null or empty
            // name returns UNKNOWN without reading any property.
            String prop = String.format(Locale.US, IMG_COMPONENT_VERSION_PROP, partition);
            return SystemProperties.get(prop, UNKNOWN);
        }
        return UNKNOWN;
    }

}
