/*
 * Stand-in for the phone's transfer HAL callback (HIDL
 * vendor.oplus.hardware.transfer@1.0::ITransferCallback), through which the server's messages
 * reach the client; here the interface and its Stub base.
 */
package vendor.oplus.hardware.transfer.V1_0;

import android.os.RemoteException;

public interface ITransferCallback {
    String kInterfaceName = "vendor.oplus.hardware.transfer@1.0::ITransferCallback";

    boolean callbackToClient(String message) throws RemoteException;

    /** Base of the client's own callback object, called in this process. */
    abstract class Stub implements ITransferCallback {
    }
}
