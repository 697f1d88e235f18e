/*
 * Runs the touch panel self-test on the main or sub display and shows a pass or fail verdict.
 * onCreate saves the refresh rate, brightness and brightness mode, then forces a fixed refresh
 * rate and maximum backlight. It picks the panel id from the intent extra and the model-test
 * summary, and shows the firmware version. It then starts TouchScreenAutoTest with a background
 * HandlerThread looper. Each completion callback sets a done flag and posts mShowResultTask to the
 * main handler, which acts only once both flags are set. onDestroy restores the saved settings and
 * stops the test and threads.
 */
package com.oplus.engineermode.touchscreen.modeltest;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.OplusKeyEventManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.display.lcd.base.LcdTimingColorModeManager;
import com.oplus.engineermode.display.sdk.EngineerDisplayManager;
import com.oplus.engineermode.display.sdk.LcdRefreshRateManager;
import com.oplus.engineermode.display.sdk.OplusDisplayPanelFeature;
import com.oplus.engineermode.display.sdk.constants.DisplayState;
import com.oplus.engineermode.featureoption.ReserveFeatureOptions;
import com.oplus.engineermode.impl.SecrecyServiceHelper;
import com.oplus.engineermode.lights.base.LightsManager;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.sub.SubManager;
import com.oplus.engineermode.touchpanel.sdk.utils.OplusTouchHelper;
import com.oplus.engineermode.touchscreen.base.AutoTestResult;
import com.oplus.engineermode.touchscreen.base.TouchScreenAutoTest;
import com.oplus.engineermode.touchscreen.base.TpCommonUtils;
import com.oplus.engineermode.util.KeyEventInterceptor;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.ProjectFeatureOptions;
import com.oplus.engineermode.utils.SharedPreferencesHelper;

import java.util.Locale;

/**
 * Do the Auto Test on Touch Panel.
 */
public class TouchPanelAutoTest extends ModelTestItemBaseActivity
        implements View.OnClickListener {
    private static final String TAG = "TouchPanelAutoTest";
    /**
     * The tp ic id of the data carried by the intent.
     */
    private static final String EXTRA_TP_IC_ID = "TP_IC_ID";
    /**
     * Sub tp ic id.
     */
    private static final String DATA_SUB_TP_IC_ID = "SUB_IC_ID";

    /**
     * Tp ic id of the pocket sub screen.
     */
    private static final String POCKET_SUB_TP_IC_ID = "POCKET_IC_ID";
    /**
     * 120hz
     */
    private static final float RATE_120 = 120;
    /**
     * Milliseconds to wait before starting the test (calibrating soft screen or remapped display)
     * and before the pocket sub screen reports its result.
     */
    private static final long DELAY = 1500;
    /**
     * Passed to TextView.setTextSize, so it is in scaled pixels. It is applied only to the version
     * view on the pocket sub screen.
     */
    private static final int TXT_SIZE_VERSION = 20;
    /**
     * Sentinel meaning a brightness value or mode was not saved or has already been restored;
     * onDestroy skips the restore when it sees it.
     */
    private static final int INVALID_SETTING_PARAMETER = -1;
    private TouchScreenAutoTest mTouchScreenAutoTest;
    private HandlerThread mSubHandlerThread;
    private HandlerThread mTkHandlerThread;
    private TextView mResultTextView;
    private TextView mFailInfoTextView;
    /**
     * Starts true. Only the ScreenUnitTest and ScreenComponentTest preference reads in onCreate
     * can clear it, and when false the whole test is skipped.
     */
    private boolean mIsTouchScreenTpEnabled = true;
    /**
     * True only when the panel supports the black-screen test and the screen-on test is enabled;
     * it also decides whether a screen-off failure appears in the fail title.
     */
    private boolean mIsScreenOffTouchScreenTpEnabled;
    private boolean mTpAutoTestDone;
    /**
     * Also set when the screen-on result is a failure, so the verdict appears without waiting for
     * the screen-off pass.
     */
    private boolean mScreenOffTpAutoTestDone;
    private boolean mAutoTestDone;
    private boolean mIsPocketSubScreen = false;
    /**
     * Refresh-rate setting read before onCreate changes it, written back in onDestroy.
     */
    private int mScreenRateSettings;
    private LightsManager mLightsManager;
    private int mOldBrightness = INVALID_SETTING_PARAMETER;
    private int mOldBrightnessMode = INVALID_SETTING_PARAMETER;
    /**
     * 0 selects the main panel and 1 the sub panel, matching the titles onCreate sets. It is
     * passed to the test, the device-info query and the capability checks.
     */
    private int mTpIcId = 0;
    /**
     * Bound to the main looper, so the result task and delayed starts run on the UI thread where
     * the views may be touched.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Closes the screen on a back key-up only after mAutoTestDone is set; earlier back presses are
     * ignored. It is unregistered once the verdict is shown and again in onDestroy.
     */
    private final KeyEventInterceptor mKeyEventInterceptor = new KeyEventInterceptor(this, TAG,
            new OplusKeyEventManager.OnKeyEventObserver() {
                @Override
                public void onKeyEvent(KeyEvent event) {
                    Log.i(TAG, event.toString());
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mAutoTestDone) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                        }
                    }
                }
            });
    /**
     * Posted after every completion callback; it does nothing until both done flags are true.
     * mAutoTestDone is set only here, which is what unlocks the back key.
     */
    private final Runnable mShowResultTask = new Runnable() {
        @Override
        public void run() {
            if (mTpAutoTestDone && mScreenOffTpAutoTestDone) {
                mAutoTestDone = true;
                // Start false so a null result counts as a failure.
                boolean finalTestResult = false;
                boolean screenFinalTestResult = false;
                if (mTpAutoTestResult != null) {
                    finalTestResult = mTpAutoTestResult.getTestResult();
                }
                if (mScreenOffTpAutoTestResult != null) {
                    screenFinalTestResult = mScreenOffTpAutoTestResult.getTestResult();
                }
                // Released before the screen may finish, so the back key behaves normally
                // afterwards.
                mKeyEventInterceptor.unregisterKeyEventInterceptor();
                if (finalTestResult && screenFinalTestResult) {
                    mResultTextView.setTextColor(Color.GREEN);
                    mResultTextView.setText(R.string.pass);
                    // In model test the screen finishes with result 1 (the pocket sub screen only
                    // after reporting, below). In extra test it finishes with 80001.
                    if (isInModelTest()) {
                        setResult(1);
                        if (!mIsPocketSubScreen) {
                            finish();
                        }
                    }
                    if (isInExtraTest()) {
                        setResult(80001);
                        finish();
                    }
                    // The pocket sub screen waits DELAY ms, reports pass to SubManager, switches
                    // back to the main display and then closes.
                    if (mIsPocketSubScreen) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SubManager.getInstance().notifySubResult(
                                        getResources().getString(R.string.pass));
                                EngineerDisplayManager.switchDisplayState(getApplication(), DisplayState.MAIN_DISPLAY_ON);
                                finish();
                            }
                        }, DELAY);
                    }
                } else {
                    // Builds the title from the failing passes. For example, a screen-on failure
                    // alone gives "TouchPanel  Fail!!!" (trim keeps the inner double space). Both
                    // failing give "TouchPanel ScreenOff TouchPanel Fail!!!".
                    StringBuilder failTitle = new StringBuilder();
                    StringBuilder failInfo = new StringBuilder();
                    if (!finalTestResult) {
                        Log.d(TAG, "TouchPanel FAIL!!!");
                        failTitle.append("TouchPanel ");
                        mResultTextView.setTextColor(Color.RED);
                        mResultTextView.setText(R.string.touchpanel_tp_fail);
                        if (mTpAutoTestResult != null) {
                            failInfo.append(mTpAutoTestResult.getTestInfo()).append("\n");
                        }
                    }
                    if (mIsScreenOffTouchScreenTpEnabled && !screenFinalTestResult) {
                        Log.d(TAG, "ScreenOff TouchPanel FAIL!!!");
                        failTitle.append("ScreenOff TouchPanel");
                        if (mScreenOffTpAutoTestResult != null) {
                            failInfo.append(mScreenOffTpAutoTestResult.getTestInfo()).append("\n");
                        }
                    }
                    failTitle.append(" Fail!!!");
                    mResultTextView.setTextColor(Color.RED);
                    mResultTextView.setText(failTitle.toString().trim());
                    mFailInfoTextView.setVisibility(View.VISIBLE);
                    // Failure details are shown unless both the series LCD option and
                    // SecrecyServiceHelper.getSecrecyState(4) are true.
                    if (!ReserveFeatureOptions.SERIES_LCD_TYPE ||
                            !SecrecyServiceHelper.getSecrecyState(4)) {
                        mFailInfoTextView.setText(failInfo.toString().trim());
                    }

                    // Same delayed hand-back as the pass path, but reporting the fail string to
                    // SubManager.
                    if (mIsPocketSubScreen) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SubManager.getInstance().notifySubResult(
                                        getResources().getString(R.string.fail));
                                EngineerDisplayManager.switchDisplayState(
                                        getApplication(), DisplayState.MAIN_DISPLAY_ON);
                                finish();
                            }
                        }, DELAY);
                    }
                }
            }
        }
    };
    /**
     * Runs on whatever thread TouchScreenAutoTest calls back on. It only records state and posts
     * mShowResultTask to the main handler, so the views are updated on the UI thread.
     */
    private final TouchScreenAutoTest.AutoTestCallback mAutoTestCallback =
            new TouchScreenAutoTest.AutoTestCallback() {
                @Override
                public void onScreenOnTpAutoTestDone(AutoTestResult result) {
                    if (result != null) {
                        Log.i(TAG, "onScreenOnTpAutoTestDone " + result.toString());
                    }
                    // A failed screen-on result also marks the screen-off pass done so the verdict
                    // is shown at once. A null result does not, so the screen-off callback is
                    // still awaited.
                    mTpAutoTestDone = true;
                    mTpAutoTestResult = result;
                    if (mTpAutoTestResult != null) {
                        if (!mTpAutoTestResult.getTestResult()) {
                            mScreenOffTpAutoTestDone = true;
                        }
                    }
                    mHandler.post(mShowResultTask);
                }

                @Override
                public void onScreenOffTpAutoTestDone(AutoTestResult screenOffResult) {
                    if (screenOffResult != null) {
                        Log.i(TAG, "onScreenOffTpAutoTestDone " + screenOffResult.toString());
                    }
                    // The screen-off result is stored as given, even if it is null;
                    // mShowResultTask then treats null as a failure.
                    mScreenOffTpAutoTestDone = true;
                    mScreenOffTpAutoTestResult = screenOffResult;
                    mHandler.post(mShowResultTask);
                }
            };
    /**
     * Written by the callbacks and read by mShowResultTask; null means failure.
     */
    private AutoTestResult mTpAutoTestResult;
    private AutoTestResult mScreenOffTpAutoTestResult;

    /**
     * Restores the refresh rate, backlight level and brightness mode saved in onCreate. Each saved
     * value is reset to the sentinel after use so it is not applied twice.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LcdRefreshRateManager.updateLCMFrequencySetting(this, mScreenRateSettings);

        if (INVALID_SETTING_PARAMETER != mOldBrightness) {
            mLightsManager.setLcdBackLightBrightness(this, mOldBrightness);
            mOldBrightness = INVALID_SETTING_PARAMETER;
        }
        if (mOldBrightnessMode != INVALID_SETTING_PARAMETER) {
            LightsManager.setLcdBrightnessMode(this, mOldBrightnessMode);
            mOldBrightnessMode = INVALID_SETTING_PARAMETER;
        }

        // Drops pending delayed starts and pocket-screen reports so they cannot run after the
        // activity is gone.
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
        mIsPocketSubScreen = false;
    }

    /**
     * The back button does nothing until the verdict has been shown.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        if (mAutoTestDone) {
            super.onBackPressed();
        }
    }

    /**
     * Order matters here: the current settings are saved before they are changed, the panel id is
     * settled before the screen-off capability check and device-info lookup, and the test starts
     * last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.touchpanelautotest);
        mResultTextView = findViewById(R.id.result_tv);
        TextView productVersionTv = findViewById(R.id.version_tv);
        mFailInfoTextView = findViewById(R.id.fail_info);
        mFailInfoTextView.setVisibility(View.GONE);
        // Saved before either branch below changes the refresh rate.
        mScreenRateSettings = LcdRefreshRateManager.queryLCMFrequencySetting(this);
        mLightsManager = new LightsManager(this);
        final int maxBrightness = mLightsManager.getLcdBacklightMaximumBrightnessLevel();
        // Both values are read before setLcdBackLightBrightness changes them, so onDestroy can put
        // them back.
        mOldBrightness = mLightsManager.getLcdBackLightBrightness(this);
        mOldBrightnessMode = LightsManager.getLcdBrightnessMode(this);

        // ARIES displays are set to 120 Hz through the timing and color-mode manager. Other panels
        // get refresh setting value 2 written directly.
        if (ProjectFeatureOptions.FEATURE_ARIES_DISPLAY) {
            LcdTimingColorModeManager.displayTimingAndColorModeInit(getApplicationContext());
            LcdTimingColorModeManager.setRefreshRateByMode(RATE_120);
        } else {
            LcdRefreshRateManager.updateLCMFrequencySetting(this, 2);
        }
        Log.i(TAG, "mMaxBrightness: " + maxBrightness + ", mOldBrightness: " + mOldBrightness
                + ", FEATURE_ARIES_DISPLAY=" + ProjectFeatureOptions.FEATURE_ARIES_DISPLAY);
        setLcdBackLightBrightness(maxBrightness);
        String summary = getModelTestSummary();
        Intent intent = getIntent();
        // Without the extra, the id stays 0 and no title is set here.
        if (intent.hasExtra(EXTRA_TP_IC_ID)) {
            if (DATA_SUB_TP_IC_ID.equals(intent.getStringExtra(EXTRA_TP_IC_ID))) {
                mTpIcId = 1;
                setTitle(R.string.sub_display_touch_panel_title);
            } else if (POCKET_SUB_TP_IC_ID.equals(intent.getStringExtra(EXTRA_TP_IC_ID))) {
                setTitle(R.string.sub_display_touch_panel_title);
                mTpIcId = 1;
                mIsPocketSubScreen = true;
            } else {
                mTpIcId = 0;
                setTitle(R.string.main_display_touch_panel_title);
            }
        }
        // For ScreenUnitTest, a preference can disable the test. Otherwise the display state can
        // override the intent's id, first for remapped displays and then, on dual-panel devices,
        // by mapping MAIN_DISPLAY_ON to 0 and anything else to 1.
        if (summary != null) {
            Log.i(TAG, "modelTestSummary : " + summary);
            boolean isScreenUnitTest = summary.equals("ScreenUnitTest");
            boolean isScreenComponentTest = summary.equals("ScreenComponentTest");
            if (isScreenUnitTest) {
                mIsTouchScreenTpEnabled = SharedPreferencesHelper
                        .getSharedPreferences(this).getBoolean("screen_unit_touchscreen_tp", true);
                if (mIsTouchScreenTpEnabled) {
                    DisplayState state = EngineerDisplayManager.getDisplayStateSetting(this);
                    if (EngineerDisplayManager.MultiScreenAdapter.isRemapDisplay()) { //if set fold display , reset tpid ,becuase default is 0
                        Log.i(TAG, "isRemapDisplay");
                        if (state.equals(DisplayState.SUB_DISPLAY_ON)) {
                            mTpIcId = 1;
                            mIsPocketSubScreen = true;
                        }
                    }
                    if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
                        Log.i(TAG, "getScreenNode : " + state);
                        if (state.equals(DisplayState.MAIN_DISPLAY_ON)) {
                            mTpIcId = 0;
                        } else {
                            mTpIcId = 1;
                        }
                    }
                }
            }
            // ScreenComponentTest only reads its own enable preference; it does not change the
            // panel id.
            if (isScreenComponentTest) {
                mIsTouchScreenTpEnabled = SharedPreferencesHelper
                        .getSharedPreferences(this).getBoolean("screen_component_touchscreen_tp", true);
            }
        }
        // Computed from the id chosen from the intent and the summary checks above.
        mIsScreenOffTouchScreenTpEnabled = OplusTouchHelper.isBlackScreenTestSupport(mTpIcId);
        // The screen-off pass is never run when the screen-on test is disabled.
        if (!mIsTouchScreenTpEnabled) {
            mIsScreenOffTouchScreenTpEnabled = false;
        }
        // The manual judgment buttons are only shown in model test.
        if (!isInModelTest()) {
            RelativeLayout judgetmentLayout = findViewById(R.id.judgetment_layout);
            judgetmentLayout.setVisibility(View.GONE);
        }

        mKeyEventInterceptor.registerKeyEventInterceptor(127);
        initResources();
        // The version label is sized in two parts. Example: a version string of 20 characters is
        // over 15, so it gets size 40. cutIndex is the label length, so characters 0 to cutIndex
        // get size 80 and the rest get 40. AbsoluteSizeSpan sizes are in pixels.
        String string = TpCommonUtils.getTPDeviceInfo(mTpIcId);
        String strOrigin = this.getResources().getString(R.string.tp_bin_version)
                + "\n";
        String strTemp = strOrigin + string;
        int versionSize = 80;
        if (string.length() > 15) {
            versionSize = 40;
        }
        String tipStringSub = getResources().getString(R.string.sub_tp_tips);
        String tipStringMain = getResources().getString(R.string.main_tp_tips);
        StringBuilder stringBuilder = new StringBuilder();
        // On dual-panel devices, a main or sub tip line is put before the label. cutIndex is still
        // taken from the end, so the tip line also gets size 80.
        if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
            if (mTpIcId == 1) {
                stringBuilder.append(tipStringSub);
            } else {
                stringBuilder.append(tipStringMain);
            }
            stringBuilder.append("\n").append(strTemp);
            strTemp = stringBuilder.toString();
            Log.d(TAG, String.format(Locale.US,
                    "stringBuilder = %s",
                    stringBuilder));
        } else {
            Log.d(TAG, "strProductVersion : " + strTemp);
        }
        int cutIndex = strTemp.length() - string.length();
        SpannableString spannableString = new SpannableString(strTemp);
        spannableString.setSpan(new AbsoluteSizeSpan(80), 0, cutIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(versionSize), cutIndex, strTemp.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // Same secrecy check as the fail details; when it hides the text, the version view keeps
        // its layout text.
        if (!ReserveFeatureOptions.SERIES_LCD_TYPE || !SecrecyServiceHelper.getSecrecyState(4)) {
            productVersionTv.setText(spannableString);
        }
        if (mIsPocketSubScreen) {
            productVersionTv.setTextSize(TXT_SIZE_VERSION);
        }

        // The test uses the main looper and the TOUCH_PANEL_AUTO_TEST looper. The callback must be
        // set before start() so both completions reach mAutoTestCallback.
        if (mIsTouchScreenTpEnabled) {
            mResultTextView.setTextColor(Color.RED);
            mResultTextView.setText(R.string.tp_autotest_warning);
            mSubHandlerThread = new HandlerThread("TOUCH_PANEL_AUTO_TEST");
            mSubHandlerThread.start();
            mTkHandlerThread = new HandlerThread("TOUCH_KEY_AUTO_TEST");
            mTkHandlerThread.start();
            mTouchScreenAutoTest = new TouchScreenAutoTest(this,
                    getMainLooper(), mSubHandlerThread.getLooper());
            mTouchScreenAutoTest.setTpIcId(mTpIcId);
            mTouchScreenAutoTest.init(mIsTouchScreenTpEnabled,
                    mIsScreenOffTouchScreenTpEnabled);
            mTouchScreenAutoTest.setAutoTestCallback(mAutoTestCallback);

            // A calibrating soft screen gets a white background and starts after DELAY ms. A
            // remapped display also starts after DELAY ms. Any other panel starts at once.
            if (OplusTouchHelper.isTPCalibrationSupport(mTpIcId)
                    && TpCommonUtils.isSamsungSoftScreen(mTpIcId)) {
                mResultTextView.append("\n" + getString(R.string.tp_autotest_soft_screen_warning));
                mTouchScreenAutoTest.setBackgroundColor(Color.WHITE);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mTouchScreenAutoTest.start();
                    }
                }, DELAY);
            } else if (EngineerDisplayManager.MultiScreenAdapter.isRemapDisplay()) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mTouchScreenAutoTest.start();
                    }
                }, DELAY);
            } else {
                mTouchScreenAutoTest.start();
            }
        } else {
            // onCreate is on the UI thread, so this runnable runs at once. In model test it
            // returns 1 and closes. Otherwise the screen stays open with the skip message.
            mResultTextView.setText(R.string.touchpanel_skip_test);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isInModelTest()) {
                        setResult(1);
                        finish();
                    }
                }
            });
        }
    }

    /**
     * The pass button is wired but hidden, so only reset and fail are offered for a manual
     * verdict.
     */
    private void initResources() {
        Button pass = findViewById(R.id.pass);
        pass.setOnClickListener(this);
        pass.setVisibility(View.GONE);
        findViewById(R.id.reset).setOnClickListener(this);
        findViewById(R.id.fail).setOnClickListener(this);
    }

    /**
     * Result codes returned to the caller: 1 pass, 2 reset, 3 fail.
     */
    @Override
    public void onClick(View v) {
        Log.i(TAG, "onClick");
        switch (v.getId()) {
            case R.id.pass:
                setResult(1);
                finish();
                break;
            case R.id.reset:
                setResult(2);
                finish();
                break;
            case R.id.fail:
                setResult(3);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Sets the brightness mode and global high-brightness mode to 0 when they are not already 0.
     * Only then is the level written, so the requested level is applied with both modes at 0.
     */
    private void setLcdBackLightBrightness(int brightness) {
        Log.i(TAG, "setLcdBackLightBrightness " + brightness);
        if (LightsManager.getLcdBrightnessMode(this) != 0) {
            LightsManager.setLcdBrightnessMode(this, 0);
        }
        if (LightsManager.getGlobalHighBrightnessMode(this) != 0) {
            LightsManager.setGlobalHighBrightnessMode(this, 0);
        }
        mLightsManager.setLcdBackLightBrightness(this, brightness);
    }
}
