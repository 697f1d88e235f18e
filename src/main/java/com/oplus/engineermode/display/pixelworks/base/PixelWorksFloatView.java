/*
 * Runs an on-device display self-test: a floating layout plays a looping test clip on a
 * SurfaceView while an AsyncTask drives IrisConfigure set and get calls. Those calls switch the
 * display chip into PT mode, turn features such as MEMC, SDR2HDR and SR on, read back their
 * status, turn them off again and return to ABYPASS. The one-argument constructor builds the views
 * and registers for surface callbacks, surfaceCreated picks a clip and prepares the MediaPlayer,
 * onPrepared enables the start button, and startTest runs the chip steps. The player field is
 * shared by the UI callbacks and the background task, which reads it without locking and copes
 * with it turning null. Progress strings and the final verdict go to a TextView and to an optional
 * OnStateChangedListener.
 */
package com.oplus.engineermode.display.pixelworks.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.core.sdk.utils.PathPolicyUtils;
import com.oplus.engineermode.display.sdk.IrisConfigure;
import com.oplus.engineermode.display.sdk.LcdRefreshRateManager;
import com.oplus.engineermode.display.sdk.OplusDisplayFeature;
import com.oplus.engineermode.display.util.DisplayUtil;
import com.oplus.engineermode.ui.FloatRelativeLayout;
import com.oplus.engineermode.utils.EngineerEnvironment;
import com.oplus.engineermode.utils.Log;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

/**
 * Acts as its own surface, completion, prepared, size and error listener, so every player and
 * surface event lands on this one object and shares its fields.
 */
public class PixelWorksFloatView extends FloatRelativeLayout implements SurfaceHolder.Callback,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener {
    private static final String TAG = "PixelWorksFloatView";
    /**
     * Resolved once when the class loads. When this file exists it wins over every packaged clip,
     * but it is only considered on devices without game MEMC support.
     */
    private static final File PIXEL_WORKS_TEST_VIDEO_EXTERNAL_FILE =
            new File(EngineerEnvironment.getExternalFilesDir("lcd"), "pixel_works_test.mp4");
    /**
     * Looked up through PathPolicyUtils under /res/engineermode/. It is used only without game
     * MEMC support, and only when the external file is absent.
     */
    private static final String PIXEL_WORKS_TEST_VIDEO_FILE_NAME = "MEMC_SDR2HDR_Test_24fps.mp4";
    /**
     * Chosen for game MEMC devices outside the temp test, unless the device is X7p and the 60fps
     * clip exists, in which case the 60fps clip is used.
     */
    private static final String PIXEL_WORKS_TEST_GAME_MEMC_FILE_NAME = "MEMC_SDR2HDR_Test_30fps.mp4";
    /**
     * Chosen only on game MEMC devices that run the temp test or are X7p. If it is missing during
     * the temp test, no clip is used at all, because the 30fps fallback is ruled out there.
     */
    private static final String PIXEL_WORKS_TEST_GAME_MEMC_FILE_NAME_60FPS = "MEMC_SDR2HDR_Test_60fps.mp4";
    /**
     * Failure texts shared by several branches. The numbers in them are the decimal id and
     * arguments passed to IrisConfigure, for example 13 for the 0x0d MEMC status read and 267 for
     * id 0x10b.
     */
    private static final String CHECK_MEMC_FAIL = "check MEMC irisConfig 13 0 fail";
    private static final String MEMC_FAIL_ERR = "MEMC enable fail, err= ";
    private static final String ENABLE_SDR2HDR_FAIL = "enable SDR2HDR irisConfig 267 2 3 1 fail";
    private static final String CHECK_SDR2HDR_FAIL = "check SDR2HDR irisConfig 267 0 fail";
    private static final String SDR2HDR_FAIL_ERR = "SDR2HDR enable fail, err= ";
    private static final String ENABLE_SDR2HDR_DONE = "enable SDR2HDR done";
    private static final String DISABLE_SDR2HDR_FAIL = "disable SDR2HDR irisConfig 267 2 3 0 fail";
    private static final String DISABLE_SDR2HDR_DONE = "disable SDR2HDR done";
    /**
     * Set only in prepareVideo and nulled in releaseMediaPlayer, both on the UI thread. Readers
     * null-check it, and the background wait loop copies it to a local first.
     */
    private MediaPlayer mMediaPlayer;
    private SurfaceHolder mSurfaceHolder;
    private OnStateChangedListener mOnStateChangedListener;
    private Button mStartBtn;
    private TextView mResultTv;
    private Button mQuitBtn;
    /**
     * Selects the temp-test flow in the X7 branch and also steers clip selection in
     * surfaceCreated. It starts from DisplayUtil.useNewPixelWorksTest() and can be overridden
     * through setTempTest.
     */
    private boolean mIsTempTest;
    /**
     * Read once when the view is created. The flags decide which doInBackground branch runs,
     * checked in this order: no game MEMC, X7, X7p, Qualcomm X5, then the generic X5 path.
     */
    private boolean mGameMEMCSupport = OplusDisplayFeature.isPixelWorksGameMEMCSupport();
    private boolean mX7PixelWorks = OplusDisplayFeature.isX7PixelWorksSupport();
    private boolean mX7pPixelWorks = OplusDisplayFeature.isX7pPixelWorksSupport();
    private boolean mQualcommX5PixelWorks = OplusDisplayFeature.isQualcommX5PixelWorksSupport();

    /**
     * onReady follows a prepared player. onResult(false) can come from a missing clip, a prepare
     * failure, a player error or the test itself, so a listener may see it more than once.
     * onResult(true) only comes from a passing test run.
     */
    public interface OnStateChangedListener {
        void onReady();

        void onResult(boolean result);

        void onQuit();
    }

    /**
     * Builds the whole UI in code: a full-screen SurfaceView, with start, quit and result controls
     * layered over it. Registering this view as the holder callback is what starts clip loading,
     * because surfaceCreated prepares the player.
     */
    public PixelWorksFloatView(Context context) {
        super(context);
        mIsTempTest = DisplayUtil.useNewPixelWorksTest();
        SurfaceView surfaceView = new SurfaceView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(surfaceView, layoutParams);
        mSurfaceHolder = surfaceView.getHolder();
        // Without this callback no clip is ever prepared, so the start button is never enabled.
        mSurfaceHolder.addCallback(this);

        mStartBtn = new Button(context);
        mStartBtn.setTextSize(30);
        mStartBtn.setText(R.string.start_test);
        mStartBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "start btn click");
                startTest();
            }
        });
        // Only onPrepared or the end of a test run enables it again, so a test can't be started
        // before a clip has been prepared.
        mStartBtn.setEnabled(false);
        RelativeLayout.LayoutParams startLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        startLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        startLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        startLayoutParams.bottomMargin = 100;
        addView(mStartBtn, startLayoutParams);
        // bringToFront moves the button to the end of the child order, so it draws after the
        // SurfaceView that was added first.
        mStartBtn.bringToFront();

        mQuitBtn = new Button(context);
        mQuitBtn.setTextSize(30);
        mQuitBtn.setBackgroundResource(R.drawable.btn_quit_selector);
        mQuitBtn.setTextColor(Color.WHITE);
        mQuitBtn.setPadding(0, 0, 0, 0);
        mQuitBtn.setText(R.string.quit_pixel_works_test);
        mQuitBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "quit btn click");
                // The view does nothing itself on quit. Tearing down is left to the listener, so
                // with no listener set the button has no effect.
                if (mOnStateChangedListener != null) {
                    mOnStateChangedListener.onQuit();
                }
            }
        });
        RelativeLayout.LayoutParams quitLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        quitLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        quitLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The bottom margin mixes 100 raw pixels with 6dp converted by DisplayUtil.dp2px, which
        // lifts the quit button slightly above the start button's 100px margin.
        quitLayoutParams.bottomMargin = 100 + DisplayUtil.dp2px(context, (float) 6.0);
        quitLayoutParams.rightMargin = 100;
        addView(mQuitBtn, quitLayoutParams);
        mQuitBtn.bringToFront();

        mResultTv = new TextView(context);
        mResultTv.setTextSize(30);
        // Hidden until a failure message, a progress string or a verdict needs to be shown.
        mResultTv.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams resLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        resLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        resLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        resLayoutParams.topMargin = 50;
        addView(mResultTv, resLayoutParams);
        mResultTv.bringToFront();
    }

    /**
     * Unlike the one-argument constructor, this creates no child views and registers no surface
     * callback. mStartBtn, mResultTv, mQuitBtn and mSurfaceHolder stay null, and mIsTempTest stays
     * false unless setTempTest is called.
     */
    public PixelWorksFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PixelWorksFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i(TAG, "surfaceCreated");
        holder.addCallback(this);
        try {
            if (mMediaPlayer == null) {
                File videoFile = PathPolicyUtils.getCfgTopPriorityFile(PIXEL_WORKS_TEST_VIDEO_FILE_NAME, "/res/engineermode/");
                File gameMemcVideoFile = PathPolicyUtils.getCfgTopPriorityFile(PIXEL_WORKS_TEST_GAME_MEMC_FILE_NAME, "/res/engineermode/");
                File gameMemc60FpsVideoFile = PathPolicyUtils.getCfgTopPriorityFile(PIXEL_WORKS_TEST_GAME_MEMC_FILE_NAME_60FPS, "/res/engineermode/");
                // Both of the first two checks require game MEMC to be unsupported, so game MEMC
                // devices always skip straight to the third test.
                if (!mGameMEMCSupport && PIXEL_WORKS_TEST_VIDEO_EXTERNAL_FILE.exists()) {
                    prepareVideo(PIXEL_WORKS_TEST_VIDEO_EXTERNAL_FILE.getAbsolutePath());
                } else if (!mGameMEMCSupport && videoFile != null && videoFile.exists()) {
                    prepareVideo(videoFile.getAbsolutePath());
                } else if ((!mIsTempTest && !mX7pPixelWorks) || !mGameMEMCSupport || gameMemc60FpsVideoFile == null || !gameMemc60FpsVideoFile.exists()) {
                    // The 30fps clip is never used during the temp test. A temp-test device
                    // without the 60fps clip therefore reports the clip as missing.
                    if (!mIsTempTest && mGameMEMCSupport && gameMemcVideoFile != null && gameMemcVideoFile.exists()) {
                        prepareVideo(gameMemcVideoFile.getAbsolutePath());
                    } else {
                        Log.e(TAG, "test video not found");
                        if (mResultTv != null) {
                            mResultTv.setText(R.string.pixel_work_video_not_found);
                            mResultTv.setVisibility(View.VISIBLE);
                            mResultTv.setTextColor(Color.RED);
                        }
                        if (mOnStateChangedListener != null) {
                            mOnStateChangedListener.onResult(false);
                        }
                    }
                } else {
                    prepareVideo(gameMemc60FpsVideoFile.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            // prepareVideo catches its own errors, so this mostly covers failures from the
            // PathPolicyUtils lookups and file checks. The UI reports them with the IIris access
            // string in red.
            Log.e(TAG, "Access IIris failed", e);
            if (mResultTv != null) {
                mResultTv.setText(R.string.pixel_work_access_iiris_fail);
                mResultTv.setVisibility(View.VISIBLE);
                mResultTv.setTextColor(Color.RED);
            }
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
        if (mStartBtn != null && isAttachedToWindow()) {
            mStartBtn.setEnabled(true);
        }
        if (mOnStateChangedListener != null) {
            mOnStateChangedListener.onReady();
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        Log.v(TAG, "onVideoSizeChanged called");
        if (width == 0 || height == 0) {
            Log.e(TAG, "invalid video width(" + width + ") or height(" + height + ")");
            return;
        }
        mSurfaceHolder.setFixedSize(width, height);
    }

    /**
     * Prepares synchronously on the caller's thread and loops the clip. On any exception the
     * player is released and mMediaPlayer becomes null. The error is shown, onResult(false) is
     * reported to the listener and the start button stays disabled.
     */
    private void prepareVideo(String videoPath) {
        Log.i(TAG, "prepareVideo videoPath = " + videoPath);
        // A new player is made on every call. The only caller runs this when mMediaPlayer is null,
        // so no earlier player is dropped.
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(videoPath);
            // The holder's surface exists at this point, because this runs from surfaceCreated.
            mMediaPlayer.setDisplay(mSurfaceHolder);
            mMediaPlayer.setLooping(true);
            mMediaPlayer.setVolume(1.0f, 1.0f);
            // prepare() blocks the UI thread until the clip is ready. The listeners are attached
            // only after it returns.
            mMediaPlayer.prepare();
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
            Log.i(TAG, "playVideo exception caught : " + e.getMessage());
            // Releases the half-built player so that mMediaPlayer is null again. The start button,
            // playback and the test's wait loop all check for null.
            releaseMediaPlayer();
            if (mResultTv != null) {
                mResultTv.setText("playVideo exception caught : " + e.getMessage());
                mResultTv.setVisibility(View.VISIBLE);
                mResultTv.setTextColor(Color.RED);
            }
            if (mOnStateChangedListener != null) {
                mOnStateChangedListener.onResult(false);
            }
        }
    }

    /**
     * Calling this twice is harmless: the second call finds null and does nothing. Nulling the
     * field after release keeps other paths from touching a released player.
     */
    private void releaseMediaPlayer() {
        Log.i(TAG, "releaseMediaPlayer");
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Rewinds the clip to its first frame for each test. With no player (never prepared, errored
     * or released) this does nothing, and the test's wait loop then stops on its first pass.
     */
    private void startVideoPlayback() {
        Log.v(TAG, "startVideoPlayback");
        if (mMediaPlayer != null) {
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
     * Runs the chip test once on an AsyncTask. onPreExecute restarts the clip on the UI thread,
     * doInBackground waits for playback and then walks the device branch, and onPostExecute
     * restores bypass, shows the verdict and notifies the listener. It does nothing while
     * detached; the start button is disabled for the run and re-enabled when it ends.
     */
    public void startTest() {
        if (!isAttachedToWindow()) {
            return;
        }
        if (mResultTv != null) {
            // Hides the previous verdict so that only this run's progress is shown.
            mResultTv.setVisibility(INVISIBLE);
        }
        mStartBtn.setEnabled(false);
        // The anonymous task holds a reference to this view, hence the suppressed lint warning.
        // The reference stays local to this method, so nothing else in the class can cancel the
        // task.
        @SuppressLint("StaticFieldLeak")
        AsyncTask<Void, String, Boolean> testTask = new AsyncTask<Void, String, Boolean>() {
            // Set when a branch turns ADFR off and locks 120Hz. onPostExecute uses it to undo that
            // lock when the run fails before the branch has restored it.
            private boolean mAdfrDisabled;

            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before the background work starts, so the player is
                // already seeking and playing when the wait loop first polls it.
                startVideoPlayback();
                super.onPreExecute();
            }

            @SuppressLint("LongLogTag")
            @Override
            protected Boolean doInBackground(Void... params) {
                // Wall-clock start of the one-second window for playback to begin.
                long startMillis = System.currentTimeMillis();
                while (true) {
                    // Copied to a local on each pass because the UI thread may null the field. A
                    // null player, or one already released (IllegalStateException), ends the wait
                    // without failing the run, and the chip steps below still run.
                    MediaPlayer player = mMediaPlayer;
                    if (player == null) {
                        break;
                    }

                    long duration;
                    long current;
                    try {
                        duration = player.getDuration();
                        current = player.getCurrentPosition();
                    } catch (IllegalStateException e) {
                        break;
                    }
                    Log.i(TAG, String.format(Locale.US, "doInBackground duration = %d, current = %d",
                            duration, current));
                    // For a positive duration this reduces to current * 100 > 60, so any position
                    // of 1ms or more ends the wait. For example, duration 10000 and current 1 give
                    // 0.01 > 0.006.
                    if (current * 100f / duration > 60f / duration) {
                        break;
                    }

                    // With 200ms sleeps this allows about five or six polls before the run fails
                    // with "wait for video fail".
                    if (System.currentTimeMillis() - startMillis > 1000) { // wait at most 1s for playback
                        publishProgress("wait for video fail");
                        return false;
                    }
                    SystemClock.sleep(200);
                }

                // Branch order matters. A device without game MEMC support takes this path
                // whatever the chip flags say. The X7, X7p and Qualcomm X5 branches are reached
                // only with game MEMC support.
                if (!mGameMEMCSupport) {
                    Log.d(TAG, "enter not GameMEMCSupport!");
                    int[] iValue = new int[2];
                    int[] result = new int[1];
                    String model;

                    //Check Current Mode
                    if (IrisConfigure.irisConfigureGet(56, result, 0) != 0) {
                        publishProgress("check PT mode irisConfig 56 0 fail");
                        return false;
                    }

                    // Id 56 (0x38) holds the mode: a read of 1 is logged as ABYPASS and anything
                    // else as PT. The steps below need PT, so ABYPASS is switched off first; any
                    // other value skips the write.
                    if (result[0] == 1) {
                        model = "ABYPASS";
                    } else {
                        model = "PT";
                    }
                    Log.d(TAG, "result value :" + result[0] + ", Current mode : " + model);
                    if (result[0] == 1) {
                        result[0] = 0;
                        int ret = IrisConfigure.irisConfigureSet(56, result, 1);
                        // The sleep runs before the return code is checked, so the chip always
                        // gets 200ms to switch, even on the success path.
                        SystemClock.sleep(200);
                        if (ret != 0) {
                            publishProgress("change to PT mode irisConfig 56 1 0 fail");
                            return false;
                        }
                    }

                    // Id 0x69 takes an address and value pair, and 0x67 reads back one address
                    // into slot 0. The readback must be 0 for the Rx0 check to pass. Both words
                    // are passed as written.
                    iValue[0] = 0xf1800008;
                    iValue[1] = 0xffff3a9a;
                    if (IrisConfigure.irisConfigureSet(0x69, iValue, 2) != 0) {
                        publishProgress("irisConfig -write 0xf1800008 -value 0xffff3a9a fail");
                        return false;
                    }
                    SystemClock.sleep(200);

                    iValue[0] = 0xf1800004;
                    iValue[1] = 0x0;
                    if (IrisConfigure.irisConfigureGet(0x67, iValue, 1) != 0) {
                        publishProgress("irisConfig -read 0xf1800004 fail");
                        return false;
                    }
                    // Any nonzero readback fails the run, and the value is shown in the message.
                    if (iValue[0] != 0) {
                        publishProgress("check Rx0 fail err = " + iValue[0]);
                        return false;
                    }
                    publishProgress("check Rx0 done");

                    // SDR2HDR (id 267 = 0x10b) is switched on with {3, 1}, read back and then
                    // switched off with {3, 0}. The readback must equal 1.
                    if (IrisConfigure.irisConfigureSet(0x10b, new int[]{0x3, 0x1}, 2) != 0) {
                        publishProgress(ENABLE_SDR2HDR_FAIL);
                        return false;
                    }
                    SystemClock.sleep(200);

                    iValue[0] = 0x1;
                    iValue[1] = 0x0;
                    if (IrisConfigure.irisConfigureGet(0x10b, iValue, 0) != 0) {
                        publishProgress(CHECK_SDR2HDR_FAIL);
                        return false;
                    } else if (iValue[0] != 1) {
                        publishProgress(SDR2HDR_FAIL_ERR + iValue[0]);
                        return false;
                    }
                    publishProgress(ENABLE_SDR2HDR_DONE);

                    if (IrisConfigure.irisConfigureSet(0x10b, new int[]{0x3, 0x0}, 2) != 0) {
                        publishProgress(DISABLE_SDR2HDR_FAIL);
                        return false;
                    }
                    publishProgress(DISABLE_SDR2HDR_DONE);
                    SystemClock.sleep(200);

                    // MEMC (id 258 = 0x102) is enabled with three arguments and given 5s to
                    // engage. Its status (id 13 = 0x0d) is then read once, with no retry.
                    int[] memcValue = new int[]{10, 0, 0};
                    if (IrisConfigure.irisConfigureSet(0x102, memcValue, 3) != 0) { //enable MEMC
                        publishProgress("enable MEMC irisConfig 258 3 10 0 0 fail");
                        return false;
                    }
                    SystemClock.sleep(5000);

                    memcValue[0] = 0;
                    memcValue[1] = 0;
                    memcValue[2] = 0;
                    if (IrisConfigure.irisConfigureGet(0x0d, memcValue, 0) != 0) {
                        publishProgress(CHECK_MEMC_FAIL);
                        return false;
                    }

                    // Only the low four bits are compared. A status of 0x13 passes because 0x13 &
                    // 0xf is 3, while 0x12 gives 2 and fails, and the full value is shown.
                    if ((memcValue[0] & 0xf) != 0x03) {
                        publishProgress(MEMC_FAIL_ERR + memcValue[0]);
                        return false;
                    }
                    publishProgress("enable MEMC done");

                    // This branch leaves the chip in PT. The switch back to ABYPASS comes from
                    // switchToByPass in onPostExecute.
                    if (IrisConfigure.irisConfigureSet(0x102, new int[]{0, 0, 0}, 3) != 0) {
                        publishProgress("disable MEMC irisConfig 258 3 0 0 0 fail");
                        return false;
                    }
                    publishProgress("disable MEMC done");
                } else if (mX7PixelWorks) {
                    Log.d(TAG, "enter X7PixelWorks!");
                    // The normal X7 flow forces PT, then enables, verifies and disables MEMC,
                    // SDR2HDR and SR in turn, and ends by writing ABYPASS.
                    if (!mIsTempTest) {
                        Log.d(TAG, "enter normal test");
                        //Check Current Mode
                        int[] iValue = new int[1];
                        if (IrisConfigure.irisConfigureGet(0x38, iValue, 0) != 0) {
                            publishProgress("check PT mode irisConfig 56 1 0 fail");
                            return false;
                        }
                        String model;
                        if (iValue[0] == 1) {
                            model = "ABYPASS";
                        } else {
                            model = "PT";
                        }
                        Log.d(TAG, "result value :" + iValue[0] + ", Current mode : " + model);
                        if (iValue[0] == 1) {
                            iValue[0] = 0;
                            int ret = IrisConfigure.irisConfigureSet(0x38, iValue, 1);
                            SystemClock.sleep(200);
                            if (ret != 0) {
                                publishProgress("change to PT mode irisConfig 56 1 0 fail");
                                return false;
                            }
                        }

                        // The MEMC arguments go in as written; the failure text repeats them in
                        // decimal.
                        int[] memcMode = new int[]{40, -1, 1};
                        if (IrisConfigure.irisConfigureSet(0x102, memcMode, 3) != 0) {
                            publishProgress("enable MEMC irisConfig 258 3 40 -1 1 fail");
                            return false;
                        }
                        SystemClock.sleep(2000);

                        int j;
                        // Polls up to 10 times, 250ms apart, after a 2s settle, for a status of
                        // exactly 147. For example, a chip that first reports 147 on the third
                        // read passes after about 2000 + 2 × 250 = 2500ms.
                        for (j = 0; j < 10; j++) {
                            // The status slot is cleared before every read, so an unchanged array
                            // cannot repeat an earlier value.
                            memcMode[0] = 0;
                            if (IrisConfigure.irisConfigureGet(0x0d, memcMode, 0) != 0) {
                                publishProgress(CHECK_MEMC_FAIL);
                                return false;
                            }
                            if (memcMode[0] == 147) {
                                publishProgress("enable MEMC done");
                                break;
                            }
                            // The failure check comes before the sleep, so a tenth read that still
                            // isn't 147 fails at once without a final wait.
                            if (j == 9) {
                                publishProgress(MEMC_FAIL_ERR + memcMode[0]);
                                return false;
                            }
                            SystemClock.sleep(250);
                        }

                        // MEMC is switched off here with a single argument, unlike the
                        // three-argument {0, 0, 0} used in the non-game branch.
                        if (IrisConfigure.irisConfigureSet(0x102, new int[]{0}, 1) != 0) {
                            publishProgress("disable MEMC irisConfig 258 1 0 fail");
                            return false;
                        }
                        publishProgress("disable MEMC done");
                        SystemClock.sleep(200);

                        int[] sdr2hdrMode = new int[]{0x3, 0x1};
                        int ret = IrisConfigure.irisConfigureSet(0x10b, sdr2hdrMode, 2);
                        Log.d(TAG, "enable SDR2HDR result is " + ret);
                        if (ret != 0) {
                            publishProgress(ENABLE_SDR2HDR_FAIL);
                            return false;
                        }
                        SystemClock.sleep(200);

                        j = 0;
                        // The loop bound is 10, but the j == 4 check ends it sooner, so there are
                        // at most five reads 50ms apart. For example, reads of 0, 0, 0, 0, 0 fail
                        // at j = 4, and the last value appears in the message.
                        while (j < 10) {
                            sdr2hdrMode[0] = 0;
                            if (IrisConfigure.irisConfigureGet(0x10b, sdr2hdrMode, 0) != 0) {
                                publishProgress(CHECK_SDR2HDR_FAIL);
                                return false;
                            } else if (sdr2hdrMode[0] == 1) {
                                publishProgress(ENABLE_SDR2HDR_DONE);
                                break;
                            }
                            if (j == 4) {
                                publishProgress(SDR2HDR_FAIL_ERR + sdr2hdrMode[0]);
                                return false;
                            }
                            SystemClock.sleep(50);
                            j++;
                        }

                        if (IrisConfigure.irisConfigureSet(0x10b, new int[]{0x3, 0x0}, 2) != 0) {
                            publishProgress(DISABLE_SDR2HDR_FAIL);
                            return false;
                        }
                        publishProgress(DISABLE_SDR2HDR_DONE);
                        SystemClock.sleep(200);


                        // SR (id 273 = 0x111) is enabled with {1, 0}, read back once after 200ms
                        // and must report 1, then disabled with a single 0.
                        int[] srMode = new int[]{0x1, 0x0};
                        if (IrisConfigure.irisConfigureSet(0x111, srMode, 2) != 0) {
                            publishProgress("enable SR irisConfig 273 2 1 0 fail");
                            return false;
                        }
                        SystemClock.sleep(200);

                        srMode[0] = 0;
                        if (IrisConfigure.irisConfigureGet(0x111, srMode, 0) != 0) {
                            publishProgress("check SR irisConfig 273 0 fail");
                            return false;
                        } else if (srMode[0] != 1) {
                            publishProgress("SR enable fail, err= " + srMode[0]);
                            return false;
                        }
                        publishProgress("enable SR done");

                        if (IrisConfigure.irisConfigureSet(0x111, new int[]{0x0}, 1) != 0) {
                            publishProgress("disable SR irisConfig 273 1 0 fail");
                            return false;
                        }
                        publishProgress("disable SR done");

                        SystemClock.sleep(200);

                        // Restores ABYPASS. onPostExecute writes the same mode again, so bypass is
                        // attempted even when this write fails.
                        iValue[0] = 1;
                        ret = IrisConfigure.irisConfigureSet(0x38, iValue, 1);
                        SystemClock.sleep(200);
                        if (ret != 0) {
                            publishProgress("change to ABYPASS mode irisConfig 56 1 1 fail");
                            return false;
                        }
                        publishProgress("Change to ABYPASS mode successfully");
                    } else {
                        // The temp test runs at a locked 120Hz with ADFR off. mAdfrDisabled is set
                        // straight away, so any early return lets onPostExecute undo both.
                        Log.d(TAG, "enter temp test");
                        // disable adfr, lock 120hz
                        LcdRefreshRateManager.disableADFRState(true);
                        mAdfrDisabled = true;
                        SystemClock.sleep(50);
                        LcdRefreshRateManager.setLCMFrequency(getContext(), true, LcdRefreshRateManager.REFRESH_RATE_120HZ);
                        Log.d(TAG, "enter X7PixelWorks and switch PT mode!");
                        int[] iValue = new int[1];
                        iValue[0] = 0;
                        // PT is forced without first reading the current mode, unlike the normal
                        // flow.
                        int ret = IrisConfigure.irisConfigureSet(0x38, iValue, 1);
                        SystemClock.sleep(300);
                        if (ret != 0) {
                            publishProgress("change to PT mode irisConfig 56 1 0 fail");
                            return false;
                        }

                        // While the reported rate differs from 120Hz, 120Hz is requested again up
                        // to five times, 150ms apart. If it still differs at the sixth check (i ==
                        // 5), the run fails. A rate already at 120Hz skips the loop entirely.
                        for (int i = 0; i < 6 && LcdRefreshRateManager.getCurrentRefreshRate(getContext()) != LcdRefreshRateManager.DISPLAY_REFRESH_RATE_120HZ; ++i) {
                            if (i == 5) {
                                publishProgress("set refreshRate 120hz fail");
                                return false;
                            }
                            LcdRefreshRateManager.setLCMFrequency(getContext(), true, LcdRefreshRateManager.REFRESH_RATE_120HZ);
                            SystemClock.sleep(150);
                        }

                        // polling MEMC
                        int[] memcMode = new int[]{40, 0xFFFFFFFF, 1};
                        // Five OSD/MIF passes. Each pass writes 0 to id 116 (0x74) and polls id
                        // 117 (0x75). Only the first pass also enables MEMC, waits for status 147
                        // and settles for 500ms, and only the last pass also polls id 118 (0x76).
                        for (int i = 0; i < 5; ++i) {
                            iValue[0] = 0;
                            if (IrisConfigure.irisConfigureSet(0x74, iValue, 1) != 0) {
                                publishProgress("OSD/MIF irisConfig 116 1 0 fail");
                                return false;
                            }

                            if (0 == i) {
                                if (IrisConfigure.irisConfigureSet(0x102, memcMode, 3) != 0) {
                                    publishProgress("OSD/MIF irisConfig 258 3 40 -1 1 fail");
                                    return false;
                                }

                                for (int j = 0; j < 10; ++j) {
                                    iValue[0] = 0x00;
                                    if (IrisConfigure.irisConfigureGet(0x0d, iValue, 0) != 0) {
                                        publishProgress(CHECK_MEMC_FAIL);
                                        return false;
                                    }
                                    if (iValue[0] == 147) {
                                        break;
                                    }
                                    if (j == 9) {
                                        publishProgress(MEMC_FAIL_ERR + iValue[0]);
                                        return false;
                                    }
                                    SystemClock.sleep(250);
                                }
                                SystemClock.sleep(500);
                            }

                            // Id 117 must read 0 within four reads taken 100ms apart. A value of
                            // 0x10 fails at once, and any other nonzero value is retried until j
                            // == 3. Every failure here turns MEMC off and returns to bypass before
                            // the reason is published.
                            for (int j = 0; j < 4; ++j) {
                                iValue[0] = 0;
                                if (IrisConfigure.irisConfigureGet(0x75, iValue, 0) != 0) {
                                    publishProgress("OSD/MIF irisConfig 117 0 fail");
                                    return false;
                                }
                                if (0 == iValue[0]) {
                                    break;
                                } else {
                                    if ((0x10 == iValue[0]) || (3 == j)) {
                                        switchToPTFromMEMC();
                                        switchToByPass();
                                        publishProgress("OSD/MIF irisConfig 117 0 fail, err=" + iValue[0]);
                                        return false;
                                    }
                                    SystemClock.sleep(100);

                                }
                            }

                            if (4 == i) {
                                // Id 118 must also reach 0 within four reads. A value of 8 or more
                                // fails at once, and smaller nonzero values are retried. For
                                // example, 3, 3, 3, 3 fails on the fourth read, while 3 followed
                                // by 0 passes.
                                for (int j = 0; j < 4; ++j) {
                                    iValue[0] = 0;
                                    if (IrisConfigure.irisConfigureGet(0x76, iValue, 0) != 0) {
                                        publishProgress("OSD/MIF irisConfig 118 0 fail");
                                        return false;
                                    }
                                    if (0 == iValue[0]) {
                                        break;
                                    } else {
                                        if (iValue[0] >= 0x08) {
                                            switchToPTFromMEMC();
                                            switchToByPass();
                                            publishProgress("OSD/MIF irisConfig 118 0 fail, err=" + iValue[0]);
                                            return false;
                                        }

                                        if (j == 3) {
                                            switchToPTFromMEMC();
                                            switchToByPass();
                                            publishProgress("OSD/MIF loop 4 times irisConfig 118 0 fail, err=" + iValue[0]);
                                            return false;
                                        }
                                        SystemClock.sleep(100);
                                    }
                                }
                            }
                        }

                        // After the OSD/MIF passes, MEMC is turned off and the mode set to
                        // ABYPASS. It is switched back to PT just below, before the DPP APL stage.
                        iValue[0] = 0x00;
                        if (IrisConfigure.irisConfigureSet(0x102, iValue, 1) != 0) {
                            publishProgress("OSD/MIF irisConfig 258 1 0 fail");
                            return false;
                        }

                        iValue[0] = 0x01;
                        if (IrisConfigure.irisConfigureSet(0x38, iValue, 1) != 0) {
                            publishProgress("OSD/MIF irisConfig 56 1 1 fail");
                            return false;
                        }
                        SystemClock.sleep(200);

                        // DPP APL
                        int[] dppAplMode = new int[2];
                        // This bypass-then-PT toggle separates the two stages, and each write is
                        // given 200ms.
                        iValue[0] = 0;
                        if (IrisConfigure.irisConfigureSet(0x38, iValue, 1) != 0) {
                            publishProgress("OSD/MIF irisConfig 56 1 0 fail");
                            return false;
                        }
                        SystemClock.sleep(200);

                        iValue[0] = 0x00;
                        // DPP APL setup: id 515 (0x203) is set to 0 and id 175 (0xaf) to {0x10,
                        // 1}, then MEMC is enabled again with the same memcMode array. That array
                        // still holds {40, -1, 1}, because the polls above only wrote to iValue.
                        if (IrisConfigure.irisConfigureSet(0x0203, iValue, 1) != 0) {
                            publishProgress("DPP APL irisConfig 515 1 0 fail");
                            return false;
                        }
                        SystemClock.sleep(50);

                        dppAplMode[0] = 0x10;
                        dppAplMode[1] = 0x01;
                        if (IrisConfigure.irisConfigureSet(0xaf, dppAplMode, 2) != 0) {
                            publishProgress("DPP APL irisConfig 175 2 16 1 fail");
                            return false;
                        }
                        SystemClock.sleep(50);

                        if (IrisConfigure.irisConfigureSet(0x102, memcMode, 3) != 0) {
                            publishProgress("DPP APL irisConfig 258 3 40 -1 1 fail");
                            return false;
                        }

                        // Cleared only once, before the loop. Each read overwrites slot 0, so the
                        // check always sees the latest status.
                        iValue[0] = 0x00;
                        for (int j = 0; j < 10; ++j) {
                            if (IrisConfigure.irisConfigureGet(0x0d, iValue, 0) != 0) {
                                publishProgress(CHECK_MEMC_FAIL);
                                return false;
                            }
                            if (iValue[0] == 147) {
                                break;
                            }
                            if (j == 9) {
                                publishProgress(MEMC_FAIL_ERR + iValue[0]);
                                return false;
                            }
                            SystemClock.sleep(250);
                        }

                        // Runs exactly once. The counter only feeds the failure text, which then
                        // reads "in the 1 time".
                        for (int i = 0; i < 1; ++i) {
                            // Rewinds the clip and waits 1s, then sets id 97 (0x61) to 1 for a 10s
                            // window, sets it back to 0 and reads id 96 (0x60).
                            if (mMediaPlayer != null) {
                                mMediaPlayer.seekTo(0);
                            }
                            Log.d(TAG, "set video duration to 0");
                            SystemClock.sleep(1000);
                            iValue[0] = 0x01;
                            if (IrisConfigure.irisConfigureSet(0x61, iValue, 1) != 0) {
                                publishProgress("DPP APL irisConfig 97 1 1 fail");
                                return false;
                            }
                            SystemClock.sleep(10000);
                            iValue[0] = 0x00;
                            if (IrisConfigure.irisConfigureSet(0x61, iValue, 1) != 0) {
                                publishProgress("DPP APL irisConfig 97 1 0 fail");
                                return false;
                            }


                            iValue[0] = 0x00;
                            if (IrisConfigure.irisConfigureGet(0x60, iValue, 0) != 0) {
                                publishProgress("DPP APL irisConfig 96 0 fail");
                                return false;
                            }
                            // A nonzero result from id 96 undoes the DPP APL setup through
                            // cleanDppAplState before the failure is reported. A failed read
                            // returns without that cleanup, and onPostExecute still restores
                            // bypass.
                            if (iValue[0] != 0) {
                                cleanDppAplState();
                                publishProgress("DPP APL irisConfig 96 0 fail in the " + (i + 1) + " time, err=" + iValue[0]);
                                return false;
                            }
                            SystemClock.sleep(100);
                        }

                        // Tears down DPP APL in reverse order: MEMC off, 0xaf back to {0x10, 0}
                        // and 0x203 back to 1. A bypass-to-PT toggle follows, so the SDR2HDR step
                        // starts from PT.
                        iValue[0] = 0x00;
                        if (IrisConfigure.irisConfigureSet(0x102, iValue, 1) != 0) {
                            publishProgress("DPP APL irisConfig 258 1 0 fail");
                            return false;
                        }

                        dppAplMode[0] = 0x10;
                        dppAplMode[1] = 0x00;
                        if (IrisConfigure.irisConfigureSet(0xaf, dppAplMode, 2) != 0) {
                            publishProgress("DPP APL irisConfig 175 2 16 0 fail");
                            return false;
                        }

                        iValue[0] = 0x01;
                        if (IrisConfigure.irisConfigureSet(0x0203, iValue, 1) != 0) {
                            publishProgress("DPP APL irisConfig 515 1 1 fail");
                            return false;
                        }

                        iValue[0] = 0x01;
                        if (IrisConfigure.irisConfigureSet(0x38, iValue, 1) != 0) {
                            publishProgress("OSD/MIF irisConfig 56 1 1 fail");
                            return false;
                        }
                        SystemClock.sleep(200);

                        if (IrisConfigure.irisConfigureSet(0x38, new int[]{0}, 1) != 0) {
                            publishProgress("change to PT mode irisConfig 56 1 0 fail");
                            return false;
                        }

                        // test SDR2HDR
                        int[] sdr2hdrMode = new int[]{0x3, 0x01};
                        // Reuses ret from the earlier PT switch.
                        ret = IrisConfigure.irisConfigureSet(0x10b, sdr2hdrMode, 2);
                        Log.d(TAG, "enable SDR2HDR result is " + ret);
                        if (ret != 0) {
                            publishProgress(ENABLE_SDR2HDR_FAIL);
                            return false;
                        }
                        SystemClock.sleep(200);

                        // Up to five reads, 30ms apart; the first read of 1 passes.
                        for (int i = 0; i < 5; ++i) {
                            sdr2hdrMode[0] = 0x00;
                            if (IrisConfigure.irisConfigureGet(0x10b, sdr2hdrMode, 0) != 0) {
                                publishProgress(CHECK_SDR2HDR_FAIL);
                                return false;
                            }
                            if (sdr2hdrMode[0] == 1) {
                                publishProgress(ENABLE_SDR2HDR_DONE);
                                break;
                            }
                            if (i == 4) {
                                publishProgress(SDR2HDR_FAIL_ERR + sdr2hdrMode[0]);
                                return false;
                            }
                            SystemClock.sleep(30);

                        }

                        if (IrisConfigure.irisConfigureSet(0x10b, new int[]{0x03, 0x00}, 2) != 0) {
                            publishProgress(DISABLE_SDR2HDR_FAIL);
                            return false;
                        }
                        publishProgress(DISABLE_SDR2HDR_DONE);
                        SystemClock.sleep(200);

                        // test SR
                        int[] srMode = new int[]{1, 0x00};
                        // The same SR sequence as the normal flow, but with only a 100ms wait
                        // before the single readback.
                        if (IrisConfigure.irisConfigureSet(0x111, srMode, 2) != 0) {
                            publishProgress("enable SR irisConfig 273 2 1 0 fail");
                            return false;
                        }
                        SystemClock.sleep(100);

                        srMode[0] = 0x00;
                        if (IrisConfigure.irisConfigureGet(0x111, srMode, 0) != 0) {
                            publishProgress("check SR irisConfig 273 0 fail");
                            return false;
                        } else if (srMode[0] != 1) {
                            publishProgress("SR enable fail, err= " + srMode[0]);
                            return false;
                        }
                        publishProgress("enable SR done");

                        if (IrisConfigure.irisConfigureSet(0x111, new int[]{0x0}, 1) != 0) {
                            publishProgress("disable SR irisConfig 273 1 0 fail");
                            return false;
                        }
                        publishProgress("disable SR done");

                        // On the success path the branch restores ABYPASS, then ADFR and the
                        // refresh rate itself. onPostExecute skips its own restore when the result
                        // is true.
                        iValue[0] = 0x01;
                        ret = IrisConfigure.irisConfigureSet(0x38, iValue, 1);
                        SystemClock.sleep(200);
                        if (ret != 0) {
                            publishProgress("change to ABYPASS mode irisConfig 56 1 1 fail");
                            return false;
                        }
                        publishProgress("Change to ABYPASS mode successfully");

                        LcdRefreshRateManager.disableADFRState(false);
                        LcdRefreshRateManager.setLCMFrequency(getContext(), false, LcdRefreshRateManager.REFRESH_RATE_120HZ);
                    }
                } else if (mX7pPixelWorks) {
                    Log.d(TAG, "enter test X7p Features");
                    // The X7p flow locks 120Hz with ADFR off, runs single-level MEMC together with
                    // DPP APL, then SDR2HDR, LPSR and HESR, and ends in ABYPASS.
                    LcdRefreshRateManager.disableADFRState(true);
                    mAdfrDisabled = true;
                    LcdRefreshRateManager.setLCMFrequency(getContext(), true, LcdRefreshRateManager.REFRESH_RATE_120HZ);
                    Log.d(TAG, "enter X7p PixelWorks and switch PT mode!");
                    // The same 120Hz retry as the X7 temp test: up to five further requests 150ms
                    // apart before the run fails.
                    for(int i = 0; i < 6 && LcdRefreshRateManager.getCurrentRefreshRate(getContext()) != LcdRefreshRateManager.DISPLAY_REFRESH_RATE_120HZ; ++i) {
                        if(i == 5) {
                            publishProgress("set refreshRate 120hz fail");
                            return false;
                        }
                        LcdRefreshRateManager.setLCMFrequency(getContext(), true, LcdRefreshRateManager.REFRESH_RATE_120HZ);
                        SystemClock.sleep(150);
                    }

                    // polling MEMC
                    int[] iValue = new int[1];
                    int[] iValue2 = new int[1];
                    int[] iValue3 = new int[1];
                    int[] iValue4 = new int[2];
                    int[] iValue5 = new int[]{0};
                    // 0xFFFFFFFF is -1 as an int, which matches the "-1" in the failure text.
                    int[] MemcLevel1Mode = new int[]{0x0a, 0xFFFFFFFF, 0x01};
                    if (IrisConfigure.irisConfigureSet(0x38, iValue5, 1) != 0) {
                        publishProgress("change to PT mode irisConfig 56 1 0 fail when test single memc");
                        return false;
                    }
                    SystemClock.sleep(500);

                    // DPP APL setup for X7p: id 519 (0x207) is set to 2, id 515 (0x203) to 0 and
                    // id 175 (0xaf) to {0x0a, 1}, 20ms apart, before MEMC is enabled.
                    iValue3[0] = 0x02;
                    if (IrisConfigure.irisConfigureSet(0x0207, iValue3, 1) != 0) {//irisConfig 519 1 0x02
                        publishProgress("DPP APL irisConfig 519 1 2 fail");
                        return false;
                    }
                    SystemClock.sleep(20);

                    iValue3[0] = 0x00;
                    if (IrisConfigure.irisConfigureSet(0x0203, iValue3, 1) != 0) {//irisConfig 515 1 0x00
                        publishProgress("DPP APL irisConfig 515 1 0 fail");
                        return false;
                    }
                    SystemClock.sleep(20);

                    iValue4[0] = 0x0a;
                    iValue4[1] = 0x01;
                    if (IrisConfigure.irisConfigureSet(0xaf, iValue4, 2) != 0) {
                        publishProgress("DPP APL irisConfig 175 2 10 1 fail");
                        return false;
                    }
                    SystemClock.sleep(20);

                    if (IrisConfigure.irisConfigureSet(0x102, MemcLevel1Mode, 3) != 0) {
                        publishProgress("single memc irisConfig 258 3 10 -1 1 fail");
                        return false;
                    }

                    // Polls status id 13 up to 10 times, 100ms apart, for 0x13. The X7 and
                    // Qualcomm X5 flows expect 147 instead.
                    for (int i = 0; i < 10; i++) {
                        iValue2[0] = 0x00;
                        if (IrisConfigure.irisConfigureGet(0x0d, iValue2, 0) != 0) {
                            publishProgress("check single memc irisConfig 13 0 fail");
                            return false;
                        }
                        if (iValue2[0] == 0x13) {
                            publishProgress("enable single memc done");
                            break;
                        }
                        if (i == 9) {
                            publishProgress("single memc enable fail, err= " + iValue2[0]);
                            return false;
                        }
                        SystemClock.sleep(100);
                    }
                    SystemClock.sleep(500);

                    // polling DPP
                    for (int i = 0; i < 1; i++) {
                        // One DPP APL window: rewind, wait 1s, set id 97 to 1 for 10s, clear it,
                        // then require id 96 to read 0. A nonzero value runs cleanX7pDppAplState
                        // before the failure is reported.
                        if (mMediaPlayer != null) {
                            mMediaPlayer.seekTo(0);
                        }
                        Log.d(TAG, "set video duration to 0");
                        SystemClock.sleep(1000);
                        iValue3[0] = 0x01;
                        if (IrisConfigure.irisConfigureSet(0x0061, iValue3, 1) != 0) {
                            publishProgress("DPP APL irisConfig 97 1 1 fail");
                            return false;
                        }
                        SystemClock.sleep(10000);
                        iValue3[0] = 0x00;
                        if (IrisConfigure.irisConfigureSet(0x0061, iValue3, 1) != 0) {
                            publishProgress("DPP APL irisConfig 97 1 0 fail");
                            return false;
                        }

                        iValue3[0] = 0x00;
                        if (IrisConfigure.irisConfigureGet(0x0060, iValue3, 0) != 0) {
                            publishProgress("DPP APL irisConfig 96 0 fail");
                            return false;
                        }
                        if (iValue3[0] != 0) {
                            cleanX7pDppAplState();
                            publishProgress("DPP APL irisConfig 96 0 fail in the " + (i + 1) + " time, err=" + iValue3[0]);
                            return false;
                        }
                    }

                    // Reverses the setup: MEMC off, 0x207 to 1, 0xaf to {0x0a, 0}, 0x203 to 1, and
                    // then ABYPASS through id 0x0038.
                    iValue[0] = 0x00;
                    if (IrisConfigure.irisConfigureSet(0x0102, iValue, 1) != 0) {
                            publishProgress("single memc irisConfig 258 1 0 fail");
                            return false;
                    }
                    SystemClock.sleep(150);

                    iValue3[0] = 0x01;
                    if (IrisConfigure.irisConfigureSet(0x0207, iValue3, 1) != 0) {//irisConfig 519 1 0x01
                        publishProgress("DPP APL irisConfig 519 1 1 fail");
                        return false;
                    }
                    SystemClock.sleep(20);

                    iValue4[0] = 0x0a;
                    iValue4[1] = 0x00;
                    if (IrisConfigure.irisConfigureSet(0x00af, iValue4, 2) != 0) {//irisConfig 175 2 10 0
                        publishProgress("DPP APL irisConfig 175 2 10 0 fail");
                        return false;
                    }
                    SystemClock.sleep(20);

                    iValue3[0] = 0x01;
                    if (IrisConfigure.irisConfigureSet(0x0203, iValue3, 1) != 0) {//irisConfig 515 1 0x01
                        publishProgress("DPP APL irisConfig 515 1 1 fail");
                        return false;
                    }
                    SystemClock.sleep(20);

                    iValue[0] = 0x01;
                    if (IrisConfigure.irisConfigureSet(0x0038, iValue, 1) != 0) {
                        publishProgress("single memc irisConfig 56 1 1 fail");
                        return false;
                    }
                    publishProgress("disable single memc done");
                    SystemClock.sleep(500);

                    // test SDR2HDR
                    int[] SDR2HDR = new int[] {0x03, 0x01};

                    // Returns to PT and allows 500ms to settle before SDR2HDR is enabled.
                    iValue5[0] = 0x00;
                    if (IrisConfigure.irisConfigureSet(0x0038, iValue5, 1) != 0) {
                        publishProgress("change to PT mode irisConfig 56 1 0 fail when test SDR2HDR");
                        return false;
                    }
                    SystemClock.sleep(500);

                    if (IrisConfigure.irisConfigureSet(0x10b, SDR2HDR, 2) != 0) {
                        publishProgress("enable SDR2HDR irisConfig 267 2 3 1 fail");
                        return false;
                    }
                    SystemClock.sleep(100);

                    // Up to ten reads, 100ms apart, each needing to return 1.
                    for (int i = 0; i < 10; ++i) {
                        SDR2HDR[0] = 0x00;
                        if (IrisConfigure.irisConfigureGet(0x10b, SDR2HDR, 0) != 0) {
                            publishProgress("check SDR2HDR irisConfig 267 0 fail");
                            return false;
                        }
                        if (SDR2HDR[0] == 1) {
                            publishProgress("enable SDR2HDR done");
                            break;
                        }
                        if (i == 9) {
                            publishProgress("SDR2HDR enable fail, err= " + SDR2HDR[0]);
                            return false;
                        }
                        SystemClock.sleep(100);
                    }

                    if (IrisConfigure.irisConfigureSet(0x10b, new int[]{0x03, 0}, 2) != 0) {
                        publishProgress("disable SDR2HDR irisConfig 267 2 3 0 fail");
                        return false;
                    }
                    publishProgress("disable SDR2HDR done");
                    SystemClock.sleep(100);

                    // test LPSR
                    int[] LPSR = new int[] {0x01, 0x00, 0x01};
                    // 0x00111 is the same id as 0x111 (273). LPSR and HESR share it and differ
                    // only in the third argument, 1 versus 2; each is disabled with a single 0.
                    if (IrisConfigure.irisConfigureSet(0x00111, LPSR, 3) != 0) {
                        publishProgress("enable LPSR irisConfig 273 3 1 0 1 fail");
                        return false;
                    }
                    SystemClock.sleep(100);

                    for (int i = 0; i < 10; ++i) {
                        // The same ten-read poll with 100ms gaps as the SDR2HDR step.
                        LPSR[0] = 0x00;  // reset before sending to hal
                        if (IrisConfigure.irisConfigureGet(0x00111, LPSR, 0) != 0) {
                            publishProgress("check LPSR irisConfig 273 0 fail");
                            return false;
                        }
                        if (LPSR[0] == 1) {
                            publishProgress("enable LPSR done");
                        break;
                        }
                        if (i == 9) {
                            publishProgress("LPSR enable fail, err= " + LPSR[0]);
                            return false;
                        }
                        SystemClock.sleep(100);
                    }

                    iValue5[0] = 0x00;
                    if (IrisConfigure.irisConfigureSet(0x00111, iValue5, 1) != 0) {
                        publishProgress("disable LPSR irisConfig 273 1 0 fail");
                        return false;
                    }
                    publishProgress("disable LPSR done");
                    SystemClock.sleep(100);

                    // test HESR
                    int[] HESR = new int[] {0x01, 0x00, 0x02};
                    if (IrisConfigure.irisConfigureSet(0x00111, HESR, 3) != 0) {
                        publishProgress("enable HESR irisConfig 273 3 1 0 2 fail when test HESR");
                        return false;
                    }
                    SystemClock.sleep(100);

                    // The same ten-read poll as the LPSR step.
                    for (int i = 0; i < 10; ++i) {
                        HESR[0] = 0x00;  // reset before sending to hal
                        if (IrisConfigure.irisConfigureGet(0x00111, HESR, 0) != 0) {
                            publishProgress("check LPSR irisConfig 273 0 fail");
                            return false;
                        }
                        if (HESR[0] == 1) {
                            publishProgress("enable LPSR done");
                        break;
                        }
                        if (i == 9) {
                            publishProgress("LPSR enable fail, err= " + HESR[0]);
                            return false;
                        }
                        SystemClock.sleep(100);
                    }

                    iValue5[0] = 0x00;
                    if (IrisConfigure.irisConfigureSet(0x00111, iValue5, 1) != 0) {
                        publishProgress("disable HESR irisConfig 273 1 0 fail");
                        return false;
                    }
                    publishProgress("disable HESR done");
                    SystemClock.sleep(100);

                    iValue5[0] = 0x01;
                    if (IrisConfigure.irisConfigureSet(0x38, iValue5, 1) != 0) {
                        publishProgress("change to ABYPASS mode irisConfig 56 1 1 fail when test HESR ");
                        return false;
                    }
                    publishProgress("Change to ABYPASS mode successfully when test HESR");
                    SystemClock.sleep(500);
                    // Success-path restore of ADFR and the refresh rate. On failure the restore
                    // comes from onPostExecute through mAdfrDisabled.
                    LcdRefreshRateManager.disableADFRState(false);
                    LcdRefreshRateManager.setLCMFrequency(getContext(), false, LcdRefreshRateManager.REFRESH_RATE_120HZ);
                } else if (mQualcommX5PixelWorks) {
                    Log.d(TAG, "enter qualcomm X5PixelWorks!");
                    // The Qualcomm X5 flow has the same shape as the normal X7 flow, written with
                    // decimal ids (56 = 0x38, 258 = 0x102). SDR2HDR is read back only once, and
                    // there is no SR step.
                    int[] value = new int[1];
                    String mode;

                    //Check Current Mode
                    if (IrisConfigure.irisConfigureGet(56, value, 0) != 0) {
                        publishProgress("check PT mode irisConfig 56 1 0 fail");
                        return false;
                    }

                    if (value[0] == 1) {
                        mode = "ABYPASS";
                    } else {
                        mode = "PT";
                    }
                    Log.d(TAG, "result value :" + value[0] + ", Current mode : " + mode);
                    if (value[0] == 1) {
                        value[0] = 0;
                        int ptRet = IrisConfigure.irisConfigureSet(56, value, 1);
                        SystemClock.sleep(200);
                        if (ptRet != 0) {
                            publishProgress("change to PT mode irisConfig 56 1 0 fail");
                            return false;
                        }
                    }

                    int[] memcMode = new int[]{40, -1, 1};
                    if (IrisConfigure.irisConfigureSet(258, memcMode, 3) != 0) {
                        publishProgress("enable MEMC irisConfig 258 3 40 -1 1 fail");
                        return false;
                    }
                    SystemClock.sleep(2000);

                    // Polls for 147 up to 10 times, 250ms apart, after a 2s settle, as in the X7
                    // flow.
                    for (int i = 0; i < 10; i++) {
                        memcMode[0] = 0x00;
                        if (IrisConfigure.irisConfigureGet(0x0d, memcMode, 0) != 0) {
                            publishProgress(CHECK_MEMC_FAIL);
                            return false;
                        }
                        if (memcMode[0] == 147) {
                            publishProgress("enable MEMC done");
                            break;
                        }
                        if (i == 9) {
                            publishProgress(MEMC_FAIL_ERR + memcMode[0]);
                            return false;
                        }
                        SystemClock.sleep(250);
                    }
                    value[0] = 0x00;
                    // Disables MEMC with a single 0, as the X7 flow does.
                    if (IrisConfigure.irisConfigureSet(258, value, 1) != 0) {
                        publishProgress("disable MEMC irisConfig 258 1 0 fail");
                        return false;
                    }
                    publishProgress("disable MEMC done");
                    SystemClock.sleep(200);

                    int[] mValue = new int[2];
                    mValue[0] = 3;
                    mValue[1] = 1;
                    // 0x0010b here and 0x010b below are the same id as 0x10b.
                    int ret = IrisConfigure.irisConfigureSet(0x0010b, mValue, 2);
                    Log.d(TAG, "enable SDR2HDR result is " + ret);
                    if (ret != 0) {
                        publishProgress(ENABLE_SDR2HDR_FAIL);
                        return false;
                    }
                    SystemClock.sleep(200);

                    // A single readback after 200ms; it must equal 1.
                    mValue[0] = 0x00;
                    if (IrisConfigure.irisConfigureGet(0x0010b, mValue, 0) != 0) {
                        publishProgress(CHECK_SDR2HDR_FAIL);
                        return false;
                    }

                    if (mValue[0] != 1) {
                        publishProgress(SDR2HDR_FAIL_ERR + mValue[0]);
                        return false;
                    }
                    publishProgress(ENABLE_SDR2HDR_DONE);

                    mValue[0] = 3;
                    mValue[1] = 0;
                    if (IrisConfigure.irisConfigureSet(0x010b, mValue, 2) != 0) {
                        publishProgress(DISABLE_SDR2HDR_FAIL);
                        return false;
                    }
                    publishProgress(DISABLE_SDR2HDR_DONE);
                    SystemClock.sleep(200);

                    value[0] = 1;
                    ret = IrisConfigure.irisConfigureSet(56, value, 1);
                    SystemClock.sleep(200);
                    if (ret != 0) {
                        publishProgress("change to ABYPASS mode irisConfig 56 1 1 fail");
                        return false;
                    }
                    publishProgress("Change to ABYPASS mode successfully");
                } else {
                    Log.d(TAG, "enter X5PixelWorks!");
                    // The generic X5 flow, reached when game MEMC is supported but no chip flag
                    // matched. It runs SDR2HDR first, then MEMC, then ABYPASS.
                    int[] iValue = new int[2];
                    int[] result = new int[1];
                    String model;

                    //Check Current Mode
                    if (IrisConfigure.irisConfigureGet(56, result, 0) != 0) {
                        publishProgress("check PT mode irisConfig 56 0 fail");
                        return false;
                    }

                    if (result[0] == 1) {
                        model = "ABYPASS";
                    } else {
                        model = "PT";
                    }
                    Log.d(TAG, "result value :" + result[0] + ", Current mode : " + model);
                    if (result[0] == 1) {
                        result[0] = 0;
                        int ptRet = IrisConfigure.irisConfigureSet(56, result, 1);
                        SystemClock.sleep(200);
                        if (ptRet != 0) {
                            publishProgress("change to PT mode irisConfig 56 1 0 fail");
                            return false;
                        }
                    }

                    // This branch enables SDR2HDR with {3, 3}, and the readback must be 3, not the
                    // 1 the other branches expect.
                    iValue[0] = 0x3;
                    iValue[1] = 0x3;
                    if (IrisConfigure.irisConfigureSet(0x10b, iValue, 2) != 0) {
                        publishProgress(ENABLE_SDR2HDR_FAIL);
                        return false;
                    }
                    SystemClock.sleep(200);

                    iValue[0] = 0x1;
                    iValue[1] = 0;
                    if (IrisConfigure.irisConfigureGet(0x10b, iValue, 0) != 0) {
                        publishProgress(CHECK_SDR2HDR_FAIL);
                        return false;
                    } else if (iValue[0] != 0x3) {
                        publishProgress(SDR2HDR_FAIL_ERR + iValue[0]);
                        return false;
                    }
                    publishProgress(ENABLE_SDR2HDR_DONE);

                    iValue[0] = 0x3;
                    iValue[1] = 0x0;
                    if (IrisConfigure.irisConfigureSet(0x10b, iValue, 2) != 0) {
                        publishProgress(DISABLE_SDR2HDR_FAIL);
                        return false;
                    }
                    publishProgress(DISABLE_SDR2HDR_DONE);
                    SystemClock.sleep(200);

                    // Six-argument MEMC enable. The last value 0x1e is the 30 in the failure text,
                    // and 0xffffffff is -1.
                    int[] memcMode = new int[]{0xa, 0xffffffff, 0x02, 0xffffffff, 0x00, 0x1e};
                    if (IrisConfigure.irisConfigureSet(0x102, memcMode, 6) != 0) { //enable MEMC
                        publishProgress("enable MEMC irisConfig 258 6 10 -1 2 -1 0 30 fail");
                        return false;
                    }
                    SystemClock.sleep(5000);

                    memcMode[0] = 0x01;
                    memcMode[1] = 0x00;
                    // Read once after a 5s settle. Passing needs both slot 0 == 0x13 and slot 1 ==
                    // 0x3C, but only slot 0 appears in the failure text.
                    if (IrisConfigure.irisConfigureGet(0x0d, memcMode, 0) != 0) {
                        publishProgress(CHECK_MEMC_FAIL);
                        return false;
                    }
                    if (memcMode[0] == 0x13 && memcMode[1] == 0x3C) {
                        publishProgress("enable MEMC done");
                    } else {
                        publishProgress(MEMC_FAIL_ERR + memcMode[0]);
                        return false;
                    }

                    iValue[0] = 0x01;
                    iValue[1] = 0x00;
                    // MEMC is disabled here with the pair {1, 0}, a form no other branch uses.
                    if (IrisConfigure.irisConfigureSet(0x102, iValue, 2) != 0) {
                        publishProgress("disable MEMC irisConfig 258 2 1 0 fail");
                        return false;
                    }
                    publishProgress("disable MEMC done");
                    SystemClock.sleep(200);

                    result[0] = 1;
                    int ret = IrisConfigure.irisConfigureSet(56, result, 1);
                    SystemClock.sleep(200);
                    if (ret != 0) {
                        publishProgress("change to ABYPASS mode irisConfig 56 1 1 fail");
                        return false;
                    }
                    publishProgress("Change to ABYPASS mode successfully");
                }
                // Reached only when the chosen branch runs to its end. Every failing step returns
                // false after publishing its reason.
                return true;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                Log.i(TAG, "onProgressUpdate : values = " + Arrays.toString(values));
                if (mResultTv != null && isAttachedToWindow()) {
                    mResultTv.setText(values[0]);
                }
                super.onProgressUpdate(values);
            }

            @Override
            protected void onCancelled(Boolean aBoolean) {
                super.onCancelled(aBoolean);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }

            @SuppressLint("LongLogTag")
            @Override
            protected void onPostExecute(Boolean result) {
                switchToByPass();

                if (mAdfrDisabled && !result) {
                    LcdRefreshRateManager.disableADFRState(false);
                    LcdRefreshRateManager.setLCMFrequency(getContext(), false, LcdRefreshRateManager.REFRESH_RATE_120HZ);
                }

                // Logged only; the playback position has no effect on the verdict.
                if (mMediaPlayer != null) {
                    long duration = mMediaPlayer.getDuration();
                    long current = mMediaPlayer.getCurrentPosition();
                    Log.i(TAG, String.format(Locale.US, "onPostExecute duration = %d, current = %d",
                            duration, current));
                }

                // On a pass the pass string is shown in green. On a failure the last progress text
                // stays and turns red. The start button is re-enabled so the test can run again,
                // and the clip keeps looping.
                if (mStartBtn != null && mResultTv != null && isAttachedToWindow()) {
                    mResultTv.setVisibility(View.VISIBLE);
                    mResultTv.bringToFront();
                    mStartBtn.bringToFront();
                    mStartBtn.setEnabled(true);
                    if (result) {
                        mResultTv.setText(R.string.pass);
                        mResultTv.setTextColor(Color.GREEN);
                    } else {
                        mResultTv.setTextColor(Color.RED);
                    }
                }

                // Called even when the view is detached, unlike the UI updates above.
                if (mOnStateChangedListener != null) {
                    mOnStateChangedListener.onResult(result);
                }
                super.onPostExecute(result);
            }
        };
        testTask.execute();
    }

    /**
     * Writes mode 1 (ABYPASS) to id 56. The return code is ignored; every caller is already ending
     * the run.
     */
    private void switchToByPass() {
        int value[] = new int[]{0x01};
        IrisConfigure.irisConfigureSet(0x38, value, 1);
    }

    /**
     * Writes a single 0 to MEMC id 258, turning MEMC off. The mode itself is left to
     * switchToByPass, which every caller runs right after.
     */
    private void switchToPTFromMEMC() {
        int value[] = new int[]{0x00};
        IrisConfigure.irisConfigureSet(0x102, value, 1);
    }

    /**
     * Undoes the X7 temp-test DPP APL setup: MEMC off, 0xaf back to {0x10, 0}, 0x203 back to 1,
     * then ABYPASS. Return codes are ignored because the caller reports failure right after.
     */
    private void cleanDppAplState() {
        int[] iValue = new int[2];
        int[] result = new int[1];
        result[0] = 0x00;
        IrisConfigure.irisConfigureSet(0x0102, result, 1); // disable MEMC
        iValue[0] = 0x10;
        iValue[1] = 0x00;
        IrisConfigure.irisConfigureSet(0xaf, iValue, 2);
        result[0] = 0x01;
        IrisConfigure.irisConfigureSet(0x0203, result, 1);
        result[0] = 0x01;
        IrisConfigure.irisConfigureSet(0x38, result, 1); // return to BYPASS mode
    }

    /**
     * Undoes the X7p DPP APL setup: MEMC off, 0x207 = 1, 0xaf = {0x0a, 0}, 0x203 = 1, then 56 = 1.
     * Every return code is ignored, since the caller fails the test right after.
     */
    private void cleanX7pDppAplState() {
        int[] iValue = new int[2];
        int[] result = new int[1];
        result[0] = 0x00;
        IrisConfigure.irisConfigureSet(0x0102, result, 1); // disable MEMC
        result[0] = 0x01;
        IrisConfigure.irisConfigureSet(0x0207, result, 1);
        iValue[0] = 0x0a;
        iValue[1] = 0x00;
        IrisConfigure.irisConfigureSet(0xaf, iValue, 2);
        result[0] = 0x01;
        IrisConfigure.irisConfigureSet(0x0203, result, 1);
        result[0] = 0x01;
        IrisConfigure.irisConfigureSet(0x38, result, 1); // return to BYPASS mode
    }

    /**
     * Holds a single listener; a later call replaces it, and null turns notifications off.
     */
    public void setStateChangedListener(OnStateChangedListener listener) {
        mOnStateChangedListener = listener;
    }

    /**
     * Read by surfaceCreated for clip choice and by the X7 branch at test time. It changes the
     * clip only if set before the surface is created, but it affects every later test run.
     */
    public void setTempTest(boolean isTempTest) {
        mIsTempTest = isTempTest;
    }
}
