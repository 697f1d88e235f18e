/*
 * Lets an operator play a test clip through one chosen speaker at a time. A button click forces
 * that speaker on through an audio parameter, raises music volume to maximum and prepares a
 * MediaPlayer, and the prepared listener starts playback. Completion, or a failure during setup,
 * turns the speaker off, restores the volume and starts a three-second countdown that re-enables
 * the buttons. mSelectedSpeaker and mOldMusicVolume carry the state between these steps. Which
 * buttons are shown is decided once at creation from the project's supported-speaker list.
 */
package com.oplus.engineermode.audio.manualtest;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.core.sdk.utils.PathPolicyUtils;
import com.oplus.engineermode.util.AudioSystemWrapper;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.ProjectFeatureOptions;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class MultiSpeakerTestActivity extends Activity implements View.OnClickListener {
    /**
     * Taken from the runtime class, so subclasses log under their own name.
     */
    private final String TAG = getClass().getSimpleName();

    private static final String AUDIO_FILE_NAME = "audio_beijing.wav";
    private static final long INTERVAL_CHANNEL = 1000;
    /**
     * The countdown runs 3000 ms in 1000 ms ticks.
     */
    private static final long DURATION_CHANNEL = 3 * INTERVAL_CHANNEL;
    private static final float VOLUME_MAX = 1.0f;
    private static final int OPERATION_WAIT_100_MILLIS = 100;

    private AudioManager mAudioManager;
    private MediaPlayer mMediaPlayer;
    private TextView tvPlayingSpeaker;
    private final Button[] allButtons = new Button[6];
    /**
     * -1 means no volume is saved; setVolumeToMax saves only while it is -1, so repeated calls
     * never overwrite the user's original level with the maximum.
     */
    private int mOldMusicVolume = -1;
    /**
     * Protected so subclasses can swap the clip; an existing file here wins over
     * mInternalSpkWavRes.
     */
    protected File mPrjSpkWavPath;
    /**
     * Key prefix of the speaker currently forced on, kept so completion, stop and error paths can
     * switch that same speaker off; empty before the first click.
     */
    private String mSelectedSpeaker = "";
    protected int mInternalSpkWavRes = R.raw.audio_beijing;

    /**
     * enableSpeaker appends "1" or "0" to these, e.g. "speaker_2_force=1".
     */
    private static final String PARA_0_SPEAKER_FORCE = "speaker_force=";
    private static final String PARA_1_SPEAKER_FORCE = "speaker_1_force=";
    private static final String PARA_2_SPEAKER_FORCE = "speaker_2_force=";
    private static final String PARA_3_SPEAKER_FORCE = "speaker_3_force=";
    private static final String PARA_4_SPEAKER_FORCE = "speaker_4_force=";
    private static final String PARA_5_SPEAKER_FORCE = "speaker_5_force=";
    private static final String ENABLE = "1";
    private static final String DISABLE = "0";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        setContentView(R.layout.activity_multi_speaker);

        // Subclasses assign their own path after super.onCreate returns, so their value replaces
        // this one.
        mPrjSpkWavPath = PathPolicyUtils.getCfgTopPriorityFile(AUDIO_FILE_NAME,
                "/res/audio/");
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mMediaPlayer = new MediaPlayer();

        // Playback begins only once the player reports it is prepared, at full player gain on top
        // of the maximised stream volume.
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mMediaPlayer.setVolume(VOLUME_MAX, VOLUME_MAX);
                mMediaPlayer.start();
                Log.i(TAG, "mMediaPlayer start play");
            }
        });

        // The speaker is switched off first; stopMediaAndRestore then finds the player no longer
        // playing, so in practice it only restores the volume.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.i(TAG, "play has finished, close speaker");
                enableSpeaker(mSelectedSpeaker, false);
                channelCountDown.start();
                stopMediaAndRestore();
            }
        });

        tvPlayingSpeaker = findViewById(R.id.tv_playing_speaker);
        allButtons[0] = findViewById(R.id.open_0_speaker);
        allButtons[1] = findViewById(R.id.open_1_speaker);
        allButtons[2] = findViewById(R.id.open_2_speaker);
        allButtons[3] = findViewById(R.id.open_3_speaker);
        allButtons[4] = findViewById(R.id.open_4_speaker);
        allButtons[5] = findViewById(R.id.open_5_speaker);

        // Every button id must exist in the layout, since each entry is dereferenced here.
        for (Button button : allButtons) {
            button.setOnClickListener(this);
        }

        initSpeakerTest();
    }

    /**
     * Leaving the screen stops playback, cancels any pending countdown and resets the buttons and
     * label, so a return starts from the idle state.
     */
    @Override
    protected void onStop() {
        super.onStop();

        Log.i(TAG, "onStop");
        stopMediaAndRestore();
        channelCountDown.cancel();
        enableAllButton(true);
        tvPlayingSpeaker.setText(R.string.tv_playing_speaker);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // The player is released once here and not used again.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
    }

    /**
     * Each branch stores the speaker prefix before playback starts, so every later switch-off
     * targets the speaker that was turned on.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.open_0_speaker) {
            Log.i(TAG, "start play through 0 speaker");
            tvPlayingSpeaker.setText(allButtons[0].getText() + getString(R.string.speaker_is_playing));
            mSelectedSpeaker = PARA_0_SPEAKER_FORCE;
            playMediaThroughSpeaker(PARA_0_SPEAKER_FORCE);
        } else if (v.getId() == R.id.open_1_speaker) {
            Log.i(TAG, "start play through 1 speaker");
            tvPlayingSpeaker.setText(allButtons[1].getText() + getString(R.string.speaker_is_playing));
            mSelectedSpeaker = PARA_1_SPEAKER_FORCE;
            playMediaThroughSpeaker(PARA_1_SPEAKER_FORCE);
        } else if (v.getId() == R.id.open_2_speaker) {
            Log.i(TAG, "start play through 2 speaker");
            tvPlayingSpeaker.setText(allButtons[2].getText() + getString(R.string.speaker_is_playing));
            mSelectedSpeaker = PARA_2_SPEAKER_FORCE;
            playMediaThroughSpeaker(PARA_2_SPEAKER_FORCE);
        } else if (v.getId() == R.id.open_3_speaker) {
            Log.i(TAG, "start play through 3 speaker");
            tvPlayingSpeaker.setText(allButtons[3].getText() + getString(R.string.speaker_is_playing));
            mSelectedSpeaker = PARA_3_SPEAKER_FORCE;
            playMediaThroughSpeaker(PARA_3_SPEAKER_FORCE);
        } else if (v.getId() == R.id.open_4_speaker) {
            Log.i(TAG, "start play through 4 speaker");
            tvPlayingSpeaker.setText(allButtons[4].getText() + getString(R.string.speaker_is_playing));
            mSelectedSpeaker = PARA_4_SPEAKER_FORCE;
            playMediaThroughSpeaker(PARA_4_SPEAKER_FORCE);
        } else if (v.getId() == R.id.open_5_speaker) {
            Log.i(TAG, "start play through 5 speaker");
            tvPlayingSpeaker.setText(allButtons[5].getText() + getString(R.string.speaker_is_playing));
            mSelectedSpeaker = PARA_5_SPEAKER_FORCE;
            playMediaThroughSpeaker(PARA_5_SPEAKER_FORCE);
        }
        // The buttons stay disabled until the countdown finishes or onStop runs, which allows only
        // one speaker test at a time.
        enableAllButton(false);
    }

    /**
     * Order matters: any earlier playback is stopped and the volume restored, then the speaker is
     * forced on before the clip is loaded and prepared.
     */
    private void playMediaThroughSpeaker(String speakerStr) {
        stopMediaAndRestore();
        enableSpeaker(speakerStr, true);
        Log.d(TAG, "playMediaThroughSpeaker AudioManager.STREAM_MUSIC");
        playMultimedia();
    }

    /**
     * For example, a prefix of "speaker_1_force=" with false sends "speaker_1_force=0".
     */
    private void enableSpeaker(String speakerStr, boolean enabled) {
        String speakerParamPair = speakerStr + (enabled ? ENABLE : DISABLE);
        AudioSystemWrapper.setParameters(this, speakerParamPair);
    }

    private void playMultimedia() {
        String prjSource = (mPrjSpkWavPath != null) ? mPrjSpkWavPath.getAbsolutePath() : "";
        Log.i(TAG, String.format(Locale.US, "prjSource=%s, resid=%d, streamType=%d",
                prjSource, mInternalSpkWavRes, AudioManager.STREAM_MUSIC));
        AssetFileDescriptor fd = null;
        try {
            stopMedia();
            setVolumeToMax();
            // The player is reset so a new data source can be set even after a previous clip has
            // played.
            mMediaPlayer.reset();
            SystemClock.sleep(OPERATION_WAIT_100_MILLIS);

            // A project file is used only when it exists; a null path or a missing file falls back
            // to the bundled raw resource.
            if (mPrjSpkWavPath != null && mPrjSpkWavPath.exists()) {
                Log.i(TAG, "prjSource exists, using prjSource");
                mMediaPlayer.setDataSource(mPrjSpkWavPath.getAbsolutePath());
            } else {
                Log.i(TAG, "prjSource not exists, using internal source");
                fd = getResources().openRawResourceFd(mInternalSpkWavRes);
                // Offset and length are passed because a raw resource is a slice of the package
                // file, not a whole file.
                mMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(),
                        fd.getDeclaredLength());
            }
            // Tagging the player as the music stream makes the volume raised by setVolumeToMax
            // apply to this clip.
            AudioAttributes mAudioAttributes = new AudioAttributes.Builder().
                    setLegacyStreamType(AudioManager.STREAM_MUSIC).build();

            mMediaPlayer.setAudioAttributes(mAudioAttributes);
            mMediaPlayer.prepare();
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
            enableSpeaker(mSelectedSpeaker, false);
            restoreVolume();
            channelCountDown.start();
        } finally {
            // The descriptor can be closed as soon as setDataSource returns, so it is closed here
            // on both success and failure.
            if (fd != null) {
                try {
                    fd.close();
                } catch (IOException e) {
                    Log.e(TAG, "fail to close fd :" + fd);
                }
            }
        }
    }

    /**
     * Flag 0 changes the volume without showing any UI or playing a sound.
     */
    private void setVolumeToMax() {
        if (mOldMusicVolume == -1) {
            final int STREAM_MUSIC = AudioManager.STREAM_MUSIC;
            mOldMusicVolume = mAudioManager.getStreamVolume(STREAM_MUSIC);
            mAudioManager.setStreamVolume(STREAM_MUSIC,
                    mAudioManager.getStreamMaxVolume(STREAM_MUSIC), 0);
        }
    }

    /**
     * Does nothing unless a volume was saved, then clears the sentinel so the next play saves
     * afresh.
     */
    private void restoreVolume() {
        if (mOldMusicVolume != -1) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mOldMusicVolume, AudioManager.FLAG_PLAY_SOUND);
            mOldMusicVolume = -1;
        }
    }

    /**
     * Switches the speaker off only when playback is actually running; otherwise it does nothing.
     */
    private void stopMedia() {
        if ((mMediaPlayer != null) && (mMediaPlayer.isPlaying())) {
            Log.d(TAG, "stopMedia");
            mMediaPlayer.stop();
            enableSpeaker(mSelectedSpeaker, false);
        }
    }

    private void stopMediaAndRestore() {
        stopMedia();
        restoreVolume();
    }

    private void enableAllButton(boolean enabled) {
        final int length = allButtons.length;
        for (int i = 0; i < length; i++) {
            allButtons[i].setEnabled(enabled);
        }
    }

    /**
     * Only the entries "0" to "5" show a button and any other string is ignored; a null or empty
     * list leaves every button as the layout defines it.
     */
    private void initSpeakerTest() {
        String[] allSpeaker = ProjectFeatureOptions.getSpeakerSupportedParameter(this);
        if (allSpeaker == null || allSpeaker.length <= 0) {
            return;
        }

        for (String s : allSpeaker) {
            switch (s) {
                case "0":
                    allButtons[0].setVisibility(View.VISIBLE);
                    break;
                case "1":
                    allButtons[1].setVisibility(View.VISIBLE);
                    break;
                case "2":
                    allButtons[2].setVisibility(View.VISIBLE);
                    break;
                case "3":
                    allButtons[3].setVisibility(View.VISIBLE);
                    break;
                case "4":
                    allButtons[4].setVisibility(View.VISIBLE);
                    break;
                case "5":
                    allButtons[5].setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Built as a field, so it already exists when the completion listener or the error path calls
     * start or cancel.
     */
    private final CountDownTimer channelCountDown = new CountDownTimer(DURATION_CHANNEL, INTERVAL_CHANNEL) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates the remaining time, so a tick at 2999 ms shows 2.
            tvPlayingSpeaker.setText(getString(R.string.tv_close_speaker, millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // The end of the countdown is the normal point at which another speaker can be chosen.
            enableAllButton(true);
            tvPlayingSpeaker.setText(R.string.tv_playing_speaker);
        }
    };
}
