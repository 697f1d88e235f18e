/*
 * Maps hall-sensor log types to their integer codes. Both lookups scan all values. An unknown code
 * yields false or the name "LOG_TYPE_UNKNOWN", while contains(-1) is true because that entry uses
 * -1.
 */
package com.oplus.engineermode.sensornew.Constants;

public enum HallLogString {
    LOG_ANGLE_HALL_PARA_GET(1),
    LOG_HALL_RAWDATA_GET(22),
    LOG_HINGE_DETECT_RAWDATA_GET(23),
    LOG_TYPE_UNKNOWN(-1);

    private final int mType;

    HallLogString(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public static boolean contains(int type) {
        for (HallLogString targetType : HallLogString.values()) {
            if (targetType.getType() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * For example, getName(22) returns "LOG_HALL_RAWDATA_GET" and getName(5) returns
     * "LOG_TYPE_UNKNOWN".
     */
    public static String getName(int type) {
        for (HallLogString targetType : HallLogString.values()) {
            if (targetType.getType() == type) {
                return targetType.name();
            }
        }
        return LOG_TYPE_UNKNOWN.name();
    }
}
