/*
 * Hand-written binder interface in AIDL's shape for a command service: setTestResultCallback
 * passes an IAutoTestResultCallback binder across, and handleCommand passes an int command with an
 * optional bundle. Stub decodes each transaction code to its method on the receiving side, and
 * Proxy encodes the calls on the sending side. The field order written in Proxy must match the
 * order read in onTransact exactly.
 */
package com.oplus.engineermode.mmi;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * An MMI command test service: takes one command with its parameter bundle, and the callback
 * through which it reports the results.
 */
public interface IAutoTestService extends IInterface {
    String DESCRIPTOR = "com.oplus.engineermode.mmi.IAutoTestService";

    void handleCommand(int cmd, Bundle data) throws RemoteException;

    void setTestResultCallback(IAutoTestResultCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IAutoTestService {
        /**
         * Codes follow declaration order from FIRST_CALL_TRANSACTION; both sides must use the same
         * numbering, so reordering them changes which method a code reaches.
         */
        static final int TRANSACTION_handleCommand = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_setTestResultCallback = FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAutoTestService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A same-process caller gets the Stub itself, so its calls skip parceling; any other
            // binder is wrapped in a Proxy.
            IInterface qin = binder.queryLocalInterface(DESCRIPTOR);
            if (qin instanceof IAutoTestService) {
                return (IAutoTestService) qin;
            }
            return new Proxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_handleCommand:
                    data.enforceInterface(DESCRIPTOR);
                    // The command is read into a local first so it is taken before the bundle
                    // flag, matching the order Proxy writes them.
                    int cmd = data.readInt();
                    handleCommand(cmd, data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setTestResultCallback:
                    data.enforceInterface(DESCRIPTOR);
                    // The received binder is turned into a callback through
                    // IAutoTestResultCallback.Stub.asInterface; a null binder becomes a null
                    // callback.
                    setTestResultCallback(IAutoTestResultCallback.Stub.asInterface(data.readStrongBinder()));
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

        private static class Proxy implements IAutoTestService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public void handleCommand(int cmd, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Written before the bundle flag, the order onTransact reads them back in.
                    data.writeInt(cmd);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flag 0 blocks the caller until handleCommand returns on the service side;
                    // readException then rethrows any exception it reported.
                    mRemote.transact(TRANSACTION_handleCommand, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setTestResultCallback(IAutoTestResultCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, which the receiving side turns
                    // back into null.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_setTestResultCallback, data, reply, 0);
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
