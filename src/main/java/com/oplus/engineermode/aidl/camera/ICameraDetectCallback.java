/*
 * Carries the outcome of a device detection back over Binder: detectDone with an optional
 * ICameraStateResult, or detectError with a message. Stub is the receiving side; it unpacks each
 * incoming transaction and calls the matching method. Proxy is the sending side; it packs the
 * arguments and blocks until the receiver replies. asInterface chooses between them and returns
 * the Stub itself when the binder lives in the caller's process.
 */
package com.oplus.engineermode.aidl.camera;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Result of the camera app's device detection.
 */
public interface ICameraDetectCallback extends IInterface {
    String DESCRIPTOR = "com.oplus.engineermode.aidl.camera.ICameraDetectCallback";

    abstract class Stub extends Binder implements ICameraDetectCallback {
        /**
         * Codes 1 and 2 are the first two call codes from FIRST_CALL_TRANSACTION, and Proxy and
         * onTransact must agree on them.
         */
        static final int TRANSACTION_detectDone = 1;
        static final int TRANSACTION_detectError = 2;

        public Stub() {
            // Registering this object under DESCRIPTOR makes queryLocalInterface on this binder
            // return it, so asInterface can skip the Proxy within one process.
            attachInterface(this, DESCRIPTOR);
        }

        public static ICameraDetectCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // For a binder from another process this yields null, so the calls are wrapped in a
            // Proxy that marshals them.
            IInterface qin = binder.queryLocalInterface(DESCRIPTOR);
            if ((qin == null) || (!(qin instanceof ICameraDetectCallback))) {
                return new Proxy(binder);
            } else {
                return (ICameraDetectCallback) qin;
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only call codes carry the interface token, so INTERFACE_TRANSACTION and other system
            // codes skip this check.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_detectDone: {
                    // A leading int says whether a result follows. Proxy writes 0 for a null
                    // result, which arrives here as null, and writes 1 followed by the result's
                    // fields otherwise.
                    ICameraStateResult result = (data.readInt() != 0) ? ICameraStateResult.CREATOR.createFromParcel(data) : null;
                    detectDone(result);
                    // Marks the call as completed, so the waiting Proxy's readException returns
                    // without throwing.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_detectError: {
                    String errorInfo = data.readString();
                    detectError(errorInfo);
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

        private static class Proxy implements ICameraDetectCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public void detectDone(ICameraStateResult result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 make this a blocking call that waits until the receiver's onTransact
                    // has returned.
                    mRemote.transact(Stub.TRANSACTION_detectDone, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void detectError(String errorInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(errorInfo);
                    mRemote.transact(Stub.TRANSACTION_detectError, data, reply, 0);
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

    void detectDone(ICameraStateResult result) throws RemoteException;

    void detectError(String errorInfo) throws RemoteException;
}
