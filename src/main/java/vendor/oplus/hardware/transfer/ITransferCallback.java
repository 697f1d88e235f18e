/*
 * Defines the Binder interface for the reverse direction: a client passes this object to
 * ITransfer.setCallback, and the service delivers string messages through it and gets a boolean
 * back. Stub.onTransact handles the single call code. Proxy marshals each call with the same
 * token-then-string-then-result layout that Stub reads.
 */
package vendor.oplus.hardware.transfer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITransferCallback extends IInterface
{
  public static final String DESCRIPTOR = "vendor.oplus.hardware.transfer.ITransferCallback";

  public boolean callbackToClient(String message)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements ITransferCallback
  {
    /**
     * Proxy.callbackToClient sends this code, and it equals FIRST_CALL_TRANSACTION, so the token
     * check in onTransact covers it.
     */
    static final int TRANSACTION_callbackToClient = 1;

    public Stub()
    {
      attachInterface(this, "vendor.oplus.hardware.transfer.ITransferCallback");
    }

    public static ITransferCallback asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      // A hit means the callback was created in this process, so calls skip marshalling; a remote
      // callback is wrapped in a Proxy.
      IInterface localInterface = binder.queryLocalInterface("vendor.oplus.hardware.transfer.ITransferCallback");
      if ((localInterface != null) && ((localInterface instanceof ITransferCallback)))
        return (ITransferCallback)localInterface;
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
        data.enforceInterface("vendor.oplus.hardware.transfer.ITransferCallback");
      switch (code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      case INTERFACE_TRANSACTION:
        reply.writeString("vendor.oplus.hardware.transfer.ITransferCallback");
        return true;
      case TRANSACTION_callbackToClient:
        // Writes the no-exception header before the result, in the order Proxy reads it back.
        boolean result = callbackToClient(data.readString());
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
    }

    private static class Proxy
      implements ITransferCallback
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

      public boolean callbackToClient(String message)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("vendor.oplus.hardware.transfer.ITransferCallback");
          data.writeString(message);
          this.mRemote.transact(Stub.TRANSACTION_callbackToClient, data, reply, 0);
          // Rethrows any exception the implementation reported; otherwise a nonzero int means
          // true.
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          // Recycled in finally, so a RemoteException from transact still releases both Parcels.
          reply.recycle();
          data.recycle();
        }
      }

      public String getInterfaceDescriptor()
      {
        return "vendor.oplus.hardware.transfer.ITransferCallback";
      }
    }
  }

  public static class Default
    implements ITransferCallback
  {
    public IBinder asBinder()
    {
      // With no binder behind it, writeStrongInterface sends nothing for this object, so
      // setCallback delivers a null callback.
      return null;
    }

    public boolean callbackToClient(String message)
      throws RemoteException
    {
      return false;
    }
  }
}
