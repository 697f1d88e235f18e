/*
 * Stand-in for the phone's FIDO daemon (AIDL vendor.oplus.hardware.fido.fidoca.IFidoDaemon,
 * service "vendor.oplus.hardware.fido.fidoca.IFidoDaemon/default"), which writes and verifies the
 * FIDO key in the secure world; here the binder interface with the members the app calls.
 * FidoDaemonService is the host's service behind it.
 */
package vendor.oplus.hardware.fido.fidoca;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IFidoDaemon extends IInterface {
    String DESCRIPTOR = "vendor.oplus.hardware.fido.fidoca.IFidoDaemon";

    /** 0 when the key got written. */
    int fidokey_write() throws RemoteException;

    /** 0 when the key verifies. */
    int fidokey_verify() throws RemoteException;

    /** 0 when the key is in. */
    int get_fidokey_status() throws RemoteException;

    abstract class Stub extends Binder implements IFidoDaemon {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object for a binder of this process; null for none. */
        public static IFidoDaemon asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IFidoDaemon ? (IFidoDaemon) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
