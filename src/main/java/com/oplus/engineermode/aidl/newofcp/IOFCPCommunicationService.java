/*
 * Defines a Binder IPC contract with one call that sends a string and gets a boolean back. The
 * receiving side extends Stub, whose onTransact unpacks transaction code 1 into onDataResult and
 * writes the answer into the reply. The calling side gets a Proxy from asInterface, which packs
 * the interface token and string, runs a blocking transact and reads the answer back. Default is a
 * do-nothing implementation that always answers false.
 */
package com.oplus.engineermode.aidl.newofcp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOFCPCommunicationService extends IInterface {
    String DESCRIPTOR = "com.oplus.engineermode.aidl.newofcp.IOFCPCommunicationService";

    /**
     * Subclasses supply onDataResult; the constructor registers this object under DESCRIPTOR so
     * that queryLocalInterface can find it when caller and callee share a process.
     */
    abstract class Stub extends Binder implements IOFCPCommunicationService {
        static final int TRANSACTION_onDataResult = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOFCPCommunicationService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A null binder yields null; a binder from the same process returns the Stub itself,
            // so no parcels are used, while any other binder is wrapped in a Proxy.
            IInterface qin = binder.queryLocalInterface(DESCRIPTOR);
            if ((qin == null) || (!(qin instanceof IOFCPCommunicationService))) {
                return new Proxy(binder);
            } else {
                return (IOFCPCommunicationService) qin;
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean result;
            // Only user call codes carry the interface token written by Proxy; enforceInterface
            // rejects parcels written for another interface, and INTERFACE_TRANSACTION lies
            // outside this range.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onDataResult:
                    result = onDataResult(data.readString());
                    // The reply holds an exception header and then 1 or 0, and Proxy must read
                    // them in that same order.
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IOFCPCommunicationService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public boolean onDataResult(String result) throws RemoteException {
                boolean flag = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());
                    data.writeString(result);
                    // Flags of 0 make this a two-way call that blocks until the remote side has
                    // replied.
                    mRemote.transact(TRANSACTION_onDataResult, data, reply, 0);
                    // readException rethrows any exception recorded by the remote side before the
                    // boolean int is read.
                    reply.readException();
                    if (reply.readInt() != 0) {
                        flag = true;
                    }
                    return flag;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }

    boolean onDataResult(String s) throws RemoteException;

    /**
     * Has no binder, and onDataResult always reports false.
     */
    class Default implements IOFCPCommunicationService {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public boolean onDataResult(String result) throws RemoteException {
            return false;
        }
    }
}
