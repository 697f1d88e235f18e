/*
 * Reports the lifecycle of background aging from the process running it to the registered
 * listener: start, pause, resume, and stop with a final state string. The listener is a Stub
 * subclass in the receiving process. Its binder reaches the aging side through
 * IBackgroundAgingService.setAgingStateListener, which wraps it with Stub.asInterface. The sender
 * therefore holds a Proxy whose calls travel back as codes 1 to 4 and are dispatched by
 * onTransact. Every call is a blocking two-way transact, so the sender waits until the receiver's
 * method has returned.
 */
package com.oplus.engineermode.aidl.aging.agingcase.background;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * State reports of the background aging process to the schedule core service.
 */
public interface IBackgroundAgingStateListener extends IInterface {
    String DESCRIPTOR = "com.oplus.engineermode.aidl.aging.agingcase.background.IBackgroundAgingStateListener";

    abstract class Stub extends Binder implements IBackgroundAgingStateListener {
        /**
         * These numbers are the only thing that tells the four events apart on the wire. Swapping
         * two of them on one side would, for instance, deliver a pause as a resume.
         */
        static final int TRANSACTION_onAgingStart = 1;
        static final int TRANSACTION_onAgingPause = 2;
        static final int TRANSACTION_onAgingResume = 3;
        static final int TRANSACTION_onAgingStop = 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IBackgroundAgingStateListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface qin = binder.queryLocalInterface(DESCRIPTOR);
            // The same-process shortcut returns the listener object itself. A binder from another
            // process gets a Proxy.
            if ((qin == null) || (!(qin instanceof IBackgroundAgingStateListener))) {
                return new Proxy(binder);
            } else {
                return (IBackgroundAgingStateListener) qin;
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Call codes must carry the token that Proxy writes first; INTERFACE_TRANSACTION is
            // answered without that check.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onAgingStart: {
                    onAgingStart();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onAgingPause: {
                    onAgingPause();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onAgingResume: {
                    onAgingResume();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onAgingStop: {
                    // Only onAgingStop carries data. The string is read right after the token, in
                    // the order Proxy.onAgingStop wrote it, and a null sent arrives as null.
                    String agingFinalState = data.readString();
                    onAgingStop(agingFinalState);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes this switch does not handle go to Binder.onTransact, which returns
                    // false for codes it does not know.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IBackgroundAgingStateListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public void onAgingStart() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 means the aging side blocks here until the listener's onAgingStart
                    // returns. A slow listener therefore delays the caller.
                    mRemote.transact(Stub.TRANSACTION_onAgingStart, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onAgingPause() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onAgingPause, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onAgingResume() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onAgingResume, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onAgingStop(String agingFinalState) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The string must follow the token, because onTransact reads it only after
                    // enforceInterface has consumed the token.
                    data.writeString(agingFinalState);
                    mRemote.transact(Stub.TRANSACTION_onAgingStop, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder rather than this Proxy, so the listener can be passed
                // on or compared by its binder.
                return mRemote;
            }
        }
    }

    void onAgingStart() throws RemoteException;

    void onAgingPause() throws RemoteException;

    void onAgingResume() throws RemoteException;

    void onAgingStop(String agingFinalState) throws RemoteException;
}
