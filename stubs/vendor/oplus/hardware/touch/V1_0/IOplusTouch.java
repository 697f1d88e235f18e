/*
 * Stand-in for the phone's touch HAL (HIDL vendor.oplus.hardware.touch@1.0::IOplusTouch), which
 * reads and writes the touch panel's nodes; here the interface only, and no HIDL service runs on
 * the host, so getService finds none.
 */
package vendor.oplus.hardware.touch.V1_0;

import android.os.RemoteException;

public interface IOplusTouch {
    String kInterfaceName = "vendor.oplus.hardware.touch@1.0::IOplusTouch";

    /** No HAL service is registered on the host, so there is none to return. */
    static IOplusTouch getService(boolean retry) throws RemoteException {
        return null;
    }

    int isTouchNodeSupport(int touchId, int nodeFlag) throws RemoteException;

    String touchReadNodeFile(int touchId, int nodeFlag) throws RemoteException;

    int touchWriteNodeFile(int touchId, int nodeFlag, String info) throws RemoteException;
}
