/*
 * Runs the linear vibrator calibration, records its f0 and osc outcome and shows it. A click
 * disables the start view, shows the in-test text and starts the calibration task. The task
 * reports back through mVibratorCalibrateCallback with a pass flag and a value for each check. The
 * callback moves to the UI thread, saves a TestRecord, shows the values in a layout chosen by
 * vibrator version, then either re-enables the start view or sets an activity result and finishes.
 * The two intent flags read in onCreate decide the record entrance, whether the test starts by
 * itself and how the activity ends.
 */
package com.oplus.engineermode.vibrator.manualtest;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.constants.ReserveTestResult;
import com.oplus.engineermode.constants.TestEntrance;
import com.oplus.engineermode.constants.TestResult;
import com.oplus.engineermode.core.autotest.AutoTestItemActivity;
import com.oplus.engineermode.device.config.DevicesFeatureOptions;
import com.oplus.engineermode.testrecord.TestRecordAssistant;
import com.oplus.engineermode.testrecord.record.TestRecord;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.vibrator.base.LinearVibratorCalibrateTask;

import java.util.Locale;

public class Calibrate extends AutoTestItemActivity {
    private static final String TAG = "Calibrate";

    private static final String MODEL_TEST_EXTRA_KEY = "model_test";

    /**
     * Read from the "DIAGNOSTIC_MODEL_TEST" extra. When true, the test starts without a click, the
     * record entrance is after-sale manual test, and the outcome goes through setDiagnosticResult;
     * this flag takes precedence over mIsInModelTest.
     */
    private boolean mIsDiagnosticModelTest;
    /**
     * Read from the "model_test" extra. When it is set without the diagnostic flag, the activity
     * finishes after one run with result 1 on a full pass and 3 otherwise.
     */
    private boolean mIsInModelTest;
    private TextView mStartBtn;
    private TextView mTestResult;
    private LinearVibratorCalibrateTask mLinearVibratorCalibrateTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vibrator_f0_calibration_layout);
        setTitle(R.string.vibrator_calibrate);
        mIsDiagnosticModelTest = getIntent().getBooleanExtra(
                "DIAGNOSTIC_MODEL_TEST", false);
        mIsInModelTest = getIntent().getBooleanExtra(MODEL_TEST_EXTRA_KEY, false);
        Log.d(TAG, "mIsDiagnosticModelTest:" + mIsDiagnosticModelTest
                + ", mIsInModelTest:" + mIsInModelTest);
        mStartBtn = findViewById(R.id.start);
        mTestResult = findViewById(R.id.result);

        // The callback field has an instance initializer, so it is already assigned when onCreate
        // runs. One task serves every click.
        mLinearVibratorCalibrateTask = new LinearVibratorCalibrateTask(mVibratorCalibrateCallback);

        mStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays disabled until the callback arrives, and only plain manual mode enables it
                // again, so a second run cannot start while one is pending.
                mStartBtn.setEnabled(false);
                mTestResult.setText(R.string.vibrator_in_Test);
                mLinearVibratorCalibrateTask.startTest();
            }
        });
        if (mIsDiagnosticModelTest) {
            // Goes through the same listener, so the automatic start also disables the view and
            // shows the in-test text.
            mStartBtn.callOnClick();
        }
    }

    /**
     * Acts only in diagnostic mode, and there it always finishes. 80001 is returned without data,
     * and 80002 carries the phenomenon text in the "PHENOMENON" extra. Any other code becomes
     * 80002 with no extra: for example (5, "x") gives result 80002 and no intent.
     */
    private void setDiagnosticResult(int testResult, String phenomenon) {
        if (!mIsDiagnosticModelTest) {
            return;
        }

        switch (testResult) {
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

    private final LinearVibratorCalibrateTask.VibratorCalibrateCallback mVibratorCalibrateCallback =
            new LinearVibratorCalibrateTask.VibratorCalibrateCallback() {
        @Override
        public void onCalibrateDone(boolean f0Result, boolean oscResult, int frequency, int impedance) {
            Log.i(TAG, String.format(Locale.US, "f0Result=%s, oscResult=%s, f0=%d, osc=%d",
                    f0Result, oscResult, frequency, impedance));
            // The views, the record save and finish all run on the UI thread, whatever thread the
            // task calls back on.
            Calibrate.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        TestRecord testRecord = new TestRecord(ReserveTestResult.LINEAR_VIBRATOR_TEST);
                        // Diagnostic wins over model test if both extras are set. With neither
                        // set, the run counts as a manual test.
                        if (mIsDiagnosticModelTest) {
                            testRecord.setEntrance(TestEntrance.AFTER_SALE_MANUAL_TEST);
                        } else if (mIsInModelTest) {
                            testRecord.setEntrance(TestEntrance.MODEL_TEST);
                        } else {
                            testRecord.setEntrance(TestEntrance.MANUAL_TEST);
                        }
                        // A pass needs both flags. The three failure branches cover every other
                        // combination, so a FAIL record always gets a cause: for example, f0Result
                        // false and oscResult true gives "f0 out of range".
                        if (f0Result & oscResult) {
                            testRecord.setTestResult(TestResult.PASS);
                        } else {
                            if (!f0Result && oscResult) {
                                testRecord.setFailCause("f0 out of range");
                            } else if (f0Result && !oscResult) {
                                testRecord.setFailCause("osc out of range");
                            } else if (!f0Result && !oscResult) {
                                // On V3 vibrators a double failure is reported under the LRA
                                // frequency name instead of f0 and osc.
                                if (DevicesFeatureOptions.isLinearVibratorV3()) {
                                    testRecord.setFailCause("lra_frequency out of range");
                                } else {
                                    testRecord.setFailCause("f0 & osc out of range");
                                }
                            }
                            testRecord.setTestResult(TestResult.FAIL);
                        }
                        // Each measured value is stored next to its limits. The f0 range comes
                        // from the device options, while the osc range is the fixed text built
                        // below.
                        testRecord.appendParameter("f0_value", frequency);
                        testRecord.appendParameter("f0_range", DevicesFeatureOptions.getLinearVibratorResonantFrequencyRange());
                        testRecord.appendParameter("osc_value", impedance);
                        testRecord.appendParameter("osc_range",
                                String.format(Locale.US, "[%d,%d]",
                                        4985000,
                                        5015000));
                        // The record is saved before the isFinishing check, so it is kept even
                        // when the activity is already closing. Only the screen update and the
                        // result handling are skipped in that case.
                        TestRecordAssistant.saveTestRecord(testRecord);

                        if (!isFinishing()) {
                            Resources resources = mTestResult.getContext().getResources();
                            // V3 and V4 show a single f0 line with its value. Other vibrators show
                            // the f0 line and then an OSC line with the impedance.
                            if (DevicesFeatureOptions.isLinearVibratorV3()) {
                                mTestResult.setText(
                                        String.format(Locale.US, "LRA_frequency:%s\n value:%d",
                                                f0Result
                                                        ? resources.getText(R.string.vibrator_test_result_success)
                                                        : resources.getText(R.string.vibrator_test_result_fail),
                                                frequency));
                            } else if (DevicesFeatureOptions.isLinearVibratorV4()) {
                                mTestResult.setText(String.format(Locale.US, "F0:%s\n value:%d",
                                        f0Result ? resources.getText(R.string.vibrator_test_result_success) :
                                                resources.getText(R.string.vibrator_test_result_fail), frequency));
                            } else {
                                mTestResult.setText(
                                        String.format(Locale.US, "F0:%s\n value:%d",
                                                f0Result
                                                        ? resources.getText(R.string.vibrator_test_result_success)
                                                        : resources.getText(R.string.vibrator_test_result_fail),
                                                frequency));
                                mTestResult.append("\n\n\nOSC:" + (oscResult
                                        ? resources.getText(R.string.vibrator_test_result_success)
                                        : resources.getText(R.string.vibrator_test_result_fail))
                                        + "\n value:" + impedance);
                            }
                            // Green needs both flags, including on V3 and V4, where only the f0
                            // line is shown.
                            mTestResult.setTextColor(f0Result & oscResult ? Color.GREEN : Color.RED);

                            // Plain manual mode lets the user run again, and diagnostic mode
                            // reports through setDiagnosticResult. The last branch is reached only
                            // in model test.
                            if (!mIsDiagnosticModelTest && !mIsInModelTest) {
                                mStartBtn.setEnabled(true);
                            } else if (mIsDiagnosticModelTest) {
                                // For example, f0Result true and oscResult false gives 80002 with
                                // "osc Fail". Both false gives "lra_frequency Fail" on V3 and "f0
                                // and osc Fail" elsewhere.
                                if (f0Result & oscResult) {
                                    setDiagnosticResult(80001, null);
                                } else if (!oscResult & f0Result) {
                                    setDiagnosticResult(80002, "osc Fail");
                                } else if (!f0Result & oscResult) {
                                    setDiagnosticResult(80002, "f0 Fail");
                                } else {
                                    setDiagnosticResult(80002,
                                            DevicesFeatureOptions.isLinearVibratorV3() ?
                                                    "lra_frequency Fail" : "f0 and osc Fail");
                                }
                            } else {
                                if (f0Result & oscResult) {
                                    if (mIsInModelTest) {
                                        setResult(1);
                                    } else {
                                        setResult(80001);
                                    }
                                } else if (mIsInModelTest) {
                                    setResult(3);
                                } else {
                                    setResult(80002);
                                }
                                finish();
                            }
                        }
                    } catch (Exception e) {
                        Log.i(TAG, e.getMessage());
                    }
                }
            });
        }
    };
}
