/*
 * Stand-in for the phone's engineer HAL (AIDL vendor.oplus.hardware.engineer.IEngineer, service
 * "vendor.oplus.hardware.engineer.IEngineer/default"), which holds the engineer data blocks, the
 * persist data, the device info of the boards and reads vendor files; here the binder interface
 * with the members the app calls. EngineerService is the host's idle service behind it.
 */
package vendor.oplus.hardware.engineer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IEngineer extends IInterface {
    String DESCRIPTOR = "vendor.oplus.hardware.engineer.IEngineer";

    byte[] readEngineerData(int engineerIndex) throws RemoteException;

    boolean saveEngineerData(int engineerIndex, byte[] data, int dataLength) throws RemoteException;

    byte[] getProductLineTestResult() throws RemoteException;

    boolean resetProductLineTestResult() throws RemoteException;

    String queryDeviceInfo() throws RemoteException;

    String[] listEngineerPersistData(String namespace) throws RemoteException;

    String queryEngineerPersistData(String namespace, String name) throws RemoteException;

    boolean saveEngineerPersistData(String namespace, String name, String value)
            throws RemoteException;

    boolean clearEngineerPersistData(String namespace, String name) throws RemoteException;

    byte[] readVendorFile(String path) throws RemoteException;

    /** Writes a vendor file; the number of bytes written, -1 on failure. */
    int saveDataToVendorFile(String path, byte[] data, boolean isFactoryData)
            throws RemoteException;

    /** Writes length bytes of data at offset of a file or node, cutting it there when isTrunc. */
    int writeData(String path, int offset, boolean isTrunc, int length, byte[] data)
            throws RemoteException;

    /** Runs the linear vibrator once. */
    void startVibrate(int timeout, int amplitude, int f0) throws RemoteException;

    /** Runs the linear vibrator's aging vibration. */
    void startAgeVibrate(int timeout, int amplitude) throws RemoteException;

    /** The vibrator's impedance as its driver node reads. */
    StringResult getImpedance() throws RemoteException;

    /** A vibrator calibration node ("ram_test", "f0", ...) as it reads. */
    StringResult getVibratorCalibrateResult(String name) throws RemoteException;

    /** Writes a vibrator calibration node; 0 on success. */
    int setVibratorCalibrateData(String name, int value) throws RemoteException;

    /** The HAL's reply of a node read: its status and text. */
    class StringResult {
        public int ret;
        public String result;

        public StringResult(int ret, String result) {
            this.ret = ret;
            this.result = result;
        }
    }

    /** The modem's RF cable (antenna) status, as its driver reports: one field per antenna. */
    StatusResult getQcRfCableStatus() throws RemoteException;

    /** The HAL's reply of a status read: its status code and text. */
    class StatusResult {
        public int ret;
        public String status;

        public StatusResult(int ret, String status) {
            this.ret = ret;
            this.status = status;
        }
    }

    boolean getPartionWriteProtectState() throws RemoteException;

    boolean setPartionWriteProtectState(boolean isOpen) throws RemoteException;

    /** A MediaTek modem's SWTP (antenna) status, one field per antenna, as getQcRfCableStatus. */
    StatusResult getMtkSwtpStatus() throws RemoteException;

    /** 1 when a file system is mounted at the mount point, else 0. */
    int queryMountPointMounted(String mountPoint) throws RemoteException;

    abstract class Stub extends Binder implements IEngineer {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object for a binder of this process; null for none. A binder of another
         * process has no wire protocol here, so it also gives null.
         */
        public static IEngineer asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IEngineer) {
                return (IEngineer) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /** length bytes at offset of a file: ret the count read (0 at its end, negative for no file). */
    DataResult readData(String path, int offset, int length) throws RemoteException;

    /** The HAL's reply of a file read: its count and the bytes read. */
    class DataResult {
        public int ret;
        public byte[] data;

        public DataResult(int ret, byte[] data) {
            this.ret = ret;
            this.data = data;
        }
    }
}
