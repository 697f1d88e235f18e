/*
 * Delivers FM radio events and the results of parameter reads and writes from the service to a
 * client over Binder. Stub is the receiving side: onTransact checks the code range and the
 * interface token, reads the ints back in order, treats any nonzero value as true for boolean
 * flags, and calls the matching method. Proxy is the sending side: each method hands its code and
 * arguments to call, which writes them after the token and transacts one-way. The sender therefore
 * never waits for the client and gets no reply. asInterface decides which of the two a caller
 * gets.
 */
package com.oplus.engineermode.aidl.fmradio.qcom;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callbacks of the FM radio service to its client (IFMRadioService.registerCallbacks). Each is a
 * one-way call; int arguments travel as ints, boolean ones as an int 0 or 1, in argument order.
 * Transaction codes follow the order of the methods below, from FIRST_CALL_TRANSACTION.
 */
public interface IFMRadioServiceCallbacks extends IInterface {
    String DESCRIPTOR = "com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioServiceCallbacks";
    /**
     * The first nine methods carry response data as ints; the rest are event notifications, and
     * four of those carry a single boolean.
     */
    void defDataRdCb(int respId, int resplen) throws RemoteException;
    void defDataWrtCb(int resplen) throws RemoteException;
    void getBlendCb(int param, int respId) throws RemoteException;
    void getChDetThCb(int param, int respId) throws RemoteException;
    void getSigThCb(int param, int respId) throws RemoteException;
    void getStationDbgParamCb(int param, int respId) throws RemoteException;
    void getStationParamCb(int param, int respId) throws RemoteException;
    void setBlendCb(int respId) throws RemoteException;
    void setChDetThCb(int respId) throws RemoteException;
    void onEnabled() throws RemoteException;
    void onDisabled() throws RemoteException;
    void onTuneStatusChanged() throws RemoteException;
    void onProgramServiceChanged() throws RemoteException;
    void onRadioTextChanged() throws RemoteException;
    void onAlternateFrequencyChanged() throws RemoteException;
    void onSignalStrengthChanged() throws RemoteException;
    void onSearchComplete() throws RemoteException;
    void onSearchListComplete() throws RemoteException;
    void onMute(boolean muted) throws RemoteException;
    void onStationRDSSupported(boolean rdsSupport) throws RemoteException;
    void onRecordingStopped() throws RemoteException;
    void onRecordingStarted() throws RemoteException;
    void onFmAudioPathStarted() throws RemoteException;
    void onFmAudioPathStopped() throws RemoteException;
    void onAudioUpdate(boolean isServiceStarted) throws RemoteException;
    void onA2DPConnectionstateChanged(boolean isA2dpConnected) throws RemoteException;
    void onSeekNextStation() throws RemoteException;
    void onExtenCountryCodeChanged() throws RemoteException;
    void onRadioReset() throws RemoteException;
    void onExtenRadioTextChanged() throws RemoteException;

    abstract class Stub extends Binder implements IFMRadioServiceCallbacks {
        /**
         * Each code is FIRST_CALL_TRANSACTION plus the method's position; for example, onMute is
         * FIRST_CALL_TRANSACTION + 18. Inserting or reordering a method shifts every later code,
         * so both ends of the call have to change together.
         */
        static final int TRANSACTION_defDataRdCb = FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_defDataWrtCb = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getBlendCb = FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getChDetThCb = FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getSigThCb = FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getStationDbgParamCb = FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getStationParamCb = FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_setBlendCb = FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_setChDetThCb = FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_onEnabled = FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_onDisabled = FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_onTuneStatusChanged = FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_onProgramServiceChanged = FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_onRadioTextChanged = FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_onAlternateFrequencyChanged = FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_onSignalStrengthChanged = FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_onSearchComplete = FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_onSearchListComplete = FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_onMute = FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_onStationRDSSupported = FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_onRecordingStopped = FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_onRecordingStarted = FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_onFmAudioPathStarted = FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_onFmAudioPathStopped = FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_onAudioUpdate = FIRST_CALL_TRANSACTION + 24;
        static final int TRANSACTION_onA2DPConnectionstateChanged = FIRST_CALL_TRANSACTION + 25;
        static final int TRANSACTION_onSeekNextStation = FIRST_CALL_TRANSACTION + 26;
        static final int TRANSACTION_onExtenCountryCodeChanged = FIRST_CALL_TRANSACTION + 27;
        static final int TRANSACTION_onRadioReset = FIRST_CALL_TRANSACTION + 28;
        /**
         * The last code is also the upper bound of the range onTransact dispatches, so a method
         * added after it needs that bound moved as well.
         */
        static final int TRANSACTION_onExtenRadioTextChanged = FIRST_CALL_TRANSACTION + 29;

        public Stub() {
            // Registering this object under DESCRIPTOR makes queryLocalInterface return it in this
            // process, so no Proxy is built for a local client.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The callbacks object itself for a binder of this process, a Proxy for a binder of
         * another one, null for none.
         */
        public static IFMRadioServiceCallbacks asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof test also covers a null result from queryLocalInterface, since null
            // is never an instance of any type.
            if (iin instanceof IFMRadioServiceCallbacks) {
                return (IFMRadioServiceCallbacks) iin;
            }
            // A binder from another process gets a new Proxy on each call.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is its own binder, so handing it to the service passes this very object's
            // binder across processes.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // This is answered before the range check and without enforceInterface, because this
            // system query carries no interface token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Any code outside FIRST_CALL_TRANSACTION to FIRST_CALL_TRANSACTION + 29, such as
            // Binder's ping or dump codes, goes to Binder's default handling without the token
            // check.
            if (code < FIRST_CALL_TRANSACTION || code > TRANSACTION_onExtenRadioTextChanged) {
                return super.onTransact(code, data, reply, flags);
            }
            // A parcel whose leading token isn't DESCRIPTOR makes this throw instead of
            // dispatching. On success, the parcel is left at the first argument.
            data.enforceInterface(DESCRIPTOR);
            // No case writes to reply, because the Proxy sends every call one-way with no reply
            // parcel and no caller waits for writeNoException.
            switch (code) {
                case TRANSACTION_defDataRdCb:
                    // Java evaluates arguments left to right, so the first readInt is respId and
                    // the second is resplen, matching the order in which call wrote them.
                    defDataRdCb(data.readInt(), data.readInt());
                    return true;
                case TRANSACTION_defDataWrtCb:
                    defDataWrtCb(data.readInt());
                    return true;
                case TRANSACTION_getBlendCb:
                    // param is read first and respId second; the four other get...Cb cases below
                    // read in the same order.
                    getBlendCb(data.readInt(), data.readInt());
                    return true;
                case TRANSACTION_getChDetThCb:
                    getChDetThCb(data.readInt(), data.readInt());
                    return true;
                case TRANSACTION_getSigThCb:
                    getSigThCb(data.readInt(), data.readInt());
                    return true;
                case TRANSACTION_getStationDbgParamCb:
                    getStationDbgParamCb(data.readInt(), data.readInt());
                    return true;
                case TRANSACTION_getStationParamCb:
                    getStationParamCb(data.readInt(), data.readInt());
                    return true;
                case TRANSACTION_setBlendCb:
                    // This reads one int, the respId; setChDetThCb below reads the same single
                    // value.
                    setBlendCb(data.readInt());
                    return true;
                case TRANSACTION_setChDetThCb:
                    setChDetThCb(data.readInt());
                    return true;
                case TRANSACTION_onEnabled:
                    // Event cases carry nothing beyond the token, so nothing more is read.
                    onEnabled();
                    return true;
                case TRANSACTION_onDisabled:
                    onDisabled();
                    return true;
                case TRANSACTION_onTuneStatusChanged:
                    onTuneStatusChanged();
                    return true;
                case TRANSACTION_onProgramServiceChanged:
                    onProgramServiceChanged();
                    return true;
                case TRANSACTION_onRadioTextChanged:
                    onRadioTextChanged();
                    return true;
                case TRANSACTION_onAlternateFrequencyChanged:
                    onAlternateFrequencyChanged();
                    return true;
                case TRANSACTION_onSignalStrengthChanged:
                    onSignalStrengthChanged();
                    return true;
                case TRANSACTION_onSearchComplete:
                    onSearchComplete();
                    return true;
                case TRANSACTION_onSearchListComplete:
                    onSearchListComplete();
                    return true;
                case TRANSACTION_onMute:
                    // Any nonzero int reads as true. Proxy sends 1 for true, and 1 != 0 gives
                    // true, while 0 gives false.
                    onMute(data.readInt() != 0);
                    return true;
                case TRANSACTION_onStationRDSSupported:
                    onStationRDSSupported(data.readInt() != 0);
                    return true;
                case TRANSACTION_onRecordingStopped:
                    onRecordingStopped();
                    return true;
                case TRANSACTION_onRecordingStarted:
                    onRecordingStarted();
                    return true;
                case TRANSACTION_onFmAudioPathStarted:
                    onFmAudioPathStarted();
                    return true;
                case TRANSACTION_onFmAudioPathStopped:
                    onFmAudioPathStopped();
                    return true;
                case TRANSACTION_onAudioUpdate:
                    // Uses the same boolean decoding as onMute.
                    onAudioUpdate(data.readInt() != 0);
                    return true;
                case TRANSACTION_onA2DPConnectionstateChanged:
                    onA2DPConnectionstateChanged(data.readInt() != 0);
                    return true;
                case TRANSACTION_onSeekNextStation:
                    onSeekNextStation();
                    return true;
                case TRANSACTION_onExtenCountryCodeChanged:
                    onExtenCountryCodeChanged();
                    return true;
                case TRANSACTION_onRadioReset:
                    onRadioReset();
                    return true;
                case TRANSACTION_onExtenRadioTextChanged:
                    onExtenRadioTextChanged();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IFMRadioServiceCallbacks {
            /**
             * The client's binder, through which every callback is sent.
             */
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder rather than this Proxy, so two Proxy objects made for
                // one binder give back that same binder.
                return mRemote;
            }

            /** Sends one callback with its int arguments, without waiting for the client. */
            private void call(int code, int... args) throws RemoteException {
                // No reply parcel is obtained, because a one-way transact returns none.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Arguments are written in the order given, which is the order onTransact
                    // reads them back; with no args, only the token is written.
                    for (int arg : args) {
                        data.writeInt(arg);
                    }
                    // FLAG_ONEWAY returns once the transaction is queued. The client's handler
                    // runs later on its own binder thread, and anything it throws never reaches
                    // this sender.
                    mRemote.transact(code, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycled in finally so the parcel goes back to the pool even if transact
                    // throws.
                    data.recycle();
                }
            }

            @Override
            public void defDataRdCb(int respId, int resplen) throws RemoteException {
                // Sends respId then resplen, the order in which onTransact reads them.
                call(TRANSACTION_defDataRdCb, respId, resplen);
            }

            @Override
            public void defDataWrtCb(int resplen) throws RemoteException {
                call(TRANSACTION_defDataWrtCb, resplen);
            }

            @Override
            public void getBlendCb(int param, int respId) throws RemoteException {
                // Sends param before respId, mirroring onTransact's reads; the other get...Cb
                // proxies keep this order.
                call(TRANSACTION_getBlendCb, param, respId);
            }

            @Override
            public void getChDetThCb(int param, int respId) throws RemoteException {
                call(TRANSACTION_getChDetThCb, param, respId);
            }

            @Override
            public void getSigThCb(int param, int respId) throws RemoteException {
                call(TRANSACTION_getSigThCb, param, respId);
            }

            @Override
            public void getStationDbgParamCb(int param, int respId) throws RemoteException {
                call(TRANSACTION_getStationDbgParamCb, param, respId);
            }

            @Override
            public void getStationParamCb(int param, int respId) throws RemoteException {
                call(TRANSACTION_getStationParamCb, param, respId);
            }

            @Override
            public void setBlendCb(int respId) throws RemoteException {
                // Sends a single int, which the Stub reads back as respId.
                call(TRANSACTION_setBlendCb, respId);
            }

            @Override
            public void setChDetThCb(int respId) throws RemoteException {
                call(TRANSACTION_setChDetThCb, respId);
            }

            @Override
            public void onEnabled() throws RemoteException {
                // Sends only the interface token, because this event has no payload.
                call(TRANSACTION_onEnabled);
            }

            @Override
            public void onDisabled() throws RemoteException {
                call(TRANSACTION_onDisabled);
            }

            @Override
            public void onTuneStatusChanged() throws RemoteException {
                call(TRANSACTION_onTuneStatusChanged);
            }

            @Override
            public void onProgramServiceChanged() throws RemoteException {
                call(TRANSACTION_onProgramServiceChanged);
            }

            @Override
            public void onRadioTextChanged() throws RemoteException {
                call(TRANSACTION_onRadioTextChanged);
            }

            @Override
            public void onAlternateFrequencyChanged() throws RemoteException {
                call(TRANSACTION_onAlternateFrequencyChanged);
            }

            @Override
            public void onSignalStrengthChanged() throws RemoteException {
                call(TRANSACTION_onSignalStrengthChanged);
            }

            @Override
            public void onSearchComplete() throws RemoteException {
                call(TRANSACTION_onSearchComplete);
            }

            @Override
            public void onSearchListComplete() throws RemoteException {
                call(TRANSACTION_onSearchListComplete);
            }

            @Override
            public void onMute(boolean muted) throws RemoteException {
                // For example, muted true is sent as 1, which the Stub reads back as true.
                call(TRANSACTION_onMute, muted ? 1 : 0);
            }

            @Override
            public void onStationRDSSupported(boolean rdsSupport) throws RemoteException {
                // rdsSupport uses the same 1-or-0 encoding.
                call(TRANSACTION_onStationRDSSupported, rdsSupport ? 1 : 0);
            }

            @Override
            public void onRecordingStopped() throws RemoteException {
                call(TRANSACTION_onRecordingStopped);
            }

            @Override
            public void onRecordingStarted() throws RemoteException {
                call(TRANSACTION_onRecordingStarted);
            }

            @Override
            public void onFmAudioPathStarted() throws RemoteException {
                call(TRANSACTION_onFmAudioPathStarted);
            }

            @Override
            public void onFmAudioPathStopped() throws RemoteException {
                call(TRANSACTION_onFmAudioPathStopped);
            }

            @Override
            public void onAudioUpdate(boolean isServiceStarted) throws RemoteException {
                call(TRANSACTION_onAudioUpdate, isServiceStarted ? 1 : 0);
            }

            @Override
            public void onA2DPConnectionstateChanged(boolean isA2dpConnected) throws RemoteException {
                // isA2dpConnected goes as 1 or 0 and is decoded by the Stub's nonzero test.
                call(TRANSACTION_onA2DPConnectionstateChanged, isA2dpConnected ? 1 : 0);
            }

            @Override
            public void onSeekNextStation() throws RemoteException {
                call(TRANSACTION_onSeekNextStation);
            }

            @Override
            public void onExtenCountryCodeChanged() throws RemoteException {
                call(TRANSACTION_onExtenCountryCodeChanged);
            }

            @Override
            public void onRadioReset() throws RemoteException {
                call(TRANSACTION_onRadioReset);
            }

            @Override
            public void onExtenRadioTextChanged() throws RemoteException {
                // Uses the last code, the one onTransact treats as its upper bound.
                call(TRANSACTION_onExtenRadioTextChanged);
            }
        }
    }
}
