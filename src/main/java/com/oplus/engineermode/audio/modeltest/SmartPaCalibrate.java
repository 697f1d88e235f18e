/*
 * Runs a calibration through SmartPACaliAsyncTask, shows its first progress string and any
 * calibration data, and reports the outcome according to how the screen was launched. The
 * "model_test", "EXTRA_MODEL_TEST" and "DIAGNOSTIC_MODEL_TEST" intent extras select the mode; in
 * model test and diagnostic modes onResume starts the calibration at once. With no mode set the
 * button is enabled again after each run. mSmartPACaliAsyncTask is set when a run starts and
 * cleared when it completes or is cancelled, which lets onResume avoid starting a second run.
 */
package com.oplus.engineermode.audio.modeltest;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.audio.base.SmartPACaliAsyncTask;
import com.oplus.engineermode.audio.base.SmartPACalibrationResult;
import com.oplus.engineermode.diagnostic.DiagnosticMainActivity;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;

public class SmartPaCalibrate extends ModelTestItemBaseActivity implements View.OnClickListener {
    private TextView mResultTv = null;
    private TextView mCaliDataTv;
    private TextView mCaliRangeTv;
    private Button mCalibrateBtn = null;

    private LinearLayout mCaliDataLayout;
    private LinearLayout mCaliRangeLayout;

    /**
     * Several flags can be true at once; onPostExecute checks model test first, then extra, then
     * diagnostic.
     */
    private boolean mIsInModelTest = false;
    private boolean mIsExtraModelTest;
    private boolean mIsDiagnosticModelTest;

    private SmartPACaliAsyncTask mSmartPACaliAsyncTask;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pass: {
                setResult(1);
                finish();
                break;
            }
            case R.id.fail: {
                setResult(3);
                finish();
                break;
            }
            case R.id.reset: {
                setResult(2);
                finish();
                break;
            }
            case R.id.calibrate: {
                // Disabled for the run so a second click cannot start another task; only the
                // no-mode branches enable it again.
                mCalibrateBtn.setEnabled(false);
                mResultTv.setText(null);
                // AsyncTask calls onProgressUpdate and onPostExecute on the UI thread, so the
                // views can be changed here directly.
                mSmartPACaliAsyncTask = new SmartPACaliAsyncTask(getApplicationContext()) {
                    @Override
                    protected void onCancelled() {
                        super.onCancelled();
                        mSmartPACaliAsyncTask = null;
                    }

                    @Override
                    protected void onProgressUpdate(String... values) {
                        super.onProgressUpdate(values);
                        // UI updates are skipped once the screen is finishing, while the task
                        // field is still cleared below.
                        if (!isFinishing()) {
                            if (values != null && values.length > 0) {
                                mCaliRangeLayout.setVisibility(View.VISIBLE);
                                mCaliRangeTv.setText(values[0]);
                            }
                        }
                    }

                    @Override
                    protected void onPostExecute(SmartPACalibrationResult smartPACalibrationResult) {
                        super.onPostExecute(smartPACalibrationResult);
                        if (!isFinishing()) {
                            mCaliDataLayout.setVisibility(View.VISIBLE);
                            // An empty calibration parameter leaves the text view as it was, while
                            // the data layout is still shown.
                            if (!TextUtils.isEmpty(smartPACalibrationResult.getCaliParameter())) {
                                mCaliDataTv.setText(smartPACalibrationResult.getCaliParameter());
                            }

                            if (smartPACalibrationResult.getCaliResult()) {
                                mResultTv.setText(R.string.pass);
                                mResultTv.setTextColor(Color.GREEN);
                                if (mIsInModelTest) {
                                    setResult(1);
                                    finish();
                                } else if (mIsExtraModelTest) {
                                    // Extra-model-test mode reports 80001 on success, but a
                                    // failure has no branch of its own, so the button is enabled
                                    // again for a retry and back returns 80002.
                                    setResult(80001);
                                    finish();
                                } else if (mIsDiagnosticModelTest) {
                                    setDiagnosticResult(80001, null);
                                } else {
                                    mCalibrateBtn.setEnabled(true);
                                }
                            } else {
                                mResultTv.setText(getString(R.string.fail));
                                mResultTv.setTextColor(Color.RED);
                                if (mIsInModelTest) {
                                    setResult(3);
                                    finish();
                                } else if (mIsDiagnosticModelTest) {
                                    // Leads to an 80002 result whose intent carries
                                    // PHENOMENON="Calibrate Failed".
                                    setDiagnosticResult(80002, "Calibrate Failed");
                                } else {
                                    mCalibrateBtn.setEnabled(true);
                                }
                            }
                        }
                        // Cleared even when the screen is finishing, so a later resume in an
                        // automatic mode can start a new run.
                        mSmartPACaliAsyncTask = null;
                    }
                };
                mSmartPACaliAsyncTask.execute();
                break;
            }
            default:
                break;
        }
    }

    private void initResources() {
        Button btn = (Button) findViewById(R.id.pass);
        btn.setOnClickListener(this);
        // Pass and reset are hidden, so fail is the only manual verdict in the judgement layout,
        // which itself shows only in model test mode.
        btn.setVisibility(View.GONE);

        btn = (Button) findViewById(R.id.reset);
        btn.setOnClickListener(this);
        btn.setVisibility(View.GONE);

        btn = (Button) findViewById(R.id.fail);
        btn.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_pa_calibrate);

        mResultTv = (TextView) findViewById(R.id.result);
        mCaliDataTv = (TextView) findViewById(R.id.smart_pa_cali_data_tv);
        mCaliRangeTv = (TextView) findViewById(R.id.smart_pa_cali_range_tv);
        mCalibrateBtn = (Button) findViewById(R.id.calibrate);
        mCaliDataLayout = (LinearLayout) findViewById(R.id.cali_data_layout);
        mCaliRangeLayout = (LinearLayout) findViewById(R.id.range_layout);
        mCalibrateBtn.setOnClickListener(this);

        mIsInModelTest = getIntent().getBooleanExtra("model_test", false);
        mIsExtraModelTest = getIntent().getBooleanExtra("EXTRA_MODEL_TEST", false);
        mIsDiagnosticModelTest = getIntent().getBooleanExtra("DIAGNOSTIC_MODEL_TEST", false);

        if (!mIsInModelTest) {
            RelativeLayout judgetment = (RelativeLayout) findViewById(R.id.judgetment_layout);
            judgetment.setVisibility(View.GONE);
        }

        initResources();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Automated test modes start the calibration right away
        if (mIsInModelTest || mIsDiagnosticModelTest) {
            // The button stays disabled in automatic modes; the check below prevents a resume
            // during a run from starting a second task.
            mCalibrateBtn.setEnabled(false);
            // This runs on every resume, so returning to the screen in these modes starts another
            // calibration unless one is still running.
            if (mSmartPACaliAsyncTask == null) {
                onClick(mCalibrateBtn);
            }
        } else {
            mCalibrateBtn.setEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back in extra mode returns 80002; in diagnostic mode it returns 80002 with the
        // back-pressed text as the phenomenon; otherwise it behaves normally.
        if (mIsExtraModelTest) {
            setResult(80002);
            finish();
        } else if (mIsDiagnosticModelTest) {
            setDiagnosticResult(80002, getResources().getString(R.string.diagnostic_test_backpressed));
        } else {
            super.onBackPressed();
        }
    }

    private void setDiagnosticResult(int result, String phenomenon) {
        // Does nothing outside diagnostic mode; 80001 finishes with a plain result, 80002 attaches
        // an intent naming DiagnosticMainActivity with the PHENOMENON extra, and any other code
        // finishes with 80002 and no intent.
        if (mIsDiagnosticModelTest) {
            switch (result) {
                case 80001: {
                    setResult(80001);
                    finish();
                    break;
                }
                case 80002: {
                    Intent intent = new Intent();
                    intent.putExtra("PHENOMENON", phenomenon);
                    intent.setClass(getApplicationContext(), DiagnosticMainActivity.class);
                    setResult(80002, intent);
                    finish();
                    break;
                }
                default: {
                    setResult(80002);
                    finish();
                    break;
                }
            }
        }
    }
}
