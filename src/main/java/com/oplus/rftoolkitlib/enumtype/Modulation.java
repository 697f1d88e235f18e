/*
 * Modulation types with int codes. getEnumFromString trims and upper-cases the name, so "qam16"
 * gives QAM16, and any unknown name gives DEFAULT, whose code is -1.
 */
package com.oplus.rftoolkitlib.enumtype;

import java.util.Locale;

public enum Modulation {
    DEFAULT(-1),
    QPSK(0),
    QAM16(1),
    QAM64(2),
    QAM256(3),
    BPSK(4);

    public int value;

    Modulation(int value) {
        this.value = value;
    }

    public static Modulation getEnumFromString(String str) {
        try {
            return Enum.valueOf(Modulation.class, str.trim().toUpperCase(Locale.getDefault()));
        } catch (IllegalArgumentException ignored) {
        }
        return Modulation.DEFAULT;
    }
}
