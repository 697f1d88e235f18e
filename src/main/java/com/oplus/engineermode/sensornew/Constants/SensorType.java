/*
 * Maps sensor kinds to integer codes. The codes are not in ascending order (19 is declared before
 * 16), which does not matter because every lookup compares codes across all values rather than
 * relying on position. Unlisted codes report false from contains or "SENSOR_TYPE_UNKNOWN" from
 * getName.
 */
package com.oplus.engineermode.sensornew.Constants;

public enum SensorType {

    SENSOR_TYPE_ACCELEROMETER(1),
    SENSOR_TYPE_MAGNETIC_FIELD(2),
    SENSOR_TYPE_GYROSCOPE(4),
    SENSOR_TYPE_LIGHT(5),
    SENSOR_TYPE_RGB(6),
    SENSOR_TYPE_FLICKER(7),
    SENSOR_TYPE_PROXIMITY(8),
    SENSOR_TYPE_STEP_COUNTER(19),
    SENSOR_TYPE_SAR(16),
    SENSOR_TYPE_HALL_EFFECT(20),
    SENSOR_TYPE_ANGEL_HALL(21),
    SENSOR_TYPE_HINGE_DETECT(22),
    SENSOR_TYPE_UNKNOWN(-1);

    private final int mType;

    SensorType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    /**
     * Also returns true for -1, because SENSOR_TYPE_UNKNOWN is itself declared with that code.
     */
    public static boolean contains(int type) {
        for (SensorType targetType : SensorType.values()) {
            if (targetType.getType() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * For example getName(8) returns "SENSOR_TYPE_PROXIMITY", while getName(3), which no entry
     * uses, returns "SENSOR_TYPE_UNKNOWN".
     */
    public static String getName(int type) {
        for (SensorType targetType : SensorType.values()) {
            if (targetType.getType() == type) {
                return targetType.name();
            }
        }
        return SENSOR_TYPE_UNKNOWN.name();
    }
}
