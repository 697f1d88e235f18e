/*
 * Stand-in for the phone's secrecy state listener (android.secrecy.ISecrecyServiceReceiver), told
 * when the encryption state of log, app or adb changes; here only the binder interface is kept.
 */
package android.secrecy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface ISecrecyServiceReceiver extends IInterface {
    String DESCRIPTOR = "android.secrecy.ISecrecyServiceReceiver";

    void onSecrecyStateChanged(Map secrecyStateMap) throws RemoteException;

    abstract class Stub extends Binder implements ISecrecyServiceReceiver {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object for a binder of this process; null for none. A binder of another
         * process has no wire protocol here, so it also gives null.
         */
        public static ISecrecyServiceReceiver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ISecrecyServiceReceiver) {
                return (ISecrecyServiceReceiver) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
