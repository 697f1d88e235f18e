/*
 * Exposes a single call, keepAlive, on the aging schedule core service's binder. A client turns
 * the binder it received on binding into this interface with Stub.asInterface. It then calls
 * keepAlive through Proxy, which sends only the interface token as code 1 and blocks until the
 * service's keepAlive returns. No value comes back; the reply holds only the exception header.
 */
package com.oplus.engineermode.aidl.aging.schedule;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder of the aging schedule core service; a bound client keeps it alive.
 */
public interface IAgingScheduleCoreService extends IInterface {
    String DESCRIPTOR = "com.oplus.engineermode.aidl.aging.schedule.IAgingScheduleCoreService";

    abstract class Stub extends Binder implements IAgingScheduleCoreService {
        /**
         * The only call code. It must match on both sides, or keepAlive calls fall through to the
         * default branch.
         */
        static final int TRANSACTION_keepAlive = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAgingScheduleCoreService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface qin = binder.queryLocalInterface(DESCRIPTOR);
            // Inside the service's own process the Stub is returned directly, and keepAlive runs
            // as a plain method call.
            if ((qin == null) || (!(qin instanceof IAgingScheduleCoreService))) {
                return new Proxy(binder);
            } else {
                return (IAgingScheduleCoreService) qin;
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Calls whose token differs from DESCRIPTOR are rejected with SecurityException before
            // keepAlive runs.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_keepAlive: {
                    keepAlive();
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

        private static class Proxy implements IAgingScheduleCoreService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public void keepAlive() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // If the service process has died, transact throws DeadObjectException, a
                    // RemoteException. The finally block still recycles both parcels.
                    mRemote.transact(Stub.TRANSACTION_keepAlive, data, reply, 0);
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

    void keepAlive() throws RemoteException;
}
