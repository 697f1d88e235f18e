/*
 * Stand-in for the phone's project HAL (AIDL
 * vendor.oplus.hardware.stability.oplus_project.IOplusProject), which reads board facts and keeps
 * the aging records in a reserved partition; here only the binder interface is kept, and no such
 * service is registered on the host.
 */
package vendor.oplus.hardware.stability.oplus_project;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOplusProject extends IInterface {
    String DESCRIPTOR = "vendor.oplus.hardware.stability.oplus_project.IOplusProject";

    int get_rf_type() throws RemoteException;

    int[] readAgingData(int index) throws RemoteException;

    boolean saveAgingData(int index, int[] buffer, int type) throws RemoteException;

    boolean set_shutdown_detect(String status) throws RemoteException;

    abstract class Stub extends Binder implements IOplusProject {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object for a binder of this process; null for none. A binder of another
         * process has no wire protocol here, so it also gives null.
         */
        public static IOplusProject asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IOplusProject) {
                return (IOplusProject) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
