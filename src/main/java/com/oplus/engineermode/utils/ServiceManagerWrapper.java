package com.oplus.engineermode.utils;

import android.os.IBinder;
import android.os.ServiceManager;

/**
 * Looks binder services up by name in the system service manager.
 */
public class ServiceManagerWrapper {

    /**
     * @return the service's binder, or null when no service of that name is registered.
     */
    public static IBinder getService(String name) {
        return ServiceManager.getService(name);
    }

    /**
     * @throws ServiceManager.ServiceNotFoundException when no service of that name is registered.
     */
    public static IBinder getServiceOrThrow(String name)
            throws ServiceManager.ServiceNotFoundException {
        return ServiceManager.getServiceOrThrow(name);
    }

    /**
     * Waits for a service declared in the device's VINTF manifest (an AIDL HAL such as
     * "android.hardware.vibrator.IVibrator/default"); null when it is not declared.
     */
    public static IBinder waitForDeclaredService(String name) {
        return ServiceManager.waitForDeclaredService(name);
    }
}
