/*
 * Lists the integer status codes returned by OplusWifiService, with linear lookups that map a raw
 * int back to an enum constant.
 */
package com.oplus.engineermode.wireless.utils;

/**
 * include status code
 */
public enum OplusWifiServiceStatus {
    SUCCESS(0),

    CMD_NOT_SUPPORTED(-1),

    EMPTY_PARAMETER(-2),

    INVAILD_PARAMETER(-3),

    FILE_NOT_EXIST(-4),

    UNKNOWN(-5);

    private final int mStatus;

    private OplusWifiServiceStatus(int status) {
        mStatus = status;
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * True only if some constant's code equals status.
     */
    public static boolean contains(int status) {
        for (OplusWifiServiceStatus oplusStatus : OplusWifiServiceStatus.values()) {
            if (oplusStatus.getStatus() == status) {
                return true;
            }
        }
        return false;
    }

    /**
     * An unmatched code maps to "UNKNOWN", so getName(7) and getName(-5) both return "UNKNOWN".
     */
    public static String getName(int status) {
        for (OplusWifiServiceStatus oplusStatus : OplusWifiServiceStatus.values()) {
            if (oplusStatus.getStatus() == status) {
                return oplusStatus.name();
            }
        }
        return OplusWifiServiceStatus.UNKNOWN.name();
    }
}
