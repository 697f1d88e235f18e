/*
 * Runs a camera torch aging test that either keeps the torch on or blinks it, chosen by isToggled
 * in onInit. The chosen mode constant doubles as the handler's message code, so start and stop
 * only schedule or remove that one message type. onResume calls runTest and onStop calls endTest,
 * so the test restarts whenever the activity comes back to the foreground. open and close check
 * mOpened first, which keeps the torch, the info text and the flag in step and makes repeated
 * calls do nothing.
 */
package com.oplus.engineermode.lights.agingtest;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.autotest.BaseTest;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.lights.base.LightsManager;

/**
 * flash light aging test: 1. will flash light every two seconds
 */
public class FlashlightTest extends BaseTest {
    private static final String TAG = "FlashlightTest";

    private static final int MODE_BLINK = 0;

    private static final int MODE_ALWAYS = 1;

    private boolean mOpened = false;

    private int mMode;

    private LightsManager mLightsManager;

    private TextView mInfoView;

    private FlashlightHandler mHandler;

    @Override
    public void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);

        setTitle(R.string.flash_light_title);
        setContentView(R.layout.simple_info);
        mInfoView = findViewById(R.id.info);
        mInfoView.setText(R.string.flash_light_close);

        // An untoggled test keeps the torch on; a toggled one blinks.
        mMode = !isToggled() ? MODE_ALWAYS : MODE_BLINK;
        Log.d(TAG, "flightlight onInit");

        mLightsManager = new LightsManager(this);

        mHandler = new FlashlightHandler();
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, "flightlight onResume");
        runTest();

    }

    @Override
    public void onStop() {
        super.onStop();

        Log.d(TAG, "flightlight onStop");
        endTest();
    }

    @Override
    protected void runTest() {
        Log.d(TAG, "flightlight runTest");
        mHandler.start();
    }

    @Override
    protected void endTest() {
        Log.d(TAG, "flightlight endTest");
        mHandler.stop();
    }

    private void open() {
        if (!mOpened) {
            mOpened = true;
            Log.d(TAG, "flightlight open");
            mInfoView.setText(R.string.flash_light_open);
            mLightsManager.setTorchState(true);
        }
    }

    private void close() {
        if (mOpened) {
            Log.d(TAG, "flightlight close");
            mInfoView.setText(R.string.flash_light_close);
            mLightsManager.setTorchState(false);
            mOpened = false;
        }
    }

    private class FlashlightHandler extends Handler {
        private static final long DEFAULT_INTERVAL = 1000;

        /**
         * False until the first blink message runs; it makes the first phase an off phase, after
         * which messages alternate between open and close.
         */
        private boolean mInit = false;

        private long mInterval = DEFAULT_INTERVAL;

        public FlashlightHandler() {
            super(Looper.getMainLooper());
        }

        public void start() {
            // The hasMessages check stops onResume and a separate runTest call from queuing two
            // parallel message chains.
            if (!hasMessages(mMode)) {
                sendEmptyMessage(mMode);
            }
        }

        public void stop() {
            removeMessages(mMode);
            close();
            // Reset so the next start again begins with a 2-second off phase.
            mInit = false;

        }

        public void setInterval(long interval) {
            mInterval = interval;
        }

        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage : " + msg.what);
            switch (msg.what) {
                // Always mode opens once and does not reschedule, so the torch stays on until stop
                // closes it.
                case MODE_ALWAYS:
                    open();
                    break;
                case MODE_BLINK:
                    // Trace: the first message sees mInit false, sets it and closes (nothing
                    // happens while already off); 2 s later mInit is true and the torch is off, so
                    // it opens; 2 s after that mOpened is true, so it closes, and so on.
                    if (mInit && !mOpened) {
                        open();
                    } else {
                        if (!mInit) {
                            mInit = true;
                        }
                        close();
                    }
                    if (!hasMessages(MODE_BLINK)) {
                        sendEmptyMessageDelayed(MODE_BLINK, 2000); // BLink speed
                    }
                    break;
            }
        }

    }

}
