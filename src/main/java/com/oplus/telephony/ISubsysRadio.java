/*
 * Carries SIM-lock, device-lock, carrier-config and radio-log calls across Binder as one
 * interface. A caller turns an IBinder into an ISubsysRadio through Stub.asInterface and gets
 * either the in-process Stub object or a Proxy. Each Proxy method writes the interface token and
 * its arguments into a Parcel, sends them under its transaction code, and reads back an exception
 * header and then the result. On the serving side, Stub.onTransact checks the token, reads the
 * same arguments in the same order, calls the abstract method and writes the reply. The codes and
 * the field order on both sides form one wire contract and must change together, while Default
 * gives zero, false, null or no action for every call.
 */
package com.oplus.telephony;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.valsaro.echolocate.DlCarrierLog;
import com.valsaro.echolocate.NetworkLog;
import com.valsaro.echolocate.RrcLog;
import com.valsaro.echolocate.SettingsLog;
import com.valsaro.echolocate.UiLog;
import com.valsaro.echolocate.UlCarrierLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

/**
 * Every method declares RemoteException because, through a Proxy, each call is a synchronous
 * Binder transaction that fails when the serving process dies or the transfer breaks.
 */
public interface ISubsysRadio extends IInterface {
    /**
     * Each Proxy call writes this string as the interface token, and Stub.onTransact checks it
     * through enforceInterface. It is also the reply to the interface query and the key for
     * queryLocalInterface, so both processes must agree on it exactly.
     */
    String DESCRIPTOR = "com.oplus.telephony.ISubsysRadio";

    String getCarrierConfigVersion() throws RemoteException;

    /**
     * The map travels as a size followed by alternating key and value strings, with size -1
     * standing for a null map. The encoding is written by hand in Stub.onTransact and read back by
     * hand in Proxy.
     */
    Map<String, String> getCarrierSa5gBandConfig() throws RemoteException;

    byte getDeviceLockStatus() throws RemoteException;

    /**
     * A returned array may be null: Parcel encodes a null byte array as length -1, and
     * createByteArray turns that back into null.
     */
    byte[] getDeviceLockinfo() throws RemoteException;

    /**
     * The list is sent with writeTypedList and rebuilt as an ArrayList through
     * DlCarrierLog.CREATOR. A null list comes back as null, not as an empty list.
     */
    List<DlCarrierLog> getEchoLocateDlCarrierLog() throws RemoteException;

    NetworkLog getEchoLocateNetworkLog() throws RemoteException;

    SettingsLog getEchoLocateSettingsLog() throws RemoteException;

    UiLog getEchoLocateUiLog() throws RemoteException;

    List<UlCarrierLog> getEchoLocateUlCarrierLog() throws RemoteException;

    /**
     * The returned IBinder passes as a strong binder reference, so the caller receives a handle to
     * an object living in the serving process, or null.
     */
    IBinder getMessenger() throws RemoteException;

    RrcLog getRrcLog() throws RemoteException;

    long getSimlockActivateTime() throws RemoteException;

    int getSimlockComboType() throws RemoteException;

    int getSimlockCurrentRetry() throws RemoteException;

    byte getSimlockDelayLockState() throws RemoteException;

    long getSimlockFactoryResetTime() throws RemoteException;

    byte getSimlockFeature() throws RemoteException;

    byte getSimlockFeeState() throws RemoteException;

    int getSimlockIsRegionVietnam() throws RemoteException;

    int getSimlockLockType() throws RemoteException;

    byte[] getSimlockLockmark() throws RemoteException;

    int getSimlockMaxRetry() throws RemoteException;

    byte getSimlockOperatorId() throws RemoteException;

    /**
     * slotId is sent as a plain int and is not range-checked at this layer; any bounds are left to
     * the implementation.
     */
    int getSimlockSimState(int slotId) throws RemoteException;

    byte getSimlockUnlockState(int slotId) throws RemoteException;

    byte[] getSimlockVersion() throws RemoteException;

    long getTestModeMask() throws RemoteException;

    /**
     * As with the slot calls above, slot crosses unchecked as an int, and the answer comes back
     * through writeBoolean and readBoolean.
     */
    boolean isImsUssdEnabled(int slot) throws RemoteException;

    boolean isSimlockEnabled() throws RemoteException;

    /**
     * This is the only call with no result, so the reply carries just the exception header.
     */
    void setSimlockAccumulatedTime(long accuTime) throws RemoteException;

    /**
     * Each setter reports an int produced by the implementation; this interface gives that int no
     * fixed meaning.
     */
    int setSimlockActivateTime(long activateTime) throws RemoteException;

    int setSimlockFactoryResetTime(long factoryResetTime) throws RemoteException;

    int setSimlockFeeState(byte feeState) throws RemoteException;

    /**
     * The code bytes pass through unchanged as a byte array, and null is encoded as length -1.
     */
    int unlockSimlock(byte[] unlockcode) throws RemoteException;

    int updateKddiSimlockBlob(byte[] message) throws RemoteException;

    int updateSimlockBlob(byte[] message) throws RemoteException;

    /**
     * A service subclasses Stub, implements the methods and hands the Stub out as its IBinder.
     * Remote calls then arrive in onTransact on a Binder thread.
     */
    public static abstract class Stub extends Binder implements ISubsysRadio {
        /**
         * The 36 codes below cover 1 through 36 once each. Proxy sends them and onTransact
         * switches on them, so renumbering on only one side routes a call to the wrong method or
         * misreads its reply. New codes must stay unique and inside 1..16777215 so the token check
         * in onTransact still applies to them.
         */
        static final int TRANSACTION_getCarrierConfigVersion = 32;
        static final int TRANSACTION_getCarrierSa5gBandConfig = 33;
        static final int TRANSACTION_getDeviceLockStatus = 6;
        static final int TRANSACTION_getDeviceLockinfo = 18;
        static final int TRANSACTION_getEchoLocateDlCarrierLog = 28;
        static final int TRANSACTION_getEchoLocateNetworkLog = 34;
        static final int TRANSACTION_getEchoLocateSettingsLog = 35;
        static final int TRANSACTION_getEchoLocateUiLog = 36;
        static final int TRANSACTION_getEchoLocateUlCarrierLog = 29;
        static final int TRANSACTION_getMessenger = 1;
        static final int TRANSACTION_getRrcLog = 30;
        static final int TRANSACTION_getSimlockActivateTime = 14;
        static final int TRANSACTION_getSimlockComboType = 21;
        static final int TRANSACTION_getSimlockCurrentRetry = 23;
        static final int TRANSACTION_getSimlockDelayLockState = 9;
        static final int TRANSACTION_getSimlockFactoryResetTime = 12;
        static final int TRANSACTION_getSimlockFeature = 11;
        static final int TRANSACTION_getSimlockFeeState = 7;
        static final int TRANSACTION_getSimlockIsRegionVietnam = 24;
        static final int TRANSACTION_getSimlockLockType = 20;
        static final int TRANSACTION_getSimlockLockmark = 17;
        static final int TRANSACTION_getSimlockMaxRetry = 22;
        static final int TRANSACTION_getSimlockOperatorId = 5;
        static final int TRANSACTION_getSimlockSimState = 19;
        static final int TRANSACTION_getSimlockUnlockState = 10;
        static final int TRANSACTION_getSimlockVersion = 16;
        static final int TRANSACTION_getTestModeMask = 26;
        static final int TRANSACTION_isImsUssdEnabled = 31;
        static final int TRANSACTION_isSimlockEnabled = 27;
        static final int TRANSACTION_setSimlockAccumulatedTime = 25;
        static final int TRANSACTION_setSimlockActivateTime = 15;
        static final int TRANSACTION_setSimlockFactoryResetTime = 13;
        static final int TRANSACTION_setSimlockFeeState = 8;
        static final int TRANSACTION_unlockSimlock = 4;
        static final int TRANSACTION_updateKddiSimlockBlob = 3;
        static final int TRANSACTION_updateSimlockBlob = 2;

        /**
         * attachInterface records this object under DESCRIPTOR. That is what lets
         * queryLocalInterface in asInterface find it when caller and service share a process.
         */
        public Stub() {
            attachInterface(this, ISubsysRadio.DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local object when the binder belongs to this
         * process. Otherwise it returns a new Proxy wrapping the binder, and a fresh Proxy is
         * created on every call for a remote binder.
         */
        public static ISubsysRadio asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // For a remote binder this yields null; for a local Stub it yields the object the
            // constructor registered.
            IInterface queryLocalInterface = iBinder.queryLocalInterface(ISubsysRadio.DESCRIPTOR);
            // If some other interface was registered under the same descriptor, the instanceof
            // test fails and the binder is treated as remote.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ISubsysRadio)) {
                return new Proxy(iBinder);
            }
            // In-process calls then go straight to the implementation with no parceling, so the
            // caller and service share the same argument and result objects.
            return (ISubsysRadio) queryLocalInterface;
        }

        /**
         * The Stub is its own binder, so one object serves both as the registered IBinder and as
         * the target of local calls.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns true when the code is handled here. For a handled call, the reply holds the
         * exception header first and then the result, which is the order Proxy reads them in.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 through 16777215 are Binder's range for user calls. For those, the incoming
            // parcel must start with DESCRIPTOR, or enforceInterface throws before any argument is
            // read. System codes outside the range, such as the interface query below, skip this
            // check.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(ISubsysRadio.DESCRIPTOR);
            }
            // INTERFACE_TRANSACTION
            if (code == 1598968902) {
                // Answers the interface query with the bare descriptor string and no exception
                // header.
                reply.writeString(ISubsysRadio.DESCRIPTOR);
                return true;
            }
            // Every case reads its arguments, then calls the implementation, then writes
            // writeNoException followed by the result. If the implementation throws, the method
            // exits before anything is written to reply.
            switch (code) {
                case TRANSACTION_getMessenger /*1*/:
                    // This call takes no arguments, so nothing is read from data and
                    // enforceNoDataAvail is not called.
                    IBinder _result = getMessenger();
                    reply.writeNoException();
                    // A null binder is allowed here and reads back as null in Proxy.getMessenger.
                    reply.writeStrongBinder(_result);
                    return true;
                case TRANSACTION_updateSimlockBlob /*2*/:
                    // A length of -1 in the parcel yields a null array, so updateSimlockBlob
                    // implementations may receive null.
                    byte[] arg0 = data.createByteArray();
                    // Throws if bytes remain after the declared arguments, so a caller that sends
                    // extra fields is rejected before the implementation runs.
                    data.enforceNoDataAvail();
                    int _result2 = updateSimlockBlob(arg0);
                    reply.writeNoException();
                    reply.writeInt(_result2);
                    return true;
                // Same shape as code 2: one byte array in, one int out, under its own code.
                case TRANSACTION_updateKddiSimlockBlob /*3*/:
                    byte[] arg02 = data.createByteArray();
                    data.enforceNoDataAvail();
                    int _result3 = updateKddiSimlockBlob(arg02);
                    reply.writeNoException();
                    reply.writeInt(_result3);
                    return true;
                // The unlock code arrives as raw bytes and is passed to the implementation without
                // any check at this layer.
                case TRANSACTION_unlockSimlock /*4*/:
                    byte[] arg03 = data.createByteArray();
                    data.enforceNoDataAvail();
                    int _result4 = unlockSimlock(arg03);
                    reply.writeNoException();
                    reply.writeInt(_result4);
                    return true;
                // Each byte-valued getter writes a single byte after the header, and the matching
                // Proxy method reads it with readByte.
                case TRANSACTION_getSimlockOperatorId /*5*/:
                    byte _result5 = getSimlockOperatorId();
                    reply.writeNoException();
                    reply.writeByte(_result5);
                    return true;
                case TRANSACTION_getDeviceLockStatus /*6*/:
                    byte _result6 = getDeviceLockStatus();
                    reply.writeNoException();
                    reply.writeByte(_result6);
                    return true;
                case TRANSACTION_getSimlockFeeState /*7*/:
                    byte _result7 = getSimlockFeeState();
                    reply.writeNoException();
                    reply.writeByte(_result7);
                    return true;
                case TRANSACTION_setSimlockFeeState /*8*/:
                    // The byte is read with readByte, which pairs with the writeByte in
                    // Proxy.setSimlockFeeState.
                    byte arg04 = data.readByte();
                    data.enforceNoDataAvail();
                    int _result8 = setSimlockFeeState(arg04);
                    reply.writeNoException();
                    reply.writeInt(_result8);
                    return true;
                case TRANSACTION_getSimlockDelayLockState /*9*/:
                    byte _result9 = getSimlockDelayLockState();
                    reply.writeNoException();
                    reply.writeByte(_result9);
                    return true;
                case TRANSACTION_getSimlockUnlockState /*10*/:
                    // This is the slot index written by Proxy.getSimlockUnlockState; it is not
                    // validated here.
                    int arg05 = data.readInt();
                    data.enforceNoDataAvail();
                    byte _result10 = getSimlockUnlockState(arg05);
                    reply.writeNoException();
                    reply.writeByte(_result10);
                    return true;
                case TRANSACTION_getSimlockFeature /*11*/:
                    byte _result11 = getSimlockFeature();
                    reply.writeNoException();
                    reply.writeByte(_result11);
                    return true;
                case TRANSACTION_getSimlockFactoryResetTime /*12*/:
                    // Each long result is written with writeLong and paired with readLong in
                    // Proxy.
                    long _result12 = getSimlockFactoryResetTime();
                    reply.writeNoException();
                    reply.writeLong(_result12);
                    return true;
                case TRANSACTION_setSimlockFactoryResetTime /*13*/:
                    // The time arrives as an opaque long; no unit or range is checked at this
                    // layer.
                    long arg06 = data.readLong();
                    data.enforceNoDataAvail();
                    int _result13 = setSimlockFactoryResetTime(arg06);
                    reply.writeNoException();
                    reply.writeInt(_result13);
                    return true;
                case TRANSACTION_getSimlockActivateTime /*14*/:
                    long _result14 = getSimlockActivateTime();
                    reply.writeNoException();
                    reply.writeLong(_result14);
                    return true;
                case TRANSACTION_setSimlockActivateTime /*15*/:
                    long arg07 = data.readLong();
                    data.enforceNoDataAvail();
                    int _result15 = setSimlockActivateTime(arg07);
                    reply.writeNoException();
                    reply.writeInt(_result15);
                    return true;
                // writeByteArray writes length -1 for a null array, and createByteArray in Proxy
                // returns that as null.
                case TRANSACTION_getSimlockVersion /*16*/:
                    byte[] _result16 = getSimlockVersion();
                    reply.writeNoException();
                    reply.writeByteArray(_result16);
                    return true;
                case TRANSACTION_getSimlockLockmark /*17*/:
                    byte[] _result17 = getSimlockLockmark();
                    reply.writeNoException();
                    reply.writeByteArray(_result17);
                    return true;
                case TRANSACTION_getDeviceLockinfo /*18*/:
                    byte[] _result18 = getDeviceLockinfo();
                    reply.writeNoException();
                    reply.writeByteArray(_result18);
                    return true;
                // Unlike code 10, this call takes the slot and returns an int rather than a byte.
                case TRANSACTION_getSimlockSimState /*19*/:
                    int arg08 = data.readInt();
                    data.enforceNoDataAvail();
                    int _result19 = getSimlockSimState(arg08);
                    reply.writeNoException();
                    reply.writeInt(_result19);
                    return true;
                case TRANSACTION_getSimlockLockType /*20*/:
                    int _result20 = getSimlockLockType();
                    reply.writeNoException();
                    reply.writeInt(_result20);
                    return true;
                case TRANSACTION_getSimlockComboType /*21*/:
                    int _result21 = getSimlockComboType();
                    reply.writeNoException();
                    reply.writeInt(_result21);
                    return true;
                case TRANSACTION_getSimlockMaxRetry /*22*/:
                    int _result22 = getSimlockMaxRetry();
                    reply.writeNoException();
                    reply.writeInt(_result22);
                    return true;
                case TRANSACTION_getSimlockCurrentRetry /*23*/:
                    int _result23 = getSimlockCurrentRetry();
                    reply.writeNoException();
                    reply.writeInt(_result23);
                    return true;
                case TRANSACTION_getSimlockIsRegionVietnam /*24*/:
                    int _result24 = getSimlockIsRegionVietnam();
                    reply.writeNoException();
                    reply.writeInt(_result24);
                    return true;
                // No result follows the header, so Proxy.setSimlockAccumulatedTime reads only the
                // exception.
                case TRANSACTION_setSimlockAccumulatedTime /*25*/:
                    long arg09 = data.readLong();
                    data.enforceNoDataAvail();
                    setSimlockAccumulatedTime(arg09);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getTestModeMask /*26*/:
                    long _result25 = getTestModeMask();
                    reply.writeNoException();
                    reply.writeLong(_result25);
                    return true;
                case TRANSACTION_isSimlockEnabled /*27*/:
                    boolean _result26 = isSimlockEnabled();
                    reply.writeNoException();
                    // Written with writeBoolean and read back with readBoolean in
                    // Proxy.isSimlockEnabled.
                    reply.writeBoolean(_result26);
                    return true;
                case TRANSACTION_getEchoLocateDlCarrierLog /*28*/:
                    List<DlCarrierLog> _result27 = getEchoLocateDlCarrierLog();
                    reply.writeNoException();
                    // writeTypedList writes -1 for a null list; otherwise it writes the count and
                    // then each element. The client can therefore tell null apart from empty.
                    reply.writeTypedList(_result27);
                    return true;
                case TRANSACTION_getEchoLocateUlCarrierLog /*29*/:
                    List<UlCarrierLog> _result28 = getEchoLocateUlCarrierLog();
                    reply.writeNoException();
                    reply.writeTypedList(_result28);
                    return true;
                // The literal 30 equals TRANSACTION_getRrcLog. It must stay equal to that
                // constant, or Proxy.getRrcLog calls would fall to the default branch.
                case 30:
                    RrcLog _result29 = getRrcLog();
                    reply.writeNoException();
                    // writeTypedObject writes a 0 marker for null, or a 1 marker followed by the
                    // object. The flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which marks
                    // the object as a return value.
                    reply.writeTypedObject(_result29, 1);
                    return true;
                case TRANSACTION_isImsUssdEnabled /*31*/:
                    int arg010 = data.readInt();
                    data.enforceNoDataAvail();
                    boolean _result30 = isImsUssdEnabled(arg010);
                    reply.writeNoException();
                    reply.writeBoolean(_result30);
                    return true;
                case TRANSACTION_getCarrierConfigVersion /*32*/:
                    String _result31 = getCarrierConfigVersion();
                    reply.writeNoException();
                    reply.writeString(_result31);
                    return true;
                // No Parcel map helper is used here, so the encoding is written by hand and must
                // mirror Proxy.getCarrierSa5gBandConfig exactly.
                case TRANSACTION_getCarrierSa5gBandConfig /*33*/:
                    Map<String, String> _result32 = getCarrierSa5gBandConfig();
                    reply.writeNoException();
                    // A size of -1 marks a null map
                    if (_result32 == null) {
                        reply.writeInt(-1);
                    } else {
                        // For a two-entry map, the reply holds 2, key1, value1, key2, value2 after
                        // the exception header, in the map's own iteration order.
                        reply.writeInt(_result32.size());
                        _result32.forEach((key, val) -> {
                            // Key and value are always written as a pair so the reader can take
                            // them two at a time; a null key or value passes through as a null
                            // string.
                            reply.writeString(key);
                            reply.writeString(val);
                        });
                    }
                    return true;
                case TRANSACTION_getEchoLocateNetworkLog /*34*/:
                    NetworkLog _result33 = getEchoLocateNetworkLog();
                    reply.writeNoException();
                    reply.writeTypedObject(_result33, 1);
                    return true;
                case TRANSACTION_getEchoLocateSettingsLog /*35*/:
                    SettingsLog _result34 = getEchoLocateSettingsLog();
                    reply.writeNoException();
                    reply.writeTypedObject(_result34, 1);
                    return true;
                case TRANSACTION_getEchoLocateUiLog /*36*/:
                    UiLog _result35 = getEchoLocateUiLog();
                    reply.writeNoException();
                    reply.writeTypedObject(_result35, 1);
                    return true;
                // Codes not listed fall through to Binder.onTransact, which handles the system
                // codes it knows and returns false for the rest.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side implementation that forwards every call to the remote binder. Each method
         * makes one transact with flags 0, so the caller blocks until the serving process replies.
         */
        private static class Proxy implements ISubsysRadio {
            /**
             * This is the binder given to asInterface; every call goes through it, and it is never
             * replaced.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            /**
             * Returns the remote binder, not this object, so passing a Proxy back over Binder
             * sends the original reference.
             */
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Returns the same descriptor the token uses; this method is not part of ISubsysRadio
             * itself.
             */
            public String getInterfaceDescriptor() {
                return ISubsysRadio.DESCRIPTOR;
            }

            /**
             * Shows the pattern every Proxy method follows: obtain two pooled parcels, write the
             * token and any arguments, transact, rethrow any remote exception, read the result,
             * and recycle both parcels.
             */
            public IBinder getMessenger() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token must come first, because onTransact reads it before any argument
                    // and rejects the call if it differs.
                    _data.writeInterfaceToken(ISubsysRadio.DESCRIPTOR);
                    // Blocks until the service answers; a dead service surfaces as a
                    // RemoteException thrown from transact.
                    this.mRemote.transact(Stub.TRANSACTION_getMessenger, _data, _reply, 0);
                    // Reads the header written by writeNoException. If the reply carries an
                    // exception instead, it is rethrown here and no result is read.
                    _reply.readException();
                    // The result is read inside try, before finally recycles the reply, because a
                    // recycled parcel must not be read.
                    return _reply.readStrongBinder();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes one byte array, possibly null, and returns the int the stub writes for code
             * 2.
             */
            public int updateSimlockBlob(byte[] message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ISubsysRadio.DESCRIPTOR);
                    _data.writeByteArray(message);
                    this.mRemote.transact(Stub.TRANSACTION_updateSimlockBlob, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same wire shape as updateSimlockBlob, but sent under code 3, so the service
             * dispatches it to a different method.
             */
            public int updateKddiSimlockBlob(byte[] message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ISubsysRadio.DESCRIPTOR);
                    _data.writeByteArray(message);
                    this.mRemote.transact(Stub.TRANSACTION_updateKddiSimlockBlob, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The unlock bytes are written as given; a null array is sent as length -1 and arrives
             * as null.
             */
            public int unlockSimlock(byte[] unlockcode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ISubsysRadio.DESCRIPTOR);
                    _data.writeByteArray(unlockcode);
                    this.mRemote.transact(Stub.TRANSACTION_unlockSimlock, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Takes no arguments; the reply carries one byte after the header.
             */
            public byte getSimlockOperatorId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ISubsysRadio.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getSimlockOperatorId, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readByte();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same shape as getSimlockOperatorId, sent under code 6.
             */
            public byte getDeviceLockStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ISubsysRadio.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getDeviceLockStatus, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readByte();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same byte-getter shape, sent under code 7; setSimlockFeeState is the matching
             * setter.
             */
            public byte getSimlockFeeState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ISubsysRadio.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getSimlockFeeState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readByte();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * onTransact reads this byte and then calls enforceNoDataAvail, so no other field may
             * follow it.
             */
            public int setSimlockFeeState(byte feeState) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ISubsysRadio.DESCRIPTOR);
                    _data.writeByte(feeState);
                    this.mRemote.transact(Stub.TRANSACTION_setSimlockFeeState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Byte getter sent under code 9, with no arguments.
             */
            public byte getSimlockDelayLockState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ISubsysRadio.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getSimlockDelayLockState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readByte();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The slot is the only argument. The answer comes back as a byte, whereas
             * getSimlockSimState returns an int for the same kind of argument.
             */
            public byte getSimlockUnlockState(int slotId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ISubsysRadio.DESCRIPTOR);
                    _data.writeInt(slotId);
                    this.mRemote.transact(Stub.TRANSACTION_getSimlockUnlockState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readByte();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Byte getter sent under code 11, with no arguments.
             */
            public byte getSimlockFeature() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ISubsysRadio.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getSimlockFeature, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readByte();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Returns the long from code 12. It pairs with setSimlockFactoryResetTime, which takes
             * a long and answers with an int.
             */
            public long getSimlockFactoryResetTime() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ISubsysRadio.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getSimlockFactoryResetTime, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the time as a long and returns the implementation's int.
             */
            public int setSimlockFactoryResetTime(long factoryResetTime) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ISubsysRadio.DESCRIPTOR);
                    _data.writeLong(factoryResetTime);
                    this.mRemote.transact(Stub.TRANSACTION_setSimlockFactoryResetTime, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Long getter sent under code 14; setSimlockActivateTime is the matching setter.
             */
            public long getSimlockActivateTime() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ISubsysRadio.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getSimlockActivateTime, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the long under code 15 and returns the int from the service.
             */
            public int setSimlockActivateTime(long activateTime) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ISubsysRadio.DESCRIPTOR);
                    _data.writeLong(activateTime);
                    this.mRemote.transact(Stub.TRANSACTION_setSimlockActivateTime, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Returns null when the service returns null, because createByteArray maps length -1
             * to null.
             */
            public byte[] getSimlockVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ISubsysRadio.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getSimlockVersion, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same byte-array read as getSimlockVersion, sent under code 17.
             */
            public byte[] getSimlockLockmark() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ISubsysRadio.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getSimlockLockmark, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same byte-array read, sent under code 18.
             */
            public byte[] getDeviceLockinfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ISubsysRadio.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getDeviceLockinfo, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the slot as an int under code 19 and reads an int back.
             */
            public int getSimlockSimState(int slotId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ISubsysRadio.DESCRIPTOR);
                    _data.writeInt(slotId);
                    this.mRemote.transact(Stub.TRANSACTION_getSimlockSimState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Int getter sent under code 20, with no arguments.
             */
            public int getSimlockLockType() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ISubsysRadio.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getSimlockLockType, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Int getter sent under code 21.
             */
            public int getSimlockComboType() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ISubsysRadio.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getSimlockComboType, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Int getter sent under code 22. It is read independently of getSimlockCurrentRetry,
             * so the two values come from separate transactions.
             */
            public int getSimlockMaxRetry() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ISubsysRadio.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getSimlockMaxRetry, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Int getter sent under code 23.
             */
            public int getSimlockCurrentRetry() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ISubsysRadio.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getSimlockCurrentRetry, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Int getter sent under code 24.
             */
            public int getSimlockIsRegionVietnam() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ISubsysRadio.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getSimlockIsRegionVietnam, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Still waits for the reply and reads the header, even though there is no result, so a
             * remote failure surfaces here as an exception.
             */
            public void setSimlockAccumulatedTime(long accuTime) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ISubsysRadio.DESCRIPTOR);
                    _data.writeLong(accuTime);
                    this.mRemote.transact(Stub.TRANSACTION_setSimlockAccumulatedTime, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Long getter sent under code 26.
             */
            public long getTestModeMask() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ISubsysRadio.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getTestModeMask, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Boolean getter sent under code 27, with no arguments.
             */
            public boolean isSimlockEnabled() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ISubsysRadio.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_isSimlockEnabled, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readBoolean();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * createTypedArrayList uses DlCarrierLog.CREATOR to rebuild each element. It returns
             * null when the stub wrote -1 for a null list.
             */
            public List<DlCarrierLog> getEchoLocateDlCarrierLog() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ISubsysRadio.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getEchoLocateDlCarrierLog, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createTypedArrayList(DlCarrierLog.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same as the downlink list, but under code 29 with UlCarrierLog.CREATOR.
             */
            public List<UlCarrierLog> getEchoLocateUlCarrierLog() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ISubsysRadio.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getEchoLocateUlCarrierLog, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createTypedArrayList(UlCarrierLog.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * readTypedObject reads the presence marker: it returns null for 0 and otherwise
             * builds the object through RrcLog.CREATOR.
             */
            public RrcLog getRrcLog() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ISubsysRadio.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getRrcLog, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readTypedObject(RrcLog.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the slot under code 31 and reads a boolean back.
             */
            public boolean isImsUssdEnabled(int slot) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ISubsysRadio.DESCRIPTOR);
                    _data.writeInt(slot);
                    this.mRemote.transact(Stub.TRANSACTION_isImsUssdEnabled, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readBoolean();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * readString returns null when the service returned null.
             */
            public String getCarrierConfigVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ISubsysRadio.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getCarrierConfigVersion, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Rebuilds the map from the hand-written encoding of code 33 into a new HashMap. The
             * service's map type and iteration order are not preserved.
             */
            public Map<String, String> getCarrierSa5gBandConfig() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ISubsysRadio.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getCarrierSa5gBandConfig, _data, _reply, 0);
                    _reply.readException();
                    // A negative size means the remote side returned null
                    int _size = _reply.readInt();
                    // For size -1 the result is null, and IntStream.range(0, -1) is empty, so the
                    // null map is never touched; for size 0 an empty map is returned.
                    Map<String, String> resultMap = _size < 0 ? null : new HashMap<>();
                    Map<String, String> map = resultMap;
                    // Each pass reads two strings, key then value. For size 2 and a reply of a, 1,
                    // b, 2, the map becomes {a=1, b=2}; a repeated key would keep its last value.
                    IntStream.range(0, _size).forEach((x) -> {
                        String key = _reply.readString();
                        map.put(key, _reply.readString());
                    });
                    // resultMap and map refer to the same object, so the entries added in the loop
                    // are the ones returned.
                    return resultMap;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * readTypedObject with NetworkLog.CREATOR returns null when the stub wrote the null
             * marker.
             */
            public NetworkLog getEchoLocateNetworkLog() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ISubsysRadio.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getEchoLocateNetworkLog, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readTypedObject(NetworkLog.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same typed-object read, under code 35 with SettingsLog.CREATOR.
             */
            public SettingsLog getEchoLocateSettingsLog() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ISubsysRadio.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getEchoLocateSettingsLog, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readTypedObject(SettingsLog.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same typed-object read, under code 36 with UiLog.CREATOR.
             */
            public UiLog getEchoLocateUiLog() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ISubsysRadio.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getEchoLocateUiLog, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readTypedObject(UiLog.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Implements every method with no remote side. Getters return 0, 0L, false or null, setters
     * return 0, and setSimlockAccumulatedTime does nothing. It is not a Binder, so asBinder
     * returns null.
     */
    public static class Default implements ISubsysRadio {
        public IBinder asBinder() {
            // No binder stands behind this object, so code that calls asBinder on it must handle
            // null.
            return null;
        }

        public String getCarrierConfigVersion() throws RemoteException {
            // Returns null, not an empty string.
            return null;
        }

        public Map<String, String> getCarrierSa5gBandConfig() throws RemoteException {
            // Returns null rather than an empty map, which matches what Proxy returns when the
            // size is -1.
            return null;
        }

        public byte getDeviceLockStatus() throws RemoteException {
            // Byte getters here return 0.
            return 0;
        }

        public byte[] getDeviceLockinfo() throws RemoteException {
            // Array getters here return null, the same value Proxy yields for a length of -1.
            return null;
        }

        public List<DlCarrierLog> getEchoLocateDlCarrierLog() throws RemoteException {
            // Returns a null list, not an empty one.
            return null;
        }

        public NetworkLog getEchoLocateNetworkLog() throws RemoteException {
            return null;
        }

        public SettingsLog getEchoLocateSettingsLog() throws RemoteException {
            return null;
        }

        public UiLog getEchoLocateUiLog() throws RemoteException {
            return null;
        }

        public List<UlCarrierLog> getEchoLocateUlCarrierLog() throws RemoteException {
            return null;
        }

        public IBinder getMessenger() throws RemoteException {
            // No messenger binder is available, so the result is null.
            return null;
        }

        public RrcLog getRrcLog() throws RemoteException {
            return null;
        }

        public long getSimlockActivateTime() throws RemoteException {
            // Long getters here return 0L.
            return 0L;
        }

        public int getSimlockComboType() throws RemoteException {
            // Int getters here return 0.
            return 0;
        }

        public int getSimlockCurrentRetry() throws RemoteException {
            return 0;
        }

        public byte getSimlockDelayLockState() throws RemoteException {
            return 0;
        }

        public long getSimlockFactoryResetTime() throws RemoteException {
            return 0L;
        }

        public byte getSimlockFeature() throws RemoteException {
            return 0;
        }

        public byte getSimlockFeeState() throws RemoteException {
            return 0;
        }

        public int getSimlockIsRegionVietnam() throws RemoteException {
            return 0;
        }

        public int getSimlockLockType() throws RemoteException {
            return 0;
        }

        public byte[] getSimlockLockmark() throws RemoteException {
            return null;
        }

        public int getSimlockMaxRetry() throws RemoteException {
            return 0;
        }

        public byte getSimlockOperatorId() throws RemoteException {
            return 0;
        }

        public int getSimlockSimState(int slotId) throws RemoteException {
            // The slot is ignored, and 0 is returned for any value.
            return 0;
        }

        public byte getSimlockUnlockState(int slotId) throws RemoteException {
            return 0;
        }

        public byte[] getSimlockVersion() throws RemoteException {
            return null;
        }

        public long getTestModeMask() throws RemoteException {
            return 0L;
        }

        public boolean isImsUssdEnabled(int slot) throws RemoteException {
            // Returns false for every slot.
            return false;
        }

        public boolean isSimlockEnabled() throws RemoteException {
            // Returns false.
            return false;
        }

        /**
         * Does nothing and throws nothing.
         */
        public void setSimlockAccumulatedTime(long accuTime) throws RemoteException {
        }

        public int setSimlockActivateTime(long activateTime) throws RemoteException {
            // Returns 0 without storing the value, so a later getSimlockActivateTime on this
            // object still returns 0L.
            return 0;
        }

        public int setSimlockFactoryResetTime(long factoryResetTime) throws RemoteException {
            // The time is not stored, so getSimlockFactoryResetTime keeps returning 0L.
            return 0;
        }

        public int setSimlockFeeState(byte feeState) throws RemoteException {
            // The state is not stored, so getSimlockFeeState keeps returning 0.
            return 0;
        }

        public int unlockSimlock(byte[] unlockcode) throws RemoteException {
            // The code is ignored, and 0 is returned.
            return 0;
        }

        public int updateKddiSimlockBlob(byte[] message) throws RemoteException {
            // The message is ignored, and 0 is returned.
            return 0;
        }

        public int updateSimlockBlob(byte[] message) throws RemoteException {
            // The message is ignored, and 0 is returned, the same as the other blob update.
            return 0;
        }
    }
}
