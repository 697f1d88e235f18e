/*
 * Stand-in for the phone's touch HAL (AIDL vendor.oplus.hardware.touch.IOplusTouch, service
 * "vendor.oplus.hardware.touch.IOplusTouch/default"), which reads and writes the nodes of each
 * touch panel's driver; here the binder interface with the members the app calls. TouchService
 * is the host's idle service behind it.
 */
package vendor.oplus.hardware.touch;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOplusTouch extends IInterface {
    String DESCRIPTOR = "vendor.oplus.hardware.touch.IOplusTouch";

    /** 1 when the panel's driver has that node. */
    int isTouchNodeSupport(int touchId, int nodeFlag) throws RemoteException;

    String touchReadNodeFile(int touchId, int nodeFlag) throws RemoteException;

    /** The count of bytes written, or -1. */
    int touchWriteNodeFile(int touchId, int nodeFlag, String info) throws RemoteException;

    abstract class Stub extends Binder implements IOplusTouch {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object for a binder of this process; null for none. */
        public static IOplusTouch asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IOplusTouch ? (IOplusTouch) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
