/*
 * Switches the USB configuration so that ADB is available, choosing an extended function set by
 * platform. The public enableAdbFunction decides whether extended functions apply. The private
 * overload then picks the function string, sets several persist properties, turns on the global
 * ADB setting if it is off and waits for sys.usb.config to list adb. Last, it writes the new
 * functions unless they already match the current value.
 */
package com.oplus.engineermode.util;

import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;

import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.ProjectFeatureOptions;
import com.oplus.engineermode.util.SystemProperties;

/**
 * usb config manager
 */
public class UsbConfigManager {
    private static final String TAG = "UsbConfigManager";
    private Context mContext;
    private static final String USB_CONFIG_PROPERTY = "sys.usb.config";
    private static final String USB_CONFIGFS_PROPERTY = "sys.usb.configfs";
    private static final String ADB_ACM_USB_CONFIG_PROPERTY = "adb,acm";
    private static final String ADM_ATM_USB_CONFIG_PROPERTY = "atm_gs0gs3";
    private static final String ADB_USB_CONFIG_PROPERTY = "adb";
    private static final String DIAG_ADB_USB_CONFIG_PROPERTY = "diag,adb";
    private static final String PROP_ATM_MODE = "ro.boot.atm";
    private static final String ATM_ENABLE = "enable";
    private static final String ATM_DISABLE = "disable";
    private static final String VENDOR_USB_PERSISTENT_CONFIG_PROPERTY = "vendor.oplus.engineer.usb.config";
    /**
     * Create an instance
     *
     * @param context usb context
     */
    public UsbConfigManager(Context context) {
        mContext = context;
    }

    /**
     * Returns true for null, or when the trimmed current sys.usb.config differs from functions as
     * a string. So "adb,diag" against "diag,adb" still counts as different.
     */
    private boolean needSetFunctions(String functions) {
        if (functions == null) {
            return true;
        }

        String currentFunction = SystemProperties.get(USB_CONFIG_PROPERTY, "");
        Log.i(TAG, "currentFunction is " + currentFunction);
        return !(functions.equals(currentFunction.trim()));
    }

    /**
     * Enable adb function
     *
     * @param force reset the usb config even if it is already set
     */
    public void enableAdbFunction(boolean force) {
        // On MTK, extended functions are used only when ro.boot.atm reads "enable", which defaults
        // to "disable" if unset; other platforms always use them.
        if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            boolean isATMEnable = ATM_ENABLE.equals(
                    SystemProperties.get(PROP_ATM_MODE, ATM_DISABLE));
            if (isATMEnable) {
                enableAdbFunction(true, force);
            } else {
                enableAdbFunction(false, force);
            }
        } else {
            enableAdbFunction(true, force);
        }
    }

    /**
     * Checks that function appears as a whole comma-separated item. In "diag,adb", "adb" starts at
     * index 5 after a comma and runs to the end, so the result is true. In "adbd", "adb" is
     * followed by 'd', so the result is false.
     */
    private boolean containsFunction(String functions, String function) {
        int index = functions.indexOf(function);
        if (index < 0) {
            return false;
        }
        if (index > 0 && functions.charAt(index - 1) != ',') {
            return false;
        }
        index += function.length();
        return index >= functions.length() || functions.charAt(index) == ',';
    }

    /**
     * Reads the named property up to five times, sleeping 200 ms after each miss, so it gives up
     * after about one second. Success means the value lists adb.
     */
    private boolean waitForState(String state) {
        // Wait for USB Config to reach the desired state.
        // Returns true if the state was reached, false otherwise.
        String value;
        value = null;
        for (int i = 0; i < 5; i++) {
            value = SystemProperties.get(state);
            if (containsFunction(value, ADB_USB_CONFIG_PROPERTY)) {
                Log.e(TAG, "waitForState(" + state + ") SUCCESSED: got " + value);
                return true;
            } else {
                SystemClock.sleep(200);
            }
        }

        Log.e(TAG, "waitForState(" + state + ") FAILED: got " + value);
        return false;
    }

    private void enableAdbFunction(boolean enableExtends, boolean force) {
        Log.i(TAG, "enableAdbFunction enableExtends=" + enableExtends + ", force=" + force);

        String newFunctions;
        // Extended on MTK means "atm_gs0gs3" when sys.usb.configfs is 1 and "adb,acm" otherwise.
        // Extended on other platforms means "diag,adb", and non-extended is plain "adb".
        if (enableExtends) {
            if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
                if (SystemProperties.getInt(USB_CONFIGFS_PROPERTY, 0) == 1) {
                    newFunctions = ADM_ATM_USB_CONFIG_PROPERTY;
                } else {
                    newFunctions = ADB_ACM_USB_CONFIG_PROPERTY;
                }
            } else {
                newFunctions = DIAG_ADB_USB_CONFIG_PROPERTY;
            }
        } else {
            newFunctions = ADB_USB_CONFIG_PROPERTY;
        }

        SystemProperties.setAsSystemServer("persist.sys.allcommode", "true");
        SystemProperties.setAsSystemServer("persist.sys.adb.engineermode", "0");
        SystemProperties.setAsSystemServer("persist.sys.oplus.usbactive", "true");
        Log.i(TAG, "switch setting adb_enable 0");
        // turn on adb_enabled first if it is off
        if (Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 0) {
            Log.i(TAG, "switch setting adb_enable");
            Settings.Global.putInt(mContext.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
            SystemClock.sleep(1000);
            waitForState(USB_CONFIG_PROPERTY);
        }

        if (force || needSetFunctions(newFunctions)) {
            // With force, the config is first set to "none" and given 200 ms. The write that
            // follows is then a change even if the same functions were already active.
            if (force) {
                SystemProperties.setAsSystemServer(USB_CONFIG_PROPERTY, "none");
                SystemClock.sleep(200);
            }
            SystemProperties.setAsSystemServer(VENDOR_USB_PERSISTENT_CONFIG_PROPERTY,
                    newFunctions);
            SystemProperties.setAsSystemServer(USB_CONFIG_PROPERTY, newFunctions);
        } else {
            Log.i(TAG, "no need to switch");
        }
    }
}
