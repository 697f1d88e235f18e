/*
 * Defines the binder contract for one background aging service. Stub turns incoming transactions
 * into calls on a local implementation, Proxy turns calls into transactions on a remote binder,
 * and asInterface picks between them. Both sides must agree on the descriptor and the four
 * transaction codes, which are matched by number. Each proxy call is synchronous and waits for the
 * reply, from which any exception the service wrote is rethrown.
 */
package com.oplus.engineermode.aidl.aging.agingcase.background;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Control of one background aging service.
 */
public interface IBGAgingService extends IInterface {
    /**
     * Every proxy call writes this string as its interface token, and the stub checks it. It is
     * also the answer to INTERFACE_TRANSACTION.
     */
    String DESCRIPTOR = "com.oplus.engineermode.aidl.aging.agingcase.background.IBGAgingService";

    abstract class Stub extends Binder implements IBGAgingService {
        /**
         * The codes start at 1, which equals FIRST_CALL_TRANSACTION, so all four fall in the range
         * where the stub checks the token.
         */
        static final int TRANSACTION_pauseAging = 1;
        static final int TRANSACTION_resumeAging = 2;
        static final int TRANSACTION_quitAging = 3;
        static final int TRANSACTION_setAgingStateCallback = 4;

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface find it for
            // callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IBGAgingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // In the same process the binder is the Stub itself and is returned directly, with no
            // parceling. Otherwise calls go through a Proxy.
            IInterface qin = binder.queryLocalInterface(DESCRIPTOR);
            if ((qin == null) || (!(qin instanceof IBGAgingService))) {
                return new Proxy(binder);
            } else {
                return (IBGAgingService) qin;
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION lies outside this range, so it is answered without a token
            // check.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_pauseAging: {
                    pauseAging();
                    // writeNoException marks success, so the proxy's readException returns
                    // normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_resumeAging: {
                    resumeAging();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_quitAging: {
                    // Reads the reason in the order the proxy wrote it: after the token, as one
                    // int.
                    int reason = data.readInt();
                    quitAging(reason);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setAgingStateCallback: {
                    // The strong binder is turned back into a callback interface so that the
                    // service can call the client.
                    IBGAgingStateCallback callback = IBGAgingStateCallback.Stub.asInterface(data.readStrongBinder());
                    setAgingStateCallback(callback);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Other codes go to Binder, which handles its own system codes and otherwise
                    // returns false.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IBGAgingService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public void pauseAging() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Every proxy call writes the token first and then the arguments, matching the
                    // order in which the stub reads them.
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make the call two-way, so the calling thread blocks until the remote
                    // side replies.
                    mRemote.transact(Stub.TRANSACTION_pauseAging, data, reply, 0);
                    // Rethrows an exception that the service reported in the reply.
                    reply.readException();
                } finally {
                    // The parcels come from a pool. They are recycled in finally so they go back
                    // even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void resumeAging() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_resumeAging, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void quitAging(int reason) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(reason);
                    mRemote.transact(Stub.TRANSACTION_quitAging, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setAgingStateCallback(IBGAgingStateCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder.
                    data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_setAgingStateCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder itself, so callers can compare identity or link to its
                // death.
                return mRemote;
            }
        }
    }

    void pauseAging() throws RemoteException;

    void resumeAging() throws RemoteException;

    void quitAging(int reason) throws RemoteException;

    void setAgingStateCallback(IBGAgingStateCallback callback) throws RemoteException;
}
