/*
 * Cycles the breath light LEDs through their colour channels on a repeating schedule run by the
 * base class's aging handler. Each run lights red, green, blue and, where the device supports a
 * white LED, white, one channel at a time at half of mMaxBrightness, holds each step with a
 * blocking sleep, and then turns the light off. initAging creates the LightsManager and reads the
 * delay, so it must run before start or resume. Pause only cancels the schedule, while stop also
 * turns the light off and reports PASS.
 */
package com.oplus.engineermode.aging.agingcase.background.breathlight;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.oplus.engineermode.aging.agingcase.background.AgingTaskManagerBase;
import com.oplus.engineermode.aging.constant.AgingState;
import com.oplus.engineermode.aging.setting.BreathLightAgingSetting;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.device.config.DevicesFeatureOptions;
import com.oplus.engineermode.lights.base.LightsManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class BreathLightAgingManager extends AgingTaskManagerBase {
    private static final String TAG = "BreathLightAgingManager";

    private LightsManager mLightsManager;
    /**
     * Integer division gives 10 / 2 = 5 as the level of the one lit channel in each step.
     */
    private int mMaxBrightness = 10;
    /**
     * Passed to scheduleWithFixedDelayLocked as the delay between runs.
     */
    private int mBreathLightSwitchDelay;
    public BreathLightAgingManager(Context context, JSONObject agingItemSetting, Looper agingLooper, Looper methodLooper) {
        super(context, agingItemSetting, agingLooper, methodLooper);
    }

    @Override
    public String getAgingItemName() {
        return BreathLightAgingSetting.getInstance().getAgingItemName();
    }

    @Override
    public void initAging() {
        super.initAging();
        mLightsManager = new LightsManager(mContext);
        mBreathLightSwitchDelay = BreathLightAgingSetting.getInstance().getBreathLightSwitchDelay(mAgingItemSetting);
    }

    @Override
    public void startAging() {
        super.startAging();
        mAgingHandler.scheduleWithFixedDelayLocked(mSwitchBreathLightTask, mBreathLightSwitchDelay);
        onAgingStart();
    }

    @Override
    public void resumeAging() {
        super.resumeAging();
        mAgingHandler.scheduleWithFixedDelayLocked(mSwitchBreathLightTask, mBreathLightSwitchDelay);
        onAgingResume();
    }

    @Override
    public void pauseAging() {
        super.pauseAging();
        // Unlike stopAging, no off call is made here, so the LEDs keep whatever state the last
        // step left.
        mAgingHandler.cancelScheduleTaskLocked();
        onAgingPause();
    }

    @Override
    public void stopAging() {
        super.stopAging();
        mAgingHandler.cancelScheduleTaskLocked();
        // mLightsManager is created in initAging, so stop needs initAging to have run first.
        mLightsManager.setBreathLightOff();
        setAgingState(AgingState.PASS);
        onAgingStop(mAgingState.name());
    }

    private Runnable mSwitchBreathLightTask = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "Breath light switch cycle once");
            // A fresh list is built on each run, so a change in white support is picked up on the
            // next cycle.
            ArrayList<ColorMixed> colorCycle = new ArrayList<>();
            // With white support a run holds four steps of 10000 ms, 40 s of sleeping, and without
            // it three steps, 30 s.
            if (DevicesFeatureOptions.isWhiteLightSupport()){
                colorCycle.add(new ColorMixed(mMaxBrightness/2, 0, 0, 0));
                colorCycle.add(new ColorMixed(0, mMaxBrightness/2, 0, 0));
                colorCycle.add(new ColorMixed(0, 0, mMaxBrightness/2, 0));
                colorCycle.add(new ColorMixed(0, 0, 0, mMaxBrightness/2));
                startAutoTest(colorCycle, 10000);
            } else {
                colorCycle.add(new ColorMixed(mMaxBrightness/2, 0, 0, 0));
                colorCycle.add(new ColorMixed(0, mMaxBrightness/2, 0, 0));
                colorCycle.add(new ColorMixed(0, 0, mMaxBrightness/2, 0));
                startAutoTest(colorCycle, 10000);
            }
        }
    };

    /**
     * times goes straight to SystemClock.sleep, so it is the hold per step in milliseconds, and
     * zero or less means no hold.
     */
    private void startAutoTest(ArrayList<ColorMixed> colorCycle, int times){
        for (ColorMixed colorMixed : colorCycle) {
            // light ids: 0 red, 1 green, 2 blue, 3 white
            mLightsManager.setBreathLightOn(0, colorMixed.getRed());
            mLightsManager.setBreathLightOn(1, colorMixed.getGreen());
            mLightsManager.setBreathLightOn(2, colorMixed.getBlue());
            // The white channel is written only on devices that support it, which matches the
            // four-entry cycle built for them.
            if (DevicesFeatureOptions.isWhiteLightSupport()) {
                mLightsManager.setBreathLightOn(3, colorMixed.getWhite());
            }
            if (times > 0) {
                // Blocks the thread running the task, so a whole run keeps that thread busy until
                // all steps finish.
                SystemClock.sleep(times);
            }
        }
        // When there is no hold, the light is left on at the last colour instead of being turned
        // off.
        if (times > 0) {
            mLightsManager.setBreathLightOff();
        }
    }

    /**
     * Holds the four channel levels that one step of the cycle writes.
     */
    private class ColorMixed {
        private int red;
        private int green;
        private int blue;
        private int white;

        public ColorMixed(int red, int green, int blue, int white) {
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.white = white;
        }

        public int getRed() {
            return red;
        }

        public int getGreen() {
            return green;
        }

        public int getBlue() {
            return blue;
        }

        public int getWhite() {
            return white;
        }
    }
}
