/*
 * Maps channel names and int codes to LOW, MID or HIGH, falling back to UNKNOWN (3).
 */
package com.oplus.rftoolkitlib.enumtype;

import java.util.Locale;

public enum ChannelType {
    // Low Channel
    LOW(0),
    // Mid Channel
    MID(1),
    // High Channel
    HIGH(2),
    // Unknown Channel
    UNKNOWN(3);

    public int value;

    ChannelType(int value) {
        this.value = value;
    }

    public static ChannelType getEnumFromString(String str) {
        try {
            // The name is trimmed and upper-cased, so " mid " gives MID. Any name that is not a
            // constant gives UNKNOWN, and a null name throws.
            return Enum.valueOf(ChannelType.class, str.trim().toUpperCase(Locale.getDefault()));
        } catch (IllegalArgumentException ignored) {
        }
        return ChannelType.UNKNOWN;
    }

    public static ChannelType getEnumFromInt(int value) {
        // Linear search by code, so 1 gives MID and 7 gives UNKNOWN.
        for (ChannelType e : values()) {
            if (e.value == value) {
                return e;
            }
        }
        return ChannelType.UNKNOWN;
    }
}
