/*
 * Reads and writes a preloader switch flag, stored as decimal text in an engineer data record
 * through EngineerHidlHelper. Both write methods store a single ASCII digit under the same record
 * id that the read method parses.
 */
package com.oplus.engineermode.usb.base;

import android.text.TextUtils;

import com.oplus.engineermode.impl.EngineerHidlHelper;
import com.oplus.engineermode.impl.OplusEngineerManager;
import com.oplus.engineermode.utils.EMLog;
import com.oplus.engineermode.utils.Log;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class PreloaderSwitch {
    private static final String TAG = "PreloaderSwitch";

    public static final int PRELOADER_SWITCH_OFF = 0;
    public static final int PRELOADER_SWITCH_ON = 1;
    public static final int PRELOADER_SWITCH_INVALID = -1;

    /**
     * Returns the stored integer as parsed, which can lie outside 0 and 1. A missing record, empty
     * text or non-numeric text gives PRELOADER_SWITCH_INVALID.
     */
    public static int getPreloaderSwitchStatus() {
        byte[] statusBytes =
                EngineerHidlHelper.readEngineerData(1000107);
        if (statusBytes != null) {
            Log.i(TAG, "status = " + Arrays.toString(statusBytes));
            String statusStr = OplusEngineerManager.transferByteArrayToString(statusBytes);
            if (!TextUtils.isEmpty(statusStr)) {
                try {
                    return Integer.parseInt(statusStr);
                } catch (NumberFormatException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }
        Log.e(TAG, "getPreloaderStatus failed");
        return PRELOADER_SWITCH_INVALID;
    }

    public static void enablePreloaderSwitch() {
        boolean ret;
        // The save result is only logged; to confirm the write, read getPreloaderSwitchStatus
        // back.
        byte[] switchMode = Integer.toString(1).getBytes(StandardCharsets.UTF_8);
        ret = EngineerHidlHelper.saveEngineerData(1000107,
                switchMode, switchMode.length);
        EMLog.d2("enablePreloader, ret = " + ret);
    }

    public static void disablePreloaderSwitch() {
        boolean ret;
        // This is the same record as enablePreloaderSwitch, holding the digit 0 as one UTF-8 byte.
        byte[] switchMode = Integer.toString(0).getBytes(StandardCharsets.UTF_8);
        ret = EngineerHidlHelper.saveEngineerData(1000107,
                switchMode, switchMode.length);
        EMLog.d2("disablePreloader, ret = " + ret);
    }
}
