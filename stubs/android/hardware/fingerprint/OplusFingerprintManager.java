/*
 * Stand-in for the phone's vendor fingerprint manager
 * (android.hardware.fingerprint.OplusFingerprintManager), which passes engineering commands to the
 * fingerprint sensor and reports back through callbacks; the app reaches these members by
 * reflection. Here the callbacks are kept in plain fields, and the host has no fingerprint sensor,
 * so no command or info request is ever answered.
 */
package android.hardware.fingerprint;

import android.content.Context;
import android.os.CancellationSignal;

public class OplusFingerprintManager {
    /** Answered by getFingerprintExtraInfo when no sensor takes the request. */
    public static final int NO_SENSOR = -1;

    private FingerprintCommandCallback mCommandCallback;
    private FingerprintExtraInfoCallback mExtraInfoCallback;

    public interface FingerprintCommandCallback {
        void onFingerprintCmd(int cmdId, byte[] result);
    }

    public interface FingerprintExtraInfoCallback {
        void onFingerprintEngineeringInfoUpdated(EngineeringInfo info);
    }

    public OplusFingerprintManager(Context context) {
    }

    /** Asks the sensor for engineering info of the given kind; the answer comes to callback. */
    public int getFingerprintExtraInfo(FingerprintExtraInfoCallback callback,
            CancellationSignal cancel, int type, int fingerId) {
        mExtraInfoCallback = callback;
        return NO_SENSOR;
    }

    /** Sends a command to the sensor; its answer comes to the registered command callback. */
    public void sendFingerprintCmd(int fingerId, int cmdId, byte[] data) {
    }

    public void regsiterFingerprintCmdCallback(FingerprintCommandCallback callback) {
        mCommandCallback = callback;
    }

    public void unregsiterFingerprintCmdCallback(FingerprintCommandCallback callback) {
        mCommandCallback = null;
    }
}
