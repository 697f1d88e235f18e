/*
 * Stand-in for the phone's fingerprint pay HAL service (the vendor process registered as
 * "vendor.oplus.hardware.biometrics.fingerprintpay.IFingerprintPay/default", serving its HIDL 1.0
 * interface too): the RPMB key's state and the IFAA key's state are what the host set (-1, not
 * reported, until then); RPMB's enable state is the phone's property
 * persist.vendor.rpmb.enable.state (1 enabled), which enable_rpmb sets. No key is made: a write
 * only marks the IFAA key written.
 */
package vendor.oplus.hardware.biometrics.fingerprintpay;

import android.os.SystemProperties;

public class FingerprintPayService extends IFingerprintPay.Stub
        implements vendor.oplus.hardware.biometrics.fingerprintpay.V1_0.IFingerprintPay {
    public static final String SERVICE_NAME =
            "vendor.oplus.hardware.biometrics.fingerprintpay.IFingerprintPay/default";
    private static final String RPMB_ENABLE_STATE = "persist.vendor.rpmb.enable.state";

    private int mRpmbState = -1;
    private int mIfaaKeyStatus = -1;

    /** The RPMB key's state the HAL reports: 0 when it is in. */
    public synchronized void setRpmbState(int state) {
        mRpmbState = state;
    }

    /** The IFAA key's state the HAL reports: 0 when written, -1 for a device without IFAA. */
    public synchronized void setIfaaKeyStatus(int status) {
        mIfaaKeyStatus = status;
    }

    @Override
    public synchronized int get_rpmb_state() {
        return mRpmbState;
    }

    @Override
    public int get_rpmb_enable_state() {
        return SystemProperties.getInt(RPMB_ENABLE_STATE, 0) == 1 ? 0 : 1;
    }

    @Override
    public int enable_rpmb() {
        SystemProperties.set(RPMB_ENABLE_STATE, "1");
        return 0;
    }

    @Override
    public synchronized int get_ifaa_key_status() {
        return mIfaaKeyStatus;
    }

    @Override
    public synchronized int ifaa_key_write() {
        if (mIfaaKeyStatus == -1) {
            return -1;
        }
        mIfaaKeyStatus = 0;
        return 0;
    }

    @Override
    public synchronized int ifaa_key_verify() {
        return mIfaaKeyStatus;
    }
}
