package com.oplus.engineermode.impl;

import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.ReflectionHelper;

/**
 * Reads and clears the critical data records (numbered entries the bootloader, OTA and aging
 * runs leave in the reserve partition) through the vendor framework class
 * android.os.OplusManager, reached by name. Where it is missing, reads give null and clears do
 * nothing.
 */
public class OplusManagerHelper {
    private static final String TAG = "OplusManagerHelper";
    private static final String CLASS_OPLUS_MANAGER = "android.os.OplusManager";
    private static final int DEFAULT_RECORD_LENGTH = 512;

    /**
     * @param id     record number
     * @param length bytes to read
     * @return the record's text, or null when it cannot be read
     */
    public static String readCriticalData(int id, int length) {
        Object result = ReflectionHelper.callDeclaredMethod(null, CLASS_OPLUS_MANAGER,
                "readCriticalData", new Class<?>[]{int.class, int.class},
                new Object[]{id, length});
        return result instanceof String ? (String) result : null;
    }

    /**
     * Reads a record that holds a decimal number.
     *
     * @return the number, or 0 when the record is missing or not a number
     */
    public static int readCriticalData(int id) {
        String value = readCriticalData(id, DEFAULT_RECORD_LENGTH);
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            Log.i(TAG, "record " + id + " is not a number: " + value);
            return 0;
        }
    }

    /**
     * Reads raw text of the log partition.
     *
     * @return the text read, or null when it cannot be read
     */
    public static String readRawPartition(int offset, int size) {
        Object result = ReflectionHelper.callDeclaredMethod(null, CLASS_OPLUS_MANAGER,
                "readRawPartition", new Class<?>[]{int.class, int.class},
                new Object[]{offset, size});
        return result instanceof String ? (String) result : null;
    }

    /**
     * Clears one record in the cache; syncCacheToEmmc writes the change out.
     */
    public static void cleanItem(int id) {
        Object result = ReflectionHelper.callDeclaredMethod(null, CLASS_OPLUS_MANAGER,
                "cleanItem", new Class<?>[]{int.class}, new Object[]{id});
        Log.i(TAG, "cleanItem " + id + " = " + result);
    }

    public static void syncCacheToEmmc() {
        Object result = ReflectionHelper.callDeclaredMethod(null, CLASS_OPLUS_MANAGER,
                "syncCacheToEmmc", null, null);
        Log.i(TAG, "syncCacheToEmmc = " + result);
    }
}
