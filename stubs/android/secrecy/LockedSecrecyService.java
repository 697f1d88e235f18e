/*
 * Stand-in for the phone's secrecy system service (the binder service "secrecy" behind
 * ISecrecyService); here the device stays locked: every kind (log 1, app 2, adb 4) reports
 * encrypted, no key is imported, and every decryption request is refused. Register it in the
 * host's service manager under "secrecy" to serve it.
 */
package android.secrecy;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class LockedSecrecyService extends ISecrecyService.Stub {
    public static final String SERVICE_NAME = "secrecy";

    private final List<ISecrecyServiceReceiver> mReceivers = new ArrayList<>();

    @Override
    public boolean getSecrecyState(int type) {
        return true;
    }

    @Override
    public boolean isKeyImported() {
        return false;
    }

    @Override
    public void registerSecrecyServiceReceiver(ISecrecyServiceReceiver receiver) {
        if (receiver != null) {
            synchronized (mReceivers) {
                mReceivers.add(receiver);
            }
        }
    }

    @Override
    public void unregisterSecrecyServiceReceiver(ISecrecyServiceReceiver receiver) {
        synchronized (mReceivers) {
            mReceivers.remove(receiver);
        }
    }

    /** A decryption request comes as a dump with its arguments; each one is refused. */
    @Override
    protected void dump(FileDescriptor fd, PrintWriter pw, String[] args) {
        pw.println("decryption refused: device is locked");
        pw.flush();
    }
}
