/*
 * Stand-in for the phone's panel colour calibration HAL (HIDL
 * vendor.display.PanelChaplin@1.0::IPanelChaplin); here the interface only, and no HIDL service
 * runs on the host, so getService finds none.
 */
package vendor.display.PanelChaplin.V1_0;

import android.os.RemoteException;

import java.util.ArrayList;

public interface IPanelChaplin {
    String kInterfaceName = "vendor.display.PanelChaplin@1.0::IPanelChaplin";

    /** No HAL service is registered on the host, so there is none to return. */
    static IPanelChaplin getService(boolean retry) throws RemoteException {
        return null;
    }

    int configureSet(int command, ArrayList<Integer> values) throws RemoteException;
}
