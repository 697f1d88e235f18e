/*
 * Maps virtual sensor types to integer codes placed well apart from the small log codes in the
 * other enums. Lookups scan all values. Unmatched codes give false from contains or the unknown
 * entry's name from getName.
 */
package com.oplus.engineermode.sensornew.Constants;

public enum SensorAidlVirtualType {
    SPECTRUM_SN_TYPE(999997),
    SPECTRUM_WAVELENGTH_CALI_TYPE(999998),
    CALI_6000k_DATA_SENSOR_TYPE(999999),
    LOG_TYPE_UNKNOWN(-1);

    private final int mType;

    SensorAidlVirtualType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public static boolean contains(int type) {
        for (SensorAidlVirtualType targetType : SensorAidlVirtualType.values()) {
            if (targetType.getType() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * For example getName(999998) returns "SPECTRUM_WAVELENGTH_CALI_TYPE", and getName(1) returns
     * "LOG_TYPE_UNKNOWN".
     */
    public static String getName(int type) {
        for (SensorAidlVirtualType targetType : SensorAidlVirtualType.values()) {
            if (targetType.getType() == type) {
                return targetType.name();
            }
        }
        return LOG_TYPE_UNKNOWN.name();
    }
}
