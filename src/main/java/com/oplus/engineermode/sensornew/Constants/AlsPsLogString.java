/*
 * Maps ambient-light and proximity log types to their integer codes. contains and getName look a
 * code up by scanning every value. An unlisted code reports false or the unknown entry's name; -1
 * matches the unknown entry itself.
 */
package com.oplus.engineermode.sensornew.Constants;

public enum AlsPsLogString {
    ALSPS_LOG_ENABLE_SCHED_DATA(1),
    ALSPS_LOG_ALGO_GET(5),
    ALSPS_LOG_PROX_CONDITION(18),
    ALSPS_LOG_LIGHT_PARAMETER(19),
    ALSPS_LOG_PROX_PARAMETER(20),
    LOG_TYPE_UNKNOWN(-1);

    private final int mType;

    AlsPsLogString(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public static boolean contains(int type) {
        for (AlsPsLogString targetType : AlsPsLogString.values()) {
            if (targetType.getType() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * For example, getName(20) returns "ALSPS_LOG_PROX_PARAMETER", and getName(2) returns
     * "LOG_TYPE_UNKNOWN".
     */
    public static String getName(int type) {
        for (AlsPsLogString targetType : AlsPsLogString.values()) {
            if (targetType.getType() == type) {
                return targetType.name();
            }
        }
        return LOG_TYPE_UNKNOWN.name();
    }
}
