/*
 * Names the film states that are reported as integer codes, each constant holding its code, and
 * turns a code back into a constant name.
 */
package com.oplus.engineermode.misc.sdk.constants;

public enum ColorCtrlType {
    LIGHT_COLOR(0),
    COLOR(1),
    TRANSPARENT(2),
    OPEN_CIRCUIT(3),
    SHORT_CIRCUIT(4),
    UNKNOWN(0xFF);

    private int mType;

    ColorCtrlType(int type) {
        mType = type;
    }

    /**
     * Linear search over all constants; it is true only for the codes 0 to 4 and 0xFF.
     */
    public static boolean contains(int result) {
        ColorCtrlType[] colorCtrlTypes = ColorCtrlType.values();
        for (ColorCtrlType colorCtrlType : colorCtrlTypes) {
            if (colorCtrlType.getType() == result) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any code without a constant, such as 7, maps to the name of UNKNOWN rather than null, so
     * callers can display the result directly.
     */
    public static String getName(int result) {
        for (ColorCtrlType type : ColorCtrlType.values()) {
            if (type.getType() == result) {
                return type.name();
            }
        }
        return ColorCtrlType.UNKNOWN.name();
    }

    public int getType() {
        return mType;
    }
}
