/*
 * Runs an endless LCD colour aging display and, in plus-aging mode, also cycles screen brightness,
 * button backlight and breath light while recording from the microphone. runTest starts the
 * display and binds AutoAgingService. Once it connects, the service gets the handler as its exit
 * callback, and the light cycle and mic both start. TestHandler alternates on and off light phases
 * every five seconds and polls mic amplitude each second, feeding a status text to the service.
 * endTest stops the display, and in plus-aging mode also stops lights, mic and polling before
 * unbinding.
 */
package com.oplus.engineermode.lcd.agingtest;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.oplus.engineermode.R;
import com.oplus.engineermode.audio.base.Mic;
import com.oplus.engineermode.autoaging.AutoAgingService;
import com.oplus.engineermode.autotest.BaseTest;
import com.oplus.engineermode.featureoption.BaseFeatureOptions;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.display.lcd.base.LCDTestView;
import com.oplus.engineermode.lights.base.LightsManager;

import java.util.Locale;

public class LCDAgingActivity extends BaseTest implements Mic.Callback {
    private static final int START_AGING_LIGHTS = 109;
    private static final int AGING_LIGHTS_TIMEOUT = 110;
    private static final int GET_MIC_AMPLITUDE = 111;
    private static final int AGING_LIGHTS_TIMEOUT_MILLIS = 5000;
    private static final int START_AGING_LIGHTS_DELAY_MILLIS = 1000;
    /**
     * Repeat count given to the test view so it never stops on its own.
     */
    private static final int INFINITE = -1;
    private static final String TAG = "LCDAgingActivity";
    private static final int BREATHLIGHT_OFF_MODE = 0;
    private static final int BREATHLIGHT_ALWAYS_ON_MODE = 1;
    private static final int BREATHLIGHT_BLINK_MODE = 2;

    private LCDTestView mLCDTestView;
    /**
     * Last mic status line, appended to the service's status text; before the first recording
     * callback it is concatenated as "null".
     */
    private String mMicInfo = null;
    private final Mic mMic = new Mic();
    private boolean mRecordStarted = false;
    private LocalServiceConnection mLocalServiceConnection = null;
    private final TestHandler mMyHandler = new TestHandler(Looper.getMainLooper());
    private LightsManager mLightsManager;
    private AutoAgingService mAutoAgingService = null;

    private class LocalServiceConnection implements ServiceConnection {
        public LocalServiceConnection() {
        }

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            Log.i(TAG, "onServiceConnected");
            AutoAgingService.LocalBinder binder = (AutoAgingService.LocalBinder) service;
            mAutoAgingService = binder.getService();
            // Registers the handler to receive the service's exit request, which ends the test
            // through TestHandler.exit.
            mAutoAgingService.setExitCallBack(TAG, mMyHandler);
            mAutoAgingService.updateOutSideInfo(null);
            startAgingLights();
            mMic.start();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            Log.i(TAG, "onServiceConnected");
            mAutoAgingService = null;
        }
    }

    /**
     * Drives the light cycle and mic polling on the main looper, and is also the service's exit
     * callback.
     */
    private class TestHandler extends Handler implements AutoAgingService.ExitCallBack {
        private static final String MIC_AMPLITUDE_FORMAT = "Mic recording, amplitude %d";
        private static final int GET_MIC_AMPLITUDE_DELAY_MILLIS = 1000;

        public TestHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void exit() {
            Log.i(TAG, "LCD EXIT");
            endTest();
            setResult(32);
            finish();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Lights-on phase: full window brightness, button and breath lights on,
                // touch-screen auto test started, then the off phase is queued 5000 ms later. The
                // hasMessages check keeps a single pending timeout so the cycle never doubles up.
                case START_AGING_LIGHTS:
                    mLightsManager.setCurrentWindowBrightness(LCDAgingActivity.this.getWindow(),
                            1f);
                    setButtonBacklightState(true);
                    setBreathlightState(BREATHLIGHT_ALWAYS_ON_MODE);
                    if (mAutoAgingService != null) {
                        mAutoAgingService.startTouchScreenAutoTest();
                        mAutoAgingService.updateOutSideInfo(
                                "Lcd/Button/Breath Light Aging On" + '\n' + mMicInfo);
                    }
                    if (!mMyHandler.hasMessages(AGING_LIGHTS_TIMEOUT)) {
                        mMyHandler.sendEmptyMessageDelayed(
                                AGING_LIGHTS_TIMEOUT, AGING_LIGHTS_TIMEOUT_MILLIS);
                    }
                    break;

                // Lights-off phase: dims the window by the manager's dim ratio, turns the lights
                // off and queues the next on phase after another 5000 ms, giving a ten-second
                // cycle.
                case AGING_LIGHTS_TIMEOUT:
                    mLightsManager.setCurrentWindowBrightness(LCDAgingActivity.this.getWindow(),
                            mLightsManager.getWindowManagerBrightnessOverrideDimRatio());
                    setButtonBacklightState(false);
                    setBreathlightState(BREATHLIGHT_OFF_MODE);
                    if (mAutoAgingService != null) {
                        mAutoAgingService.updateOutSideInfo(
                                "Lcd/Button/Breath Light Aging Off" + '\n' + mMicInfo);
                    }
                    if (!mMyHandler.hasMessages(START_AGING_LIGHTS)) {
                        mMyHandler.sendEmptyMessageDelayed(
                                START_AGING_LIGHTS, AGING_LIGHTS_TIMEOUT_MILLIS);
                    }
                    break;

                case GET_MIC_AMPLITUDE:
                    // Polling ends by itself once recording stops, because a message reschedules
                    // itself only while mRecordStarted is true.
                    if (mMic != null && mRecordStarted) {
                        int amp = mMic.getMaxAmplitude();
                        mMicInfo = String.format(Locale.US, MIC_AMPLITUDE_FORMAT, amp);
                        if (!mMyHandler.hasMessages(GET_MIC_AMPLITUDE)) {
                            mMyHandler.sendEmptyMessageDelayed(
                                    GET_MIC_AMPLITUDE, GET_MIC_AMPLITUDE_DELAY_MILLIS);
                        }
                    }
                    break;

                default:
                    break;
            }
        }

    }

    @Override
    public void onRecordInfo(int what) {
    }

    /**
     * Start begins a one-second amplitude poll; every stop or error callback cancels the pending
     * poll and sets its own status text.
     */
    @Override
    public void onRecordStart() {
        mRecordStarted = true;
        mMicInfo = "Mic record started";
        if (!mMyHandler.hasMessages(GET_MIC_AMPLITUDE)) {
            mMyHandler.sendEmptyMessageDelayed(
                    GET_MIC_AMPLITUDE, TestHandler.GET_MIC_AMPLITUDE_DELAY_MILLIS);
        }
    }

    @Override
    public void onRecordStop() {
        mRecordStarted = false;
        mMyHandler.removeMessages(GET_MIC_AMPLITUDE);
        mMicInfo = "Mic record stopped";
    }

    @Override
    public void onRecordError() {
        mRecordStarted = false;
        mMyHandler.removeMessages(GET_MIC_AMPLITUDE);
        mMicInfo = "Mic record error";
    }

    @Override
    public void onStorageError(int what) {
        mRecordStarted = false;
        mMyHandler.removeMessages(GET_MIC_AMPLITUDE);
        // Storage error codes 1 and 2 get specific texts; any other value is reported as unknown.
        if (1 == what) {
            mMicInfo = "Mic record space not enough";
        } else if (2 == what) {
            mMicInfo = "Mic record storage not exists";
        } else {
            mMicInfo = "Mic record storage error unknown";
        }
    }

    @Override
    protected void endTest() {
        mLCDTestView.stopShowing();
        mLCDTestView.setKeepScreenOn(false);
        // Only plus-aging mode started the mic, lights and service, so only then are they torn
        // down; the exit callback is cleared before unbinding.
        if (isPlusAgingMode()) {
            mMic.stop();
            stopAgingLights();
            if (mAutoAgingService != null) {
                mAutoAgingService.stopTouchScreenAutoTest();
                mAutoAgingService.updateOutSideInfo(null);
                mAutoAgingService.clearExitCallBack(TAG, mMyHandler);
            }
            unBind();
        }
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.lcd_color_test);
        mLCDTestView = findViewById(R.id.display_lcdtestview);
        // Sets the view to cycle colours automatically and without end, ignore touches and keep
        // the screen on until endTest.
        mLCDTestView.setIsAutoShowing(true);
        mLCDTestView.setAgingMode(true);
        mLCDTestView.setRepeatTime(INFINITE);
        mLCDTestView.setIsTouchable(false);
        mLCDTestView.setKeepScreenOn(true);
        mMic.setCallback(this);

        mLightsManager = new LightsManager(this);
    }

    @Override
    protected void runTest() {
        mLCDTestView.startShowing();
        if (isPlusAgingMode()) {
            bindService();
        }
    }

    private void bindService() {
        mLocalServiceConnection = new LocalServiceConnection();
        Intent bindIntent = new Intent(LCDAgingActivity.this, AutoAgingService.class);
        bindService(bindIntent, mLocalServiceConnection, BIND_AUTO_CREATE);
    }

    private void setBreathlightState(int blightState) {
        Log.i(TAG, "setBreathlightState mode : " + blightState);
        if (blightState == BREATHLIGHT_OFF_MODE) {
            mLightsManager.setBreathLightOff();
        } else if (blightState == BREATHLIGHT_ALWAYS_ON_MODE) {
            mLightsManager.setBreathLightOn(0, 5);
        } else if (blightState == BREATHLIGHT_BLINK_MODE) {
            mLightsManager.setBreathLightTimerBlink(0, 5);
        } else {
            Log.d(TAG, "not support mode : " + blightState);
        }
    }

    private void setButtonBacklightState(boolean isOn) {
        // On devices with a navigation bar both on and off requests return early, leaving the
        // button light untouched.
        if (BaseFeatureOptions.isSupportNavigationBar(this)) {
            return;
        }
        if (isOn) {
            mLightsManager.setButtonLightOn(255);
        } else {
            mLightsManager.setButtonLightOff();
        }
    }

    private void startAgingLights() {
        Log.i(TAG, "startAgingLights");
        // The first on phase fires 1000 ms after the service connects, and an already queued start
        // is not duplicated.
        if (!mMyHandler.hasMessages(START_AGING_LIGHTS)) {
            mMyHandler.sendEmptyMessageDelayed(START_AGING_LIGHTS, START_AGING_LIGHTS_DELAY_MILLIS);
        }
    }

    /**
     * Cancels all three message kinds before resetting brightness and turning the lights off, so a
     * queued handler message cannot switch the lights back on.
     */
    private void stopAgingLights() {
        Log.i(TAG, "stopAgingLights");
        mMyHandler.removeMessages(START_AGING_LIGHTS);
        mMyHandler.removeMessages(AGING_LIGHTS_TIMEOUT);
        mMyHandler.removeMessages(GET_MIC_AMPLITUDE);
        mLightsManager.setCurrentWindowBrightness(getWindow(), -1f);
        setButtonBacklightState(false);
        setBreathlightState(BREATHLIGHT_OFF_MODE);
    }

    /**
     * The null check means a second call, or a call when no bind happened, does nothing.
     */
    private void unBind() {
        if (mLocalServiceConnection != null) {
            unbindService(mLocalServiceConnection);
            mLocalServiceConnection = null;
        }
    }

}
