/*
 * Reads and toggles a persistent system property that gates a voice keyword test mode; reads
 * default to false when it is unset, and writes go through SystemProperties.setAsSystemServer.
 */
package com.oplus.engineermode.aging.utils;

import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;

public class VoiceAgingUtils {

    private static final String TAG = "VoiceAgingUtils";
    private static final String PERSIST_SYS_VOICE_TEST_ENABLE = "persist.sys.com.oplus.ovoicemanager.test.keyword.enable";

    public static boolean isVoiceAgingModeEnable() {
        Log.i(TAG, "isVoiceAgingMode");
        return SystemProperties.getBoolean(PERSIST_SYS_VOICE_TEST_ENABLE, false);
    }

    public static void enableVoiceAgingMode() {
        Log.i(TAG, "enableVoiceAgingMode");
        // The value is written as the string "true" or "false", which is what getBoolean reads
        // back.
        SystemProperties.setAsSystemServer(PERSIST_SYS_VOICE_TEST_ENABLE, "true");
    }

    public static void disableVoiceAgingMode() {
        Log.i(TAG, "disableVoiceAgingMode");
        SystemProperties.setAsSystemServer(PERSIST_SYS_VOICE_TEST_ENABLE, "false");
    }
}
