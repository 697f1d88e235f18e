/*
 * Delivers one of four camera aging outcomes (pass, manual abort, fail, skip) as argument-less
 * binder calls to a listener in the process that registered it. The listener's Stub is handed to
 * ICameraAgingService.setCameraAgingStateListener. The receiving side wraps that binder with
 * Stub.asInterface, so it gets a Proxy. Each Proxy method sends only the interface token under its
 * own code, from 1 to 4, with a blocking transact, and Stub.onTransact maps the code back to the
 * matching method. Since no data goes with a call, the code alone tells which outcome occurred.
 */
package com.oplus.engineermode.aidl.camera;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Results of the camera app's background aging service.
 */
public interface ICameraAgingInfoListener extends IInterface {
    String DESCRIPTOR = "com.oplus.engineermode.aidl.camera.ICameraAgingInfoListener";

    abstract class Stub extends Binder implements ICameraAgingInfoListener {
        /**
         * The outcome is encoded solely by these numbers. If one side swapped 1 and 2, a pass
         * would be reported to the other side as a manual abort.
         */
        static final int TRANSACTION_onAgingPass = 1;
        static final int TRANSACTION_onAgingManualAbort = 2;
        static final int TRANSACTION_onAgingFail = 3;
        static final int TRANSACTION_onAgingSkip = 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICameraAgingInfoListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface qin = binder.queryLocalInterface(DESCRIPTOR);
            // In the listener's own process the Stub comes back directly. From another process a
            // Proxy is built around the binder.
            if ((qin == null) || (!(qin instanceof ICameraAgingInfoListener))) {
                return new Proxy(binder);
            } else {
                return (ICameraAgingInfoListener) qin;
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The token check applies to codes 1 to 4. A token other than DESCRIPTOR raises
            // SecurityException, and no outcome method runs.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onAgingPass: {
                    onAgingPass();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onAgingManualAbort: {
                    onAgingManualAbort();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onAgingFail: {
                    // writeNoException is reached only if onAgingFail returns normally. That
                    // header is what Proxy.onAgingFail's readException consumes.
                    onAgingFail();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onAgingSkip: {
                    onAgingSkip();
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Any other code goes to Binder.onTransact, so no outcome method is invoked
                    // for it.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ICameraAgingInfoListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public void onAgingPass() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onAgingPass, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onAgingManualAbort() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onAgingManualAbort, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onAgingFail() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The sender blocks on this transact until the listener's onAgingFail returns.
                    mRemote.transact(Stub.TRANSACTION_onAgingFail, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onAgingSkip() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onAgingSkip, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, not the Proxy, so sending this listener again
                // passes the original binder.
                return mRemote;
            }
        }
    }

    void onAgingPass() throws RemoteException;

    void onAgingManualAbort() throws RemoteException;

    void onAgingFail() throws RemoteException;

    void onAgingSkip() throws RemoteException;
}
