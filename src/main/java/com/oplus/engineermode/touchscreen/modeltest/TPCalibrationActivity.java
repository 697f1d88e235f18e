/*
 * Runs touch panel calibration for the main panel (index 0) or the sub panel (index 1) and shows
 * pass or fail. onCreate saves the refresh rate setting and forces a fixed one, sets the backlight
 * to maximum, and starts a worker HandlerThread. It also picks the panel from the TP_IC_ID extra
 * and reads its panel id. A click runs TpCommonUtils.tpCalibrate on the worker thread. The result
 * comes back as a MSG_TOUCHPANEL_CALIBRATION_DONE message to SubHandler, which moves the UI update
 * to the main thread. In model and extra tests the click is triggered automatically. onDestroy
 * restores the refresh rate and stops the worker.
 */
package com.oplus.engineermode.touchscreen.modeltest;

import android.app.KeyguardManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.display.lcd.base.LcdCommonUtils;
import com.oplus.engineermode.display.sdk.EngineerDisplayManager;
import com.oplus.engineermode.display.sdk.LcdRefreshRateManager;
import com.oplus.engineermode.display.sdk.constants.DisplayID;
import com.oplus.engineermode.impl.IWindowManagerWrapper;
import com.oplus.engineermode.lights.base.LightsManager;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.touchscreen.base.TpCommonUtils;
import com.oplus.engineermode.touchscreen.base.TpUiManager;
import com.oplus.engineermode.utils.Log;

public class TPCalibrationActivity extends ModelTestItemBaseActivity {
    private static final String TAG = "TPCalibrationActivity";
    /**
     * Used three ways: the delay before the automatic click, the pause after putting the device to
     * sleep, and the wait after the overlay view attaches.
     */
    private static final int TOUCHPANEL_CALIBRATE_DELAY_MILLIS = 1000;

    /**
     * Carries the calibration result as a Boolean in Message.obj.
     */
    private static final int MSG_TOUCHPANEL_CALIBRATION_DONE = 1000001;

    /**
     * 区分主/副屏 ICtype
     */
    private static final String EXTRA_TP_IC_ID = "TP_IC_ID";
    /**
     * Only this value selects panel 1. Any other value of the extra selects panel 0.
     */
    private static final String DATA_SUB_TP_IC_ID = "SUB_IC_ID";

    /**
     * Set from the DIAGNOSTIC_MODEL_TEST extra. When true, results end the activity with a result
     * code through setDiagnosticResult.
     */
    private boolean mIsDiagnosticModelTest;

    //for record and restore settings
    private int mScreenRateSettings;

    private Button mCalibrateBtn;
    private TextView mResultTv;
    private HandlerThread mSubHandlerThread;
    private SubHandler mSubHandler;
    private TpUiManager mTpUiManager;

    /**
     * Index into DisplayID.values(). It stays 0 when the TP_IC_ID extra is absent.
     */
    private int mTpIcId = 0;

    /**
     * Posted on the worker handler but performs the click on the UI thread, where views must be
     * touched. It does nothing if the activity is finishing.
     */
    private final Runnable mTpCalibrateRunnable = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != mCalibrateBtn && !isFinishing()) {
                        mCalibrateBtn.performClick();
                    }
                }
            });
        }
    };

    /**
     * Runs on the worker looper. The calibration runnables post their result message to this same
     * handler, and it forwards the result to the UI thread.
     */
    private class SubHandler extends Handler {
        SubHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (MSG_TOUCHPANEL_CALIBRATION_DONE == msg.what) {
                // Unboxes the Boolean placed in obj by obtainMessage.
                final boolean result = (Boolean) msg.obj;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have finished while calibration was running, so the UI
                        // update is dropped in that case.
                        if (isFinishing()) {
                            return;
                        }

                        if (null != mTpUiManager) {
                            mTpUiManager.removeView();
                        }

                        if (result) {
                            mResultTv.setVisibility(View.VISIBLE);
                            mResultTv.setText(R.string.pass);
                            mResultTv.setTextColor(Color.GREEN);
                            // On pass, model and extra tests report success. Diagnostic mode sets
                            // result 80001 and finishes.
                            if (isInModelTest() || isInExtraTest()) {
                                onTestPassed();
                            }
                            if (mIsDiagnosticModelTest) {
                                setDiagnosticResult(80001, "");
                            }
                        } else {
                            mResultTv.setVisibility(View.VISIBLE);
                            mResultTv.setText(R.string.fail);
                            mResultTv.setTextColor(Color.RED);
                            // On fail, model test reports failure. Diagnostic mode, only when not
                            // in model test, sets 80002 without a PHENOMENON extra and finishes.
                            if (isInModelTest()) {
                                onTestFailed();
                            } else if (mIsDiagnosticModelTest) {
                                setResult(80002);
                                finish();
                            }
                        }
                        // The button is re-enabled on both outcomes, including model test, where
                        // onCreate had disabled it.
                        mCalibrateBtn.setEnabled(true);
                    }
                });
            }
        }
    }

    private LightsManager mLightsManager;
    private PowerManager mPowerManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.touchpanel_calibration);

        mIsDiagnosticModelTest = getIntent().getBooleanExtra("DIAGNOSTIC_MODEL_TEST", false);

        mCalibrateBtn = findViewById(R.id.calibrate_btn);
        mResultTv = findViewById(R.id.result_tv);
        mResultTv.setVisibility(View.GONE);

        //record the current screen rate first, then set a fixed screen rate
        mScreenRateSettings = LcdRefreshRateManager.queryLCMFrequencySetting(this);
        // The current value is saved first so onDestroy can restore it. The fixed value stays in
        // effect while the activity lives.
        LcdRefreshRateManager.updateLCMFrequencySetting(this, 2);

        mLightsManager = new LightsManager(this);
        mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Goes through the helper below, which resets the brightness modes before applying the
        // level.
        setLcdBackLightBrightness(mLightsManager.getLcdBacklightMaximumBrightnessLevel());

        // Init handler thread.
        mSubHandlerThread = new HandlerThread("TP_CALIBRATION");
        mSubHandlerThread.start();
        // The thread must be started before getLooper, which waits until its looper is ready.
        mSubHandler = new SubHandler(mSubHandlerThread.getLooper());
        mTpUiManager = new TpUiManager(this);
        //check if Extra Tp Id
        Intent intent = getIntent();
        // Without this extra the title is left unchanged and mTpIcId stays 0. The panel id read
        // next uses mTpIcId, so this must run first.
        if(intent.hasExtra(EXTRA_TP_IC_ID)){
            String Tp_Type = intent.getStringExtra(EXTRA_TP_IC_ID);
            if (DATA_SUB_TP_IC_ID.equals(Tp_Type)) {
                mTpIcId = 1;
                setTitle(R.string.sub_display_tp_calibrate_title);
            } else {
                mTpIcId = 0;
                setTitle(R.string.main_display_tp_calibrate_title);
            }
        }

        //get panel id,Used to distinguish panels
        String lCDPanelID = LcdCommonUtils.getLcdPanelId(DisplayID.values()[mTpIcId]);

        //disable button in model test
        if (isInModelTest()) {
            // The button stays disabled, but the automatic performClick at the end of onCreate
            // still invokes its listener.
            mCalibrateBtn.setEnabled(false);
            mResultTv.setVisibility(View.GONE);
        }

        mCalibrateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button stays disabled until SubHandler re-enables it, so a second run cannot
                // start while one is in progress.
                mCalibrateBtn.setEnabled(false);
                mResultTv.setVisibility(View.GONE);

                // For panels matched by this TpCommonUtils check, calibration runs with the device
                // asleep, not behind an overlay view.
                if (TpCommonUtils.isSTSamsungScreen(mTpIcId)) {
                    mSubHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            // If the target display is off, a message is shown and the button is
                            // re-enabled without calibrating.
                            if (!EngineerDisplayManager
                                    .isDisplayOn(TPCalibrationActivity.this, DisplayID.values()[mTpIcId])) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mResultTv.setVisibility(View.VISIBLE);
                                        mResultTv.setText(R.string.switch_to_main_display_message);
                                        mResultTv.setTextColor(Color.RED);
                                        mCalibrateBtn.setEnabled(true);
                                    }
                                });
                                return;
                            }

                            // Order: sleep the device, wait 1000 ms, calibrate, queue the result,
                            // wake. The result message waits on this same looper until the
                            // runnable returns, so wakeUp always runs before the result is
                            // handled.
                            mPowerManager.goToSleep(SystemClock.uptimeMillis());
                            SystemClock.sleep(TOUCHPANEL_CALIBRATE_DELAY_MILLIS);
                            boolean result = TpCommonUtils.tpCalibrate(mTpIcId, lCDPanelID);
                            mSubHandler.sendMessage(mSubHandler.obtainMessage(MSG_TOUCHPANEL_CALIBRATION_DONE, result));
                            mPowerManager.wakeUp(SystemClock.uptimeMillis(), 2,
                                    "TPCalibrationActivity");
                        }
                    });
                } else {
                    if (null != mTpUiManager) {
                        // Calibration starts 1000 ms after the overlay view is attached to its
                        // window. Detaching is ignored.
                        mTpUiManager.addView(new View.OnAttachStateChangeListener() {
                            @Override
                            public void onViewAttachedToWindow(View v) {
                                mSubHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        boolean result = TpCommonUtils.tpCalibrate(mTpIcId, lCDPanelID);
                                        mSubHandler.sendMessage(
                                                mSubHandler.obtainMessage(MSG_TOUCHPANEL_CALIBRATION_DONE, result));
                                    }
                                }, TOUCHPANEL_CALIBRATE_DELAY_MILLIS);
                            }

                            @Override
                            public void onViewDetachedFromWindow(View v) {

                            }
                        }, -1);
                    }
                }

            }
        });

        // 如果是项目测试界面跳过点击动作
        if (isInModelTest() || isInExtraTest()) {
            // Automatic run: the listener is triggered 1000 ms later through mTpCalibrateRunnable,
            // with no user tap.
            mCalibrateBtn.setEnabled(false);
            mSubHandler.postDelayed(mTpCalibrateRunnable, TOUCHPANEL_CALIBRATE_DELAY_MILLIS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //restore screen rate settings
        LcdRefreshRateManager.updateLCMFrequencySetting(this, mScreenRateSettings);
        if (mSubHandler != null) {
            mSubHandler.removeCallbacksAndMessages(null);
        }
        if (mSubHandlerThread != null) {
            mSubHandlerThread.quit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);

        // For lock screen without password.
        if (keyguardManager != null && !keyguardManager.isKeyguardSecure()) {
            // The keyguard is dismissed only when it is not secure. A secured lock screen is left
            // in place.
            IWindowManagerWrapper.dismissKeyguard();
        }
    }

    @Override
    public void onBackPressed() {
        // Has an effect only in diagnostic mode, where it reports 80002 with the back-pressed text
        // as PHENOMENON and finishes before the default back handling.
        setDiagnosticResult(80002, getResources().getString(R.string.diagnostic_test_backpressed));
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // In model test, stopping cancels the pending automatic click and any queued result. A
        // calibration already executing still runs.
        if (isInModelTest()) {
            //cancel the sub thread job too
            mSubHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Does nothing unless diagnostic mode is set. 80001 sets that code, 80002 adds the PHENOMENON
     * extra, and any other value maps to 80002 without an extra. Every branch finishes the
     * activity.
     */
    private void setDiagnosticResult(int result, String phenomenon) {
        if (mIsDiagnosticModelTest) {
            switch (result) {
                case 80001:
                    setResult(80001);
                    finish();
                    break;

                case 80002:
                    Intent intent = new Intent();
                    intent.putExtra("PHENOMENON", phenomenon);
                    setResult(80002, intent);
                    finish();
                    break;
                default:
                    setResult(80002);
                    finish();
                    break;
            }
        }
    }

    private void setLcdBackLightBrightness(int value) {
        Log.i(TAG, "setLcdBackLightBrightness " + value);

        // Each mode is written only when it is not already 0. The level is set after both are
        // reset.
        if (LightsManager.getLcdBrightnessMode(this) != 0) {
            LightsManager.setLcdBrightnessMode(this, 0);
        }

        if (LightsManager.getGlobalHighBrightnessMode(this) != 0) {
            LightsManager.setGlobalHighBrightnessMode(this, 0);
        }

        mLightsManager.setLcdBackLightBrightness(this, value);
    }
}
