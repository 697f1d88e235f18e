/*
 * Stand-in for the phone's secrecy service interface (android.secrecy.ISecrecyService, the binder
 * service "secrecy" that keeps a prototype phone's log, app and adb encrypted until it is
 * decrypted); here the binder interface, served on the host by LockedSecrecyService.
 */
package android.secrecy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISecrecyService extends IInterface {
    String DESCRIPTOR = "android.secrecy.ISecrecyService";

    boolean getSecrecyState(int type) throws RemoteException;

    boolean isKeyImported() throws RemoteException;

    void registerSecrecyServiceReceiver(ISecrecyServiceReceiver receiver) throws RemoteException;

    void unregisterSecrecyServiceReceiver(ISecrecyServiceReceiver receiver) throws RemoteException;

    abstract class Stub extends Binder implements ISecrecyService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object for a binder of this process; null for none. A binder of another
         * process has no wire protocol here, so it also gives null.
         */
        public static ISecrecyService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ISecrecyService) {
                return (ISecrecyService) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
