/*
 * Stand-in for the chip vendor's log relay HAL (HIDL vendor.mediatek.hardware.log@1.0::ILog), a
 * message channel to a named server; here the interface only, and no HIDL service runs on the
 * host, so getService finds none.
 */
package vendor.mediatek.hardware.log.V1_0;

import android.os.IHwBinder;
import android.os.RemoteException;

public interface ILog {
    String kInterfaceName = "vendor.mediatek.hardware.log@1.0::ILog";

    /** No HAL service is registered on the host, so there is none to return. */
    static ILog getService(String serviceName) throws RemoteException {
        return null;
    }

    void setCallback(ILogCallback callback) throws RemoteException;

    boolean sendToServer(String message) throws RemoteException;

    boolean linkToDeath(IHwBinder.DeathRecipient recipient, long cookie) throws RemoteException;
}
