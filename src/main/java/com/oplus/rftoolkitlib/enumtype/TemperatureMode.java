/*
 * Temperature modes, looked up by position or by exact name.
 */
package com.oplus.rftoolkitlib.enumtype;

public enum TemperatureMode {
    ORDINARY,
    LOW,
    HIGH;

    public static TemperatureMode getEnum(int order) {
        TemperatureMode[] values = values();
        // order must be 0..2 (ORDINARY, LOW, HIGH), or the array access throws.
        return values[order];
    }

    public static TemperatureMode getEnum(String name) {
        try {
            // The name is trimmed but not upper-cased, so "low" gives ORDINARY.
            return Enum.valueOf(TemperatureMode.class, name.trim());
        } catch (IllegalArgumentException ignored) {
        }
        return ORDINARY;
    }
}
