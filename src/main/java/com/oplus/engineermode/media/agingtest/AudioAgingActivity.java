/*
 * Runs an audio aging test: it keeps the screen on, saves the music stream volume, raises it to
 * maximum, and plays a raw clip in an endless loop. A single-thread scheduler ticks every ten
 * seconds and posts a UI update that moves the label between three positions. Stopping the
 * activity releases the player and puts the saved volume back. Destroying it cancels the tick and
 * shuts the scheduler down.
 */
package com.oplus.engineermode.media.agingtest;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.utils.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class AudioAgingActivity extends Activity {
    private static final String TAG = "AudioAgingActivity";

    private AudioManager mAudioManager;
    private MediaPlayer mMediaPlayer;
    /**
     * -1 means no volume is saved, so a second restore does nothing.
     */
    private int mStreaMVolume = -1;
    private ScheduledExecutorService mScheduledExecutorService;
    private TextView mTextView;

    /**
     * Written on the scheduler thread and read on the UI thread, only to choose the label
     * position.
     */
    private int mDisplayPositionCount;
    private ScheduledFuture<?> mScheduledFuture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mStreaMVolume = mAudioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        setVolumeToMax();
        palyAging(R.raw.aging_audio_play);
        mTextView = new TextView(this);
        mTextView.setTextSize(40);
        setContentView(mTextView);
        mTextView.setGravity(Gravity.TOP);
        mTextView.setText(R.string.audio_aging_play);
        mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // Move the text between top, center and bottom every 10 seconds
        mScheduledFuture = mScheduledExecutorService.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // The first tick runs at once, so the TOP gravity set above is replaced right
                // away. Count 1 gives centre, 2 bottom, 3 top, and so on in turn.
                mDisplayPositionCount++;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Updates posted just before the scheduler is cancelled may still arrive;
                        // this check skips them once the activity is finishing.
                        if (!isFinishing()) {
                            switch (mDisplayPositionCount % 3) {
                                case 0:
                                    mTextView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                                    break;
                                case 1:
                                    mTextView.setGravity(Gravity.CENTER);
                                    break;
                                default:
                                    mTextView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                                    break;
                            }
                        }
                    }
                });
            }

        }, 0, 10, TimeUnit.SECONDS);
    }

    private void palyAging(int resId) {
        mMediaPlayer = MediaPlayer.create(this, resId);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "onError : " + what);
                // Returning true marks the error as handled, so onCompletion is not called for it.
                // Playback restarts instead, with a new player.
                mp.release();
                // Calls this method again with the same resource, which assigns the new player to
                // mMediaPlayer and installs fresh listeners.
                palyAging(resId);
                return true;
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d(TAG, "onCompletion restart play.");
                // Restarts the current player from the beginning, which makes the endless loop.
                mMediaPlayer.start();
            }
        });
        mMediaPlayer.start();
    }

    private void setVolumeToMax() {
        Log.i(TAG, "setVolumeToMax : "
                + mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        // Flag 0 changes the volume without showing the volume panel.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
    }

    private void restoreVolume() {
        if (mStreaMVolume != -1) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    mStreaMVolume, 0);
            Log.i(TAG, "restoreVolume : " + mStreaMVolume);
            mStreaMVolume = -1;
        }
    }

    private void stopAudio() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            // Clearing the field makes a repeated call do nothing.
            mMediaPlayer = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopAudio();
        // The volume is restored here rather than in onDestroy, so it comes back as soon as the
        // activity leaves the screen.
        restoreVolume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mScheduledFuture != null) {
            // cancel(true) interrupts a tick that is running, and shutdownNow then ends the
            // scheduler thread so it does not outlive the activity.
            mScheduledFuture.cancel(true);
        }
        if (mScheduledExecutorService != null) {
            mScheduledExecutorService.shutdownNow();
        }
    }
}
