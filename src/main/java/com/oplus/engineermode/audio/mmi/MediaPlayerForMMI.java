/*
 * Runs an audio hardware test screen that is driven by the "action" string extra of the launching
 * intent, or of any later intent passed to onNewIntent. Play actions route a test tone to the
 * speaker, the left speakers, the receivers or a seal-test path, and stop actions undo that
 * routing and then finish the activity. When mIsMMIPlayHal is set, routing is only requested
 * through key=value strings sent with AudioSystemWrapper.setParameters. Otherwise the activity
 * also plays a WAV file with its own MediaPlayer at raised volume. The saved volumes, the
 * speakerphone state from onCreate and the single player are shared by every play and stop path,
 * and resetAudioStatus puts them back.
 */
package com.oplus.engineermode.audio.mmi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.WindowManager;

import com.oplus.engineermode.R;
import com.oplus.engineermode.utils.EngineerEnvironment;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;
import com.oplus.engineermode.util.AudioSystemWrapper;
import com.oplus.engineermode.util.ProjectFeatureOptions;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class MediaPlayerForMMI extends Activity {
    private static final String TAG = "MediaPlayerForMMI";

    /**
     * Accepted values of the "action" extra. Each "_stop" value undoes the matching play value,
     * and "exit" undoes the plain "speaker" play. Any other value, or null, matches no branch in
     * handleAction and does nothing.
     */
    private static final String PLAY_MEDIA_THROUGH_SPEAKER = "speaker";
    private static final String EXIT_MEDIA_TEST = "exit";
    private static final String PLAY_MEDIA_THROUGH_LEFT_SPEAKER = "speaker_l_play";
    private static final String STOP_PLAY_MEDIA_THROUGH_LEFT_SPEAKER = "speaker_l_stop";
    private static final String STOP_PLAY_MEDIA_THROUGH_LEFT1_SPEAKER = "speaker_l1_stop";
    private static final String PLAY_MEDIA_THROUGH_LEFT1_SPEAKER = "speaker_l1_play";
    private static final String STOP_PLAY_MEDIA_THROUGH_LEFT2_SPEAKER = "speaker_l2_stop";
    private static final String PLAY_MEDIA_THROUGH_LEFT2_SPEAKER = "speaker_l2_play";
    private static final String PLAY_MEDIA_THROUGH_RECEIVER = "receiver";
    private static final String PLAY_MEDIA_THROUGH_RECEIVER1 = "receiver1";
    private static final String STOP_PLAY_MEDIA_THROUGH_RECEIVER1 = "receiver1_stop";
    private static final String PLAY_MEDIA_THROUGH_RECEIVER2 = "receiver2";
    private static final String STOP_PLAY_MEDIA_THROUGH_RECEIVER2 = "receiver2_stop";
    private static final String START_PLAY_MEDIA_SEAL_TEST = "seal_test";
    private static final String STOP_PLAY_MEDIA_SEAL_TEST = "seal_test_stop";

    /**
     * Parameter prefixes used instead of the lowercase keys only when running on MTK with
     * mIsMMIPlayHal set. "1" or "0" is appended to enable or disable the route.
     */
    private static final String PARAMETER_PREFIX_SPEAKER_FORCE = "Speaker_Force=";
    private static final String PARAMETER_PREFIX_RECEIVER_FORCE = "Receiver_Force=";

    private static final String PARA_LEFT_SPEAKER_FORCE = "speaker_l_force=";
    private static final String STOP_PLAY_MEDIA_THROUGH_RECEIVER = "receiver_stop";

    private MediaPlayer mMediaPlayer;
    /**
     * Volumes saved before being raised, with -1 meaning nothing is saved. setVolumeToMax fills a
     * field only while it is -1, and restoreVolume writes it back and clears it to -1.
     */
    private int mStreaMVolume = -1;
    private int mStreaEVolume = -1;
    private int mStreaCVolume = -1;
    private AudioManager mAudioManager;
    /**
     * Speakerphone state taken in onCreate before any action runs, so resetAudioStatus can put it
     * back.
     */
    private boolean mSpeakerState = false;

    private static final int INTERNAL_SPK_WAV_RES = R.raw.spk;

    /**
     * Test tone inside the product directory. When this file exists, playMultimedia plays it
     * instead of the raw resource passed as resid.
     */
    private static final File PROJECT_SPK_WAV_PATH = new File(EngineerEnvironment.getProductDirectory(),
            "res/audio/spk.wav");
    /**
     * Pause in milliseconds used in playMultimedia after reset and after prepare.
     */
    private static final int OPERATION_WAIT_100_MILLIS = 100;
    private static final String EXTRA_ACTION = "action";
    /**
     * Lowercase route keys. For example, enableSpeakerMode(true) off the MTK HAL path sends
     * "speaker_force=1".
     */
    private static final String PARA_RECEIVER_FORCE = "receiver_force=";
    private static final String PARA_RECEIVER1_FORCE = "receiver1_force=";
    private static final String PARA_RECEIVER2_FORCE = "receiver2_force=";
    private static final String PARA_SPEAKER_FORCE = "speaker_force=";
    private static final String PARA_LEFT1_SPEAKER_FORCE = "speaker_1_force=";
    private static final String PARA_LEFT2_SPEAKER_FORCE = "speaker_2_force=";
    /**
     * Becomes true only in onCreate on MTK boards. When true, play and stop actions send routing
     * parameters only and never touch the MediaPlayer.
     */
    private boolean mIsMMIPlayHal = false;
    /**
     * Set when a speaker play turned the deep-buffer system property off. The exit and
     * left-speaker stop actions then write it back to "true".
     */
    private boolean mNeedResetMediaProperty = false;

    @Override
    public void onNewIntent(Intent intent) {
        // The extra may be absent; handleAction then gets null and ignores it.
        String action = intent.getStringExtra(EXTRA_ACTION);
        Log.i(TAG, "onNewIntent action :" + action);
        handleAction(action);
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        // On MTK with mIsMMIPlayHal set, the receiver route is turned off whenever the screen
        // leaves the foreground, since the activity's own player is not used in that mode.
        if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK && mIsMMIPlayHal) {
            enableReceiverMode(false);
        }
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //turn off the MaxxAudio effect
        Intent intent = new Intent("com.oplus.maxxaudio.action.TURN_OFF");
        intent.setPackage("com.oplus.audio.effectcenter");
        // The broadcast is limited to one package and only reaches receivers that hold the named
        // permission.
        sendBroadcast(intent, "oplus.permission.OPLUS_COMPONENT_SAFE");

        // Lets the test turn the screen on and show over the lock screen, and keeps the screen on
        // while the tone plays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // mAudioManager and mMediaPlayer must exist before handleAction runs below, because every
        // play path uses them.
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mMediaPlayer = new MediaPlayer();
        Intent current_intent = getIntent();
        String action = current_intent.getStringExtra(EXTRA_ACTION);
        Log.i(TAG, "onCreate action :" + action);
        mSpeakerState = mAudioManager.isSpeakerphoneOn();
        Log.i(TAG, "onCreate mSpeakerState :" + mSpeakerState);

        if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            // The helper reports the opposite case, so its result is inverted.
            mIsMMIPlayHal = !ProjectFeatureOptions.isMMIPlaybackNotByHal(this);
            Log.i(TAG, "onCreate mIsMMIPlayHal = " + mIsMMIPlayHal);
        }

        handleAction(action);
    }

    @Override
    protected void onDestroy() {
        // The player is stopped and the audio state restored before release, because stopMedia
        // still queries the player.
        super.onDestroy();
        stopMedia();
        resetAudioStatus();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
    }

    /**
     * Single-argument form, used from onPause. It always targets the base receiver key, choosing
     * the prefix by platform.
     */
    private void enableReceiverMode(boolean enable) {
        if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK && mIsMMIPlayHal) {
            AudioSystemWrapper.setParameters(this,
                    PARAMETER_PREFIX_RECEIVER_FORCE + (enable ? "1" : "0"));
        } else {
            AudioSystemWrapper.setParameters(this, PARA_RECEIVER_FORCE + (enable ? "1" : "0"));
        }
    }

    /**
     * Selects the receiver key from the action. The base receiver key follows the platform choice,
     * while receiver1 and receiver2 always use their lowercase keys. Any other action sends
     * nothing. For example, "receiver2_stop" with enable false sends "receiver2_force=0".
     */
    private void enableReceiverMode(boolean enable, String action) {
        if (PLAY_MEDIA_THROUGH_RECEIVER.equals(action) || STOP_PLAY_MEDIA_THROUGH_RECEIVER.equals(action)) {
            if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK && mIsMMIPlayHal) {
                AudioSystemWrapper.setParameters(this,
                        PARAMETER_PREFIX_RECEIVER_FORCE + (enable ? "1" : "0"));
            } else {
                AudioSystemWrapper.setParameters(this, PARA_RECEIVER_FORCE + (enable ? "1" : "0"));
            }
        } else if (PLAY_MEDIA_THROUGH_RECEIVER1.equals(action) || STOP_PLAY_MEDIA_THROUGH_RECEIVER1.equals(action)) {
            AudioSystemWrapper.setParameters(this,
                    PARA_RECEIVER1_FORCE + (enable ? "1" : "0"));
        } else if (PLAY_MEDIA_THROUGH_RECEIVER2.equals(action) || STOP_PLAY_MEDIA_THROUGH_RECEIVER2.equals(action)) {
            AudioSystemWrapper.setParameters(this,
                    PARA_RECEIVER2_FORCE + (enable ? "1" : "0"));
        }
    }

    /**
     * Same platform choice as the receiver: the capitalized prefix on MTK with mIsMMIPlayHal, and
     * the lowercase key elsewhere.
     */
    private void enableSpeakerMode(boolean enable) {
        if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK && mIsMMIPlayHal) {
            AudioSystemWrapper.setParameters(this,
                    PARAMETER_PREFIX_SPEAKER_FORCE + (enable ? "1" : "0"));
        } else {
            AudioSystemWrapper.setParameters(this, PARA_SPEAKER_FORCE  + (enable ? "1" : "0"));
        }
    }

    /**
     * Maps each left-speaker play or stop action to its own key, with no platform distinction. For
     * example, "speaker_l1_play" with enable true sends "speaker_1_force=1". Unknown actions send
     * nothing.
     */
    private void enableLeftSpeakerMode(boolean enable, String action) {
        if (PLAY_MEDIA_THROUGH_LEFT_SPEAKER.equals(action) || STOP_PLAY_MEDIA_THROUGH_LEFT_SPEAKER.equals(action)) {
            AudioSystemWrapper.setParameters(this,
                    PARA_LEFT_SPEAKER_FORCE  + (enable ? "1" : "0"));
        } else if (PLAY_MEDIA_THROUGH_LEFT1_SPEAKER.equals(action) || STOP_PLAY_MEDIA_THROUGH_LEFT1_SPEAKER.equals(action)) {
            AudioSystemWrapper.setParameters(this,
                    PARA_LEFT1_SPEAKER_FORCE  + (enable ? "1" : "0"));
        } else if (PLAY_MEDIA_THROUGH_LEFT2_SPEAKER.equals(action) || STOP_PLAY_MEDIA_THROUGH_LEFT2_SPEAKER.equals(action)) {
            AudioSystemWrapper.setParameters(this,
                    PARA_LEFT2_SPEAKER_FORCE  + (enable ? "1" : "0"));
        }
    }

    /**
     * Dispatches one action string. Play branches leave the activity running so the tone keeps
     * playing, while exit and stop branches restore state and then finish. Every play branch
     * passes the raw spk resource as the fallback tone.
     */
    private void handleAction(String action) {
        int resid = INTERNAL_SPK_WAV_RES;
        if (EXIT_MEDIA_TEST.equals(action)) {
            if (mNeedResetMediaProperty) {
                Log.i(TAG, "reset media.stagefright.audio.deep to true");
                SystemProperties.set("sys.media.stagefright.audio.deep", "true");
            }
            stopPlayMediaThroughSpeaker();
            MediaPlayerForMMI.this.finish();
        } else if (PLAY_MEDIA_THROUGH_SPEAKER.equals(action)) {
            // Off MTK, if the deep-buffer property is on, it is switched off through its "sys."
            // counterpart before playback, and the flag records that it must be restored.
            if (!ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK &&
                    SystemProperties.getBoolean("media.stagefright.audio.deep", false)) {
                Log.i(TAG, "set media.stagefright.audio.deep to false");
                SystemProperties.set("sys.media.stagefright.audio.deep", "false");
                mNeedResetMediaProperty = true;
            }
            resid = R.raw.spk;
            playMediaThroughSpeaker(resid);
        } else if (STOP_PLAY_MEDIA_THROUGH_LEFT_SPEAKER.equals(action)
                || STOP_PLAY_MEDIA_THROUGH_LEFT1_SPEAKER.equals(action)
                || STOP_PLAY_MEDIA_THROUGH_LEFT2_SPEAKER.equals(action)) {
            // Restores the deep-buffer property before the route is turned off.
            if (mNeedResetMediaProperty) {
                Log.i(TAG, "reset media.stagefright.audio.deep to true");
                SystemProperties.set("sys.media.stagefright.audio.deep", "true");
            }
            stopPlayMediaThroughLeftSpeaker(action);
            MediaPlayerForMMI.this.finish();
        } else if (PLAY_MEDIA_THROUGH_LEFT_SPEAKER.equals(action)
                || PLAY_MEDIA_THROUGH_LEFT1_SPEAKER.equals(action)
                || PLAY_MEDIA_THROUGH_LEFT2_SPEAKER.equals(action)) {
            if (!ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK &&
                    SystemProperties.getBoolean("media.stagefright.audio.deep", false)) {
                Log.i(TAG, "set media.stagefright.audio.deep to false");
                SystemProperties.set("sys.media.stagefright.audio.deep", "false");
                mNeedResetMediaProperty = true;
            }
            resid = R.raw.spk;
            playMediaThroughLeftSpeaker(resid, action);
        } else if (PLAY_MEDIA_THROUGH_RECEIVER.equals(action) || PLAY_MEDIA_THROUGH_RECEIVER1.equals(action)
                || PLAY_MEDIA_THROUGH_RECEIVER2.equals(action)) {
            resid = R.raw.spk;
            playMediaThroughReceiver(resid, action);
        } else if (STOP_PLAY_MEDIA_THROUGH_RECEIVER.equals(action) || STOP_PLAY_MEDIA_THROUGH_RECEIVER1.equals(action)
                || STOP_PLAY_MEDIA_THROUGH_RECEIVER2.equals(action)) {
            stopPlayMediaThroughReceiver(action);
            MediaPlayerForMMI.this.finish();
        } else if (START_PLAY_MEDIA_SEAL_TEST.equals(action)) {
            resid = R.raw.spk;
            playMediaSealTest(resid);
        } else if (STOP_PLAY_MEDIA_SEAL_TEST.equals(action)) {
            stopPlayMediaSealTest();
            MediaPlayerForMMI.this.finish();
        }
    }

    /**
     * Play media for seal test.
     */
    private void playMediaSealTest(int resid) {
        // Stops any earlier tone, so playback always starts from a fresh prepare in
        // playMultimedia.
        stopMedia();

        int audioMode = mAudioManager.getMode();
        Log.d(TAG, "playMediaSealTest mAudioManager.getMode() : " + audioMode);
        // On MTK, speakerphone and communication mode are forced before playing on the music
        // stream. seal_test_stop undoes both through resetAudioStatus, which restores the saved
        // speakerphone state and MODE_NORMAL. Other platforms play on stream type 0 without
        // changing the mode.
        if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            if (!mAudioManager.isSpeakerphoneOn()) {
                Log.i(TAG, "playMediaSealTest mAudioManager.isSpeakerphoneOn() :false");
                mAudioManager.setSpeakerphoneOn(true);
            }
            if (audioMode != AudioManager.MODE_IN_COMMUNICATION) {
                Log.d(TAG, "playMediaSealTest ##setAudioMode Setting audio mode from " +
                        audioMode + " to " + AudioManager.MODE_IN_COMMUNICATION);
                mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
            playMultimedia(PROJECT_SPK_WAV_PATH, resid, AudioManager.STREAM_MUSIC);
        } else {
            playMultimedia(PROJECT_SPK_WAV_PATH, resid, 0);
        }
    }

    private void playMediaThroughReceiver(int resid, String action) {
        // In mIsMMIPlayHal mode only the route is requested. Otherwise the route is set after
        // stopping any tone and before the file plays.
        if (mIsMMIPlayHal) {
            enableReceiverMode(true, action);
        } else {
            stopMedia();
            Log.d(TAG, "playMediaThroughReceiver, mAudioManager.getMode() : " + mAudioManager.getMode());
            enableReceiverMode(true, action);
            playMultimedia(PROJECT_SPK_WAV_PATH, resid, 0);
        }
    }

    private void playMediaThroughSpeaker(int resid) {
        // Same split as the receiver path, but the tone plays on STREAM_MUSIC.
        if (mIsMMIPlayHal) {
            enableSpeakerMode(true);
        } else {
            stopMedia();
            Log.d(TAG, "mAudioManager.getMode() : " + mAudioManager.getMode());
            enableSpeakerMode(true);
            Log.d(TAG, "playMediaThroughSpeaker AudioManager.STREAM_MUSIC");
            playMultimedia(PROJECT_SPK_WAV_PATH, resid, AudioManager.STREAM_MUSIC);
        }
    }

    private void playMediaThroughLeftSpeaker(int resid, String action) {
        // Same split as the speaker path. The action selects which left-speaker key is enabled.
        if (mIsMMIPlayHal) {
            enableLeftSpeakerMode(true, action);
        } else {
            stopMedia();
            Log.d(TAG, "mAudioManager.getMode() : " + mAudioManager.getMode());
            enableLeftSpeakerMode(true, action);
            Log.d(TAG, "playMediaThroughLeftSpeaker AudioManager.STREAM_MUSIC");
            playMultimedia(PROJECT_SPK_WAV_PATH, resid, AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * Plays prjSource if it exists, otherwise the raw resource resid, on streamType. Volumes are
     * raised first so the saved levels are the user's levels.
     */
    private void playMultimedia(File prjSource, int resid, int streamType) {
        Log.i(TAG, String.format(Locale.US, "prjSource = %s, resid = %#x, streamType = %d",
                prjSource.getAbsoluteFile(), resid, streamType));
        AssetFileDescriptor afd = null;

        try {
            stopMedia();
            setVolumeToMax();
            // reset returns the reused player to its idle state, which setDataSource requires
            // after an earlier prepare or stop.
            mMediaPlayer.reset();

            SystemClock.sleep(OPERATION_WAIT_100_MILLIS);
            if (prjSource.exists()) {
                Log.i(TAG, "prjSource exists, using prjSource");
                mMediaPlayer.setDataSource(prjSource.getPath());
            } else {
                Log.i(TAG, "prjSource not exists, using internal source");
                // The raw resource is addressed by offset and declared length inside the package
                // file, not as a standalone file.
                afd = getResources().openRawResourceFd(resid);
                mMediaPlayer.setDataSource(afd.getFileDescriptor(),
                        afd.getStartOffset(),
                        afd.getDeclaredLength());
            }
            mMediaPlayer.setAudioStreamType(streamType);
            mMediaPlayer.prepare();

            SystemClock.sleep(OPERATION_WAIT_100_MILLIS);
            mMediaPlayer.setVolume(1.0f, 1.0f);
            mMediaPlayer.start();
        } catch (Exception e) {
            Log.e(TAG, "playMultimedia failed: " + e);
            restoreVolume();
        } finally {
            // The descriptor is opened only on the resource path, and is closed whether or not
            // setup succeeded.
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    Log.e(TAG, "fail to close fd :" + afd);
                }
            }
        }
    }

    /**
     * Undoes every audio change a play path may have made: speakerphone back to its onCreate
     * state, saved volumes back, and mode forced to MODE_NORMAL whatever it was at start.
     */
    private void resetAudioStatus() {
        mAudioManager.setSpeakerphoneOn(mSpeakerState);
        restoreVolume();
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
    }

    /**
     * Writes back each saved volume and clears it to -1, so a second call does nothing. The first
     * two fields both target STREAM_MUSIC, so when both are saved, the value from the second block
     * is the one left in place.
     */
    private void restoreVolume() {
        if (mStreaMVolume != -1) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mStreaMVolume,
                    AudioManager.FLAG_PLAY_SOUND);
            mStreaMVolume = -1;
        }
        if (mStreaEVolume != -1) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mStreaEVolume,
                    AudioManager.FLAG_SHOW_UI);
            mStreaEVolume = -1;
        }
        if (mStreaCVolume != -1) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mStreaCVolume, 0);
            mStreaCVolume = -1;
        }
    }

    /**
     * Saves each level only once per play and restore cycle. For example, with music at 5 of 15,
     * the first play saves 5 and sets 15. A second play sees 5 rather than -1 and keeps it, so
     * restoreVolume still returns 5, not 15.
     */
    private void setVolumeToMax() {
        if (mStreaMVolume == -1) {
            mStreaMVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAudioManager.
                    getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        }

        if (mStreaEVolume == -1) {
            // Music is already at maximum here, so this saved index comes from AudioSystemWrapper
            // rather than from the AudioManager level just set.
            mStreaEVolume = AudioSystemWrapper.getStreamVolumeIndex(AudioManager.STREAM_MUSIC, 1);
            int maxVol = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVol, AudioManager.FLAG_SHOW_UI);
        }

        if (mStreaCVolume == -1) {
            mStreaCVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mAudioManager.
                    getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
            Log.i(TAG, "mStreaCVolume is : " + mStreaCVolume + ", maxvolume is : "
                    + mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
        }
    }

    /**
     * Only stops a playing tone; the player is not reset or released here. playMultimedia resets
     * it before reuse, and onDestroy releases it.
     */
    private void stopMedia() {
        Log.d(TAG, "stopMedia");
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
        }
    }

    /**
     * Seal-test stop does not send any routing parameter; it only stops the tone and restores the
     * audio state.
     */
    private void stopPlayMediaSealTest() {
        Log.i(TAG, "stopPlayMediaSealTest speaker_state : " + mSpeakerState);
        stopMedia();
        resetAudioStatus();
    }

    private void stopPlayMediaThroughReceiver(String action) {
        Log.i(TAG, "stopPlayMediaThroughReceiver speaker_state : " + mSpeakerState);
        // In mIsMMIPlayHal mode only the route is cleared. Otherwise the tone stops before the
        // route is cleared and the audio state is restored.
        if (mIsMMIPlayHal) {
            enableReceiverMode(false, action);
        } else {
            stopMedia();
            enableReceiverMode(false, action);
            resetAudioStatus();
        }
    }

    private void stopPlayMediaThroughSpeaker() {
        Log.i(TAG, "stopPlayMediaThroughSpeaker speaker_state : " + mSpeakerState);
        // Reached only through the "exit" action. Same split as the receiver stop path.
        if (mIsMMIPlayHal) {
            enableSpeakerMode(false);
        } else {
            stopMedia();
            enableSpeakerMode(false);
            resetAudioStatus();
        }
    }

    private void stopPlayMediaThroughLeftSpeaker(String action) {
        Log.i(TAG, "stopPlayMediaThroughLeftSpeaker speaker_state : " + mSpeakerState);
        // The action picks which left-speaker key is cleared. Same split as the other stop paths.
        if (mIsMMIPlayHal) {
            enableLeftSpeakerMode(false, action);
        } else {
            stopMedia();
            enableLeftSpeakerMode(false, action);
            resetAudioStatus();
        }
    }
}
