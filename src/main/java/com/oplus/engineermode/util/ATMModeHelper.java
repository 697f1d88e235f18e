package com.oplus.engineermode.util;

import com.oplus.engineermode.impl.EngineerHidlHelper;

/**
 * The partitions' write protect, which the ATM (factory) mode turns off, read and restored
 * through the engineer HAL.
 */
public class ATMModeHelper {

    public static boolean isPartionWriteProtectDisabled() {
        return !EngineerHidlHelper.getPartionWriteProtectState();
    }

    public static boolean resetWriteProtectState() {
        return EngineerHidlHelper.setPartionWriteProtectState(true);
    }
}
