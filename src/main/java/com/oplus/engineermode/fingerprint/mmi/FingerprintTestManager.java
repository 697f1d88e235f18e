/*
 * Serves MMI test commands for the fingerprint sensor: optical calibration steps and reading the
 * sensor QR code. The constructor picks a calibrate task from the prefix and suffix of the sensor
 * id. That task gets the main looper and a dedicated handler thread's looper. handleCommand stores
 * the request and starts a step; calibration steps that start successfully return without a reply.
 * mFingerprintCalibrateCallback later builds the reply from the stored request, and only if
 * mCaliStage still names the step that finished. Only command 4353 hands that callback to the task
 * through init, and its fresh step begins when the task reports onViewAttachedToWindow.
 */
package com.oplus.engineermode.fingerprint.mmi;

import android.content.Context;
import android.hardware.fingerprint.OplusFingerprintManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.oplus.engineermode.biometrics.sdk.utils.OplusBiometricsFeatureConfig;
import com.oplus.engineermode.core.sdk.mmi.CommandExcutor;
import com.oplus.engineermode.core.sdk.ofcp.constants.MMICommandResult;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIRequest;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIResponse;
import com.oplus.engineermode.display.sdk.LcdRefreshRateManager;
import com.oplus.engineermode.display.sdk.constants.DisplayID;
import com.oplus.engineermode.display.sdk.constants.DisplayStatusHelper;
import com.oplus.engineermode.fingerprint.base.CommonFingerprintQRCodeTask;
import com.oplus.engineermode.fingerprint.base.FingerprintCalibrateCallback;
import com.oplus.engineermode.fingerprint.base.FingerprintCalibrateTask;
import com.oplus.engineermode.fingerprint.base.FingerprintHelper;
import com.oplus.engineermode.fingerprint.base.FingerprintQRCodeTask;
import com.oplus.engineermode.fingerprint.base.LegacyFingerprintCalibrateTask;
import com.oplus.engineermode.fingerprint.base.goodix.GoodixFingerprintCalibrateTask;
import com.oplus.engineermode.fingerprint.base.goodixg5.GoodixG5FingerprintCalibrateTask;
import com.oplus.engineermode.fingerprint.base.jiiov.JIIOVFingerprintCalibrateTask;
import com.oplus.engineermode.fingerprint.base.shendun.ShenDunFingerprintCalibrateTask;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.ProjectFeatureOptions;
import com.oplus.engineermode.util.SystemProperties;
import com.oplus.engineermode.utils.Utils;

import java.util.Arrays;

public class FingerprintTestManager extends CommandExcutor {
    private static final String TAG = "FingerprintTestManager";

    private final OplusFingerprintManager mOplusFingerprintManager;
    private final DisplayStatusHelper mDisplayStatusHelper;
    private final Context mContext;

    /**
     * -1 means no calibrate task was chosen and mFingerprintCalibrateTask stays null. Every
     * calibration command checks this value before touching the task, so -1 always yields
     * NOT_SUPPORT.
     */
    private int mFingerprintId = -1;
    private FingerprintCalibrateTask mFingerprintCalibrateTask;
    /**
     * Holds the most recent QR task created by command 4352.
     */
    private FingerprintQRCodeTask mFingerprintQRCodeTask;

    /**
     * Records which calibration step is waiting for a result, so each completion callback answers
     * only the step that started. FRESH is set from onViewAttachedToWindow, not directly by a
     * command.
     */
    enum CaliStage {
        INIT,
        FRESH,
        DARK,
        TEST,
    }

    private CaliStage mCaliStage;
    /**
     * Last request seen by handleCommand. Callbacks copy its index and command into their replies,
     * so a reply goes out under whichever request arrived most recently.
     */
    private MMIRequest mMMIRequest;


    public FingerprintTestManager(Context context) {
        super(context);

        mContext = context;
        mOplusFingerprintManager = new OplusFingerprintManager(mContext);

        // The task is given this thread's looper alongside the main looper.
        final HandlerThread caliThread = new HandlerThread("SCREEN_FINGERPRINT_CALIBRATION");
        caliThread.start();

        // Without optical support no task is built and mFingerprintId stays -1.
        if (OplusBiometricsFeatureConfig.isOpticalFingerprintSupport()) {
            String mainFingerId = FingerprintHelper.getFingerprintId();
            mFingerprintId = -1;

            if (!TextUtils.isEmpty(mainFingerId)) {
                if (mainFingerId.startsWith("G_")) {
                    // An id such as "G_x_G5" or "G_x_G6_7.0" gets 3 and the G5 task, which also
                    // receives the full id. An id ending "_G5AREA" does not end with "_G5", so it
                    // reaches the next branch, gets 4 and the same task type.
                    if (mainFingerId.endsWith("_G5") || mainFingerId.endsWith("_G6")
                            || mainFingerId.endsWith("_G6_7.0") || mainFingerId.endsWith("_G7")) {
                        // Goodix G5
                        mFingerprintId = 3;
                        mFingerprintCalibrateTask = new GoodixG5FingerprintCalibrateTask(context,
                                Looper.getMainLooper(), caliThread.getLooper(), mainFingerId);
                    } else if (mainFingerId.endsWith("_G5AREA")) {
                        // Goodix G5AREA
                        mFingerprintId = 4;
                        mFingerprintCalibrateTask = new GoodixG5FingerprintCalibrateTask(context,
                                Looper.getMainLooper(), caliThread.getLooper(), mainFingerId);
                    } else {
                        // Any other "G_" id gets 0 and GoodixFingerprintCalibrateTask, which is
                        // not given the id string.
                        mFingerprintId = 0;
                        mFingerprintCalibrateTask = new GoodixFingerprintCalibrateTask(context,
                                Looper.getMainLooper(), caliThread.getLooper());
                    }
                } else if (mainFingerId.startsWith("S_")) {
                    mFingerprintId = 1;
                    mFingerprintCalibrateTask = new LegacyFingerprintCalibrateTask(context,
                            Looper.getMainLooper(), caliThread.getLooper());
                } else if (mainFingerId.startsWith("E_")) {
                    // Shen Dun
                    mFingerprintId = 2;
                    mFingerprintCalibrateTask =
                            new ShenDunFingerprintCalibrateTask(context, Looper.getMainLooper(),
                                    caliThread.getLooper());
                } else if (mainFingerId.startsWith("JIIOV_03")) {
                    // JIIOV
                    mFingerprintId = 5;
                    mFingerprintCalibrateTask =
                            new JIIOVFingerprintCalibrateTask(context, Looper.getMainLooper(),
                                    caliThread.getLooper());
                }
            }
        }
        Log.i(TAG, "mFingerprintId = " + mFingerprintId);

        // Main display settings are loaded here, before command 4353 calls resetDisplaySetting or
        // view detach calls restoreDisplaySetting.
        mDisplayStatusHelper = new DisplayStatusHelper(context,
                OplusBiometricsFeatureConfig.isOpticalFingerprintSupport());
        mDisplayStatusHelper.loadDisplaySetting(DisplayID.MAIN_DISPLAY_ID);
    }

    @Override
    public void handleCommand(MMIRequest request) {
        Log.i(TAG, "handleCommand req = " + request.toString());
        // Kept for the callbacks, which answer after this method has returned.
        mMMIRequest = request;

        // The response carries this request's index and command. Branches that send nothing here
        // leave the answer to a later callback.
        MMIResponse response = MMIResponse.fromMMIRequest(request);

        if (mOplusFingerprintManager == null) {
            Log.e(TAG, "fingerprintmanager is null");
            response.setResult(MMICommandResult.FAIL);
            response.setCompatibleResponseResult(false);
            response.appendParameter("fail_cause", "fingerprint is null");
            sendResponse(response);
            return;
        }

        switch (request.getMMICmd()) {
            // Resets the display, passes the callback to the task's init and sets INIT, without
            // replying. The fresh step starts only if the task later reports
            // onViewAttachedToWindow, and its result arrives through onFreshCaliDone.
            case 4353:
                if (!OplusBiometricsFeatureConfig.isOpticalFingerprintSupport()
                        || mFingerprintId == -1) {
                    Log.d(TAG, "invalid state, return false");
                    response.setResult(MMICommandResult.NOT_SUPPORT);
                    response.setCompatibleResponseResult(false);
                    sendResponse(response);
                } else {
                    mDisplayStatusHelper.resetDisplaySetting(DisplayID.MAIN_DISPLAY_ID, 1);
                    mFingerprintCalibrateTask.init(mFingerprintCalibrateCallback, true);
                    mCaliStage = CaliStage.INIT;
                }
                break;
            case 4354:
                if (!OplusBiometricsFeatureConfig.isOpticalFingerprintSupport()
                        || mFingerprintId == -1) {
                    Log.d(TAG, "invalid state, return false");
                    response.setResult(MMICommandResult.NOT_SUPPORT);
                    response.setCompatibleResponseResult(false);
                    sendResponse(response);
                } else {
                    // A false return from testDark answers FAIL at once. True sets DARK so that
                    // onDarkCaliDone sends the reply. The stage is not checked first, so this runs
                    // even if 4353 was never sent.
                    if (!mFingerprintCalibrateTask.testDark()) {
                        response.setResult(MMICommandResult.FAIL);
                        response.appendParameter("fail_cause", "start cali fail");
                        sendResponse(response);
                    } else {
                        mCaliStage = CaliStage.DARK;
                    }
                }
                break;
            case 4355:
                if (!OplusBiometricsFeatureConfig.isOpticalFingerprintSupport()
                        || mFingerprintId == -1) {
                    Log.d(TAG, "invalid state, return false");
                    response.setResult(MMICommandResult.NOT_SUPPORT);
                    response.setCompatibleResponseResult(false);
                    sendResponse(response);
                } else {
                    // Same pattern as the dark step: an immediate FAIL if the step does not start,
                    // otherwise TEST so that onChartCaliDone replies.
                    if (!mFingerprintCalibrateTask.testChart()) {
                        response.setResult(MMICommandResult.FAIL);
                        response.appendParameter("fail_cause", "start cali fail");
                        sendResponse(response);
                    } else {
                        mCaliStage = CaliStage.TEST;
                    }
                }
                break;
            case 4352:
                // The QR command depends only on the QR feature flag, not on optical support or a
                // chosen calibrate task.
                if (!ProjectFeatureOptions.FINGERPRINT_QRCODE_SUPPORTED) {
                    Log.d(TAG, "invalid state, return false");
                    response.setResult(MMICommandResult.NOT_SUPPORT);
                    response.setCompatibleResponseResult(false);
                    sendResponse(response);
                    break;
                }

                String qrcodeInfo = SystemProperties.get("oplus.fingerprint.qrcode.value", "");
                Log.v(TAG, "qrcodeInfo is " + qrcodeInfo);
                // A non-empty property is returned at once. Only an empty one makes a QR task read
                // the code asynchronously.
                if (TextUtils.isEmpty(qrcodeInfo)) {
                    final FingerprintQRCodeTask qrCodeTask =
                            new CommonFingerprintQRCodeTask(mContext);
                    mFingerprintQRCodeTask = qrCodeTask;
                    // The lambda captures this local response, so the QR reply keeps the 4352
                    // request's index even if other commands overwrite mMMIRequest meanwhile. It
                    // sends the reply and then deinits the task.
                    qrCodeTask.init((qrCodeInfo) -> {
                        Log.d(TAG, "receive qr code info:" + qrCodeInfo);
                        // An empty result answers FAIL with qr_code "read failed". Otherwise the
                        // trimmed text is sent both as bytes and as the qr_code parameter.
                        if (TextUtils.isEmpty(qrCodeInfo)) {
                            response.setCompatibleResponseResult(false);
                            response.setResult(MMICommandResult.FAIL);
                            response.appendParameter("qr_code", "read failed");
                        } else {
                            response.setResult(MMICommandResult.PASS);
                            response.setCompatibleResponseResult(true);
                            response.setCompatibleResponseData(
                                    Utils.toByteArray(qrCodeInfo.trim()));
                            response.appendParameter("qr_code", qrCodeInfo.trim());
                        }

                        sendResponse(response);
                        qrCodeTask.deinit();
                    });

                    qrCodeTask.getQRCodeInfo();
                } else {
                    response.setResult(MMICommandResult.PASS);
                    response.setCompatibleResponseResult(true);
                    response.setCompatibleResponseData(Utils.toByteArray(qrcodeInfo));
                    response.appendParameter("qr code", qrcodeInfo);
                    sendResponse(response);
                }
                break;
            // Unknown commands get no response at all.
            default:
                break;
        }
    }

    /**
     * Shared by every task type. Methods that only log never send a reply, so the tester gets
     * nothing for those events.
     */
    private final FingerprintCalibrateCallback mFingerprintCalibrateCallback =
            new FingerprintCalibrateCallback() {
                @Override
                public void onInitDone(boolean result, String info) {
                    // do nothing
                }

                @Override
                public void onCmdHandleTimeout(int cmd, String desc) {
                    Log.i(TAG, "onCmdHandleTimeout, cmd = " + ", desc = " + desc);
                    // Replies on every timeout, whatever mCaliStage is, with a fixed error_code of
                    // 96 and the timed-out cmd in error_cmd.
                    MMIResponse response = new MMIResponse(mMMIRequest.getIndex(),
                            mMMIRequest.getMMICmd());
                    response.appendParameter("error_code", 96);
                    response.appendParameter("error_cmd", cmd);
                    response.setResult(MMICommandResult.FAIL);
                    sendResponse(response);
                }

                @Override
                public void onCmdHandleFailed(int cmd, int errorCode, String desc) {
                    Log.i(TAG, "onCmdHandleTimeout, cmd = " + ", errorCode = " + errorCode
                            + ", desc = " + desc);
                }

                @Override
                public void onCaliInfoUpdate(String info) {
                    Log.i(TAG, "onCaliInfoUpdate, info = " + info);
                }

                @Override
                public void onFreshCaliDone(int error) {
                    Log.i(TAG, "onFreshCaliDone error = " + error);
                    // The stage check drops results that no longer match. For example, an
                    // onFreshCaliDone arriving after 4354 has set DARK is only logged.
                    if (mCaliStage == CaliStage.FRESH) {
                        MMIResponse response = new MMIResponse(mMMIRequest.getIndex(),
                                mMMIRequest.getMMICmd());
                        // Error 0 gives PASS. Any other value gives FAIL and is passed back as
                        // error_code.
                        if (error == 0) {
                            response.setResult(MMICommandResult.PASS);
                        } else {
                            response.appendParameter("error_code", error);
                            response.setResult(MMICommandResult.FAIL);
                        }
                        sendResponse(response);
                    }
                }

                @Override
                public void onDarkCaliDone(int error) {
                    Log.i(TAG, "onDarkCaliDone error = " + error);
                    // Same rule as the fresh step, keyed to DARK, which command 4354 sets.
                    if (mCaliStage == CaliStage.DARK) {
                        MMIResponse response = new MMIResponse(mMMIRequest.getIndex(),
                                mMMIRequest.getMMICmd());
                        if (error == 0) {
                            response.setResult(MMICommandResult.PASS);
                        } else {
                            response.appendParameter("error_code", error);
                            response.setResult(MMICommandResult.FAIL);
                        }
                        sendResponse(response);
                    }
                }

                @Override
                public void onNextStepDone(boolean result, int flag, String info) {
                    // do nothing
                }

                @Override
                public void onChartCaliDone(int error, int[] para) {
                    Log.i(TAG, "onChartCaliDone error=" + error + ", para="
                            + (para == null ? "" : Arrays.toString(para)));
                    // The para values only reach the log; the reply carries just PASS or FAIL and
                    // the error code.
                    if (mCaliStage == CaliStage.TEST) {
                        MMIResponse response = new MMIResponse(mMMIRequest.getIndex(),
                                mMMIRequest.getMMICmd());
                        if (error == 0) {
                            response.setResult(MMICommandResult.PASS);
                        } else {
                            response.appendParameter("error_code", error);
                            response.setResult(MMICommandResult.FAIL);
                        }
                        sendResponse(response);
                    }
                }

                @Override
                public void onViewAttachedToWindow() {
                    Log.i(TAG, "onViewAttachedToWindow");
                    // The work is posted to the main looper, so it runs there whatever thread
                    // delivers this callback.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The 120 Hz flag wins when both flags are set. The values 3 and 1 are
                            // passed as given, and detach repeats them with false.
                            if (ProjectFeatureOptions.DISPLAY_SCREEN_120HZ_SUPPORTED) {
                                LcdRefreshRateManager.setLCMFrequency(mContext, true, 3);
                            } else if (ProjectFeatureOptions.DISPLAY_SCREEN_90HZ_SUPPORTED) {
                                LcdRefreshRateManager.setLCMFrequency(mContext, true, 1);
                            }
                            // Sends fingerprint command 1003 with a one-byte zero payload before
                            // the fresh step starts; detach sends 1004 the same way.
                            FingerprintHelper.sendFingerprintCmd(mOplusFingerprintManager,
                                    1003,
                                    new byte[1]);
                            // Only INIT starts testFresh, so any later attach leaves the stage
                            // alone. If the step fails to start, FAIL goes back at once under the
                            // stored request's index.
                            if (mCaliStage == CaliStage.INIT) {
                                if (!mFingerprintCalibrateTask.testFresh()) {
                                    MMIResponse response = new MMIResponse(
                                            mMMIRequest.getIndex(), mMMIRequest.getMMICmd());
                                    response.setResult(MMICommandResult.FAIL);
                                    response.appendParameter("fail_cause", "start cali fail");
                                    sendResponse(response);
                                } else {
                                    mCaliStage = CaliStage.FRESH;
                                }
                            }
                        }
                    });
                }

                @Override
                public void onViewDetachedFromWindow() {
                    Log.i(TAG, "onViewDetachedFromWindow");
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (ProjectFeatureOptions.DISPLAY_SCREEN_120HZ_SUPPORTED) {
                                LcdRefreshRateManager.setLCMFrequency(mContext, false, 3);
                            } else if (ProjectFeatureOptions.DISPLAY_SCREEN_90HZ_SUPPORTED) {
                                LcdRefreshRateManager.setLCMFrequency(mContext, false, 1);
                            }
                            // Restores the main display only on optical devices, matching the
                            // reset that command 4353 performs only when optical support is
                            // present.
                            if (OplusBiometricsFeatureConfig.isOpticalFingerprintSupport()) {
                                mDisplayStatusHelper.restoreDisplaySetting(
                                        DisplayID.MAIN_DISPLAY_ID, 1);
                            }
                            FingerprintHelper.sendFingerprintCmd(mOplusFingerprintManager,
                                    1004,
                                    new byte[1]);
                        }
                    });
                }

                // BGE and SNR results are only logged, and no stage is tied to them.
                @Override
                public void onBGECaliDone(int errorCode) {
                    Log.i(TAG, "onBGECaliDone errorCode: " + errorCode);
                }

                @Override
                public void onSNRCaliDone(int errorCode) {
                    Log.i(TAG, "onBGECaliDone errorCode: " + errorCode);
                }
            };
}
