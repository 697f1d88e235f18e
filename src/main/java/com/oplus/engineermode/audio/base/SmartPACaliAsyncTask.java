/*
 * Plays a looping raw audio clip while polling audio parameters through AudioSystemWrapper for the
 * smart PA calibration range and result, and turns the replies into a SmartPACalibrationResult.
 * onPreExecute starts playback on the UI thread. doInBackground polls up to RETRY_MAX times with a
 * 500 ms sleep before each try. onPostExecute or onCancelled stops playback, so the clip plays for
 * the whole polling period. Each reply is a key, one separator character and comma-separated
 * values: range values are grouped into bracketed pairs and published as progress, and result
 * values are read as data and pass-flag pairs for one to four amplifiers.
 */
package com.oplus.engineermode.audio.base;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;

import com.oplus.engineermode.R;
import com.oplus.engineermode.util.AudioSystemWrapper;
import com.oplus.engineermode.utils.Log;

import java.io.IOException;
import java.util.Locale;

public class SmartPACaliAsyncTask extends AsyncTask<Void, String, SmartPACalibrationResult> {
    private static final String TAG = "SmartPACaliAsyncTask";
    private static final int SMART_PA_AUDIO_FILE_RESID = R.raw.audio_beijing;
    /**
     * Total polling passes, not extra retries: with 2, a failed first pass may retry and the
     * second pass must return.
     */
    private static final int RETRY_MAX = 2;
    private static final int CALIBRATE_SMARTPA_DELAY_MILLIS = 500;
    /**
     * Flag value that marks one amplifier's calibration as passed.
     */
    private static final String SMART_CALIBRATE_PASS = "1";
    private MediaPlayer mMediaPlayer;
    private AudioManager mAudioManager;
    private Context mApplicationContext;
    /**
     * Guards startPlaying and stopPlaying so each runs once per start/stop pair.
     */
    private boolean mStarted;
    /**
     * Counts passes of doInBackground; reset in onPreExecute and compared with RETRY_MAX to decide
     * whether a failed result retries.
     */
    private int mRetryCount;

    public SmartPACaliAsyncTask(Context applicationContext) {
        mApplicationContext = applicationContext;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mRetryCount = 0;
        startPlaying();
    }

    @Override
    protected SmartPACalibrationResult doInBackground(Void... voids) {
        while (mRetryCount < RETRY_MAX) {
            mRetryCount++;

            // Every pass, including the first, waits 500 ms before querying.
            SystemClock.sleep(CALIBRATE_SMARTPA_DELAY_MILLIS);

            String rangeData = null;

            String caliRange = AudioSystemWrapper.getParameters(mApplicationContext, "emsmartpacalirange");
            // A reply with no comma or no value after the key skips this pass without reading the
            // result, still using up one of the RETRY_MAX passes.
            if (!TextUtils.isEmpty(caliRange)
                    && caliRange.length() > "emsmartpacalirange".length() + 1
                    && caliRange.contains(",")) {
                Log.d(TAG, "AudioSystemWrapper.getParameters(emsmartpacalirange) : " + caliRange);
                // Example: values a,b,c,d become [a,b],[c,d]; a count other than 2, 4, 6 or 8 ends
                // the task with a failed result and no data.
                String[] values = caliRange.substring("emsmartpacalirange".length() + 1).split(",");
                if (values.length == 2) {
                    rangeData = String.format(Locale.US, "[%s,%s]", values[0], values[1]);
                } else if (values.length == 4) {
                    rangeData = String.format(Locale.US, "[%s,%s],[%s,%s]", values[0], values[1], values[2], values[3]);
                } else if (values.length == 6) {
                    rangeData = String.format(Locale.US, "[%s,%s],[%s,%s],[%s,%s]", values[0], values[1], values[2], values[3], values[4], values[5]);
                } else if (values.length == 8) {
                    rangeData = String.format(Locale.US, "[%s,%s],[%s,%s],[%s,%s],[%s,%s]", values[0], values[1], values[2], values[3], values[4], values[5], values[6], values[7]);
                } else {
                    Log.e(TAG, "invalid cali range = " + caliRange);
                    return new SmartPACalibrationResult(false, null);
                }
                publishProgress(rangeData);
            } else {
                continue;
            }

            String caliData = null;
            // If this reply is empty or too short, the pass ends without a result and the loop
            // either tries again or falls through to the final failure.
            String caliResult = AudioSystemWrapper.getParameters(mApplicationContext, "emsmartpacaliresult");
            if (!TextUtils.isEmpty(caliResult)
                    && caliResult.length() > "emsmartpacaliresult".length() + 1) {
                Log.d(TAG, "AudioSystemWrapper.getParameters(emsmartpacaliresult) : " + caliResult);
                // Values alternate data and flag per amplifier, and caliData keeps only the data
                // fields; e.g. d0,1,d1,0 gives caliData d0,d1 and fails because the second flag is
                // not 1.
                String[] values = caliResult.substring("emsmartpacaliresult".length() + 1).split(",");
                if (values.length == 2) { //Only one pa
                    caliData = values[0];
                    if (SMART_CALIBRATE_PASS.equals(values[1])) {
                        return new SmartPACalibrationResult(true, caliData);
                    } else {
                        // On the first pass a failure retries; on the last pass it is returned
                        // with the data read.
                        if (mRetryCount < RETRY_MAX) {
                            Log.i(TAG, "try again");
                            continue;
                        }
                        return new SmartPACalibrationResult(false, caliData);
                    }
                } else if (values.length == 4) { //two pa
                    caliData = String.format(Locale.US, "%s,%s", values[0], values[2]);
                    if (SMART_CALIBRATE_PASS.equals(values[1])
                            && SMART_CALIBRATE_PASS.equals(values[3])) {
                        return new SmartPACalibrationResult(true, caliData);
                    } else {
                        if (mRetryCount < RETRY_MAX) {
                            Log.i(TAG, "try again");
                            continue;
                        }
                        return new SmartPACalibrationResult(false, caliData);
                    }
                } else if (values.length == 6) { //three pa or 2PA F0 support
                    // Six values are told apart by values[4]: a dot means three amplifiers with
                    // data at indexes 0, 2 and 4; otherwise two amplifiers, and values[4] and
                    // values[5] are not checked.
                    if (values[4].lastIndexOf(".") != -1) { //3pa F0 no support
                        caliData = String.format(Locale.US, "%s,%s,%s", values[0], values[2], values[4]);
                        if (SMART_CALIBRATE_PASS.equals(values[1])
                                && SMART_CALIBRATE_PASS.equals(values[3])
                                && SMART_CALIBRATE_PASS.equals(values[5])) {
                            return new SmartPACalibrationResult(true, caliData);
                        } else {
                            if (mRetryCount < RETRY_MAX) {
                                Log.i(TAG, "try again");
                                continue;
                            }
                            return new SmartPACalibrationResult(false, caliData);
                        }

                    } else { //2PA F0 support
                        Log.i(TAG, "F0 is support");
                        caliData = String.format(Locale.US, "%s,%s", values[0], values[2]);
                        if (SMART_CALIBRATE_PASS.equals(values[1])
                                && SMART_CALIBRATE_PASS.equals(values[3])) {
                            return new SmartPACalibrationResult(true, caliData);
                        } else {
                            if (mRetryCount < RETRY_MAX) {
                                Log.i(TAG, "try again");
                                continue;
                            }
                            return new SmartPACalibrationResult(false, caliData);
                        }
                    }
                } else if (values.length == 8) { //four pa
                    caliData = String.format(Locale.US, "%s,%s,%s,%s", values[0], values[2], values[4], values[6]);
                    if (SMART_CALIBRATE_PASS.equals(values[1])
                            && SMART_CALIBRATE_PASS.equals(values[3])
                            && SMART_CALIBRATE_PASS.equals(values[5])
                            && SMART_CALIBRATE_PASS.equals(values[7])) {
                        return new SmartPACalibrationResult(true, caliData);
                    } else {
                        if (mRetryCount < RETRY_MAX) {
                            Log.i(TAG, "try again");
                            continue;
                        }
                        return new SmartPACalibrationResult(false, caliData);
                    }
                } else {
                    // An unexpected count returns failure with the whole raw reply as the
                    // parameter.
                    Log.e(TAG, "invalid cali data = " + caliResult);
                    return new SmartPACalibrationResult(false, caliResult);
                }
            }
        }
        // Reached only when every pass ended without returning; the result has no data.
        return new SmartPACalibrationResult(false, null);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Playback stops on cancel as well as on normal completion in onPostExecute.
        stopPlaying();
    }

    @Override
    protected void onPostExecute(SmartPACalibrationResult smartPACalibrationResult) {
        super.onPostExecute(smartPACalibrationResult);
        stopPlaying();
    }

    /**
     * Creates a fresh MediaPlayer only when not already playing.
     */
    private void startPlaying() {
        Log.i(TAG, "startPlaying");
        if (!mStarted) {
            mStarted = true;
            mMediaPlayer = new MediaPlayer();
            playMultimedia(mApplicationContext, SMART_PA_AUDIO_FILE_RESID);
        }
    }

    private void stopPlaying() {
        // Exceptions from stop or release are logged, and mStarted is cleared anyway so a later
        // startPlaying can create a new player.
        if (mStarted) {
            try {
                if (null != mMediaPlayer) {
                    mMediaPlayer.stop();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
            mStarted = false;
        }
    }

    private void playMultimedia(Context context, int resID) {
        // A null context or negative id returns before the player is touched, leaving it created
        // but idle.
        if (null == context || resID < 0) {
            Log.e(TAG, "invalid state");
            return;
        }
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A muted music stream is raised to its maximum, and the player then plays at 0.2 of that
        // stream volume.
        if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        }
        AssetFileDescriptor assetFileDescriptor = null;
        try {
            mMediaPlayer.reset();
            assetFileDescriptor = context.getResources().openRawResourceFd(resID);
            mMediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
                    assetFileDescriptor.getStartOffset(),
                    assetFileDescriptor.getDeclaredLength());
            mMediaPlayer.setLooping(true);
            mMediaPlayer.prepare();
            mMediaPlayer.setVolume(0.2f, 0.2f);
            mMediaPlayer.start();
        } catch (Exception e) {
            // Setup or start failures are only logged, so calibration polling continues without
            // sound.
            Log.i(TAG, e.getMessage());
        } finally {
            // The descriptor is closed on both success and failure paths once setDataSource has
            // been given it.
            if (null != assetFileDescriptor) {
                try {
                    assetFileDescriptor.close();
                } catch (IOException e) {
                    Log.e(TAG, "fail to close assetFileDescriptor :" + assetFileDescriptor);
                }
            }
        }
    }
}
