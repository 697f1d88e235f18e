/*
 * Duty-cycle options, each with an int code, parsed from names with a PERCENT_UNKNOWN fallback.
 */
package com.oplus.rftoolkitlib.enumtype;

import java.util.Locale;

public enum DutyCycle {
    PERCENT_5P2(0),
    PERCENT_10(1),
    PERCENT_20(2),
    PERCENT_25(3),
    PERCENT_40(4),
    PERCENT_43(5),
    PERCENT_50(6),
    /**
     * PERCENT_100 and PERCENT_UNKNOWN both carry 255, so the code alone does not tell them apart.
     */
    PERCENT_100(255),
    PERCENT_UNKNOWN(255);

    public int value;

    DutyCycle(int value) {
        this.value = value;
    }

    public static DutyCycle getEnumFromString(String str) {
        try {
            return Enum.valueOf(DutyCycle.class, str.trim().toUpperCase(Locale.getDefault()));
        } catch (IllegalArgumentException ignored) {
        }
        return DutyCycle.PERCENT_UNKNOWN;
    }
}
