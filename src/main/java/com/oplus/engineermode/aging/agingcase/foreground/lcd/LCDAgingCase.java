/*
 * Runs a foreground LCD aging test as an activity that steps through a fixed sequence of stages,
 * each showing a full-screen LCDAgingView that cycles through a schedule of test images.
 * startNextAgingStep moves mAgingStage forward by one and sets up the view for that stage,
 * skipping stages whose setting switch is off. The view's callback reports each image switch, each
 * finished list pass and the final repeat; the repeat handler restores whatever the stage changed
 * and calls startNextAgingStep again. Stages change panel voltages, brightness, refresh-rate
 * modes, display timing and color mode, keeping the original values in fields so they can be
 * written back when the stage ends or in onDestroy. On dual-panel or remapped-display devices the
 * whole sequence runs twice before onAgingPass; dual-panel devices switch from the sub display to
 * the main display between the two runs.
 */
package com.oplus.engineermode.aging.agingcase.foreground.lcd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.oplus.engineermode.aging.agingcase.foreground.AgingCaseBase;
import com.oplus.engineermode.aging.constant.LCDAgingImageName;
import com.oplus.engineermode.aging.setting.LcdAgingSetting;
import com.oplus.engineermode.aging.setting.activity.lcd.LcdDisplayScheduleItem;
import com.oplus.engineermode.aging.setting.activity.lcd.LcdVoltage;
import com.oplus.engineermode.aging.utils.LCDBrightnessManager;
import com.oplus.engineermode.impl.IPowerManagerImpl;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.display.lcd.base.LcdTimingColorModeManager;
import com.oplus.engineermode.display.sdk.EngineerDisplayManager;
import com.oplus.engineermode.display.sdk.LcdRefreshRateManager;
import com.oplus.engineermode.display.sdk.OplusDisplayPanelFeature;
import com.oplus.engineermode.display.sdk.constants.DisplayState;
import com.oplus.engineermode.util.AgingModeSwitch;
import com.oplus.engineermode.util.AodModeHelper;
import com.oplus.engineermode.util.ProjectFeatureOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LCDAgingCase extends AgingCaseBase {

    private static final String TAG = "LCDAgingCase";

    /**
     * Stage order is defined only by these numbers, because startNextAgingStep always increments
     * mAgingStage by one. Stages 3 to 5 are the brightness stages, the only ones that run the AOD
     * sleep and wake cycle on mSubHandler.
     */
    private static final int AGING_STAGE_BEGIN = 0;
    private static final int AGING_STAGE_DISPLAY_TEST = 1;
    private static final int AGING_STAGE_MODIFY_VDDX_VOLTAGE = 2;
    private static final int AGING_STAGE_HIGH_LIGHT = 3;
    private static final int AGING_STAGE_NORMAL_LIGHT = 4;
    private static final int AGING_STAGE_LOW_LIGHT = 5;
    private static final int AGING_STAGE_FREQ_SCHEDULE_TEST = 6;
    private static final int AGING_STAGE_FREQ_DYNAMIC_TEST = 7;
    private static final int AGING_STAGE_MODIFY_DRIVE_VOLTAGE = 8;
    private static final int AGING_STAGE_END = 9;

    /**
     * Values written to the system setting by disableContinueUsingApps and
     * enableContinueUsingApps: 1 turns the setting off and 0 turns it on.
     */
    private static final int DISABLE = 1;
    private static final int ENABLE = 0;
    private static final String CONTINUE_USING_APP_WHEN_FOLDED = "continue_using_apps_when_folded";

    private LinearLayout mRootLayout;
    private LCDAgingView mLCDAgingView;
    /**
     * handleLaunchRequest starts the sequence only while this is still BEGIN, so a later launch
     * request during a run does not restart it.
     */
    private int mAgingStage = AGING_STAGE_BEGIN;
    /**
     * Lets the screen on/off receiver be registered once for all three brightness stages and
     * unregistered once, either in onListSwitchRepeatDone or in onDestroy.
     */
    private boolean mBroadcastReceiverRegistered;

    /**
     * Bound to a dedicated HandlerThread that runs the AOD and wake-up runnables.
     * removeCallbacksAndMessages(null) on it cancels the whole pending chain at once.
     */
    private Handler mSubHandler;

    private boolean mVDDIVoltageSwitch;
    private int mLcdVDDIVoltage;

    private boolean mVDDRVoltageSwitch;
    private int mLcdVDDRVoltage;

    private int mLcdDriveVoltage;
    private boolean mDriveVoltageSwitch;
    /**
     * The drive-voltage entry (id 2) read at the start of the drive stage; its current voltage is
     * written back later. Null means there is nothing to restore.
     */
    private LcdVoltage mCurrentLcdDriveVoltage;

    /**
     * Original VDDI and VDDR voltages saved in the VDDX stage. The value -1 means nothing needs
     * restoring; the fields are reset to -1 once a restore has been done.
     */
    private int mCurrentLcdVDDIVoltage = -1;
    private int mCurrentLcdVDDRVoltage = -1;

    private boolean mDisplayModeSwitch;
    private boolean mHighLightDisplayModeSwitch;
    private boolean mNormalLightDisplayModeSwitch;
    private boolean mLowLightDisplayModeSwitch;
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;
    private boolean mFrequencyModeSwitch;

    /**
     * Setting values read in initAgingSetting. mFrequencyModeTwoSwitchDelay is also the executor
     * period, in seconds, for the dynamic frequency stage.
     */
    private int mDisplayTestSwitchDelay;
    private int mVDDXDisplayTestCycleTimes;
    private int mFrequencyModeTwoDisplayTestCycleTimes;
    private int mFrequencyModeTwoSwitchDelay;
    private DisplayState mScreenFoldingMode;

    /**
     * Mode ids of the default display's supported modes, rebuilt in each frequency stage. Both
     * frequency stages and their callbacks index into this list.
     */
    private List<Integer> mDisplayModeSupportList;
    /**
     * Image schedule passed to every LCDAgingView; built once in initAgingSetting.
     */
    private List<LcdDisplayScheduleItem> mDisplayOptions;

    /**
     * Created only in the dynamic frequency stage. The future is cancelled when that stage ends
     * and again in onDestroy.
     */
    private ScheduledExecutorService mScheduledExecutorService;
    private ScheduledFuture<?> mScheduledFuture;

    /**
     * Makes initAgingSetting read settings only once per activity lifetime; onDestroy clears it.
     */
    private boolean mInited;
    /**
     * mTimingCount and mColorModeCount decide whether timing or color-mode changes happen at all,
     * since each needs a count above 1. mAgingCount counts image switches across every stage, and
     * orderCount drives the sequential timing choice.
     */
    private int mTimingCount = 0;
    private int mColorModeCount = 0;
    private int mAgingCount = 0;
    private int mTimingID = 0;
    private int mColorMode = 0;
    private int[] mColorModes = new int[0];
    private int orderCount = 0;

    /**
     * Thin wrappers that delegate timing and color-mode changes to LcdTimingColorModeManager.
     */
    private void setColorMode(int colorMode) {
        LcdTimingColorModeManager.setColorMode(colorMode);
    }

    private void switchTimingTo(int nextTimng) {
        LcdTimingColorModeManager.setActiveConfig(nextTimng);
    }

    private void resetTiming() {
        LcdTimingColorModeManager.resetTiming();
    }

    private void resetColorMode() {
        LcdTimingColorModeManager.resetColorMode();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turned back off as the first step of onDestroy.
        LcdRefreshRateManager.switchADFRFactoryMode(this, true);
        Log.i(TAG, "DisplayId = " + getDisplayId());
        mRootLayout = new LinearLayout(this);
        mRootLayout.setBackground(new ColorDrawable(Color.BLACK));
        setContentView(mRootLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = IPowerManagerImpl.newWakeLock(this, PowerManager.PARTIAL_WAKE_LOCK, TAG);
        // Turned back on in onDestroy through enableContinueUsingApps.
        disableContinueUsingApps();
        LCDBrightnessManager.getInstance().init(getApplicationContext());
        LCDBrightnessManager.getInstance().restoreBrightness();
        // The activity is told not to turn the screen on except on remapped-display devices; the
        // window flag below is cleared in every case.
        if (!EngineerDisplayManager.MultiScreenAdapter.isRemapDisplay()) {
            setTurnScreenOn(false);
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // The thread keeps running until onDestroy quits its looper.
        HandlerThread handlerThread = new HandlerThread("LCDAgingCase");
        handlerThread.start();
        mSubHandler = new Handler(handlerThread.getLooper());

        if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            Log.i(TAG, "******** MTK platform ********");
        } else {
            Log.i(TAG, "******** QCOM platform ********");
        }
    }

    /**
     * Must run after the manager's init call, because the supported lists are read from it. It
     * runs again after each display-state switch so the counts match the display now in use.
     */
    private void initTimingInfo() {
        LcdTimingColorModeManager.displayTimingAndColorModeInit(this);
        mColorModes = LcdTimingColorModeManager.getSupportedColorModes();
        mTimingCount = LcdTimingColorModeManager.getModes().length;
        mColorModeCount = LcdTimingColorModeManager.getSupportedColorModes().length;
    }

    @Override
    protected void initAgingSetting() {
        if (!mInited) {
            initTimingInfo();
            mInited = true;
            mVDDIVoltageSwitch = LcdAgingSetting.getInstance().getLcdVDDIVoltageSwitch(getAgingItemSetting());
            mVDDRVoltageSwitch = LcdAgingSetting.getInstance().getLcdVDDRVoltageSwitch(getAgingItemSetting());
            mDriveVoltageSwitch = LcdAgingSetting.getInstance().getLcdDriveVoltageSwitch(getAgingItemSetting());
            mDisplayModeSwitch = LcdAgingSetting.getInstance().getLcdDisplayModeSwitch(getAgingItemSetting());
            mHighLightDisplayModeSwitch = LcdAgingSetting.getInstance().getLcdHighLightDisplayModeSwitch(getAgingItemSetting());
            mNormalLightDisplayModeSwitch = LcdAgingSetting.getInstance().getLcdNormallightDisplayModeSwitch(getAgingItemSetting());
            mLowLightDisplayModeSwitch = LcdAgingSetting.getInstance().getLcdLowLightDisplayModeSwitch(getAgingItemSetting());
            mFrequencyModeSwitch = LcdAgingSetting.getInstance().getLcdFrequencyModeSwitch(getAgingItemSetting());

            mLcdVDDIVoltage = LcdAgingSetting.getInstance().getLcdVDDIVoltage(getAgingItemSetting());
            mLcdVDDRVoltage = LcdAgingSetting.getInstance().getLcdVDDRVoltage(getAgingItemSetting());
            mLcdDriveVoltage = LcdAgingSetting.getInstance().getLcdDriveVoltage(getAgingItemSetting());
            mDisplayTestSwitchDelay = LcdAgingSetting.getInstance().getLcdDisplayTestSwitchDelay(getAgingItemSetting());
            mVDDXDisplayTestCycleTimes = LcdAgingSetting.getInstance().getLcdVDDXVoltageSwitchCycleTimes(getAgingItemSetting());
            mFrequencyModeTwoDisplayTestCycleTimes = LcdAgingSetting.getInstance().getLcdFrequencyModeTwoCycleTimes(getAgingItemSetting());
            mFrequencyModeTwoSwitchDelay = LcdAgingSetting.getInstance().getLcdFrequencySwitchDelay(getAgingItemSetting());
            // Each element is expected to be an object holding one key, an image name, mapped to a
            // boolean enable flag.
            JSONArray displayOptions = LcdAgingSetting.getInstance().getLcdDisplayScheduleOptions(getAgingItemSetting());
            mDisplayOptions = new ArrayList<>();
            // With no configured schedule, every LCDAgingImageName is used in enum order and all
            // are enabled.
            if ((displayOptions == null) || (displayOptions.length() == 0)) {
                for (LCDAgingImageName imageName : LCDAgingImageName.values()) {
                    mDisplayOptions.add(new LcdDisplayScheduleItem(imageName, true));
                }
            } else {
                for (int i = 0; i < displayOptions.length(); i++) {
                    try {
                        JSONObject item = displayOptions.getJSONObject(i);
                        // Only the first key of each object is read.
                        String imageName = item.keys().next();
                        boolean enable = item.getBoolean(imageName);
                        mDisplayOptions.add(new LcdDisplayScheduleItem(LCDAgingImageName.valueOf(imageName), enable));
                    } catch (JSONException e) {
                        Log.i(TAG, e.getMessage());
                    }
                }
            }
        }
    }

    @Override
    protected void handleLaunchRequest(String launchArgs) {
        super.handleLaunchRequest(launchArgs);
        if (TextUtils.isEmpty(launchArgs)) {
            if (mAgingStage == AGING_STAGE_BEGIN) {
                // A static flag shared through LCDAgingUtils; false tells the END stage that this
                // is the first pass.
                LCDAgingUtils.LCDSwitchFlag = false;
                if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
                    // On dual-panel devices the first pass runs on the sub display. Timing info is
                    // reloaded for it, and after a 500 ms wait the device is woken.
                    mScreenFoldingMode = EngineerDisplayManager.getDisplayStateSetting(getApplication());
                    Log.d(TAG, "handleLaunchRequest screenFoldingMode = " + mScreenFoldingMode);
                    EngineerDisplayManager.switchDisplayState(getApplication(), DisplayState.SUB_DISPLAY_ON);
                    initTimingInfo();
                    SystemClock.sleep(500);
                    mPowerManager.wakeUp(SystemClock.uptimeMillis());
                }
                startNextAgingStep();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if ((mAgingStage == AGING_STAGE_HIGH_LIGHT)
                || (mAgingStage == AGING_STAGE_NORMAL_LIGHT)
                || (mAgingStage == AGING_STAGE_LOW_LIGHT)) {
            if (mLCDAgingView != null) {
                mLCDAgingView.triggerDisplaySwitch();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if ((mAgingStage == AGING_STAGE_HIGH_LIGHT)
                || (mAgingStage == AGING_STAGE_NORMAL_LIGHT)
                || (mAgingStage == AGING_STAGE_LOW_LIGHT)) {
            mSubHandler.removeCallbacksAndMessages(null);
            mSubHandler.postDelayed(mTriggerWakeUp, TRIGGER_WAKE_UP_DELAY_MILLIS);
        }
    }

    @Override
    protected void onDestroy() {
        LcdRefreshRateManager.switchADFRFactoryMode(this, false);
        super.onDestroy();
        // The same conditions under which onItemSwitchDone changes timing, so timing is reset only
        // when it could have been changed.
        if (mTimingCount > 1 && !ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            resetTiming();
        }
        switchTimingTo(100);
        // Mirrors the color-mode condition in onItemSwitchDone.
        if (mColorModeCount > 1) {
            resetColorMode();
        }
        // cancel(true) also interrupts a frequency change that is running.
        if (mScheduledFuture != null) {
            mScheduledFuture.cancel(true);
        }

        if (mScheduledExecutorService != null) {
            mScheduledExecutorService.shutdown();
        }
        LCDBrightnessManager.getInstance().resetLcdBrightness(2);
        if (mBroadcastReceiverRegistered) {
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiverRegistered = false;
        }
        // Restores voltages left changed by a stage that did not reach onListSwitchRepeatDone.
        if (mCurrentLcdVDDIVoltage != -1) {
            LCDAgingUtils.setLCDVDDIVoltage(mCurrentLcdVDDIVoltage);
            mCurrentLcdVDDIVoltage = -1;
        }
        if (mCurrentLcdVDDRVoltage != -1) {
            LCDAgingUtils.setLCDVDDRVoltage(mCurrentLcdVDDRVoltage);
            mCurrentLcdVDDRVoltage = -1;
        }
        if (mCurrentLcdDriveVoltage != null) {
            LCDAgingUtils.setLCDDriveVoltage(mCurrentLcdDriveVoltage.getCurrentVoltage());
            mCurrentLcdDriveVoltage = null;
        }
        enableContinueUsingApps();
        // Clears pending AOD runnables before quitting the looper; runnables posted after the quit
        // are not run.
        mSubHandler.removeCallbacksAndMessages(null);
        mSubHandler.getLooper().quit();
        // The wake lock is acquired by mTriggerAODMode and may still be held if destruction
        // happens while the screen is asleep.
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        mInited = false;
        AodModeHelper.getInstance().restoreAod(this.getContentResolver());
        // Remapped-display devices are returned to the main display.
        if (EngineerDisplayManager.MultiScreenAdapter.isRemapDisplay()) {
            EngineerDisplayManager.switchDisplayState(getApplication(), DisplayState.MAIN_DISPLAY_ON);
        }
    }

    private void disableContinueUsingApps() {
        Log.i(TAG, "disable continue using apps when folded ");
        Settings.System.putInt(getApplication().getContentResolver(), CONTINUE_USING_APP_WHEN_FOLDED, DISABLE);
    }

    private void enableContinueUsingApps() {
        Log.i(TAG, "enable continue using apps when folded");
        Settings.System.putInt(getApplication().getContentResolver(), CONTINUE_USING_APP_WHEN_FOLDED, ENABLE);
    }

    @Override
    protected void onAgingTimesUp() {
        // nothing
    }

    @Override
    protected String getAgingItemName() {
        return LcdAgingSetting.getInstance().getAgingItemName();
    }

    /**
     * Advances one stage and builds that stage's view. A disabled stage calls this method again
     * right away, so several stages can be skipped within one call.
     */
    private void startNextAgingStep() {
        Log.i(TAG, "startNextAgingStep mAgingStage=" + mAgingStage);
        mAgingStage++;
        // Detaches the callback from the old view so it can no longer trigger stage changes once
        // it is replaced.
        if (mLCDAgingView != null) {
            mLCDAgingView.setLCDAgingDisplaySwitchCallback(null);
        }
        // The handler chain is kept running between consecutive brightness stages so the AOD cycle
        // carries on, and is cleared when any other stage starts.
        if ((mAgingStage != AGING_STAGE_HIGH_LIGHT)
                && (mAgingStage != AGING_STAGE_NORMAL_LIGHT)
                && (mAgingStage != AGING_STAGE_LOW_LIGHT)) {
            mSubHandler.removeCallbacksAndMessages(null);
        }
        switch (mAgingStage) {
            case AGING_STAGE_BEGIN: {
                // do nothing
            }
            break;
            case AGING_STAGE_DISPLAY_TEST: {
                mRootLayout.removeAllViews();
                mLCDAgingView = new LCDAgingView(this);
                mLCDAgingView.setDisplayScheduleItemList(mDisplayOptions);
                mLCDAgingView.setDisplaySwitchDelay(mDisplayTestSwitchDelay);
                // One automatic pass through the image list.
                mLCDAgingView.setDisplaySwitchRepeatTarget(1);
                mLCDAgingView.setDisplaySwitchAutoMode(true);
                mLCDAgingView.setLCDAgingDisplaySwitchCallback(mLCDAgingDisplaySwitchCallback);
                mRootLayout.addView(mLCDAgingView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mLCDAgingView.triggerDisplaySwitch();
            }
            break;
            case AGING_STAGE_MODIFY_VDDX_VOLTAGE: {
                // Runs only when at least one of the VDDI/VDDR switches is on, and only on
                // single-panel devices without display remapping.
                if ((mVDDIVoltageSwitch || mVDDRVoltageSwitch) && (!OplusDisplayPanelFeature.isDualDisplayPanelSupport())
                    && !EngineerDisplayManager.MultiScreenAdapter.isRemapDisplay()) {
                    List<LcdVoltage> originalLcdVoltages = LCDAgingUtils.loadLcdVoltage();

                    // voltage id 0 is VDDI, 1 is VDDR
                    for (LcdVoltage lcdVoltage : originalLcdVoltages) {
                        if (lcdVoltage.getVoltageId() == 0) {
                            mCurrentLcdVDDIVoltage = lcdVoltage.getCurrentVoltage();
                        } else if (lcdVoltage.getVoltageId() == 1) {
                            mCurrentLcdVDDRVoltage = lcdVoltage.getCurrentVoltage();
                        }
                    }

                    // Only enabled voltages are changed, but both originals are saved when
                    // present, so both are written back at the end of the stage.
                    if (mVDDIVoltageSwitch) {
                        LCDAgingUtils.setLCDVDDIVoltage(mLcdVDDIVoltage);
                    }
                    if (mVDDRVoltageSwitch) {
                        LCDAgingUtils.setLCDVDDRVoltage(mLcdVDDRVoltage);
                    }
                    mRootLayout.removeAllViews();
                    mLCDAgingView = new LCDAgingView(this);
                    mLCDAgingView.setDisplayScheduleItemList(mDisplayOptions);
                    mLCDAgingView.setDisplaySwitchDelay(mDisplayTestSwitchDelay);
                    // The list repeats the configured number of VDDX cycles before
                    // onListSwitchRepeatDone restores the voltages.
                    mLCDAgingView.setDisplaySwitchRepeatTarget(mVDDXDisplayTestCycleTimes);
                    mLCDAgingView.setDisplaySwitchAutoMode(true);
                    mLCDAgingView.setLCDAgingDisplaySwitchCallback(mLCDAgingDisplaySwitchCallback);
                    mRootLayout.addView(mLCDAgingView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    mLCDAgingView.triggerDisplaySwitch();
                } else {
                    Log.d(TAG, "**************AGING_STAGE_MODIFY_VDDX_VOLTAGE SKIP**************");
                    // Skipped stages recurse into the next one at once.
                    startNextAgingStep();
                }
            }
            break;
            // The three brightness stages share the setup below and differ only in the brightness
            // level set; onViewAttachedToWindow applies the same level again.
            case AGING_STAGE_HIGH_LIGHT:
            case AGING_STAGE_NORMAL_LIGHT:
            case AGING_STAGE_LOW_LIGHT: {
                if (mAgingStage == AGING_STAGE_HIGH_LIGHT) {
                    if (!mHighLightDisplayModeSwitch) {
                        startNextAgingStep();
                        return;
                    }
                    LCDBrightnessManager.getInstance().setLCDBrightnessMax(2);
                } else if (mAgingStage == AGING_STAGE_NORMAL_LIGHT) {
                    if (!mNormalLightDisplayModeSwitch) {
                        startNextAgingStep();
                        return;
                    }
                    LCDBrightnessManager.getInstance().setLCDBrightnessDefault(2);
                } else if (mAgingStage == AGING_STAGE_LOW_LIGHT) {
                    if (!mLowLightDisplayModeSwitch) {
                        startNextAgingStep();
                        return;
                    }
                    LCDBrightnessManager.getInstance().setLCDBrightnessMin(2);
                }
                // Registered in the first brightness stage that runs and kept through the
                // following ones.
                if (!mBroadcastReceiverRegistered) {
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(Intent.ACTION_SCREEN_ON);
                    intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
                    registerReceiver(mBroadcastReceiver, intentFilter);
                    mBroadcastReceiverRegistered = true;
                }
                mRootLayout.removeAllViews();
                mLCDAgingView = new LCDAgingView(this);
                mLCDAgingView.setDisplayScheduleItemList(mDisplayOptions);
                mLCDAgingView.setDisplaySwitchDelay(mDisplayTestSwitchDelay);
                mLCDAgingView.setDisplaySwitchRepeatTarget(1);
                // Only these stages turn auto mode off. Every image switch here posts
                // mTriggerAODMode, and onStart triggers the next switch when the activity returns.
                mLCDAgingView.setDisplaySwitchAutoMode(false);
                mLCDAgingView.setLCDAgingDisplaySwitchCallback(mLCDAgingDisplaySwitchCallback);
                mRootLayout.addView(mLCDAgingView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mLCDAgingView.triggerDisplaySwitch();
            }
            break;
            // Starts at the last supported mode, and the list repeats once per mode.
            // onListSwitchDone then sets index size - count; with modes [a, b, c] the order is c,
            // then c, b, a after passes 1, 2 and 3.
            case AGING_STAGE_FREQ_SCHEDULE_TEST: {
                if (mFrequencyModeSwitch) {
                    mDisplayModeSupportList = new ArrayList<>();
                    DisplayManager displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
                    if (displayManager != null) {
                        Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
                        if (display != null) {
                            for (Display.Mode mode : display.getSupportedModes()) {
                                mDisplayModeSupportList.add(mode.getModeId());
                            }
                        }
                    }
                    LcdRefreshRateManager.setLCMFrequency(this, true, mDisplayModeSupportList.get(mDisplayModeSupportList.size() - 1));
                    mRootLayout.removeAllViews();
                    mLCDAgingView = new LCDAgingView(this);
                    mLCDAgingView.setDisplayScheduleItemList(mDisplayOptions);
                    mLCDAgingView.setDisplaySwitchDelay(mDisplayTestSwitchDelay);
                    mLCDAgingView.setDisplaySwitchAutoMode(true);
                    mLCDAgingView.setDisplaySwitchRepeatTarget(mDisplayModeSupportList.size());
                    mLCDAgingView.setLCDAgingDisplaySwitchCallback(mLCDAgingDisplaySwitchCallback);
                    mRootLayout.addView(mLCDAgingView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    mLCDAgingView.triggerDisplaySwitch();
                } else {
                    // When the frequency test is off, setLCMFrequency is called with false before
                    // both frequency stages are skipped.
                    LcdRefreshRateManager.setLCMFrequency(this, false, 2);
                    startNextAgingStep();
                }
            }
            break;
            // Cycles refresh modes on a separate executor thread while the view cycles images.
            case AGING_STAGE_FREQ_DYNAMIC_TEST: {
                if (mFrequencyModeSwitch) {
                    mDisplayModeSupportList = new ArrayList<>();
                    DisplayManager displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
                    if (displayManager != null) {
                        Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
                        if (display != null) {
                            for (Display.Mode mode : display.getSupportedModes()) {
                                mDisplayModeSupportList.add(mode.getModeId());
                            }
                        }
                    }
                    mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
                    // The first run is immediate, then each run follows after
                    // mFrequencyModeTwoSwitchDelay seconds; scheduleWithFixedDelay rejects a delay
                    // of zero or less.
                    mScheduledFuture = mScheduledExecutorService.scheduleWithFixedDelay(new Runnable() {
                        private int mCount;
                        @Override
                        public void run() {
                            if (!mDisplayModeSupportList.isEmpty()) {
                                // The counter grows by the delay, not by one. With a delay of 2
                                // and three modes it takes the values 0, 2, 4, 6, giving indices
                                // 0, 2, 1, 0.
                                int i = mCount % mDisplayModeSupportList.size();
                                LcdRefreshRateManager.setLCMFrequency(LCDAgingCase.this, true, mDisplayModeSupportList.get(i));
                            }
                            mCount += mFrequencyModeTwoSwitchDelay;
                        }
                    }, 0, mFrequencyModeTwoSwitchDelay, TimeUnit.SECONDS);
                    mRootLayout.removeAllViews();
                    mLCDAgingView = new LCDAgingView(this);
                    mLCDAgingView.setDisplayScheduleItemList(mDisplayOptions);
                    mLCDAgingView.setDisplaySwitchDelay(mDisplayTestSwitchDelay);
                    mLCDAgingView.setDisplaySwitchAutoMode(true);
                    mLCDAgingView.setDisplaySwitchRepeatTarget(mFrequencyModeTwoDisplayTestCycleTimes);
                    mLCDAgingView.setLCDAgingDisplaySwitchCallback(mLCDAgingDisplaySwitchCallback);
                    mRootLayout.addView(mLCDAgingView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    mLCDAgingView.triggerDisplaySwitch();
                } else {
                    startNextAgingStep();
                }
            }
            break;
            // Drive voltage goes to its minimum first, at minimum brightness. After list pass 1 it
            // moves to its maximum, after pass 2 back to the original, and the repeat handler
            // restores the original again. Repeat target 3 matches these steps.
            case AGING_STAGE_MODIFY_DRIVE_VOLTAGE: {
                if (mDriveVoltageSwitch) {
                    List<LcdVoltage> originalLcdVoltages = LCDAgingUtils.loadLcdVoltage();

                    // voltage id 2 is the drive voltage
                    for (LcdVoltage lcdVoltage : originalLcdVoltages) {
                        if (lcdVoltage.getVoltageId() == 2) {
                            mCurrentLcdDriveVoltage = lcdVoltage;
                            break;
                        }
                    }
                    // The minimum brightness set here is still in effect when the test images are
                    // shown.
                    LCDBrightnessManager.getInstance().setLCDBrightnessMin(2);
                    if (mCurrentLcdDriveVoltage != null) {
                        LCDAgingUtils.setLCDDriveVoltage(mCurrentLcdDriveVoltage.getMinVoltage());
                    }
                    mRootLayout.removeAllViews();
                    mLCDAgingView = new LCDAgingView(this);
                    mLCDAgingView.setDisplayScheduleItemList(mDisplayOptions);
                    mLCDAgingView.setDisplaySwitchDelay(mDisplayTestSwitchDelay);
                    mLCDAgingView.setDisplaySwitchRepeatTarget(3);
                    mLCDAgingView.setDisplaySwitchAutoMode(true);
                    mLCDAgingView.setLCDAgingDisplaySwitchCallback(mLCDAgingDisplaySwitchCallback);
                    mRootLayout.addView(mLCDAgingView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    mLCDAgingView.triggerDisplaySwitch();
                } else {
                    startNextAgingStep();
                }
            }
            break;
            // On dual-panel or remapped-display devices the first arrival here sets LCDSwitchFlag,
            // resets the stage to BEGIN and runs the sequence again. The second arrival clears the
            // flag and passes.
            case AGING_STAGE_END: {
                if (OplusDisplayPanelFeature.isDualDisplayPanelSupport() ||
                        EngineerDisplayManager.MultiScreenAdapter.isRemapDisplay()) {
                    if (!LCDAgingUtils.LCDSwitchFlag) {
                        // Only dual-panel devices switch to the main display and reload timing
                        // info for the second run.
                        if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
                            Log.d(TAG, "AGING_STAGE_END --> DualDisplayPanelSupport is true");
                            mScreenFoldingMode = EngineerDisplayManager.getDisplayStateSetting(getApplication());
                            EngineerDisplayManager.switchDisplayState(getApplication(), DisplayState.MAIN_DISPLAY_ON);
                            initTimingInfo();
                        }

                        LCDAgingUtils.LCDSwitchFlag = true;
                        // startNextAgingStep increments right away, so the second run begins at
                        // AGING_STAGE_DISPLAY_TEST.
                        mAgingStage = AGING_STAGE_BEGIN;
                        startNextAgingStep();
                    } else {
                        LCDAgingUtils.LCDSwitchFlag = false;
                        Log.d(TAG, "LCD Aging Finished!");
                        mRootLayout.removeAllViews();
                        onAgingPass();
                    }
                } else {
                    Log.d(TAG, "LCD Aging Finished!");
                    mRootLayout.removeAllViews();
                    onAgingPass();
                }
            }
            break;
            default:
            break;
        }
    }

    /**
     * Puts the screen to sleep into AOD and schedules mTriggerAODModeTimeOut 5000 ms later. The
     * partial wake lock lets the handler thread keep working while the screen is off.
     */
    private final Runnable mTriggerAODMode = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "mTriggerAODMode");
            mSubHandler.removeCallbacksAndMessages(null);
            mSubHandler.postDelayed(mTriggerAODModeTimeOut, TRIGGER_GO_TO_SLEEP_TIMEOUT_MILLIS);
            if (!mWakeLock.isHeld()) {
                mWakeLock.acquire();
            }
            AodModeHelper.getInstance().enableAod(getContentResolver());
            mPowerManager.goToSleep(SystemClock.uptimeMillis());
        }
    };

    /**
     * Does nothing outside the brightness stages. Otherwise it toggles: a non-interactive screen
     * is woken, and an interactive one is sent back into AOD.
     */
    private final Runnable mTriggerAODModeTimeOut = new Runnable() {
        @Override
        public void run() {
            if ((mAgingStage == AGING_STAGE_HIGH_LIGHT)
                    || (mAgingStage == AGING_STAGE_NORMAL_LIGHT)
                    || (mAgingStage == AGING_STAGE_LOW_LIGHT)) {
                mSubHandler.removeCallbacksAndMessages(null);
                boolean isInteractive = mPowerManager.isInteractive();
                Log.i(TAG, "mTriggerAODModeTimeOut in, isInteractive=" + isInteractive);
                if (!isInteractive) {
                    mSubHandler.post(mTriggerWakeUp);
                } else {
                    mSubHandler.post(mTriggerAODMode);
                }
            }
        }
    };

    /**
     * Wakes the screen, drops the wake lock taken for the sleep, and schedules the timeout check.
     * The cycle repeats as AOD, 5 s, wake, 5 s, AOD until the stage changes.
     */
    private final Runnable mTriggerWakeUp = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "mTriggerWakeUp");
            mSubHandler.removeCallbacksAndMessages(null);
            mPowerManager.wakeUp(SystemClock.uptimeMillis(), PowerManager.WAKE_REASON_APPLICATION, PowerManager.wakeReasonToString(PowerManager.WAKE_REASON_APPLICATION));
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            mSubHandler.postDelayed(mTriggerAODModeTimeOut, TRIGGER_GO_TO_SLEEP_TIMEOUT_MILLIS);
        }
    };

    /**
     * Both waits in the AOD cycle and in onStop are 5000 ms.
     */
    private static final int TRIGGER_GO_TO_SLEEP_TIMEOUT_MILLIS = 5000;
    private static final int TRIGGER_WAKE_UP_DELAY_MILLIS = 5000;
    /**
     * Registered only during brightness stages. The action check only chooses the log message;
     * both screen on and screen off call switchAgingMode(true).
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                Log.i(TAG, "onReceive ACTION_SCREEN_OFF");
            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                Log.i(TAG, "onReceive ACTION_SCREEN_ON");
            }
            AgingModeSwitch.switchAgingMode(true);
        }
    };

    /**
     * Receives progress from the current LCDAgingView. startNextAgingStep detaches it from the old
     * view, so only the current view drives stage changes.
     */
    private final LCDAgingDisplaySwitchCallback mLCDAgingDisplaySwitchCallback = new LCDAgingDisplaySwitchCallback() {
        @Override
        public void onItemSwitchDone(LCDAgingImageName imageName) {
            Log.i(TAG, "onItemSwitchDone mAgingStage=" + mAgingStage + ", imageName=" + imageName.name());
            // In brightness stages each shown image starts a new AOD sleep, dropping whatever step
            // of the cycle was pending.
            if ((mAgingStage == AGING_STAGE_HIGH_LIGHT)
                    || (mAgingStage == AGING_STAGE_NORMAL_LIGHT)
                    || (mAgingStage == AGING_STAGE_LOW_LIGHT)) {
                mSubHandler.removeCallbacksAndMessages(null);
                mSubHandler.post(mTriggerAODMode);
            }
            // Acts on every second image switch. Timing changes on every fourth when there are
            // several timings and the platform is not MTK; on other even counts a color mode is
            // picked. Example: counts 0, 2, 4 change timing, color mode, timing.
            if (mAgingCount % 2 == 0) {
                if ((mTimingCount > 1) && ((mAgingCount % 4) == 0) && (!ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK)) {
                    // The first four listed stages walk timings in order through orderCount; later
                    // stages pick a timing at random.
                    if ((mAgingStage == AGING_STAGE_DISPLAY_TEST)
                            || (mAgingStage == AGING_STAGE_MODIFY_VDDX_VOLTAGE)
                            || (mAgingStage == AGING_STAGE_HIGH_LIGHT)
                            || (mAgingStage == AGING_STAGE_NORMAL_LIGHT)) {
                        mTimingID = orderCount++ % mTimingCount;
                    } else {
                        mTimingID = (int) (Math.random() * mTimingCount);
                    }
                    switchTimingTo(mTimingID);
                } else if (mColorModeCount > 1) {
                    // A random index in 0 to mColorModeCount - 1, used only if the supported array
                    // is not empty.
                    mColorMode = (int) (Math.random() * mColorModeCount);
                    if (mColorModes.length != 0) {
                        setColorMode(mColorModes[mColorMode]);
                    }
                }
            }
            mAgingCount++;
        }

        @Override
        public void onListSwitchDone(int count) {
            Log.i(TAG, "onListSwitchDone mAgingStage=" + mAgingStage + ", count=" + count);
            if (mAgingStage == AGING_STAGE_MODIFY_DRIVE_VOLTAGE) {
                if (mCurrentLcdDriveVoltage == null) {
                    return;
                }
                // Pass 1 moves the drive voltage from minimum to maximum, and pass 2 restores the
                // original value.
                if (count == 1) {
                    LCDAgingUtils.setLCDDriveVoltage(mCurrentLcdDriveVoltage.getMaxVoltage());
                } else if (count == 2) {
                    LCDAgingUtils.setLCDDriveVoltage(mCurrentLcdDriveVoltage.getCurrentVoltage());
                }
            } else if (mAgingStage == AGING_STAGE_FREQ_SCHEDULE_TEST) {
                // Uses the index size - count. Any exception here, such as an index outside the
                // list, is logged instead of stopping the stage.
                try {
                    LcdRefreshRateManager.setLCMFrequency(LCDAgingCase.this,
                            true, mDisplayModeSupportList.get(mDisplayModeSupportList.size() - count));
                } catch (Exception e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }

        @Override
        public void onListSwitchRepeatDone() {
            Log.i(TAG, "onListSwitchRepeatDone mAgingStage=" + mAgingStage);
            if (mAgingStage == AGING_STAGE_MODIFY_VDDX_VOLTAGE) {
                if (mCurrentLcdVDDIVoltage != -1) {
                    LCDAgingUtils.setLCDVDDIVoltage(mCurrentLcdVDDIVoltage);
                    mCurrentLcdVDDIVoltage = -1;
                }
                if (mCurrentLcdVDDRVoltage != -1) {
                    LCDAgingUtils.setLCDVDDRVoltage(mCurrentLcdVDDRVoltage);
                    mCurrentLcdVDDRVoltage = -1;
                }
            } else if (mAgingStage == AGING_STAGE_MODIFY_DRIVE_VOLTAGE) {
                if (mCurrentLcdDriveVoltage != null) {
                    LCDAgingUtils.setLCDDriveVoltage(mCurrentLcdDriveVoltage.getCurrentVoltage());
                    mCurrentLcdDriveVoltage = null;
                }
            } else if (mAgingStage == AGING_STAGE_FREQ_DYNAMIC_TEST) {
                if (mScheduledFuture != null) {
                    mScheduledFuture.cancel(true);
                }
                // Stops the periodic mode changes, then leaves the display on the first supported
                // mode.
                LcdRefreshRateManager.setLCMFrequency(LCDAgingCase.this, true, mDisplayModeSupportList.get(0));
            } else if ((mAgingStage == AGING_STAGE_HIGH_LIGHT)
                    || (mAgingStage == AGING_STAGE_NORMAL_LIGHT)
                    || (mAgingStage == AGING_STAGE_LOW_LIGHT)) {
                if (mBroadcastReceiverRegistered) {
                    unregisterReceiver(mBroadcastReceiver);
                    mBroadcastReceiverRegistered = false;
                }
                // Runs after each brightness stage, so the receiver and AOD setting are released
                // even when the next brightness stage is skipped; a stage that does run registers
                // the receiver again.
                AodModeHelper.getInstance().restoreAod(getContentResolver());
            }
            startNextAgingStep();
        }

        @Override
        public void onViewAttachedToWindow() {
            Log.i(TAG, "onViewAttachedToWindow");
            if (mAgingStage == AGING_STAGE_HIGH_LIGHT) {
                LCDBrightnessManager.getInstance().setLCDBrightnessMax(2);
            } else if (mAgingStage == AGING_STAGE_NORMAL_LIGHT) {
                LCDBrightnessManager.getInstance().setLCDBrightnessDefault(2);
            } else if (mAgingStage == AGING_STAGE_LOW_LIGHT) {
                LCDBrightnessManager.getInstance().setLCDBrightnessMin(2);
            }
        }

        @Override
        public void onViewDetachedFromWindow() {
            Log.i(TAG, "onViewDetachedFromWindow");
        }
    };
}
