/*
 * Stand-in for the phone's cryptoeng HAL (HIDL vendor.oplus.hardware.cryptoeng@1.0::ICryptoeng),
 * which runs the cryptoeng commands (keys, RPMB, secure boot, device id) in the secure world. Here
 * the services a HAL process registers with registerAsService are kept in a plain map, as the HIDL
 * service manager keeps them; no HAL process runs on the host, so none is registered and
 * getService throws NoSuchElementException, as HIDL does for a service that is not there.
 */
package vendor.oplus.hardware.cryptoeng.V1_0;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

public interface ICryptoeng {
    String kInterfaceName = "vendor.oplus.hardware.cryptoeng@1.0::ICryptoeng";

    static ICryptoeng getService() throws RemoteException {
        synchronized (Stub.SERVICES) {
            ICryptoeng service = Stub.SERVICES.get("default");
            if (service == null) {
                throw new NoSuchElementException(kInterfaceName + "/default is not registered");
            }
            return service;
        }
    }

    ArrayList<Byte> cryptoeng_invoke_command(ArrayList<Byte> request) throws RemoteException;

    abstract class Stub implements ICryptoeng {
        private static final Map<String, ICryptoeng> SERVICES = new HashMap<>();

        public final void registerAsService(String serviceName) throws RemoteException {
            synchronized (SERVICES) {
                SERVICES.put(serviceName, this);
            }
        }
    }
}
