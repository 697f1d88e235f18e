/*
 * Sorts an integer MMI command into a category by range. Values up to 0xFFF are looked up by
 * reflection among the public int fields of a reserve class for that category, and larger values
 * are matched against fixed hex ranges, one per category. Each is* method is static and keeps no
 * state, so one value can be tested against every category. The network check skips the reserve
 * lookup.
 */
package com.oplus.engineermode.mmi.constants;

import com.oplus.engineermode.utils.Log;

import java.lang.reflect.Field;

/**
 * MMI command management class, used to judge the command type and define the command ranges
 */
public class MMICommandManager {
    private static final String TAG = "MMICommandManager";

    private static final int RESERVE_COMMAND_MAX = 0xFFF;
    private static final int ALL_COMMAND_MAX = -1;

    public static final int COMMON_COMMAND_BEGINNING = 0x1000;
    public static final int COMMON_COMMAND_MAX = 0x1FFFFF;

    public static final int MULTIMEDIA_COMMAND_BEGINNING = 0x300000;
    public static final int MULTIMEDIA_COMMAND_MAX = 0x3FFFFF;

    public static final int CONNECTIVITY_COMMAND_BEGINNING = 0x400000;
    public static final int CONNECTIVITY_COMMAND_MAX = 0x4FFFFF;

    public static final int CAMERA_COMMAND_BEGINNING = 0x200000;
    public static final int CAMERA_COMMAND_MAX = 0x2FFFFF;

    public static final int OPLUS_COMMAND_MAX = 0xFFFFFF;
    public static final int NETWORK_COMMAND_BEGINNING = 0x500000;
    public static final int NETWORK_COMMAND_MAX = 0x5FFFFF;

    public static final int ONE_PLUS_COMMAND_BEGINNING = 0x600000;
    public static final int ONE_PLUS_COMMAND_MAX = 0x6FFFFF;

    public static final int REAL_ME_COMMAND_BEGINNING = 0x700000;
    public static final int REAL_ME_COMMAND_MAX = 0x7FFFFF;

    /**
     * Returns true when which equals the value of any public field of the class; getInt(null)
     * reads static fields, and an access failure is logged and that field skipped.
     */
    private static boolean isReserveCommand(int which, Class<?> reserveCommandClass) {
        Field field[] = reserveCommandClass.getFields();
        if (field != null) {
            for (Field item : field) {
                item.setAccessible(true);
                try {
                    if (which == item.getInt(null)) {
                        return true;
                    }
                } catch (IllegalAccessException iae) {
                    Log.i(TAG, iae.getMessage());
                }
            }
        }
        return false;
    }

    public static boolean isCommonCommand(int which) {
        // Negative values also pass this check and go to the reserve lookup.
        if (which <= RESERVE_COMMAND_MAX)
            return isReserveCommand(which, ReserveCommonCommands.class);

        // Reached only above 0xFFF, so this accepts 0x1000 to 0x1FFFFF; for example 0x1300 is
        // common and 0x200000 is not.
        if (which <= COMMON_COMMAND_MAX) {
            return true;
        }

        return false;
    }

    public static boolean isMultimediaCommand(int which) {
        if (which <= RESERVE_COMMAND_MAX)
            return isReserveCommand(which, ReserveMultimediaCommands.class);

        // Values from 0x1000 to 0x2FFFFF fall through and return false.
        if (which >= MULTIMEDIA_COMMAND_BEGINNING && which <= MULTIMEDIA_COMMAND_MAX) {
            return true;
        }

        return false;
    }

    public static boolean isConnectivityCommand(int which) {
        if (which <= RESERVE_COMMAND_MAX)
            return isReserveCommand(which, ReserveConnectivityCommands.class);

        if (which >= CONNECTIVITY_COMMAND_BEGINNING && which <= CONNECTIVITY_COMMAND_MAX) {
            return true;
        }

        return false;
    }

    public static boolean isCameraCommand(int which) {
        if (which <= RESERVE_COMMAND_MAX)
            return isReserveCommand(which, ReserveCameraCommands.class);

        if (which >= CAMERA_COMMAND_BEGINNING && which <= CAMERA_COMMAND_MAX) {
            return true;
        }

        return false;
    }

    public static boolean isNetworkCommand(int commandIndex) {
        // With no reserve lookup, any value up to 0xFFF returns false here.
        return commandIndex >= NETWORK_COMMAND_BEGINNING && commandIndex <= NETWORK_COMMAND_MAX;
    }

}
