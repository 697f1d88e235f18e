/*
 * Lets a client register or unregister an ICameraDetectCallback and start a detection over Binder.
 * Stub unpacks each incoming call and invokes the matching method. Proxy packs the arguments,
 * sends them with a blocking transact and rethrows any exception reported in the reply. Every
 * method returns void, so no result comes back through this interface itself; the callback
 * interface is the channel that carries detection data.
 */
package com.oplus.engineermode.aidl.camera;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The camera app's device detection service.
 */
public interface ICameraDetectService extends IInterface {
    String DESCRIPTOR = "com.oplus.engineermode.aidl.camera.ICameraDetectService";

    abstract class Stub extends Binder implements ICameraDetectService {
        /**
         * Codes 1 to 3 start at FIRST_CALL_TRANSACTION and must match on both sides of the call.
         */
        static final int TRANSACTION_registerCallback = 1;
        static final int TRANSACTION_unregisterCallback = 2;
        static final int TRANSACTION_startDetect = 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICameraDetectService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface qin = binder.queryLocalInterface(DESCRIPTOR);
            // A local interface that is registered under this descriptor but is of another type is
            // also wrapped in a Proxy instead of being cast.
            if ((qin == null) || (!(qin instanceof ICameraDetectService))) {
                return new Proxy(binder);
            } else {
                return (ICameraDetectService) qin;
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerCallback: {
                    // The callback arrives as a binder, and asInterface turns a null binder into a
                    // null callback.
                    ICameraDetectCallback callback = ICameraDetectCallback.Stub.asInterface(data.readStrongBinder());
                    registerCallback(callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    // asInterface builds a new Proxy for each binder from another process. The
                    // object received here is therefore a different instance from the one
                    // registerCallback got for the same client, and asBinder() is what the two
                    // share.
                    ICameraDetectCallback callback = ICameraDetectCallback.Stub.asInterface(data.readStrongBinder());
                    unregisterCallback(callback);
                    reply.writeNoException();
                    return true;
                }
                // No arguments follow the interface token.
                case TRANSACTION_startDetect: {
                    startDetect();
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ICameraDetectService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public void registerCallback(ICameraDetectCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, and the receiving side turns it
                    // back into null.
                    data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    // Blocks until the service has run registerCallback; readException then
                    // rethrows whatever the service reported.
                    mRemote.transact(Stub.TRANSACTION_registerCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterCallback(ICameraDetectCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_unregisterCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startDetect() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the interface token is sent, and the call still waits for the service's
                    // reply.
                    mRemote.transact(Stub.TRANSACTION_startDetect, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }
        }
    }

    void registerCallback(ICameraDetectCallback callback) throws RemoteException;

    void unregisterCallback(ICameraDetectCallback callback) throws RemoteException;

    void startDetect() throws RemoteException;
}
