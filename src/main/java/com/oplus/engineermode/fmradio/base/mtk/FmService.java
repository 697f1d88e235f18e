/*
 * Keeps the radio's state (device open, power status, current station) in fields that tasks posted
 * to a main-looper handler update in posting order, and reports power-up and tune results to each
 * registered FmListener as a bundle. A client binds, takes the service from ServiceBinder,
 * registers a listener, then calls powerUpAsync. Tune and scan do nothing useful until the power
 * status is POWER_UP. onDestroy drops queued tasks, then powers down and closes the device if
 * still needed.
 */
package com.oplus.engineermode.fmradio.base.mtk;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.android.fmradio.FmNative;
import com.oplus.engineermode.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * FM radio service of MTK platforms: drives the radio chip through FmNative. Power up, tune, mute
 * and power down run after the call on the service's handler and report to the listeners; a scan
 * runs on the caller's thread.
 */
public class FmService extends Service {
    private static final String TAG = "FmService";

    /**
     * DURING_POWER_UP holds only while a power-up task is running. That task always ends it as
     * POWER_UP or POWER_DOWN.
     */
    public static final int POWER_UP = 0;
    public static final int DURING_POWER_UP = 1;
    public static final int POWER_DOWN = 2;

    private final ServiceBinder mBinder = new ServiceBinder();
    private final List<FmListener> mListeners = new ArrayList<>();
    /**
     * Bound to the main looper, so every posted task runs on the main thread in turn; a tune
     * posted right after a power-up sees its result.
     */
    private final Handler mFmHandler = new Handler(Looper.getMainLooper());
    private boolean mIsServiceInited = false;
    private boolean mIsDeviceOpen = false;
    private boolean mIsSpeakerUsed = false;
    private boolean mIsFmMainForeground = false;
    private int mPowerStatus = POWER_DOWN;
    /**
     * Station in 100 kHz steps (1000 is 100.0 MHz) until initService, a successful power-up or a
     * successful tune changes it.
     */
    private int mCurrentStation = 1000;

    public class ServiceBinder extends Binder {
        public FmService getService() {
            return FmService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Removed first so a pending power-up cannot reopen the device after it is closed below.
        mFmHandler.removeCallbacksAndMessages(null);
        if (mPowerStatus != POWER_DOWN) {
            FmNative.powerDown(0);
            mPowerStatus = POWER_DOWN;
        }
        if (mIsDeviceOpen) {
            FmNative.closeDev();
            mIsDeviceOpen = false;
        }
        super.onDestroy();
    }

    public void registerFmRadioListener(FmListener listener) {
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    public void unregisterFmRadioListener(FmListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    /**
     * Listeners are copied under the lock and called outside it, so a listener may unregister from
     * its own callback.
     */
    private void notifyListeners(Bundle bundle) {
        List<FmListener> listeners;
        synchronized (mListeners) {
            listeners = new ArrayList<>(mListeners);
        }
        for (FmListener listener : listeners) {
            listener.onCallBack(bundle);
        }
    }

    public boolean isServiceInited() {
        return mIsServiceInited;
    }

    /**
     * Records the station and the flag only; the chip is not touched.
     */
    public void initService(int station) {
        mCurrentStation = station;
        mIsServiceInited = true;
    }

    public boolean isDeviceOpen() {
        return mIsDeviceOpen;
    }

    public int getPowerStatus() {
        return mPowerStatus;
    }

    public int getFrequency() {
        return mCurrentStation;
    }

    public boolean isSpeakerUsed() {
        return mIsSpeakerUsed;
    }

    public void setSpeakerPhoneOn(boolean on) {
        mIsSpeakerUsed = on;
    }

    public void setFmMainActivityForeground(boolean foreground) {
        mIsFmMainForeground = foreground;
    }

    public void powerUpAsync(final float frequency) {
        // The device is opened once and left open across power-downs. Listeners get
        // MSGID_POWERUP_FINISHED even on failure, with the previous station; on success 87.5
        // becomes station 875.
        mFmHandler.post(() -> {
            if (!mIsDeviceOpen) {
                mIsDeviceOpen = FmNative.openDev();
            }
            mPowerStatus = DURING_POWER_UP;
            if (mIsDeviceOpen && FmNative.powerUp(frequency)) {
                mPowerStatus = POWER_UP;
                mCurrentStation = FmUtils.computeStation(frequency);
            } else {
                Log.e(TAG, "powerUp failed");
                mPowerStatus = POWER_DOWN;
            }
            Bundle bundle = new Bundle();
            bundle.putInt(FmListener.CALLBACK_FLAG, FmListener.MSGID_POWERUP_FINISHED);
            // An int station here, while tuneStationAsync puts a float in MHz under the same key.
            bundle.putInt(FmListener.KEY_TUNE_TO_STATION, mCurrentStation);
            notifyListeners(bundle);
        });
    }

    public void powerDownAsync() {
        mFmHandler.post(() -> {
            // The device stays open, so the next powerUpAsync skips openDev.
            FmNative.powerDown(0);
            mPowerStatus = POWER_DOWN;
        });
    }

    public void tuneStationAsync(final float frequency) {
        mFmHandler.post(() -> {
            // False when the radio is not powered up, in which case the chip is not asked, or when
            // the chip refuses.
            boolean isTune = mPowerStatus == POWER_UP && FmNative.tune(frequency);
            if (isTune) {
                mCurrentStation = FmUtils.computeStation(frequency);
            }
            Bundle bundle = new Bundle();
            bundle.putInt(FmListener.CALLBACK_FLAG, FmListener.MSGID_TUNE_FINISHED);
            bundle.putBoolean(FmListener.KEY_IS_TUNE, isTune);
            // The current frequency in MHz, e.g. station 883 gives 88.3; after a failed tune it is
            // the old station.
            bundle.putFloat(FmListener.KEY_TUNE_TO_STATION,
                    FmUtils.computeFrequency(mCurrentStation));
            notifyListeners(bundle);
        });
    }

    public void setMuteAsync(final boolean mute) {
        // Neither the power status nor the chip's answer is checked.
        mFmHandler.post(() -> FmNative.setMute(mute));
    }

    /**
     * Scans the band on the caller's thread: the stations found in 10 kHz units, or null when
     * the radio is not powered up.
     */
    public int[] startScan() {
        if (mPowerStatus != POWER_UP) {
            return null;
        }
        // Blocks the calling thread; on the main thread it also holds back every queued handler
        // task.
        short[] stations = FmNative.autoScan();
        if (stations == null) {
            return null;
        }
        int[] result = new int[stations.length];
        for (int i = 0; i < stations.length; i++) {
            result[i] = stations[i];
        }
        return result;
    }

    public boolean stopScan() {
        // Not gated on the power status; the chip's answer is passed through.
        return FmNative.stopScan();
    }
}
