/*
 * Runs a key (button) light aging test while temporarily overriding the system button_light_mode
 * setting. onInit saves the current setting, using MODE_AUTO_TIMEOUT when it is absent, and picks
 * Blink or Always from isToggled. runTest writes MODE_ALWAYS_ON and starts a main-looper handler.
 * endTest stops the handler, which leaves the light on or off according to the saved mode, then
 * writes the saved mode back. The handler posts message 0 and, in Blink mode, flips the light
 * every mInterval milliseconds.
 */
package com.oplus.engineermode.lights.agingtest;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.autotest.BaseTest;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.lights.base.LightsManager;

public class KeylightTest extends BaseTest {
    public static final String TAG = "KeylightTest";

    private static final String BUTTON_LIGHT_MODE = "button_light_mode";

    private TextView mInfoView;

    private Mode mMode;

    private LightsManager mLightsManager;

    private KeyLightHandler mHandler;

    /**
     * Setting value read in onInit; endTest writes it back, and the handler's stop uses it to
     * choose the light's final state.
     */
    private int mButtonLightMode;

    /**
     * Values written to button_light_mode; of these, only MODE_ALWAYS_OFF changes how stop leaves
     * the light.
     */
    public static final int MODE_ALWAYS_ON = 1;

    public static final int MODE_ALWAYS_OFF = 2;

    public static final int MODE_AUTO_TIMEOUT = 3;

    @Override
    public void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);

        setTitle(R.string.back_light_title);
        setContentView(R.layout.simple_info);
        mInfoView = findViewById(R.id.info);
        mMode = isToggled() ? Mode.Blink : Mode.Always;

        restoreButtonLightSettings();

        mLightsManager = new LightsManager(this);
        // Must come after mLightsManager and mInfoView are set, because the handler constructor
        // calls close(), which uses both.
        mHandler = new KeyLightHandler();
    }

    @Override
    protected void runTest() {
        // The setting is forced to always-on before the handler starts, and endTest restores it
        // only after the handler has stopped.
        refreshButtonLightSettings(MODE_ALWAYS_ON);
        mHandler.start();
    }

    @Override
    protected void endTest() {
        mHandler.stop();
        refreshButtonLightSettings(mButtonLightMode);
    }

    /**
     * Reads the current button_light_mode into mButtonLightMode, using MODE_AUTO_TIMEOUT when the
     * setting is absent; nothing is written here.
     */
    private void restoreButtonLightSettings() {
        mButtonLightMode = Settings.System.getInt(getContentResolver(), BUTTON_LIGHT_MODE,
                MODE_AUTO_TIMEOUT);
        Log.i(TAG, "restoreButtonLightSettings mButtonLightMode = " + mButtonLightMode);
    }

    private void refreshButtonLightSettings(int value) {
        Log.i(TAG, "refreshButtonLightSettings mode = " + value);
        Settings.System.putInt(getContentResolver(), BUTTON_LIGHT_MODE, value);
    }

    private void open() {
        mLightsManager.setButtonLightOn(255);
        mInfoView.setText(R.string.open);
    }

    private void close() {
        mLightsManager.setButtonLightOff();
        mInfoView.setText(R.string.close);
    }

    private class KeyLightHandler extends Handler {

        private static final long DEFAULT_INTERVAL = 1000;

        private boolean mOpened;

        private long mInterval = DEFAULT_INTERVAL;

        KeyLightHandler() {
            super(Looper.getMainLooper());
            close();
            mOpened = false;
        }

        public void start() {
            sendEmptyMessage(0);
        }

        public void stop() {
            removeMessages(0);
            // Any saved mode other than MODE_ALWAYS_OFF, including the MODE_AUTO_TIMEOUT default,
            // leaves the light on after the test.
            if (MODE_ALWAYS_OFF != mButtonLightMode) {
                open();
                mOpened = true;
            } else {
                close();
                mOpened = false;
            }
        }

        public void setInterval(long interval) {
            mInterval = interval;
        }

        @Override
        public void handleMessage(Message msg) {
            // Always opens once without rescheduling; Blink, like any other mode, toggles on each
            // message and reschedules, so with the default 1000 ms the light spends one second in
            // each state.
            switch (mMode) {
                case Always: {
                    open();
                    mOpened = true;
                    break;
                }

                case Blink:
                default: {
                    if (mOpened) {
                        close();
                        mOpened = false;
                    } else {
                        open();
                        mOpened = true;
                    }

                    sendEmptyMessageDelayed(0, mInterval);
                    break;
                }

            }
        }
    }

    private enum Mode {
        Blink, Always
    }
}
