/*
 * Runs a backlight aging task that switches the LCD back and forth between maximum and minimum
 * brightness on a repeating schedule run by the base class's aging handler. initAging reads the
 * switch delay from the item setting, so it must run before startAging or resumeAging, which both
 * restore brightness and then schedule the toggle. pauseAging and stopAging cancel that schedule
 * and reset brightness, and only stop sets the state to PASS.
 */
package com.oplus.engineermode.aging.agingcase.background.backlight;

import android.content.Context;
import android.os.Looper;

import com.oplus.engineermode.aging.agingcase.background.AgingTaskManagerBase;
import com.oplus.engineermode.aging.constant.AgingState;
import com.oplus.engineermode.aging.setting.BackLightAgingSetting;
import com.oplus.engineermode.aging.utils.LCDBrightnessManager;
import com.oplus.engineermode.utils.Log;

import org.json.JSONObject;

public class BackLightAgingManager extends AgingTaskManagerBase {
    private static final String TAG = "BackLightAgingManager";

    private int mBackLightSwitchDelay;
    /**
     * Counts completed toggles; its parity picks the next level, and since nothing resets it,
     * alternation after a resume continues from the last level set.
     */
    private int mAgingTimesCount;

    public BackLightAgingManager(Context context, JSONObject agingItemSetting, Looper agingLooper, Looper methodLooper) {
        super(context, agingItemSetting, agingLooper, methodLooper);
    }

    @Override
    public String getAgingItemName() {
        return BackLightAgingSetting.getInstance().getAgingItemName();
    }

    @Override
    public void initAging() {
        super.initAging();
        // Scheduling in startAging and resumeAging uses this value, so both depend on initAging
        // having run first.
        mBackLightSwitchDelay = BackLightAgingSetting.getInstance().getBackLightSwitchDelay(mAgingItemSetting);
    }

    @Override
    public void startAging() {
        super.startAging();
        LCDBrightnessManager.getInstance().restoreBrightness();
        mAgingHandler.scheduleWithFixedDelayLocked(mSwitchBackLightTask, mBackLightSwitchDelay);
        onAgingStart();
    }

    @Override
    public void resumeAging() {
        super.resumeAging();
        LCDBrightnessManager.getInstance().restoreBrightness();
        mAgingHandler.scheduleWithFixedDelayLocked(mSwitchBackLightTask, mBackLightSwitchDelay);
        onAgingResume();
    }

    @Override
    public void pauseAging() {
        super.pauseAging();
        mAgingHandler.cancelScheduleTaskLocked();
        // Brightness is reset on pause as well, so a paused item does not leave the panel at an
        // extreme level.
        LCDBrightnessManager.getInstance().resetLcdBrightness(1);
        onAgingPause();
    }

    @Override
    public void stopAging() {
        super.stopAging();
        mAgingHandler.cancelScheduleTaskLocked();
        LCDBrightnessManager.getInstance().resetLcdBrightness(1);
        // No failure condition is checked in this class, so a stop always reports PASS.
        setAgingState(AgingState.PASS);
        onAgingStop(mAgingState.name());
    }

    private Runnable mSwitchBackLightTask = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "back light switch cycle once");
            // switch max and min brightness
            if (mAgingTimesCount % 2 == 0) {
                LCDBrightnessManager.getInstance().setLCDBrightnessMax(1);
            } else {
                LCDBrightnessManager.getInstance().setLCDBrightnessMin(1);
            }
            mAgingTimesCount++;
        }
    };
}
