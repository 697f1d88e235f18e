/*
 * Plays a fixed video file in a loop as an aging test. Each time playback starts it turns on two
 * display enhancements through the display configure call, and it turns them off when playback
 * stops. In plus aging mode runTest also binds to AutoAgingService and starts a vibration cycle on
 * the main-looper handler: a waveform runs for five seconds, pauses for five seconds, and repeats,
 * with each phase reported to the service. The service can end the test through the handler's exit
 * callback, and endTest removes the handler messages, vibration, service callback and binding. A
 * playback error records a failed result and closes the activity.
 */
package com.oplus.engineermode.media.agingtest;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.Window;
import android.view.WindowManager;

import com.oplus.engineermode.R;
import com.oplus.engineermode.autoaging.AutoAgingService;
import com.oplus.engineermode.autotest.BaseTest;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.display.sdk.IrisConfigure;
import com.oplus.engineermode.media.base.VideoPlayer;
import com.oplus.engineermode.util.MessageCenter;
import com.oplus.engineermode.util.OplusFeatureConfigManager;

public class VideoTestTablet extends BaseTest implements VideoPlayer.Callback {
    private static final int START_AGING_VIBRATE = 301;
    private static final int STOP_AGING_VIBRATE = 302;
    private static final int START_AGING_VIBRATE_DELAY_MILLIS = 1000;
    private static final String TAG = "VideoTestTablet";

    private VideoPlayer mVideoPlayer;
    private static final String VIDEO_PATH = "/my_product/media/aging_video.mp4";
    /**
     * True only between a start request and the next stop or completion; startPlay and stopPlay
     * check it so start and stopPlayback are each issued once per run.
     */
    private boolean mRunning = false;
    /**
     * Guards startPlay and stopPlay against using mVideoPlayer before onInit has looked it up and
     * given it its path.
     */
    private boolean mVideoPlayerInited = false;
    private LocalServiceConnection mLocalServiceConnection = null;
    /**
     * Bound to the main looper, so the vibration messages run on the UI thread; the same object is
     * registered with the service as its exit callback.
     */
    private final TestHandler mMyHandler = new TestHandler(Looper.getMainLooper());

    private AutoAgingService mAutoAgingService = null;
    private Vibrator mVibrator = null;

    /**
     * Restarts playback when the clip ends. Clearing mRunning first lets startPlay pass its guard,
     * so the video loops for as long as the test runs and the enable commands are re-sent on each
     * pass.
     */
    @Override
    public void onComplete() {
        mRunning = false;
        startPlay();
    }

    /**
     * Treats any player error as a failed run, and the message shown points to a missing file at
     * VIDEO_PATH. endTest runs before finish so display settings, vibration and the service
     * binding are released.
     */
    @Override
    public void onError() {
        Log.e(TAG, "onError");
        MessageCenter.showLongMessage(this, R.string.video_play_fail_file_may_not_exist);
        recordResult(false);
        mRunning = false;
        endTest();
        finish();
    }

    /**
     * Sets up a full-screen, title-less player with this activity as its callback; the vibrator is
     * fetched here so both handler cases and endTest can check it for null.
     */
    @Override
    public void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.video_player);
        mVideoPlayer = findViewById(R.id.videoPlayer);
        mVideoPlayer.setCallback(this);
        mVideoPlayer.setVideoPath(VIDEO_PATH);
        mVideoPlayerInited = true;
        mVideoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.i(TAG, "onPrepared");
                // In silent aging mode the clip is muted on both channels and started as soon as
                // it is prepared.
                if (isSilentAgingMode()) {
                    mp.setVolume(0F, 0F);
                    mp.start();
                }
            }
        });
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Always stops playback and disables the display settings; the service and vibration cleanup
     * is needed only in plus aging mode, where runTest set them up. Messages are removed before
     * cancel so a pending START cannot restart vibration after cleanup.
     */
    @Override
    protected void endTest() {
        stopPlay();
        if (isPlusAgingMode()) {
            mMyHandler.removeMessages(START_AGING_VIBRATE);
            mMyHandler.removeMessages(STOP_AGING_VIBRATE);
            if (null != mVibrator) {
                mVibrator.cancel();
            }
            if (null != mAutoAgingService) {
                mAutoAgingService.updateOutSideInfo(null);
                mAutoAgingService.clearExitCallBack(TAG, mMyHandler);
            }
            unBind();
        }
    }

    /**
     * In plus aging mode the first vibration is delayed by one second; the hasMessages check keeps
     * a repeat call from queuing a second cycle.
     */
    @Override
    protected void runTest() {
        Log.i(TAG, "runTest");
        if (isPlusAgingMode()) {
            bindService();
            if (!mMyHandler.hasMessages(START_AGING_VIBRATE)) {
                mMyHandler.sendEmptyMessageDelayed(START_AGING_VIBRATE, START_AGING_VIBRATE_DELAY_MILLIS);
            }
        }
        startPlay();
    }

    private void bindService() {
        mLocalServiceConnection = new LocalServiceConnection();
        bindService(new Intent(this, AutoAgingService.class), mLocalServiceConnection, Context
                .BIND_AUTO_CREATE);
    }

    /**
     * The display enable commands are sent on every call, even when the guard finds the video
     * already running.
     */
    private void startPlay() {
        enableMEMCAndSDR();
        if (mVideoPlayerInited && !mRunning) {
            mVideoPlayer.start();
            mRunning = true;
        }
    }

    /**
     * The display disable commands are sent on every call, even when nothing is playing.
     */
    private void stopPlay() {
        disableMEMCAndSDR();
        if (mVideoPlayerInited && mRunning) {
            mVideoPlayer.stopPlayback();
            mRunning = false;
        }
    }

    private void unBind() {
        if (mLocalServiceConnection != null) {
            unbindService(mLocalServiceConnection);
            mLocalServiceConnection = null;
        }
    }

    /**
     * Runs only on devices where the feature check passes. A nonzero return is logged as a failure
     * and not retried, and the MEMC step still runs after an SDR2HDR failure.
     */
    private void enableMEMCAndSDR() {
        if (OplusFeatureConfigManager.isPixelWorksSupport()) {
            int cmdId = 258;
            int cmdNum = 3;

            int[] sdr2HdrCookies = new int[2];
            sdr2HdrCookies[0] = 3;
            sdr2HdrCookies[1] = 0x0001;
            if (IrisConfigure.irisConfigureSet(256 + 11, sdr2HdrCookies, 2) != 0) { // SDR2HDR enable
                Log.i(TAG, "enable SDR2HDR irisConfig " + (256 + 11) + " 2 3 1 fail");
            } else {
                Log.i(TAG, "enable SDR2HDR");
            }

            // Only the first of the three values is set; the other two keep Java's default of 0.
            int[] cookies = new int[cmdNum];
            cookies[0] = 10;
            if (IrisConfigure.irisConfigureSet(cmdId, cookies, cmdNum) != 0) { // MEMC enable
                Log.i(TAG, "enable MEMC irisConfig " + cmdId + " 3 10 0 0 fail");
            } else {
                Log.i(TAG, "enable MEMC");
            }
        }
    }

    private void disableMEMCAndSDR() {
        if (OplusFeatureConfigManager.isPixelWorksSupport()) {
            int cmdId = 258;
            int[] sdr2HdrCookies = new int[2];
            sdr2HdrCookies[0] = 3;
            sdr2HdrCookies[1] = 0x0000;
            if (IrisConfigure.irisConfigureSet(256 + 11, sdr2HdrCookies, 2) != 0) { // SDR2HDR disable
                Log.i(TAG, "disable SDR2HDR irisConfig " + (256 + 11) + " 2 3 0 fail");
            } else {
                Log.i(TAG, "disable SDR2HDR");
            }

            // All three values are left at Java's default of 0.
            int[] cookies = new int[3];
            if (IrisConfigure.irisConfigureSet(cmdId, cookies, 3) != 0) { // MEMC disable
                Log.i(TAG, "disable MEMC irisConfig " + cmdId + " 3 0 0 fail");
            } else {
                Log.i(TAG, "disable MEMC");
            }
        }
    }

    /**
     * Drives the vibration cycle with two messages that schedule each other, and acts as the exit
     * callback the service holds under TAG.
     */
    private class TestHandler extends Handler implements AutoAgingService.ExitCallBack{
        private static final int AGING_VIBRATE_TIME_MILLIS = 5000;

        public TestHandler(Looper looper) {
            super(looper);
        }

        /**
         * Called through the service when it ends the aging run; the test is torn down first, then
         * the activity returns result code 32 and closes.
         */
        @Override
        public void exit() {
            Log.i(TAG, "VIDEO EXIT");
            endTest();
            setResult(32);
            finish();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_AGING_VIBRATE: {
                    if (null != mVibrator) {
                       // With repeat index 0 these timings loop from their start until cancel is
                       // called, so vibration continues through the whole five-second phase.
                       long[] pattern = {500, 1000, 500};
                       final VibrationEffect vibrationEffect = VibrationEffect.
                               createWaveform(pattern, 0);
                       mVibrator.vibrate(vibrationEffect);
                    }

                    if (null != mAutoAgingService) {
                        mAutoAgingService.updateOutSideInfo("Start Vibrate ... ...");
                    }

                    // Schedules the matching stop five seconds later, and the check keeps
                    // duplicate stops from piling up. Example: first start at 1 s, stop at 6 s,
                    // next start at 11 s, stop at 16 s, and so on.
                    if (!mMyHandler.hasMessages(STOP_AGING_VIBRATE)) {
                        mMyHandler.sendEmptyMessageDelayed(STOP_AGING_VIBRATE, AGING_VIBRATE_TIME_MILLIS);
                    }
                    break;
                }
                case STOP_AGING_VIBRATE: {
                    if (null != mVibrator) {
                        mVibrator.cancel();
                    }

                    if (null != mAutoAgingService) {
                        mAutoAgingService.updateOutSideInfo("Stop Vibrate");
                    }

                    // Schedules the next start five seconds after the stop, closing the loop that
                    // only endTest breaks by removing both messages.
                    if (!mMyHandler.hasMessages(START_AGING_VIBRATE)) {
                        mMyHandler.sendEmptyMessageDelayed(START_AGING_VIBRATE,
                                AGING_VIBRATE_TIME_MILLIS);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Receives the local binder of AutoAgingService, which the cast requires to be in this
     * process, and keeps the service reference only while connected.
     */
    private class LocalServiceConnection implements ServiceConnection{

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "onServiceConnected");
            AutoAgingService.LocalBinder binder = (AutoAgingService.LocalBinder) service;
            mAutoAgingService = binder.getService();
            // Registering the handler lets the service end this test through exit(); the outside
            // info is cleared so no vibration text shows until the first START message.
            mAutoAgingService.setExitCallBack(TAG, mMyHandler);
            mAutoAgingService.updateOutSideInfo(null);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceDisconnected");
            mAutoAgingService = null;
        }
    }
}
