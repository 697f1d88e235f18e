/*
 * Runs a fingerprint image-quality test screen and turns the quality values it reports into a pass
 * or fail verdict. onCreate picks one quality-task backend from UFF support or the sensor ID.
 * Capture starts from the button, or by itself on resume in model or diagnostic test. Results come
 * back through onFingerprintQualityUpdate, which shows the value and decides the verdict. For
 * touch-driven backends, mIsShouldTouchDown acts as a one-shot gate shared between the icon-touch
 * handler, the result callback and stopCapture, so each result allows exactly one new trigger.
 */
package com.oplus.engineermode.fingerprint.modeltest;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.hardware.fingerprint.OplusFingerprintManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.biometrics.sdk.utils.OplusBiometricsFeatureConfig;
import com.oplus.engineermode.display.sdk.LcdRefreshRateManager;
import com.oplus.engineermode.display.sdk.constants.DisplayID;
import com.oplus.engineermode.display.sdk.constants.DisplayStatusHelper;
import com.oplus.engineermode.fingerprint.Uff.UffFingerprintQualityTask;
import com.oplus.engineermode.fingerprint.base.FingerprintHelper;
import com.oplus.engineermode.fingerprint.base.FingerprintQualityCallback;
import com.oplus.engineermode.fingerprint.base.FingerprintQualityTask;
import com.oplus.engineermode.fingerprint.base.LegacyFingerprintQualityTask;
import com.oplus.engineermode.fingerprint.base.goodixg5.GoodixG5FingerprintQualityTask;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.util.KeyEventInterceptor;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.ProjectFeatureOptions;
import com.oplus.engineermode.util.SystemProperties;

import java.util.Locale;

public class FingerprintQualityTest extends ModelTestItemBaseActivity
        implements FingerprintQualityCallback, View.OnClickListener {
    private static final String TAG = "FP_APK " + FingerprintQualityTest.class.getSimpleName();

    private static final int RESULT_CODE_PASS = 1;
    /**
     * Default minimum quality when the backend returns pass == -1; for example 45 passes and 44
     * does not.
     */
    private static final int QUALITY_THRESHOLD = 45;
    // new model fingerprint have special paramenter, we need to differentiation to modify threshold.
    private static final String[] HD_NEWMODEL = {"b_goodix_5298G", "G_5298_GLASS"};
    /**
     * Lower threshold used instead of QUALITY_THRESHOLD when mFingerprintID contains any
     * HD_NEWMODEL entry.
     */
    private static final int HD_QUALITY_THRESHOLD = 25;
    /**
     * Read once in onCreate; it picks the backend and, for pass == -1, the threshold.
     */
    private String mFingerprintID;

    private TextView mQualityTextView;
    private Button mStartCaptureBtn;
    private TextView mFingerprintCalibrationHintView;
    /**
     * Decides whether the single button starts or stops capture.
     */
    private boolean mCapturing;
    private FingerprintQualityTask mFingerprintQualityTask;
    private boolean mIsDiagnosticTest;
    /**
     * True for the UFF and Goodix backends, which trigger a sample on an icon ACTION_DOWN rather
     * than right after init or after each result.
     */
    private boolean mQualityTestTriggerByTouchDown;
    /**
     * One-shot gate: a touch that triggers a sample clears it, and a result or stopCapture sets it
     * again, so extra down events during one sample queue nothing.
     */
    private boolean mIsShouldTouchDown = true;

    private DisplayStatusHelper mDisplayStatusHelper;
    private OplusFingerprintManager mFingerprintManager;
    /**
     * Registered only for non-optical sensors, in onResume, and unregistered in onPause.
     */
    private final KeyEventInterceptor mKeyEventInterceptor = new KeyEventInterceptor(this, TAG, null);

    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate enter");
        super.onCreate(savedInstanceState);
        // Set by the caller; in diagnostic mode a pass is reported by setResult and finish instead
        // of onTestPassed.
        mIsDiagnosticTest = getIntent().getBooleanExtra("DIAGNOSTIC_MODEL_TEST", false);
        setContentView(R.layout.fingerprint_quality_test);
        mQualityTextView = findViewById(R.id.iamgequality);
        mStartCaptureBtn = findViewById(R.id.start_capture);
        mFingerprintCalibrationHintView = findViewById(R.id.fingerprint_calibration);
        mStartCaptureBtn.setOnClickListener(this);

        // The helper is told whether the sensor is optical; loading first lets onResume reset and
        // onPause restore the main display.
        mDisplayStatusHelper = new DisplayStatusHelper(this, OplusBiometricsFeatureConfig.isOpticalFingerprintSupport());
        mDisplayStatusHelper.loadDisplaySetting(DisplayID.MAIN_DISPLAY_ID);

        mFingerprintID = FingerprintHelper.getFingerprintId();
        Log.i(TAG, "mFingerprintID = " + mFingerprintID);

        // Checked in order: UFF first, then IDs starting with "G_" and ending with one of the
        // listed suffixes (for example "G_x_G6_7.0" matches). Any other ID, including null or
        // empty, gets the legacy task, which needs explicit triggers.
        if (FingerprintHelper.isSupportUffSystem()) {
            Log.v(TAG, "LegacyUffFingerprintQualityTask enter");
            mFingerprintQualityTask = new UffFingerprintQualityTask(this);
            mQualityTestTriggerByTouchDown = true;
        } else if (!TextUtils.isEmpty(mFingerprintID) && mFingerprintID.startsWith("G_")
                && (mFingerprintID.endsWith("_G5") || mFingerprintID.endsWith("_G6")
                        || mFingerprintID.endsWith("_G6_7.0")
                        || mFingerprintID.endsWith("_G7"))) {
            mFingerprintQualityTask = new GoodixG5FingerprintQualityTask(this);
            mQualityTestTriggerByTouchDown = true;
        } else {
            Log.v(TAG, "LegacyFingerprintQualityTask enter");
            mFingerprintQualityTask = new LegacyFingerprintQualityTask(this);
        }
        showFingerprintCalibrationHint();
    }

    @Override
    public void onClick(View v) {
        // One button toggles capture on and off, based on mCapturing.
        if (v.getId() == R.id.start_capture) {
            if (mCapturing) {
                stopCapture();
            } else {
                startCapture();
            }
        }
    }

    private void startCapture() {
        Log.i(TAG, "startCapture");
        mCapturing = true;
        mStartCaptureBtn.setText(R.string.stop_capture);
        if (mFingerprintQualityTask != null) {
            // Init always comes before any trigger; the legacy backend samples at once, while
            // touch-driven backends wait for onFingerprintIconTouch.
            mFingerprintQualityTask.init(this, false);
            if (!mQualityTestTriggerByTouchDown) {
                mFingerprintQualityTask.triggerGetQuality();
            }
        }
        // Resets the text and colour, since an earlier result leaves them red.
        mQualityTextView.setText(R.string.imagequality);
        mQualityTextView.setTextColor(Color.WHITE);
    }

    private void stopCapture() {
        Log.i(TAG, "stopCapture");
        if (mFingerprintQualityTask != null) {
            // stopCapture also runs from onPause when no capture was started, so deinit can be
            // reached without a prior init.
            mFingerprintQualityTask.deinit();
        }
       mStartCaptureBtn.setText(R.string.start_capture);
       mQualityTextView.setText(R.string.imagequality);
       mQualityTextView.setTextColor(Color.WHITE);
       mCapturing = false;
       // Re-arms the touch gate so the first touch of the next session triggers a sample.
       mIsShouldTouchDown = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Raises the panel refresh rate while the test is visible, with 120 Hz checked before 90
        // Hz; onPause passes the same mode with false.
        if (ProjectFeatureOptions.DISPLAY_SCREEN_120HZ_SUPPORTED) {
            LcdRefreshRateManager.setLCMFrequency(this, true, 3);
        } else if (ProjectFeatureOptions.DISPLAY_SCREEN_90HZ_SUPPORTED) {
            LcdRefreshRateManager.setLCMFrequency(this, true, 1);
        }
        mQualityTextView.setText(R.string.imagequality);
        // Paired with restoreDisplaySetting in onPause.
        mDisplayStatusHelper.resetDisplaySetting(DisplayID.MAIN_DISPLAY_ID, 1);
        if (!OplusBiometricsFeatureConfig.isOpticalFingerprintSupport()) {
            mKeyEventInterceptor.registerKeyEventInterceptor(2);
        }
        // Only model and diagnostic tests start by themselves; otherwise the user presses the
        // button.
        if (isInModelTest() || mIsDiagnosticTest) {
            startCapture();
        }
        // Evaluated on each resume as well as in onCreate.
        showFingerprintCalibrationHint();
        
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes onResume: restores the display, unregisters keys, stops capture, then drops the
        // refresh rate.
        mDisplayStatusHelper.restoreDisplaySetting(DisplayID.MAIN_DISPLAY_ID, 1);

        if (!OplusBiometricsFeatureConfig.isOpticalFingerprintSupport()) {
            mKeyEventInterceptor.unregisterKeyEventInterceptor();
        }
        stopCapture();
        if (ProjectFeatureOptions.DISPLAY_SCREEN_120HZ_SUPPORTED) {
            LcdRefreshRateManager.setLCMFrequency(this, false, 3);
        } else if (ProjectFeatureOptions.DISPLAY_SCREEN_90HZ_SUPPORTED) {
            LcdRefreshRateManager.setLCMFrequency(this, false, 1);
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onFingerprintQualityUpdate(boolean result, int quality, int pass) {
        Log.i(TAG, "onFingerprintQualityUpdate, result = " + result + ", quality = " + quality + ", pass = " + pass);
        // Posted to the UI thread because it changes views and may finish the activity.
        runOnUiThread(new Runnable() {
            @Override
            @SuppressLint("SetTextI18n")
            public void run() {
                // Drops results that arrive after finish, for example after a diagnostic pass.
                if (isFinishing()) {
                    return;
                }
                // A failed capture ends the session and shows FAIL; a new session needs the button
                // or a resume.
                if (!result) {
                    Log.e(TAG, "capture failed");
                    stopCapture();
                    if (mQualityTextView != null) {
                        mQualityTextView.setText("FAIL");
                        mQualityTextView.setTextColor(Color.RED);
                    }
                    return;
                }
                if (mQualityTextView != null) {
                    mQualityTextView.setText(String.format(Locale.US, "%d", quality));
                    mQualityTextView.setTextColor(Color.RED);
                }

                // Re-arms the touch gate; legacy backends ask for the next sample right away, so
                // sampling repeats until a verdict or a stop.
                mIsShouldTouchDown = true;
                if (!mQualityTestTriggerByTouchDown) {
                    mFingerprintQualityTask.triggerGetQuality();
                }
                // Outside model and diagnostic tests, values are only displayed.
                if (!isInModelTest() && !mIsDiagnosticTest) {
                    return;
                }
                // Pass codes: 1 is a backend pass, 0 a backend fail, -1 leaves the decision to the
                // thresholds below; any other value gets no verdict.
                if (pass == 1) {
                    Log.d(TAG, "quality test pass!");
                    if (mIsDiagnosticTest) {
                        setResult(RESULT_CODE_PASS);
                        finish();
                    } else {
                        onTestPassed();
                    }
                    return;
                } else if (pass == 0) {
                    // In diagnostic mode a backend fail gives no verdict, and sampling carries on.
                    if (isInModelTest()) {
                        onTestFailed();
                    }
                } else if (pass == -1) {
                    // the task left the verdict to us: judge by threshold
                    do {
                        // The do-while(false) is a breakable block: break falls through to the
                        // default threshold, while return after the HD check keeps HD models from
                        // ever reaching it.
                        if (TextUtils.isEmpty(mFingerprintID)) {
                            break;
                        }
                        boolean isNewModel = false;
                        for (String item : HD_NEWMODEL) {
                            if (mFingerprintID.contains(item)) {
                                isNewModel = true;
                                break;
                            }
                        }
                        if (!isNewModel) {
                            break;
                        }
                        // Example: ID "b_goodix_5298G_x" with quality 30 passes because 30 is at
                        // least 25; quality 20 returns with no verdict and waits for the next
                        // sample.
                        if (quality >= HD_QUALITY_THRESHOLD) {
                            Log.d(TAG, "quality test pass!");
                            if (mIsDiagnosticTest) {
                                setResult(RESULT_CODE_PASS);
                                finish();
                            } else {
                                onTestPassed();
                            }
                        }
                        return;
                    } while (false);
                    // Example: quality 50 passes and 40 does not; below the threshold no failure
                    // is reported.
                    if (quality >= QUALITY_THRESHOLD) {
                        Log.d(TAG, "quality test pass!");
                        if (mIsDiagnosticTest) {
                            setResult(RESULT_CODE_PASS);
                            finish();
                        } else {
                            onTestPassed();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onFingerprintIconTouch(MotionEvent event) {
        Log.i(TAG, "onFingerprintIconTouch, event = " + event.toString());
        // Reacts only to down events, only for touch-driven backends, and only while the activity
        // is not finishing.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && mQualityTestTriggerByTouchDown && !isFinishing()) {
            if (mFingerprintQualityTask != null && mIsShouldTouchDown) {
                // Clearing the gate allows only one trigger until the next result or stop.
                mFingerprintQualityTask.triggerGetQuality();
                mIsShouldTouchDown = false;
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(View v) {

    }

    @Override
    public void onViewDetachedFromWindow(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void handleMessageModule(int what, String msg, final Integer arg1) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mQualityTextView.setText(msg);
                if (arg1 == 0) {
                    mQualityTextView.setTextColor(Color.GREEN);
                    if (mIsDiagnosticTest) {
                        setResult(RESULT_CODE_PASS);
                        finish();
                    } else {
                        onTestPassed();
                    }
                } else {
                    mQualityTextView.setTextColor(Color.RED);
                }
            }
        });
    }

    private void showFingerprintCalibrationHint() {
        // The hint is hidden when the property equals 1 or the sensor is capacitive; otherwise it
        // shows the calibration hint in red.
        if ((SystemProperties.getInt("vendor.fingerprint.cali", 0) == 1)
                || OplusBiometricsFeatureConfig.isCapacitanceFingerprintSupport()) {
            mFingerprintCalibrationHintView.setVisibility(View.GONE);
            return;
        }
        mFingerprintCalibrationHintView.setText(R.string.fingerprint_calibration);
        mFingerprintCalibrationHintView.setTextColor(Color.RED);
    }
}
