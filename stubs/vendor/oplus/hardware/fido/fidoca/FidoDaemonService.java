/*
 * Stand-in for the phone's FIDO daemon service (the vendor process registered as
 * "vendor.oplus.hardware.fido.fidoca.IFidoDaemon/default"): it keeps only whether its key was
 * written (no key is made), none at start; verify and status answer 0 for a written key, -1
 * otherwise.
 */
package vendor.oplus.hardware.fido.fidoca;

public class FidoDaemonService extends IFidoDaemon.Stub {
    public static final String SERVICE_NAME =
            "vendor.oplus.hardware.fido.fidoca.IFidoDaemon/default";

    private boolean mKeyWritten;

    @Override
    public synchronized int fidokey_write() {
        mKeyWritten = true;
        return 0;
    }

    @Override
    public synchronized int fidokey_verify() {
        return mKeyWritten ? 0 : -1;
    }

    @Override
    public int get_fidokey_status() {
        return fidokey_verify();
    }
}
