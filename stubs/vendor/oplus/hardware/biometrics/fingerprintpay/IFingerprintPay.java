/*
 * Stand-in for the phone's fingerprint pay HAL (AIDL
 * vendor.oplus.hardware.biometrics.fingerprintpay.IFingerprintPay, service
 * "vendor.oplus.hardware.biometrics.fingerprintpay.IFingerprintPay/default"), which reports and
 * enables RPMB and keeps the IFAA key; here the binder interface with the members the app calls.
 * FingerprintPayService is the host's service behind it.
 */
package vendor.oplus.hardware.biometrics.fingerprintpay;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IFingerprintPay extends IInterface {
    String DESCRIPTOR = "vendor.oplus.hardware.biometrics.fingerprintpay.IFingerprintPay";

    /** 0 when the RPMB key is in. */
    int get_rpmb_state() throws RemoteException;

    /** 0 when RPMB is enabled. */
    int get_rpmb_enable_state() throws RemoteException;

    /** 0 when RPMB got enabled. */
    int enable_rpmb() throws RemoteException;

    /** 0 when the IFAA key is written; -1 where the device has no IFAA. */
    int get_ifaa_key_status() throws RemoteException;

    /** 0 when the IFAA key got written. */
    int ifaa_key_write() throws RemoteException;

    abstract class Stub extends Binder implements IFingerprintPay {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object for a binder of this process; null for none. */
        public static IFingerprintPay asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IFingerprintPay ? (IFingerprintPay) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
