/*
 * Plays a bundled raw audio clip at full volume for the loudspeaker ("080201") or receiver
 * ("080101") test. The receiver test first switches the audio mode to MODE_IN_CALL. The
 * constructor saves the current music-stream volume, and playMultimedia raises that stream to its
 * maximum. stopAndRelease then sets the mode back to normal, stops playback, puts the saved volume
 * back and releases the player. After stopAndRelease the player is released, so the instance
 * cannot play again.
 */
package com.oplus.engineermode.diagnostic.diagnosticitem;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;

import com.oplus.engineermode.R;
import com.oplus.engineermode.diagnostic.DiagnosticCommandExecutor;
import com.oplus.engineermode.diagnostic.DiagnosticExecutorActivity;
import com.oplus.engineermode.utils.Log;

import java.io.IOException;

public class MP3TesT extends DiagnosticCommandExecutor {

    private static final String TAG = "MP3TesT";
    /**
     * constants for MP3 test
     */
    private static final int DEFAULT_KEY = -1;
    private static final int MP3FILE = R.raw.audio_test;
    private static final String TYPE_LOUDSPEAKER = "080201";
    private static final String TYPE_RECEIVER = "080101";
    private static final float VOLUME_1 = 1.0f;
    /**
     * Passed as the flags argument of setStreamVolume, where 0 asks for no volume UI or sound.
     */
    private static final int VOLUME_0 = 0;
    /**
     * Pause in milliseconds between player state changes.
     */
    private static final int SLEEP_TIME = 100;

    /**
     * Volume captured at construction. It is put back once, then reset to -1 so that a second
     * restore does nothing.
     */
    private int mStreaMVolume = DEFAULT_KEY;
    private AudioManager mAudioManager;
    private MediaPlayer mMediaplayer;

    public MP3TesT(Context context, String testType, DiagnosticExecutorActivity executorActivity) {
        super(context, testType, executorActivity);
        mMediaplayer = new MediaPlayer();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Read here, before setVolumeToMax can raise it, so that restoreVolume returns the user's
        // level.
        mStreaMVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }


    @Override
    public void doCommand() {
        Log.d(TAG, "doCommand start ");
        if (mTestType.equals(TYPE_LOUDSPEAKER)
                || mTestType.equals(TYPE_RECEIVER)) {
            if (mTestType.equals(TYPE_RECEIVER)) {
                Log.d(TAG, "TYPE_RECEIVER test ");
                mAudioManager.setMode(AudioManager.MODE_IN_CALL);
            }
            playMultimedia(MP3FILE);
        }
    }

    @Override
    public void stopAndRelease() {
        // The player is released exactly once. If it was playing, stopMedia releases it and nulls
        // it, so the check below skips. If it was not playing, the release below handles it.
        stopMedia();
        restoreVolume();
        if (mMediaplayer != null) {
            mMediaplayer.release();
        }
    }

    @Override
    public void getResult() {
    }

    /**
     * Stops any playback in progress, then resets the player, loads the raw resource, prepares it
     * synchronously and starts it. Argument, state and IO errors are only logged, so a failure
     * leaves silence rather than a crash. The descriptor is closed in finally whether or not setup
     * succeeded.
     */
    private void playMultimedia(int id) {
        Log.d(TAG, new StringBuilder().append("mMediaplayer null? ").append(mMediaplayer == null).
                append("playMultimedia resid:").append(id).toString());
        AssetFileDescriptor fd = null;
        try {
            if (mMediaplayer != null && mMediaplayer.isPlaying()) {
                Log.d(TAG, "mMediaplayer is playing, stop first");
                mMediaplayer.stop();
                SystemClock.sleep(SLEEP_TIME);
            }
            // After stop the player is no longer playing, so this branch also runs after the stop
            // above. reset returns the player to idle, which setDataSource requires.
            if (mMediaplayer != null && !mMediaplayer.isPlaying()) {
                setVolumeToMax();

                mMediaplayer.reset();
                SystemClock.sleep(SLEEP_TIME);
                fd = mContext.getResources().openRawResourceFd(id);
                // Offset and declared length pick out the clip inside the packaged resource file.
                mMediaplayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(),
                        fd.getDeclaredLength());
                mMediaplayer.prepare();
                SystemClock.sleep(SLEEP_TIME);
                // 1.0 is the top of the player's own 0.0 to 1.0 scale, applied on top of the
                // stream maximum.
                mMediaplayer.setVolume(VOLUME_1, VOLUME_1);
                mMediaplayer.start();
            }
        } catch (IllegalArgumentException e) {
            Log.i(TAG, e.getMessage());
        } catch (IllegalStateException e) {
            Log.i(TAG, e.getMessage());
        } catch (IOException e) {
            Log.i(TAG, e.getMessage());
        } finally {
            try {
                if (fd != null) {
                    fd.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "fail to close fd :" + fd);
            }
        }
    }

    private void setVolumeToMax() {
        Log.d(TAG, "setVolumeToMax");

        // Raises the music stream to its device maximum. The earlier level stays in mStreaMVolume.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                VOLUME_0);
    }

    private void stopMedia() {
        Log.d(TAG, "stopMedia");
        // Applied on every stop, which undoes the receiver test's in-call mode and leaves the
        // loudspeaker test in normal mode.
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        try {
            if (mMediaplayer != null && mMediaplayer.isPlaying()) {
                try {
                    mMediaplayer.stop();
                    mMediaplayer.release();
                } catch (Exception e) {
                    Log.i(TAG, e.getMessage());
                } finally {
                    // Nulled even if stop or release threw, so stopAndRelease does not release the
                    // player a second time.
                    mMediaplayer = null;
                }
            }
        } catch (IllegalStateException e) {
            Log.d(TAG, "happened something:");
            Log.i(TAG, e.getMessage());
        }
    }
    private void restoreVolume() {
        Log.d(TAG, "restoreVolume , current mStreaMVolume = " + mStreaMVolume);
        // With -1 there is nothing saved, so a repeated call leaves the stream volume alone.
        if (mStreaMVolume != DEFAULT_KEY) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mStreaMVolume, VOLUME_0);
            mStreaMVolume = DEFAULT_KEY;
        }
    }
}
