/*
 * Runs a manual fingerprint calibration as a step-by-step activity: the Start button initializes a
 * calibration task, the Next button advances it stage by stage, and callbacks from the task update
 * the tips, a scrolling HTML log and the button states. onCreate builds one of two task kinds. On
 * the UFF system it builds a common task; otherwise it builds a vendor task chosen by fingerprint
 * ID prefix. Both kinds share a background HandlerThread's looper. mCurrentState counts finished
 * stages: stage callbacks advance it, and the Next handler reads it to pick what runs next. In
 * diagnostic or extra-test mode, success finishes the activity with 80001 and a failure reported
 * by the task finishes it with 80002 plus a PHENOMENON extra.
 */
package com.oplus.engineermode.fingerprint.manualtest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.OplusFingerprintManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.biometrics.sdk.utils.OplusBiometricsFeatureConfig;
import com.oplus.engineermode.display.sdk.LcdRefreshRateManager;
import com.oplus.engineermode.display.sdk.constants.DisplayID;
import com.oplus.engineermode.display.sdk.constants.DisplayStatusHelper;
import com.oplus.engineermode.fingerprint.base.FingerprintCalibrateCallback;
import com.oplus.engineermode.fingerprint.base.FingerprintCalibrateCommonTask;
import com.oplus.engineermode.fingerprint.base.FingerprintCalibrateTask;
import com.oplus.engineermode.fingerprint.base.FingerprintHelper;
import com.oplus.engineermode.fingerprint.base.LegacyFingerprintCalibrateTask;
import com.oplus.engineermode.fingerprint.base.goodix.GoodixFingerprintCalibrateTask;
import com.oplus.engineermode.fingerprint.base.goodixg5.GoodixG5FingerprintCalibrateTask;
import com.oplus.engineermode.fingerprint.base.jiiov.JIIOVFingerprintCalibrateTask;
import com.oplus.engineermode.fingerprint.base.shendun.ShenDunFingerprintCalibrateTask;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.ProjectFeatureOptions;

import java.util.Arrays;
import java.util.Locale;

/**
 * Enabling and disabling the two buttons from the callbacks keeps the user to one stage at a time.
 * Every callback body runs on the UI thread and returns early once the activity is finishing.
 */
public class FingerprintCalibration extends ModelTestItemBaseActivity implements View.OnClickListener {
    private static final String TAG = "FingerprintCalibration";
    /**
     * Vendor task. It is set in onCreate only on the non-UFF path and only for a recognized
     * fingerprint ID prefix. Otherwise it stays null, and initTest then shows the errorcode_null
     * tip.
     */
    private FingerprintCalibrateTask mFingerprintCalibrateOldTask;
    /**
     * Common task, set only on the UFF path. Each method re-checks
     * FingerprintHelper.isSupportUffSystem() to decide which of the two task fields it uses.
     */
    private FingerprintCalibrateCommonTask mFingerprintCalibrateTask;

    private Button mStartBtn;
    private Button mNextBtn;
    private TextView mResultText;
    private TextView mTipsText;

    private OplusFingerprintManager mFingerprintManager;
    private HandlerThread mSubThread;
    /**
     * Stage counter. initTest resets it to 0, and stage callbacks increment it, even on failure.
     * On the vendor path, 0, 1 and 2 select fresh, dark and chart. On the UFF path the value goes
     * to startNext unchanged. Example: after onFreshCaliDone and onDarkCaliDone it is 2, so Next
     * runs testChart.
     */
    private int mCurrentState;
    /**
     * Starts true and changes only in onInitDone. deinitTest reads it on the UFF path to decide
     * whether Start stays enabled after a pause.
     */
    private boolean mIsDisableAll = true;
    /**
     * When true, a failure reported by the task and a successful final stage both finish the
     * activity with a result, instead of re-enabling Start for a retry.
     */
    private boolean mIsDiagnosticTest;
    private DisplayStatusHelper mDisplayStatusHelper;

    /**
     * HTML log of calibration info lines. It is created only in initTest, so info updates are
     * expected after Start has been pressed.
     */
    private StringBuffer mStringBuffer;
    /**
     * One callback object is handed to whichever task is built. Each method posts its view work
     * with runOnUiThread, so that work runs on the main thread whichever thread delivers the
     * callback.
     */
    private FingerprintCalibrateCallback mFingerprintCalibrateCallback =
            new FingerprintCalibrateCallback() {
                @Override
                public void onCmdHandleTimeout(int cmd, String desc) {
                    // A timeout is only logged. No button or tip changes, so the screen keeps
                    // whatever state the last callback left.
                    Log.i(TAG, "onCmdHandleTimeout cmd=" + cmd + ", desc=" + desc);
                }

                @Override
                public void onCmdHandleFailed(int cmd, final int errorCode, final String desc) {
                    Log.i(TAG, "onCmdHandleFailed cmd=" + cmd
                            + ", errorCode = " + errorCode + ", desc=" + desc);
                    // In a diagnostic run the activity ends here with 80002 and desc as the
                    // PHENOMENON. Otherwise Start is re-enabled and Next disabled, so the user
                    // reruns from init.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) {
                                return;
                            }
                            mTipsText.setText(String.format(Locale.US, "%s", desc));

                            if (mIsDiagnosticTest) {
                                Intent resultIntent = new Intent();
                                resultIntent.putExtra("PHENOMENON", desc);
                                setResult(80002, resultIntent);
                                finish();
                            } else {
                                mStartBtn.setEnabled(true);
                                mNextBtn.setEnabled(false);

                                // A dialog appears only in an extra test, and only when the active
                                // task returns SOP text for this error code. The two branches
                                // differ only in which task they ask. FLAG_SHOW_WHEN_LOCKED lets
                                // the dialog show over the lock screen.
                                if (FingerprintHelper.isSupportUffSystem()) {
                                    if (isInExtraTest() && mFingerprintCalibrateTask != null
                                            && mFingerprintCalibrateTask.getCalibrationSop(errorCode) != null) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(FingerprintCalibration.this);
                                        builder.setTitle(String.format(Locale.US, "%s", desc))
                                                .setMessage(mFingerprintCalibrateTask.getCalibrationSop(errorCode))
                                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                        AlertDialog alertDialog = builder.create();
                                        // With cancelable off, Back and outside touches don't
                                        // close the dialog; only the OK button dismisses it.
                                        alertDialog.setCancelable(false);
                                        Window window = alertDialog.getWindow();
                                        if (window != null) {
                                            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                                        }
                                        alertDialog.show();
                                    }
                                } else {
                                    if (isInExtraTest() && mFingerprintCalibrateOldTask != null
                                            && mFingerprintCalibrateOldTask.getCalibrationSop(errorCode) != null) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(FingerprintCalibration.this);
                                        builder.setTitle(String.format(Locale.US, "%s", desc))
                                                .setMessage(mFingerprintCalibrateOldTask.getCalibrationSop(errorCode))
                                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                        AlertDialog alertDialog = builder.create();
                                        alertDialog.setCancelable(false);
                                        Window window = alertDialog.getWindow();
                                        if (window != null) {
                                            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                                        }
                                        alertDialog.show();
                                    }
                                }
                            }
                        }
                    });
                }

                @Override
                public void onCaliInfoUpdate(final String info) {
                    Log.i(TAG, "onCaliInfoUpdate info=" + info);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) {
                                return;
                            }
                            // Each info line is wrapped in br tags and appended, then the whole
                            // buffer is reparsed as HTML, so the TextView always shows the full
                            // log rather than just the newest line.
                            mStringBuffer.append("<br>");
                            mStringBuffer.append(info);
                            mStringBuffer.append("</br>");
                            Spanned text = Html.fromHtml(mStringBuffer.toString(), Html.FROM_HTML_MODE_LEGACY);
                            mResultText.setText(text);
                            // Scrolls so the last line sits at the bottom. Example: 30 lines of 40
                            // px give an offset of 1200; in a 500 px view that scrolls to 700. If
                            // the content fits, the view stays at 0.
                            int offset = mResultText.getLineCount() * mResultText.getLineHeight();
                            if (offset > mResultText.getHeight()) {
                                mResultText.scrollTo(0, offset - mResultText.getHeight());
                            } else {
                                mResultText.scrollTo(0, 0);
                            }
                            mResultText.invalidate();
                        }
                    });
                }

                @Override
                public void onFreshCaliDone(final int error) {
                    Log.i(TAG, "onFreshCaliDone error=" + error);
                    // Only error 0 counts as success. Any other code leaves Next disabled and
                    // Start enabled.
                    final boolean result = error == 0;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) {
                                return;
                            }
                            // The counter advances even when the stage failed. That is harmless
                            // because the re-enabled Start leads to initTest, which resets it to
                            // 0.
                            mCurrentState++;
                            if (result) {
                                mTipsText.setText(getString(R.string.spmt_dark));
                            }
                            mNextBtn.setEnabled(result);
                            if (!result) mStartBtn.setEnabled(true);
                        }
                    });
                }

                @Override
                public void onDarkCaliDone(final int error) {
                    Log.i(TAG, "onDarkCaliDone error=" + error);
                    final boolean result = error == 0;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) {
                                return;
                            }
                            mCurrentState++;
                            // On success the tip moves on to the checkbox step, and Next becomes
                            // usable for the chart stage.
                            if (result) {
                                mTipsText.setText(getString(R.string.spmt_checkbox));
                            }
                            mNextBtn.setEnabled(result);
                            if (!result) mStartBtn.setEnabled(true);
                        }
                    });
                }

                @Override
                public void onChartCaliDone(final int error, final int[] para) {
                    Log.i(TAG, "onChartCaliDone error=" + error + ", para="
                            + (para == null ? "" : Arrays.toString(para)));
                    final boolean result = error == 0;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) {
                                return;
                            }
                            mCurrentState++;
                            if (result) {
                                mTipsText.setText(getString(R.string.spmt_finish_reboot));
                            }
                            // Chart is the last vendor stage, so Next is disabled whatever the
                            // result.
                            mNextBtn.setEnabled(false);
                            // The bitwise | on booleans evaluates both sides. On success in
                            // diagnostic or extra-test mode, the UI thread sleeps one second so
                            // the finish tip can be seen, then the activity finishes with 80001.
                            // In every other case Start is re-enabled for another run.
                            if ((mIsDiagnosticTest | isInExtraTest()) && result) {
                                SystemClock.sleep(1000);
                                setResult(80001);
                                finish();
                            } else {
                                mStartBtn.setEnabled(true);
                            }
                        }
                    });
                }

                @Override
                public void onBGECaliDone(final int error) {
                    Log.i(TAG, "onBGECaliDone error=" + error);
                    final boolean result = error == 0;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) {
                                return;
                            }
                            mCurrentState++;
                            // Same pattern as the fresh and dark callbacks; on success the tip
                            // moves to the checkbox step.
                            if (result) {
                                mTipsText.setText(getString(R.string.spmt_checkbox));
                            }
                            mNextBtn.setEnabled(result);
                            if (!result) mStartBtn.setEnabled(true);
                        }
                    });
                }

                @Override
                public void onSNRCaliDone(final int error) {
                    Log.i(TAG, "onSNRCaliDone error=" + error);
                    final boolean result = error == 0;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) {
                                return;
                            }
                            mCurrentState++;
                            // On success the tip moves to the no-rubber test step.
                            if (result) {
                                mTipsText.setText(getString(R.string.spmt_no_rubber_test));
                            }
                            mNextBtn.setEnabled(result);
                            if (!result) mStartBtn.setEnabled(true);
                        }
                    });
                }

                @Override
                public void onViewAttachedToWindow() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) {
                                return;
                            }
                            // Next follows the task's view: it is enabled when the view is
                            // attached, and disabled again when the view detaches.
                            mNextBtn.setEnabled(true);
                        }
                    });
                }

                @Override
                public void onViewDetachedFromWindow() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) {
                                return;
                            }
                            mNextBtn.setEnabled(false);
                        }
                    });
                }

                @Override
                public void onInitDone(final boolean result, final String msg) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) {
                                return;
                            }
                            // A successful init enables only Start and leaves Next for a later
                            // callback. A failure disables both buttons and shows msg, or the
                            // generic init-failure tip when msg is null. mIsDisableAll records the
                            // outcome for deinitTest.
                            if (result) {
                                mStartBtn.setEnabled(true);
                                mNextBtn.setEnabled(false);
                                mIsDisableAll = false;
                            } else {
                                mStartBtn.setEnabled(false);
                                mNextBtn.setEnabled(false);
                                mIsDisableAll = true;

                                if (null == msg) {
                                    mTipsText.setText(getString(R.string.fingerprint_cmd_init_fail));
                                } else {
                                    mTipsText.setText(msg);
                                }
                            }
                        }
                    });

                }

                @Override
                public void onNextStepDone(final boolean result, final int status, final String msg) {
                    Log.i(TAG, "onNextStepDone enter");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) {
                                return;
                            }
                            // Status -1 only updates the tip and returns, without advancing the
                            // counter or touching the buttons. Any other status advances the
                            // counter. A successful status below 2 leaves only Next enabled;
                            // anything else leaves only Start. Example: result true with status 1
                            // enables Next; result true with status 2 outside diagnostic and
                            // extra-test modes enables Start.
                            mTipsText.setText(msg);
                            if (status == -1) {
                                return;
                            } else {
                                mCurrentState++;
                            }

                            if (result && status < 2) {
                                mStartBtn.setEnabled(false);
                                mNextBtn.setEnabled(true);
                            } else {
                                mStartBtn.setEnabled(true);
                                mNextBtn.setEnabled(false);
                            }

                            // On status 2 with success in diagnostic or extra-test mode, the UI
                            // thread sleeps one second and then the activity finishes with 80001,
                            // the same ending as the chart callback.
                            if (status == 2 && (mIsDiagnosticTest | isInExtraTest()) && result) {
                                SystemClock.sleep(1000);
                                setResult(80001);
                                finish();
                            }
                        }
                    });
                }
            };

    /**
     * The views and the sub thread are built before any task, because every task constructor takes
     * the sub thread's looper. The thread must be started before getLooper is called.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fingerprint_calibration_layout);

        if (OplusBiometricsFeatureConfig.isUltrasonicFingerprintSupport()) {
            setTitle(R.string.finger_print_ultrasonic_calibration);
        }

        mStartBtn = findViewById(R.id.spmt1_test_btn);
        mStartBtn.setOnClickListener(this);
        mStartBtn.setEnabled(true);

        mNextBtn = findViewById(R.id.spmt1_next_btn);
        mNextBtn.setOnClickListener(this);
        mNextBtn.setEnabled(false);

        mResultText = findViewById(R.id.result_txt);
        mResultText.setMovementMethod(ScrollingMovementMethod.getInstance());

        mTipsText = findViewById(R.id.tips_txt);
        // A missing extra defaults to false, which is normal manual mode.
        mIsDiagnosticTest = getIntent().getBooleanExtra("DIAGNOSTIC_MODEL_TEST",false);
        // The thread lives as long as the activity and is quit only in onDestroy. Its looper is
        // shared by whichever task gets created.
        mSubThread = new HandlerThread("FINGERPRINT_CALI_SUB_THREAD");
        mSubThread.start();
        mFingerprintManager = new OplusFingerprintManager(getBaseContext());

        if (FingerprintHelper.isSupportUffSystem()) {
            Log.i(TAG, "UffSystem");
            mFingerprintCalibrateTask = new FingerprintCalibrateCommonTask(this, getMainLooper(),
                    mSubThread.getLooper(), mFingerprintCalibrateCallback);
        } else {
            Log.i(TAG, "Vendor System");
            // The vendor task is chosen from the fingerprint ID. G_ with one of the listed
            // suffixes gets GoodixG5FingerprintCalibrateTask, and any other G_ ID gets
            // GoodixFingerprintCalibrateTask. S_ selects Legacy, E_ selects ShenDun, and JIIOV_03
            // selects JIIOV. An empty or unmatched ID leaves the field null. Only the G5 task
            // receives the ID itself.
            String fpId = FingerprintHelper.getFingerprintId();
            if (!TextUtils.isEmpty(fpId)) {
                if (fpId.startsWith("G_")) {
                    if (fpId.endsWith("_G5") || fpId.endsWith("_G6") || fpId.endsWith("_G6_7.0") 
                        || fpId.endsWith("_G5AREA") || fpId.endsWith("_G7")) {
                        mFingerprintCalibrateOldTask = new GoodixG5FingerprintCalibrateTask(this,
                                Looper.getMainLooper(), mSubThread.getLooper(), fpId);
                    } else {
                        mFingerprintCalibrateOldTask = new GoodixFingerprintCalibrateTask(this,
                                getMainLooper(), mSubThread.getLooper());
                    }
                } else if (fpId.startsWith("S_")) {
                    mFingerprintCalibrateOldTask = new LegacyFingerprintCalibrateTask(this,
                            getMainLooper(), mSubThread.getLooper());
                } else if (fpId.startsWith("E_")) {
                    mFingerprintCalibrateOldTask = new ShenDunFingerprintCalibrateTask(this,
                            getMainLooper(), mSubThread.getLooper());
                } else if (fpId.startsWith("JIIOV_03")) {
                    mFingerprintCalibrateOldTask = new JIIOVFingerprintCalibrateTask(this,
                            getMainLooper(), mSubThread.getLooper());
                }
            }
        }
        // The helper is told whether optical fingerprint is supported. loadDisplaySetting runs
        // once here, before onResume's resetDisplaySetting and onPause's restoreDisplaySetting on
        // the same display ID.
        mDisplayStatusHelper = new DisplayStatusHelper(
                this, OplusBiometricsFeatureConfig.isOpticalFingerprintSupport());
        mDisplayStatusHelper.loadDisplaySetting(DisplayID.MAIN_DISPLAY_ID);
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "BackKey is clicked!!");
        // A diagnostic caller gets 80002 with a back-pressed phenomenon instead of a pass or fail.
        // The result is set before super.onBackPressed() finishes the activity.
        if (mIsDiagnosticTest) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("PHENOMENON", getString(R.string.diagnostic_test_backpressed));
            setResult(80002, resultIntent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls setLCMFrequency with true and 3 when 120 Hz is supported, otherwise with 1 when 90
        // Hz is. onPause makes the matching call with false, so the two branches must stay paired.
        if (ProjectFeatureOptions.DISPLAY_SCREEN_120HZ_SUPPORTED) {
            LcdRefreshRateManager.setLCMFrequency(this, true, 3);
        } else if (ProjectFeatureOptions.DISPLAY_SCREEN_90HZ_SUPPORTED) {
            LcdRefreshRateManager.setLCMFrequency(this, true, 1);
        }
        setNavbarColor(this);
        mDisplayStatusHelper.resetDisplaySetting(DisplayID.MAIN_DISPLAY_ID, 1);
    }

    private void setNavbarColor(Activity activity) {
        Log.i(TAG, "setNavbarColor");
        Window window = activity.getWindow();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setNavigationBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(activity.getResources().getColor(R.color.black));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen always tears down the calibration, so after returning the user must
        // press Start again. mCurrentState is not reset here; initTest resets it.
        deinitTest();
        mDisplayStatusHelper.restoreDisplaySetting(DisplayID.MAIN_DISPLAY_ID, 1);
        if (ProjectFeatureOptions.DISPLAY_SCREEN_120HZ_SUPPORTED) {
            LcdRefreshRateManager.setLCMFrequency(this, false, 3);
        } else if (ProjectFeatureOptions.DISPLAY_SCREEN_90HZ_SUPPORTED) {
            LcdRefreshRateManager.setLCMFrequency(this, false, 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Quitting stops the sub thread's looper, and messages still queued on it are discarded.
        mSubThread.quit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.spmt1_test_btn:
                initTest();
                break;

            case R.id.spmt1_next_btn:
                // Next disables itself before dispatching, so a double tap can't start the same
                // stage twice. A later callback re-enables it.
                v.setEnabled(false);
                mTipsText.setText("");
                // UFF tasks receive the counter and pick the stage themselves. Vendor tasks map 0,
                // 1 and 2 to fresh, dark and chart, and any larger value does nothing.
                if (FingerprintHelper.isSupportUffSystem()) {
                    mFingerprintCalibrateTask.startNext(mCurrentState);
                } else {
                    switch (mCurrentState) {
                        case 0:
                            testFresh();
                            break;

                        case 1:
                            testDark();
                            break;

                        case 2:
                            testChart();
                            break;

                        default:
                            break;
                    }
                }
                break;

            default:
                break;
        }

    }

    /**
     * Clears the log and tips, resets the counter to 0, and disables Start until onInitDone
     * answers. It then sends fingerprint commands through FingerprintHelper: 2014 with byte 1
     * followed by 1003 on the UFF path, and only 1003 on the vendor path. Without a task, both
     * buttons are disabled and the errorcode_null tip is shown.
     */
    private void initTest() {
        Log.i(TAG, "initTest");
        if (FingerprintHelper.isSupportUffSystem()) {
            if (null != mFingerprintCalibrateTask) {
                mTipsText.setText("");
                mResultText.setText("");
                mStringBuffer = new StringBuffer();
                mStartBtn.setEnabled(false);

                mCurrentState = 0;
                // The fresh tip is set after the clear, so it is the first prompt of every run.
                mTipsText.setText(R.string.spmt_fresh);
                mFingerprintCalibrateTask.init(mFingerprintCalibrateCallback, false);
                FingerprintHelper.sendFingerprintCmd(mFingerprintManager, 2014, new byte[]{1});
                FingerprintHelper.sendFingerprintCmd(mFingerprintManager, 1003, new byte[1]);
            } else {
                mStartBtn.setEnabled(false);
                mNextBtn.setEnabled(false);

                mTipsText.setText(R.string.errorcode_null);
            }
        } else {
            if (null != mFingerprintCalibrateOldTask) {
                mTipsText.setText("");
                mResultText.setText("");
                mStringBuffer = new StringBuffer();
                mStartBtn.setEnabled(false);

                mCurrentState = 0;
                mTipsText.setText(R.string.spmt_fresh);
                // The same callback object is registered again on every Start, so a rerun keeps
                // reporting to this activity.
                mFingerprintCalibrateOldTask.init(mFingerprintCalibrateCallback, false);
                FingerprintHelper.sendFingerprintCmd(mFingerprintManager, 1003, new byte[1]);
            } else {
                mStartBtn.setEnabled(false);
                mNextBtn.setEnabled(false);

                mTipsText.setText(R.string.errorcode_null);
            }
        }
    }

    /**
     * Does nothing when no vendor task exists; the same holds for testDark and testChart.
     */
    private void testFresh() {
        Log.i(TAG, "testFresh");
        if (null != mFingerprintCalibrateOldTask) {
            mFingerprintCalibrateOldTask.testFresh();
        }
    }

    private void testDark() {
        Log.i(TAG, "testDark");
        if (null != mFingerprintCalibrateOldTask) {
            mFingerprintCalibrateOldTask.testDark();
        }
    }

    private void testChart() {
        Log.i(TAG, "testChart");
        if (null != mFingerprintCalibrateOldTask) {
            mFingerprintCalibrateOldTask.testChart();
        }
    }

    /**
     * Releases whichever task the current system uses. The UFF task is deinitialized first and
     * then its command instance is cancelled.
     */
    private void deinitTest() {
        Log.i(TAG, "deinitTest");
        if (FingerprintHelper.isSupportUffSystem()) {
            if (null != mFingerprintCalibrateTask) {
                mFingerprintCalibrateTask.deinit();
                mFingerprintCalibrateTask.cancelCmdInstance();
            }
        } else {
            if (null != mFingerprintCalibrateOldTask) {
                mFingerprintCalibrateOldTask.deinit();
            }
        }
        // Command 1004 is sent on both paths, even when no task was created.
        FingerprintHelper.sendFingerprintCmd(mFingerprintManager, 1004, new byte[1]);
        if (FingerprintHelper.isSupportUffSystem()) {
            // On the UFF path, Start stays disabled after a pause if the last init failed or never
            // succeeded, since mIsDisableAll starts true. On the vendor path Start is always
            // re-enabled.
            if (mIsDisableAll) {
                mStartBtn.setEnabled(false);
                mNextBtn.setEnabled(false);
            } else {
                mStartBtn.setEnabled(true);
                mNextBtn.setEnabled(false);
            }
        } else {
            mStartBtn.setEnabled(true);
            mNextBtn.setEnabled(false);
        }
    }
}
