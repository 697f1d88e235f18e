/*
 * Runs a touch-panel self test and returns pass or fail to the calling activity. onCreate saves
 * the refresh-rate setting, sets the backlight to maximum and wakes the screen. It then builds a
 * TouchScreenAutoTest on a worker looper and starts it after 1.5 seconds. The test calls back once
 * for the screen-on run and once for the screen-off run: each callback records its done flag and
 * result, then posts mShowResultTask to the main thread, which acts only once both flags are set.
 * Back presses close the activity only after mAutoTestDone is set; onDestroy restores the refresh
 * rate and stops the test and threads.
 */
package com.oplus.engineermode.diagnostic.autotest;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.OplusKeyEventManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.device.base.DeviceManager;
import com.oplus.engineermode.diagnostic.DiagnosticMainActivity;
import com.oplus.engineermode.display.sdk.LcdRefreshRateManager;
import com.oplus.engineermode.featureoption.ReserveFeatureOptions;
import com.oplus.engineermode.impl.IWindowManagerWrapper;
import com.oplus.engineermode.impl.SecrecyServiceHelper;
import com.oplus.engineermode.lights.base.LightsManager;
import com.oplus.engineermode.misc.sdk.utils.OplusMiscHelper;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.touchpanel.sdk.utils.OplusTouchHelper;
import com.oplus.engineermode.touchscreen.base.AutoTestResult;
import com.oplus.engineermode.touchscreen.base.TouchScreenAutoTest;
import com.oplus.engineermode.touchscreen.base.TpCommonUtils;
import com.oplus.engineermode.util.KeyEventInterceptor;
import com.oplus.engineermode.utils.Log;

public class TouchPanelAutoTest extends ModelTestItemBaseActivity {
    private static final String TAG = "TouchPanelAutoTest";

    /**
     * Intent extra that picks the touch IC: only the value DATA_SUB_TP_IC_ID selects IC 1, and any
     * other value or a missing extra leaves IC 0.
     */
    private static final String EXTRA_TP_IC_ID = "TP_IC_ID";
    private static final String DATA_SUB_TP_IC_ID = "SUB_IC_ID";
    /**
     * This activity's own result codes for setResult, not Activity.RESULT_OK or RESULT_CANCELED.
     */
    private static final int RESULT_CODE_PASS = 1;
    private static final int RESULT_CODE_FAIL = 2;

    /**
     * Collects the detail text of each failing part; mShowResultTask appends to it and shows it
     * once, trimmed, in mFailInfoTextView.
     */
    private final StringBuilder mFailInfo = new StringBuilder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private TextView mResultTextView;
    private TextView mFailInfoTextView;
    private TouchScreenAutoTest mTouchScreenAutoTest;
    private LightsManager mLightsManager;
    /**
     * Refresh-rate setting read before onCreate overwrites it, so onDestroy can put it back.
     */
    private int mScreenRateSettings;
    /**
     * The two done flags are set by the callbacks; mShowResultTask builds the verdict only when
     * both are true.
     */
    private boolean mTpAutoTestDone = false;
    private boolean mScreenOffTpAutoTestDone = false;
    /**
     * Set once the verdict is built; both back-key paths check it, so the user cannot leave while
     * the test runs.
     */
    private boolean mAutoTestDone = false;
    private AutoTestResult mTpAutoTestResult;
    private AutoTestResult mScreenOffTpAutoTestResult;
    /**
     * Both threads are started in onCreate and quit in onDestroy; mSubHandlerThread's looper is
     * handed to TouchScreenAutoTest.
     */
    private HandlerThread mSubHandlerThread;
    private HandlerThread mTkHandlerThread;

    /**
     * Registered in onCreate and unregistered once the verdict exists; on a BACK key release it
     * closes the activity only if the test is done, and earlier presses are just logged.
     */
    private final KeyEventInterceptor mKeyEventInterceptor = new KeyEventInterceptor(this, TAG,
            new OplusKeyEventManager.OnKeyEventObserver() {
                @Override
                public void onKeyEvent(KeyEvent event) {
                    Log.i(TAG, event.toString());
                    if ((event.getAction() == KeyEvent.ACTION_UP)
                            && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
                        // Runs the check and finish() on the main thread, where mShowResultTask
                        // sets mAutoTestDone.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mAutoTestDone) {
                                    finish();
                                }
                            }
                        });
                    }
                }
            });

    /**
     * Builds the verdict; a null result counts as a fail. Because a failed screen-on run marks the
     * screen-off part done with no result, that case also counts the screen-off part as failed.
     * The text then becomes "TouchPanel " + "ScreenOff TouchPanel" + " Fail!!!" = "TouchPanel
     * ScreenOff TouchPanel Fail!!!".
     */
    private final Runnable mShowResultTask = new Runnable() {
        @Override
        public void run() {
            if (mTpAutoTestDone && mScreenOffTpAutoTestDone) {
                mAutoTestDone = true;
                boolean tpResult = mTpAutoTestResult != null ? mTpAutoTestResult.getTestResult() : false;
                boolean screenOffTpResult = mScreenOffTpAutoTestResult != null ?
                        mScreenOffTpAutoTestResult.getTestResult() : false;
                // From here Back is handled by onBackPressed, which now passes because
                // mAutoTestDone is true.
                mKeyEventInterceptor.unregisterKeyEventInterceptor();
                if (tpResult && screenOffTpResult) {
                    mResultTextView.setTextColor(Color.GREEN);
                    mResultTextView.setText(R.string.pass);
                    // setTestResult also calls finish(), so the pass text shows only until the
                    // activity closes.
                    setTestResult(RESULT_CODE_PASS);
                } else {
                    StringBuilder strFailMsg = new StringBuilder();
                    if (!tpResult) {
                        Log.d(TAG, "TouchPanel FAIL!!!");
                        strFailMsg.append("TouchPanel ");
                        mResultTextView.setTextColor(Color.RED);
                        mResultTextView.setText(R.string.touchpanel_tp_fail);
                        if(mTpAutoTestResult != null) {
                            mFailInfo.append(mTpAutoTestResult.getTestInfo()).append("\n");
                        }
                        setTestResult(RESULT_CODE_FAIL);
                    }
                    if (!screenOffTpResult) {
                        Log.d(TAG, "ScreenOff TouchPanel FAIL!!!");
                        strFailMsg.append("ScreenOff TouchPanel");
                        if(mScreenOffTpAutoTestResult != null) {
                            mFailInfo.append(mScreenOffTpAutoTestResult.getTestInfo()).append("\n");
                        }
                        setTestResult(RESULT_CODE_FAIL);
                    }
                    strFailMsg.append(" Fail!!!");
                    mResultTextView.setTextColor(Color.RED);
                    mResultTextView.setText(strFailMsg.toString().trim());
                    mFailInfoTextView.setVisibility(View.VISIBLE);
                    // Fail details are hidden only when SERIES_LCD_TYPE is true and
                    // getSecrecyState(4) returns true; the version line in onCreate uses the same
                    // test.
                    if (!ReserveFeatureOptions.SERIES_LCD_TYPE
                            || !SecrecyServiceHelper.getSecrecyState(4)) {
                        mFailInfoTextView.setText(mFailInfo.toString().trim());
                    }
                }
            }
        }
    };

    /**
     * Receives both sub-test results; each method records its own state and leaves the summary to
     * mHandler.
     */
    private TouchScreenAutoTest.AutoTestCallback mAutoTestCallback =
            new TouchScreenAutoTest.AutoTestCallback() {

        @Override
        public void onScreenOnTpAutoTestDone(AutoTestResult autoTestResult) {
            if (autoTestResult != null) {
                Log.i(TAG, "onScreenOnTpAutoTestDone " + autoTestResult.toString());
            }
            mTpAutoTestDone = true;
            mTpAutoTestResult = autoTestResult;
            // A failed screen-on test skips the screen-off test
            if ((mTpAutoTestResult != null) && !mTpAutoTestResult.getTestResult()) {
                mScreenOffTpAutoTestDone = true;
            }
            // mHandler uses the main looper, so mShowResultTask runs on the main thread whichever
            // thread calls back.
            mHandler.post(mShowResultTask);
        }

        @Override
        public void onScreenOffTpAutoTestDone(AutoTestResult autoTestResult) {
            if (autoTestResult != null) {
                Log.i(TAG, "onScreenOffTpAutoTestDone " + autoTestResult.toString());
            }
            mScreenOffTpAutoTestDone = true;
            mScreenOffTpAutoTestResult = autoTestResult;
            mHandler.post(mShowResultTask);
        }
    };


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.diagnostic_touchpanelautotest);

        mResultTextView = findViewById(R.id.result_tv);
        TextView tpversionTextView = findViewById(R.id.version_tv);
        mFailInfoTextView = findViewById(R.id.fail_info);
        mFailInfoTextView.setVisibility(View.GONE);

        // The current setting is saved before it is replaced with 2 below; onDestroy writes it
        // back.
        mScreenRateSettings = LcdRefreshRateManager.queryLCMFrequencySetting(this);
        mLightsManager = new LightsManager(this);
        int sMmaxBrightness = mLightsManager.getLcdBacklightMaximumBrightnessLevel();
        LcdRefreshRateManager.updateLCMFrequencySetting(this, 2);
        Log.i(TAG, "mMaxBrightness = " + sMmaxBrightness);
        // setLcdBackLightBrightness first resets the brightness modes, so this maximum level is
        // the one applied.
        setLcdBackLightBrightness(sMmaxBrightness);

        Intent intent = getIntent();
        // Example: the extra "SUB_IC_ID" gives 1, while any other string or no extra gives 0; the
        // value selects the IC for every helper call below.
        int tpIcId = 0;
        if (intent.hasExtra(EXTRA_TP_IC_ID)) {
            String icId = intent.getStringExtra(EXTRA_TP_IC_ID);
            if (DATA_SUB_TP_IC_ID.equals(icId)) {
                tpIcId = 1;
            }
        }

        // Passed to init as the screen-off option and also decides whether the window flags below
        // are added.
        boolean isBlackScreenTestSupported = OplusTouchHelper.isBlackScreenTestSupport(tpIcId);

        mKeyEventInterceptor.registerKeyEventInterceptor(KeyEvent.KEYCODE_MEDIA_PAUSE);

        String deviceInfo = OplusMiscHelper.getTPDeviceInfo(tpIcId);
        String versionInfo = getResources().getString(R.string.tp_bin_version)
                + DeviceManager.getVersionFromDeviceInfo(deviceInfo);
        Log.d(TAG, "strProductVersion : " + versionInfo);

        if (!ReserveFeatureOptions.SERIES_LCD_TYPE
                || !SecrecyServiceHelper.getSecrecyState(4)) {
            tpversionTextView.setText(versionInfo);
        }

        // Only with black-screen support: keeps the screen on and lets the window show over and
        // dismiss the keyguard.
        if (isBlackScreenTestSupported) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        setWakeUpBeforeTPAutoTest(this);

        mResultTextView.setTextColor(Color.RED);
        mResultTextView.setText(R.string.tp_autotest_warning);

        mSubHandlerThread = new HandlerThread("TOUCH_PANEL_AUTO_TEST");
        mSubHandlerThread.start();
        mTkHandlerThread = new HandlerThread("TOUCH_KEY_AUTO_TEST");
        mTkHandlerThread.start();

        // Results are delivered on the main looper's side through the callback, and the work runs
        // on the worker looper.
        mTouchScreenAutoTest = new TouchScreenAutoTest(this,
                getMainLooper(), mSubHandlerThread.getLooper());
        mTouchScreenAutoTest.setTpIcId(tpIcId);
        // Configured and given the callback before the delayed start(), so no result can arrive
        // without a receiver.
        mTouchScreenAutoTest.init(true, isBlackScreenTestSupported);
        mTouchScreenAutoTest.setAutoTestCallback(mAutoTestCallback);

        // Only a touch IC that supports calibration and counts as a Samsung soft screen gets the
        // extra warning and a white test background.
        if (OplusTouchHelper.isTPCalibrationSupport(tpIcId)
                && TpCommonUtils.isSamsungSoftScreen(tpIcId)) {
            mResultTextView.append("\n" + getString(R.string.tp_autotest_soft_screen_warning));
            mTouchScreenAutoTest.setBackgroundColor(Color.WHITE);
        }

        // The 1.5 s start is posted on mHandler; onDestroy clears all its callbacks, so leaving
        // early cancels a start that has not run yet.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTouchScreenAutoTest.start();
            }
        }, 1500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Writes back the setting saved in onCreate.
        LcdRefreshRateManager.updateLCMFrequencySetting(this, mScreenRateSettings);
        mHandler.removeCallbacksAndMessages(null);
        mKeyEventInterceptor.unregisterKeyEventInterceptor();
        if (mTouchScreenAutoTest != null) {
            mTouchScreenAutoTest.stop();
        }
        if (mSubHandlerThread != null) {
            mSubHandlerThread.quit();
        }
        if (mTkHandlerThread != null) {
            mTkHandlerThread.quit();
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        if (mAutoTestDone) {
            super.onBackPressed();
        }
    }

    /**
     * RESULT_CODE_PASS sets that code with no data. RESULT_CODE_FAIL sets it with an Intent
     * carrying the PHENOMENON fail text and DiagnosticMainActivity as its class. Any other value
     * sets nothing, and finish() runs in every case.
     */
    private void setTestResult(int result) {
        Log.d(TAG, "set test result, code=" + result);
        if (result == RESULT_CODE_PASS) {
            setResult(RESULT_CODE_PASS);
        } else if(result == RESULT_CODE_FAIL) {
            Intent data = new Intent();
            data.setClass(getApplicationContext(), DiagnosticMainActivity.class);
            data.putExtra("PHENOMENON", getResources().getString(R.string.diagnostic_test_fail));
            setResult(RESULT_CODE_FAIL, data);
        }
        finish();
    }

    /**
     * Resets the LCD brightness mode and the global high-brightness mode to 0 when either is
     * non-zero, then writes value.
     */
    private void setLcdBackLightBrightness(int value) {
        Log.i(TAG, "setLcdBackLightBrightness " + value);
        if (LightsManager.getLcdBrightnessMode(this) != 0) {
            LightsManager.setLcdBrightnessMode(this, 0);
        }
        if (LightsManager.getGlobalHighBrightnessMode(this) != 0) {
            LightsManager.setGlobalHighBrightnessMode(this, 0);
        }
        mLightsManager.setLcdBackLightBrightness(this, value);
    }

    /**
     * Wakes the device through PowerManager and asks for the screen to turn on. It dismisses the
     * keyguard only when it is not secure, so a secure lock screen stays in place.
     */
    private void setWakeUpBeforeTPAutoTest(Context context) {
        if (context == null) {
            Log.d(TAG, "setWakeUpBeforeTPAutoTest---context is null");
            return;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            Log.d(TAG, "setWakeUpBeforeTPAutoTest---wakeup");
            pm.wakeUp(SystemClock.uptimeMillis(), PowerManager.WAKE_REASON_APPLICATION, TAG);
        }
        Log.d(TAG, "setWakeUpBeforeTPAutoTest---ScreenOn");
        setTurnScreenOn(true);
        KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (mKeyguardManager != null && !mKeyguardManager.isKeyguardSecure()) {
            IWindowManagerWrapper.dismissKeyguard();
        }
    }
}
