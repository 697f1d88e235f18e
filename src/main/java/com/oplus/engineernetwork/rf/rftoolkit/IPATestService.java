/*
 * Defines the Binder contract for a service with seven calls: adding and removing a callback, two
 * int-array queries keyed by slot, two settings calls that return a boolean, and a no-argument
 * int-array call. Clients get an IPATestService from an IBinder through Stub.asInterface. Across
 * processes each call goes through Proxy, which writes the interface token and arguments into a
 * Parcel, makes a blocking transact with that method's code and then reads the reply. The service
 * subclasses Stub, whose onTransact reads the same values in the same order, calls the matching
 * method and writes the result back. Default answers every call without doing any work.
 */
package com.oplus.engineernetwork.rf.rftoolkit;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface  IPATestService extends IInterface {
    String DESCRIPTOR = "com.oplus.engineernetwork.rf.rftoolkit.IPATestService";

    public void init(IPATestCallback callback) throws RemoteException;
    public void deinit(IPATestCallback callback) throws RemoteException;
    /**
     * Array results may come back null, because writeIntArray and createIntArray carry a null
     * array as null.
     */
    public int[] getBand(int slotId) throws RemoteException;
    public int[] getAntenna(int slotId, int bandIndex) throws RemoteException;
    public boolean setRfTx(int slotId, int bandIndex, int thresholdPowerIndex, int overallPowerIndex, boolean useGsm) throws RemoteException;
    public boolean setRfTxExt(int slotId, int band, int bandwidth, int dutyIndex, int overallPowerIndex, boolean useGsm) throws RemoteException;
    public int[] txMeasure() throws RemoteException;

    public abstract class Stub extends Binder implements IPATestService {
        /**
         * Codes run consecutively from FIRST_CALL_TRANSACTION in declaration order, so txMeasure,
         * for example, is FIRST_CALL_TRANSACTION + 6. Proxy and Stub share these constants, so a
         * peer with different numbering would reach the wrong method.
         */
        static final int TRANSACTION_init = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_deinit = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getBand = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getAntenna = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_setRfTx = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_setRfTxExt = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_txMeasure = (IBinder.FIRST_CALL_TRANSACTION + 6);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IPATestService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // When the binder is a Stub in the same process, it is returned as is and calls skip
            // marshalling; otherwise a Proxy is created around the remote binder.
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IPATestService) {
                return (IPATestService) iInterface;
            }
            return new IPATestService.Stub.Proxy(iBinder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The token written by Proxy is checked only for call codes; INTERFACE_TRANSACTION
            // lies outside that range and is answered without a check.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_init:
                    // If the Proxy side sent a null callback, readStrongBinder and asInterface
                    // both yield null, so init can receive null.
                    IPATestCallback mCallback = IPATestCallback.Stub.asInterface(data.readStrongBinder());
                    this.init(mCallback);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_deinit:
                    IPATestCallback mCallback2 = IPATestCallback.Stub.asInterface(data.readStrongBinder());
                    this.deinit(mCallback2);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getBand:
                    int mmSlotId =data.readInt();
                    int[] _result = this.getBand(mmSlotId);
                    // writeNoException must be written before the array, because Proxy calls
                    // readException first and only then reads the result.
                    reply.writeNoException();
                    reply.writeIntArray(_result);
                    return true;
                 case TRANSACTION_getAntenna:
                    // Slot and band are read in the order that Proxy.getAntenna writes them;
                    // swapping either side would swap the two values.
                    int slot =data.readInt();
                    int band =data.readInt();
                    int[] searchResult = this.getAntenna(slot, band);
                    reply.writeNoException();
                    reply.writeIntArray(searchResult);
                    return true;

                 case TRANSACTION_setRfTx:
                    // Five values are read in the exact order that Proxy.setRfTx writes them:
                    // slot, band index, threshold power index, overall power index, then the flag
                    // as an int.
                    int slotId =data.readInt();
                    int bandIndex =data.readInt();
                    int thresholdPowerIndex =data.readInt();
                    int overallPowerIndex =data.readInt();
                    boolean useGsm = data.readInt() != 0;

                    boolean txResult = this.setRfTx(slotId, bandIndex,thresholdPowerIndex,overallPowerIndex,useGsm);
                    reply.writeNoException();
                    // The boolean travels back as 1 or 0, and Proxy turns any nonzero value into
                    // true.
                    reply.writeInt(txResult ? 1 : 0);
                    return true;
                 case TRANSACTION_setRfTxExt:
                    // Six values are read in Proxy.setRfTxExt order: slot, band, bandwidth, duty
                    // index, overall power index, then the flag.
                    int slotId1 =data.readInt();
                    int band1 =data.readInt();
                    int bandWidth =data.readInt();
                    int dutyInDex=data.readInt();
                    int overallPowerIndex1 =data.readInt();
                    boolean useGsm1 = data.readInt() != 0;
                    boolean txResult1 = this.setRfTxExt(slotId1, band1,bandWidth,dutyInDex,overallPowerIndex1,useGsm1);
                    reply.writeNoException();
                    reply.writeInt(txResult1 ? 1 : 0);
                    return true;
                 case TRANSACTION_txMeasure:
                    // No arguments follow the token, so nothing else is read from data.
                    int[] mmmResult = this.txMeasure();
                    reply.writeNoException();
                    reply.writeIntArray(mmmResult);
                    return true;
            }

            // Codes not matched above go to Binder.onTransact, which handles its own system codes
            // and returns false for the others.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IPATestService {
            private IBinder mRemote;

            Proxy(IBinder mRemote) {
                this.mRemote = mRemote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void init(IPATestCallback mCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeStrongInterface sends the callback's binder, so the service can call
                    // back into this process through IPATestCallback.
                    data.writeStrongInterface(mCallback);
                    // Flags 0 make the call block until the service replies.
                    this.mRemote.transact(Stub.TRANSACTION_init, data, reply, 0);
                    // readException rethrows an exception that the service side wrote instead of
                    // the no-exception marker, so the caller sees the remote failure.
                    reply.readException();
                } finally {
                    // Recycling in finally returns both Parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void deinit(IPATestCallback mCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The same callback binder as in init is sent, so the service receives an
                    // object for the same remote callback.
                    data.writeStrongInterface(mCallback);
                    this.mRemote.transact(Stub.TRANSACTION_deinit, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int[] getBand(int slotId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int[] _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(slotId);
                    this.mRemote.transact(Stub.TRANSACTION_getBand, data, reply, 0);
                    reply.readException();
                    // This is read only after readException returns normally, so a remote
                    // exception never leaves a half-read result.
                    _result = reply.createIntArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return _result;
            }

            @Override
            public int[] getAntenna(int slotId, int bandIndex) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int[] _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(slotId);
                    // The argument order here must match the two readInt calls in Stub.onTransact.
                    data.writeInt(bandIndex);
                    this.mRemote.transact(Stub.TRANSACTION_getAntenna, data, reply, 0);
                    reply.readException();
                    _result = reply.createIntArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return _result;
            }

            @Override
            public boolean setRfTx(int slotId, int bandIndex, int thresholdPowerIndex, int overallPowerIndex, boolean useGsm) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(slotId);
                    data.writeInt(bandIndex);
                    data.writeInt(thresholdPowerIndex);
                    data.writeInt(overallPowerIndex);
                    // useGsm is encoded as 1 or 0 to match the != 0 test on the Stub side.
                    data.writeInt(useGsm ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_setRfTx, data, reply, 0);
                    reply.readException();
                    // For example, a reply int of 1 gives true, and 0 gives false.
                    _result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return _result;
            }

            @Override
             public boolean setRfTxExt(int slotId, int band, int bandwidth, int dutyIndex, int overallPowerIndex, boolean useGsm) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(slotId);
                    data.writeInt(band);
                    data.writeInt(bandwidth);
                    // The six writes must stay in the order that Stub reads them; inserting a
                    // value shifts every later field.
                    data.writeInt(dutyIndex);
                    data.writeInt(overallPowerIndex);
                    data.writeInt(useGsm ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_setRfTxExt, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return _result;
            }

            @Override
            public int[] txMeasure() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int[] _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the interface token is sent, because txMeasure takes no arguments.
                    this.mRemote.transact(Stub.TRANSACTION_txMeasure, data, reply, 0);
                    reply.readException();
                    _result = reply.createIntArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                    return _result;
                }
            /**
             * Returns the same descriptor that each call writes as its interface token.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }

    /**
     * Fallback whose methods do nothing: the three array calls return null, both settings calls
     * return false, and asBinder returns null, so it has no binder to send.
     */
    public class Default implements IPATestService {
        @Override
        public void init(IPATestCallback callback) throws RemoteException {

        }

        @Override
        public void deinit(IPATestCallback callback) throws RemoteException {

        }

        @Override
        public int[] getBand(int slotId) throws RemoteException {
            return null;
        }

        @Override
        public int[] getAntenna(int slotId, int bandIndex) throws RemoteException {
            return null;
        }

        @Override
        public boolean setRfTx(int slotId, int bandIndex, int thresholdPowerIndex, int overallPowerIndex, boolean useGsm) throws RemoteException {
            return false;
        }

        @Override
        public boolean setRfTxExt(int slotId, int band, int bandwidth, int dutyIndex, int overallPowerIndex, boolean useGsm) throws RemoteException {
            return false;
        }

        @Override
        public int[] txMeasure() throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
