/*
 * Plays a bundled looping video on a full-screen surface at the configured volume, and passes when
 * the configured countdown ends; any player error or setup exception fails the item. Surface
 * creation builds a player, and playback starts only once the player is prepared and has reported
 * a non-zero video size. The first time both hold, the countdown starts. Pausing or destroying
 * releases the player and resets the gate flags, so a later surface creation starts over without
 * starting the countdown again.
 */
package com.oplus.engineermode.aging.agingcase.foreground;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.setting.VideoAgingSetting;
import com.oplus.engineermode.utils.Log;

import java.util.Locale;

/**
 * video aging test running in foreground.
 */
public class VideoAgingCase extends AgingCaseBase
                            implements SurfaceHolder.Callback, MediaPlayer.OnCompletionListener,
                            MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener {
    private SurfaceHolder mSurfaceHolder;
    private MediaPlayer mMediaPlayer;
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Gate flags: startVideoPlayback runs only when both are true, from whichever of onPrepared
     * and onVideoSizeChanged arrives second; doCleanUp resets both.
     */
    private boolean mIsVideoSizeKnown = false;
    private boolean mIsVideoReadyToBePlayed = false;
    /**
     * Volume in percent; playVideo divides it by 100 to get MediaPlayer's 0.0 to 1.0 gain.
     */
    private int mVideoAgingVolume;
    private int mVideoAgingDuration;
    /**
     * Set once the countdown has started and never reset, so recreating the player after a pause
     * does not start a second countdown.
     */
    private boolean mIsSetAgingDuration = false;
    private SurfaceView videoView;

    private static final String TAG = "VideoAgingCase";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_full_aging_layout);
        videoView = findViewById(R.id.video_view);
        mSurfaceHolder = videoView.getHolder();
        mSurfaceHolder.addCallback(this);
    }

    @Override
    protected void initAgingSetting() {
        mVideoAgingVolume = VideoAgingSetting.getInstance().getVideoAgingVolume(getAgingItemSetting());
        mVideoAgingDuration = VideoAgingSetting.getInstance().getVideoAgingDuration(getAgingItemSetting());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void handleLaunchRequest(String lastbootStatus) {
        super.handleLaunchRequest(lastbootStatus);
    }

    /**
     * Called when the countdown started in onPrepared or onVideoSizeChanged runs out; playing
     * through the whole duration is a pass.
     */
    @Override
    protected void onAgingTimesUp() {
        onAgingPass();
    }

    @Override
    protected String getAgingItemName() {
        return VideoAgingSetting.getInstance().getAgingItemName();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        Log.d(TAG, "onCompletion called");
        // media player will be release in OnPause method,here do not call mMediaPlayer.stop(),
        // otherwise InvalidStateException will be reported when call release again in OnPause
    }

    /**
     * Releases the player and fails the item; returning true marks the error as handled, so
     * MediaPlayer does not also call onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        String errorMsg = String.format(Locale.US, "onError what=%d, extra=%d", what, extra);
        Log.v(TAG, errorMsg);
        releaseMediaPlayer();
        doCleanUp();
        onAgingFail();
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mediaplayer) {
        Log.d(TAG, "onPrepared called");
        mIsVideoReadyToBePlayed = true;
        if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
            if (!mIsSetAgingDuration) {
                mIsSetAgingDuration = true;
                startCountDown(mVideoAgingDuration);
            }
            startVideoPlayback();
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        Log.v(TAG, "onVideoSizeChanged called");
        // A zero dimension leaves the size unknown, so playback keeps waiting for a valid report.
        if (width == 0 || height == 0) {
            Log.e(TAG, "invalid video width(" + width + ") or height(" + height + ")");
            return;
        }
        mIsVideoSizeKnown = true;
        mVideoWidth = width;
        mVideoHeight = height;
        if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
            if (!mIsSetAgingDuration) {
                mIsSetAgingDuration = true;
                startCountDown(mVideoAgingDuration);
            }
            startVideoPlayback();
        }
    }

    /**
     * Each new surface builds a player bound to it; onPause released the previous one.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i(TAG, "surfaceCreated");
        playVideo();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i(TAG, "surfaceChanged width=" + width + ", height=" + height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i(TAG, "surfaceDestroyed");
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        // Released before super so no player outlives the visible surface; doCleanUp then resets
        // the gates for the next player.
        releaseMediaPlayer();
        doCleanUp();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        releaseMediaPlayer();
        doCleanUp();
        super.onDestroy();
    }

    private void playVideo() {
        Log.i(TAG, "playVideo");
        // Clears the gate flags first, so flags left by an earlier player cannot let
        // startVideoPlayback run before the new one reports.
        doCleanUp();
        try {
            // MediaPlayer.create returns null on failure, which shows up as an exception in the
            // calls that follow and ends in the catch block.
            mMediaPlayer = MediaPlayer.create(this, R.raw.aging_video);
            mMediaPlayer.setDisplay(mSurfaceHolder);
            mMediaPlayer.setLooping(true);
            // Example: a setting of 50 gives 0.5 on both channels; the float cast avoids integer
            // division, which would give 0.
            float audioVolume = (float)mVideoAgingVolume/100;
            mMediaPlayer.setVolume(audioVolume, audioVolume);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            mMediaPlayer.setOnErrorListener(this);
            AudioAttributes audioAttris = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setAllowedCapturePolicy(AudioAttributes.ALLOW_CAPTURE_BY_ALL)
                    .build();
            mMediaPlayer.setAudioAttributes(audioAttris);
        } catch (Exception e) {
            Log.i(TAG, e.getMessage() );
            Log.e(TAG, "playVideo exception caught : " + e.getMessage());
            releaseMediaPlayer();
            onAgingFail();
        }
    }

    /**
     * Nulling after release makes repeat calls from onError, onPause and onDestroy no-ops.
     */
    private void releaseMediaPlayer() {
        Log.i(TAG, "releaseMediaPlayer");
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Leaves mIsSetAgingDuration alone, so the countdown is not started again.
     */
    private void doCleanUp() {
        Log.i(TAG, "doCleanUp");
        mVideoWidth = 0;
        mVideoHeight = 0;
        mIsVideoReadyToBePlayed = false;
        mIsVideoSizeKnown = false;
    }

    private void startVideoPlayback() {
        Log.v(TAG, "startVideoPlayback");
        // Sizes the surface buffer to the reported video size; it is reached only after
        // onVideoSizeChanged has stored non-zero values.
        mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

}
