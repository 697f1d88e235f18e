/*
 * Shared constants for the network manual tests: phone, slot and subscription ids, the Bundle keys
 * under which radio-manager parameters travel, and the result codes a radio-manager reply carries
 * under the "result" key. The one method, isResultOk, reads that code back out of a reply Bundle.
 */
package com.oplus.engineermode.network.manualtest;

import android.os.Bundle;

public class EngineerNetworkUtils {
    public static final boolean DEBUG_FLAG = true;

    public static final int DEFAULT_PHONE_ID = -1;
    public static final int INVALID_SUB_ID = -1;
    public static final int SLOT0_ID = 0;
    public static final int SLOT1_ID = 1;
    public static final int SUB0 = 0;
    public static final int SUB1 = 1;

    /**
     * All RADIOMANAGER util parameter keys
     */
    public static final String PARAMETER_KEY_BOOLEAN = "keyBoolean";
    public static final String PARAMETER_KEY_BYTE = "keyByte";
    public static final String PARAMETER_KEY_INT = "keyInt";
    public static final String PARAMETER_KEY_STRING = "keyString";
    public static final String PARAMETER_KEY_BYTE_ARRAY = "keyByteArray";
    public static final String PARAMETER_KEY_INT_ARRAY = "keyIntArray";
    public static final String PARAMETER_KEY_STRING_ARRAYE = "keyStringArray";
    public static final String PARAMETER_KEY_LONG = "keyLong";
    public static final String PARAMETER_KEY_LONG_ARRAY = "keyLongArray";
    public static final String PARAMETER_KEY_SLOTID = "slotId";
    public static final String PARAMETER_KEY_OBJECT = "keyObject";
    public static final String PARAMETER_KEY_ARRAY_OBJECT = "keyObjectArray";


    /**
     * Bundle key whose int value is one of the RADIO_MANAGER_RESULT_* codes below; the codes jump
     * from 3 to 10, so they do not form a continuous range.
     */
    public static final String RADIO_MANAGER_RESULT = "result";
    public static final int RADIO_MANAGER_RESULT_OK = 0;
    public static final int RADIO_MANAGER_RESULT_ERROR = 1;
    public static final int RADIO_MANAGER_RESULT_NOT_SUPPORT = 2;
    public static final int RADIO_MANAGER_RESULT_EFS_FILE_NOT_FOUND = 3;
    public static final int RADIO_MANAGER_RESULT_TIMEOUT = 10;
    public static final int RADIO_MANAGER_RESULT_INTERNAL_ERROR = 11;

    /**
     * Bundle.getInt returns 0 for a missing key, and 0 equals RADIO_MANAGER_RESULT_OK, so a Bundle
     * with no "result" entry also counts as success; a null bundle throws.
     */
    public static boolean isResultOk(Bundle bundle) {
        return bundle.getInt(RADIO_MANAGER_RESULT) == RADIO_MANAGER_RESULT_OK;
    }
}
