/*
 * Turns a single shortcut type into the name of the secure setting for it; any other value,
 * including an OR of types such as 3, throws IllegalArgumentException.
 */
package com.oplus.engineermode.display.lcd.modeltest;

/**
 * Maps an accessibility shortcut type to the secure setting that lists its targets.
 */
class AccessibilityUtil {
    /**
     * The types are bit flags 1, 2 and 4, but the switch matches only one at a time.
     */
    private static final int SHORTCUT_TYPE_SOFTWARE = 1;
    private static final int SHORTCUT_TYPE_HARDWARE = 2;
    private static final int SHORTCUT_TYPE_TRIPLETAP = 4;

    static String convertKeyFromSettings(int shortcutType) {
        switch (shortcutType) {
            case SHORTCUT_TYPE_SOFTWARE:
                return "accessibility_button_targets";
            case SHORTCUT_TYPE_HARDWARE:
                return "accessibility_shortcut_target_service";
            case SHORTCUT_TYPE_TRIPLETAP:
                return "accessibility_display_magnification_enabled";
            default:
                throw new IllegalArgumentException("Unsupported user shortcut type: " + shortcutType);
        }
    }
}
