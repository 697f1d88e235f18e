/*
 * Defines a Binder remote-call contract for controlling and querying an FM radio service. It has
 * three parts, and all of them share one descriptor string and one table of integer transaction
 * codes. A client passes the IBinder it received to Stub.asInterface. In the same process that
 * returns the service object itself; otherwise it returns a Proxy that packs each call's arguments
 * into a Parcel, sends it under the method's code and unpacks the reply. On the service side,
 * Stub.onTransact checks the descriptor token, switches on the code and reads the arguments in the
 * order the Proxy wrote them. It then calls the abstract method and writes an exception header
 * followed by the result. Default is a stand-alone no-op implementation that answers false, zero
 * or null.
 */
package com.oplus.engineermode.aidl.fmradio.qcom;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Extends IInterface so every implementation can hand back an IBinder through asBinder. The Stub
 * returns itself, the Proxy returns the remote binder it wraps, and Default returns null.
 */
public interface IFMRadioService extends IInterface {
    /**
     * Interface token that every Proxy call writes first and that onTransact checks with
     * enforceInterface. It is also the key under which the Stub constructor attaches itself, which
     * is how asInterface finds a same-process object. Both ends must hold the identical string, or
     * every call in the user code range is refused.
     */
    String DESCRIPTOR = "com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService";

    /**
     * Travels as code 41 with one int, command, after the token. The reply holds only the
     * exception header, so the caller gets no value back and learns of a failure only if an
     * exception is raised.
     */
    void cancelDelayedStop(int command) throws RemoteException;

    /**
     * Travels as code 22 with no arguments. The service's boolean crosses as an int, 1 for true
     * and 0 for false, and the Proxy maps any nonzero reply int to true.
     */
    boolean cancelSearch() throws RemoteException;

    /**
     * Travels as code 40. The Proxy writes delay as a 64-bit long and then command as an int, and
     * onTransact reads a long and then an int. Swapping the order on one side only would misread
     * both values. Example: delayedStop(3000L, 2) places 3000 in the eight bytes after the token
     * and 2 in the four bytes after that.
     */
    void delayedStop(long delay, int command) throws RemoteException;

    /**
     * Travels as code 29. The boolean status is written as int 1 or 0, the stub turns any nonzero
     * int back into true, and the boolean result returns the same way.
     */
    boolean enableAutoAF(boolean status) throws RemoteException;

    /**
     * Travels as code 18. It sends a boolean as int 1 or 0 but returns nothing, so the reply
     * carries only the exception header.
     */
    void enableSpeaker(boolean status) throws RemoteException;

    /**
     * Travels as code 30 and uses the same encoding as enableAutoAF: a boolean argument in as an
     * int, a boolean result out as an int.
     */
    boolean enableStereo(boolean status) throws RemoteException;

    /**
     * Travels as code 2 with no arguments. The boolean result is read back as nonzero-means-true.
     */
    boolean fmOff() throws RemoteException;

    /**
     * Travels as code 1, the first user call code, so its request is among those whose interface
     * token onTransact verifies.
     */
    boolean fmOn() throws RemoteException;

    /**
     * Travels as code 3 with no arguments. The boolean result crosses as an int 1 or 0.
     */
    boolean fmRadioReset() throws RemoteException;

    /**
     * Travels as code 8 with no arguments. It returns a boolean encoded as an int.
     */
    boolean fmReconfigure() throws RemoteException;

    /**
     * Travels as code 64 with no arguments. The int result is copied into the reply as written by
     * the service, with no conversion on either side.
     */
    int getAfJmpRmssiSamplesCnt() throws RemoteException;

    /**
     * Travels as code 62 with no arguments and returns a plain int.
     */
    int getAfJmpRmssiTh() throws RemoteException;

    /**
     * Travels as code 57 with no arguments and returns a plain int.
     */
    int getCFOMeanTh() throws RemoteException;

    /**
     * Travels as code 48 with no arguments and returns a plain int.
     */
    int getExtenCountryCode() throws RemoteException;

    /**
     * Travels as code 47. The result is a Parcel string, so a null from the service reaches the
     * caller as null and not as an empty string.
     */
    String getExtenRadioText() throws RemoteException;

    /**
     * Travels as code 74 with no arguments. The boolean result is decoded from the reply int, with
     * nonzero giving true.
     */
    boolean getFmStatsProp() throws RemoteException;

    /**
     * Travels as code 63 with no arguments and returns a plain int.
     */
    int getGoodChRmssiTh() throws RemoteException;

    /**
     * Travels as code 37 with no arguments and returns a plain int.
     */
    int getIntDet() throws RemoteException;

    /**
     * Travels as code 72 with no arguments. The result is a boolean, carried as an int in which 0
     * means false and any other value means true.
     */
    boolean getIntfDetHighTh() throws RemoteException;

    /**
     * Travels as code 71 with no arguments and returns a boolean carried as an int 1 or 0.
     */
    boolean getIntfDetLowTh() throws RemoteException;

    /**
     * Travels as code 35 with no arguments and returns a plain int.
     */
    int getIoC() throws RemoteException;

    /**
     * Travels as code 36 with no arguments and returns a plain int.
     */
    int getMpxDcc() throws RemoteException;

    /**
     * Travels as code 28 with no arguments. It returns an int, while the matching setter,
     * setLowPowerMode, sends a boolean.
     */
    int getPowerMode() throws RemoteException;

    /**
     * Travels as code 26 with no arguments and returns a plain int.
     */
    int getProgramID() throws RemoteException;

    /**
     * Travels as code 23. The string result keeps null as null across the call, so callers must
     * handle a null value.
     */
    String getProgramService() throws RemoteException;

    /**
     * Travels as code 25 with no arguments and returns a plain int.
     */
    int getProgramType() throws RemoteException;

    /**
     * Travels as code 24. It returns a Parcel string, which may be null.
     */
    String getRadioText() throws RemoteException;

    /**
     * Travels as code 66. It is the only call whose result is a long: it is written with writeLong
     * and read with readLong, so all 64 bits survive the trip.
     */
    long getRecordingStartTime() throws RemoteException;

    /**
     * Travels as code 55 with no arguments and returns a plain int.
     */
    int getRmssiFirstStage() throws RemoteException;

    /**
     * Travels as code 34 with no arguments and returns a plain int.
     */
    int getRssi() throws RemoteException;

    /**
     * Travels as code 73 with no arguments. The result is a boolean decoded from the reply int,
     * while setRxRepeatCount sends an int.
     */
    boolean getRxRepeatCount() throws RemoteException;

    /**
     * Travels as code 38 with no arguments and returns a plain int.
     */
    int getSINR() throws RemoteException;

    /**
     * Travels as code 51 with no arguments and returns a plain int.
     */
    int getSearchAlgoType() throws RemoteException;

    /**
     * Travels as code 53 with no arguments and returns a plain int.
     */
    int getSinrFirstStage() throws RemoteException;

    /**
     * Travels as code 49 with no arguments and returns a plain int.
     */
    int getSinrSamplesCnt() throws RemoteException;

    /**
     * Travels as code 50 with no arguments and returns a plain int.
     */
    int getSinrTh() throws RemoteException;

    /**
     * Travels as code 70 with no arguments and returns a boolean carried as an int.
     */
    boolean isA2DPConnected() throws RemoteException;

    /**
     * Travels as code 5 with no arguments and returns a boolean carried as an int.
     */
    boolean isAnalogModeEnabled() throws RemoteException;

    /**
     * Travels as code 31 with no arguments and returns a boolean carried as an int.
     */
    boolean isAntennaAvailable() throws RemoteException;

    /**
     * Travels as code 33 with no arguments and returns a boolean carried as an int.
     */
    boolean isCallActive() throws RemoteException;

    /**
     * Travels as code 4 with no arguments and returns a boolean carried as an int.
     */
    boolean isFmOn() throws RemoteException;

    /**
     * Travels as code 6 with no arguments and returns a boolean carried as an int.
     */
    boolean isFmRecordingOn() throws RemoteException;

    /**
     * Travels as code 13 with no arguments and returns a boolean carried as an int.
     */
    boolean isMuted() throws RemoteException;

    /**
     * Travels as code 69 with no arguments and returns a boolean carried as an int.
     */
    boolean isRtPlusSupported() throws RemoteException;

    /**
     * Travels as code 68 with no arguments and returns a boolean carried as an int.
     */
    boolean isSSRInProgress() throws RemoteException;

    /**
     * Travels as code 67 with no arguments and returns a boolean carried as an int.
     */
    boolean isSleepTimerActive() throws RemoteException;

    /**
     * Travels as code 7 with no arguments and returns a boolean carried as an int.
     */
    boolean isSpeakerEnabled() throws RemoteException;

    /**
     * Travels as code 32 with no arguments and returns a boolean carried as an int.
     */
    boolean isWiredHeadsetAvailable() throws RemoteException;

    /**
     * Travels as code 11 with no arguments and returns a boolean carried as an int.
     */
    boolean mute() throws RemoteException;

    /**
     * Travels as code 9. The callback is written as a strong binder reference, so the service gets
     * a handle it can call back through across processes. A null callback is written as a null
     * binder, and the stub passes whatever the callbacks type's asInterface makes of it.
     */
    void registerCallbacks(IFMRadioServiceCallbacks callback) throws RemoteException;

    /**
     * Travels as code 42 with no arguments and no result; the reply holds only the exception
     * header.
     */
    void requestFocus() throws RemoteException;

    /**
     * Travels as code 75, the highest code in the table, with no arguments and no result.
     */
    void restoreDefaults() throws RemoteException;

    /**
     * Travels as code 19. The int dir is written unchanged and the boolean result is decoded as
     * nonzero-means-true.
     */
    boolean scan(int dir) throws RemoteException;

    /**
     * Travels as code 21 with one int, numStations, written as given. No range check happens on
     * either side of the call, so any int, including zero or a negative value, reaches the
     * service.
     */
    boolean searchStrongStationList(int numStations) throws RemoteException;

    /**
     * Travels as code 17. isUp goes out as int 1 or 0; the stub sets its boolean argument only
     * when the int is nonzero, so seek(true) arrives as true and seek(false) as false.
     */
    boolean seek(boolean isUp) throws RemoteException;

    /**
     * Travels as code 20 with one int written unchanged, and returns a boolean.
     */
    boolean seekPI(int piCode) throws RemoteException;

    /**
     * Travels as code 61 with one int and returns a boolean that reports the service's answer.
     */
    boolean setAfJmpRmssiSamplesCnt(int samples) throws RemoteException;

    /**
     * Travels as code 59 with one int and returns a boolean.
     */
    boolean setAfJmpRmssiTh(int th) throws RemoteException;

    /**
     * Travels as code 58 with one int and returns a boolean.
     */
    boolean setCFOMeanTh(int samples) throws RemoteException;

    /**
     * Travels as code 60 with one int and returns a boolean.
     */
    boolean setGoodChRmssiTh(int th) throws RemoteException;

    /**
     * Travels as code 39 with one int and no result; only the exception header comes back.
     */
    void setHiLoInj(int cfgSetting) throws RemoteException;

    /**
     * Travels as code 46 with one int and returns a boolean.
     */
    boolean setIntfDetHighTh(int th) throws RemoteException;

    /**
     * Travels as code 45 with one int and returns a boolean.
     */
    boolean setIntfDetLowTh(int th) throws RemoteException;

    /**
     * Travels as code 27. enable goes out as int 1 or 0 and the boolean result comes back the same
     * way.
     */
    boolean setLowPowerMode(boolean enable) throws RemoteException;

    /**
     * Travels as code 56 with one int and returns a boolean.
     */
    boolean setRmssiFirstStage(int samples) throws RemoteException;

    /**
     * Travels as code 65 with one int and returns a boolean.
     */
    boolean setRxRepeatCount(int count) throws RemoteException;

    /**
     * Travels as code 52 with one int and returns a boolean.
     */
    boolean setSearchAlgoType(int type) throws RemoteException;

    /**
     * Travels as code 54 with one int and returns a boolean.
     */
    boolean setSinrFirstStage(int samples) throws RemoteException;

    /**
     * Travels as code 43 with one int and returns a boolean.
     */
    boolean setSinrSamplesCnt(int samples) throws RemoteException;

    /**
     * Travels as code 44 with one int and returns a boolean.
     */
    boolean setSinrTh(int th) throws RemoteException;

    /**
     * Travels as code 14 with no arguments and returns a boolean carried as an int.
     */
    boolean startRecording() throws RemoteException;

    /**
     * Travels as code 15 with no arguments and no result.
     */
    void stopRecording() throws RemoteException;

    /**
     * Travels as code 16. The int freq is written and read back unchanged, so its unit is whatever
     * the caller and service agree on; the boolean result is decoded as nonzero-means-true.
     */
    boolean tune(int freq) throws RemoteException;

    /**
     * Travels as code 12 with no arguments and returns a boolean carried as an int.
     */
    boolean unMute() throws RemoteException;

    /**
     * Travels as code 10 with no arguments at all, unlike registerCallbacks, which carries the
     * callback binder. Only the exception header returns.
     */
    void unregisterCallbacks() throws RemoteException;

    /**
     * Service-side base class. It is a Binder that also implements this interface, so a service
     * subclasses it, implements the abstract methods and hands the instance out as an IBinder.
     * Calls arriving from other processes enter through onTransact on the platform's binder
     * threads, so an implementation can be entered from several threads at once.
     */
    public static abstract class Stub extends Binder implements IFMRadioService {
        /**
         * Each constant is the wire code for one method. The Proxy passes it to transact and
         * onTransact switches on it. The codes run from 1 to 75 with no gaps and no repeats, one
         * per interface method, and both processes must be built against the same table or a call
         * runs the wrong method.
         */
        static final int TRANSACTION_cancelDelayedStop = 41;
        static final int TRANSACTION_cancelSearch = 22;
        static final int TRANSACTION_delayedStop = 40;
        static final int TRANSACTION_enableAutoAF = 29;
        static final int TRANSACTION_enableSpeaker = 18;
        static final int TRANSACTION_enableStereo = 30;
        static final int TRANSACTION_fmOff = 2;
        /**
         * Lowest code. It equals the platform's FIRST_CALL_TRANSACTION, so every code in this
         * table falls inside the range where onTransact checks the interface token.
         */
        static final int TRANSACTION_fmOn = 1;
        static final int TRANSACTION_fmRadioReset = 3;
        static final int TRANSACTION_fmReconfigure = 8;
        static final int TRANSACTION_getAfJmpRmssiSamplesCnt = 64;
        static final int TRANSACTION_getAfJmpRmssiTh = 62;
        static final int TRANSACTION_getCFOMeanTh = 57;
        static final int TRANSACTION_getExtenCountryCode = 48;
        static final int TRANSACTION_getExtenRadioText = 47;
        static final int TRANSACTION_getFmStatsProp = 74;
        static final int TRANSACTION_getGoodChRmssiTh = 63;
        static final int TRANSACTION_getIntDet = 37;
        static final int TRANSACTION_getIntfDetHighTh = 72;
        static final int TRANSACTION_getIntfDetLowTh = 71;
        static final int TRANSACTION_getIoC = 35;
        static final int TRANSACTION_getMpxDcc = 36;
        static final int TRANSACTION_getPowerMode = 28;
        static final int TRANSACTION_getProgramID = 26;
        static final int TRANSACTION_getProgramService = 23;
        static final int TRANSACTION_getProgramType = 25;
        static final int TRANSACTION_getRadioText = 24;
        static final int TRANSACTION_getRecordingStartTime = 66;
        static final int TRANSACTION_getRmssiFirstStage = 55;
        static final int TRANSACTION_getRssi = 34;
        static final int TRANSACTION_getRxRepeatCount = 73;
        static final int TRANSACTION_getSINR = 38;
        static final int TRANSACTION_getSearchAlgoType = 51;
        static final int TRANSACTION_getSinrFirstStage = 53;
        static final int TRANSACTION_getSinrSamplesCnt = 49;
        static final int TRANSACTION_getSinrTh = 50;
        static final int TRANSACTION_isA2DPConnected = 70;
        static final int TRANSACTION_isAnalogModeEnabled = 5;
        static final int TRANSACTION_isAntennaAvailable = 31;
        static final int TRANSACTION_isCallActive = 33;
        static final int TRANSACTION_isFmOn = 4;
        static final int TRANSACTION_isFmRecordingOn = 6;
        static final int TRANSACTION_isMuted = 13;
        static final int TRANSACTION_isRtPlusSupported = 69;
        static final int TRANSACTION_isSSRInProgress = 68;
        static final int TRANSACTION_isSleepTimerActive = 67;
        static final int TRANSACTION_isSpeakerEnabled = 7;
        static final int TRANSACTION_isWiredHeadsetAvailable = 32;
        static final int TRANSACTION_mute = 11;
        static final int TRANSACTION_registerCallbacks = 9;
        static final int TRANSACTION_requestFocus = 42;
        /**
         * Highest code. Any code above it, or not listed here, falls through to the default branch
         * of onTransact.
         */
        static final int TRANSACTION_restoreDefaults = 75;
        static final int TRANSACTION_scan = 19;
        static final int TRANSACTION_searchStrongStationList = 21;
        static final int TRANSACTION_seek = 17;
        static final int TRANSACTION_seekPI = 20;
        static final int TRANSACTION_setAfJmpRmssiSamplesCnt = 61;
        static final int TRANSACTION_setAfJmpRmssiTh = 59;
        static final int TRANSACTION_setCFOMeanTh = 58;
        static final int TRANSACTION_setGoodChRmssiTh = 60;
        static final int TRANSACTION_setHiLoInj = 39;
        static final int TRANSACTION_setIntfDetHighTh = 46;
        static final int TRANSACTION_setIntfDetLowTh = 45;
        static final int TRANSACTION_setLowPowerMode = 27;
        static final int TRANSACTION_setRmssiFirstStage = 56;
        static final int TRANSACTION_setRxRepeatCount = 65;
        static final int TRANSACTION_setSearchAlgoType = 52;
        static final int TRANSACTION_setSinrFirstStage = 54;
        static final int TRANSACTION_setSinrSamplesCnt = 43;
        static final int TRANSACTION_setSinrTh = 44;
        static final int TRANSACTION_startRecording = 14;
        static final int TRANSACTION_stopRecording = 15;
        static final int TRANSACTION_tune = 16;
        static final int TRANSACTION_unMute = 12;
        static final int TRANSACTION_unregisterCallbacks = 10;

        /**
         * Converts a raw IBinder into an IFMRadioService. It returns null for a null binder, the
         * local object when the binder lives in this process, and otherwise a new Proxy that
         * forwards each call across the process boundary.
         */
        public static IFMRadioService asInterface(IBinder obj) {
            // A null binder, for instance from a service that has not been bound yet, gives null
            // instead of a Proxy around nothing, so callers must check the result.
            if (obj == null) {
                return null;
            }
            // Finds the object that the Stub constructor attached under DESCRIPTOR. For a binder
            // from another process, or one attached under a different descriptor, this lookup
            // yields null.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // No local object of this type means the binder belongs to another process, or carries
            // a different interface, so every call has to go through Parcels. A new Proxy is made
            // on each call here, so two lookups of the same binder give two distinct Proxy
            // objects.
            if (iin == null || !(iin instanceof IFMRadioService)) {
                return (IFMRadioService) new Proxy(obj);
            }
            // Same-process path: the service object is returned as it is, so method calls are
            // direct Java calls with no Parcel copying and no RemoteException from transport.
            return (IFMRadioService) iin;
        }

        /**
         * The Stub is itself the Binder, so handing out this object hands out the channel that
         * remote Proxies talk to.
         */
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        /**
         * Unpacks one incoming call and runs it. Each case reads its arguments in the order the
         * Proxy wrote them, calls the abstract method and writes the exception header and then any
         * result. It returns true for handled codes. Unknown codes go to the Binder base class,
         * and the descriptor query code gets the descriptor string in reply.
         */
        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes in the user call range carry the interface token, so only they are
            // checked. enforceInterface reads the token the Proxy wrote first and throws
            // SecurityException when it differs from DESCRIPTOR, which also moves the read
            // position past the token before the arguments are read.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            // Every code except the platform's interface-descriptor query is dispatched through
            // the switch; that query takes the else branch.
            if (code != IBinder.INTERFACE_TRANSACTION) {
                // Shared by the cases that take one boolean argument. It starts false on each call
                // and is set true only when the incoming int is nonzero. Every case returns before
                // another case could see it, so a value never leaks from one case into another.
                boolean boolArg = false;
                switch (code) {
                    // Result-only case. writeNoException comes first because the Proxy calls
                    // readException before readInt, and the value then goes in as 1 or 0. Writing
                    // the value before the header would make the caller misread the reply.
                    case TRANSACTION_fmOn:
                        boolean _result = fmOn();
                        reply.writeNoException();
                        reply.writeInt(_result ? 1 : 0);
                        return true;
                    // Mirrors fmOn under code 2: no arguments to read, and the header is followed
                    // by the boolean as an int.
                    case TRANSACTION_fmOff:
                        boolean fmOffResult = fmOff();
                        reply.writeNoException();
                        reply.writeInt(fmOffResult ? 1 : 0);
                        return true;
                    // Code 3 follows the same pattern: header, then the boolean as 1 or 0.
                    case TRANSACTION_fmRadioReset:
                        boolean fmRadioResetResult = fmRadioReset();
                        reply.writeNoException();
                        reply.writeInt(fmRadioResetResult ? 1 : 0);
                        return true;
                    // Code 4: a status query encoded the same way as the commands above.
                    case TRANSACTION_isFmOn:
                        boolean isFmOnResult = isFmOn();
                        reply.writeNoException();
                        reply.writeInt(isFmOnResult ? 1 : 0);
                        return true;
                    // Code 5: the boolean result becomes 1 or 0 after the header.
                    case TRANSACTION_isAnalogModeEnabled:
                        boolean isAnalogModeEnabledResult = isAnalogModeEnabled();
                        reply.writeNoException();
                        reply.writeInt(isAnalogModeEnabledResult ? 1 : 0);
                        return true;
                    // Code 6: the boolean result becomes 1 or 0 after the header.
                    case TRANSACTION_isFmRecordingOn:
                        boolean isFmRecordingOnResult = isFmRecordingOn();
                        reply.writeNoException();
                        reply.writeInt(isFmRecordingOnResult ? 1 : 0);
                        return true;
                    // Code 7: the boolean result becomes 1 or 0 after the header.
                    case TRANSACTION_isSpeakerEnabled:
                        boolean isSpeakerEnabledResult = isSpeakerEnabled();
                        reply.writeNoException();
                        reply.writeInt(isSpeakerEnabledResult ? 1 : 0);
                        return true;
                    // Code 8: the boolean result becomes 1 or 0 after the header.
                    case TRANSACTION_fmReconfigure:
                        boolean fmReconfigureResult = fmReconfigure();
                        reply.writeNoException();
                        reply.writeInt(fmReconfigureResult ? 1 : 0);
                        return true;
                    case TRANSACTION_registerCallbacks:
                        // Reads the strong binder the Proxy wrote with writeStrongInterface and
                        // wraps it through the callbacks type's asInterface before passing it on.
                        // If the Proxy sent null, a null binder is what gets wrapped here.
                        registerCallbacks(IFMRadioServiceCallbacks.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    // Nothing to read after the token; the reply holds just the exception header.
                    case TRANSACTION_unregisterCallbacks:
                        unregisterCallbacks();
                        reply.writeNoException();
                        return true;
                    // Code 11: the boolean result becomes 1 or 0 after the header.
                    case TRANSACTION_mute:
                        boolean muteResult = mute();
                        reply.writeNoException();
                        reply.writeInt(muteResult ? 1 : 0);
                        return true;
                    // Code 12: the boolean result becomes 1 or 0 after the header.
                    case TRANSACTION_unMute:
                        boolean unMuteResult = unMute();
                        reply.writeNoException();
                        reply.writeInt(unMuteResult ? 1 : 0);
                        return true;
                    // Code 13: the boolean result becomes 1 or 0 after the header.
                    case TRANSACTION_isMuted:
                        boolean isMutedResult = isMuted();
                        reply.writeNoException();
                        reply.writeInt(isMutedResult ? 1 : 0);
                        return true;
                    // Code 14: the boolean result becomes 1 or 0 after the header.
                    case TRANSACTION_startRecording:
                        boolean startRecordingResult = startRecording();
                        reply.writeNoException();
                        reply.writeInt(startRecordingResult ? 1 : 0);
                        return true;
                    // Void case: only writeNoException goes into the reply, matching the Proxy,
                    // which reads nothing after readException.
                    case TRANSACTION_stopRecording:
                        stopRecording();
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_tune:
                        // The frequency int is read straight from the request and passed
                        // unchanged; any value the Proxy wrote, including zero or a negative
                        // number, reaches tune.
                        boolean tuneResult = tune(data.readInt());
                        reply.writeNoException();
                        reply.writeInt(tuneResult ? 1 : 0);
                        return true;
                    case TRANSACTION_seek:
                        // Rebuilds the boolean from the int the Proxy wrote. Example: seek(true)
                        // arrives as 1, 1 != 0 sets boolArg true, and seek(true) runs here; 0
                        // leaves it false.
                        if (data.readInt() != 0) {
                            boolArg = true;
                        }
                        boolean seekResult = seek(boolArg);
                        reply.writeNoException();
                        reply.writeInt(seekResult ? 1 : 0);
                        return true;
                    case TRANSACTION_enableSpeaker:
                        // Same int-to-boolean step as seek. enableSpeaker returns nothing, so only
                        // the header is written afterwards.
                        if (data.readInt() != 0) {
                            boolArg = true;
                        }
                        enableSpeaker(boolArg);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_scan:
                        // Reads one int and passes it unchanged to scan, then writes the boolean
                        // result as 1 or 0.
                        boolean scanResult = scan(data.readInt());
                        reply.writeNoException();
                        reply.writeInt(scanResult ? 1 : 0);
                        return true;
                    case TRANSACTION_seekPI:
                        // Reads one int and passes it unchanged to seekPI.
                        boolean seekPIResult = seekPI(data.readInt());
                        reply.writeNoException();
                        reply.writeInt(seekPIResult ? 1 : 0);
                        return true;
                    case TRANSACTION_searchStrongStationList:
                        // Reads one int and passes it unchanged to searchStrongStationList.
                        boolean searchStrongStationListResult = searchStrongStationList(data.readInt());
                        reply.writeNoException();
                        reply.writeInt(searchStrongStationListResult ? 1 : 0);
                        return true;
                    case TRANSACTION_cancelSearch:
                        // No arguments; the boolean result is written as 1 or 0.
                        boolean cancelSearchResult = cancelSearch();
                        reply.writeNoException();
                        reply.writeInt(cancelSearchResult ? 1 : 0);
                        return true;
                    case TRANSACTION_getProgramService:
                        // Strings go out with writeString, which keeps null distinct from an empty
                        // string, so the Proxy's readString returns exactly what the service
                        // returned.
                        String getProgramServiceResult = getProgramService();
                        reply.writeNoException();
                        reply.writeString(getProgramServiceResult);
                        return true;
                    case TRANSACTION_getRadioText:
                        // Same string handling as getProgramService, under code 24.
                        String getRadioTextResult = getRadioText();
                        reply.writeNoException();
                        reply.writeString(getRadioTextResult);
                        return true;
                    case TRANSACTION_getProgramType:
                        // An int result is written as is, with no 1-or-0 folding, so the caller
                        // receives the exact value.
                        int getProgramTypeResult = getProgramType();
                        reply.writeNoException();
                        reply.writeInt(getProgramTypeResult);
                        return true;
                    case TRANSACTION_getProgramID:
                        // Exact int result written after the header.
                        int getProgramIDResult = getProgramID();
                        reply.writeNoException();
                        reply.writeInt(getProgramIDResult);
                        return true;
                    case TRANSACTION_setLowPowerMode /*27*/:
                        // Boolean argument rebuilt from a nonzero int, then the boolean result is
                        // written back as 1 or 0.
                        if (data.readInt() != 0) {
                            boolArg = true;
                        }
                        boolean setLowPowerModeResult = setLowPowerMode(boolArg);
                        reply.writeNoException();
                        reply.writeInt(setLowPowerModeResult ? 1 : 0);
                        return true;
                    case TRANSACTION_getPowerMode /*28*/:
                        // Exact int result written after the header.
                        int getPowerModeResult = getPowerMode();
                        reply.writeNoException();
                        reply.writeInt(getPowerModeResult);
                        return true;
                    case TRANSACTION_enableAutoAF /*29*/:
                        // Boolean argument rebuilt from a nonzero int before the call.
                        if (data.readInt() != 0) {
                            boolArg = true;
                        }
                        boolean enableAutoAFResult = enableAutoAF(boolArg);
                        reply.writeNoException();
                        reply.writeInt(enableAutoAFResult ? 1 : 0);
                        return true;
                    case TRANSACTION_enableStereo /*30*/:
                        // Boolean argument rebuilt from a nonzero int before the call.
                        if (data.readInt() != 0) {
                            boolArg = true;
                        }
                        boolean enableStereoResult = enableStereo(boolArg);
                        reply.writeNoException();
                        reply.writeInt(enableStereoResult ? 1 : 0);
                        return true;
                    case TRANSACTION_isAntennaAvailable /*31*/:
                        // No arguments; the boolean result is written as 1 or 0.
                        boolean isAntennaAvailableResult = isAntennaAvailable();
                        reply.writeNoException();
                        reply.writeInt(isAntennaAvailableResult ? 1 : 0);
                        return true;
                    case TRANSACTION_isWiredHeadsetAvailable /*32*/:
                        // No arguments; the boolean result is written as 1 or 0.
                        boolean isWiredHeadsetAvailableResult = isWiredHeadsetAvailable();
                        reply.writeNoException();
                        reply.writeInt(isWiredHeadsetAvailableResult ? 1 : 0);
                        return true;
                    case TRANSACTION_isCallActive /*33*/:
                        // No arguments; the boolean result is written as 1 or 0.
                        boolean isCallActiveResult = isCallActive();
                        reply.writeNoException();
                        reply.writeInt(isCallActiveResult ? 1 : 0);
                        return true;
                    case TRANSACTION_getRssi /*34*/:
                        // Exact int result written after the header.
                        int getRssiResult = getRssi();
                        reply.writeNoException();
                        reply.writeInt(getRssiResult);
                        return true;
                    case TRANSACTION_getIoC:
                        // Exact int result written after the header.
                        int getIoCResult = getIoC();
                        reply.writeNoException();
                        reply.writeInt(getIoCResult);
                        return true;
                    case TRANSACTION_getMpxDcc:
                        // Exact int result written after the header.
                        int getMpxDccResult = getMpxDcc();
                        reply.writeNoException();
                        reply.writeInt(getMpxDccResult);
                        return true;
                    case TRANSACTION_getIntDet:
                        // Exact int result written after the header.
                        int getIntDetResult = getIntDet();
                        reply.writeNoException();
                        reply.writeInt(getIntDetResult);
                        return true;
                    case TRANSACTION_getSINR:
                        // Exact int result written after the header.
                        int getSINRResult = getSINR();
                        reply.writeNoException();
                        reply.writeInt(getSINRResult);
                        return true;
                    case TRANSACTION_setHiLoInj /*39*/:
                        // One int read and passed unchanged; void, so only the header follows.
                        setHiLoInj(data.readInt());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_delayedStop /*40*/:
                        // Reads the long first and the int second, matching the Proxy's writeLong
                        // then writeInt. Java evaluates arguments left to right, so the two reads
                        // happen in the order they appear here.
                        delayedStop(data.readLong(), data.readInt());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_cancelDelayedStop /*41*/:
                        // One int read and passed unchanged; void, so only the header follows.
                        cancelDelayedStop(data.readInt());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_requestFocus /*42*/:
                        // No arguments and no result; only the header goes into the reply.
                        requestFocus();
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_setSinrSamplesCnt /*43*/:
                        // One int read and passed unchanged; the boolean result is written as 1 or
                        // 0.
                        boolean setSinrSamplesCntResult = setSinrSamplesCnt(data.readInt());
                        reply.writeNoException();
                        reply.writeInt(setSinrSamplesCntResult ? 1 : 0);
                        return true;
                    case TRANSACTION_setSinrTh /*44*/:
                        // One int read and passed unchanged; the boolean result is written as 1 or
                        // 0.
                        boolean setSinrThResult = setSinrTh(data.readInt());
                        reply.writeNoException();
                        reply.writeInt(setSinrThResult ? 1 : 0);
                        return true;
                    case TRANSACTION_setIntfDetLowTh /*45*/:
                        // One int read and passed unchanged; the boolean result is written as 1 or
                        // 0.
                        boolean setIntfDetLowThResult = setIntfDetLowTh(data.readInt());
                        reply.writeNoException();
                        reply.writeInt(setIntfDetLowThResult ? 1 : 0);
                        return true;
                    case TRANSACTION_setIntfDetHighTh /*46*/:
                        // One int read and passed unchanged; the boolean result is written as 1 or
                        // 0.
                        boolean setIntfDetHighThResult = setIntfDetHighTh(data.readInt());
                        reply.writeNoException();
                        reply.writeInt(setIntfDetHighThResult ? 1 : 0);
                        return true;
                    case TRANSACTION_getExtenRadioText /*47*/:
                        // String result, null kept as null by writeString.
                        String getExtenRadioTextResult = getExtenRadioText();
                        reply.writeNoException();
                        reply.writeString(getExtenRadioTextResult);
                        return true;
                    case TRANSACTION_getExtenCountryCode:
                        // Exact int result written after the header.
                        int getExtenCountryCodeResult = getExtenCountryCode();
                        reply.writeNoException();
                        reply.writeInt(getExtenCountryCodeResult);
                        return true;
                    case TRANSACTION_getSinrSamplesCnt:
                        // Exact int result written after the header.
                        int getSinrSamplesCntResult = getSinrSamplesCnt();
                        reply.writeNoException();
                        reply.writeInt(getSinrSamplesCntResult);
                        return true;
                    case TRANSACTION_getSinrTh /*50*/:
                        // Exact int result written after the header.
                        int getSinrThResult = getSinrTh();
                        reply.writeNoException();
                        reply.writeInt(getSinrThResult);
                        return true;
                    case TRANSACTION_getSearchAlgoType:
                        // Exact int result written after the header.
                        int getSearchAlgoTypeResult = getSearchAlgoType();
                        reply.writeNoException();
                        reply.writeInt(getSearchAlgoTypeResult);
                        return true;
                    case TRANSACTION_setSearchAlgoType /*52*/:
                        // One int read and passed unchanged; the boolean result is written as 1 or
                        // 0.
                        boolean setSearchAlgoTypeResult = setSearchAlgoType(data.readInt());
                        reply.writeNoException();
                        reply.writeInt(setSearchAlgoTypeResult ? 1 : 0);
                        return true;
                    case TRANSACTION_getSinrFirstStage /*53*/:
                        // Exact int result written after the header.
                        int getSinrFirstStageResult = getSinrFirstStage();
                        reply.writeNoException();
                        reply.writeInt(getSinrFirstStageResult);
                        return true;
                    case TRANSACTION_setSinrFirstStage /*54*/:
                        // One int read and passed unchanged; the boolean result is written as 1 or
                        // 0.
                        boolean setSinrFirstStageResult = setSinrFirstStage(data.readInt());
                        reply.writeNoException();
                        reply.writeInt(setSinrFirstStageResult ? 1 : 0);
                        return true;
                    case TRANSACTION_getRmssiFirstStage /*55*/:
                        // Exact int result written after the header.
                        int getRmssiFirstStageResult = getRmssiFirstStage();
                        reply.writeNoException();
                        reply.writeInt(getRmssiFirstStageResult);
                        return true;
                    case TRANSACTION_setRmssiFirstStage /*56*/:
                        // One int read and passed unchanged; the boolean result is written as 1 or
                        // 0.
                        boolean setRmssiFirstStageResult = setRmssiFirstStage(data.readInt());
                        reply.writeNoException();
                        reply.writeInt(setRmssiFirstStageResult ? 1 : 0);
                        return true;
                    case TRANSACTION_getCFOMeanTh /*57*/:
                        // Exact int result written after the header.
                        int getCFOMeanThResult = getCFOMeanTh();
                        reply.writeNoException();
                        reply.writeInt(getCFOMeanThResult);
                        return true;
                    case TRANSACTION_setCFOMeanTh /*58*/:
                        // One int read and passed unchanged; the boolean result is written as 1 or
                        // 0.
                        boolean setCFOMeanThResult = setCFOMeanTh(data.readInt());
                        reply.writeNoException();
                        reply.writeInt(setCFOMeanThResult ? 1 : 0);
                        return true;
                    case TRANSACTION_setAfJmpRmssiTh /*59*/:
                        // One int read and passed unchanged; the boolean result is written as 1 or
                        // 0.
                        boolean setAfJmpRmssiThResult = setAfJmpRmssiTh(data.readInt());
                        reply.writeNoException();
                        reply.writeInt(setAfJmpRmssiThResult ? 1 : 0);
                        return true;
                    case TRANSACTION_setGoodChRmssiTh /*60*/:
                        // One int read and passed unchanged; the boolean result is written as 1 or
                        // 0.
                        boolean setGoodChRmssiThResult = setGoodChRmssiTh(data.readInt());
                        reply.writeNoException();
                        reply.writeInt(setGoodChRmssiThResult ? 1 : 0);
                        return true;
                    case TRANSACTION_setAfJmpRmssiSamplesCnt /*61*/:
                        // One int read and passed unchanged; the boolean result is written as 1 or
                        // 0.
                        boolean setAfJmpRmssiSamplesCntResult = setAfJmpRmssiSamplesCnt(data.readInt());
                        reply.writeNoException();
                        reply.writeInt(setAfJmpRmssiSamplesCntResult ? 1 : 0);
                        return true;
                    case TRANSACTION_getAfJmpRmssiTh /*62*/:
                        // Exact int result written after the header.
                        int getAfJmpRmssiThResult = getAfJmpRmssiTh();
                        reply.writeNoException();
                        reply.writeInt(getAfJmpRmssiThResult);
                        return true;
                    case TRANSACTION_getGoodChRmssiTh /*63*/:
                        // Exact int result written after the header.
                        int getGoodChRmssiThResult = getGoodChRmssiTh();
                        reply.writeNoException();
                        reply.writeInt(getGoodChRmssiThResult);
                        return true;
                    case TRANSACTION_getAfJmpRmssiSamplesCnt /*64*/:
                        // Exact int result written after the header.
                        int getAfJmpRmssiSamplesCntResult = getAfJmpRmssiSamplesCnt();
                        reply.writeNoException();
                        reply.writeInt(getAfJmpRmssiSamplesCntResult);
                        return true;
                    case TRANSACTION_setRxRepeatCount /*65*/:
                        // One int read and passed unchanged; the boolean result is written as 1 or
                        // 0.
                        boolean setRxRepeatCountResult = setRxRepeatCount(data.readInt());
                        reply.writeNoException();
                        reply.writeInt(setRxRepeatCountResult ? 1 : 0);
                        return true;
                    case TRANSACTION_getRecordingStartTime /*66*/:
                        // The only long result. writeLong matches the Proxy's readLong, so a
                        // 64-bit value is not cut down to 32 bits.
                        long getRecordingStartTimeResult = getRecordingStartTime();
                        reply.writeNoException();
                        reply.writeLong(getRecordingStartTimeResult);
                        return true;
                    case TRANSACTION_isSleepTimerActive /*67*/:
                        // No arguments; the boolean result is written as 1 or 0.
                        boolean isSleepTimerActiveResult = isSleepTimerActive();
                        reply.writeNoException();
                        reply.writeInt(isSleepTimerActiveResult ? 1 : 0);
                        return true;
                    case TRANSACTION_isSSRInProgress /*68*/:
                        // No arguments; the boolean result is written as 1 or 0.
                        boolean isSSRInProgressResult = isSSRInProgress();
                        reply.writeNoException();
                        reply.writeInt(isSSRInProgressResult ? 1 : 0);
                        return true;
                    case TRANSACTION_isRtPlusSupported /*69*/:
                        // No arguments; the boolean result is written as 1 or 0.
                        boolean isRtPlusSupportedResult = isRtPlusSupported();
                        reply.writeNoException();
                        reply.writeInt(isRtPlusSupportedResult ? 1 : 0);
                        return true;
                    case TRANSACTION_isA2DPConnected /*70*/:
                        // No arguments; the boolean result is written as 1 or 0.
                        boolean isA2DPConnectedResult = isA2DPConnected();
                        reply.writeNoException();
                        reply.writeInt(isA2DPConnectedResult ? 1 : 0);
                        return true;
                    case TRANSACTION_getIntfDetLowTh /*71*/:
                        // The result here is a boolean, so it is folded to 1 or 0 and not written
                        // as a raw int.
                        boolean getIntfDetLowThResult = getIntfDetLowTh();
                        reply.writeNoException();
                        reply.writeInt(getIntfDetLowThResult ? 1 : 0);
                        return true;
                    case TRANSACTION_getIntfDetHighTh /*72*/:
                        // Boolean result folded to 1 or 0 after the header.
                        boolean getIntfDetHighThResult = getIntfDetHighTh();
                        reply.writeNoException();
                        reply.writeInt(getIntfDetHighThResult ? 1 : 0);
                        return true;
                    case TRANSACTION_getRxRepeatCount /*73*/:
                        // Boolean result folded to 1 or 0 after the header.
                        boolean getRxRepeatCountResult = getRxRepeatCount();
                        reply.writeNoException();
                        reply.writeInt(getRxRepeatCountResult ? 1 : 0);
                        return true;
                    case TRANSACTION_getFmStatsProp /*74*/:
                        // Boolean result folded to 1 or 0 after the header.
                        boolean getFmStatsPropResult = getFmStatsProp();
                        reply.writeNoException();
                        reply.writeInt(getFmStatsPropResult ? 1 : 0);
                        return true;
                    case TRANSACTION_restoreDefaults /*75*/:
                        // Last code in the table; void, so only the header is written.
                        restoreDefaults();
                        reply.writeNoException();
                        return true;
                    default:
                        // Codes not in the table go to the Binder base class. It handles the
                        // platform's own codes and returns false for any other code, which tells
                        // the caller the transaction was not understood.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                // Reply to the platform's interface-descriptor query: just the descriptor string,
                // with no exception header, because that query is not a user call.
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        private static class Proxy implements IFMRadioService {
            /**
             * The remote binder that every call goes through. It is set once in the constructor
             * and never changed, so a Proxy is tied to one service connection for its lifetime.
             */
            private IBinder mRemote;

            /**
             * Only stores the binder. Nothing is sent until the first method call, so building a
             * Proxy cannot fail on a dead service.
             */
            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                // Returns the wrapped remote binder, not this Proxy, so code that compares or
                // links to the binder deals with the real channel.
                return this.mRemote;
            }

            /**
             * Returns the same descriptor string that each call writes as its interface token.
             */
            public String getInterfaceDescriptor() {
                return IFMRadioService.DESCRIPTOR;
            }

            /**
             * Model for all the boolean-returning calls below. The token goes first, transact
             * sends code 1 with flags 0, so the caller blocks until the service answers,
             * readException rethrows any error the service reported, and the reply int becomes
             * true only when nonzero. Example: a reply of 1 gives true, 0 gives false.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public boolean fmOn() throws RemoteException {
                boolean _result;
                // Both Parcels come from the platform's pool instead of being allocated fresh; the
                // finally block below hands them back.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // Written first so that enforceInterface on the service side can match it
                    // against DESCRIPTOR before any argument is read.
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    // Flags 0 makes this a two-way call: the thread waits for the reply, and a
                    // dead or unreachable service surfaces as a RemoteException from here.
                    this.mRemote.transact(Stub.TRANSACTION_fmOn, _data, _reply, 0);
                    // Reads the header the stub wrote with writeNoException, or throws the
                    // exception the service side recorded instead. Either way it has to run before
                    // the result is read, because the header precedes the value.
                    _reply.readException();
                    boolean value = false;
                    // Any nonzero int counts as true. The stub only ever writes 1 or 0, but the
                    // check does not depend on that.
                    if (_reply.readInt() != 0) {
                        value = true;
                    }
                    _result = value;
                    return _result;
                } finally {
                    // Recycled in finally so they go back to the pool on the exception paths too.
                    // After this neither Parcel may be touched, which is why the result was copied
                    // out before returning.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 2: same request and reply layout as fmOn, with no arguments and a boolean
             * decoded from the reply int.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public boolean fmOff() throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_fmOff, _data, _reply, 0);
                    _reply.readException();
                    boolean value = false;
                    if (_reply.readInt() != 0) {
                        value = true;
                    }
                    _result = value;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 3: no arguments; the boolean comes from a nonzero reply int.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public boolean fmRadioReset() throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_fmRadioReset, _data, _reply, 0);
                    _reply.readException();
                    boolean value = false;
                    if (_reply.readInt() != 0) {
                        value = true;
                    }
                    _result = value;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 4: no arguments; the boolean comes from a nonzero reply int.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public boolean isFmOn() throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_isFmOn, _data, _reply, 0);
                    _reply.readException();
                    boolean value = false;
                    if (_reply.readInt() != 0) {
                        value = true;
                    }
                    _result = value;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 5: no arguments; the boolean comes from a nonzero reply int.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public boolean isAnalogModeEnabled() throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_isAnalogModeEnabled, _data, _reply, 0);
                    _reply.readException();
                    boolean value = false;
                    if (_reply.readInt() != 0) {
                        value = true;
                    }
                    _result = value;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 6: no arguments; the boolean comes from a nonzero reply int.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public boolean isFmRecordingOn() throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_isFmRecordingOn, _data, _reply, 0);
                    _reply.readException();
                    boolean value = false;
                    if (_reply.readInt() != 0) {
                        value = true;
                    }
                    _result = value;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 7: no arguments; the boolean comes from a nonzero reply int.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public boolean isSpeakerEnabled() throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_isSpeakerEnabled, _data, _reply, 0);
                    _reply.readException();
                    boolean value = false;
                    if (_reply.readInt() != 0) {
                        value = true;
                    }
                    _result = value;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 8: no arguments; the boolean comes from a nonzero reply int.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public boolean fmReconfigure() throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_fmReconfigure, _data, _reply, 0);
                    _reply.readException();
                    boolean value = false;
                    if (_reply.readInt() != 0) {
                        value = true;
                    }
                    _result = value;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 9: writes the callback as a strong binder after the token. There is no result
             * to read, only the header that readException checks.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public void registerCallbacks(IFMRadioServiceCallbacks callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    // Writes the callback's binder, or a null binder when callback is null, so the
                    // service side gets a live handle it can call into across processes.
                    _data.writeStrongInterface(callback);
                    this.mRemote.transact(Stub.TRANSACTION_registerCallbacks, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 10: the token only, no arguments. readException is the only read, and it turns
             * a service-side failure into an exception here.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public void unregisterCallbacks() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_unregisterCallbacks, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 11: no arguments; the boolean comes from a nonzero reply int.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public boolean mute() throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_mute, _data, _reply, 0);
                    _reply.readException();
                    boolean value = false;
                    if (_reply.readInt() != 0) {
                        value = true;
                    }
                    _result = value;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 12: no arguments; the boolean comes from a nonzero reply int.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public boolean unMute() throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_unMute, _data, _reply, 0);
                    _reply.readException();
                    boolean value = false;
                    if (_reply.readInt() != 0) {
                        value = true;
                    }
                    _result = value;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 13: no arguments; the boolean comes from a nonzero reply int.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public boolean isMuted() throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_isMuted, _data, _reply, 0);
                    _reply.readException();
                    boolean value = false;
                    if (_reply.readInt() != 0) {
                        value = true;
                    }
                    _result = value;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 14: no arguments; the boolean comes from a nonzero reply int.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public boolean startRecording() throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_startRecording, _data, _reply, 0);
                    _reply.readException();
                    boolean value = false;
                    if (_reply.readInt() != 0) {
                        value = true;
                    }
                    _result = value;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 15: void call, so after readException nothing more is read from the reply.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public void stopRecording() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_stopRecording, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 16: one int goes out after the token. The parameter named mhz is written as it
             * is, and onTransact hands the same number to tune.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public boolean tune(int mhz) throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    _data.writeInt(mhz);
                    this.mRemote.transact(Stub.TRANSACTION_tune, _data, _reply, 0);
                    _reply.readException();
                    boolean value = false;
                    if (_reply.readInt() != 0) {
                        value = true;
                    }
                    _result = value;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 17: isUp is folded to 1 or 0 before sending, matching the stub's nonzero test
             * on the other side.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public boolean seek(boolean isUp) throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    _data.writeInt(isUp ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_seek, _data, _reply, 0);
                    _reply.readException();
                    boolean value = false;
                    if (_reply.readInt() != 0) {
                        value = true;
                    }
                    _result = value;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 18: the boolean goes out as 1 or 0, and no result is read back.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public void enableSpeaker(boolean status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    _data.writeInt(status ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_enableSpeaker, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 19: one int goes out as given; the boolean comes from a nonzero reply int.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public boolean scan(int dir) throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    _data.writeInt(dir);
                    this.mRemote.transact(Stub.TRANSACTION_scan, _data, _reply, 0);
                    _reply.readException();
                    boolean value = false;
                    if (_reply.readInt() != 0) {
                        value = true;
                    }
                    _result = value;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 20: one int goes out as given, here under the parameter name dir, and the stub
             * passes it on as seekPI's argument.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public boolean seekPI(int dir) throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    _data.writeInt(dir);
                    this.mRemote.transact(Stub.TRANSACTION_seekPI, _data, _reply, 0);
                    _reply.readException();
                    boolean value = false;
                    if (_reply.readInt() != 0) {
                        value = true;
                    }
                    _result = value;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 21: one int goes out as given; the boolean comes from a nonzero reply int.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public boolean searchStrongStationList(int numStations) throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    _data.writeInt(numStations);
                    this.mRemote.transact(Stub.TRANSACTION_searchStrongStationList, _data, _reply, 0);
                    _reply.readException();
                    boolean value = false;
                    if (_reply.readInt() != 0) {
                        value = true;
                    }
                    _result = value;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 22: no arguments; the boolean comes from a nonzero reply int.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public boolean cancelSearch() throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_cancelSearch, _data, _reply, 0);
                    _reply.readException();
                    boolean value = false;
                    if (_reply.readInt() != 0) {
                        value = true;
                    }
                    _result = value;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 23: returns readString straight from the reply, so null from the service stays
             * null. The value is taken out before the finally block recycles the Parcel.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public String getProgramService() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getProgramService, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 24: a string result read the same way as getProgramService.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public String getRadioText() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getRadioText, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 25: the int result is returned as read, with no conversion.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public int getProgramType() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getProgramType, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 26: the int result is returned as read.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public int getProgramID() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getProgramID, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 27: enable goes out as 1 or 0; the boolean comes from a nonzero reply int.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public boolean setLowPowerMode(boolean enable) throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    _data.writeInt(enable ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_setLowPowerMode, _data, _reply, 0);
                    _reply.readException();
                    boolean value = false;
                    if (_reply.readInt() != 0) {
                        value = true;
                    }
                    _result = value;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 28: the int result is returned as read.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public int getPowerMode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getPowerMode, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 29: status goes out as 1 or 0; the boolean comes from a nonzero reply int.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public boolean enableAutoAF(boolean status) throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    _data.writeInt(status ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_enableAutoAF, _data, _reply, 0);
                    _reply.readException();
                    boolean value = false;
                    if (_reply.readInt() != 0) {
                        value = true;
                    }
                    _result = value;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 30: status goes out as 1 or 0; the boolean comes from a nonzero reply int.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public boolean enableStereo(boolean status) throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    _data.writeInt(status ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_enableStereo, _data, _reply, 0);
                    _reply.readException();
                    boolean value = false;
                    if (_reply.readInt() != 0) {
                        value = true;
                    }
                    _result = value;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 31: no arguments; the boolean comes from a nonzero reply int.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public boolean isAntennaAvailable() throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_isAntennaAvailable, _data, _reply, 0);
                    _reply.readException();
                    boolean value = false;
                    if (_reply.readInt() != 0) {
                        value = true;
                    }
                    _result = value;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 32: no arguments; the boolean comes from a nonzero reply int.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public boolean isWiredHeadsetAvailable() throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_isWiredHeadsetAvailable, _data, _reply, 0);
                    _reply.readException();
                    boolean value = false;
                    if (_reply.readInt() != 0) {
                        value = true;
                    }
                    _result = value;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 33: no arguments; the boolean comes from a nonzero reply int.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public boolean isCallActive() throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_isCallActive, _data, _reply, 0);
                    _reply.readException();
                    boolean value = false;
                    if (_reply.readInt() != 0) {
                        value = true;
                    }
                    _result = value;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 34: the int result is returned as read.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public int getRssi() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getRssi, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 35: the int result is returned as read.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public int getIoC() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getIoC, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 36: the int result is returned as read.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public int getMpxDcc() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getMpxDcc, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 37: the int result is returned as read.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public int getIntDet() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getIntDet, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 38: the int result is returned as read.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public int getSINR() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getSINR, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 39: one int goes out and nothing but the header comes back.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public void setHiLoInj(int cfgSetting) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    _data.writeInt(cfgSetting);
                    this.mRemote.transact(Stub.TRANSACTION_setHiLoInj, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 40: delay is written before command. onTransact reads a long and then an int,
             * so these two writes must keep this order.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public void delayedStop(long delay, int command) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    _data.writeLong(delay);
                    _data.writeInt(command);
                    this.mRemote.transact(Stub.TRANSACTION_delayedStop, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 41: one int goes out and nothing but the header comes back.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public void cancelDelayedStop(int command) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    _data.writeInt(command);
                    this.mRemote.transact(Stub.TRANSACTION_cancelDelayedStop, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 42: no arguments and no result; the call still blocks until the service has run
             * it.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public void requestFocus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_requestFocus, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 43: one int goes out; the boolean comes from a nonzero reply int.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public boolean setSinrSamplesCnt(int samples) throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    _data.writeInt(samples);
                    this.mRemote.transact(Stub.TRANSACTION_setSinrSamplesCnt, _data, _reply, 0);
                    _reply.readException();
                    boolean value = false;
                    if (_reply.readInt() != 0) {
                        value = true;
                    }
                    _result = value;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 44: one int goes out; the boolean comes from a nonzero reply int.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public boolean setSinrTh(int th) throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    _data.writeInt(th);
                    this.mRemote.transact(Stub.TRANSACTION_setSinrTh, _data, _reply, 0);
                    _reply.readException();
                    boolean value = false;
                    if (_reply.readInt() != 0) {
                        value = true;
                    }
                    _result = value;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 45: one int goes out; the boolean comes from a nonzero reply int.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public boolean setIntfDetLowTh(int th) throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    _data.writeInt(th);
                    this.mRemote.transact(Stub.TRANSACTION_setIntfDetLowTh, _data, _reply, 0);
                    _reply.readException();
                    boolean value = false;
                    if (_reply.readInt() != 0) {
                        value = true;
                    }
                    _result = value;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 46: one int goes out; the boolean comes from a nonzero reply int.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public boolean setIntfDetHighTh(int th) throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    _data.writeInt(th);
                    this.mRemote.transact(Stub.TRANSACTION_setIntfDetHighTh, _data, _reply, 0);
                    _reply.readException();
                    boolean value = false;
                    if (_reply.readInt() != 0) {
                        value = true;
                    }
                    _result = value;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 47: a string result; null stays null.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public String getExtenRadioText() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getExtenRadioText, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 48: the int result is returned as read.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public int getExtenCountryCode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getExtenCountryCode, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 49: the int result is returned as read.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public int getSinrSamplesCnt() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getSinrSamplesCnt, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 50: the int result is returned as read.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public int getSinrTh() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getSinrTh, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 51: the int result is returned as read.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public int getSearchAlgoType() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getSearchAlgoType, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 52: one int goes out; the boolean comes from a nonzero reply int.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public boolean setSearchAlgoType(int type) throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    _data.writeInt(type);
                    this.mRemote.transact(Stub.TRANSACTION_setSearchAlgoType, _data, _reply, 0);
                    _reply.readException();
                    boolean value = false;
                    if (_reply.readInt() != 0) {
                        value = true;
                    }
                    _result = value;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 53: the int result is returned as read.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public int getSinrFirstStage() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getSinrFirstStage, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 54: one int goes out; the boolean comes from a nonzero reply int.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public boolean setSinrFirstStage(int samples) throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    _data.writeInt(samples);
                    this.mRemote.transact(Stub.TRANSACTION_setSinrFirstStage, _data, _reply, 0);
                    _reply.readException();
                    boolean value = false;
                    if (_reply.readInt() != 0) {
                        value = true;
                    }
                    _result = value;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 55: the int result is returned as read.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public int getRmssiFirstStage() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getRmssiFirstStage, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 56: one int goes out; the boolean comes from a nonzero reply int.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public boolean setRmssiFirstStage(int samples) throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    _data.writeInt(samples);
                    this.mRemote.transact(Stub.TRANSACTION_setRmssiFirstStage, _data, _reply, 0);
                    _reply.readException();
                    boolean value = false;
                    if (_reply.readInt() != 0) {
                        value = true;
                    }
                    _result = value;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 57: the int result is returned as read.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public int getCFOMeanTh() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getCFOMeanTh, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 58: one int goes out; the boolean comes from a nonzero reply int.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public boolean setCFOMeanTh(int samples) throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    _data.writeInt(samples);
                    this.mRemote.transact(Stub.TRANSACTION_setCFOMeanTh, _data, _reply, 0);
                    _reply.readException();
                    boolean value = false;
                    if (_reply.readInt() != 0) {
                        value = true;
                    }
                    _result = value;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 59: one int goes out; the boolean comes from a nonzero reply int.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public boolean setAfJmpRmssiTh(int th) throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    _data.writeInt(th);
                    this.mRemote.transact(Stub.TRANSACTION_setAfJmpRmssiTh, _data, _reply, 0);
                    _reply.readException();
                    boolean value = false;
                    if (_reply.readInt() != 0) {
                        value = true;
                    }
                    _result = value;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 60: one int goes out; the boolean comes from a nonzero reply int.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public boolean setGoodChRmssiTh(int th) throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    _data.writeInt(th);
                    this.mRemote.transact(Stub.TRANSACTION_setGoodChRmssiTh, _data, _reply, 0);
                    _reply.readException();
                    boolean value = false;
                    if (_reply.readInt() != 0) {
                        value = true;
                    }
                    _result = value;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 61: one int goes out; the boolean comes from a nonzero reply int.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public boolean setAfJmpRmssiSamplesCnt(int samples) throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    _data.writeInt(samples);
                    this.mRemote.transact(Stub.TRANSACTION_setAfJmpRmssiSamplesCnt, _data, _reply, 0);
                    _reply.readException();
                    boolean value = false;
                    if (_reply.readInt() != 0) {
                        value = true;
                    }
                    _result = value;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 62: the int result is returned as read.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public int getAfJmpRmssiTh() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getAfJmpRmssiTh, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 63: the int result is returned as read.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public int getGoodChRmssiTh() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getGoodChRmssiTh, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 64: the int result is returned as read.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public int getAfJmpRmssiSamplesCnt() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getAfJmpRmssiSamplesCnt, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 65: one int goes out; the boolean comes from a nonzero reply int.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public boolean setRxRepeatCount(int count) throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    _data.writeInt(count);
                    this.mRemote.transact(Stub.TRANSACTION_setRxRepeatCount, _data, _reply, 0);
                    _reply.readException();
                    boolean value = false;
                    if (_reply.readInt() != 0) {
                        value = true;
                    }
                    _result = value;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 66: readLong pairs with the stub's writeLong. Reading it with readInt instead
             * would take only half of the value.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public long getRecordingStartTime() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getRecordingStartTime, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 67: no arguments; the boolean comes from a nonzero reply int.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public boolean isSleepTimerActive() throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_isSleepTimerActive, _data, _reply, 0);
                    _reply.readException();
                    boolean value = false;
                    if (_reply.readInt() != 0) {
                        value = true;
                    }
                    _result = value;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 68: no arguments; the boolean comes from a nonzero reply int.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public boolean isSSRInProgress() throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_isSSRInProgress, _data, _reply, 0);
                    _reply.readException();
                    boolean value = false;
                    if (_reply.readInt() != 0) {
                        value = true;
                    }
                    _result = value;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 69: no arguments; the boolean comes from a nonzero reply int.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public boolean isRtPlusSupported() throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_isRtPlusSupported, _data, _reply, 0);
                    _reply.readException();
                    boolean value = false;
                    if (_reply.readInt() != 0) {
                        value = true;
                    }
                    _result = value;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 70: no arguments; the boolean comes from a nonzero reply int.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public boolean isA2DPConnected() throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_isA2DPConnected, _data, _reply, 0);
                    _reply.readException();
                    boolean value = false;
                    if (_reply.readInt() != 0) {
                        value = true;
                    }
                    _result = value;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 71: returns a boolean decoded from the reply int, matching the stub, which
             * folds this result to 1 or 0.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public boolean getIntfDetLowTh() throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getIntfDetLowTh, _data, _reply, 0);
                    _reply.readException();
                    boolean value = false;
                    if (_reply.readInt() != 0) {
                        value = true;
                    }
                    _result = value;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 72: a boolean decoded from the reply int.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public boolean getIntfDetHighTh() throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getIntfDetHighTh, _data, _reply, 0);
                    _reply.readException();
                    boolean value = false;
                    if (_reply.readInt() != 0) {
                        value = true;
                    }
                    _result = value;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 73: a boolean decoded from the reply int.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public boolean getRxRepeatCount() throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getRxRepeatCount, _data, _reply, 0);
                    _reply.readException();
                    boolean value = false;
                    if (_reply.readInt() != 0) {
                        value = true;
                    }
                    _result = value;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 74: a boolean decoded from the reply int.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public boolean getFmStatsProp() throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getFmStatsProp, _data, _reply, 0);
                    _reply.readException();
                    boolean value = false;
                    if (_reply.readInt() != 0) {
                        value = true;
                    }
                    _result = value;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Code 75: no arguments and no result; only readException inspects the reply.
             */
            @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
            public void restoreDefaults() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFMRadioService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_restoreDefaults, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Attaches this object under DESCRIPTOR. That is what lets queryLocalInterface in
         * asInterface return it directly to callers in the same process. Without it, even local
         * callers would be given a Proxy and pay for Parcel round trips.
         */
        public Stub() {
            attachInterface(this, IFMRadioService.DESCRIPTOR);
        }
    }

    /**
     * Implementation with no service behind it: void methods do nothing, and the others return
     * false, 0 or null. A caller holding it gets harmless answers, never a RemoteException.
     */
    class Default implements IFMRadioService {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            // Null, because there is no Binder behind this object; anything that tries to send it
            // across processes gets nothing to send.
            return null;
        }

        /**
         * Reports false, the same value a real service would send to signal failure, so a caller
         * cannot tell the two apart from the result alone.
         */
        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public boolean fmOn() throws RemoteException {
            return false;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public boolean fmOff() throws RemoteException {
            return false;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public boolean fmRadioReset() throws RemoteException {
            return false;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public boolean isFmOn() throws RemoteException {
            return false;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public boolean isAnalogModeEnabled() throws RemoteException {
            return false;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public boolean isFmRecordingOn() throws RemoteException {
            return false;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public boolean isSpeakerEnabled() throws RemoteException {
            return false;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public boolean fmReconfigure() throws RemoteException {
            return false;
        }

        /**
         * Drops the callback without storing it, so nothing registered here is ever called back.
         */
        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public void registerCallbacks(IFMRadioServiceCallbacks callback) throws RemoteException {
        }

        /**
         * No-op, which matches the fact that registerCallbacks kept nothing.
         */
        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public void unregisterCallbacks() throws RemoteException {
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public boolean mute() throws RemoteException {
            return false;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public boolean unMute() throws RemoteException {
            return false;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public boolean isMuted() throws RemoteException {
            return false;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public boolean startRecording() throws RemoteException {
            return false;
        }

        /**
         * No-op; recording state is not tracked here, and isFmRecordingOn on this class reports
         * false.
         */
        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public void stopRecording() throws RemoteException {
        }

        /**
         * Returns false for any frequency; the argument is ignored.
         */
        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public boolean tune(int freq) throws RemoteException {
            return false;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public boolean seek(boolean isUp) throws RemoteException {
            return false;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public void enableSpeaker(boolean status) throws RemoteException {
        }

        /**
         * The parameter is named freq here, while the interface names it dir; it is ignored either
         * way and false comes back.
         */
        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public boolean scan(int freq) throws RemoteException {
            return false;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public boolean seekPI(int piCode) throws RemoteException {
            return false;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public boolean searchStrongStationList(int numStations) throws RemoteException {
            return false;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public boolean cancelSearch() throws RemoteException {
            return false;
        }

        /**
         * Returns null, not an empty string, so callers of this default must allow for null
         * program text.
         */
        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public String getProgramService() throws RemoteException {
            return null;
        }

        /**
         * Returns null, like getProgramService.
         */
        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public String getRadioText() throws RemoteException {
            return null;
        }

        /**
         * Int queries on this class report 0.
         */
        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public int getProgramType() throws RemoteException {
            return 0;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public int getProgramID() throws RemoteException {
            return 0;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public boolean setLowPowerMode(boolean enable) throws RemoteException {
            return false;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public int getPowerMode() throws RemoteException {
            return 0;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public boolean enableAutoAF(boolean status) throws RemoteException {
            return false;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public boolean enableStereo(boolean status) throws RemoteException {
            return false;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public boolean isAntennaAvailable() throws RemoteException {
            return false;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public boolean isWiredHeadsetAvailable() throws RemoteException {
            return false;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public boolean isCallActive() throws RemoteException {
            return false;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public int getRssi() throws RemoteException {
            return 0;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public int getIoC() throws RemoteException {
            return 0;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public int getMpxDcc() throws RemoteException {
            return 0;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public int getIntDet() throws RemoteException {
            return 0;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public int getSINR() throws RemoteException {
            return 0;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public void setHiLoInj(int cfgSetting) throws RemoteException {
        }

        /**
         * Ignores both arguments and schedules nothing.
         */
        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public void delayedStop(long delay, int command) throws RemoteException {
        }

        /**
         * Nothing to cancel, since delayedStop keeps no state.
         */
        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public void cancelDelayedStop(int command) throws RemoteException {
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public void requestFocus() throws RemoteException {
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public boolean setSinrSamplesCnt(int samples) throws RemoteException {
            return false;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public boolean setSinrTh(int th) throws RemoteException {
            return false;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public boolean setIntfDetLowTh(int th) throws RemoteException {
            return false;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public boolean setIntfDetHighTh(int th) throws RemoteException {
            return false;
        }

        /**
         * Returns null, like the other string queries here.
         */
        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public String getExtenRadioText() throws RemoteException {
            return null;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public int getExtenCountryCode() throws RemoteException {
            return 0;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public int getSinrSamplesCnt() throws RemoteException {
            return 0;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public int getSinrTh() throws RemoteException {
            return 0;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public int getSearchAlgoType() throws RemoteException {
            return 0;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public boolean setSearchAlgoType(int type) throws RemoteException {
            return false;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public int getSinrFirstStage() throws RemoteException {
            return 0;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public boolean setSinrFirstStage(int samples) throws RemoteException {
            return false;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public int getRmssiFirstStage() throws RemoteException {
            return 0;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public boolean setRmssiFirstStage(int samples) throws RemoteException {
            return false;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public int getCFOMeanTh() throws RemoteException {
            return 0;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public boolean setCFOMeanTh(int samples) throws RemoteException {
            return false;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public boolean setAfJmpRmssiTh(int th) throws RemoteException {
            return false;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public boolean setGoodChRmssiTh(int th) throws RemoteException {
            return false;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public boolean setAfJmpRmssiSamplesCnt(int samples) throws RemoteException {
            return false;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public int getAfJmpRmssiTh() throws RemoteException {
            return 0;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public int getGoodChRmssiTh() throws RemoteException {
            return 0;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public int getAfJmpRmssiSamplesCnt() throws RemoteException {
            return 0;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public boolean setRxRepeatCount(int count) throws RemoteException {
            return false;
        }

        /**
         * Returns 0L, the only long default in the class.
         */
        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public long getRecordingStartTime() throws RemoteException {
            return 0;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public boolean isSleepTimerActive() throws RemoteException {
            return false;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public boolean isSSRInProgress() throws RemoteException {
            return false;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public boolean isRtPlusSupported() throws RemoteException {
            return false;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public boolean isA2DPConnected() throws RemoteException {
            return false;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public boolean getIntfDetLowTh() throws RemoteException {
            return false;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public boolean getIntfDetHighTh() throws RemoteException {
            return false;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public boolean getRxRepeatCount() throws RemoteException {
            return false;
        }

        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public boolean getFmStatsProp() throws RemoteException {
            return false;
        }

        /**
         * No-op; the class holds no settings to restore.
         */
        @Override // com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService
        public void restoreDefaults() throws RemoteException {
        }
    }
}
