/*
 * Stand-in for the phone's display panel feature HAL (AIDL
 * vendor.oplus.hardware.displaypanelfeature.IDisplayPanelFeature), which reads and sets panel
 * features by feature id; here only the binder interface is kept, and no such service is
 * registered on the host.
 */
package vendor.oplus.hardware.displaypanelfeature;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IDisplayPanelFeature extends IInterface {
    String DESCRIPTOR = "vendor.oplus.hardware.displaypanelfeature.IDisplayPanelFeature";

    int getDisplayPanelFeatureValue(int featureId, int[] values) throws RemoteException;

    int setDisplayPanelFeatureValue(int featureId, int[] values) throws RemoteException;

    int getDisplayPanelInfo(int featureId, List<String> info) throws RemoteException;

    abstract class Stub extends Binder implements IDisplayPanelFeature {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object for a binder of this process; null for none. A binder of another
         * process has no wire protocol here, so it also gives null.
         */
        public static IDisplayPanelFeature asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IDisplayPanelFeature) {
                return (IDisplayPanelFeature) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
