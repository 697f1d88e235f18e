/*
 * Stand-in for the phone's display panel feature HAL (HIDL
 * vendor.oplus.hardware.displaypanelfeature@1.0), which reads and sets panel features by feature
 * id; here the interface only, and no HIDL service runs on the host, so getService finds none.
 */
package vendor.oplus.hardware.displaypanelfeature.V1_0;

import android.os.RemoteException;

import java.util.ArrayList;

public interface IDisplayPanelFeature {
    String kInterfaceName = "vendor.oplus.hardware.displaypanelfeature@1.0::IDisplayPanelFeature";

    @FunctionalInterface
    interface getDisplayPanelFeatureValueCallback {
        void onValues(int ret, ArrayList<Integer> values);
    }

    @FunctionalInterface
    interface getDisplayPanelInfoCallback {
        void onValues(int ret, ArrayList<String> info);
    }

    /** No HAL service is registered on the host, so there is none to return. */
    static IDisplayPanelFeature getService() throws RemoteException {
        return null;
    }

    void getDisplayPanelFeatureValue(int featureId, getDisplayPanelFeatureValueCallback callback)
            throws RemoteException;

    void getDisplayPanelInfo(int featureId, getDisplayPanelInfoCallback callback)
            throws RemoteException;

    int setDisplayPanelFeatureValue(int featureId, ArrayList<Integer> values)
            throws RemoteException;
}
