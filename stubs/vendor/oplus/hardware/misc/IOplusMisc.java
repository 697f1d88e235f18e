/*
 * Stand-in for the phone's misc HAL (AIDL vendor.oplus.hardware.misc.IOplusMisc, service
 * "vendor.oplus.hardware.misc.IOplusMisc/default"), which reads and writes the vendor's device
 * nodes by device and node id; here the binder interface with the members the app calls.
 * MiscService is the host's service behind it.
 */
package vendor.oplus.hardware.misc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOplusMisc extends IInterface {
    String DESCRIPTOR = "vendor.oplus.hardware.misc.IOplusMisc";

    /** 1 when the device has the node. */
    int isMiscNodeSupport(int deviceId, int nodeFlag) throws RemoteException;

    String miscReadNodeFile(int deviceId, int nodeFlag) throws RemoteException;

    /** The count of characters written, or -1. */
    int miscWriteNodeFile(int deviceId, int nodeFlag, String info) throws RemoteException;

    boolean saveCalibrationData(int calibrationType, byte[] data, int length)
            throws RemoteException;

    abstract class Stub extends Binder implements IOplusMisc {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object for a binder of this process; null for none. */
        public static IOplusMisc asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IOplusMisc ? (IOplusMisc) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
