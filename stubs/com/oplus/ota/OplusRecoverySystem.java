/*
 * Stand-in for the vendor's recovery system (com.oplus.ota.OplusRecoverySystem), whose
 * oplusInstallPackageSpecial hands an update package to recovery and reboots into it; here it keeps
 * the package it was asked to install (none at start) and asks the phone's power manager for the
 * recovery reboot.
 */
package com.oplus.ota;

import android.content.Context;
import android.os.PowerManager;

import java.io.File;

public class OplusRecoverySystem {
    private static volatile File sPackage;

    private OplusRecoverySystem() {
    }

    public static void oplusInstallPackageSpecial(Context context, File packageFile) {
        context.getSystemService(PowerManager.class).reboot(PowerManager.REBOOT_RECOVERY_UPDATE);
        sPackage = packageFile;
    }

    /** The package recovery was last handed, or null. */
    public static File getInstalledPackage() {
        return sPackage;
    }

    /** The host's start: no package handed yet. */
    public static void reset() {
        sPackage = null;
    }
}
