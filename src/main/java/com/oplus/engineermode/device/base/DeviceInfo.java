/*
 * Holds four strings for one device entry, each stored by its setter exactly as given, with no
 * check or copy; only manufacture and other info can be read back here, and a field never set
 * reads as null.
 */
package com.oplus.engineermode.device.base;

/**
 * One device entry of the HIDL device info, as DeviceManager parses it.
 */
public class DeviceInfo {
    private String mDeviceName;
    private String mDeviceVersion;
    private String mDeviceManufacture;
    private String mDeviceOtherInfo;

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    public void setDeviceVersion(String deviceVersion) {
        mDeviceVersion = deviceVersion;
    }

    /**
     * Returns null until setDeviceManufacture has run.
     */
    public String getDeviceManufacture() {
        return mDeviceManufacture;
    }

    public void setDeviceManufacture(String deviceManufacture) {
        mDeviceManufacture = deviceManufacture;
    }

    public String getDeviceOtherInfo() {
        return mDeviceOtherInfo;
    }

    public void setDeviceOtherInfo(String deviceOtherInfo) {
        mDeviceOtherInfo = deviceOtherInfo;
    }
}
