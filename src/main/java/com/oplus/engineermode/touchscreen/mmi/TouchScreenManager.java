/*
 * Runs MMI touch-screen commands: it starts the touch panel auto test on IC 0 or IC 1, reports the
 * combined screen-on and screen-off result, and runs and reports TP calibration on IC 0. The
 * constructor starts a background HandlerThread, creates a main-looper Handler, records the
 * current refresh-rate setting and raises the backlight to its maximum. Auto-test results reach
 * the result fields through mAutoTestCallback, and command 31 reads them. Calibration runs later
 * on the background thread, sets mCalibrationResult, and is read by command 2577. The start
 * commands (5120, 28, 2576) reply PASS at once, before their work finishes, so a result query must
 * come after the work completes.
 */
package com.oplus.engineermode.touchscreen.mmi;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.View;

import com.oplus.engineermode.core.sdk.mmi.CommandExcutor;
import com.oplus.engineermode.core.sdk.mmi.utils.Utils;
import com.oplus.engineermode.core.sdk.ofcp.constants.MMICommandResult;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIRequest;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIResponse;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.display.lcd.base.LcdCommonUtils;
import com.oplus.engineermode.display.sdk.LcdRefreshRateManager;
import com.oplus.engineermode.display.sdk.constants.DisplayID;
import com.oplus.engineermode.lights.base.LightsManager;
import com.oplus.engineermode.touchpanel.sdk.utils.OplusTouchHelper;
import com.oplus.engineermode.touchscreen.base.AutoTestResult;
import com.oplus.engineermode.touchscreen.base.TouchScreenAutoTest;
import com.oplus.engineermode.touchscreen.base.TpCommonUtils;
import com.oplus.engineermode.touchscreen.base.TpUiManager;

/**
 * Touch Screen Command manager.
 */
public class TouchScreenManager extends CommandExcutor {
    private static final String TAG = "TouchScreenManager";
    /**
     * Replaced with a new instance by each start command, 5120 or 28.
     */
    private TouchScreenAutoTest mTouchScreenAutoTest;
    private Handler mHandler;
    /**
     * Posts to mSubHandlerThread; calibration is delayed and run on it, off the main thread.
     */
    private Handler mSubHandler;
    private HandlerThread mSubHandlerThread;
    /**
     * Refresh-rate setting read at construction; command 2576 restores it after calibration has
     * changed it to 2.
     */
    private int mScreenRateSettings;
    private LightsManager mLightsManager;
    private int mMaxBrightness;
    /**
     * Screen-on and screen-off results stay null until the callback delivers them; both are
     * cleared on each test start, and command 31 counts null as a failure.
     */
    private AutoTestResult mTpAutoTestResult;
    private AutoTestResult mScreenOffTpAutoTestResult;
    /**
     * False until a calibration run finishes with success; command 2576 resets it.
     */
    private boolean mCalibrationResult;

    /**
     * Constructor
     *
     * @param context context
     */
    public TouchScreenManager(Context context) {
        super(context);
        mSubHandlerThread = new HandlerThread("TOUCH_PANEL_AUTO_TEST");
        // The thread must be started before getLooper() gives a looper for mSubHandler.
        mSubHandlerThread.start();
        mHandler = new Handler(Looper.getMainLooper());
        mSubHandler = new Handler(mSubHandlerThread.getLooper());
        mScreenRateSettings = LcdRefreshRateManager.queryLCMFrequencySetting(mContext);
        mLightsManager = new LightsManager(mContext);
        mMaxBrightness = mLightsManager.getLcdBacklightMaximumBrightnessLevel();
        // Brightness is raised once, while the manager is being built, and is not restored here.
        setLcdBackLightBrightness(mMaxBrightness);
    }

    @Override
    public void handleCommand(MMIRequest request) {
        // Built from the request so the reply can be matched to it.
        MMIResponse mmiResponse = MMIResponse.fromMMIRequest(request);
        int mmiCmd = request.getMMICmd();

        switch (mmiCmd) {
            // Command 5121 is acknowledged by silence: it neither starts work nor replies.
            case 5121:
                // no response is sent for this command
                break;
            case 5120:
                // Clearing the old results keeps command 31 from reporting a previous run's pass
                // for this one.
                mTpAutoTestResult = null;
                mScreenOffTpAutoTestResult = null;
                LcdRefreshRateManager.updateLCMFrequencySetting(mContext, 2);
                // Blocks the calling thread for 500 ms after the refresh-rate change and before
                // the test is built.
                SystemClock.sleep(500);
                mTouchScreenAutoTest = new TouchScreenAutoTest(mContext, Looper.getMainLooper(),
                        mSubHandlerThread.getLooper());
                mTouchScreenAutoTest.setTpIcId(1);
                mTouchScreenAutoTest
                        .init(true, OplusTouchHelper.isBlackScreenTestSupport(1));
                mTouchScreenAutoTest.setAutoTestCallback(mAutoTestCallback);
                // With calibration support on a Samsung soft screen, IC 1 gets a black background;
                // the IC 0 branch below uses white.
                if (OplusTouchHelper.isTPCalibrationSupport(1)
                        && TpCommonUtils.isSamsungSoftScreen(1)) {
                    mTouchScreenAutoTest.setBackgroundColor(Color.BLACK);
                }
                mTouchScreenAutoTest.start();
                // PASS here means only that the test was started, not that it passed.
                mmiResponse.setResult(MMICommandResult.PASS);
                mmiResponse.setCompatibleResponseResult(true);
                sendResponse(mmiResponse);
                break;
            case 28:
                // Same sequence as command 5120, but for IC 0.
                mTpAutoTestResult = null;
                mScreenOffTpAutoTestResult = null;
                LcdRefreshRateManager.updateLCMFrequencySetting(mContext, 2);
                SystemClock.sleep(500);
                mTouchScreenAutoTest = new TouchScreenAutoTest(mContext, Looper.getMainLooper(),
                        mSubHandlerThread.getLooper());
                mTouchScreenAutoTest.setTpIcId(0);
                mTouchScreenAutoTest
                        .init(true, OplusTouchHelper.isBlackScreenTestSupport(0));
                mTouchScreenAutoTest.setAutoTestCallback(mAutoTestCallback);
                if (OplusTouchHelper.isTPCalibrationSupport(0)
                        && TpCommonUtils.isSamsungSoftScreen(0)) {
                    mTouchScreenAutoTest.setBackgroundColor(Color.WHITE);
                }
                mTouchScreenAutoTest.start();
                mmiResponse.setResult(MMICommandResult.PASS);
                mmiResponse.setCompatibleResponseResult(true);
                sendResponse(mmiResponse);
                break;
            case 31:
                boolean tpAutoTestResult = false;
                if (mTpAutoTestResult != null) {
                    tpAutoTestResult = mTpAutoTestResult.getTestResult();
                }
                boolean screenOffTpAutoTestResult = false;
                if (mScreenOffTpAutoTestResult != null) {
                    screenOffTpAutoTestResult = mScreenOffTpAutoTestResult.getTestResult();
                }
                // Both parts must pass. For example, if screen-on passed but the screen-off result
                // never arrived (null, so false), the reply is FAIL with data false.
                mmiResponse.setResult((tpAutoTestResult && screenOffTpAutoTestResult)
                        ? MMICommandResult.PASS : MMICommandResult.FAIL);
                mmiResponse.setCompatibleResponseResult(true);
                mmiResponse
                        .setCompatibleResponseData(Utils.toByteArray(tpAutoTestResult && screenOffTpAutoTestResult));
                sendResponse(mmiResponse);
                break;
            case 2576:
                // Reset before new work, so a 2577 query sent before this run finishes reports a
                // failure rather than an older success.
                mCalibrationResult = false;
                Log.d(TAG, "current SCREEN refresh rate:"
                        + mScreenRateSettings);
                final String lcdPanelId = LcdCommonUtils.getLcdPanelId(DisplayID.MAIN_DISPLAY_ID);
                // Without calibration support nothing runs, yet the reply below is still PASS.
                if (OplusTouchHelper.isTPCalibrationSupport(0)) {
                    LcdRefreshRateManager.updateLCMFrequencySetting(mContext, 2);
                    // ST Samsung path: the screen is put to sleep, then after 1000 ms the
                    // background thread calibrates and wakes the screen, and the main thread
                    // restores the saved refresh rate.
                    if (TpCommonUtils.isSTSamsungScreen(0)) {
                        final PowerManager powerManager =
                                (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
                        powerManager.goToSleep(SystemClock.uptimeMillis());
                        mSubHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Written on the background thread and read later by command 2577
                                // in handleCommand.
                                mCalibrationResult = TpCommonUtils
                                        .tpCalibrate(0, lcdPanelId);
                                powerManager.wakeUp(SystemClock.uptimeMillis(),
                                        PowerManager.WAKE_REASON_APPLICATION, "TouchScreenManager");
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        LcdRefreshRateManager.updateLCMFrequencySetting(
                                                mContext, mScreenRateSettings);
                                    }
                                });
                            }
                        }, 1_000);
                    } else {
                        // Other panels: an overlay view is added, and only after it attaches does
                        // a 1000 ms delayed calibration run in the background; the main thread
                        // then restores the refresh rate and removes the view.
                        final TpUiManager tpUiManager = new TpUiManager(mContext);
                        tpUiManager.addView(new View.OnAttachStateChangeListener() {
                            @Override
                            public void onViewAttachedToWindow(View view) {
                                mSubHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mCalibrationResult = TpCommonUtils
                                                .tpCalibrate(0, lcdPanelId);
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                LcdRefreshRateManager.updateLCMFrequencySetting(
                                                        mContext, mScreenRateSettings);
                                                // Removing the view only after calibration keeps the
                                                // overlay on screen for the whole run.
                                                tpUiManager.removeView();
                                            }
                                        });
                                    }
                                }, 1_000);
                            }

                            @Override
                            public void onViewDetachedFromWindow(View view) {
                            }
                        }, -1);
                    }
                }
                // Replies straight away; calibration finishes later, so its outcome is fetched
                // with command 2577.
                mmiResponse.setResult(MMICommandResult.PASS);
                mmiResponse.setCompatibleResponseResult(true);
                sendResponse(mmiResponse);
                break;
            case 2577:
                mmiResponse.setCompatibleResponseResult(true);
                // Supported: PASS or FAIL follows the last calibration outcome. Unsupported:
                // NOT_SUPPORT, with data set to true.
                if (OplusTouchHelper.isTPCalibrationSupport(0)) {
                    mmiResponse.setResult(mCalibrationResult ? MMICommandResult.PASS
                            : MMICommandResult.FAIL);
                    mmiResponse.setCompatibleResponseData(Utils.toByteArray(mCalibrationResult));
                } else {
                    mmiResponse.setResult(MMICommandResult.NOT_SUPPORT);
                    mmiResponse.setCompatibleResponseData(Utils.toByteArray(true));
                }
                sendResponse(mmiResponse);
                break;
            default:
                // Unrecognised commands still get a reply, built from the request, with no result
                // set here.
                sendResponse(mmiResponse);
                break;
        }
    }

    /**
     * Stores each result as delivered, including null, which command 31 treats as a failure.
     */
    private TouchScreenAutoTest.AutoTestCallback mAutoTestCallback =
            new TouchScreenAutoTest.AutoTestCallback() {
        @Override
        public void onScreenOnTpAutoTestDone(final AutoTestResult result) {
            if (result != null) {
                Log.i(TAG, "onScreenOnTpAutoTestDone " + result.toString());
            }
            mTpAutoTestResult = result;
        }

        @Override
        public void onScreenOffTpAutoTestDone(final AutoTestResult result) {
            if (result != null) {
                Log.i(TAG, "onScreenOffTpAutoTestDone " + result.toString());
            }
            mScreenOffTpAutoTestResult = result;
        }
    };

    /**
     * Sets the brightness mode and global high-brightness mode to 0 when either is nonzero, then
     * applies the requested backlight level through mLightsManager.
     */
    private void setLcdBackLightBrightness(int brightness) {
        Log.i(TAG, "setLcdBackLightBrightness " + brightness);
        final int brightnessMode = LightsManager.getLcdBrightnessMode(mContext);
        if (brightnessMode != 0) {
            LightsManager.setLcdBrightnessMode(mContext, 0);
        }
        final int globalHbmMode = LightsManager.getGlobalHighBrightnessMode(mContext);
        if (globalHbmMode != 0) {
            LightsManager.setGlobalHighBrightnessMode(mContext, 0);
        }
        mLightsManager.setLcdBackLightBrightness(mContext, brightness);
    }
}
