/*
 * Stand-in for the phone's framework engineer service (the system service "engineer" behind
 * android.engineer.IOplusEngineerManager), which the framework always runs: it writes and reads
 * system properties as the system server (here the host's system properties, where the app reads
 * them), the engineer data records (the records of OplusEngineerManager, empty at start; the TP
 * calibration result (1000069) it hands to the engineer HAL registered by its name, whose records
 * the app reads it from, and keeps itself only while no HAL runs), and the
 * carrier version kept in the partition and in nvram (unset at start). Its black list of engineer
 * items (by type, the app's component names) and the boot image's watermark are what the host set:
 * at start no item is on the list and the boot image carries no watermark.
 */
package android.engineer;

import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;

import vendor.oplus.hardware.engineer.EngineerService;
import vendor.oplus.hardware.engineer.IEngineer;

import java.util.HashSet;
import java.util.Set;

public class OplusEngineerService extends IOplusEngineerManager.Stub {
    public static final String SERVICE_NAME = "engineer";
    /** The command of the TP calibration result, a record of the engineer HAL. */
    private static final int TP_CALI_RESULT = 1000069;

    private String mCarrierVersion;
    private byte[] mCarrierVersionNvram;
    private String mBootImgWaterMark;
    private final Set<String> mBlackList = new HashSet<>();

    @Override
    public synchronized String getCarrierVersion() {
        return mCarrierVersion;
    }

    @Override
    public synchronized boolean setCarrierVersion(String version) {
        mCarrierVersion = version;
        return true;
    }

    @Override
    public synchronized byte[] getCarrierVersionFromNvram() {
        return mCarrierVersionNvram == null ? null : mCarrierVersionNvram.clone();
    }

    @Override
    public synchronized boolean saveCarrierVersionToNvram(byte[] data) {
        mCarrierVersionNvram = data.clone();
        return true;
    }

    /** The watermark the boot image carries; null for none. */
    public synchronized void setBootImgWaterMark(String waterMark) {
        mBootImgWaterMark = waterMark;
    }

    @Override
    public synchronized String getBootImgWaterMark() {
        return mBootImgWaterMark;
    }

    @Override
    public byte[] readEngineerData(int cmd) {
        return OplusEngineerManager.readEngineerData(cmd);
    }

    @Override
    public boolean saveEngineerData(int cmd, byte[] data, int len) {
        IEngineer hal = cmd != TP_CALI_RESULT ? null : IEngineer.Stub.asInterface(
                ServiceManager.getService(EngineerService.SERVICE_NAME));
        if (hal != null) {
            try {
                return hal.saveEngineerData(cmd, data, len);
            } catch (RemoteException e) {
                return false;
            }
        }
        return OplusEngineerManager.saveEngineerData(cmd, data, len);
    }

    @Override
    public void setSystemProperties(String key, String value) {
        SystemProperties.set(key, value);
    }

    @Override
    public String getSystemProperties(String key, String def) {
        return SystemProperties.get(key, def);
    }

    /** Puts the item of this type (1: a component, "package/class") on the black list. */
    public synchronized void addEngineerItemToBlackList(int type, String appName) {
        mBlackList.add(type + ":" + appName);
    }

    @Override
    public synchronized boolean isEngineerItemInBlackList(int type, String appName) {
        return mBlackList.contains(type + ":" + appName);
    }
}
