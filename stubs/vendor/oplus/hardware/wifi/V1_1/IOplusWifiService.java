/*
 * Stand-in for the phone's Wi-Fi driver service (HIDL vendor.oplus.hardware.wifi@1.1::IOplusWifiService),
 * which runs driver and FTM commands and switches the driver's connection mode. Here the services a
 * HAL process registers with registerAsService are kept in a plain map, as the HIDL service manager
 * keeps them; getService throws NoSuchElementException, as HIDL does, while none is registered.
 * Results answer through the callbacks the caller passes.
 */
package vendor.oplus.hardware.wifi.V1_1;

import android.os.IHwBinder;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

public interface IOplusWifiService {
    String kInterfaceName = "vendor.oplus.hardware.wifi@1.1::IOplusWifiService";

    static IOplusWifiService getService() throws RemoteException {
        synchronized (Stub.SERVICES) {
            IOplusWifiService service = Stub.SERVICES.get("default");
            if (service == null) {
                throw new NoSuchElementException(kInterfaceName + "/default is not registered");
            }
            return service;
        }
    }

    boolean linkToDeath(IHwBinder.DeathRecipient recipient, long cookie) throws RemoteException;

    void executeDriverCommand(String command, executeDriverCommandCallback hidlCallback)
            throws RemoteException;

    void executeDriverCommandWithResult(String command,
            executeDriverCommandWithResultCallback hidlCallback) throws RemoteException;

    int changeConnectionMode(int mode) throws RemoteException;

    int resetConnectionMode() throws RemoteException;

    int setWifiSmartAntennaAction(int action) throws RemoteException;

    int setupFTMdaemon() throws RemoteException;

    int checkWiFiDriverStatus() throws RemoteException;

    void getFwStatus(getFwStatusCallback hidlCallback) throws RemoteException;

    /** Told the status (0 for success) and the output of the command. */
    @FunctionalInterface
    interface executeDriverCommandCallback {
        void onValues(int status, String result);
    }

    @FunctionalInterface
    interface executeDriverCommandWithResultCallback {
        void onValues(int status, String result);
    }

    /** Told the status (0 for success) and the firmware status text. */
    @FunctionalInterface
    interface getFwStatusCallback {
        void onValues(int status, String fwStatus);
    }

    abstract class Stub implements IOplusWifiService {
        private static final Map<String, IOplusWifiService> SERVICES = new HashMap<>();

        public final void registerAsService(String serviceName) throws RemoteException {
            synchronized (SERVICES) {
                SERVICES.put(serviceName, this);
            }
        }

        @Override
        public boolean linkToDeath(IHwBinder.DeathRecipient recipient, long cookie) {
            // a service of this process never dies before its callers
            return true;
        }
    }
}
