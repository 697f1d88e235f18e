/*
 * Cycles the breath light through its colour channels for a diagnostic item. doCommand schedules a
 * Runnable on the main looper to run after 2000 ms. Each run switches the light off, lights the
 * next channel at half of maximum brightness, increments a counter and reposts itself. The cycle
 * continues until stopAndRelease removes the pending post and turns the light off. The counter
 * lasts for the life of the instance and is never reset.
 */
package com.oplus.engineermode.diagnostic.diagnosticitem;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.oplus.engineermode.device.config.DevicesFeatureOptions;
import com.oplus.engineermode.diagnostic.DiagnosticCommandExecutor;
import com.oplus.engineermode.diagnostic.DiagnosticExecutorActivity;
import com.oplus.engineermode.lights.base.LightsManager;
import com.oplus.engineermode.utils.Log;

public class BreathLightTest extends DiagnosticCommandExecutor {
    private static final String TYPE_BREATHLIGHTTEST = "120101";
    private static final String TAG = "BreathLightTest";
    private static final Long DELAY_TIME = 2000L;
    private static final int INT_3 = 3;
    private static final int INT_4 = 4;
    private static final int INT_5 = 5;
    private static final int INT_10 = 10;
    private LightsManager mLightsManager;
    /**
     * Bound to the main looper, so every switch step runs on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Counts completed switch steps; its remainder picks the channel to light.
     */
    private int mSwitchCount = 0;

    public BreathLightTest(Context context, String type, DiagnosticExecutorActivity activity) {
        super(context, type, activity);
        mLightsManager = new LightsManager(context);
    }

    @Override
    public void doCommand() {
        if (mTestType.equals(TYPE_BREATHLIGHTTEST)) {
            Log.d(TAG, "doCommand start, setBreathLightOn");
            // Only the first step is delayed from here; later steps are reposted by the Runnable
            // itself.
            mHandler.postDelayed(mBreathLightSwitch, DELAY_TIME);
        }
    }

    @Override
    public void stopAndRelease() {
        Log.d(TAG, "BreathLightTest stopAndRelease");
        // Removing the pending post first stops the Runnable from relighting the light after it is
        // switched off below.
        mHandler.removeCallbacks(mBreathLightSwitch);
        mLightsManager.setBreathLightOff();
    }

    @Override
    public void getResult() {
    }

    private Runnable mBreathLightSwitch = new Runnable() {
        @Override
        public void run() {
            mLightsManager.setBreathLightOff();
            // Four channels are cycled when white light is supported and three otherwise, so case
            // INT_3 is reached only with white light; e.g. a count of 7 gives channel 3 with white
            // support and channel 1 without.
            int lightState = DevicesFeatureOptions.isWhiteLightSupport()
                    ? mSwitchCount % 4 : mSwitchCount % 3;
            switch (lightState) {
                case 0:
                    // Brightness is max * 5 / 10 in integer math, e.g. a maximum of 255 gives 1275
                    // / 10 = 127.
                    mLightsManager.setBreathLightOn(0,
                            LightsManager.getBreathLightMaxBrightness()
                                    * INT_5 / INT_10);
                    break;
                case 1:
                    mLightsManager.setBreathLightOn(1,
                            LightsManager.getBreathLightMaxBrightness()
                                    * INT_5 / INT_10);
                    break;
                case 2:
                    mLightsManager.setBreathLightOn(2,
                            LightsManager.getBreathLightMaxBrightness()
                                    * INT_5 / INT_10);
                    break;
                case INT_3:
                    mLightsManager.setBreathLightOn(INT_3,
                            LightsManager.getBreathLightMaxBrightness()
                                    * INT_5 / INT_10);
                    break;
                default:
                    break;
            }
            mSwitchCount++;
            // Reposting after the increment keeps the cycle running until removeCallbacks in
            // stopAndRelease.
            mHandler.postDelayed(mBreathLightSwitch, DELAY_TIME);
        }
    };
}
