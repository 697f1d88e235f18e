package com.oplus.engineermode.modeltest;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.oplus.engineermode.utils.Log;

/**
 * This class is a template, other test item Activities should inherit from this class to work properly with model test.
 */
public class ModelTestItemBaseActivity extends Activity {
    private static final String TAG = "ModelTestItemBaseActivity";
    public static final String INTENT_EXTRA_MODEL_TEST = "EXTRA_MODEL_TEST";
    public static final String MODEL_TEST_EXTRA_KEY = "model_test"; // boolean
    public static final String MODEL_TEST_SUMMARY_KEY = "model_test_summary";

    /**
     * Delay in milliseconds before the result is set and the activity finishes.
     */
    private static final long TIME_TO_DELAY = 500;
    private static final int MSG_TEST_PASSED = 1;
    private static final int MSG_TEST_FAILED = 2;

    /**
     * Model test and extra test report different result codes for pass and fail, so the launching
     * screen can tell the two flows apart.
     */
    private static final int RESULT_MODEL_TEST_PASS = 1;
    private static final int RESULT_MODEL_TEST_FAIL = 3;
    private static final int RESULT_MODEL_TEST_CANCEL = 4;
    private static final int RESULT_TEST_PASS = 80001;
    private static final int RESULT_TEST_FAIL = 80002;

    /** If the current activity is launched from model test */
    private boolean mIsInModelTest;
    /** If the current activity is launched from extra model test */
    private boolean mIsExtraModelTest;
    private String mTestSummaryFromParent;
    /**
     * Delays reporting the result of the current test item and finishing the activity.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TEST_PASSED:
                    if (isInModelTest()) {
                        setResult(RESULT_MODEL_TEST_PASS);
                        finish();
                    } else if (isInExtraTest()) {
                        setResult(RESULT_TEST_PASS);
                        finish();
                    } else {
                        Log.d(TAG, "missing type, not handled");
                    }
                    break;
                case MSG_TEST_FAILED:
                    if (isInModelTest()) {
                        setResult(RESULT_MODEL_TEST_FAIL);
                        finish();
                    } else if (isInExtraTest()) {
                        setResult(RESULT_TEST_FAIL);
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flags are read once here and default to false when the extra is absent.
        mIsInModelTest = getIntent().getBooleanExtra(MODEL_TEST_EXTRA_KEY, false);
        mIsExtraModelTest = getIntent().getBooleanExtra(INTENT_EXTRA_MODEL_TEST, false);
        // This is null when the launcher passed no summary.
        mTestSummaryFromParent = getIntent().getStringExtra(MODEL_TEST_SUMMARY_KEY);
    }

    /**
     * To report current test case pass, the result is set and the activity finished after 0.5s.
     */
    protected void onTestPassed() {
        mHandler.sendEmptyMessageDelayed(MSG_TEST_PASSED, TIME_TO_DELAY);
    }

    /**
     * Same as {@link #onTestPassed()}, but can specify the delay manually.
     *
     * @param timeToDelay the delay before reporting the result.
     */
    protected void onTestPassed(long timeToDelay) {
        mHandler.sendEmptyMessageDelayed(MSG_TEST_PASSED, timeToDelay);
    }

    /**
     * Same as {@link #onTestPassed()}, but report test fail.
     */
    protected void onTestFailed() {
        mHandler.sendEmptyMessageDelayed(MSG_TEST_FAILED, TIME_TO_DELAY);
    }

    @Override
    public void onBackPressed() {
        // Only a model test launch reports cancel. Other launches keep whatever result was set
        // before.
        if (isInModelTest()) {
            setResult(RESULT_MODEL_TEST_CANCEL);
        }
        super.onBackPressed();
    }

    protected String getModelTestSummary() {
        return mTestSummaryFromParent;
    }

    /**
     * Indicate whether the current Activity is launched in model test
     *
     * @return whether the current Activity is launched in model test
     */
    protected boolean isInModelTest() {
        return mIsInModelTest;
    }

    protected boolean isInExtraTest() {
        return this.mIsExtraModelTest;
    }
}
