package com.oplus.engineermode.core.sdk.mmi.constants;

import com.oplus.engineermode.utils.Log;

import java.lang.reflect.Field;

/**
 * MMICommandManager is a util class for operating commands, all command related methods are written
 * here.
 */
public class MMICommandManager {
    private static final String TAG = "MMICommandManager";

    /**
     * Each category owns a block starting at its BEGINNING. Common starts at 0x1000, directly
     * after the reserved range 0 to 0xFFF.
     */
    public static final int COMMON_COMMAND_BEGINNING = 0x1000;
    public static final int COMMON_COMMAND_MAX = 0x1FFFFF;

    public static final int CAMERA_COMMAND_BEGINNING = 0x200000;
    public static final int CAMERA_COMMAND_MAX = 0x2FFFFF;

    public static final int MULTIMEDIA_COMMAND_BEGINNING = 0x300000;
    public static final int MULTIMEDIA_COMMAND_MAX = 0x3FFFFF;

    public static final int CONNECTIVITY_COMMAND_BEGINNING = 0x400000;
    public static final int CONNECTIVITY_COMMAND_MAX = 0x4FFFFF;

    public static final int NETWORK_COMMAND_BEGINNING = 0x500000;
    public static final int NETWORK_COMMAND_MAX = 0x5FFFFF;

    public static final int ONE_PLUS_COMMAND_BEGINNING = 0x600000;
    public static final int ONE_PLUS_COMMAND_MAX = 0x6FFFFF;

    public static final int REAL_ME_COMMAND_BEGINNING = 0x700000;
    public static final int REAL_ME_COMMAND_MAX = 0x7FFFFF;

    public static final int OPLUS_COMMAND_MAX = 0xFFFFFF;

    private static final int ALL_COMMAND_MAX = -1;

    private static final int RESERVE_COMMAND_MAX = 0xFFF;

    /**
     * True when any public field of cls, including inherited public fields, holds exactly this int
     * value.
     */
    private static boolean isReserveCommand(int reserve, Class<?> cls) {
        Field[] fields = cls.getFields();
        if (fields != null) {
            for (Field field : fields) {
                field.setAccessible(true);
                try {
                    int temp = field.getInt(null);
                    if (reserve == temp) {
                        return true;
                    }
                } catch (IllegalAccessException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }
        return false;
    }

    /**
     * Is common commands.
     *
     * @param commandIndex Check whether the command index belongs to the common command category.
     * @return Check results.
     */
    public static boolean isCommonCommand(int commandIndex) {
        boolean isCommand;
        // Indexes at or below 0xFFF count only if listed in the category's reserve class. Negative
        // values land here too, so -1 is checked against the reserve list.
        if (commandIndex <= RESERVE_COMMAND_MAX) {
            isCommand = isReserveCommand(commandIndex, ReserveCommonCommands.class);
        } else {
            // There is no lower-bound test here, because this branch is reached only above 0xFFF.
            // The effective range is 0x1000 to 0x1FFFFF.
            isCommand = commandIndex <= COMMON_COMMAND_MAX;
        }
        return isCommand;
    }

    /**
     * Is camera commands.
     *
     * @param commandIndex Check whether the command index belongs to the camera command category.
     * @return Check results.
     */
    public static boolean isCameraCommand(int commandIndex) {
        boolean isCommand;
        if (commandIndex <= RESERVE_COMMAND_MAX) {
            isCommand = isReserveCommand(commandIndex, ReserveCameraCommands.class);
        } else {
            isCommand = commandIndex >= CAMERA_COMMAND_BEGINNING
                    && commandIndex <= CAMERA_COMMAND_MAX;
        }
        return isCommand;
    }

    /**
     * Is connectivity commands.
     *
     * @param commandIndex Check whether the command index belongs to the connectivity command category.
     * @return Check results.
     */
    public static boolean isConnectivityCommand(int commandIndex) {
        boolean isCommand;
        if (commandIndex <= RESERVE_COMMAND_MAX) {
            isCommand = isReserveCommand(commandIndex, ReserveConnectivityCommands.class);
        } else {
            isCommand = commandIndex >= CONNECTIVITY_COMMAND_BEGINNING
                    && commandIndex <= CONNECTIVITY_COMMAND_MAX;
        }
        return isCommand;
    }

    /**
     * Is multimedia commands.
     *
     * @param commandIndex Check whether the command index belongs to the multimedia command category.
     * @return Check results.
     */
    public static boolean isMultimediaCommand(int commandIndex) {
        boolean isCommand;
        if (commandIndex <= RESERVE_COMMAND_MAX) {
            isCommand = isReserveCommand(commandIndex, ReserveMultimediaCommands.class);
        } else {
            isCommand = commandIndex >= MULTIMEDIA_COMMAND_BEGINNING
                    && commandIndex <= MULTIMEDIA_COMMAND_MAX;
        }
        return isCommand;
    }

    /**
     * Is network commands.
     *
     * @param commandIndex Check whether the command index belongs to the network command category.
     * @return Check results.
     */
    public static boolean isNetworkCommand(int commandIndex) {
        // Network has no reserve list, so an index at or below 0xFFF is never a network command.
        return commandIndex >= NETWORK_COMMAND_BEGINNING && commandIndex <= NETWORK_COMMAND_MAX;
    }

}
