/*
 * Stand-in for the phone's secure element HAL (AIDL
 * vendor.oplus.hardware.secure_element.ISecureElement), which ciphers with keys held in the secure
 * element; here only the binder interface is kept, and no such service is registered on the host.
 */
package vendor.oplus.hardware.secure_element;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISecureElement extends IInterface {
    String DESCRIPTOR = "vendor.oplus.hardware.secure_element.ISecureElement";

    boolean is_device_locked() throws RemoteException;

    byte[] symmetric_crypto(byte[] data, byte[] key, int keyId, int mode) throws RemoteException;

    abstract class Stub extends Binder implements ISecureElement {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object for a binder of this process; null for none. A binder of another
         * process has no wire protocol here, so it also gives null.
         */
        public static ISecureElement asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ISecureElement) {
                return (ISecureElement) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
