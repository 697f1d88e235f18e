/*
 * Defines a Binder interface through which a client sends string messages to a service and
 * registers a callback object for messages in the reverse direction. On the receiving side,
 * Stub.onTransact unpacks each incoming Parcel by transaction code and calls the implementation.
 * Stub.asInterface gives callers either the local object or a Proxy that packs arguments into
 * Parcels and calls transact. Both sides use one layout: interface token, then arguments, then
 * exception header, then result.
 */
package vendor.oplus.hardware.transfer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITransfer extends IInterface
{
  public static final String DESCRIPTOR = "vendor.oplus.hardware.transfer.ITransfer";

  public boolean sendToServer(String message)
    throws RemoteException;

  public void setCallback(ITransferCallback callback)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements ITransfer
  {
    /**
     * Proxy passes these codes to transact and onTransact switches on them. Both codes are at or
     * above FIRST_CALL_TRANSACTION, so the token check applies to them.
     */
    static final int TRANSACTION_sendToServer = 1;
    static final int TRANSACTION_setCallback = 2;

    public Stub()
    {
      // Registering the descriptor makes queryLocalInterface on this binder return this object,
      // which lets asInterface skip the Proxy.
      attachInterface(this, "vendor.oplus.hardware.transfer.ITransfer");
    }

    public static ITransfer asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface("vendor.oplus.hardware.transfer.ITransfer");
      // A local hit means caller and service share a process, so calls go straight to the object
      // without marshalling. A null binder yields null.
      if ((localInterface != null) && ((localInterface instanceof ITransfer)))
        return (ITransfer)localInterface;
      return new Proxy(binder);
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      // Only user transaction codes (FIRST_CALL_TRANSACTION..LAST_CALL_TRANSACTION) carry an interface token
      if ((code >= FIRST_CALL_TRANSACTION) && (code <= LAST_CALL_TRANSACTION))
        data.enforceInterface("vendor.oplus.hardware.transfer.ITransfer");
      switch (code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      case INTERFACE_TRANSACTION:
        reply.writeString("vendor.oplus.hardware.transfer.ITransfer");
        return true;
      case TRANSACTION_sendToServer:
        // The boolean travels as an int, 1 or 0, after the no-exception header; Proxy reads back
        // any nonzero value as true.
        boolean result = sendToServer(data.readString());
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      case TRANSACTION_setCallback:
        // The callback arrives as a binder and becomes an ITransferCallback, which is a Proxy when
        // the callback lives in another process.
        setCallback(ITransferCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      }
    }

    private static class Proxy
      implements ITransfer
    {
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      public IBinder asBinder()
      {
        return this.mRemote;
      }

      public String getInterfaceDescriptor()
      {
        return "vendor.oplus.hardware.transfer.ITransfer";
      }

      public boolean sendToServer(String message)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("vendor.oplus.hardware.transfer.ITransfer");
          data.writeString(message);
          this.mRemote.transact(Stub.TRANSACTION_sendToServer, data, reply, 0);
          // Rethrows an exception written by the remote side; skipping this would read the
          // exception header as the result.
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          // Both Parcels return to the pool on every path, including when transact throws.
          reply.recycle();
          data.recycle();
        }
      }

      public void setCallback(ITransferCallback callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("vendor.oplus.hardware.transfer.ITransfer");
          data.writeStrongInterface(callback);
          this.mRemote.transact(Stub.TRANSACTION_setCallback, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }

  /**
   * Does nothing, returns false and has no binder behind it.
   */
  public static class Default
    implements ITransfer
  {
    public IBinder asBinder()
    {
      return null;
    }

    public boolean sendToServer(String message)
      throws RemoteException
    {
      return false;
    }

    public void setCallback(ITransferCallback callback)
      throws RemoteException
    {
    }
  }
}
