/*
 * Runs a screen backlight aging test that sets the current window's brightness to the panel's
 * minimum or maximum level. onInit reads both levels from LightsManager and picks Blink when the
 * test is toggled, else Always. runTest and endTest start and stop a main-looper handler. The
 * handler posts TRUN_ON first, then in Blink mode alternates TRUN_ON and TRUN_OFF every INTERVAL
 * milliseconds, updating the info text at each step.
 */
package com.oplus.engineermode.lights.agingtest;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.autotest.BaseTest;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.lights.base.LightsManager;

public class BacklightTest extends BaseTest {
    private static final String TAG = "BacklightTest";

    /**
     * Delay in milliseconds between backlight flips in Blink mode, so each on or off phase lasts
     * 1.5 seconds.
     */
    private static final int INTERVAL = 1500;

    private int mMinimumBackLightBrightness = 0;

    private int mMaximumBackLightBrightness = 0;

    private TextView mTextInfo = null;

    /**
     * Created with the activity on the main looper, so handleMessage can touch mTextInfo and the
     * window; setMode must run in onInit before runTest starts it.
     */
    private final BackLightHandler mHandler = new BackLightHandler(Looper.getMainLooper());

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);

        setContentView(R.layout.simple_info);
        setTitle(R.string.srceen_light_test);

        mTextInfo = findViewById(R.id.info);
        final LightsManager lightsManager = new LightsManager(this);
        mMinimumBackLightBrightness = lightsManager.getLcdBacklightMinimumBrightnessLevel();
        mMaximumBackLightBrightness = lightsManager.getLcdBacklightMaximumBrightnessLevel();
        mHandler.setMode(isToggled() ? Mode.Blink : Mode.Always);
    }

    @Override
    protected void runTest() {
        mHandler.start();
    }

    @Override
    protected void endTest() {
        mHandler.stop();
    }

    private class BackLightHandler extends Handler {

        private static final int TRUN_ON = 0;
        private static final int TRUN_OFF = 1;

        private Mode mMode = Mode.Blink;

        public BackLightHandler(Looper looper) {
            super(looper);
        }

        public void setMode(Mode mode) {
            mMode = mode;
        }

        public void start() {
            sendEmptyMessage(TRUN_ON);
        }

        public void stop() {
            removeAllMessage();
        }

        private void removeAllMessage() {
            removeMessages(TRUN_ON);
            removeMessages(TRUN_OFF);
        }

        @Override
        public void handleMessage(Message message) {
            // Clearing both pending messages first keeps at most one step scheduled; if start runs
            // twice, handling the first TRUN_ON drops the second, so no parallel cycle starts.
            removeAllMessage();
            if (message.what == TRUN_ON) {
                turnBackLight(true);
                mTextInfo.setText(R.string.open_srceen_light);
                // In Always mode nothing is rescheduled, so the screen stays at maximum after the
                // single TRUN_ON until the test ends.
                if (mMode != Mode.Always) {
                    sendEmptyMessageDelayed(TRUN_OFF, INTERVAL);
                }
            } else if (TRUN_OFF == message.what) {
                turnBackLight(false);
                mTextInfo.setText(R.string.close_srceen_light);
                if (mMode != Mode.Always) {
                    sendEmptyMessageDelayed(TRUN_ON, INTERVAL);
                }
            }
        }

    }

    private void turnBackLight(boolean open) {
        setCurrentWindowBrightness(open ? mMaximumBackLightBrightness : mMinimumBackLightBrightness);
    }

    private void setCurrentWindowBrightness(final int backlightLevel) {
        final Window window = getWindow();
        final WindowManager.LayoutParams localLayoutParams = window.getAttributes();
        // Converts the level to the 0 to 1 window brightness fraction of the maximum; for example,
        // with a maximum of 255 and a minimum of 10, off gives 10/255 ≈ 0.039 and on gives 1.0,
        // and the clamp below caps anything above 1.
        localLayoutParams.screenBrightness = ((float) backlightLevel) / mMaximumBackLightBrightness;
        if (localLayoutParams.screenBrightness > 1) {
            localLayoutParams.screenBrightness = 1;
        }
        Log.d(TAG, "localLayoutParams.screenBrightness = " + localLayoutParams.screenBrightness);
        window.setAttributes(localLayoutParams);
    }

    private enum Mode {
        Blink, Always
    }
}
