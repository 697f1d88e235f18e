/*
 * Stand-in for the IFAA framework's manager (org.ifaa.android.manager.IFAAManager): it reports
 * the device model the host set, none (null) at start.
 */
package org.ifaa.android.manager;

public class IFAAManager {
    private static String sDeviceModel;

    /** The device model the manager reports from now on; null for none. */
    public static void setDeviceModel(String model) {
        sDeviceModel = model;
    }

    public String getDeviceModel() {
        return sDeviceModel;
    }
}
