/*
 * Controls the charger driver's OTG switch for USB tests and checks whether an attached USB disk
 * can be read. enableOtgSwitch and resetOtgSwitch must be called in balanced pairs. A static
 * counter tracks the active users, the first enable records the original switch state, and the
 * last reset restores it. The remaining methods read charger status values or inspect a mounted
 * volume.
 */
package com.oplus.engineermode.usb.base;

import android.content.Context;
import android.os.storage.DiskInfo;
import android.os.storage.StorageManager;
import android.os.storage.VolumeInfo;
import android.provider.Settings;

import com.oplus.engineermode.device.config.DevicesFeatureOptions;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.charge.utils.OplusChargerHelper;

import java.io.File;

public class OtgTestHelper {
    private static final String TAG = "OtgTestHelper";

    private static final String OTG_SWITCH_SETTING_KEY =
            "persist.sys.oplus.otg_support";
    /**
     * These fields are static and shared by every caller in the process, and they stay meaningful
     * only while enable and reset calls remain balanced.
     */
    private static boolean sOldOtgSwitchState = false;
    private static int sOtgSwitchCount = 0;

    public static int getOtgOnlineState() {
        return OplusChargerHelper.getPsyOtgOnline();
    }

    public static int getOtgOrientation() {
        return OplusChargerHelper.getPsyTypeOrientation();
    }

    public static void enableOtgSwitch(Context context) {
        // Only the first of several nested enables saves the original state, so later callers do
        // not overwrite it with the on state that an earlier caller caused.
        if (sOtgSwitchCount == 0) {
            sOldOtgSwitchState = isOtgEnabled();
            Log.i(TAG, "enableOtgSwitch sOldOtgSwitchState = " + sOldOtgSwitchState);
        }

        if (!isOtgEnabled()) {
            switchOtg(context, true);
        }

        sOtgSwitchCount++;
        Log.i(TAG, "sOtgSwitchCount = " + sOtgSwitchCount);
    }

    public static void resetOtgSwitch(Context context) {
        sOtgSwitchCount--;
        Log.i(TAG, "resetOtgSwitch otg_switch_count = " + sOtgSwitchCount);
        // OTG is turned off only when the last user leaves and it was off before. For example,
        // after two enables, only the second reset switches it off. With CC detection, it stays on
        // while bit 0 of the online state is set.
        if ((sOtgSwitchCount == 0) && !sOldOtgSwitchState && isOtgEnabled()) {
            if (DevicesFeatureOptions.isCCDetectSupport()) {
                if ((getOtgOnlineState() & 1) == 0) {
                    switchOtg(context, sOldOtgSwitchState);
                }
            } else {
                switchOtg(context, sOldOtgSwitchState);
            }
        }
    }

    /**
     * With CC detection, host mode needs bits 0 and 1 (a power value of 3 is true, 2 is false) and
     * device mode needs bit 1 only. Otherwise, any nonzero value counts as present.
     */
    public static boolean isDeviceExists(boolean hostMode, int power) {
        if (DevicesFeatureOptions.isCCDetectSupport()) {
            if (hostMode) {
                return ((power & 2) != 0
                        && (power & 1) != 0);
            } else {
                return ((power & 2) != 0);
            }
        } else {
            return power != 0;
        }
    }

    private static boolean isOtgEnabled() {
        return OplusChargerHelper.getPsyOtgSwitch() == 1;
    }

    private static void switchOtg(Context context, boolean otgEnable) {
        Log.i(TAG, "switchOtg : " + otgEnable);
        // The switch is written to both the driver node and the global setting.
        OplusChargerHelper.setPsyOtgSwitch(otgEnable ? "1" : "0");
        Settings.Global.putInt(context.getContentResolver(), OTG_SWITCH_SETTING_KEY,
                otgEnable ? 1 : 0);
    }

    /**
     * The test passes only for a mounted volume whose disk StorageManager finds, is USB, and whose
     * root lists at least one entry, so an empty stick fails.
     */
    public static boolean doDetectOtgStorage(Context context, VolumeInfo volume) {
        boolean testPass = false;
        if (volume != null && volume.getState() == VolumeInfo.STATE_MOUNTED) {
            Log.i(TAG, "doDetectOtgStorage path = " + volume.getPath());
            String diskId = volume.getDiskId();
            if (diskId == null) {
                return testPass;
            }
            StorageManager storageManager = (StorageManager) context
                    .getSystemService(Context.STORAGE_SERVICE);
            if (storageManager != null) {
                DiskInfo diskInfo = storageManager.findDiskById(diskId);
                if (diskInfo == null) {
                    return testPass;
                }
                if (diskInfo.isUsb()) {
                    testPass = !checkDirectoryIsEmpty(volume);
                }
            } else {
                Log.e(TAG, "invalid storageManager");
            }
        }
        return testPass;
    }

    private static boolean checkDirectoryIsEmpty(VolumeInfo volume) {
        File file = volume.getPath();
        // A volume with no path counts as empty, which makes the storage test fail.
        if (null == file) {
            return true;
        }
        Log.i(TAG, "current filepath : " + file.getPath());
        if (file.exists() && file.isDirectory()) {
            String[] fileLists = file.list();
            if (null != fileLists && fileLists.length > 0) {
                Log.i(TAG, "not empty, test pass!");
                return false;
            }
        }
        return true;
    }

}
