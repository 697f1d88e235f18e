/*
 * Carries one state string across a binder boundary, from a sender holding a Proxy to a receiver
 * that subclasses Stub and implements onAgingStateChanged. Stub.asInterface turns a raw IBinder
 * into this interface. Proxy.onAgingStateChanged writes the interface token and the string into a
 * Parcel, then blocks on transact. On the receiving side, Stub.onTransact checks the token, reads
 * the string back and calls the implementation. Both sides must agree on DESCRIPTOR and on
 * transaction code 1 for a call to reach the method.
 */
package com.oplus.engineermode.aidl.aging.agingcase.background;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * State reports of one background aging service (an AgingState name).
 */
public interface IBGAgingStateCallback extends IInterface {
    String DESCRIPTOR = "com.oplus.engineermode.aidl.aging.agingcase.background.IBGAgingStateCallback";

    abstract class Stub extends Binder implements IBGAgingStateCallback {
        /**
         * Wire code shared by Proxy and onTransact; it equals FIRST_CALL_TRANSACTION (1). If one
         * side changes it without the other, calls land in the default branch instead of
         * onAgingStateChanged.
         */
        static final int TRANSACTION_onAgingStateChanged = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IBGAgingStateCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface qin = binder.queryLocalInterface(DESCRIPTOR);
            // A binder from the same process that carries this descriptor returns the local object
            // itself, so calls skip parceling. Any other binder, including one from another
            // process, is wrapped in a Proxy.
            if ((qin == null) || (!(qin instanceof IBGAgingStateCallback))) {
                return new Proxy(binder);
            } else {
                return (IBGAgingStateCallback) qin;
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION lies outside this range, so a descriptor query is answered
            // without a token check. For call codes, enforceInterface throws SecurityException
            // when the token written by Proxy does not match DESCRIPTOR.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onAgingStateChanged: {
                    String agingState = data.readString();
                    onAgingStateChanged(agingState);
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

        private static class Proxy implements IBGAgingStateCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public void onAgingStateChanged(String agingState) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(agingState);
                    // Flags 0 makes this a two-way call, so it blocks until the receiver's
                    // onAgingStateChanged returns. readException then rethrows any exception the
                    // receiver recorded in the reply.
                    mRemote.transact(Stub.TRANSACTION_onAgingStateChanged, data, reply, 0);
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

    void onAgingStateChanged(String agingState) throws RemoteException;
}
