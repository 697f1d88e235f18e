/*
 * Stand-in for the chip vendor's log relay callback (HIDL
 * vendor.mediatek.hardware.log@1.0::ILogCallback), through which the server's messages reach the
 * client; here the interface and its Stub base.
 */
package vendor.mediatek.hardware.log.V1_0;

import android.os.RemoteException;

public interface ILogCallback {
    String kInterfaceName = "vendor.mediatek.hardware.log@1.0::ILogCallback";

    boolean callbackToClient(String message) throws RemoteException;

    /** Base of the client's own callback object, called in this process. */
    abstract class Stub implements ILogCallback {
    }
}
