/*
 * Plays a looping raw audio clip with the music stream at maximum volume, then reads two audio
 * parameters (a calibration range and an impedance result) and reports to the callback.
 * startDetect starts playback and schedules the verify runnable on a new single-thread scheduler 1
 * s later. The runnable sleeps another 500 ms, so the parameters are read about 1.5 s after start.
 * Every return from the runnable, and stopDetect, ends in stopPlaying, which restores the saved
 * volume and releases the player. mStarted makes repeated starts and stops no-ops. With a null
 * context or the feature flag off, it reports "NA" and 1 without playing anything.
 */
package com.oplus.engineermode.aging.agingcase.foreground.pretest.item;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.oplus.engineermode.R;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.AudioSystemWrapper;
import com.oplus.engineermode.util.ProjectFeatureOptions;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Smart Pa verify task.
 */
public class SmartPASelfTestTask extends DeviceSelfTestBase {
    private static final String TAG = "SmartPASelfTestTask";

    /**
     * Raw resource handed to playMultimedia; it loops until stopPlaying stops it.
     */
    private static final int SMART_PA_AUDIO_FILE_RESID = R.raw.audio_beijing;

    /**
     * Parameter replies come back as "key=value"; the prefix length is cut off before the value is
     * split on commas.
     */
    private static final String EM_SMART_PA_CALI_RANGE_PREFIX = "emsmartpacalirange=";
    private static final String EM_SMART_PA_CALI_RANGE = "emsmartpacalirange";
    private static final String EM_SMART_IMPEDANCE_RESULT_PREFIX = "emsmartimpedanceresult=";
    private static final String EM_SMART_IMPEDANCE_RESULT = "emsmartimpedanceresult";
    private static final int CHECK_SMART_PA_DELAY_MILLIS = 500;
    /**
     * Each per-channel flag in the impedance reply must equal this string for the run to report 1.
     */
    private static final String SMART_CALIBRATE_PASS = "1";

    private final String mTestName;
    private boolean mStarted;
    private MediaPlayer mMediaPlayer;
    private AudioManager mAudioManager;
    /**
     * -1 means no volume is saved; restoreVolume acts only when the value is not -1 and resets it,
     * so a second restore does nothing.
     */
    private int mStreamVolume = -1;

    private ScheduledExecutorService mScheduledExecutorService;
    /**
     * Kept so stopDetect can cancel a verify that is still pending or running.
     */
    private ScheduledFuture<?> mScheduledFuture;

    private DeviceSelfTestCallback mDeviceSelfTestCallback;

    /**
     * The Smart pa check task.
     */
    private Runnable mSmartPAVerifyTask = new Runnable() {
        @Override
        public void run() {
            // Added on top of the 1 s schedule delay before any parameter is read.
            SystemClock.sleep(CHECK_SMART_PA_DELAY_MILLIS);
            String smartPaCaliRange = AudioSystemWrapper.getParameters(mContext, EM_SMART_PA_CALI_RANGE);
            // Rejects an empty reply, a reply with nothing after the prefix (for example exactly
            // "emsmartpacalirange=") and a reply with no comma, since a single value cannot form a
            // pair.
            if (TextUtils.isEmpty(smartPaCaliRange)
                    || smartPaCaliRange.length() <= EM_SMART_PA_CALI_RANGE_PREFIX.length()
                    || !smartPaCaliRange.contains(",")) {
                Log.e(TAG, "smart pa cali range run failed");
                if (mDeviceSelfTestCallback != null) {
                    mDeviceSelfTestCallback.detectInfoUpdated("smart pa cali range run failed");
                    mDeviceSelfTestCallback.detectDone(2);
                }
                stopPlaying();
                return;
            }

            Log.d(TAG, "smart pa cali range : " + smartPaCaliRange);
            // Example: "emsmartpacalirange=5,8,5,8" gives "5,8,5,8", four elements, logged as
            // "[5,8],[5,8]". Only 2, 4, 6 or 8 elements are accepted; the range is only logged and
            // is never compared with the impedance values.
            String caliRangeValue = smartPaCaliRange.substring(EM_SMART_PA_CALI_RANGE_PREFIX.length());
            String[] caliRangeArr = caliRangeValue.split(",");
            if (caliRangeArr.length == 2) {
                Log.i(TAG, String.format(Locale.US, "[%s,%s]",
                        caliRangeArr[0], caliRangeArr[1]));
            } else if (caliRangeArr.length == 4) {
                Log.i(TAG, String.format(Locale.US, "[%s,%s],[%s,%s]",
                        caliRangeArr[0], caliRangeArr[1], caliRangeArr[2], caliRangeArr[3]));
            } else if (caliRangeArr.length == 6) {
                Log.i(TAG, String.format(Locale.US, "[%s,%s],[%s,%s],[%s,%s]",
                        caliRangeArr[0], caliRangeArr[1], caliRangeArr[2], caliRangeArr[3],
                        caliRangeArr[4], caliRangeArr[5]));
            } else if (caliRangeArr.length == 8) {
                Log.i(TAG, String.format(Locale.US, "[%s,%s],[%s,%s],[%s,%s],[%s,%s]",
                        caliRangeArr[0], caliRangeArr[1], caliRangeArr[2], caliRangeArr[3],
                        caliRangeArr[4], caliRangeArr[5], caliRangeArr[6], caliRangeArr[7]));
            } else {
                Log.e(TAG, "invalid cali range = " + smartPaCaliRange);
                if (mDeviceSelfTestCallback != null) {
                    mDeviceSelfTestCallback.detectInfoUpdated("invalid cali range");
                    mDeviceSelfTestCallback.detectDone(2);
                }
                stopPlaying();
                return;
            }

            // Uses the same prefix-length check but requires no comma. A reply with no comma
            // splits into one element and falls into the final else below.
            String smartPaImpedanceResult = AudioSystemWrapper.getParameters(mContext, EM_SMART_IMPEDANCE_RESULT);
            if (TextUtils.isEmpty(smartPaImpedanceResult)
                    || smartPaImpedanceResult.length() <= EM_SMART_IMPEDANCE_RESULT_PREFIX.length()) {
                Log.e(TAG, "invalid cali data = " + smartPaImpedanceResult);
                if (mDeviceSelfTestCallback != null) {
                    mDeviceSelfTestCallback.detectInfoUpdated("invalid cali data");
                    mDeviceSelfTestCallback.detectDone(2);
                }
                stopPlaying();
                return;
            }

            Log.d(TAG, "smart impedance result) : " + smartPaImpedanceResult);
            // Elements come in value/flag pairs, one pair per channel. Example:
            // "emsmartimpedanceresult=6.5,1,6.8,0" gives the info "6.5,6.8", and the flags "1" and
            // "0" lead to detectDone(2).
            String valueStr = smartPaImpedanceResult.substring(EM_SMART_IMPEDANCE_RESULT_PREFIX.length());
            String[] impedancesResults = valueStr.split(",");
            if (impedancesResults.length == 2) {
                // Single pair: the value is reported either way, and only the flag decides 1 or 2.
                if (SMART_CALIBRATE_PASS.equals(impedancesResults[1])) {
                    if (mDeviceSelfTestCallback != null) {
                        mDeviceSelfTestCallback.detectInfoUpdated(impedancesResults[0]);
                        mDeviceSelfTestCallback.detectDone(1);
                    }
                } else {
                    if (mDeviceSelfTestCallback != null) {
                        mDeviceSelfTestCallback.detectInfoUpdated(impedancesResults[0]);
                        mDeviceSelfTestCallback.detectDone(2);
                    }
                }
            } else if (impedancesResults.length == 4) {
                String impedancesResultsData = String.format(Locale.US, "%s,%s",
                        impedancesResults[0], impedancesResults[2]);
                if (SMART_CALIBRATE_PASS.equals(impedancesResults[1])
                        && SMART_CALIBRATE_PASS.equals(impedancesResults[3])) {
                    if (mDeviceSelfTestCallback != null) {
                        mDeviceSelfTestCallback.detectInfoUpdated(impedancesResultsData);
                        mDeviceSelfTestCallback.detectDone(1);
                    }
                } else {
                    if (mDeviceSelfTestCallback != null) {
                        mDeviceSelfTestCallback.detectInfoUpdated(impedancesResultsData);
                        mDeviceSelfTestCallback.detectDone(2);
                    }
                }
            } else if (impedancesResults.length == 6) {
                String impedancesResultsData = String.format(Locale.US, "%s,%s,%s",
                        impedancesResults[0], impedancesResults[2], impedancesResults[4]);
                if (SMART_CALIBRATE_PASS.equals(impedancesResults[1])
                        && SMART_CALIBRATE_PASS.equals(impedancesResults[3])
                        && SMART_CALIBRATE_PASS.equals(impedancesResults[5])) {
                    if (mDeviceSelfTestCallback != null) {
                        mDeviceSelfTestCallback.detectInfoUpdated(impedancesResultsData);
                        mDeviceSelfTestCallback.detectDone(1);
                    }
                } else {
                    if (mDeviceSelfTestCallback != null) {
                        mDeviceSelfTestCallback.detectInfoUpdated(impedancesResultsData);
                        mDeviceSelfTestCallback.detectDone(2);
                    }
                }
            } else if (impedancesResults.length == 8) {
                String impedancesResultsData = String.format(Locale.US, "%s,%s,%s,%s",
                        impedancesResults[0], impedancesResults[2], impedancesResults[4], impedancesResults[6]);
                if (SMART_CALIBRATE_PASS.equals(impedancesResults[1])
                        && SMART_CALIBRATE_PASS.equals(impedancesResults[3])
                        && SMART_CALIBRATE_PASS.equals(impedancesResults[5])
                        && SMART_CALIBRATE_PASS.equals(impedancesResults[7])) {
                    if (mDeviceSelfTestCallback != null) {
                        mDeviceSelfTestCallback.detectInfoUpdated(impedancesResultsData);
                        mDeviceSelfTestCallback.detectDone(1);
                    }
                } else {
                    if (mDeviceSelfTestCallback != null) {
                        mDeviceSelfTestCallback.detectInfoUpdated(impedancesResultsData);
                        mDeviceSelfTestCallback.detectDone(2);
                    }
                }
            } else {
                Log.e(TAG, "invalid cali data = " + smartPaImpedanceResult);
                if (mDeviceSelfTestCallback != null) {
                    mDeviceSelfTestCallback.detectInfoUpdated("invalid cali data");
                    mDeviceSelfTestCallback.detectDone(2);
                }
            }
            // Reached after every branch of the impedance check, so playback and volume are
            // released whatever the outcome.
            stopPlaying();
        }
    };

    /**
     * Instantiates a new Smart pa self test task.
     *
     * @param context      the context
     * @param callbackLooper the callback looper
     */
    public SmartPASelfTestTask(Context context, Looper callbackLooper) {
        super(context, callbackLooper);

        // Fetched once here; playMultimedia and restoreVolume both depend on it being non-null.
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mTestName = context.getString(R.string.smart_pa_pre_test_title);
    }

    @Override
    public String getName() {
        return mTestName;
    }

    @Override
    public String getTag() {
        return "item_switch_smart_pa";
    }

    @Override
    public long getTimeOutMillis() {
        // The verdict normally arrives about 1.5 s after start, plus the time the parameter
        // queries take.
        return 10000L;
    }

    @Override
    public void startDetect() {
        // In this branch nothing is played and no scheduler is created.
        if (mContext == null || !ProjectFeatureOptions.SMARTPACALIBRATE_SUPPORTED) {
            if (mDeviceSelfTestCallback != null) {
                mDeviceSelfTestCallback.detectInfoUpdated("NA");
                mDeviceSelfTestCallback.detectDone(1);
            }
        } else {
            startPlaying();
            // A new executor is created on each start, and stopDetect shuts it down.
            this.mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            mScheduledFuture = this.mScheduledExecutorService.schedule(this.mSmartPAVerifyTask, 1L,
                    TimeUnit.SECONDS);
        }
    }

    @Override
    public void stopDetect() {
        if (mScheduledFuture != null) {
            // cancel(true) allows a running verify to be interrupted before playback is stopped
            // below.
            mScheduledFuture.cancel(true);
        }
        if (mScheduledExecutorService != null) {
            mScheduledExecutorService.shutdown();
        }
        stopPlaying();
    }

    @Override
    public void setSelfTestCallback(DeviceSelfTestCallback deviceSelfTestCallback) {
        mDeviceSelfTestCallback = deviceSelfTestCallback;
    }

    private void startPlaying() {
        Log.i(TAG, "startPlaying");
        // Repeated starts are ignored until stopPlaying clears the flag.
        if (mStarted) {
            return;
        }
        mStarted = true;
        mMediaPlayer = new MediaPlayer();
        playMultimedia(mContext, SMART_PA_AUDIO_FILE_RESID);
    }

    /**
     * Both the scheduler thread (through the runnable) and the caller of stopDetect can reach this
     * method, so it is synchronized.
     */
    private synchronized void stopPlaying() {
        if (!mStarted) {
            return;
        }

        // The saved volume is restored even if stopping the player below throws.
        restoreVolume();

        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        // Cleared even when stop or release threw, so the next start builds a fresh player.
        mStarted = false;
    }

    private void playMultimedia(Context context, int rawId) {
        if (context == null || rawId < 0) {
            Log.e(TAG, "invalid state");
            return;
        }
        AssetFileDescriptor assetFileDescriptor = null;
        try {
            // remember the current volume so that stopPlaying can restore it
            mStreamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // The system music stream goes to maximum, while the player's own gain is set to 0.2
            // on both channels further down.
            setVolume(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            mMediaPlayer.reset();
            assetFileDescriptor = context.getResources().openRawResourceFd(rawId);
            mMediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
                    assetFileDescriptor.getStartOffset(),
                    assetFileDescriptor.getDeclaredLength());
            // Looping keeps sound playing for the whole check, whatever the clip's length.
            mMediaPlayer.setLooping(true);
            mMediaPlayer.prepare();
            mMediaPlayer.setVolume(0.2f, 0.2f);
            mMediaPlayer.start();
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        } finally {
            // Closed in finally whether or not preparation succeeded.
            if (assetFileDescriptor != null) {
                try {
                    assetFileDescriptor.close();
                } catch (IOException e) {
                    Log.e(TAG, "fail to close assetFileDescriptor :" + assetFileDescriptor);
                }
            }
        }
    }

    private void setVolume(int index) {
        // Flags 0 raise no volume UI.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
    }

    private void restoreVolume() {
        if (mStreamVolume != -1) {
            setVolume(mStreamVolume);
            mStreamVolume = -1;
        }
    }
}
