/*
 * Lets a binding client control a background aging process: it registers a state listener, stops
 * aging with a state string, and pauses or resumes it. Client calls go through Proxy, which writes
 * DESCRIPTOR and then the argument, and makes a blocking transact. Stub.onTransact checks the
 * token, reads the argument back in the same order and dispatches codes 1 to 4 to the implementing
 * service. The listener travels as a binder object. The service therefore receives an
 * IBackgroundAgingStateListener through which its state reports call back into the client's
 * process.
 */
package com.oplus.engineermode.aidl.aging.agingcase.background;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Control of the background aging process, bound by the schedule core service.
 */
public interface IBackgroundAgingService extends IInterface {
    String DESCRIPTOR = "com.oplus.engineermode.aidl.aging.agingcase.background.IBackgroundAgingService";

    abstract class Stub extends Binder implements IBackgroundAgingService {
        /**
         * Codes 1 to 4 form the wire contract. The code alone picks the method on the receiving
         * side, so both processes must use the same numbering; otherwise, for example, a
         * pauseAging call would run resumeAging.
         */
        static final int TRANSACTION_setAgingStateListener = 1;
        static final int TRANSACTION_stopAging = 2;
        static final int TRANSACTION_resumeAging = 3;
        static final int TRANSACTION_pauseAging = 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IBackgroundAgingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface qin = binder.queryLocalInterface(DESCRIPTOR);
            // A local binder with a matching interface is returned as is and called directly. A
            // remote one is wrapped in a Proxy that parcels every call.
            if ((qin == null) || (!(qin instanceof IBackgroundAgingService))) {
                return new Proxy(binder);
            } else {
                return (IBackgroundAgingService) qin;
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only call codes are checked against the token; a mismatch throws SecurityException
            // before any argument is read.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setAgingStateListener: {
                    // Reads back the binder written by Proxy.setAgingStateListener. A null binder
                    // becomes a null listener, because asInterface returns null for it, and that
                    // null reaches the implementation unchanged.
                    IBackgroundAgingStateListener listener = IBackgroundAgingStateListener.Stub.asInterface(data.readStrongBinder());
                    setAgingStateListener(listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopAging: {
                    // A null string sent by the caller is read back as null, because writeString
                    // and readString carry null through.
                    String agingState = data.readString();
                    stopAging(agingState);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_resumeAging: {
                    resumeAging();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pauseAging: {
                    pauseAging();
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

        private static class Proxy implements IBackgroundAgingService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public void setAgingStateListener(IBackgroundAgingStateListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the binder is sent. For a local Stub listener, that binder is the Stub
                    // itself, and the receiving process gets a reference whose calls come back
                    // into this process.
                    data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_setAgingStateListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stopAging(String agingState) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(agingState);
                    mRemote.transact(Stub.TRANSACTION_stopAging, data, reply, 0);
                    // readException rethrows an exception recorded by the service. Nothing else is
                    // read, since stopAging returns void.
                    reply.readException();
                } finally {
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
                    // No arguments follow the token, matching onTransact, which calls resumeAging
                    // without reading further data.
                    mRemote.transact(Stub.TRANSACTION_resumeAging, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void pauseAging() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_pauseAging, data, reply, 0);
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

    void setAgingStateListener(IBackgroundAgingStateListener listener) throws RemoteException;

    void stopAging(String agingState) throws RemoteException;

    void resumeAging() throws RemoteException;

    void pauseAging() throws RemoteException;
}
