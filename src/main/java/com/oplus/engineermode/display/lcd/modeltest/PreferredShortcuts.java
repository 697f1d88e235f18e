/*
 * Reads the saved "component:type" strings from the private accessibility_prefs file and returns
 * the type of the first entry whose component matches; an empty or missing set gives the default.
 */
package com.oplus.engineermode.display.lcd.modeltest;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.Set;

/**
 * The accessibility shortcut types the user chose per component, kept as "component:type"
 * entries.
 */
class PreferredShortcuts {
    private static final String ACCESSIBILITY_PREFERENCE = "accessibility_prefs";
    private static final String USER_SHORTCUT_TYPE = "user_shortcut_type";
    private static final char COMPONENT_TYPE_SEPARATOR = ':';

    /**
     * The type saved for componentName, or defaultType when none is saved.
     */
    static int retrieveUserShortcutType(Context context, String componentName, int defaultType) {
        SharedPreferences preferences = context.getSharedPreferences(ACCESSIBILITY_PREFERENCE,
                Context.MODE_PRIVATE);
        Set<String> entries = preferences.getStringSet(USER_SHORTCUT_TYPE, Collections.emptySet());
        for (String entry : entries) {
            // Splitting at the last colon lets a component keep its own colons: "a:b:2" yields
            // component "a:b" and type 2; entries with no colon or only a leading one are skipped.
            int separator = entry.lastIndexOf(COMPONENT_TYPE_SEPARATOR);
            if (separator > 0 && componentName.equals(entry.substring(0, separator))) {
                try {
                    return Integer.parseInt(entry.substring(separator + 1));
                } catch (NumberFormatException e) {
                    // A matching entry with an unreadable type ends the search with the default;
                    // other entries are not tried.
                    return defaultType;
                }
            }
        }
        return defaultType;
    }
}
