/*
 * Test strategy modes parsed from text.
 */
package com.oplus.rftoolkitlib.enumtype;

import java.util.Locale;

/**
 * Enum of test strategy modes.
 */
public enum StrategyMode {
    /**
     * default
     */
    DEFAULT,
    /**
     * vccaging
     */
    VCCAGING,
    /**
     * invalid
     */
    INVALID;

    public static StrategyMode getEnum(String str) {
        try {
            // The name is trimmed and upper-cased, so "vccaging" gives VCCAGING. Any other name
            // gives INVALID, and null throws.
            return Enum.valueOf(StrategyMode.class, str.trim().toUpperCase(Locale.getDefault()));
        } catch (IllegalArgumentException ignored) {
        }
        return StrategyMode.INVALID;
    }
}
