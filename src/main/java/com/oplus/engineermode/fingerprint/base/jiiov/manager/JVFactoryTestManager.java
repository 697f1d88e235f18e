/*
 * Runs a staged fingerprint factory test. Each step sends one or more numbered commands through
 * JVServerManager and blocks until the callback delivers a status and a byte buffer. It then
 * parses that buffer into a result, records it in FactoryTestReport, and reports to a
 * TestStepListener. init must run before start, because start calls the listener; start opens the
 * white-mask step and nextStep advances one step, each queueing processCurrentStep on one
 * background thread so commands never overlap. mResultStatus and mResultBuffer hand the reply from
 * the callback to the waiting worker under mLock, and any failed or unparsed result runs deinit,
 * saves the report and stops with STEP_FINISH.
 */
package com.oplus.engineermode.fingerprint.base.jiiov.manager;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.oplus.engineermode.fingerprint.base.jiiov.input.JVFPInitInput;
import com.oplus.engineermode.fingerprint.base.jiiov.report.FactoryTestReport;
import com.oplus.engineermode.fingerprint.base.jiiov.result.JVFPBPrevBAutoExpoTResult;
import com.oplus.engineermode.fingerprint.base.jiiov.result.JVFPBaseResult;
import com.oplus.engineermode.fingerprint.base.jiiov.result.JVFPCaptureImage;
import com.oplus.engineermode.fingerprint.base.jiiov.result.JVFPEmptyResult;
import com.oplus.engineermode.fingerprint.base.jiiov.result.JVFPInitResult;
import com.oplus.engineermode.fingerprint.base.jiiov.result.JVFPModuleInfoResult;
import com.oplus.engineermode.fingerprint.base.jiiov.result.JVFPModuleTResult;
import com.oplus.engineermode.fingerprint.base.jiiov.result.JVFPStripeTResult;
import com.oplus.engineermode.fingerprint.base.jiiov.result.JVFPWAutoExpoCResult;
import com.oplus.engineermode.fingerprint.base.jiiov.result.JVFPWInstallOffsetTResult;
import com.oplus.engineermode.fingerprint.base.jiiov.result.JVFPWLensDefectTCResult;
import com.oplus.engineermode.fingerprint.base.jiiov.result.JVFPWPrevATResult;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * JVFactoryTestManager
 */
public class JVFactoryTestManager {
    private static final String TAG = "JVFactoryTestManager";
    /**
     * Upper bound in milliseconds for one wait in excuteCommandSync; after it the worker goes on
     * with whatever status and buffer are stored at that moment.
     */
    private static final int CMD_TIMEOUT_IN_MILLIS = 10000;

    //RESULT_STATUS
    public static final int ANC_RESULT_STATUS_OK = 0;
    public static final int ANC_RESULT_STATUS_FAIL = 1;
    /**
     * Sentinel written before each command; a status still equal to it after the wait means no
     * callback has arrived for that command.
     */
    public static final int ANC_RESULT_STATUS_INVALID = -1;

    private JVServerManager mServerManager;

    /**
     * Created lazily by start; its single thread runs every processCurrentStep in submission
     * order, so a nextStep queued while a step is running waits for that step to end.
     */
    private ExecutorService mExecutor;

    private TestStepListener mListener;

    /**
     * Kept from start and serialized to JSON only when the white-mask step sends the init command.
     */
    private JVFPInitInput mInitInput;

    /**
     * Last reply bytes from the callback, written on the callback's thread and read by the worker
     * after excuteCommandSync returns.
     */
    private byte[] mResultBuffer;

    //use this for update mResultStatus
    private final Object mLock = new Object();
    /**
     * Status of the command in flight: reset to invalid before each send and set by the callback,
     * so the worker can tell whether the reply has already come.
     */
    private AtomicInteger mResultStatus = new AtomicInteger(ANC_RESULT_STATUS_INVALID);

    private FactoryTestReport mTestReport;

    /**
     * One of the TestStepListener step constants; set by start, incremented by nextStep and read
     * by processCurrentStep on the worker thread.
     */
    private int mCurrentStep;

    private Gson mGson = new Gson();

    /**
     * Only builds the server manager; no reply callback is registered until init runs.
     */
    public JVFactoryTestManager(Context context) {
        mServerManager = new JVServerManager(context);
        mTestReport = FactoryTestReport.instance();
    }

    public void init(TestStepListener listener) {
        // If this returns false, the server manager stays not inited and later executeCommand
        // calls send nothing.
        boolean ret = mServerManager.init(mServerCallback);
        mListener = listener;
        Log.d(TAG, "for debug init ret = " + ret);
    }

    public void finish() {
        mServerManager.finish();
        if (mExecutor != null) {
            // shutdownNow interrupts a worker blocked in excuteCommandSync; that method restores
            // the interrupt flag and lets the step carry on with the stored status.
            mExecutor.shutdownNow();
        }
    }

    public void start(JVFPInitInput initInput) {
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadExecutor();
        }
        mInitInput = initInput;
        // Every run begins at the white-mask step; STEP_SELF_CHECK is never entered from here.
        mCurrentStep = TestStepListener.STEP_WHITE_MASK;
        mListener.onStepStart(mCurrentStep);
        // The step runs off the calling thread, and its outcome comes back only through the
        // listener's onStepStop.
        mExecutor.submit(this::processCurrentStep);
    }

    public void nextStep() {
        // Needs start to have run first, since mExecutor is only created there; each call moves
        // one step, e.g. from STEP_CROSS_ICON (2) to STEP_BLACK_MASK (3).
        mCurrentStep++;
        mListener.onStepStart(mCurrentStep);
        mExecutor.submit(this::processCurrentStep);
    }

    private void processCurrentStep() {
        Log.i(TAG, "processCurrentStep mCurrentStep = " + mCurrentStep);
        // Each case sends its commands in a fixed order and stops at the first one handleResult
        // rejects; that call has already run deinit and reported the failure, so a bare return is
        // enough.
        switch (mCurrentStep) {
            case TestStepListener.STEP_WHITE_MASK:
                // Command 31 goes out with a one-byte payload, and its raw buffer is passed
                // straight to JVFPModuleInfoResult rather than parsed through JVFPBaseResult.from.
                if(!handleResult(getDeviceId())) {
                    return;
                }

                // Init runs before the remaining white-mask commands, and on success its result
                // sets where the report is stored.
                if(!handleResult(testInit())) {
                    return;
                }

                if(!handleResult(testModule())) {
                    return;
                }

                if(!handleResult(testWhiteAutoExpoCal())) {
                    return;
                }

                if(!handleResult(testWhitePerventA())) {
                    return;
                }

                if(!handleResult(testWhiteLensDeadCal())) {
                    return;
                }
                break;
            case TestStepListener.STEP_CROSS_ICON:
                if(!handleResult(testWhiteInstallOffset())) {
                    return;
                }
                break;
            case TestStepListener.STEP_BLACK_MASK:
                if(!handleResult(testBlackPreventBAndAutoExpo())) {
                    return;
                }
                break;
            case TestStepListener.STEP_STRIPE_MASK:
                if(!handleResult(testWhiteStripe())) {
                    return;
                }

                if(!handleResult(testSaveCalibrationData())) {
                    return;
                }

                // Deinit is sent directly rather than through handleResult: a null result does not
                // count as failure here, and testDeinit records the result and stores the report
                // itself.
                JVFPBaseResult result = testDeinit();
                if (result != null && !result.isSuccess()) {
                    // Only a parsed deinit result that reports failure turns this step into a
                    // failed stop.
                    mListener.onStepStop(mCurrentStep, TestStepListener.STEP_FINISH, false, result);
                    return;
                }
                break;
            // Any other step value, such as STEP_FINISH (5), sends no command and falls through to
            // a successful stop.
            default:
                break;
        }
        // Reached when no command of the step failed; the next step is always current plus one, so
        // finishing STEP_STRIPE_MASK (4) reports 5, which is STEP_FINISH.
        mListener.onStepStop(mCurrentStep, mCurrentStep + 1, true, null);
    }

    /**
     * 测试记录
     *
     * @param result result
     * @return 是否成功
     */
    private boolean handleResult(JVFPBaseResult result) {
        // A null result deinitializes the sensor, stores the report and reports a failed stop.
        if (result == null) {
            testDeinit();
            mListener.onStepStop(mCurrentStep, TestStepListener.STEP_FINISH, false, null);
            return false;
        }
        Log.i(TAG, "handleResult result = " + result.serializeToReport());
        // Every non-null result is recorded, passed or failed, before its success flag is checked.
        mTestReport.addTestRecord(result.serializeToReport());
        boolean isSuccess = result.isSuccess();
        // Progress is reported for failed results too, before the failure stop.
        mListener.onStepProgress(mCurrentStep, result);
        if (!isSuccess) {
            // Deinit runs before the stop callback, so the stored report already holds this
            // failing record and the deinit record when the listener hears of the stop.
            testDeinit();
            mListener.onStepStop(mCurrentStep, TestStepListener.STEP_FINISH, false, result);
        }
        return isSuccess;
    }

    private JVFPModuleInfoResult getDeviceId() {
        excuteCommandSync(31, new byte[1]);
        return new JVFPModuleInfoResult(31, mResultBuffer);
    }

    private JVFPInitResult testInit() {
        // The payload is the JSON from JVFPBaseInput.toJson, so the @SerializedName keys of the
        // init input form the bytes sent.
        excuteCommandSync(AncTestCMD.EXTENSION_COMMAND_FT_INIT, mInitInput.toJson().getBytes());
        JVFPInitResult initResult = JVFPBaseResult.from(mGson, mResultStatus.get(), AncTestCMD.EXTENSION_COMMAND_FT_INIT, mResultBuffer, JVFPInitResult.class);
        // A retCode of 0 marks a successful init; only then does the returned path become the
        // report's full store path.
        if (initResult != null && initResult.retCode == 0) {
            mTestReport.setStoreFullPath(initResult.path);
        }
        return initResult;
    }

    private JVFPModuleTResult testModule() {
        excuteCommandSync(AncTestCMD.EXTENSION_COMMAND_FT_MODULE_T);
        // Commands without input use the one-argument overload, which sends a null payload that
        // JVServerManager replaces with a single byte.
        return JVFPBaseResult.from(mGson, mResultStatus.get(), AncTestCMD.EXTENSION_COMMAND_FT_MODULE_T, mResultBuffer, JVFPModuleTResult.class);
    }

    private JVFPWAutoExpoCResult testWhiteAutoExpoCal() {
        excuteCommandSync(AncTestCMD.EXTENSION_COMMAND_FT_WHITE_AUTO_EXP_C);
        return JVFPBaseResult.from(mGson, mResultStatus.get(), AncTestCMD.EXTENSION_COMMAND_FT_WHITE_AUTO_EXP_C, mResultBuffer, JVFPWAutoExpoCResult.class);
    }

    private JVFPWPrevATResult testWhitePerventA() {
        excuteCommandSync(AncTestCMD.EXTENSION_COMMAND_FT_WHITE_PREVENT_A_T);
        return JVFPBaseResult.from(mGson, mResultStatus.get(), AncTestCMD.EXTENSION_COMMAND_FT_WHITE_PREVENT_A_T, mResultBuffer, JVFPWPrevATResult.class);
    }

    private JVFPWLensDefectTCResult testWhiteLensDeadCal() {
        excuteCommandSync(AncTestCMD.EXTENSION_COMMAND_FT_WHITE_LENS_AND_DEAD_TC);
        return JVFPBaseResult.from(mGson, mResultStatus.get(), AncTestCMD.EXTENSION_COMMAND_FT_WHITE_LENS_AND_DEAD_TC, mResultBuffer, JVFPWLensDefectTCResult.class);
    }

    private JVFPWInstallOffsetTResult testWhiteInstallOffset() {
        excuteCommandSync(AncTestCMD.EXTENSION_COMMAND_FT_WHITE_INSTALL_OFFSET_T);
        return JVFPBaseResult.from(mGson, mResultStatus.get(), AncTestCMD.EXTENSION_COMMAND_FT_WHITE_INSTALL_OFFSET_T, mResultBuffer, JVFPWInstallOffsetTResult.class);
    }

    private JVFPBPrevBAutoExpoTResult testBlackPreventBAndAutoExpo() {
        excuteCommandSync(AncTestCMD.EXTENSION_COMMAND_FT_BLACK_PREVENT_B_AND_AUTO_EXP_T);
        return JVFPBaseResult.from(mGson, mResultStatus.get(), AncTestCMD.EXTENSION_COMMAND_FT_BLACK_PREVENT_B_AND_AUTO_EXP_T, mResultBuffer, JVFPBPrevBAutoExpoTResult.class);
    }

    private JVFPStripeTResult testWhiteStripe() {
        excuteCommandSync(AncTestCMD.EXTENSION_COMMAND_FT_STRIPE_T);
        return JVFPBaseResult.from(mGson, mResultStatus.get(), AncTestCMD.EXTENSION_COMMAND_FT_STRIPE_T, mResultBuffer, JVFPStripeTResult.class);
    }

    private JVFPEmptyResult testSaveCalibrationData() {
        excuteCommandSync(AncTestCMD.EXTENSION_COMMAND_FT_SAVE_CALIBRATION_DATA);
        return JVFPBaseResult.from(mGson, mResultStatus.get(), AncTestCMD.EXTENSION_COMMAND_FT_SAVE_CALIBRATION_DATA, mResultBuffer, JVFPEmptyResult.class);
    }

    private JVFPCaptureImage testCaptureImage() {
        excuteCommandSync(AncTestCMD.EXTENSION_COMMAND_FT_CAPTURE_FINGER_IMAGE);
        return JVFPBaseResult.from(mGson, mResultStatus.get(), AncTestCMD.EXTENSION_COMMAND_FT_CAPTURE_FINGER_IMAGE, mResultBuffer, JVFPCaptureImage.class);
    }

    private JVFPEmptyResult testDeinit() {
        // Called on every failure path and at the end of the stripe step, so it both closes the
        // test session and saves the report.
        excuteCommandSync(AncTestCMD.EXTENSION_COMMAND_FT_DEINIT);
        JVFPEmptyResult deinitResult = JVFPBaseResult.from(mGson, mResultStatus.get(), AncTestCMD.EXTENSION_COMMAND_FT_DEINIT, mResultBuffer, JVFPEmptyResult.class);
        if (deinitResult != null) {
            mTestReport.addTestRecord(deinitResult.serializeToReport());
        }
        // The report is stored even when the deinit reply cannot be parsed, so the earlier records
        // are still saved.
        mTestReport.storeTestReport();
        return deinitResult;
    }

    private void excuteCommandSync(int cmdId) {
        excuteCommandSync(cmdId, null);
    }

    /**
     * Returns nothing; callers read mResultStatus and mResultBuffer after it returns, once a
     * status has been set or the timeout has elapsed.
     */
    private void excuteCommandSync(int cmdId, byte[] datas) {
        Log.d(TAG, "start cmdId:" + cmdId);
        // Reset before sending so a status left over from the previous command is not taken as
        // this command's reply.
        mResultStatus.set(ANC_RESULT_STATUS_INVALID);
        // The boolean from executeCommand is not checked; the outcome is judged only from the
        // status the callback sets.
        mServerManager.executeCommand(cmdId, datas);
        if (mResultStatus.get() == ANC_RESULT_STATUS_INVALID) {
            synchronized (mLock) {
                try {
                    // The reply may arrive between the first check and taking the lock, so the
                    // status is checked again under mLock; without this, a notify sent before wait
                    // would be missed and the worker would sleep the full 10000 ms.
                    if (mResultStatus.get() == ANC_RESULT_STATUS_INVALID) {
                        mLock.wait(CMD_TIMEOUT_IN_MILLIS);
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag, e.g. after shutdownNow in finish, and lets the
                    // caller parse whatever was stored.
                    Thread.currentThread().interrupt();
                    //just do next step
                }
            }
        }
        Log.d(TAG, "finish cmdId:" + cmdId + " | mResultStatus = " + mResultStatus);
    }

    /**
     * Runs on whatever thread delivers the reply and publishes buffer and status together under
     * mLock, waking the worker.
     */
    private JVServerManager.ServerCallback mServerCallback = new JVServerManager.ServerCallback() {
        @Override
        public void onCmdResult(int cmdId, int resultStatus, byte[] buffer) {
            Log.d(TAG, "onExcuteCommand cmdId = " + cmdId + ", mResultStatus = " + resultStatus + ", results size = " + buffer.length);

            synchronized (mLock) {
                // The buffer is written before the status: the worker may see the new status
                // without taking mLock, and the atomic write of the status then makes this buffer
                // visible to it.
                mResultBuffer = buffer;
                mResultStatus.set(resultStatus);
                // notify is enough because the single worker thread is the only one that waits on
                // mLock.
                mLock.notify();
            }
        }
    };

    /**
     * TestStepListener
     */
    public interface TestStepListener {
        /**
         * Step ids are consecutive integers in run order, which nextStep's increment and the
         * current+1 reported by processCurrentStep depend on.
         */
        int STEP_SELF_CHECK = 0;
        int STEP_WHITE_MASK = 1;
        int STEP_CROSS_ICON = 2;
        int STEP_BLACK_MASK = 3;
        int STEP_STRIPE_MASK = 4;
        int STEP_FINISH = 5;

        void onStepStart(int currentStep);

        /**
         * Called on the worker thread for every non-null result, whether it passed or failed.
         */
        void onStepProgress(int currentStep, JVFPBaseResult result);

        /**
         * On failure nextStep is STEP_FINISH and isSuccessful is false; result is null on success
         * or when the failing reply could not be parsed.
         */
        void onStepStop(int currentStep, int nextStep, boolean isSuccessful, JVFPBaseResult result);
    }

    /**
     * Constants
     */
    public static class AncTestCMD {
        /**
         * ANC相关
         */
        public final static int ANC_FT_TRANSMIT_IMAGE_FAIL = 0x2BD;
        public final static int ANC_FT_SAVE_IMAGE_FAIL = 0x2BE;
        public final static int ANC_FT_LENS_HIGH_FREQ_SINAL_TEST_FAIL = 0x2BF;

        /**
         * 贴膜检查相关
         */
        public final static int ANC_FT_LENS_CENTER_OFFSET_TEST_FAIL = 0x2C0;
        public final static int ANC_FT_LENS_CORNER_SHADING_TEST_FAIL = 0x2C1;
        public final static int ANC_FT_LENS_FOR_AREA_TEST_FAIL = 0x2C2;
        public final static int ANC_FT_DEFECT_TEST_FAIL = 0x2C3;
        public final static int ANC_FT_INSTALL_OFFSET_TEST_FAIL = 0x2C4;
        public final static int ANC_FT_PREVENT_CHECK_FAIL = 0x2C5;
        public final static int ANC_FT_SCREEN_SIGNAL_CHECK_FAIL = 0x2C6;
        public final static int ANC_FT_SCREEN_LEAK_RATIO_CHECK_FAIL = 0x2C7;
        public final static int ANC_FT_BLACK_EXP_TIME_TEST_FAIL = 0x2C8;
        public final static int ANC_FT_SIGNAL_NOISE_TEST_FAIL = 0x2C9;
        public final static int ANC_FT_REQ_MFACTOR_TEST_FAIL = 0x2CA;
        public final static int ANC_FT_MODULE_TEST_FAIL = 0x2CB;
        public final static int ANC_FT_CALIBRATION_TEST_FAIL = 0x2CC;
        public final static int ANC_FT_SAVE_CALIBRATION_DATA_FAIL = 0x2CD;
        public final static int ANC_FT_INSTALL_ANGLE_TEST_FAIL = 0x2CE;

        /**
         * 无贴膜检查相关
         */
        public final static int ANC_FT_CHART_ANGLE_CHECK_FAIL = 0x2CF;
        public final static int ANC_FT_CHART_POSITION_CHECK_FAIL = 0x2D0;

        /**
         * 区分sw vs hw认证相关
         */
        public final static int ANC_FT_SW_HW_VERSION_MATCH_FAIL = 0x2D1;

        public final static int ANC_FT_READ_CHIP_VERSION_FAIL = 0x2D2;

        /**
         * algo与hw版本不一致
         */
        public final static int ANC_FT_ALGO_VERSION_DISMATCH = 0x2BC;

        /**
         * Command ids are offsets from this base, e.g. EXTENSION_COMMAND_FT_DEINIT is 100 + 11 =
         * 111.
         */
        public final static int EXTENSION_COMMAND_FT_BASE = 100;

        public final static int EXTENSION_COMMAND_FT_INIT = EXTENSION_COMMAND_FT_BASE + 0;
        public final static int EXTENSION_COMMAND_FT_MODULE_T = EXTENSION_COMMAND_FT_BASE + 1;
        public final static int EXTENSION_COMMAND_FT_WHITE_AUTO_EXP_C = EXTENSION_COMMAND_FT_BASE + 2;
        public final static int EXTENSION_COMMAND_FT_WHITE_PREVENT_A_T = EXTENSION_COMMAND_FT_BASE + 3;
        public final static int EXTENSION_COMMAND_FT_WHITE_AUTO_EXP_A_T = EXTENSION_COMMAND_FT_BASE + 4;
        public final static int EXTENSION_COMMAND_FT_WHITE_LENS_AND_DEAD_TC = EXTENSION_COMMAND_FT_BASE + 5;
        public final static int EXTENSION_COMMAND_FT_WHITE_INSTALL_OFFSET_T = EXTENSION_COMMAND_FT_BASE + 6;
        public final static int EXTENSION_COMMAND_FT_BLACK_PREVENT_B_AND_AUTO_EXP_T = EXTENSION_COMMAND_FT_BASE + 7;
        public final static int EXTENSION_COMMAND_FT_STRIPE_T = EXTENSION_COMMAND_FT_BASE + 8;
        public final static int EXTENSION_COMMAND_FT_SAVE_CALIBRATION_DATA = EXTENSION_COMMAND_FT_BASE + 9;
        public final static int EXTENSION_COMMAND_FT_CAPTURE_FINGER_IMAGE = EXTENSION_COMMAND_FT_BASE + 10;
        public final static int EXTENSION_COMMAND_FT_DEINIT = EXTENSION_COMMAND_FT_BASE + 11;

    }
}
