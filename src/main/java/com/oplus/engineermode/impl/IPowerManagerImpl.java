package com.oplus.engineermode.impl;

import android.content.Context;
import android.os.IPowerManager;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.oplus.engineermode.utils.Log;

import java.util.Locale;

public class IPowerManagerImpl {
    private static final String TAG = "IPowerManagerImpl";

    /**
     * The binder is looked up again on every call. The result is null when no "power" service is
     * registered, which is why callers check it before use.
     */
    private static IPowerManager getPowerService() {
        return IPowerManager.Stub.asInterface(ServiceManager.getService("power"));
    }

    /**
     * Reboots the device.
     *
     * @param reason The reason for the reboot, or null if none.
     */
    public static void reboot(String reason) {
        try {
            IPowerManager powerManager = getPowerService();
            if (powerManager != null) {
                // No confirmation dialog is shown. Because wait is true, the call blocks while the
                // reboot proceeds.
                powerManager.reboot(false /* confirm */, reason, true /* wait */);
            } else {
                Log.e(TAG, "get power service failed");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "reboot failed, e = " + e.getMessage());
        }
    }

    /**
     * Set whether battery save mode should be on or off.
     *
     * @param mode True if battery save mode should be on, false if it should be off.
     * @return True if set battery save mode successfully, false otherwise.
     */
    public static boolean setPowerSaveModeEnabled(boolean mode) {
        try {
            IPowerManager powerManager = getPowerService();
            if (powerManager != null) {
                return powerManager.setPowerSaveModeEnabled(mode);
            } else {
                Log.e(TAG, "get power service failed");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "set power save mode failed, e = " + e.getMessage());
        }
        // A missing service and a failed remote call both end here, so callers see false in either
        // case.
        return false;
    }

    /**
     * Creates a new wake lock with the specified level and flags, whose tag is
     * prefixed with the package name of the context.
     *
     * @param context       The context.
     * @param levelAndFlags The desired level and/or flags in the low 16 bits.
     * @param tag           The tag appended to the package name.
     * @return the new wake lock.
     */
    public static PowerManager.WakeLock newWakeLock(Context context, int levelAndFlags,
            String tag) {
        final PowerManager powerManager = (PowerManager) context.getSystemService(
                Context.POWER_SERVICE);
        // The tag becomes "package:tag", for example "com.example:scan". Locale.US keeps the
        // formatting the same whatever the device locale.
        return powerManager.newWakeLock(levelAndFlags,
                String.format(Locale.US, "%s:%s", context.getPackageName(), tag));
    }

}
