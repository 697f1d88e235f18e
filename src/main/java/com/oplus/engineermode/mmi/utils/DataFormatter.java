package com.oplus.engineermode.mmi.utils;

import java.util.Locale;

/**
 * Formats frame bytes for the log.
 */
public class DataFormatter {

    private DataFormatter() {
    }

    /**
     * Each byte as two upper-case hex digits, separated by spaces; "null" for no bytes.
     */
    public static String toHexString(byte[] data) {
        if (data == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder(data.length * 3);
        for (byte b : data) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(String.format(Locale.US, "%02X", b & 0xFF));
        }
        return builder.toString();
    }
}
