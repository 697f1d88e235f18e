/*
 * Hand-written binder interface in the shape AIDL generates: Stub is the receiving side, which
 * unpacks a transaction and calls onResult, and Proxy is the sending side, which packs the bundle
 * and calls transact. Both sides must write and read the same fields in the same order under the
 * same DESCRIPTOR, or the call fails or reads the wrong data.
 */
package com.oplus.engineermode.mmi;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback through which an MMI command handler hands its result bundle back to the caller.
 */
public interface IAutoTestResultCallback extends IInterface {
    String DESCRIPTOR = "com.oplus.engineermode.mmi.IAutoTestResultCallback";

    void onResult(Bundle data) throws RemoteException;

    abstract class Stub extends Binder implements IAutoTestResultCallback {
        /**
         * The only call code; caller and receiver must agree on it.
         */
        static final int TRANSACTION_onResult = FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAutoTestResultCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // In the same process the local Stub is returned directly and no parceling happens;
            // only a binder from elsewhere gets wrapped in a Proxy.
            IInterface qin = binder.queryLocalInterface(DESCRIPTOR);
            if (qin instanceof IAutoTestResultCallback) {
                return (IAutoTestResultCallback) qin;
            }
            return new Proxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onResult:
                    // enforceInterface throws SecurityException when the caller's interface token
                    // is not this DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    // The leading int says whether a bundle follows: 0 means onResult receives
                    // null.
                    onResult(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IAutoTestResultCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flag 0 makes the call synchronous: transact waits for the remote onResult to
                    // finish, and readException then rethrows any exception it reported.
                    mRemote.transact(TRANSACTION_onResult, data, reply, 0);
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
}
