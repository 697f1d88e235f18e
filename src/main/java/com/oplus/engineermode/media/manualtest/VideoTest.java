/*
 * Plays the video named by the launching intent's data URI in a fullscreen, landscape window with
 * no title bar. Each resume saves the current music-stream volume, raises it to the maximum and
 * starts playback; each pause writes the saved volume back and stops playback. When the player
 * reports completion the activity finishes, and on error it shows a message first.
 */
package com.oplus.engineermode.media.manualtest;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.oplus.engineermode.R;
import com.oplus.engineermode.media.base.VideoPlayer;
import com.oplus.engineermode.util.MessageCenter;

public class VideoTest extends Activity implements VideoPlayer.Callback {
    private boolean mRunning = false;
    private VideoPlayer mVideoPlayer;
    private AudioManager mAudioManager;
    /**
     * The value -1 means no volume is saved; restoreVolume writes back only a real captured level,
     * then resets to -1 so a later pause cannot reapply a stale value.
     */
    private int mStreamVolume = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        setTitle(R.string.video_play_title);
        setContentView(R.layout.video_player);
        mVideoPlayer = (VideoPlayer) findViewById(R.id.videoPlayer);
        mVideoPlayer.setCallback(this);
        mAudioManager =(AudioManager) getSystemService(AUDIO_SERVICE);
    }

    private void startPlay() {
        if (!mRunning) {
            mVideoPlayer.start();
            mRunning = true;
        }
    }

    private void stopPlay() {
        if (mRunning) {
            mVideoPlayer.stopPlayback();
            mRunning = false;
        }
    }

    @Override
    public void onComplete() {
        // Clearing the flag here makes the stopPlay in the following onPause skip stopPlayback.
        mRunning = false;
        finish();
    }

    @Override
    public void onError() {
        MessageCenter.showLongMessage(VideoTest.this, R.string.video_play_fail_file_may_not_exist);
        mRunning = false;
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        restoreVolume();
        stopPlay();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Captured before maximizing, so a level of 7 out of 15 is saved, 15 is set, and 7 is
        // restored in onPause.
        mStreamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        setVolumeToMax();
        Intent intent = getIntent();
        // The URI is applied again on every resume because onPause stopped playback.
        mVideoPlayer.setVideoURI(intent.getData());
        startPlay();
    }

    private void setVolumeToMax() {
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
    }

    private void restoreVolume() {
        if (mStreamVolume != -1) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mStreamVolume, 0);
            mStreamVolume = -1;
        }
    }
}
