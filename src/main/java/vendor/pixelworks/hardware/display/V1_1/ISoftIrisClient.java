/*
 * Declares a HIDL interface whose two own calls send a 64-bit id, an int type and an int vector,
 * and get back an int status, plus an int vector for getConfig. Proxy packs each call into an
 * HwParcel, sends it through the remote IHwBinder with a transaction code and unpacks the reply.
 * Stub is the serving side: its onTransact reads the same fields in the same order and calls the
 * implementation. Codes 1 and 2 carry this interface's token, while the larger codes are base
 * calls that carry the IBase token. asInterface and getService return the local Stub or a Proxy,
 * and accept a remote binder only if its interfaceChain lists this descriptor.
 */
package vendor.pixelworks.hardware.display.V1_1;

import android.hidl.base.V1_0.DebugInfo;
import android.hidl.base.V1_0.IBase;
import android.os.HidlSupport;
import android.os.HwBinder;
import android.os.HwBlob;
import android.os.HwParcel;
import android.os.IHwBinder;
import android.os.IHwInterface;
import android.os.NativeHandle;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public interface ISoftIrisClient extends IBase {
    /**
     * Proxy writes this descriptor as the token for codes 1 and 2, Stub enforces it,
     * queryLocalInterface matches on it, and asInterface looks for it in interfaceChain.
     */
    public static final String kInterfaceName = "vendor.pixelworks.hardware.display@1.1::ISoftIrisClient";

    /**
     * getConfig returns two values, so they come through this callback rather than a return value;
     * the status is read first and then the vector, the order Stub writes them.
     */
    @FunctionalInterface
    public interface getConfigCallback {
        void onValues(int status, ArrayList<Integer> values);
    }

    IHwBinder asBinder();

    void debug(NativeHandle nativeHandle, ArrayList<String> options) throws RemoteException;

    /**
     * Proxy calls __callback once, on the calling thread, before the method returns; the results
     * are only valid inside that call.
     */
    void getConfig(long id, int type, ArrayList<Integer> values, getConfigCallback __callback) throws RemoteException;

    DebugInfo getDebugInfo() throws RemoteException;

    ArrayList<byte[]> getHashChain() throws RemoteException;

    ArrayList<String> interfaceChain() throws RemoteException;

    String interfaceDescriptor() throws RemoteException;

    boolean linkToDeath(IHwBinder.DeathRecipient deathRecipient, long cookie) throws RemoteException;

    void notifySyspropsChanged() throws RemoteException;

    void ping() throws RemoteException;

    /**
     * Blocking call whose only result is the int the server writes after the status word.
     */
    int setConfig(long id, int type, ArrayList<Integer> values) throws RemoteException;

    void setHALInstrumentation() throws RemoteException;

    boolean unlinkToDeath(IHwBinder.DeathRecipient deathRecipient) throws RemoteException;

    public static final class Proxy implements ISoftIrisClient {
        /**
         * The only state a Proxy holds; the constructor rejects null, so asBinder, hashCode and
         * every transact can rely on it.
         */
        private IHwBinder mRemote;

        public Proxy(IHwBinder remote) {
            this.mRemote = Objects.requireNonNull(remote);
        }

        public IHwBinder asBinder() {
            return this.mRemote;
        }

        /**
         * Needs a round trip to fetch the descriptor; if that throws RemoteException, a fixed
         * label is returned instead so toString itself never throws.
         */
        public String toString() {
            try {
                return interfaceDescriptor() + "@Proxy";
            } catch (RemoteException e) {
                return "[class or subclass of vendor.pixelworks.hardware.display@1.1::ISoftIrisClient]@Proxy";
            }
        }

        public final boolean equals(Object other) {
            // Equality is delegated to HidlSupport.interfacesEqual, and hashCode uses the binder's
            // hash, so two proxies over the same binder hash alike.
            return HidlSupport.interfacesEqual(this, other);
        }

        public final int hashCode() {
            return asBinder().hashCode();
        }

        /**
         * Fields are written as id, type, values, the exact order Stub case 1 reads them; changing
         * one side without the other corrupts the call.
         */
        public int setConfig(long id, int type, ArrayList<Integer> values) throws RemoteException {
            HwParcel request = new HwParcel();
            request.writeInterfaceToken("vendor.pixelworks.hardware.display@1.1::ISoftIrisClient");
            request.writeInt64(id);
            request.writeInt32(type);
            request.writeInt32Vector(values);
            HwParcel reply = new HwParcel();
            try {
                // Flags 0 make this a blocking two-way call that waits for the reply;
                // verifySuccess throws if the status word the server wrote is not OK.
                this.mRemote.transact(1, request, reply, 0);
                reply.verifySuccess();
                request.releaseTemporaryStorage();
                return reply.readInt32();
            }
            finally {
                // The reply is released in finally, so it is freed on the exception path as well
                // as after the result has been read.
                reply.release();
            }
        }

        public void getConfig(long id, int type, ArrayList<Integer> values, getConfigCallback callback) throws RemoteException {
            HwParcel request = new HwParcel();
            request.writeInterfaceToken("vendor.pixelworks.hardware.display@1.1::ISoftIrisClient");
            request.writeInt64(id);
            request.writeInt32(type);
            request.writeInt32Vector(values);
            HwParcel reply = new HwParcel();
            try {
                this.mRemote.transact(2, request, reply, 0);
                reply.verifySuccess();
                request.releaseTemporaryStorage();
                // Both reply values are read and handed to the callback before finally releases
                // the reply, so the callback runs while the parcel is still valid.
                callback.onValues(reply.readInt32(), reply.readInt32Vector());
            }
            finally {
                reply.release();
            }
        }

        public ArrayList<String> interfaceChain() throws RemoteException {
            HwParcel request = new HwParcel();
            // Base calls use the IBase token because Stub enforces that token, not this
            // interface's, for every code above 2.
            request.writeInterfaceToken("android.hidl.base@1.0::IBase");
            HwParcel reply = new HwParcel();
            try {
                this.mRemote.transact(256067662, request, reply, 0);
                reply.verifySuccess();
                request.releaseTemporaryStorage();
                return reply.readStringVector();
            }
            finally {
                reply.release();
            }
        }

        public void debug(NativeHandle nativeHandle, ArrayList<String> options) throws RemoteException {
            HwParcel request = new HwParcel();
            request.writeInterfaceToken("android.hidl.base@1.0::IBase");
            request.writeNativeHandle(nativeHandle);
            request.writeStringVector(options);
            HwParcel reply = new HwParcel();
            try {
                this.mRemote.transact(256131655, request, reply, 0);
                reply.verifySuccess();
                request.releaseTemporaryStorage();
            }
            finally {
                reply.release();
            }
        }

        public String interfaceDescriptor() throws RemoteException {
            HwParcel request = new HwParcel();
            request.writeInterfaceToken("android.hidl.base@1.0::IBase");
            HwParcel reply = new HwParcel();
            try {
                this.mRemote.transact(256136003, request, reply, 0);
                reply.verifySuccess();
                request.releaseTemporaryStorage();
                return reply.readString();
            }
            finally {
                reply.release();
            }
        }

        public ArrayList<byte[]> getHashChain() throws RemoteException {
            HwParcel request = new HwParcel();
            request.writeInterfaceToken("android.hidl.base@1.0::IBase");
            HwParcel reply = new HwParcel();
            try {
                this.mRemote.transact(256398152, request, reply, 0);
                reply.verifySuccess();
                request.releaseTemporaryStorage();
                ArrayList hashChain = new ArrayList();
                // The hash list comes as a 16-byte vector header whose element count sits at
                // offset 8, followed by a child buffer embedded at offset 0 of that header.
                HwBlob blob = reply.readBuffer(16L);
                int size = blob.getInt32(8L);
                // The child holds size entries of 32 bytes each; for example, size 2 gives a
                // 64-byte child, and the second hash is copied from offset 32.
                HwBlob childBlob = reply.readEmbeddedBuffer(size * 0x20, blob.handle(), 0L, true);
                hashChain.clear();
                for(int index = 0; index < size; ++index) {
                    byte[] hash = new byte[0x20];
                    childBlob.copyToInt8Array(index * 0x20, hash, 0x20);
                    hashChain.add(hash);
                }
                return hashChain;
            }
            finally {
                reply.release();
            }
        }

        public void setHALInstrumentation() throws RemoteException {
            HwParcel request = new HwParcel();
            request.writeInterfaceToken("android.hidl.base@1.0::IBase");
            HwParcel reply = new HwParcel();
            try {
                // Flags 1 make this one-way: no reply is sent back, so the status is not checked
                // and nothing is read.
                this.mRemote.transact(256462420, request, reply, 1);
                request.releaseTemporaryStorage();
            }
            finally {
                reply.release();
            }
        }

        public boolean linkToDeath(IHwBinder.DeathRecipient deathRecipient, long cookie) throws RemoteException {
            // Death links go straight to the binder object without a transaction, and
            // unlinkToDeath below works the same way.
            return this.mRemote.linkToDeath(deathRecipient, cookie);
        }

        public void ping() throws RemoteException {
            HwParcel request = new HwParcel();
            request.writeInterfaceToken("android.hidl.base@1.0::IBase");
            HwParcel reply = new HwParcel();
            try {
                this.mRemote.transact(256921159, request, reply, 0);
                reply.verifySuccess();
                request.releaseTemporaryStorage();
            }
            finally {
                reply.release();
            }
        }

        public DebugInfo getDebugInfo() throws RemoteException {
            HwParcel request = new HwParcel();
            request.writeInterfaceToken("android.hidl.base@1.0::IBase");
            HwParcel reply = new HwParcel();
            try {
                this.mRemote.transact(257049926, request, reply, 0);
                reply.verifySuccess();
                request.releaseTemporaryStorage();
                // DebugInfo reads itself from the reply in the layout Stub produces with
                // writeToParcel.
                DebugInfo info = new DebugInfo();
                info.readFromParcel(reply);
                return info;
            }
            finally {
                reply.release();
            }
        }

        public void notifySyspropsChanged() throws RemoteException {
            HwParcel request = new HwParcel();
            request.writeInterfaceToken("android.hidl.base@1.0::IBase");
            HwParcel reply = new HwParcel();
            try {
                // One-way like setHALInstrumentation, so this returns without waiting for the
                // server to act.
                this.mRemote.transact(257120595, request, reply, 1);
                request.releaseTemporaryStorage();
            }
            finally {
                reply.release();
            }
        }

        public boolean unlinkToDeath(IHwBinder.DeathRecipient deathRecipient) throws RemoteException {
            return this.mRemote.unlinkToDeath(deathRecipient);
        }
    }

    /**
     * Serving base: a subclass supplies setConfig and getConfig, most base methods here are final,
     * and the Stub is its own binder, since asBinder returns this.
     */
    public static abstract class Stub extends HwBinder implements ISoftIrisClient {
        @Override
        public IHwBinder asBinder() {
            return this;
        }

        @Override
        public final ArrayList<String> interfaceChain() {
            // The list runs from the most derived interface down to IBase; asInterface accepts a
            // remote whose list contains this descriptor.
            ArrayList chain = new ArrayList();
            chain.add("vendor.pixelworks.hardware.display@1.1::ISoftIrisClient");
            chain.add("android.hidl.base@1.0::IBase");
            return chain;
        }

        /**
         * Default debug ignores the handle and options; it is not final, so subclasses may
         * override it.
         */
        public void debug(NativeHandle nativeHandle, ArrayList<String> options) {
        }

        @Override
        public final String interfaceDescriptor() {
            return "vendor.pixelworks.hardware.display@1.1::ISoftIrisClient";
        }

        @Override
        public final DebugInfo getDebugInfo() {
            DebugInfo info = new DebugInfo();
            // Only the pid is reported, and only as far as HidlSupport.getPidIfSharable gives it;
            // ptr and arch are set to zero.
            info.pid = HidlSupport.getPidIfSharable();
            info.ptr = 0L;
            info.arch = 0;
            return info;
        }

        @Override
        public final ArrayList<byte[]> getHashChain() {
            // Two fixed 32-byte entries, the same count as interfaceChain; the case 256398152
            // handler throws if any entry is null or not exactly 32 bytes.
            return new ArrayList(Arrays.asList(new byte[][]{{62, 0x77, 30, 0x63, 66, -7, 95, 75, -32, -46, 0x75, 44, -104, -22, -19, -33, -36, -19, 91, -126, -56, 0x76, -46, 37, 42, 39, 83, 74, -10, 111, -18, 110}, {-20, 0x7F, -41, -98, -48, 45, -6, -123, -68, 73, -108, 38, -83, -82, 62, -66, 35, -17, 5, 36, -13, -51, 105, 87, 19, -109, 36, -72, 59, 24, -54, 0x4C}}));
        }

        @Override
        public final void notifySyspropsChanged() {
            // A syspropsChanged notice turns on HwBinder instrumentation in this process.
            HwBinder.enableInstrumentation();
        }

        @Override  // android.os.HwBinder
        public IHwInterface queryLocalInterface(String descriptor) {
            // Returning this for the matching descriptor lets asInterface skip building a Proxy
            // when the caller is in the same process.
            return "vendor.pixelworks.hardware.display@1.1::ISoftIrisClient".equals(descriptor) ? this : null;
        }

        public void registerAsService(String serviceName) throws RemoteException {
            // Registers this binder under serviceName so the getService overloads can find it by
            // descriptor and name.
            this.registerService(serviceName);
        }

        @Override
        public String toString() {
            return this.interfaceDescriptor() + "@Stub";
        }

        @Override  // android.os.HwBinder
        public void onTransact(int _hidl_code, HwParcel _hidl_request, HwParcel _hidl_reply, int _hidl_flags) throws RemoteException {
            // Each case enforces the token, reads arguments in the order Proxy writes them, calls
            // the method, then writes status 0 before the results and sends.
            switch(_hidl_code) {
                case 1: {
                    _hidl_request.enforceInterface("vendor.pixelworks.hardware.display@1.1::ISoftIrisClient");
                    int result = this.setConfig(_hidl_request.readInt64(), _hidl_request.readInt32(), _hidl_request.readInt32Vector());
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeInt32(result);
                    _hidl_reply.send();
                    break;
                }
                case 2: {
                    _hidl_request.enforceInterface("vendor.pixelworks.hardware.display@1.1::ISoftIrisClient");
                    // The reply is written and sent only inside this callback, so getConfig's
                    // caller gets an answer only when the implementation calls it.
                    this.getConfig(_hidl_request.readInt64(), _hidl_request.readInt32(), _hidl_request.readInt32Vector(), (int _hidl_out_status, ArrayList<Integer> _hidl_out_values) -> {
                        _hidl_reply.writeStatus(0);
                        _hidl_reply.writeInt32(_hidl_out_status);
                        _hidl_reply.writeInt32Vector(_hidl_out_values);
                        _hidl_reply.send();
                    });
                    break;
                }
                default: {
                    // Codes above 2 are base calls; these cases return instead of breaking, which
                    // has the same effect because nothing follows the outer switch.
                    switch(_hidl_code) {
                        case 256067662: {
                            _hidl_request.enforceInterface("android.hidl.base@1.0::IBase");
                            ArrayList chain = this.interfaceChain();
                            _hidl_reply.writeStatus(0);
                            _hidl_reply.writeStringVector(chain);
                            _hidl_reply.send();
                            return;
                        }
                        case 256131655: {
                            _hidl_request.enforceInterface("android.hidl.base@1.0::IBase");
                            this.debug(_hidl_request.readNativeHandle(), _hidl_request.readStringVector());
                            _hidl_reply.writeStatus(0);
                            _hidl_reply.send();
                            return;
                        }
                        case 256136003: {
                            _hidl_request.enforceInterface("android.hidl.base@1.0::IBase");
                            String descriptor = this.interfaceDescriptor();
                            _hidl_reply.writeStatus(0);
                            _hidl_reply.writeString(descriptor);
                            _hidl_reply.send();
                            return;
                        }
                        case 256398152: {
                            _hidl_request.enforceInterface("android.hidl.base@1.0::IBase");
                            ArrayList hashChain = this.getHashChain();
                            _hidl_reply.writeStatus(0);
                            // Builds the 16-byte vector header the Proxy reads: count at offset 8,
                            // a bool cleared at offset 12, and putBlob below links the child at
                            // offset 0.
                            HwBlob blob = new HwBlob(16);
                            int size = hashChain.size();
                            blob.putInt32(8L, size);
                            blob.putBool(12L, false);
                            HwBlob childBlob = new HwBlob(size * 0x20);
                            for(int index = 0; index < size; ++index) {
                                long offset = index * 0x20;
                                byte[] hash = (byte[])hashChain.get(index);
                                // A null or wrongly sized entry throws before writeBuffer or send,
                                // so no hash data is written to the reply.
                                if(hash == null || hash.length != 0x20) {
                                    throw new IllegalArgumentException("Array element is not of the expected length");
                                }
                                childBlob.putInt8Array(offset, hash);
                            }
                            blob.putBlob(0L, childBlob);
                            _hidl_reply.writeBuffer(blob);
                            _hidl_reply.send();
                            return;
                        }
                        // One-way code: the method runs, but no status or reply is written or
                        // sent, which matches the Proxy not waiting.
                        case 256462420: {
                            _hidl_request.enforceInterface("android.hidl.base@1.0::IBase");
                            this.setHALInstrumentation();
                            return;
                        }
                        case 256921159: {
                            _hidl_request.enforceInterface("android.hidl.base@1.0::IBase");
                            this.ping();
                            _hidl_reply.writeStatus(0);
                            _hidl_reply.send();
                            return;
                        }
                        case 257049926: {
                            _hidl_request.enforceInterface("android.hidl.base@1.0::IBase");
                            DebugInfo info = this.getDebugInfo();
                            _hidl_reply.writeStatus(0);
                            info.writeToParcel(_hidl_reply);
                            _hidl_reply.send();
                            return;
                        }
                        // Also one-way, so the reply is left empty and unsent.
                        case 257120595: {
                            _hidl_request.enforceInterface("android.hidl.base@1.0::IBase");
                            this.notifySyspropsChanged();
                            return;
                        }
                        // Unknown codes are dropped silently; no status or reply is written.
                        default: {
                            return;
                        }
                    }
                }
            }
        }

        @Override
        public final boolean linkToDeath(IHwBinder.DeathRecipient recipient, long cookie) {
            // A local Stub reports success here without keeping the recipient, and unlinkToDeath
            // does the same.
            return true;
        }

        @Override
        public final void ping() {
        }

        @Override
        public final void setHALInstrumentation() {
        }

        @Override
        public final boolean unlinkToDeath(IHwBinder.DeathRecipient recipient) {
            return true;
        }
    }

    /**
     * Null gives null; a same-process Stub is returned as is; otherwise a Proxy is built and
     * returned only if the remote chain lists this descriptor. A remote that answers with just
     * IBase, or throws RemoteException, gives null.
     */
    static ISoftIrisClient asInterface(IHwBinder binder) {
        if(binder == null) {
            return null;
        }
        IHwInterface iface = binder.queryLocalInterface("vendor.pixelworks.hardware.display@1.1::ISoftIrisClient");
        if(iface != null && iface instanceof ISoftIrisClient) {
            return (ISoftIrisClient)iface;
        }
        ISoftIrisClient proxy = new Proxy(binder);
        try {
            for(String descriptor : proxy.interfaceChain()) {
                if(descriptor.equals("vendor.pixelworks.hardware.display@1.1::ISoftIrisClient")) {
                    return proxy;
                }
            }
        }
        catch(RemoteException unused_ex) {
        }
        return null;
    }

    static ISoftIrisClient castFrom(IHwInterface iface) {
        // Null in gives null out; otherwise the wrapped binder goes through asInterface with the
        // same checks.
        return iface == null ? null : ISoftIrisClient.asInterface(iface.asBinder());
    }

    static ISoftIrisClient getService(String name, boolean retry) throws RemoteException {
        // Looks the binder up by this descriptor and the instance name; retry is passed to
        // HwBinder.getService, and the result is checked by asInterface, which may still return
        // null.
        return ISoftIrisClient.asInterface(HwBinder.getService("vendor.pixelworks.hardware.display@1.1::ISoftIrisClient", name, retry));
    }

    static ISoftIrisClient getService(boolean retry) throws RemoteException {
        // Uses the instance name "default".
        return ISoftIrisClient.getService("default", retry);
    }

    @Deprecated
    static ISoftIrisClient getService(String name) throws RemoteException {
        // Older lookup without the retry flag; the result still goes through asInterface.
        return ISoftIrisClient.asInterface(HwBinder.getService("vendor.pixelworks.hardware.display@1.1::ISoftIrisClient", name));
    }

    @Deprecated
    static ISoftIrisClient getService() throws RemoteException {
        return ISoftIrisClient.getService("default");
    }
}
