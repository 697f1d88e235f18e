/*
 * Runs a speaker aging case for a smart power amplifier: it loops a raw audio resource on the
 * music stream at a configured volume and, when enabled, reads calibration values back from the
 * audio system. startAging saves the current music volume and starts playback. One second later it
 * queries the calibration flag, and skips and stops the case if the flag is not set. stopAging may
 * post a verification task that writes range, IC and impedance values into mAgingItemDetail and
 * mAgingOverview and sets PASS or FAIL, then posts teardown that reports the state, releases the
 * player and restores the volume. initAging must run before startAging so the volume index and
 * verify flag are set.
 */
package com.oplus.engineermode.aging.agingcase.background.speaker;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.agingcase.background.AgingTaskManagerBase;
import com.oplus.engineermode.aging.constant.AgingState;
import com.oplus.engineermode.aging.setting.SmartPAAgingSetting;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.AudioSystemWrapper;
import com.oplus.engineermode.util.ProjectFeatureOptions;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartPAAgingManager extends AgingTaskManagerBase {
    private static final String TAG = "SmartPAAgingManager";

    private static final int AUDIO_RESOURCE_RES_ID = R.raw.pink_full_frq;

    private static final String VALUE_SMART_CALIBRATED = "1";
    private static final String SMART_CALIBRATE_PASS = "1";
    private static final String PARA_NOT_WORK = "ERROR";
    /**
     * Parameter keys passed to AudioSystemWrapper.getParameters; replies are expected to start
     * with the key and an equals sign, which the prefix constants let the parsers strip.
     */
    private static final String EM_SMART_CALIBRATED = "emsmartcalibrated";
    private static final String EM_SMART_IMPEDANCE_RESULT = "emsmartimpedanceresult";
    private static final String EM_SMART_IMPEDANCE_RESULT_PREFIX =
            EM_SMART_IMPEDANCE_RESULT + "=";
    private static final String EM_SMART_PA_CALI_RANGE = "emsmartpacalirange";
    private static final String EM_SMART_PA_CALI = "emsmartcalibration";
    private static final String EM_SMART_PA_CALI_RANGE_PREFIX = EM_SMART_PA_CALI_RANGE + "=";
    /**
     * Reads the calibration parameters and turns the impedance reply into PASS or FAIL. It returns
     * without touching any state when the player is gone or idle, so it only has effect if it runs
     * before teardown releases the player.
     */
    private final Runnable mSmartPAVerifyTask = new Runnable() {
        @Override
        public void run() {
            if (mMediaPlayer == null || !mMediaPlayer.isPlaying()) {
                return;
            }
            String smartPaCaliRange = getSmartPaCaliRange();
            String smartPaCaliFromIC = getSmartPaCaliFromIC();
            try {
                mAgingItemDetail.put(EM_SMART_PA_CALI_RANGE, smartPaCaliRange);
                mAgingItemDetail.put(EM_SMART_PA_CALI, smartPaCaliFromIC);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
            String caliResult = AudioSystemWrapper.getParameters(mContext, EM_SMART_IMPEDANCE_RESULT);
            // The reply must be longer than the prefix, so at least one data character follows it;
            // an empty or bare reply leaves the state and mSmartPACaliAfter unchanged.
            if (!TextUtils.isEmpty(caliResult) && caliResult.length() > EM_SMART_IMPEDANCE_RESULT_PREFIX.length()) {
                Log.d(TAG, "getSmartPaCaliResult smart impedance result=" + caliResult);
                String caliData = caliResult.substring(EM_SMART_IMPEDANCE_RESULT_PREFIX.length());
                mSmartPACaliAfter = caliData;
                try {
                    mAgingItemDetail.put(EM_SMART_IMPEDANCE_RESULT, mSmartPACaliAfter);
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                }
                // Values come in pairs per speaker and the second of each pair is the pass flag,
                // so only odd indexes are checked. For example, a,1,b,1 splits into 4 parts,
                // indexes 1 and 3 are both "1", and the state becomes PASS, while a,1,b,0 gives
                // FAIL.
                String[] caliDatas = caliData.split(",");
                if (caliDatas.length == 2) {
                    // one speaker
                    if (SMART_CALIBRATE_PASS.equals(caliDatas[1])) {
                        setAgingState(AgingState.PASS);
                    } else {
                        setAgingState(AgingState.FAIL);
                    }
                } else if (caliDatas.length == 4) {
                    // two speaker
                    if (SMART_CALIBRATE_PASS.equals(caliDatas[1])
                            && SMART_CALIBRATE_PASS.equals(caliDatas[3])) {
                        setAgingState(AgingState.PASS);
                    } else {
                        setAgingState(AgingState.FAIL);
                    }
                } else if (caliDatas.length == 6) {
                    // three speaker
                    if (SMART_CALIBRATE_PASS.equals(caliDatas[1])
                            && SMART_CALIBRATE_PASS.equals(caliDatas[3])
                            && SMART_CALIBRATE_PASS.equals(caliDatas[5])) {
                        setAgingState(AgingState.PASS);
                    } else {
                        setAgingState(AgingState.FAIL);
                    }
                } else if (caliDatas.length == 8) {
                    // four speaker
                    if (SMART_CALIBRATE_PASS.equals(caliDatas[1])
                            && SMART_CALIBRATE_PASS.equals(caliDatas[3])
                            && SMART_CALIBRATE_PASS.equals(caliDatas[5])
                            && SMART_CALIBRATE_PASS.equals(caliDatas[7])) {
                        setAgingState(AgingState.PASS);
                    } else {
                        setAgingState(AgingState.FAIL);
                    }
                } else {
                    // Any count other than 2, 4, 6 or 8 parts is treated as a failed check.
                    Log.e(TAG, " invalid cali data=" + caliResult);
                    setAgingState(AgingState.FAIL);
                }
            }
            // Built even when no impedance reply was parsed; %s then prints whatever
            // mSmartPACaliAfter last held, which is the text null before the first successful
            // read.
            mAgingOverview = String.format(Locale.US, "range:%s\ncali:%s\ncali_a:%s",
                    smartPaCaliRange, smartPaCaliFromIC, mSmartPACaliAfter);
        }
    };
    /**
     * Impedance data after the key prefix from the last successful read; it is never cleared and
     * feeds the overview text.
     */
    private String mSmartPACaliAfter;

    /**
     * Music stream volume saved before playback. -1 means nothing is saved, so startAging saves it
     * only once, and restoreVolume clears it after putting it back.
     */
    private int mStreamVolume = -1;
    private MediaPlayer mMediaPlayer;

    private int mAgingVolumeIndex;
    private boolean mAgingVerifyPACali;
    private AudioManager mAudioManager;
    private boolean mSmartPACalibrated;

    public SmartPAAgingManager(Context context, JSONObject agingItem, Looper uiThreadLooper,
                               Looper dataThreadLooper) {
        super(context, agingItem, uiThreadLooper, dataThreadLooper);
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public String getAgingItemName() {
        return SmartPAAgingSetting.getInstance().getAgingItemName();
    }

    @Override
    public void initAging() {
        super.initAging();
        int minVolume = mAudioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC);
        // One step above the stream minimum is handed to the setting lookup as the default volume
        // index.
        mAgingVolumeIndex = SmartPAAgingSetting.getInstance().getSmartPAAgingVolume(mAgingItemSetting,
                minVolume + 1);
        // Verification is enabled only when the project supports smart PA calibration and the item
        // setting turns it on.
        mAgingVerifyPACali = ProjectFeatureOptions.SMARTPACALIBRATE_SUPPORTED
                && SmartPAAgingSetting.getInstance().isSmartPAAgingVerifyPACaliEnable(mAgingItemSetting);
    }

    /**
     * Turns a reply such as emsmartpacalirange=a,b,c,d into [a,b],[c,d]: the prefix is dropped,
     * the parts are split on commas and grouped in pairs for one to four speakers. A reply with no
     * comma, nothing after the prefix, or any other part count gives ERROR.
     */
    private String getSmartPaCaliRange() {
        String caliRange = AudioSystemWrapper.getParameters(mContext, EM_SMART_PA_CALI_RANGE);
        Log.d(TAG, "getSmartPaCaliRange smart pa cali range=" + caliRange);
        if (!TextUtils.isEmpty(caliRange) && caliRange.length() > EM_SMART_PA_CALI_RANGE_PREFIX.length()
                && caliRange.contains(",")) {
            String[] caliRanges = caliRange.substring(EM_SMART_PA_CALI_RANGE_PREFIX.length()).split(",");
            if (caliRanges.length == 2) {
                // one speaker
                return String.format(Locale.US, "[%s,%s]", caliRanges[0], caliRanges[1]);
            } else if (caliRanges.length == 4) {
                // two speaker
                return String.format(Locale.US, "[%s,%s],[%s,%s]", caliRanges[0], caliRanges[1],
                        caliRanges[2], caliRanges[3]);
            } else if (caliRanges.length == 6) {
                // three speaker
                return String.format(Locale.US, "[%s,%s],[%s,%s],[%s,%s]", caliRanges[0], caliRanges[1],
                        caliRanges[2], caliRanges[3], caliRanges[4], caliRanges[5]);
            } else if (caliRanges.length == 8) {
                // four speaker
                return String.format(Locale.US, "[%s,%s],[%s,%s],[%s,%s],[%s,%s]", caliRanges[0], caliRanges[1],
                        caliRanges[2], caliRanges[3], caliRanges[4], caliRanges[5], caliRanges[6], caliRanges[7]);
            } else {
                Log.e(TAG, "getSmartPaCaliRange invalid cali range = " + caliRange);
                return PARA_NOT_WORK;
            }
        }
        return PARA_NOT_WORK;
    }

    /**
     * Drops the first EM_SMART_PA_CALI.length() characters of the reply. A value without commas
     * comes back as it is, two to four comma parts are rejoined with commas, and any other count
     * or an empty or too short reply gives ERROR.
     */
    private String getSmartPaCaliFromIC() {
        String caliFromIC = AudioSystemWrapper.getParameters(mContext, EM_SMART_PA_CALI);
        Log.d(TAG, "getSmartPaCaliFromIC smart pa cali=" + caliFromIC);
        if (!TextUtils.isEmpty(caliFromIC) && caliFromIC.length() > EM_SMART_PA_CALI.length()) {
            if (!caliFromIC.contains(",")) {
                caliFromIC = caliFromIC.substring(EM_SMART_PA_CALI.length());
                return String.format(Locale.US, "%s", caliFromIC);
            }
            String[] microCaliStrs = caliFromIC.substring(EM_SMART_PA_CALI.length()).split(",");
            if (microCaliStrs.length == 2) {
                return String.format(Locale.US, "%s,%s", microCaliStrs[0], microCaliStrs[1]);
            } else if (microCaliStrs.length == 3) {
                return String.format(Locale.US, "%s,%s,%s", microCaliStrs[0],
                        microCaliStrs[1], microCaliStrs[2]);
            } else if (microCaliStrs.length == 4) {
                return String.format(Locale.US, "%s,%s,%s,%s", microCaliStrs[0],
                        microCaliStrs[1], microCaliStrs[2], microCaliStrs[3]);
            } else {
                Log.e(TAG, "getSmartPaCaliFromIC invalid cali= " + caliFromIC);
                return PARA_NOT_WORK;
            }
        }
        return PARA_NOT_WORK;
    }

    @Override
    public void startAging() {
        super.startAging();
        // Saving only when unset keeps the volume from before the first start if startAging runs
        // again before restoreVolume.
        if (mStreamVolume == -1) {
            mStreamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        playMultimedia(AUDIO_RESOURCE_RES_ID);

        // One second after playback starts, reads the calibration flag on the aging handler. An
        // uncalibrated device gets SKIP and is stopped at once, and mSmartPACalibrated stays false
        // so stopAging posts no verification.
        mAgingHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSmartPACalibrated = isSmartPACalibrated();
                Log.i(TAG, "mSmartPACalibrated = " + mSmartPACalibrated);
                if (!mSmartPACalibrated) {
                    mAgingOverview = "Not Calibrate";
                    setAgingState(AgingState.SKIP);
                    stopAging();
                }
            }
        }, 1000);

        onAgingStart();
    }

    @Override
    public void resumeAging() {
        super.resumeAging();
        resumeMedia();
        onAgingResume();
    }

    @Override
    public void pauseAging() {
        super.pauseAging();
        pauseMedia();
        onAgingPause();
    }

    @Override
    public void stopAging() {
        super.stopAging();
        // The verification task is posted ahead of the teardown runnable so it runs while the
        // player still exists; after stopMedia it would return early.
        if (mSmartPACalibrated && mAgingVerifyPACali) {
            mAgingHandler.post(mSmartPAVerifyTask);
        }
        // Teardown order: report the final state, then release the player, then put the saved
        // volume back.
        mAgingHandler.post(new Runnable() {
            @Override
            public void run() {
                onAgingStop(mAgingState.name());
                stopMedia();
                restoreVolume();
            }
        });
    }

    private void pauseMedia() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    private void resumeMedia() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    private void stopMedia() {
        Log.d(TAG, "stopMedia");
        try {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
            }
            mMediaPlayer = null;
        }
    }

    private void playMultimedia(int resId) {
        Log.d(TAG, "playMultimedia");
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        AssetFileDescriptor fd = null;
        try {
            // Playback is set up only when the player is idle; a call while it is already playing
            // changes neither the volume nor the source.
            if (!mMediaPlayer.isPlaying()) {
                // The stream volume is set to the configured index first, while the player's own
                // volume is later set to full scale, so the stream index sets the loudness.
                setVolume(mAgingVolumeIndex);
                mMediaPlayer.reset();
                SystemClock.sleep(100);
                // The descriptor's start offset and declared length select just this resource. It
                // is closed in finally whether or not setup succeeds.
                fd = mContext.getResources().openRawResourceFd(resId);
                mMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(),
                        fd.getDeclaredLength());
                mMediaPlayer.prepare();
                mMediaPlayer.setLooping(true);
                SystemClock.sleep(100);
                mMediaPlayer.setVolume(1.0f, 1.0f);
                mMediaPlayer.start();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (fd != null) {
                try {
                    fd.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
    }

    private void setVolume(int volume) {
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    private void restoreVolume() {
        if (mStreamVolume != -1) {
            setVolume(mStreamVolume);
            mStreamVolume = -1;
        }
    }

    /**
     * Expects a reply like emsmartcalibrated=1. The length check requires at least one character
     * after the key and separator, and only an exact "1" counts as calibrated, so
     * emsmartcalibrated=10 or an empty reply returns false. The raw reply is stored in
     * mAgingItemDetail either way.
     */
    private boolean isSmartPACalibrated() {
        boolean calibrated = false;
        String isCalibratedContend = AudioSystemWrapper.getParameters(mContext, EM_SMART_CALIBRATED);
        Log.d(TAG, "isCalibratedContend =" + isCalibratedContend);
        try {
            mAgingItemDetail.put(EM_SMART_CALIBRATED, isCalibratedContend);
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
        if (!TextUtils.isEmpty(isCalibratedContend)
                && isCalibratedContend.length() > EM_SMART_CALIBRATED.length() + 1) {
            try {
                String calibrateStart = isCalibratedContend.substring(EM_SMART_CALIBRATED.length() + 1);
                calibrated = VALUE_SMART_CALIBRATED.equals(calibrateStart);
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
        }
        return calibrated;
    }
}
