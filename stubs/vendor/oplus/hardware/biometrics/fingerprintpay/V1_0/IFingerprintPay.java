/*
 * Stand-in for the phone's fingerprint pay HAL's HIDL interface
 * (vendor.oplus.hardware.biometrics.fingerprintpay@1.0::IFingerprintPay), which the app reaches
 * when the AIDL service is absent, and on which it looks up the IFAA key's verify. No HAL process
 * registers the HIDL service on the host: getService throws NoSuchElementException, as HIDL does
 * for a service that is not there. FingerprintPayService serves this interface beside its AIDL one.
 */
package vendor.oplus.hardware.biometrics.fingerprintpay.V1_0;

import android.os.RemoteException;

import java.util.NoSuchElementException;

public interface IFingerprintPay {
    String kInterfaceName = "vendor.oplus.hardware.biometrics.fingerprintpay@1.0::IFingerprintPay";

    static IFingerprintPay getService() throws RemoteException {
        throw new NoSuchElementException(kInterfaceName + "/default is not registered");
    }

    /** 0 when the IFAA key verifies. */
    int ifaa_key_verify() throws RemoteException;
}
