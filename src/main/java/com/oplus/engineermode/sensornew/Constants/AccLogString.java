/*
 * Maps accelerometer log types to their integer codes. Lookups scan all values linearly. getName
 * falls back to the unknown entry's name, and contains(-1) is true because that entry itself
 * carries -1.
 */
package com.oplus.engineermode.sensornew.Constants;

public enum AccLogString {
    ACC_LOG_ENABLE_SCHED_DATA(5),
    ACC_LOG_STEP_COUNT(6),
    ACC_LOG_STEP_COUNT_AFTER_SLEEP(7),
    LOG_TYPE_UNKNOWN(-1);


    private final int mType;

    AccLogString(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public static boolean contains(int type) {
        for (AccLogString targetType : AccLogString.values()) {
            if (targetType.getType() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * For example getName(6) gives "ACC_LOG_STEP_COUNT", while an unlisted code such as 8 gives
     * "LOG_TYPE_UNKNOWN".
     */
    public static String getName(int type) {
        for (AccLogString targetType : AccLogString.values()) {
            if (targetType.getType() == type) {
                return targetType.name();
            }
        }
        return LOG_TYPE_UNKNOWN.name();
    }
}
