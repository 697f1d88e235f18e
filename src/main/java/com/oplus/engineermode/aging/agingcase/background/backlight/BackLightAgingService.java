/*
 * Service form of backlight aging that toggles the LCD between the panel's maximum and minimum
 * levels on its own single-thread scheduled executor, and stops itself after mAgingTimeOutSeconds
 * when that is positive. onCreate reads the level range and records the current brightness and
 * brightness mode, and onDestroy writes both back. Each toggle forces manual mode first, so the
 * recorded mode is what restores automatic brightness afterwards. Battery, charging, pause, resume
 * and times-up callbacks do nothing here.
 */
package com.oplus.engineermode.aging.agingcase.background.backlight;

import com.oplus.engineermode.aging.agingcase.background.BGAgingServiceBase;
import com.oplus.engineermode.aging.setting.BackLightAgingSetting;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.lights.base.LightsManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class BackLightAgingService extends BGAgingServiceBase {
    private static final String TAG = "BackLightAgingService";
    /**
     * Sentinel meaning a brightness or mode value has not been recorded; it makes each value get
     * recorded once and written back once.
     */
    private static final int INVALID_SETTING_PARAMETER = -1;

    private ScheduledExecutorService mScheduledExecutorService;
    private ScheduledFuture<?> mScheduledFuture;
    private ScheduledFuture<?> mTimeOutScheduledFuture;
    /**
     * In seconds, and used both as the initial delay and as the gap between toggles.
     */
    private long mBackLightSwitchDelay;
    /**
     * Even values select the maximum level, odd the minimum, so the first toggle always goes to
     * maximum.
     */
    private int mAgingTimesCount;

    private LightsManager mLightsManager;
    private int mOldBrightness = INVALID_SETTING_PARAMETER;
    private int mMaxBrightness;
    private int mMinBrightness;
    private int mOldBrightnessMode = INVALID_SETTING_PARAMETER;

    @Override
    protected String getAgingItemName() {
        return BackLightAgingSetting.getInstance().getAgingItemName();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mLightsManager = new LightsManager(mContext);
        mMaxBrightness = mLightsManager.getLcdBacklightMaximumBrightnessLevel();
        mMinBrightness = mLightsManager.getLcdBacklightMinimumBrightnessLevel();
        // Records the current brightness and mode before any toggle changes them.
        restoreBrightness();
    }

    protected void startAging() {
        // Read again on every start, so a changed setting takes effect on the next start.
        mBackLightSwitchDelay = BackLightAgingSetting.getInstance().getBackLightSwitchDelay(mAgingItemSetting);
        // The null checks keep repeated startAging calls from creating a second executor or a
        // duplicate schedule.
        if (mScheduledExecutorService == null) {
            mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        }

        if (mScheduledFuture == null) {
            // Example: with a delay of 5, the first toggle fires 5 s after start and each later
            // one 5 s after the previous toggle finishes.
            mScheduledFuture = mScheduledExecutorService.scheduleWithFixedDelay(mSwitchBackLightTask, mBackLightSwitchDelay,
                    mBackLightSwitchDelay, TimeUnit.SECONDS);
        }

        // A timeout of zero or less means the service never stops itself.
        if (mTimeOutScheduledFuture == null && mAgingTimeOutSeconds > 0) {
            mTimeOutScheduledFuture = mScheduledExecutorService.schedule(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "times up");
                    // Runs on the executor thread and cancels both futures there before shutting
                    // the executor down.
                    stopAging();
                }
            }, mAgingTimeOutSeconds, TimeUnit.SECONDS);
        }
    }

    protected void stopAging() {
        if (mScheduledFuture != null) {
            // cancel(true) may interrupt a toggle that is in progress.
            mScheduledFuture.cancel(true);
            mScheduledFuture = null;
        }

        if (mTimeOutScheduledFuture != null) {
            mTimeOutScheduledFuture.cancel(true);
            mTimeOutScheduledFuture = null;
        }

        if (mScheduledExecutorService != null) {
            // shutdown accepts no new tasks but does not wait for a running one.
            mScheduledExecutorService.shutdown();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Puts back the brightness first and then the mode recorded in onCreate.
        resetLcdBrightness();
    }

    @Override
    protected void onBatteryCapacityChanged(int capacity) {
        // do nothing
    }

    @Override
    protected void onBatteryTemperatureChanged(int temperature) {
        // do nothing
    }

    @Override
    protected void onBatteryStatusChanged(int status) {
        // do nothing
    }

    @Override
    protected void onChargingStatusChanged(boolean isCharging) {
        // do nothing
    }

    @Override
    protected void onAgingTimesUp() {
        // do nothing
    }

    @Override
    protected void onPauseAging() {
        // do nothing
    }

    @Override
    protected void onResumeAging() {
        // do nothing
    }

    private Runnable mSwitchBackLightTask = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "back light switch cycle once");
            // switch max and min brightness
            if (mAgingTimesCount % 2 == 0) {
                setLcdBackLightBrightness(mMaxBrightness);
            } else {
                setLcdBackLightBrightness(mMinBrightness);
            }
            mAgingTimesCount++;
        }
    };

    private void restoreBrightness() {
        Log.i(TAG, "restoreBrightness");
        if (mContext != null) {
            // Only the first record counts, so a later call cannot overwrite the saved value with
            // a level set by the toggle.
            if (mOldBrightness == INVALID_SETTING_PARAMETER) {
                mOldBrightness = mLightsManager.getLcdBackLightBrightness(mContext);
            }
            if (mOldBrightnessMode == INVALID_SETTING_PARAMETER) {
                mOldBrightnessMode = LightsManager.getLcdBrightnessMode(mContext);
            }
        }
    }

    private void resetLcdBrightness() {
        Log.i(TAG, "resetLcdBrightness");
        if (mContext != null) {
            // Each value is written back and then set to the sentinel, so a second call changes
            // nothing.
            if (mOldBrightness != INVALID_SETTING_PARAMETER) {
                mLightsManager.setLcdBackLightBrightness(mContext, mOldBrightness);
                mOldBrightness = INVALID_SETTING_PARAMETER;
            }
            if (mOldBrightnessMode != INVALID_SETTING_PARAMETER) {
                LightsManager.setLcdBrightnessMode(mContext, mOldBrightnessMode);
                mOldBrightnessMode = INVALID_SETTING_PARAMETER;
            }
        }
    }

    private void setLcdBackLightBrightness(int value) {
        Log.i(TAG, "setLcdBackLightBrightness " + value);
        if (mContext == null) {
            return;
        }
        // switch to manual brightness mode before setting the level
        if (LightsManager.getLcdBrightnessMode(mContext) != 0) {
            LightsManager.setLcdBrightnessMode(mContext, 0);
        }
        mLightsManager.setLcdBackLightBrightness(mContext, value);
    }
}
