/*
 * Plays a looping test track through a wired headset while one is plugged in, and lets the
 * headset's hook key or the play/pause key pause and resume it. On resume the activity reads the
 * wired-headset state from AudioManager and either starts playback or shows a plug-in hint. It
 * then registers a receiver for headset plug broadcasts that makes the same choice on each change.
 * On pause it unregisters the receiver and releases the player. The MediaPlayer is created lazily
 * by playMultimedia and released and nulled by stopMedia, so each fresh play after a stop builds a
 * new player.
 */
package com.oplus.engineermode.headset.manualtest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.utils.Log;

import java.io.IOException;

public class HeadsetDetestActivity extends Activity {
    private static final String TAG = "HeadsetDetestActivity";
    /**
     * Text size in scaled pixels, because the single-argument setTextSize uses SP units.
     */
    private static final float TxT_SIZE_HINT = 40;
    /**
     * Milliseconds that playMultimedia blocks the calling thread with SystemClock.sleep, once
     * after reset and once after prepare.
     */
    private static final long DELAY = 100;
    private static final float VOLUME_MAX = 1.0f;
    private static final int HEADSET_TEST_MP3_RES = R.raw.headset_test;

    private AudioManager mAudioManager;

    private MediaPlayer mMediaPlayer;
    private TextView mTextView;

    /**
     * Only the prepared listener sets this true; it is cleared before each reset and in the error
     * listener, and onKeyDown resumes playback only while it is true.
     */
    private boolean mIsMediaPlayerPrepared;
    /**
     * Refreshed from AudioManager.isWiredHeadsetOn in onResume and on every plug broadcast;
     * onKeyDown ignores media keys while it is false.
     */
    private boolean mIsHeadsetPlugIn;

    private IntentFilter mIntentFilter;

    private BroadcastReceiver mHeadsetPlugInReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                // The state is read back from AudioManager rather than from the intent extras, so
                // every broadcast re-derives it the same way onResume does.
                mIsHeadsetPlugIn = mAudioManager.isWiredHeadsetOn();
                Log.i(TAG, "ACTION_HEADSET_PLUG received mIsHeadsetPlugIn = "
                        + mIsHeadsetPlugIn);
                if (mIsHeadsetPlugIn) {
                    Log.i(TAG, "headset plug in");
                    // playMultimedia skips all setup while the player is already playing, so a
                    // repeated plug broadcast does not restart the track.
                    playMultimedia(HEADSET_TEST_MP3_RES);
                } else {
                    Log.i(TAG, "headset pull out");
                    // Unplugging releases the player entirely, so the next plug-in goes through
                    // playMultimedia with a new MediaPlayer.
                    stopMedia();
                    if (mTextView != null && !isFinishing()) {
                        mTextView.setText(R.string.hf_plug_headset_tip);
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTextView = new TextView(this);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setTextSize(TxT_SIZE_HINT);
        setContentView(mTextView);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsHeadsetPlugIn = mAudioManager.isWiredHeadsetOn();
        if (mIsHeadsetPlugIn) {
            Log.i(TAG, "headset plug in");
            playMultimedia(HEADSET_TEST_MP3_RES);
        } else {
            Log.i(TAG, "headset not plug in");
            if (mTextView != null && !isFinishing()) {
                mTextView.setText(R.string.hf_plug_headset_tip);
            }
        }
        // ACTION_HEADSET_PLUG is a sticky broadcast, so onReceive may run right after registering;
        // the isPlaying guard in playMultimedia keeps that from restarting playback already
        // started above.
        registerReceiver(mHeadsetPlugInReceiver, mIntentFilter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG, "KeyEvent = " + event.toString());
        if (KeyEvent.KEYCODE_HEADSETHOOK == keyCode
                || KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == keyCode) {
            // Without a headset or a player, the key falls through to default Activity handling
            // instead of being consumed.
            if (!mIsHeadsetPlugIn || mMediaPlayer == null) {
                return super.onKeyDown(keyCode, event);
            }
            if (isFinishing()) {
                return super.onKeyDown(keyCode, event);
            }
            if (mMediaPlayer.isPlaying()) {
                Log.i(TAG, "pause media");
                mMediaPlayer.pause();
                if (mTextView != null && !isFinishing()) {
                    mTextView.setText(R.string.headset_detect_pause);
                }
            } else if (mIsMediaPlayerPrepared) {
                if (!mMediaPlayer.isPlaying()) {
                    Log.i(TAG, "resume media");
                    mMediaPlayer.start();
                    if (mTextView != null && !isFinishing()) {
                        mTextView.setText(R.string.headset_detect_playing);
                    }
                }
            }
            // Returning true consumes the hook and play/pause keys whenever a player exists and a
            // headset is in, so the system does not act on them.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_HEADSETHOOK == keyCode) {
            Log.i(TAG, "HEADSETHOOK long press caught");
        }

        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with registerReceiver in onResume; the player is then released so nothing keeps
        // playing once the activity leaves the foreground.
        unregisterReceiver(mHeadsetPlugInReceiver);
        stopMedia();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stopMedia checks for null, so repeating it after onPause has already released the player
        // does nothing.
        stopMedia();
    }

    private void stopMedia() {
        Log.d(TAG, "stopMedia");
        if (mMediaPlayer != null) {
            // stop can throw if the player is in a state that does not allow it; the finally block
            // still releases and nulls it.
            try {
                mMediaPlayer.stop();
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            } finally {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
    }

    private void playMultimedia(int resId) {
        Log.d(TAG, "playMultimedia");
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        AssetFileDescriptor fd = null;
        try {
            // While already playing, the whole reload is skipped, including the listener setup.
            if (!mMediaPlayer.isPlaying()) {
                mIsMediaPlayerPrepared = false;
                // reset returns a reused player to the idle state, which setDataSource requires.
                mMediaPlayer.reset();
                SystemClock.sleep(DELAY);
                // The raw resource is read through a descriptor with an offset and declared length
                // inside the package file; the descriptor is closed in the finally block once it
                // has been handed to the player.
                fd = getResources().openRawResourceFd(resId);
                mMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(),
                        fd.getDeclaredLength());
                mMediaPlayer.prepare();
                mMediaPlayer.setLooping(true);
                SystemClock.sleep(DELAY);
                mMediaPlayer.setVolume(VOLUME_MAX, VOLUME_MAX);
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        Log.i(TAG, "MediaPlayer prepared");
                        mIsMediaPlayerPrepared = true;
                        mp.start();
                        if (mTextView != null && !isFinishing()) {
                            mTextView.setText(R.string.headset_detect_playing);
                        }
                    }
                });
                mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Log.i(TAG, "onError" + " what=" + what);
                        mIsMediaPlayerPrepared = false;
                        if (mTextView != null && !isFinishing()) {
                            mTextView.setText(R.string.headset_detect_on_error);
                        }
                        // Returning false reports the error as unhandled to MediaPlayer; the text
                        // already shows the error message.
                        return false;
                    }
                });
            }
        } catch (Exception e) {
            // Any failure during setup is only logged; the player is kept and the text is not
            // updated.
            Log.i(TAG, e.getMessage());
        } finally {
            if (fd != null) {
                try {
                    fd.close();
                } catch (IOException e) {
                    Log.e(TAG, "fail to close fd :" + fd);
                }
            }
        }
    }
}
