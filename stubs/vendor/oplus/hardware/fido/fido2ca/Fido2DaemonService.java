/*
 * Stand-in for the phone's FIDO2 daemon service (the vendor process registered as
 * "vendor.oplus.hardware.fido.fido2ca.IFidoDaemon/default"): it keeps only whether its key was
 * written (no key is made), none at start; verify and status answer 0 for a written key, -1
 * otherwise.
 */
package vendor.oplus.hardware.fido.fido2ca;

public class Fido2DaemonService extends IFidoDaemon.Stub {
    public static final String SERVICE_NAME =
            "vendor.oplus.hardware.fido.fido2ca.IFidoDaemon/default";

    private boolean mKeyWritten;

    @Override
    public synchronized int fido2key_write() {
        mKeyWritten = true;
        return 0;
    }

    @Override
    public synchronized int fido2key_verify() {
        return mKeyWritten ? 0 : -1;
    }

    @Override
    public int get_fido2key_status() {
        return fido2key_verify();
    }
}
