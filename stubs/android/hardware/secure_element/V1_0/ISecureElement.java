/*
 * Stand-in for the secure element HAL (HIDL android.hardware.secure_element@1.0::ISecureElement,
 * one instance per secure element such as "eSE2"), which android-all does not hold. Here the
 * instances a HAL process registers with registerAsService are kept in a plain map, as the HIDL
 * service manager keeps them; no HAL process runs on the host, so none is registered and
 * getService throws NoSuchElementException, as HIDL does for a service that is not there.
 */
package android.hardware.secure_element.V1_0;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

public interface ISecureElement {
    String kInterfaceName = "android.hardware.secure_element@1.0::ISecureElement";

    static ISecureElement getService(String serviceName, boolean retry) throws RemoteException {
        synchronized (Stub.SERVICES) {
            ISecureElement service = Stub.SERVICES.get(serviceName);
            if (service == null) {
                throw new NoSuchElementException(kInterfaceName + "/" + serviceName
                        + " is not registered");
            }
            return service;
        }
    }

    ArrayList<Byte> transmit(ArrayList<Byte> data) throws RemoteException;

    void openBasicChannel(ArrayList<Byte> aid, byte p2, openBasicChannelCallback hidlCallback)
            throws RemoteException;

    byte closeChannel(byte channelNumber) throws RemoteException;

    /** Told the select response and the status (0 for success) of openBasicChannel. */
    @FunctionalInterface
    interface openBasicChannelCallback {
        void onValues(ArrayList<Byte> selectResponse, byte status);
    }

    abstract class Stub implements ISecureElement {
        private static final Map<String, ISecureElement> SERVICES = new HashMap<>();

        public final void registerAsService(String serviceName) throws RemoteException {
            synchronized (SERVICES) {
                SERVICES.put(serviceName, this);
            }
        }
    }
}
