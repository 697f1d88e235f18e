/*
 * Shows a full-screen overlay that loops a test video from the engineer resource directory on a
 * SurfaceView, with a quit button drawn on top, and reports progress to an OnStateChangedListener.
 * Building the view with the single-argument constructor saves the current brightness mode and
 * level, then forces manual mode at twice the twenty-percent level. surfaceDestroyed restores the
 * saved settings and frees the player, and the next surfaceCreated applies the test brightness
 * again. surfaceCreated creates and prepares the player; a missing file or a failure during
 * preparation or playback reports onResult(false). Playback starts only when startTest is called
 * while the view is attached.
 */
package com.oplus.engineermode.display.lcd.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.oplus.engineermode.ui.FloatRelativeLayout;
import com.oplus.engineermode.utils.EngineerEnvironment;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.display.R;
import com.oplus.engineermode.display.sdk.constants.BacklightManager;
import com.oplus.engineermode.display.util.DisplayUtil;

import java.io.File;
import java.util.Locale;

@SuppressLint("ViewConstructor")
public class BlurredScreenDetectFloatView extends FloatRelativeLayout implements
        SurfaceHolder.Callback, OnCompletionListener, OnPreparedListener,
        OnVideoSizeChangedListener, OnErrorListener {

    private static final String TAG = "BlurredScreenDetectFloatView";

    /**
     * Resolved once when the class loads, but surfaceCreated checks that it exists on each surface
     * creation, so a file added later is still found.
     */
    private static final File PIXEL_WORKS_TEST_GAME_MEMC_FILE =
            new File(EngineerEnvironment.getEngineerResDir(), "MEMC_SDR2HDR_Test_30fps.mp4");

    private SurfaceHolder mSurfaceHolder;
    private MediaPlayer mMediaPlayer;

    private BacklightManager lightsManager;
    /**
     * Holds the mode read before the test settings were applied; resetBrightnessAndMode puts it
     * back.
     */
    private int currentBrightnessMode;
    private int currentBrightness;
    /**
     * Set true once the surface is destroyed and brightness restored, so the next surfaceCreated
     * knows to apply the test brightness again.
     */
    private boolean mBrightnessRestored;

    public void setStateChangedListener(OnStateChangedListener onStateChangedListener) {
        mOnStateChangedListener = onStateChangedListener;
    }

    public interface OnStateChangedListener {
        void onQuit();

        void onResult(boolean isPass);

        void onReady();
    }

    /**
     * May stay null; every callback checks it before use.
     */
    private BlurredScreenDetectFloatView.OnStateChangedListener mOnStateChangedListener;

    /**
     * Unlike the single-argument constructor, this one and the next add no surface or button and
     * leave brightness untouched, so mSurfaceHolder stays null.
     */
    public BlurredScreenDetectFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurredScreenDetectFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BlurredScreenDetectFloatView(Context context){
        super(context);

        // The surface fills the parent, and its holder callbacks drive the player's lifecycle.
        SurfaceView surfaceView = new SurfaceView(context);
        RelativeLayout.LayoutParams surfaceLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        surfaceLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        surfaceLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(surfaceView, surfaceLayoutParams);
        mSurfaceHolder = surfaceView.getHolder();
        mSurfaceHolder.addCallback(this);

        Button quitButton = new Button(context);
        quitButton.setTextSize(30);
        quitButton.setBackgroundResource(R.drawable.btn_quit_selector);
        quitButton.setTextColor(Color.WHITE);
        quitButton.setPadding(0,0,0,0);
        quitButton.setText(R.string.quit_pixel_works_test);
        quitButton.setOnClickListener(v -> {
            Log.i(TAG, "quit btn click");
            if (mOnStateChangedListener != null) {
                mOnStateChangedListener.onQuit();
            }
        });
        RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonLayoutParams.bottomMargin = DisplayUtil.dp2px(context, 6f) + 100;
        buttonLayoutParams.rightMargin = 100;
        addView(quitButton, buttonLayoutParams);
        // The SurfaceView was added first, so this keeps the button drawn above the video.
        quitButton.bringToFront();
        // Brightness is changed at construction, before any surface exists.
        setBrightnessAndMode();
    }

    /**
     * Reads the current mode and level before changing anything, so that resetBrightnessAndMode
     * can restore them. It switches to manual mode only when another mode is active, then sets the
     * level to twice the twenty-percent level.
     */
    private void setBrightnessAndMode(){
        lightsManager = new BacklightManager(getContext());
        currentBrightnessMode = BacklightManager.getLcdBrightnessMode(getContext());
        currentBrightness = lightsManager.getLcdBackLightBrightness(getContext());
        if(currentBrightnessMode != Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL){
            BacklightManager.setLcdBrightnessMode(getContext(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }
        lightsManager.setLcdBackLightBrightness(
                getContext(), lightsManager.getTwentyPercentBrightnessLevel() * 2);
    }

    /**
     * Restores the level first, then sets the mode only if it differs from the one now in effect.
     */
    private void resetBrightnessAndMode(){
        lightsManager.setLcdBackLightBrightness(getContext(), currentBrightness);
        if(currentBrightnessMode != BacklightManager.getLcdBrightnessMode(getContext())){
            BacklightManager.setLcdBrightnessMode(getContext(), currentBrightnessMode);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i(TAG, "surfaceCreated");
        holder.addCallback(this);
        // Covers a surface recreated after surfaceDestroyed has restored the user's brightness;
        // setBrightnessAndMode re-reads those restored values before applying the test level
        // again.
        if (mBrightnessRestored) {
            mBrightnessRestored = false;
            setBrightnessAndMode();
        }
        try {
            // A player is built only when none exists; surfaceDestroyed nulls the field, so a
            // recreated surface gets a new player.
            if (mMediaPlayer == null) {
                if (PIXEL_WORKS_TEST_GAME_MEMC_FILE.exists()) {
                    prepareVideo(PIXEL_WORKS_TEST_GAME_MEMC_FILE.getAbsolutePath());
                } else {
                    Log.e(TAG, "test video not found");
                    if (mOnStateChangedListener != null) {
                        mOnStateChangedListener.onResult(false);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "play video failed", e);
            if (mOnStateChangedListener != null) {
                mOnStateChangedListener.onResult(false);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i(TAG, "surfaceChanged width=" + width + ", height=" + height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Brightness is restored before the player is released, and the flag makes a later
        // surfaceCreated reapply the test settings.
        resetBrightnessAndMode();
        mBrightnessRestored = true;
        Log.i(TAG, "surfaceDestroyed");
        releaseMediaPlayer();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, "onCompletion called");
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d(TAG, "onPrepared called");
        if (mOnStateChangedListener != null) {
            mOnStateChangedListener.onReady();
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        Log.v(TAG, "onVideoSizeChanged called");
        // Zero sizes are ignored, so the holder keeps whatever fixed size it had before.
        if (width == 0 || height == 0) {
            Log.e(TAG, "invalid video width(" + width + ") or height(" + height + ")");
            return;
        }
        // Sizes the surface buffer to the video, while the view's layout params stay match-parent.
        mSurfaceHolder.setFixedSize(width, height);
    }

    private void prepareVideo(String videoPath) {
        Log.i(TAG, "prepareVideo videoPath = " + videoPath);
        // prepare() is synchronous and either returns once the player is ready or throws. Any
        // exception in this block releases the player and reports a failed result.
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(videoPath);
            mMediaPlayer.setDisplay(mSurfaceHolder);
            // Looping keeps the clip repeating until the surface is destroyed or an error occurs.
            mMediaPlayer.setLooping(true);
            mMediaPlayer.setVolume(1.0f,1.0f);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.prepare();
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            mMediaPlayer.setOnErrorListener(this);
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
            Log.i(TAG, "playVideo exception caught : " + e.getMessage());
            releaseMediaPlayer();
            if (mOnStateChangedListener != null) {
                mOnStateChangedListener.onResult(false);
            }
        }
    }

    /**
     * The null check makes repeated calls harmless, for example onError followed by
     * surfaceDestroyed.
     */
    private void releaseMediaPlayer() {
        Log.i(TAG, "releaseMediaPlayer");
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void startVideoPlayback() {
        Log.v(TAG, "startVideoPlayback");
        if (mMediaPlayer != null) {
            // Rewinding means each start begins from the first frame, even if the player had
            // already been started.
            mMediaPlayer.seekTo(0);
            mMediaPlayer.start();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.v(TAG, String.format(Locale.US, "onError what=%d, extra=%d", what, extra));
        releaseMediaPlayer();
        if (mOnStateChangedListener != null) {
            mOnStateChangedListener.onResult(false);
        }
        return true;
    }

    /**
     * Does nothing if the view is detached or no player exists.
     */
    public void startTest() {
        if (isAttachedToWindow()) {
            startVideoPlayback();
        }
    }
}
