/*
 * Stand-in for the phone's FIDO2 daemon (AIDL vendor.oplus.hardware.fido.fido2ca.IFidoDaemon,
 * service "vendor.oplus.hardware.fido.fido2ca.IFidoDaemon/default"), which writes and verifies the
 * FIDO2 key in the secure world; here the binder interface with the members the app calls.
 * Fido2DaemonService is the host's service behind it.
 */
package vendor.oplus.hardware.fido.fido2ca;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IFidoDaemon extends IInterface {
    String DESCRIPTOR = "vendor.oplus.hardware.fido.fido2ca.IFidoDaemon";

    /** 0 when the key got written. */
    int fido2key_write() throws RemoteException;

    /** 0 when the key verifies. */
    int fido2key_verify() throws RemoteException;

    /** 0 when the key is in. */
    int get_fido2key_status() throws RemoteException;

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
