/*
 * Drives a factory fingerprint calibration run through a JVFactoryTestManager and reports each
 * step to a FingerprintCalibrateCallback. init must come first: it builds the manager with this
 * object as its step listener, creates the icon overlay and posts the overlay's attachment to the
 * control looper. testFresh starts the run with a JVFPInitInput, while testDark and testChart only
 * ask the manager for its next step. The manager answers through onStepStart, onStepProgress and
 * onStepStop. These turn step numbers and states into status text and collect CalibrationResultSet
 * rows in mCalibrationInfo. Once the next step is 5, they call deinit to stop the manager, write
 * those rows to CSV and remove the overlay.
 */
package com.oplus.engineermode.fingerprint.base.jiiov;

import android.content.Context;
import android.hardware.fingerprint.OplusFingerprintManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.oplus.engineermode.R;
import com.oplus.engineermode.fingerprint.base.CalibrationResultSet;
import com.oplus.engineermode.fingerprint.base.FingerprintCalibrateCallback;
import com.oplus.engineermode.fingerprint.base.FingerprintCalibrateTask;
import com.oplus.engineermode.fingerprint.base.FingerprintHelper;
import com.oplus.engineermode.fingerprint.base.FingerprintIconManager;
import com.oplus.engineermode.fingerprint.base.jiiov.input.JVFPInitInput;
import com.oplus.engineermode.fingerprint.base.jiiov.manager.JVFactoryTestManager;
import com.oplus.engineermode.fingerprint.base.jiiov.report.FactoryTestReport;
import com.oplus.engineermode.fingerprint.base.jiiov.result.JVFPBaseResult;
import com.oplus.engineermode.utils.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class JIIOVFingerprintCalibrateTask implements FingerprintCalibrateTask, JVFactoryTestManager.TestStepListener {
    private static final String TAG = "JIIOVFingerprintCalibrateTask";
    /**
     * Step states passed to updateStateText; any value other than these four adds no state word to
     * the status text.
     */
    private static final int STEP_STATE_FAIL = -1;
    private static final int STEP_STATE_NOT_STARTED = 0;
    private static final int STEP_STATE_PROCESSING = 1;
    private static final int STEP_STATE_SUCCESS = 3;

    private final Context mContext;
    private final Handler mUIHandler;
    private JVFactoryTestManager mTestManager;
    private FingerprintCalibrateCallback mFingerprintCalibrateCallback;
    private final OplusFingerprintManager mOplusFingerprintManager;
    private List<CalibrationResultSet> mCalibrationInfo;
    private FingerprintIconManager mFingerprintIconManager;

    public JIIOVFingerprintCalibrateTask(Context context, Looper controlLooper, Looper returnLooper) {
        mContext = context;
        // controlLooper backs mUIHandler, and all overlay work (add, remove, cross) is posted to
        // it.
        mUIHandler = new Handler(controlLooper);
        mOplusFingerprintManager = new OplusFingerprintManager(context);
    }

    @Override
    public void init(FingerprintCalibrateCallback callback, boolean isPerimeterCutByAuto) {
        // A new manager and result list are made on each init, so rows collected by an earlier run
        // are not carried into the next CSV.
        mTestManager = new JVFactoryTestManager(mContext);
        mTestManager.init(this);
        mFingerprintCalibrateCallback = callback;
        mCalibrationInfo = new ArrayList<>();
        // Forwards the overlay view's window attach and detach events to the callback, if one is
        // set when the event arrives.
        mFingerprintIconManager = new FingerprintIconManager(mContext, new View.OnAttachStateChangeListener() {

            @Override
            public void onViewAttachedToWindow(View v) {
                if (mFingerprintCalibrateCallback != null) {
                    mFingerprintCalibrateCallback.onViewAttachedToWindow();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (mFingerprintCalibrateCallback != null) {
                    mFingerprintCalibrateCallback.onViewDetachedFromWindow();
                }
            }
        });
        // addView is posted rather than called, so the overlay is created on the control looper's
        // thread whichever thread calls init.
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mFingerprintIconManager != null) {
                    mFingerprintIconManager.addView(isPerimeterCutByAuto);
                }
            }
        });

    }

    @Override
    public boolean testFresh() {
        JVFPInitInput jVFPInitInput = new JVFPInitInput();
        jVFPInitInput.seqNo = "";
        // seqNo is left empty, and rootPath points the manager at the report folder from
        // FactoryTestReport.
        jVFPInitInput.rootPath = FactoryTestReport.instance().getReportRootPath();
        final String serial = Build.getSerial();
        // The serial is sent in the imei field; a null or empty serial (TextUtils.isEmpty covers
        // both) falls back to a fixed string.
        jVFPInitInput.imei = TextUtils.isEmpty(serial) ? "ft-886" : serial;
        // Returns true once the run is started; step outcomes arrive later through the
        // TestStepListener callbacks, not through this return value.
        mTestManager.start(jVFPInitInput);
        return true;
    }

    @Override
    public boolean testDark() {
        // Dark and chart carry no input of their own; both just ask the manager for whatever step
        // comes next, so which step runs follows the manager's sequence.
        startNextStep();
        return true;
    }

    @Override
    public boolean testChart() {
        startNextStep();
        return true;
    }

    @Override
    public void deinit() {
        // deinit is reached both from onStepStop when the next step is 5 and from the owner of
        // this task; the manager is only finished when init created it.
        if (mTestManager != null) {
            mTestManager.finish();
        }
        if (mOplusFingerprintManager != null) {
            // Stops any pending engineering-info request and drops the command callback through
            // FingerprintHelper before the results are written.
            FingerprintHelper.cancelGetEngineeringInfo(mOplusFingerprintManager, -1);
            FingerprintHelper.unregisterFingerprintCmdCallback(mOplusFingerprintManager);
        }
        // Writes every row gathered in mCalibrationInfo, including the ErrorOperation, ErrorCmd
        // and ErrorCode rows added on failure.
        FingerprintHelper.saveCalibrationResultToCsv(mCalibrationInfo);
        // Overlay removal is posted to the control looper, the same way the overlay was added in
        // init.
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mFingerprintIconManager != null) {
                    mFingerprintIconManager.removeView();
                }
            }
        });
    }

    @Override
    public String getCalibrationSop(int step) {
        // No SOP text is supplied for any step; callers always receive null.
        return null;
    }

    @Override
    public void onStepStart(int stepType) {
        // retCode 0 makes updateStateText append the step name. For example, step 3 gives the
        // processing text followed by the black cover text.
        updateStateText(stepType, STEP_STATE_PROCESSING, 0);
    }

    @Override
    public void onStepProgress(int stepType, JVFPBaseResult result) {
        // Each progress result is shown with a timestamp and its rows are appended for the CSV
        // written in deinit; a null result or row list adds nothing.
        if (result != null) {
            notifyCalibrationInfo(result.toString());
            List<CalibrationResultSet> resultSets = result.getCalibrationResultSet();
            if (resultSets != null) {
                for (CalibrationResultSet resultSet : resultSets) {
                    if (mCalibrationInfo != null) {
                        mCalibrationInfo.add(resultSet);
                    }
                }
            }
        }
    }

    @Override
    public void onStepStop(int currentStepType, int nextStepType, boolean isSuccessful, JVFPBaseResult result) {
        // The log uses serializeToReport, while onStepProgress shows toString on screen.
        Log.i(TAG, String.format(Locale.US, "currentStep=%d,nextStep=%d,isSuccess=%s, result=%s",
                currentStepType, nextStepType, isSuccessful, result == null ? "" : result.serializeToReport()));
        // Step 2 is the cross step. When it stops, hiding the cross is posted and this thread then
        // sleeps one second before any status or result is reported; an interrupt just ends the
        // wait early.
        if (currentStepType == 2) {
            showCross(false);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                /*do nothing*/
            }
        }
        if (isSuccessful) {
            // If nextStepType is 5, the run is complete: the chart result is sent with the fixed
            // array {7, 0, 0}, step 5 is shown as finished and deinit runs.
            updateStateText(currentStepType, STEP_STATE_SUCCESS, 0);
            if (nextStepType == 5) {
                if (mFingerprintCalibrateCallback != null) {
                    mFingerprintCalibrateCallback.onChartCaliDone(0, new int[]{7, 0, 0});
                }
                updateStateText(nextStepType, STEP_STATE_SUCCESS, 0);
                deinit();
            } else {
                // Otherwise the next step is shown as prepared. Only step 2 is started from here,
                // with the cross shown first; in this class, other steps are started only by
                // testDark or testChart.
                updateStateText(nextStepType, STEP_STATE_NOT_STARTED, 0);
                if (nextStepType == 2) {
                    showCross(true);
                    // nextStep() only queues the cross step on the manager's single-thread
                    // executor, which is running this callback, so the step runs after the
                    // one-second pause below, with the cross posted before it.
                    startNextStep();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        /*do nothing*/
                    }
                }
            }
        } else {
            if (result != null) {
                // A nonzero retCode makes updateStateText append the fail text and error
                // description instead of the step name; e.g. retCode 706 adds the FOV test failure
                // text. The three error rows are only recorded when a callback is set.
                updateStateText(currentStepType, STEP_STATE_FAIL, result.getRetCode());
                if (mFingerprintCalibrateCallback != null) {
                    mFingerprintCalibrateCallback.onCmdHandleFailed(result.commandId, result.getRetCode(), getErrorDes(result.getRetCode()));
                    if (mCalibrationInfo != null) {
                        mCalibrationInfo.add(new CalibrationResultSet("ErrorOperation", String.format(Locale.US, "%d", currentStepType)));
                        mCalibrationInfo.add(new CalibrationResultSet("ErrorCmd", String.format(Locale.US, "%d", result.commandId)));
                        mCalibrationInfo.add(new CalibrationResultSet("ErrorCode", String.format(Locale.US, "%d", result.getRetCode())));
                    }
                }
            } else {
                // Without a result, the failure is recorded with -1 for both command and code,
                // which getErrorDes formats through the generic other-error text.
                updateStateText(currentStepType, STEP_STATE_FAIL, -1);
                if (mCalibrationInfo != null) {
                    mCalibrationInfo.add(new CalibrationResultSet("ErrorOperation", String.format(Locale.US, "%d", currentStepType)));
                    mCalibrationInfo.add(new CalibrationResultSet("ErrorCmd", String.format(Locale.US, "%d", -1)));
                    mCalibrationInfo.add(new CalibrationResultSet("ErrorCode", String.format(Locale.US, "%d", -1)));
                }
            }
            // A failed step whose next step is 5 also ends the run, but without onChartCaliDone.
            if (nextStepType == 5) {
                deinit();
            }
        }
        // Steps 2 and 3 report to onFreshCaliDone and onDarkCaliDone. The result's retCode is
        // passed when present, otherwise 0 for success and -1 for failure.
        if (currentStepType == 2) {
            if (mFingerprintCalibrateCallback != null) {
                if (result == null) {
                    mFingerprintCalibrateCallback.onFreshCaliDone(isSuccessful ? 0 : -1);
                } else {
                    mFingerprintCalibrateCallback.onFreshCaliDone(result.retCode);
                }
            }
        } else if (currentStepType == 3) {
            if (mFingerprintCalibrateCallback != null) {
                if (result == null) {
                    mFingerprintCalibrateCallback.onDarkCaliDone(isSuccessful ? 0 : -1);
                } else {
                    mFingerprintCalibrateCallback.onDarkCaliDone(result.retCode);
                }
            }
        }
    }

    private void notifyCalibrationInfo(String info) {
        // Prefixes non-empty text with the time as kk:mm:ss SSS, where kk is the hour from 1 to
        // 24, e.g. "14:05:09 042_text". Nothing is sent when the text is empty or no callback is
        // set.
        if (!TextUtils.isEmpty(info) && mFingerprintCalibrateCallback != null) {
            final String currentTime = new SimpleDateFormat("kk:mm:ss SSS", Locale.US)
                    .format(System.currentTimeMillis());
            mFingerprintCalibrateCallback.onCaliInfoUpdate(String.format(Locale.US,
                    "%s_%s", currentTime, info));
        }
    }

    private void startNextStep() {
        // mTestManager is created in init, so init has to run before testDark, testChart or the
        // step-2 transition.
        mTestManager.nextStep();
    }

    private void showCross(final boolean isShow) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                // The runnable reads mFingerprintIconManager when it runs on the control looper,
                // so init must have created it by then.
                mFingerprintIconManager.showCross(isShow);
            }
        });
    }

    /**
     * Update state:failed,passed,prepared,processing
     *
     * @param index   The type of calibration
     * @param state   The state of calibration:Passed,Failed,Processing,Pending
     * @param retCode retCode of calibration step.
     */
    protected void updateStateText(int index, int state, int retCode) {
        Log.i(TAG, "updateStateText step = " + index + ", state = " + state + ", retCode = " + retCode);
        // The text is the state word followed by either the step name (retCode 0) or the fail text
        // and error description. For example, index 1, state 3, retCode 0 gives the pass text then
        // the white cover text.
        StringBuilder statusTxt = new StringBuilder();
        switch (state) {
            case STEP_STATE_FAIL:
                statusTxt.append(mContext.getResources().getString(R.string.ft_fail));
                break;

            case STEP_STATE_NOT_STARTED:
                statusTxt.append(mContext.getResources().getString(R.string.ft_prepare));
                break;

            case STEP_STATE_PROCESSING:
                statusTxt.append(mContext.getResources().getString(R.string.ft_processing));
                break;

            case STEP_STATE_SUCCESS:
                statusTxt.append(mContext.getResources().getString(R.string.ft_pass));
                break;

            default:
                break;
        }

        if (retCode == 0) {
            // Index values outside 0 to 5 append no step name.
            switch (index) {
                case 0:
                    statusTxt.append(mContext.getResources().getString(R.string.ft_module_function));
                    break;
                case 1:
                    statusTxt.append(mContext.getResources().getString(R.string.ft_white_cover));
                    break;
                case 2:
                    statusTxt.append(mContext.getResources().getString(R.string.ft_cross_icon));
                    break;
                case 3:
                    statusTxt.append(mContext.getResources().getString(R.string.ft_black_cover));
                    break;
                case 4:
                    statusTxt.append(mContext.getResources().getString(R.string.ft_stripe_cover));
                    break;
                case 5:
                    statusTxt.append(mContext.getResources().getString(R.string.ft_step_finish));
                    break;
            }
        } else {
            statusTxt.append(mContext.getString(R.string.ft_fail));
            statusTxt.append(getErrorDes(retCode));
        }
        notifyCalibrationInfo(statusTxt.toString());
    }

    private String getErrorDes(int errorCode) {
        Context context = mContext;
        // Codes 700 to 722 each map to their own message. Any other code, such as -1, is inserted
        // into the ft_ret_other_error format string.
        switch (errorCode) {
            case 700:
                return context.getString(R.string.ft_ret_E700_algo_mismatch);
            case 701:
                return context.getString(R.string.ft_ret_E701_transmit_image_fail);
            case 702:
                return context.getString(R.string.ft_ret_E702_save_image_fail);
            case 703:
                return context.getString(R.string.ft_ret_E703_lens_high_freq_sinal_test_fail);
            case 704:
                return context.getString(R.string.ft_ret_E704_lens_center_offset_test_fail);
            case 705:
                return context.getString(R.string.ft_ret_E705_lens_corner_shading_test_fail);
            case 706:
                return context.getString(R.string.ft_ret_E706_fov_test_fail);
            case 707:
                return context.getString(R.string.ft_ret_E707_defect_test_fail);
            case 708:
                return context.getString(R.string.ft_ret_E708_install_offset_test_fail);
            case 709:
                return context.getString(R.string.ft_ret_E709_prevent_check_fail);
            case 710:
                return context.getString(R.string.ft_ret_E710_screen_signal_check_fail);
            case 711:
                return context.getString(R.string.ft_ret_E711_screen_leak_ratio_check_fail);
            case 712:
                return context.getString(R.string.ft_ret_E712_black_exp_time_test_fail);
            case 713:
                return context.getString(R.string.ft_ret_E713_signal_noise_test_fail);
            case 714:
                return context.getString(R.string.ft_ret_E714_req_mfactor_test_fail);
            case 715:
                return context.getString(R.string.ft_ret_E715_module_test_fail);
            case 716:
                return context.getString(R.string.ft_ret_E716_calibration_test_fail);
            case 717:
                return context.getString(R.string.ft_ret_E717_save_calibration_data_fail);
            case 718:
                return context.getString(R.string.ft_ret_E718_install_angle_test_fail);
            case 719:
                return context.getString(R.string.ft_ret_E719_chart_angle_check_fail);
            case 720:
                return context.getString(R.string.ft_ret_E720_chart_position_check_fail);
            case 721:
                return context.getString(R.string.ft_ret_E721_sw_hw_version_match_fail);
            case 722:
                return context.getString(R.string.ft_ret_E722_read_chip_version_fail);
            default:
                return String.format(context.getString(R.string.ft_ret_other_error), errorCode);
        }
    }
}
