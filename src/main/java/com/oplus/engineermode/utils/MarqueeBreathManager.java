/*
 * Drives the breath light through pairs of misc-helper writes: one id selects a mode string and
 * its partner sets the brightness. hasRedSupport chooses which id pair is used. startLight,
 * startBreath and startMarquee each set one effect, and reset writes breath_mode, then brightness
 * 0, then cc_mode. startAuto runs a worker that cycles steady light, marquee and breath until
 * closeAuto clears the running flag. Each step of the worker and closeAuto synchronize on this
 * instance, so a stop cannot interleave with the writes of a step.
 */
package com.oplus.engineermode.utils;

import com.oplus.engineermode.lights.base.LightsManager;
import com.oplus.engineermode.misc.sdk.utils.OplusMiscHelper;

public class MarqueeBreathManager {
    private final static String TAG = "MarqueeBreathManager";
    /**
     * Volatile so the worker thread sees closeAuto's change without holding the lock, for example
     * in its while check.
     */
    private volatile boolean mMarqueeRunning = false;
    /**
     * The 10 is replaced in the constructor by the level that LightsManager reports.
     */
    private int mMaxBrightness = 10;
    private static final String DEFAULT_BRIGHTNESS = "0";

    public MarqueeBreathManager() {
        mMaxBrightness = LightsManager.getBreathLightMaxBrightness();
    }

    public void startAuto() {
        Log.i(TAG, "[start]");
        mMarqueeRunning = true;
        // Sets the flag before submitting the task, so the worker's first loop check already sees
        // true.
        ThreadPoolManager.getInstance().executeBySingle(mMarqueeBreathTask);
    }

    public void closeAuto() {
        Log.i(TAG, "[closeAuto]");
        // Clearing the flag and resetting under the same lock the worker uses means that, once
        // this returns, a step that wakes from sleep resets, sees false and exits without starting
        // its effect.
        synchronized (this) {
            mMarqueeRunning = false;
            reset();
        }
    }

    public void reset() {
        Log.i(TAG, "[reset]");
        // Each branch writes the same sequence; only the id pair differs.
        if (OplusMiscHelper.hasRedSupport()) {
            OplusMiscHelper.setBreathLightStatus(186, "breath_mode");
            OplusMiscHelper.setBreathLightStatus(185, DEFAULT_BRIGHTNESS);
            OplusMiscHelper.setBreathLightStatus(186, "cc_mode");
        } else {
            OplusMiscHelper.setBreathLightStatus(246, "breath_mode");
            OplusMiscHelper.setBreathLightStatus(245, DEFAULT_BRIGHTNESS);
            OplusMiscHelper.setBreathLightStatus(246, "cc_mode");
        }
    }

    public void startLight() {
        Log.i(TAG, "[startLight][max]");
        startLight(mMaxBrightness);
    }

    public void startLight(int brightness) {
        Log.i(TAG, "[startLight][brightness]" + brightness);
        if (OplusMiscHelper.hasRedSupport()) {
            OplusMiscHelper.setBreathLightStatus(186, "cc_mode");
            OplusMiscHelper.setBreathLightStatus(185, String.valueOf(brightness));
        } else {
            OplusMiscHelper.setBreathLightStatus(246, "cc_mode");
            OplusMiscHelper.setBreathLightStatus(245, String.valueOf(brightness));
        }
    }

    /**
     * The brightness is first written as 0, then the mode is switched, then the brightness is
     * raised to the maximum. startMarquee uses the same order.
     */
    public void startBreath() {
        Log.i(TAG, "[startBreath]");
        if (OplusMiscHelper.hasRedSupport()) {
            OplusMiscHelper.setBreathLightStatus(185, String.valueOf(0));
            OplusMiscHelper.setBreathLightStatus(186, "breath_mode");
            OplusMiscHelper
                    .setBreathLightStatus(185, String.valueOf(mMaxBrightness));
        } else {
            OplusMiscHelper.setBreathLightStatus(245, String.valueOf(0));
            OplusMiscHelper.setBreathLightStatus(246, "breath_mode");
            OplusMiscHelper
                    .setBreathLightStatus(245, String.valueOf(mMaxBrightness));
        }
    }

    public void startMarquee() {
        Log.i(TAG, "[startMarquee]");
        if (OplusMiscHelper.hasRedSupport()) {
            OplusMiscHelper.setBreathLightStatus(185, DEFAULT_BRIGHTNESS);
            OplusMiscHelper.setBreathLightStatus(186, "marquee_mode");
            OplusMiscHelper.setBreathLightStatus(185, String.valueOf(mMaxBrightness));
        } else {
            OplusMiscHelper.setBreathLightStatus(245, DEFAULT_BRIGHTNESS);
            OplusMiscHelper.setBreathLightStatus(246, "marquee_mode");
            OplusMiscHelper.setBreathLightStatus(245, String.valueOf(mMaxBrightness));
        }
    }

    public String startDiagnosis() {
        Log.i(TAG, "[startDiagnosis]");
        return OplusMiscHelper.marqueeDiagnosis();
    }

    private Runnable mMarqueeBreathTask = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "[mMarqueeRunning]" + mMarqueeRunning + "[mMaxBrightness]" + mMaxBrightness);
            while (mMarqueeRunning) {
                try {
                    Log.d(TAG, ("[mMarqueeRunning]" + mMarqueeRunning));
                    // Each effect is a locked block of reset, flag check and start, followed by a
                    // sleep outside the lock: 3 s of steady light, 3 s of marquee, then 15 s of
                    // breath, so one cycle takes about 21 s.
                    synchronized (MarqueeBreathManager.this) {
                        reset();
                        // The check runs after reset, so an exit always leaves the light in its
                        // reset state.
                        if (!mMarqueeRunning) {
                            return;
                        }
                        startLight();
                    }
                    Thread.sleep(3000);
                    synchronized (MarqueeBreathManager.this) {
                        reset();
                        if (!mMarqueeRunning) {
                            return;
                        }
                        startMarquee();
                    }
                    Thread.sleep(3000);
                    synchronized (MarqueeBreathManager.this) {
                        reset();
                        if (!mMarqueeRunning) {
                            return;
                        }
                        startBreath();
                    }
                    Thread.sleep(15000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
