/*
 * Base activity for test screens. In onCreate it reads from the Intent which of two launch modes
 * was requested, and subclasses report an outcome through onTestPassed or onTestFailed. The
 * outcome is posted to a main-thread Handler after a delay. The Handler then sets the result code
 * for the active mode and finishes the activity.
 */
package com.oplus.engineermode.core.sdk.modeltest;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.oplus.engineermode.utils.Log;

/**
 * Base class for ModelTest items, will setResult() and finish() when pass while in Modeltest.
 */

public class ModelTestItemBaseActivity extends Activity {
    private static final String TAG = "ModelTestItemBaseActivity";
    public static final String INTENT_EXTRA_MODEL_TEST = "EXTRA_MODEL_TEST";
    public static final String MODEL_TEST_EXTRA_KEY = "model_test";
    public static final String MODEL_TEST_SUMMARY_KEY = "model_test_summary";

    private static final int MSG_TEST_PASSED = 1;
    private static final int MSG_TEST_FAILED = 2;
    /**
     * This is the default delay, in milliseconds, before a reported outcome is acted on.
     */
    private static final long TIME_TO_DELAY = 500;

    /**
     * These are filled only in onCreate, so a subclass that reads them before calling
     * super.onCreate sees false and null.
     */
    private boolean mIsInModelTest;
    private boolean mIsExtraModelTest;
    private String mTestSummaryFromParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsInModelTest = getIntent().getBooleanExtra(MODEL_TEST_EXTRA_KEY, false);
        mIsExtraModelTest = getIntent().getBooleanExtra(INTENT_EXTRA_MODEL_TEST, false);
        mTestSummaryFromParent = getIntent().getStringExtra(MODEL_TEST_SUMMARY_KEY);
    }

    protected boolean isInModelTest() {
        return mIsInModelTest;
    }

    protected boolean isInExtraTest() {
        return mIsExtraModelTest;
    }

    protected String getModelTestSummary() {
        return mTestSummaryFromParent;
    }

    protected void onTestPassed() {
        mHandler.sendEmptyMessageDelayed(MSG_TEST_PASSED, TIME_TO_DELAY);
    }

    /**
     * Works like onTestPassed() but takes a caller-chosen delay in milliseconds. Failures always
     * use the default delay.
     */
    protected void onTestPassed(long delayedTime) {
        mHandler.sendEmptyMessageDelayed(MSG_TEST_PASSED, delayedTime);
    }

    protected void onTestFailed() {
        mHandler.sendEmptyMessageDelayed(MSG_TEST_FAILED, TIME_TO_DELAY);
    }

    /**
     * Bound to the main Looper, so handleMessage runs on the UI thread whichever thread reported
     * the outcome.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TEST_PASSED:
                    // Model test mode is checked first, so when both extras are true the result is
                    // PASS (1) rather than 80001. When neither extra is set, the activity only
                    // logs and stays open.
                    if (isInModelTest()) {
                        setResult(ModelTestResult.PASS);
                        finish();
                    } else if (isInExtraTest()) {
                        setResult(ModelTestResult.RESULT_CODE_PASS);
                        finish();
                    } else {
                        Log.d(TAG, "missing type, not handled");
                    }
                    break;
                case MSG_TEST_FAILED:
                    if (isInModelTest()) {
                        setResult(ModelTestResult.FAIL);
                        finish();
                    } else if (isInExtraTest()) {
                        setResult(ModelTestResult.RESULT_CODE_FAIL);
                        finish();
                    } else {
                        Log.d(TAG, "missing type, not handled");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Only model test mode sets a result here, as BACK_PRESSED. Extra-test mode and plain
        // launches go straight to the default back handling.
        if (isInModelTest()) {
            setResult(ModelTestResult.BACK_PRESSED);
        }
        super.onBackPressed();
    }

}
