/*
 * Stand-in for the phone's transfer HAL (HIDL vendor.oplus.hardware.transfer@1.0::ITransfer), a
 * message channel to a named server; here the interface only, and no HIDL service runs on the
 * host, so getService finds none.
 */
package vendor.oplus.hardware.transfer.V1_0;

import android.os.IHwBinder;
import android.os.RemoteException;

public interface ITransfer {
    String kInterfaceName = "vendor.oplus.hardware.transfer@1.0::ITransfer";

    /** No HAL service is registered on the host, so there is none to return. */
    static ITransfer getService(String serviceName) throws RemoteException {
        return null;
    }

    void setCallback(ITransferCallback callback) throws RemoteException;

    boolean sendToServer(String message) throws RemoteException;

    boolean linkToDeath(IHwBinder.DeathRecipient recipient, long cookie) throws RemoteException;
}
