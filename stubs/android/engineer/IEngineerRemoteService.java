/*
 * Stand-in for the phone's engineer shell interface (android.engineer.IEngineerRemoteService),
 * through which the system hands engineer shell commands to this app's service; here only the
 * binder interface is kept.
 */
package android.engineer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IEngineerRemoteService extends IInterface {
    String DESCRIPTOR = "android.engineer.IEngineerRemoteService";

    void sendCommand(IEngineerCommand command, IEngineerCommandCallback callback)
            throws RemoteException;

    abstract class Stub extends Binder implements IEngineerRemoteService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object for a binder of this process; null otherwise. */
        public static IEngineerRemoteService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IEngineerRemoteService) {
                return (IEngineerRemoteService) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
