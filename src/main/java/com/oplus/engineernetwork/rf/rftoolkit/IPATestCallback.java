/*
 * Defines a one-method Binder callback that carries a single success flag between processes. The
 * receiving side subclasses Stub and implements onCompleted. A caller turns an IBinder into an
 * IPATestCallback with Stub.asInterface. Proxy packs the flag into a Parcel, and Stub.onTransact
 * unpacks it in the same order before calling onCompleted. Default does nothing.
 */
package com.oplus.engineernetwork.rf.rftoolkit;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPATestCallback extends IInterface {
    String DESCRIPTOR = "com.oplus.engineernetwork.rf.rftoolkit.IPATestCallback";

    public void onCompleted(boolean bSuccess) throws RemoteException;

    public abstract class Stub extends Binder implements IPATestCallback{
        /**
         * Proxy and Stub both use this as the wire code for onCompleted, so both sides must agree
         * on it.
         */
        static final int TRANSACTION_onCompleted = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IPATestCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // queryLocalInterface finds the Stub when it lives in the same process, so calls then
            // run directly without any Parcel; a remote binder is wrapped in a Proxy instead.
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IPATestCallback) {
                return (IPATestCallback) iInterface;
            }
            return new IPATestCallback.Stub.Proxy(iBinder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The token is checked only for call codes, so INTERFACE_TRANSACTION, which lies
            // outside that range, is answered without one.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onCompleted:
                    // Any nonzero int reads as true, which matches the 1 or 0 that Proxy writes.
                    boolean mbSuccess = data.readInt() != 0;
                    this.onCompleted(mbSuccess);
                    reply.writeNoException();
                    return true;
            }

            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IPATestCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onCompleted(boolean mbSuccess) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(mbSuccess ? 1 : 0);
                    // Flags 0 make this a blocking call that waits for the reply, so readException
                    // can rethrow an exception that the receiver reported.
                    this.mRemote.transact(TRANSACTION_onCompleted, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }

    class Default implements IPATestCallback {
        @Override
        public void onCompleted(boolean bSuccess) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
