/*
 * Binder IPC contract with two calls, basicTypes and sendResult. Stub is the receiving side:
 * onTransact checks the interface token, unmarshals arguments in the order the Proxy wrote them
 * and calls the implementation. Proxy is the calling side: it writes the token and arguments into
 * a Parcel, transacts with the remote binder and reads the reply. When transact returns false,
 * Proxy falls back to a process-wide default implementation. asInterface chooses between the local
 * object and a Proxy.
 */
package com.oplus.postmanservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IEngineerCallbackService extends IInterface
{
    static abstract class Stub extends Binder implements IEngineerCallbackService
    {
        private static class Proxy implements IEngineerCallbackService
        {

            /**
             * Field order here must match the reads in onTransact; the boolean travels as an int,
             * 1 or 0.
             */
            public void basicTypes(int anInt, long aLong, 
                    boolean aBoolean, float aFloat, double aDouble, String aString)
                    throws RemoteException
            {
                android.os.Parcel data;
                android.os.Parcel reply;
                data = Parcel.obtain();
                reply = android.os.Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.oplus.postmanservice.IEngineerCallbackService");
                    data.writeInt(anInt);
                    data.writeLong(aLong);
                    
                    
                    int boolValue;
                    if(aBoolean)
                        boolValue = 1;
                    else
                        boolValue = 0;
                    data.writeInt(boolValue);
                    data.writeFloat(aFloat);
                    data.writeDouble(aDouble);
                    data.writeString(aString);
                    // If transact returns false and a default implementation is set, the call goes
                    // to that local object instead; otherwise readException rethrows any exception
                    // the remote side reported.
                    if(mRemote.transact(Stub.TRANSACTION_basicTypes, data, reply, 0) || Stub.getDefaultImpl() == null)
                        reply.readException();
                    else
                        Stub.getDefaultImpl().basicTypes(anInt, aLong, aBoolean, aFloat, aDouble, aString);
                }
                finally
                {
                    // Runs on every path, the fallback included, so both parcels go back to the
                    // pool.
                    reply.recycle();
                    data.recycle();
                }
            }

            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return "com.oplus.postmanservice.IEngineerCallbackService";
            }

            public boolean sendResult(String operatedAction, String title, String result)
                    throws RemoteException
            {
                android.os.Parcel data;
                android.os.Parcel reply;
                boolean flag;
                int value;
                data = Parcel.obtain();
                reply = Parcel.obtain();
                flag = false;
                try
                {
                    data.writeInterfaceToken("com.oplus.postmanservice.IEngineerCallbackService");
                    data.writeString(operatedAction);
                    data.writeString(title);
                    data.writeString(result);
                    if(!mRemote.transact(Stub.TRANSACTION_sendResult, data, reply, 0) && Stub.getDefaultImpl() != null)
                        return Stub.getDefaultImpl().sendResult(operatedAction, title, result);
                    reply.readException();
                    // Any nonzero reply counts as true; onTransact writes 1 or 0.
                    value = reply.readInt();
                    if(value != 0)
                        flag = true;
                    return flag;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            private IBinder mRemote;
            /**
             * Static, so one fallback serves every Proxy in the process.
             */
            public static IEngineerCallbackService sDefaultImpl;

            Proxy(IBinder ibinder)
            {
                mRemote = ibinder;
            }
        }


        /**
         * Registers this object under the descriptor so that asInterface, called in the same
         * process, gets it back directly.
         */
        public Stub()
        {
            attachInterface(this, "com.oplus.postmanservice.IEngineerCallbackService");
        }

        /**
         * A null binder gives null; a binder from this process that implements the interface is
         * returned as is, with no parceling; anything else is wrapped in a new Proxy.
         */
        public static IEngineerCallbackService asInterface(IBinder ibinder)
        {
            if(ibinder == null)
                return null;
            IInterface iinterface = ibinder.queryLocalInterface("com.oplus.postmanservice.IEngineerCallbackService");
            if(iinterface != null && (iinterface instanceof IEngineerCallbackService))
                return (IEngineerCallbackService)iinterface;
            else
                return new Proxy(ibinder);
        }

        public static IEngineerCallbackService getDefaultImpl()
        {
            return Proxy.sDefaultImpl;
        }

        /**
         * Only the first non-null implementation is kept; later calls and null arguments return
         * false and change nothing.
         */
        public static boolean setDefaultImpl(IEngineerCallbackService iengineercallbackservice)
        {
            if(Proxy.sDefaultImpl == null && iengineercallbackservice != null)
            {
                Proxy.sDefaultImpl = iengineercallbackservice;
                return true;
            } else
            {
                return false;
            }
        }

        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Codes other than the two calls and INTERFACE_TRANSACTION go to Binder's own handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
        {
            String descriptor = "com.oplus.postmanservice.IEngineerCallbackService";
            if(code == INTERFACE_TRANSACTION)
            {
                reply.writeString(descriptor);
                return true;
            }
            if(code == TRANSACTION_basicTypes)
            {
                // enforceInterface rejects a parcel whose token is not this descriptor, which
                // Proxy writes first.
                data.enforceInterface(descriptor);
                int anInt = data.readInt();
                long aLong = data.readLong();
                boolean aBoolean = false;
                int boolValue = data.readInt();
                if(boolValue != 0)
                    aBoolean = true;
                // Java evaluates arguments left to right, so the float, double and string are read
                // in the order the Proxy wrote them.
                basicTypes(anInt, aLong, aBoolean, data.readFloat(), data.readDouble(), data.readString());
                reply.writeNoException();
                return true;
            }
            if(code == TRANSACTION_sendResult)
            {
                data.enforceInterface(descriptor);
                // Three reads, left to right, give operatedAction, title and result in that order.
                boolean sent = sendResult(data.readString(), data.readString(), data.readString());
                reply.writeNoException();
                reply.writeInt(sent ? 1 : 0);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Codes shared by Proxy and onTransact; both sides must agree on them.
         */
        static final int TRANSACTION_basicTypes = 1;
        static final int TRANSACTION_sendResult = 2;
        private static final String DESCRIPTOR = "com.oplus.postmanservice.IEngineerCallbackService";
    }


    public abstract void basicTypes(int anInt, long aLong, boolean aBoolean, 
            float aFloat, double aDouble, String aString)
        throws RemoteException;

    public abstract boolean sendResult(String operatedAction, String title, String result)
        throws RemoteException;

    /**
     * No-op implementation whose sendResult returns false and whose asBinder returns null,
     * suitable as the fallback given to setDefaultImpl.
     */
    class Default
        implements IEngineerCallbackService
    {

        public IBinder asBinder()
        {
            return null;
        }

        public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString)
            throws RemoteException
        {
        }

        public boolean sendResult(String operatedAction, String title, String result)
            throws RemoteException
        {
            return false;
        }
    }

}
