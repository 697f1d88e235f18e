/*
 * Maps SAR log types to their integer codes. Lookups scan every value. Unlisted codes give false
 * from contains and "LOG_TYPE_UNKNOWN" from getName, and -1 matches the unknown entry.
 */
package com.oplus.engineermode.sensornew.Constants;

public enum SarLogString {
    LOG_SAR_PARAMETER(16),
    LOG_SAR_PARAMETER_APPED(17),
    LOG_SAR_PARAMETER_FAC(21),
    LOG_TYPE_UNKNOWN(-1);

    private final int mType;

    SarLogString(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public static boolean contains(int type) {
        for (SarLogString targetType : SarLogString.values()) {
            if (targetType.getType() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * For example getName(21) returns "LOG_SAR_PARAMETER_FAC", and getName(18) returns
     * "LOG_TYPE_UNKNOWN".
     */
    public static String getName(int type) {
        for (SarLogString targetType : SarLogString.values()) {
            if (targetType.getType() == type) {
                return targetType.name();
            }
        }
        return LOG_TYPE_UNKNOWN.name();
    }
}
