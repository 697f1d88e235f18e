/*
 * ServiceStub turns each binder call into a private method that drives FmNative and keeps mFmOn.
 * Client events go through notifyClient to the single registered callback, most of them posted to
 * a main-looper handler. The tuned frequency lives in a static field of FmSharedPreferences:
 * onCreate loads it, fmOn powers the chip up at it, and each successful tune stores the new value.
 * A client registers callbacks, calls fmOn, then tune or scan, both of which answer false while
 * the radio is off.
 */
package com.oplus.engineermode.fmradio.base.qcom;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.fmradio.FmNative;
import com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioService;
import com.oplus.engineermode.aidl.fmradio.qcom.IFMRadioServiceCallbacks;

/**
 * FM radio service of Qualcomm platforms, bound through IFMRadioService. It drives the radio chip
 * (frequencies in kHz here, MHz at the chip) and reports to the one registered client through
 * IFMRadioServiceCallbacks after each call returns, as the chip's events arrive. The antenna is
 * the wired headset's cable. Settings and RDS tuning of the chip are not supported: those calls
 * answer false or 0.
 */
public class FMRadioService extends Service {
    private static final String LOGTAG = "FMRadioService";
    /**
     * kHz to MHz for the chip: 102100 kHz is 102.1 MHz.
     */
    private static final float KHZ_PER_MHZ = 1000f;
    /**
     * Scan results count 10 kHz steps: 10210 becomes 102100 kHz before tuning.
     */
    private static final int KHZ_PER_SCAN_STEP = 10;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final IBinder mBinder = new ServiceStub();
    /**
     * One client only: registerCallbacks replaces any earlier one, unregisterCallbacks clears it.
     */
    private IFMRadioServiceCallbacks mCallbacks;
    private AudioManager mAudioManager;
    private boolean mFmOn = false;
    private boolean mSpeakerOn = false;
    /**
     * Volatile because cancelSearch or fmOff may clear it on a binder thread while the scan loop
     * reads it on the main thread.
     */
    private volatile boolean mSearching = false;

    /**
     * Lets a callback method reference such as IFMRadioServiceCallbacks::onEnabled be passed
     * along, with its RemoteException handled in notifyClient.
     */
    private interface ClientCall {
        void call(IFMRadioServiceCallbacks callbacks) throws RemoteException;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Built for its constructor, which loads the saved frequency into the static field that
        // fmOn reads.
        new FmSharedPreferences(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Pending client events and a queued scan are dropped before the radio is turned off.
        mHandler.removeCallbacksAndMessages(null);
        fmOff();
        super.onDestroy();
    }

    private void notifyClient(ClientCall call) {
        // Read once so a client unregistering between the check and the call cannot leave a null.
        IFMRadioServiceCallbacks callbacks = mCallbacks;
        if (callbacks != null) {
            try {
                call.call(callbacks);
            } catch (RemoteException e) {
                // A failed client call is logged and dropped; the radio's state change stands.
                MyLog.e(LOGTAG, e.getMessage());
            }
        }
    }

    private void postToClient(ClientCall call) {
        // Posting defers the event to the main thread, so the client hears it after the binder
        // call has returned.
        mHandler.post(() -> notifyClient(call));
    }

    private boolean fmOn() {
        // Already on: answers true without a second onEnabled.
        if (!mFmOn) {
            if (!FmNative.openDev()) {
                MyLog.e(LOGTAG, "fmOn: the radio chip did not power up");
                return false;
            }
            if (!FmNative.powerUp(FmSharedPreferences.getTunedFrequency() / KHZ_PER_MHZ)) {
                // The device is closed again when power-up fails, so the next fmOn starts over
                // from openDev.
                FmNative.closeDev();
                MyLog.e(LOGTAG, "fmOn: the radio chip did not power up");
                return false;
            }
            mFmOn = true;
            postToClient(IFMRadioServiceCallbacks::onEnabled);
        }
        return true;
    }

    private boolean fmOff() {
        // Always answers true. Clearing mSearching stops a running scan loop before its next
        // station.
        if (mFmOn) {
            mSearching = false;
            FmNative.powerDown(0);
            FmNative.closeDev();
            mFmOn = false;
            postToClient(IFMRadioServiceCallbacks::onDisabled);
        }
        return true;
    }

    private boolean tuneChip(int frequency) {
        // The frequency is stored only after the chip accepts it, and never while the radio is
        // off.
        if (!mFmOn || !FmNative.tune(frequency / KHZ_PER_MHZ)) {
            return false;
        }
        FmSharedPreferences.setTunedFrequency(frequency);
        return true;
    }

    private boolean tune(int frequency) {
        if (!tuneChip(frequency)) {
            return false;
        }
        // scan calls tuneChip directly and notifies on the spot, since it already runs on the
        // handler.
        postToClient(IFMRadioServiceCallbacks::onTuneStatusChanged);
        return true;
    }

    /**
     * Tunes to each station found in turn, telling the client each time, then reports the search
     * complete. Only pty 0 (any programme) finds stations: none on this chip carries RDS data.
     */
    private boolean scan(int pty) {
        if (!mFmOn) {
            return false;
        }
        // Set before posting, so a cancelSearch arriving before the task starts leaves the loop
        // nothing to tune; onSearchComplete is still sent.
        mSearching = true;
        mHandler.post(() -> {
            // Any pty other than 0 gives an empty list and an immediate completion. autoScan
            // blocks the main thread while it runs.
            short[] stations = pty == 0 ? FmNative.autoScan() : new short[0];
            // Stops at a null list, at the end, or once mSearching is cleared: a cancel after the
            // second station leaves the third untuned. A station the chip refuses is skipped
            // without an event.
            for (int i = 0; stations != null && i < stations.length && mSearching; i++) {
                if (tuneChip(stations[i] * KHZ_PER_SCAN_STEP)) {
                    notifyClient(IFMRadioServiceCallbacks::onTuneStatusChanged);
                }
            }
            mSearching = false;
            // Sent whether the search finished, was cancelled or found nothing.
            notifyClient(IFMRadioServiceCallbacks::onSearchComplete);
        });
        // True means only that the scan was queued.
        return true;
    }

    private boolean isHeadsetOn() {
        // The headset cable is the antenna, so antenna and headset availability give the same
        // answer.
        return mAudioManager.isWiredHeadsetOn();
    }

    private class ServiceStub extends IFMRadioService.Stub {
        public void registerCallbacks(IFMRadioServiceCallbacks callback) {
            mCallbacks = callback;
        }

        public void unregisterCallbacks() {
            mCallbacks = null;
        }

        public boolean fmOn() {
            return FMRadioService.this.fmOn();
        }

        public boolean fmOff() {
            return FMRadioService.this.fmOff();
        }

        public boolean isFmOn() {
            return mFmOn;
        }

        public boolean tune(int freq) {
            return FMRadioService.this.tune(freq);
        }

        public boolean scan(int pty) {
            return FMRadioService.this.scan(pty);
        }

        public boolean cancelSearch() {
            // Clearing the flag ends the scan loop at its next check even if the chip's stop
            // fails.
            mSearching = false;
            return FmNative.stopScan();
        }

        public boolean isAntennaAvailable() {
            return isHeadsetOn();
        }

        public boolean isWiredHeadsetAvailable() {
            return isHeadsetOn();
        }

        public boolean isCallActive() {
            int mode = mAudioManager.getMode();
            // A phone call and a communication-mode session both count as active.
            return mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION;
        }

        public void enableSpeaker(boolean status) {
            // Only records the choice; no audio routing changes here.
            mSpeakerOn = status;
        }

        public boolean isSpeakerEnabled() {
            return mSpeakerOn;
        }

        public boolean mute() {
            // setMute answers an int, and 0 counts as success.
            return FmNative.setMute(true) == 0;
        }

        public boolean unMute() {
            return FmNative.setMute(false) == 0;
        }

        public boolean isMuted() {
            // Asked of the chip directly, not of any stored state.
            return FmNative.isMute();
        }

        /**
         * None of these reach the chip: the void ones do nothing, and the text getters answer
         * null.
         */
        public void cancelDelayedStop(int command) { }
        public void delayedStop(long delay, int command) { }
        public boolean enableAutoAF(boolean status) { return false; }
        public boolean enableStereo(boolean status) { return false; }
        public boolean fmRadioReset() { return false; }
        public boolean fmReconfigure() { return false; }
        public int getAfJmpRmssiSamplesCnt() { return 0; }
        public int getAfJmpRmssiTh() { return 0; }
        public int getCFOMeanTh() { return 0; }
        public int getExtenCountryCode() { return 0; }
        public String getExtenRadioText() { return null; }
        public boolean getFmStatsProp() { return false; }
        public int getGoodChRmssiTh() { return 0; }
        public int getIntDet() { return 0; }
        public boolean getIntfDetHighTh() { return false; }
        public boolean getIntfDetLowTh() { return false; }
        public int getIoC() { return 0; }
        public int getMpxDcc() { return 0; }
        public int getPowerMode() { return 0; }
        public int getProgramID() { return 0; }
        public String getProgramService() { return null; }
        public int getProgramType() { return 0; }
        public String getRadioText() { return null; }
        public long getRecordingStartTime() { return 0; }
        public int getRmssiFirstStage() { return 0; }
        public int getRssi() { return 0; }
        public boolean getRxRepeatCount() { return false; }
        public int getSINR() { return 0; }
        public int getSearchAlgoType() { return 0; }
        public int getSinrFirstStage() { return 0; }
        public int getSinrSamplesCnt() { return 0; }
        public int getSinrTh() { return 0; }
        public boolean isA2DPConnected() { return false; }
        public boolean isAnalogModeEnabled() { return false; }
        public boolean isFmRecordingOn() { return false; }
        public boolean isRtPlusSupported() { return false; }
        public boolean isSSRInProgress() { return false; }
        public boolean isSleepTimerActive() { return false; }
        public void requestFocus() { }
        public void restoreDefaults() { }
        public boolean searchStrongStationList(int numStations) { return false; }
        public boolean seek(boolean isUp) { return false; }
        public boolean seekPI(int piCode) { return false; }
        public boolean setAfJmpRmssiSamplesCnt(int samples) { return false; }
        public boolean setAfJmpRmssiTh(int th) { return false; }
        public boolean setCFOMeanTh(int samples) { return false; }
        public boolean setGoodChRmssiTh(int th) { return false; }
        public void setHiLoInj(int cfgSetting) { }
        public boolean setIntfDetHighTh(int th) { return false; }
        public boolean setIntfDetLowTh(int th) { return false; }
        public boolean setLowPowerMode(boolean enable) { return false; }
        public boolean setRmssiFirstStage(int samples) { return false; }
        public boolean setRxRepeatCount(int count) { return false; }
        public boolean setSearchAlgoType(int type) { return false; }
        public boolean setSinrFirstStage(int samples) { return false; }
        public boolean setSinrSamplesCnt(int samples) { return false; }
        public boolean setSinrTh(int th) { return false; }
        public boolean startRecording() { return false; }
        public void stopRecording() { }
    }
}
