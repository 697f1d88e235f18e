/*
 * Stand-in for the phone's panel colour table HAL (AIDL
 * vendor.oplus.hardware.display.MixLut3D.IMixLut3D); here only the binder interface is kept, and
 * no such service is registered on the host.
 */
package vendor.oplus.hardware.display.MixLut3D;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMixLut3D extends IInterface {
    String DESCRIPTOR = "vendor.oplus.hardware.display.MixLut3D.IMixLut3D";

    int set(int displayId, int command) throws RemoteException;

    abstract class Stub extends Binder implements IMixLut3D {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object for a binder of this process; null for none. A binder of another
         * process has no wire protocol here, so it also gives null.
         */
        public static IMixLut3D asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IMixLut3D) {
                return (IMixLut3D) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
