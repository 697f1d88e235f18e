/*
 * Shared constants for the RF library. These are Bundle keys for request parameters, slot and
 * subscription ids, and the result codes that replies store under RADIO_MANAGER_RESULT. isResultOk
 * reads that code back out of a reply Bundle.
 */
package com.oplus.rftoolkitlib.util;

import android.os.Bundle;

public class EngineerRfUtils {
    public static final boolean DEBUG_FLAG = true;

    public static final String PARAMETER_KEY_BOOLEAN = "keyBoolean";
    public static final String PARAMETER_KEY_INT = "keyInt";
    public static final String PARAMETER_KEY_LONG = "keyLong";
    public static final String PARAMETER_KEY_BYTE = "keyByte";
    public static final String PARAMETER_KEY_STRING = "keyString";
    public static final String PARAMETER_KEY_OBJECT = "keyObject";
    public static final String PARAMETER_KEY_SLOTID = "slotId";
    public static final String PARAMETER_KEY_BYTE_ARRAY = "keyByteArray";
    public static final String PARAMETER_KEY_INT_ARRAY = "keyIntArray";
    public static final String PARAMETER_KEY_LONG_ARRAY = "keyLongArray";
    public static final String PARAMETER_KEY_STRING_ARRAYE = "keyStringArray";
    public static final String PARAMETER_KEY_ARRAY_OBJECT = "keyObjectArray";

    /** Invalid sub ID. */
    public static final int INVALID_SUB_ID = -1;
    public static final int DEFAULT_PHONE_ID = -1;
    public static final int SLOT0_ID = 0;
    public static final int SLOT1_ID = 1;
    /** Sub Id for sub 0. */
    public static final int SUB0 = 0;
    /** Sub Id for sub 1. */
    public static final int SUB1 = 1;

    // ============================================== RadioManager Result Code ===============
    public static final String RADIO_MANAGER_RESULT = "result";
    /**
     * Only this code counts as success in isResultOk. All other codes, such as ERROR (1) or
     * NOT_SUPPORT (2), count as failure.
     */
    public static final int RADIO_MANAGER_RESULT_OK = 0;
    public static final int RADIO_MANAGER_RESULT_ERROR = 1;
    public static final int RADIO_MANAGER_RESULT_NOT_SUPPORT = 2;
    public static final int RADIO_MANAGER_RESULT_EFS_FILE_NOT_FOUND = 3;
    public static final int RADIO_MANAGER_RESULT_TIMEOUT = 10;
    public static final int RADIO_MANAGER_RESULT_INTERNAL_ERROR = 11;

    // ======================= Helper functions ====================================
    public static boolean isResultOk(Bundle bundle) {
        // Bundle.getInt returns 0 for an absent key, and 0 equals RADIO_MANAGER_RESULT_OK. So a
        // bundle without a result entry reads as success. The bundle itself must be non-null.
        int result = bundle.getInt(RADIO_MANAGER_RESULT);
        return (result == RADIO_MANAGER_RESULT_OK);
    }

}
