/*
 * Runs an earpiece aging test by writing the audio parameter EngineerModeReceiverTest and, on
 * non-MTK boards, switching to in-call mode and looping a raw sound at full volume. On MTK boards
 * it only sets the parameter, and first waits while systemPlayStatus reports 1. runTest and
 * endTest post the enable and disable tasks to one background handler thread, so the two never
 * overlap. onDestroy stops that thread and repeats the same teardown on the calling thread. The
 * volume fields use -1 for "nothing saved", and mReceiverParameterEnable holds the last value
 * written.
 */
package com.oplus.engineermode.audio.agingtest;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.autotest.BaseTest;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.AudioSystemWrapper;
import com.oplus.engineermode.util.ProjectFeatureOptions;

import java.io.IOException;

public class ReceiverAgingActivity extends BaseTest {
    private static final String TAG = "ReceiverTest";
    /**
     * Delay between checks of systemPlayStatus while the MTK playback status reads busy.
     */
    private static final long MSG_RETRY_RECEIVER_TEST_IN_MILLIS = 3000;
    /**
     * Retries allowed: the count is tested before it grows, so counts 0 through 5 retry and the
     * check that sees 6 finishes the test, about 18 seconds of waiting.
     */
    private static final int MSG_RETRY_RECEIVER_TEST_MAX = 5;
    private AudioManager mAudioManager;
    private MediaPlayer mMediaPlayer = null;
    /**
     * Saved music volume for restoreVolume, or -1 when none is saved.
     */
    private int mStreamVolume = -1;
    private int mVoiceVolume = -1;
    /**
     * Last value sent for EngineerModeReceiverTest, so enableReceiverTest writes only on a change.
     */
    private boolean mReceiverParameterEnable = false;
    /**
     * Null until onInit, which is why every use checks it.
     */
    private Handler mHandler;
    private int mRetryCount;

    private final Runnable mDisableReceiverTestTask = new Runnable() {
        @Override
        public void run() {
            // Volumes are restored before the parameter is cleared and, off MTK, before the mode
            // returns to normal.
            stopSound();
            enableReceiverTest(false);
            if (!ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
                mAudioManager.setMode(AudioManager.MODE_NORMAL);
            }
        }
    };

    private final Runnable mEnableReceiverTestTask = new Runnable() {
        @Override
        public void run() {
            if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
                String strKey = "systemPlayStatus";
                String paraResult = mAudioManager.getParameters(strKey);
                Log.d(TAG, "systemPlayStatus paraResult=" + paraResult + ", mRetryCount = "
                        + mRetryCount);

                // Only the exact reply "systemPlayStatus=1" counts as busy; an empty or other
                // reply goes straight on to enable the test.
                if (!TextUtils.isEmpty(paraResult) && paraResult.equals(strKey + "=1")) {
                    if (mRetryCount > MSG_RETRY_RECEIVER_TEST_MAX) {
                        setResult(18);
                        ReceiverAgingActivity.this.finish();
                        return;
                    }

                    Log.d(TAG, "systemPlayStatus=1, try later");
                    mRetryCount++;
                    if (null != mHandler) {
                        // The task reposts itself, so the next check runs on the same background
                        // thread.
                        mHandler.postDelayed(mEnableReceiverTestTask,
                                MSG_RETRY_RECEIVER_TEST_IN_MILLIS);
                    }
                    return;
                }
            }
            if (!ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
                mAudioManager.setMode(AudioManager.MODE_IN_CALL);
            }
            enableReceiverTest(true);
            playSound();
        }
    };

    /**
     * The Engineer Mode Aging test process
     */
    @Override
    protected void runTest() {
        if (null != mHandler) {
            mHandler.post(mEnableReceiverTestTask);
        }
    }

    /**
     * The Engineer Mode Aging test ended
     */
    @Override
    protected void endTest() {
        if (null != mHandler) {
            // A null token clears every pending task, including a delayed retry, so an enable
            // cannot run after the disable posted next.
            mHandler.removeCallbacksAndEqualMessages(null);
            mHandler.post(mDisableReceiverTestTask);
        }
    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        setTitle(R.string.receiver_test_title);
        setContentView(R.layout.simple_info);
        TextView info = findViewById(R.id.info);
        info.setText(R.string.receiver_is_aging);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mMediaPlayer = new MediaPlayer();
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        // Both tasks run in order on this thread's looper, away from the main thread.
        mHandler = new Handler(handlerThread.getLooper());
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        if (null != mHandler) {
            mHandler.removeCallbacksAndEqualMessages(null);
            // After quit no queued task runs, so the teardown below is the last change to audio
            // state.
            mHandler.getLooper().quit();
            try {
                // Wait for a task that is already running so the cleanup below runs after it.
                mHandler.getLooper().getThread().join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Repeats endTest's teardown in case it never ran; a repeat is harmless since
        // enableReceiverTest skips an unchanged value and restoreVolume skips -1 fields.
        stopSound();
        enableReceiverTest(false);
        if (!ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
        }
        if (null != mMediaPlayer) {
            mMediaPlayer.release();
        }
    }

    private void enableReceiverTest(boolean enable) {
        // For example, endTest and then onDestroy both ask for false, but only the first call
        // writes the parameter.
        if (mReceiverParameterEnable != enable) {
            Log.i(TAG, "enableReceiverTest : " + enable);
            AudioSystemWrapper.setParameters(this,
                    "EngineerModeReceiverTest=" + (enable ? "1" : "0"));
            mReceiverParameterEnable = enable;
        }
    }

    /**
     * Plays nothing on MTK, where enabling the parameter is the whole test.
     */
    private void playSound() {
        if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            return;
        }
        Log.i(TAG, "playSound");
        AssetFileDescriptor afd = null;
        try {
            setVolumeToMax();
            // Reset returns the player to idle whether it is new or was stopped by an earlier run,
            // so setDataSource is allowed.
            mMediaPlayer.reset();
            afd = getResources().openRawResourceFd(R.raw.music_112);
            // The raw resource sits inside the package file, so the offset and declared length
            // pick out its bytes.
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getDeclaredLength());
            mMediaPlayer.prepare();
            mMediaPlayer.setVolume(1, 1);
            mMediaPlayer.setLooping(true);
            mMediaPlayer.start();
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            Log.i(TAG, e.getMessage());
            // Any setup failure ends the test with result 18; the finally block still closes the
            // descriptor.
            setResult(18);
            ReceiverAgingActivity.this.finish();
        } finally {
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    Log.e(TAG, "fail to close fd :" + afd);
                }
            }
        }
    }

    private void restoreVolume() {
        // Each stream is written back only if saved, then marked -1 so a second call does nothing.
        if (mStreamVolume != -1) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mStreamVolume,
                    AudioManager.FLAG_SHOW_UI);
            mStreamVolume = -1;
        }
        if (mVoiceVolume != -1) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mVoiceVolume,
                    AudioManager.FLAG_SHOW_UI);
            mVoiceVolume = -1;
        }
    }

    private void setVolumeToMax() {
        // The music and voice-call volumes are saved for restoreVolume.
        mStreamVolume = AudioSystemWrapper.getStreamVolumeIndex(AudioManager.STREAM_MUSIC, 1);
        mVoiceVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        // Each stream goes to its own maximum, so two streams with different ranges both end at
        // full volume.
        int maxStreamVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int maxVoiceVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxStreamVolume,
                AudioManager.FLAG_SHOW_UI);
        mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxVoiceVolume,
                AudioManager.FLAG_SHOW_UI);
        Log.d(TAG, "maxStreamVolume: " + maxStreamVolume + ", maxVoiceVolume: " + maxVoiceVolume);
    }

    private void stopSound() {
        // Matches playSound: on MTK nothing played and no volumes were saved.
        if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            return;
        }
        Log.i(TAG, "stopSound");
        try {
            restoreVolume();
            // Volume is restored before stop, so it is put back even when stop throws.
            mMediaPlayer.stop();
        } catch (IllegalStateException e) {
            Log.i(TAG, e.getMessage());
            if (mMediaPlayer != null) {
                // A player in a state where stop is not allowed is released and the test ends with
                // result 18.
                mMediaPlayer.release();
                setResult(18);
                ReceiverAgingActivity.this.finish();
            }
        }
    }
}
