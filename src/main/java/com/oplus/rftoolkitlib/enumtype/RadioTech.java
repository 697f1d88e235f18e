/*
 * Radio technologies with int codes, looked up by name or code, falling back to UNKNOWN (99).
 */
package com.oplus.rftoolkitlib.enumtype;

/**
 * Enum of radio technologies.
 */
public enum RadioTech {
    GSM(0),
    CDMA(1),
    WCDMA(2),
    TDSCDMA(3),
    LTE(4),
    SUB6(5),
    CDMA_1XEVDO(6),
    TTS(9),
    LTE_HIGH(90),
    NR5G_HIGH(91),
    UNKNOWN(99);

    private int mValue;

    RadioTech(int value) {
        mValue = value;
    }

    public static RadioTech getEnumFromString(String str) {
        try {
            // The name is trimmed and upper-cased with the default locale; a name that is not a
            // constant falls through to the aliases below.
            return Enum.valueOf(RadioTech.class, str.trim().toUpperCase());
        } catch (IllegalArgumentException ignored) {
        }

        // "nr5g" has no constant of its own and maps to SUB6.
        if (str.trim().equalsIgnoreCase("nr5g")) {
            return RadioTech.SUB6;
        }

        if (str.trim().equalsIgnoreCase("cdma")) {
            return RadioTech.CDMA_1XEVDO;
        }

        // tts
        if (str.trim().equalsIgnoreCase("tts")) {
            return RadioTech.TTS;
        }

        return RadioTech.UNKNOWN;
    }

    public static RadioTech getEnumFromInt(int value) {
        for (RadioTech e : values()) {
            // Matches each constant's current code, which setValue can change.
            if (e.mValue == value) {
                return e;
            }
        }
        return RadioTech.UNKNOWN;
    }

    public static int getValueFromTech(RadioTech tech) {
        return tech.mValue;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Changes the code on the shared constant, so every user of it and getEnumFromInt see the new
     * value.
     */
    public void setValue(int value) {
        mValue = value;
    }
}
