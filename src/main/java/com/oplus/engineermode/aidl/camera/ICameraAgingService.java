/*
 * Lets a client drive the camera aging service across processes. It can query readiness, fetch
 * setting and detail strings, start, pause, resume or stop aging, and register an
 * ICameraAgingInfoListener. Each Proxy method writes DESCRIPTOR plus any argument, makes a
 * synchronous transact under one of codes 1 to 8, calls readException and then reads the return
 * value. Stub.onTransact does the reverse: it checks the token, reads the argument, calls the
 * implementation, writes the no-exception header and then the result. The four control calls
 * return nothing, so their outcomes can reach the client through the registered listener's
 * methods.
 */
package com.oplus.engineermode.aidl.camera;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The camera app's background aging service.
 */
public interface ICameraAgingService extends IInterface {
    String DESCRIPTOR = "com.oplus.engineermode.aidl.camera.ICameraAgingService";

    abstract class Stub extends Binder implements ICameraAgingService {
        /**
         * Codes 1 to 8 are the wire contract between client and service. Shifting one on one side
         * would, for instance, turn a startAging call into pauseAging on the other.
         */
        static final int TRANSACTION_isInited = 1;
        static final int TRANSACTION_getFullAgingItemSetting = 2;
        static final int TRANSACTION_startAging = 3;
        static final int TRANSACTION_pauseAging = 4;
        static final int TRANSACTION_resumeAging = 5;
        static final int TRANSACTION_stopAging = 6;
        static final int TRANSACTION_getAgingDetail = 7;
        static final int TRANSACTION_setCameraAgingStateListener = 8;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICameraAgingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface qin = binder.queryLocalInterface(DESCRIPTOR);
            // Returns the service object itself when bound within its own process. Otherwise a
            // Proxy is returned, and every call goes through parcels.
            if ((qin == null) || (!(qin instanceof ICameraAgingService))) {
                return new Proxy(binder);
            } else {
                return (ICameraAgingService) qin;
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only call codes are token-checked; a mismatched token throws SecurityException
            // before the switch dispatches anything.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_isInited: {
                    boolean result = isInited();
                    reply.writeNoException();
                    // The boolean travels as an int, 1 for true and 0 for false. Proxy.isInited
                    // treats any non-zero value as true, so 1 reads back as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getFullAgingItemSetting: {
                    String result = getFullAgingItemSetting();
                    // The header has to come before the result, because the proxy calls
                    // readException before readString. In the opposite order, the proxy would read
                    // the string's bytes as the exception header.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_startAging: {
                    startAging();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pauseAging: {
                    pauseAging();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_resumeAging: {
                    resumeAging();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopAging: {
                    stopAging();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getAgingDetail: {
                    String result = getAgingDetail();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_setCameraAgingStateListener: {
                    // A null binder becomes a null listener through asInterface, and that null is
                    // passed on to setCameraAgingStateListener as is.
                    ICameraAgingInfoListener listener = ICameraAgingInfoListener.Stub.asInterface(data.readStrongBinder());
                    setCameraAgingStateListener(listener);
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

        private static class Proxy implements ICameraAgingService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public boolean isInited() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isInited, data, reply, 0);
                    reply.readException();
                    // readException has already consumed the header, so the next int is the 1 or 0
                    // written by onTransact. For example, a reply of 0 gives false.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getFullAgingItemSetting() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getFullAgingItemSetting, data, reply, 0);
                    reply.readException();
                    // A null result written by the service is read back as null, since Parcel
                    // carries a null string through.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startAging() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_startAging, data, reply, 0);
                    // Only the exception header is read; startAging has no return value to unpack.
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
            public void stopAging() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_stopAging, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getAgingDetail() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getAgingDetail, data, reply, 0);
                    reply.readException();
                    // Same reply layout as getFullAgingItemSetting: the exception header, then the
                    // string.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setCameraAgingStateListener(ICameraAgingInfoListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder and arrives as null on the service
                    // side.
                    data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_setCameraAgingStateListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                // Exposes the remote binder so it can be compared or passed on without the Proxy
                // wrapper.
                return mRemote;
            }
        }
    }

    boolean isInited() throws RemoteException;

    String getFullAgingItemSetting() throws RemoteException;

    void startAging() throws RemoteException;

    void pauseAging() throws RemoteException;

    void resumeAging() throws RemoteException;

    void stopAging() throws RemoteException;

    String getAgingDetail() throws RemoteException;

    void setCameraAgingStateListener(ICameraAgingInfoListener listener) throws RemoteException;
}
