/*
 * Serves fingerprint factory-test commands. handleCommand switches on the request's command id and
 * drives one of three things: a sensor-specific calibration task, an engineering-info query, or a
 * QR-code task. It replies with PASS, FAIL or NOT_SUPPORT plus compatible result bytes. The
 * constructor picks the calibration backend once, from the UFF flag and the sensor id prefix, and
 * records the choice in mFingerprintId. Asynchronous callbacks store image quality, SNR and
 * calibration outcomes in fields that later commands read, so each start or stage command must
 * come before its DO, RESULT or EXIT command. The auto test alone replies later, either from its
 * result callback or from a 5-second timeout message on the main looper.
 */
package com.oplus.engineermode.fingerprint.mmi;

import android.content.Context;
import android.hardware.fingerprint.OplusFingerprintManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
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
import com.oplus.engineermode.fingerprint.base.FingerprintCalibrateCommonTask;
import com.oplus.engineermode.fingerprint.base.FingerprintCalibrateTask;
import com.oplus.engineermode.fingerprint.base.FingerprintHelper;
import com.oplus.engineermode.fingerprint.base.FingerprintQRCodeTask;
import com.oplus.engineermode.fingerprint.base.LegacyFingerprintCalibrateTask;
import com.oplus.engineermode.fingerprint.base.goodix.GoodixFingerprintCalibrateTask;
import com.oplus.engineermode.fingerprint.base.goodixg5.GoodixG5FingerprintCalibrateTask;
import com.oplus.engineermode.fingerprint.base.jiiov.JIIOVFingerprintCalibrateTask;
import com.oplus.engineermode.fingerprint.base.shendun.ShenDunFingerprintCalibrateTask;
import com.oplus.engineermode.util.KeyEventInterceptor;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.ProjectFeatureOptions;
import com.oplus.engineermode.utils.ReflectionHelper;
import com.oplus.engineermode.utils.Utils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;

/**
 * MMI test manager for fingerprint.
 */
public class FingerPrintManager extends CommandExcutor {
    private static final String TAG = "FP_APK FingerPrintManager";
    /**
     * Reflection target: the callback's first argument is read through this class's map getter,
     * which yields integer-keyed string fields that the listeners below parse.
     */
    private static final String CLASS_ANDROID_HARDWARE_FINGERPRINT_ENGINEERING_INFO =
            "android.hardware.fingerprint.EngineeringInfo";
    private static final String METHOD_GET_ENGINEERING_INFO_MAP = "getEngineeringInfoMap";

    /**
     * Command ids matched against request.getMMICmd(). Any other id reaches the default case and
     * still gets a response, one that carries no result set by this class.
     */
    private static final int MMI_AUTO_TEST = 266;
    private static final int FM_AT_FINGER_PRINT_QUAL_TEST_START = 267;
    private static final int FM_AT_FINGER_PRINT_QUAL_TEST_DO = 268;
    private static final int FM_AT_FINGER_PRINT_QUAL_TEST_EXIT = 269;
    private static final int FM_AT_FINGER_PRINT_SNR_TEST_START = 270;
    private static final int FM_AT_FINGER_PRINT_SNR_TEST_DO = 271;
    private static final int FM_AT_FINGER_PRINT_SNR_TEST_EXIT = 272;
    private static final int FM_AT_OPTICAL_FINGER_PRINT_CALIBRATION_STAGE_ONE = 273;
    private static final int FM_AT_OPTICAL_FINGER_PRINT_CALIBRATION_STAGE_TWO = 274;
    private static final int FM_AT_OPTICAL_FINGER_PRINT_TEST_START = 275;
    private static final int FM_AT_OPTICAL_FINGER_PRINT_TEST_EXIT = 276;
    private static final int FM_AT_OPTICAL_FINGER_PRINT_CALIBRATION_STAGE_ONE_RESULT = 277;
    private static final int FM_AT_OPTICAL_FINGER_PRINT_CALIBRATION_STAGE_TWO_RESULT = 278;
    private static final int FM_AT_FINGER_PRINT_QRCODE = 4352;

    private Context mContext;
    /**
     * Holds key events while quality or SNR capture runs. The two START commands register it;
     * their EXIT commands or the first engineering-info update unregister it.
     */
    private final KeyEventInterceptor mKeyEventInterceptor;

    /**
     * Latest quality and SNR readings. -1 means no update has arrived since the matching START
     * command reset the value. mImageSnr holds the reported SNR multiplied by 100 and truncated.
     */
    private int mImageQuality = -1;
    private int mImageSnr = -1;

    /**
     * Parameters from the last chart calibration. TEST_START clears them, onChartCaliDone sets
     * them, and TEST_EXIT sends them as bytes only when non-null.
     */
    private int[] mCaliParams;

    /**
     * Outcomes of fresh, chart and dark calibration. Each is true only when the calibration
     * callback reported error code 0. Each stage command clears its own flag before it starts, so
     * a result read without a new callback reports FAIL.
     */
    private boolean mFreshTestResult;
    private boolean mChartTestResult;
    private boolean mDarkTestResult;

    /**
     * Ultrasonic background and SNR calibration outcomes, written by the calibration callback;
     * handleCommand does not read them.
     */
    private boolean mUltrasonicBGETestResult;
    private boolean mUltrasonicSNRTestResult;

    /**
     * Sensor family chosen in the constructor. It stays -1 when no calibration task could be
     * picked, and then every optical command answers NOT_SUPPORT.
     */
    private int mFingerprintId = -1;
    private OplusFingerprintManager mFingerprintManager;
    /**
     * Message id and delay in milliseconds for the auto-test timeout. Whichever runs first, the
     * result callback or this delayed message, sends the response.
     */
    private static final int MSG_AUTO_TEST = 1000;
    private static final int AUTO_TEST_TIME_OUT = 5000;

    /**
     * Scales the reported SNR before the int cast, so a reported 12.5 is stored as 1250.
     */
    private final static int PERCENTAGE_TO_ROUND_NUMBER = 100;
    /**
     * A MyHandler bound to the main looper. Every auto-test reply, whether timeout or result, is
     * sent from its handleMessage.
     */
    private Handler mHandler;
    private HandlerThread mFPHandlerThread;
    /**
     * At most one of these two is created. mFpUffTask is used on UFF systems and
     * mFingerprintCalibrateTask otherwise. The latter stays null when the sensor id matches no
     * known prefix, or when the sensor is not optical.
     */
    private FingerprintCalibrateCommonTask mFpUffTask;
    private FingerprintCalibrateTask mFingerprintCalibrateTask;
    /**
     * Handles the main display setting for calibration: it is loaded in the constructor, reset by
     * the auto test, verified by the optical stages and restored when the calibration view
     * detaches.
     */
    private DisplayStatusHelper mDisplayStatusHelper;
    /**
     * Built anew for each QR request. Its callback stores the received info in mQRCodeInfo, which
     * persists between requests.
     */
    private FingerprintQRCodeTask mFingerprintQRCodeTask;
    private String mQRCodeInfo = null;

    /**
     * Handles only the auto-test message. It first tears down the pending listener, either the UFF
     * command callback or the engineering-info request of type 3, and then sends the attached
     * response. The message arrives either as the delayed timeout or as an immediate message
     * queued once a result is known.
     */
    private class MyHandler extends Handler {
        private MyHandler(Context context) {
            super(context.getMainLooper());
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUTO_TEST:
                    if (FingerprintHelper.isSupportUffSystem()) {
                        FingerprintHelper.unregisterFingerprintCmdCallback(mFingerprintManager);
                    } else {
                        FingerprintHelper.cancelGetEngineeringInfo(mFingerprintManager, 3);
                    }
                    // msg.obj is the MMIResponse built in handleCommand. When the timeout fires
                    // first, no auto-test code has set a PASS or FAIL result on it yet.
                    sendResponse((MMIResponse) msg.obj);
                    break;
                default: {
                    Log.w(TAG, "Unknown message: " + msg.what);
                    break;
                }
            }
        }
    }

    /**
     * Dynamic-proxy handler for the engineering-info listener used by both the quality and SNR
     * tests. Any other method invoked on the proxy is only logged and returns null. One update
     * sets both readings, whichever test asked for it, and then releases the key interceptor.
     */
    private class EngineeringInfoCallbackImpl implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Log.i(TAG, "method invoke : " + method.toString());
            if ("onFingerprintEngineeringInfoUpdated".equals(method.getName())) {
                // args[0] is the info object, and its map is fetched by reflection. Key 1 holds
                // the quality, key 2 a success flag that is only logged, and key 3 the SNR value
                // as text.
                HashMap<Integer, String> infoMap =
                        (HashMap<Integer, String>) ReflectionHelper.callDeclaredMethod(
                                args[0],
                                CLASS_ANDROID_HARDWARE_FINGERPRINT_ENGINEERING_INFO,
                                METHOD_GET_ENGINEERING_INFO_MAP,
                                null, null);

                // Integer.parseInt throws NumberFormatException on a missing or non-numeric key 1.
                // That leaves mImageQuality at its previous value, for example -1 right after a
                // START.
                try {
                    Number quality = Integer.parseInt(infoMap.get(1));
                    mImageQuality = quality.intValue();
                } catch (NumberFormatException e) {
                    Log.i(TAG, e.getMessage());
                }
                Log.i(TAG, "SNR_SUCCESSED = " + infoMap.get(2));

                try {
                    // String.valueOf turns a missing entry into the text "null". That text fails
                    // parseDouble, and the catch then sets mImageSnr to 0.
                    String imageSnr = String.valueOf(infoMap.get(3));
                    Log.i(TAG, "IMAGE_SNR = " + imageSnr);
                    if (imageSnr != null) {
                        Number snr = Double.parseDouble(imageSnr);
                        // Example: "12.5" times 100 gives 1250. The cast truncates toward zero, so
                        // "1.234" gives 123.
                        mImageSnr = (int) (snr.doubleValue() * PERCENTAGE_TO_ROUND_NUMBER);
                    }
                } catch (NumberFormatException e) {
                    Log.i(TAG, e.getMessage());
                    mImageSnr = 0;
                }

                // Capture ends once one update arrives, so key events are released here; the EXIT
                // commands also unregister.
                mKeyEventInterceptor.unregisterKeyEventInterceptor();
            }
            return null;
        }
    }

    /**
     * Receives calibration outcomes from whichever task is active and stores them for the later
     * RESULT and EXIT commands. Each done method treats error code 0 as success.
     */
    private FingerprintCalibrateCallback mFingerprintCalibrateCallback = new FingerprintCalibrateCallback() {
        @Override
        public void onInitDone(boolean success, String config) {

        }

        @Override
        public void onFreshCaliDone(int errCode) {
            Log.i(TAG, "onFreshCaliDone error = " + errCode);
            // Any nonzero code, negative ones included, stores false; a later successful callback
            // overwrites it.
            mFreshTestResult = (errCode == 0);
        }

        @Override
        public void onDarkCaliDone(int errCode) {
            Log.i(TAG, "onDarkCaliDone error = " + errCode);
            mDarkTestResult = (errCode == 0);
        }

        @Override
        public void onChartCaliDone(int i, int[] mCaliParams) {
            Log.i(TAG, "onChartCaliDone error=" + i + ", para="
                    + (mCaliParams == null ? "" : Arrays.toString(mCaliParams)));
            mChartTestResult = (i == 0);
            FingerPrintManager.this.mCaliParams = mCaliParams;
            Log.i(TAG, "onChartCaliDone error=" + i + ", mCaliParams="
                    + (FingerPrintManager.this.mCaliParams == null
                    ? "" : Arrays.toString(FingerPrintManager.this.mCaliParams)));
        }

        @Override
        public void onBGECaliDone(int errCode) {
            Log.i(TAG, "onBGECaliDone error = " + errCode);
            mUltrasonicBGETestResult = (errCode == 0);
        }

        @Override
        public void onSNRCaliDone(int errCode) {
            Log.i(TAG, "onSNRCaliDone error = " + errCode);
            mUltrasonicSNRTestResult = (errCode == 0);
        }

        @Override
        public void onNextStepDone(boolean success, int stepId, String data) {
        }

        @Override
        public void onCmdHandleFailed(int cmdId, int error, String data) {
        }

        @Override
        public void onCmdHandleTimeout(int cmdId, String data) {
        }

        @Override
        public void onCaliInfoUpdate(String info) {
        }

        // Posted to the main looper. It calls setLCMFrequency with true and mode 3 on 120 Hz
        // projects, or mode 1 on 90 Hz projects, then sends fingerprint command 1003 with one zero
        // byte.
        @Override
        public void onViewAttachedToWindow() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (ProjectFeatureOptions.DISPLAY_SCREEN_120HZ_SUPPORTED) {
                        LcdRefreshRateManager.setLCMFrequency(mContext, true, 3);
                    } else if (ProjectFeatureOptions.DISPLAY_SCREEN_90HZ_SUPPORTED) {
                        LcdRefreshRateManager.setLCMFrequency(mContext, true, 1);
                    }
                    byte[] data = new byte[1];
                    FingerprintHelper.sendFingerprintCmd(mFingerprintManager, 1003, data);
                }
            });
        }

        // Mirrors the attach handler. It calls setLCMFrequency with false and the same mode,
        // restores the main display setting on optical sensors, and then sends command 1004.
        @Override
        public void onViewDetachedFromWindow() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (ProjectFeatureOptions.DISPLAY_SCREEN_120HZ_SUPPORTED) {
                        LcdRefreshRateManager.setLCMFrequency(mContext, false, 3);
                    } else if (ProjectFeatureOptions.DISPLAY_SCREEN_90HZ_SUPPORTED) {
                        LcdRefreshRateManager.setLCMFrequency(mContext, false, 1);
                    }

                    if (OplusBiometricsFeatureConfig.isOpticalFingerprintSupport()) {
                        mDisplayStatusHelper.restoreDisplaySetting(
                                DisplayID.MAIN_DISPLAY_ID, 1);
                    }
                    byte[] data = new byte[1];
                    FingerprintHelper.sendFingerprintCmd(mFingerprintManager, 1004, data);
                }
            });
        }
    };

    /**
     * Picks the calibration backend once. Every later command relies on mFingerprintId and the
     * task fields set here, so a changed sensor id takes effect only in a new instance.
     */
    public FingerPrintManager(Context context) {
        super(context);
        mContext = context;
        mKeyEventInterceptor = new KeyEventInterceptor(mContext, TAG, null);
        mFingerprintManager = new OplusFingerprintManager(mContext);

        // MyHandler binds to the main looper of the given context.
        mHandler = new MyHandler(context);

        // Get current fingerprint id
        mFPHandlerThread = new HandlerThread("SCREEN_FINGERPRINT_CALIBRATION");
        // The thread must be started before any task is built, because getLooper returns null for
        // a thread that is not alive.
        mFPHandlerThread.start();
        if (FingerprintHelper.isSupportUffSystem()) {
            Log.i(TAG, "UFF System");
            mFpUffTask = new FingerprintCalibrateCommonTask(mContext,
                    Looper.getMainLooper(), mFPHandlerThread.getLooper(), mFingerprintCalibrateCallback);
            // UFF systems take id 0 for every sensor type, so optical commands pass the id check
            // whenever the optical flag is set.
            mFingerprintId = 0;
        } else if (OplusBiometricsFeatureConfig.isOpticalFingerprintSupport()) {
            String fpId = FingerprintHelper.getFingerprintId();
            if (!TextUtils.isEmpty(fpId)) {
                // Suffix order matters. An id such as "G_X_G5AREA" does not end with "_G5", so it
                // skips the first test and gets id 4, while "G_X_G6_7.0" gets id 3.
                if (fpId.startsWith("G_")) { // Goodix
                    if (fpId.endsWith("_G5") || fpId.endsWith("_G6") || fpId.endsWith("_G6_7.0") || fpId.endsWith("_G7")) {
                        mFingerprintId = 3;
                        mFingerprintCalibrateTask = new GoodixG5FingerprintCalibrateTask(mContext,
                                Looper.getMainLooper(), mFPHandlerThread.getLooper(), fpId);
                    } else if (fpId.endsWith("_G5AREA")) {
                        mFingerprintId = 4;
                        mFingerprintCalibrateTask = new GoodixG5FingerprintCalibrateTask(mContext,
                                Looper.getMainLooper(), mFPHandlerThread.getLooper(), fpId);
                    } else {
                        // Any other "G_" id falls back to the task type that takes no sensor id.
                        mFingerprintId = 0;
                        mFingerprintCalibrateTask = new GoodixFingerprintCalibrateTask(mContext,
                                Looper.getMainLooper(), mFPHandlerThread.getLooper());
                    }
                } else if (fpId.startsWith("S_")) {// Synaptics
                    mFingerprintId = 1;
                    mFingerprintCalibrateTask = new LegacyFingerprintCalibrateTask(mContext,
                            Looper.getMainLooper(), mFPHandlerThread.getLooper());
                } else if (fpId.startsWith("E_")) {// ShenDun
                    mFingerprintId = 2;
                    mFingerprintCalibrateTask = new ShenDunFingerprintCalibrateTask(mContext,
                            Looper.getMainLooper(), mFPHandlerThread.getLooper());
                } else if (fpId.startsWith("JIIOV_03")) { // JIIOV
                    mFingerprintId = 5;
                    mFingerprintCalibrateTask = new JIIOVFingerprintCalibrateTask(mContext,
                            Looper.getMainLooper(), mFPHandlerThread.getLooper());
                }
            }
        }

        Log.i(TAG, "mFingerprintId = " + mFingerprintId);
        // The main display setting is loaded once here, and later reset, verify and restore calls
        // all refer to it.
        mDisplayStatusHelper = new DisplayStatusHelper(mContext,
                OplusBiometricsFeatureConfig.isOpticalFingerprintSupport());
        mDisplayStatusHelper.loadDisplaySetting(DisplayID.MAIN_DISPLAY_ID);
    }

    /**
     * Runs one request and replies once. Synchronous cases set the result and reach the final
     * sendResponse, while the auto test replies only through MyHandler. Several cases read state
     * left by earlier commands, so START or stage commands must precede the matching DO, RESULT or
     * EXIT.
     */
    @Override
    public void handleCommand(MMIRequest request) {
        MMIResponse mmiResponse = MMIResponse.fromMMIRequest(request);

        // This guard answers FAIL with a fail_cause parameter and returns before any command runs.
        if (mFingerprintManager == null) {
            Log.e(TAG, "fingerprintmanager is null");
            mmiResponse.setResult(MMICommandResult.FAIL);
            mmiResponse.setCompatibleResponseResult(false);
            mmiResponse.appendParameter("fail_cause",
                    "fingerprint is null");
            sendResponse(mmiResponse);
            return;
        }

        Log.i(TAG, "getMMICmd: " + request.getMMICmd());

        switch (request.getMMICmd()) {
            case MMI_AUTO_TEST:
                // Listener for the auto-test result on both paths. Legacy engineering-info updates
                // carry the code in map key 0; UFF command callbacks carry it inside their byte
                // text. Any other method invoked on the proxy keeps the code at -1, which reports
                // FAIL if the timeout is still pending.
                InvocationHandler engineeringInfoCallback = new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        Log.i(TAG, "method invoke : " + method.toString());
                        int autoTestResult = -1;
                        if ("onFingerprintEngineeringInfoUpdated".equals(method.getName())) {
                            HashMap<Integer, String> infoMap =
                                    (HashMap<Integer, String>) ReflectionHelper.callDeclaredMethod(
                                            args[0], CLASS_ANDROID_HARDWARE_FINGERPRINT_ENGINEERING_INFO,
                                            METHOD_GET_ENGINEERING_INFO_MAP, null, null);
                            // A missing or non-numeric key 0 makes parseInt throw out of invoke
                            // before the timeout is claimed, so the delayed message then sends the
                            // reply.
                            autoTestResult = Integer.parseInt(infoMap.get(0));
                            Log.i(TAG, "onFingerprintAutoTest result=" + autoTestResult);
                        } else if ("onFingerprintCmd".equals(method.getName())) {
                            int cmdId = (int) args[0];
                            String result = new String((byte[]) args[1]);
                            // Example: bytes reading "result:0;x:1" split on ';' give "result:0",
                            // and splitting that on ':' gives "0", so the test passes.
                            String resultCode = result.split(";")[0].split(":")[1];
                            autoTestResult = Integer.valueOf(resultCode);
                            Log.i(TAG, "uff onFingerprintAutoTest cmdId: "
                                    + cmdId + "result: " + result);
                        }
                        // The pending timeout acts as a claim. Removing it lets exactly one result
                        // reply, so a callback arriving after 5 s, or a second callback, only
                        // logs.
                        if (mHandler.hasMessages(MSG_AUTO_TEST)) {
                            mHandler.removeMessages(MSG_AUTO_TEST);
                            // PASS only for code 0; any other code, including the initial -1,
                            // gives FAIL.
                            mmiResponse.setResult((autoTestResult == 0)
                                    ? MMICommandResult.PASS : MMICommandResult.FAIL);
                            mmiResponse.setCompatibleResponseResult(autoTestResult == 0);
                            Message msg = mHandler.obtainMessage(MSG_AUTO_TEST, mmiResponse);
                            mHandler.sendMessage(msg);
                        } else {
                            Log.i(TAG, "has no MSG_AUTO_TEST, maybe callback over 5s!");
                        }

                        return null;
                    }
                };

                Log.v(TAG, "FM_AT_FINGER_PRINT_AUTO_TEST");
                // On optical or ultrasonic sensors, the main display setting is reset and the
                // active calibration task initialised before the test. init also binds the shared
                // calibration callback.
                if (OplusBiometricsFeatureConfig.isOpticalFingerprintSupport() || OplusBiometricsFeatureConfig.isUltrasonicFingerprintSupport()) {
                    mDisplayStatusHelper.resetDisplaySetting(DisplayID.MAIN_DISPLAY_ID, 1);
                    if (FingerprintHelper.isSupportUffSystem()) {
                        Log.i(TAG, "mFpUffTask.init");
                        mFpUffTask.init(mFingerprintCalibrateCallback, true);
                    } else if (mFingerprintCalibrateTask != null) {
                        mFingerprintCalibrateTask.init(mFingerprintCalibrateCallback, true);
                    }
                }
                // The timeout is queued before the test starts, so the hasMessages check below can
                // tell whether the timeout has already replied.
                Message msg = mHandler.obtainMessage(MSG_AUTO_TEST, mmiResponse);
                mHandler.sendMessageDelayed(msg, AUTO_TEST_TIME_OUT);
                if (FingerprintHelper.isSupportUffSystem()) {
                    // autoTest returns its result synchronously. The reply is still routed through
                    // MyHandler so that its callback cleanup runs.
                    boolean autoTestResult = mFpUffTask.autoTest();
                    if (mHandler.hasMessages(MSG_AUTO_TEST)) {
                        mHandler.removeMessages(MSG_AUTO_TEST);
                        // For ultrasonic sensors, one data byte tags the sensor: 1 when the id
                        // contains "_GUM", 17 when it contains "_QFS", otherwise 0 from the new
                        // array.
                        byte[] data = new byte[1];
                        if (OplusBiometricsFeatureConfig.isUltrasonicFingerprintSupport()) {
                            if (FingerprintHelper.getFingerprintId().indexOf("_GUM") >= 0) {
                                Log.i(TAG, "is goodix fingerprint");
                                data[0] = Integer.valueOf(1).byteValue();
                            } else if (FingerprintHelper.getFingerprintId().indexOf("_QFS") >= 0) {
                                data[0] = Integer.valueOf(17).byteValue();
                                Log.i(TAG, "is qcom fingerprint");
                            }
                            // Data is attached only for ultrasonic sensors; other UFF replies
                            // carry none from this branch.
                            mmiResponse.setCompatibleResponseData(data);
                        }
                        mmiResponse.setResult(autoTestResult
                                ? MMICommandResult.PASS : MMICommandResult.FAIL);
                        mmiResponse.setCompatibleResponseResult(autoTestResult);
                        Message autoTestMsg = mHandler.obtainMessage(MSG_AUTO_TEST, mmiResponse);
                        mHandler.sendMessage(autoTestMsg);
                    }
                    Log.i(TAG, "autoTestResult = " + autoTestResult);
                } else {
                    // Legacy path: requests engineering info of type 3. MyHandler cancels that
                    // type when it sends the reply.
                    FingerprintHelper.getEngineeringInfo(mFingerprintManager,
                            3, engineeringInfoCallback);
                }
                break;
            // Quality test: START resets the value and requests type 1 info, DO reports the latest
            // value (-1 if none has arrived), and EXIT cancels the request. Cancelling first drops
            // any request left over from an earlier run.
            case FM_AT_FINGER_PRINT_QUAL_TEST_START:
                Log.d(TAG, "FM_AT_FINGER_PRINT_QUAL_TEST_START");
                mImageQuality = -1;
                // The interceptor is registered before the info request, so key events are held
                // for the whole capture.
                mKeyEventInterceptor.registerKeyEventInterceptor(127);
                FingerprintHelper.cancelGetEngineeringInfo(mFingerprintManager, 1);
                FingerprintHelper.getEngineeringInfo(mFingerprintManager, 1,
                        new EngineeringInfoCallbackImpl());
                mmiResponse.setResult(MMICommandResult.PASS);
                mmiResponse.setCompatibleResponseResult(true);
                break;
            case FM_AT_FINGER_PRINT_QUAL_TEST_DO:
                Log.d(TAG, "FM_AT_FINGER_PRINT_QUAL_TEST_DO");
                mmiResponse.setResult(MMICommandResult.PASS);
                mmiResponse.setCompatibleResponseResult(true);
                // The same value goes out twice, as compatible bytes and as the "quality"
                // parameter, so a reading of 42 appears in both.
                mmiResponse.setCompatibleResponseData(Utils.toByteArray(Integer.valueOf(mImageQuality)));
                mmiResponse.appendParameter("quality", mImageQuality);
                Log.d(TAG, "EngineeringInfo mImageQuality: " + mImageQuality);
                break;
            case FM_AT_FINGER_PRINT_QUAL_TEST_EXIT:
                Log.d(TAG, "FM_AT_FINGER_PRINT_QUAL_TEST_EXIT");
                if (null != mFingerprintManager) {
                    FingerprintHelper.cancelGetEngineeringInfo(mFingerprintManager, 1);
                }
                mKeyEventInterceptor.unregisterKeyEventInterceptor();
                mmiResponse.setResult(MMICommandResult.PASS);
                mmiResponse.setCompatibleResponseResult(true);
                break;
            // SNR test: follows the same three-step order using info type 0. DO reports the scaled
            // value, for example 1250 for a reported 12.5.
            case FM_AT_FINGER_PRINT_SNR_TEST_START:
                Log.d(TAG, "FM_AT_FINGER_PRINT_SNR_TEST_START");
                mImageSnr = -1;
                mKeyEventInterceptor.registerKeyEventInterceptor(127);
                FingerprintHelper.cancelGetEngineeringInfo(mFingerprintManager, 0);
                FingerprintHelper.getEngineeringInfo(mFingerprintManager, 0,
                        new EngineeringInfoCallbackImpl());
                mmiResponse.setResult(MMICommandResult.PASS);
                mmiResponse.setCompatibleResponseResult(true);
                break;
            case FM_AT_FINGER_PRINT_SNR_TEST_DO:
                Log.d(TAG, "FM_AT_FINGER_PRINT_QUAL_TEST_DO");
                mmiResponse.setResult(MMICommandResult.PASS);
                mmiResponse.setCompatibleResponseResult(true);
                mmiResponse.setCompatibleResponseData(Utils.toByteArray(Integer.valueOf(mImageSnr)));
                mmiResponse.appendParameter("snr", mImageSnr);
                Log.d(TAG, "EngineeringInfo sImageSnr: " + mImageSnr);
                break;
            case FM_AT_FINGER_PRINT_SNR_TEST_EXIT:
                Log.d(TAG, "FM_AT_FINGER_PRINT_SNR_TEST_EXIT");
                FingerprintHelper.cancelGetEngineeringInfo(mFingerprintManager, 0);
                mKeyEventInterceptor.unregisterKeyEventInterceptor();
                mmiResponse.setResult(MMICommandResult.PASS);
                mmiResponse.setCompatibleResponseResult(true);
                break;
            // Stage one runs fresh calibration. It fails early when the main display setting does
            // not verify against mode 1, the same mode the auto test resets to. It then clears
            // mFreshTestResult and runs the task. The PASS here reflects the task's return value;
            // the callback outcome is read later by STAGE_ONE_RESULT.
            case FM_AT_OPTICAL_FINGER_PRINT_CALIBRATION_STAGE_ONE:
                Log.i(TAG, "FM_AT_OPTICAL_FINGER_PRINT_CALIBRATION_STAGE_ONE");
                if (OplusBiometricsFeatureConfig.isOpticalFingerprintSupport()
                        && mFingerprintId != -1) {
                    if (!mDisplayStatusHelper.verifyDisplaySetting(DisplayID.MAIN_DISPLAY_ID, 1)) {
                        Log.d(TAG, "invalid display state, return false");
                        mmiResponse.setResult(MMICommandResult.FAIL);
                        mmiResponse.appendParameter("fail_cause",
                                "display state error");
                        mmiResponse.setCompatibleResponseResult(false);
                        break;
                    }
                    mFreshTestResult = false;
                    if (FingerprintHelper.isSupportUffSystem()) {
                        Log.i(TAG, "mFpUffTask.testFresh");
                        boolean testResult = mFpUffTask.testFresh();
                        Log.i(TAG, "testFresh: " + testResult);
                        mmiResponse.setResult(testResult ? MMICommandResult.PASS : MMICommandResult.FAIL);
                        mmiResponse.setCompatibleResponseResult(testResult);
                    } else {
                        // Reached only with mFingerprintId != -1 on a non-UFF system. In that case
                        // the constructor always created mFingerprintCalibrateTask alongside the
                        // id.
                        boolean result = mFingerprintCalibrateTask.testFresh();
                        mmiResponse.setResult(
                                result ? MMICommandResult.PASS : MMICommandResult.FAIL);
                        mmiResponse.setCompatibleResponseResult(result);
                    }
                } else {
                    Log.d(TAG, "invalid state, return false");
                    mmiResponse.setResult(MMICommandResult.NOT_SUPPORT);
                    mmiResponse.setCompatibleResponseResult(false);
                }
                break;
            // Stage two does the same for dark calibration, feeding STAGE_TWO_RESULT through
            // mDarkTestResult, which is cleared just before the task runs.
            case FM_AT_OPTICAL_FINGER_PRINT_CALIBRATION_STAGE_TWO:
                Log.i(TAG, "FM_AT_OPTICAL_FINGER_PRINT_CALIBRATION_STAGE_TWO");
                if (OplusBiometricsFeatureConfig.isOpticalFingerprintSupport()
                        && mFingerprintId != -1) {

                    if (!mDisplayStatusHelper.verifyDisplaySetting(DisplayID.MAIN_DISPLAY_ID, 1)) {
                        Log.d(TAG, "invalid display state, return false");
                        mmiResponse.setResult(MMICommandResult.FAIL);
                        mmiResponse.appendParameter("fail_cause",
                                "display state error");
                        mmiResponse.setCompatibleResponseResult(false);
                        break;
                    }
                    mDarkTestResult = false;
                    if (FingerprintHelper.isSupportUffSystem()) {
                        Log.i(TAG, "mFpUffTask.testDark");
                        boolean testResult = mFpUffTask.testDark();
                        mmiResponse.setResult(testResult ? MMICommandResult.PASS : MMICommandResult.FAIL);
                        mmiResponse.setCompatibleResponseResult(testResult);
                    } else {
                        boolean result = mFingerprintCalibrateTask.testDark();
                        mmiResponse.setResult(
                                result ? MMICommandResult.PASS : MMICommandResult.FAIL);
                        mmiResponse.setCompatibleResponseResult(result);
                    }
                } else {
                    Log.d(TAG, "invalid state, return false");
                    mmiResponse.setResult(MMICommandResult.NOT_SUPPORT);
                    mmiResponse.setCompatibleResponseResult(false);
                }
                break;
            // Chart test: clears the chart flag and parameters before starting, so TEST_EXIT
            // reports only what onChartCaliDone delivers for this run.
            case FM_AT_OPTICAL_FINGER_PRINT_TEST_START:
                Log.i(TAG, "FM_AT_OPTICAL_FINGER_PRINT_TEST_START");
                if (OplusBiometricsFeatureConfig.isOpticalFingerprintSupport()
                        && mFingerprintId != -1) {

                    if (!mDisplayStatusHelper.verifyDisplaySetting(DisplayID.MAIN_DISPLAY_ID, 1)) {
                        Log.d(TAG, "invalid display state, return false");
                        mmiResponse.appendParameter("fail_cause",
                                "display state error");
                        mmiResponse.setCompatibleResponseResult(false);
                        break;
                    }
                    mCaliParams = null;
                    mChartTestResult = false;
                    if (FingerprintHelper.isSupportUffSystem()) {
                        Log.i(TAG, "mFpUffTask.testChart");
                        boolean testResult = mFpUffTask.testChart();
                        mmiResponse.setResult(testResult ? MMICommandResult.PASS : MMICommandResult.FAIL);
                        mmiResponse.setCompatibleResponseResult(testResult);
                    } else {
                        boolean result = mFingerprintCalibrateTask.testChart();
                        mmiResponse.setResult(
                                result ? MMICommandResult.PASS : MMICommandResult.FAIL);
                        mmiResponse.setCompatibleResponseResult(result);
                    }
                } else {
                    Log.d(TAG, "invalid state, return false");
                    mmiResponse.setResult(MMICommandResult.NOT_SUPPORT);
                    mmiResponse.setCompatibleResponseResult(false);
                }
                break;
            // Reports the chart outcome stored by onChartCaliDone, plus its parameters as bytes
            // when the callback supplied them. It gives FAIL when no successful callback has
            // arrived since TEST_START.
            case FM_AT_OPTICAL_FINGER_PRINT_TEST_EXIT:
                Log.i(TAG, "FM_AT_OPTICAL_FINGER_PRINT_TEST_EXIT");
                if (OplusBiometricsFeatureConfig.isOpticalFingerprintSupport()
                        && mFingerprintId != -1) {

                    mmiResponse.setResult(
                            mChartTestResult ? MMICommandResult.PASS : MMICommandResult.FAIL);
                    mmiResponse.setCompatibleResponseResult(mChartTestResult);
                    if (mCaliParams != null) {
                        mmiResponse.setCompatibleResponseData(Utils.toByteArray(mCaliParams));
                    }
                } else {
                    Log.d(TAG, "invalid state, return false");
                    mmiResponse.setResult(MMICommandResult.NOT_SUPPORT);
                    mmiResponse.setCompatibleResponseResult(false);
                }
                break;
            // Read-only: reports the flag that onFreshCaliDone set after STAGE_ONE, or FAIL when
            // the callback has not reported success.
            case FM_AT_OPTICAL_FINGER_PRINT_CALIBRATION_STAGE_ONE_RESULT:
                Log.i(TAG, "FM_AT_OPTICAL_FINGER_PRINT_CALIBRATION_STAGE_ONE_RESULT");
                if (OplusBiometricsFeatureConfig.isOpticalFingerprintSupport()
                        && mFingerprintId != -1) {
                    mmiResponse.setResult(
                            mFreshTestResult ? MMICommandResult.PASS : MMICommandResult.FAIL);
                    Log.i(TAG, "mFreshTestResult: " + mFreshTestResult);
                    mmiResponse.setCompatibleResponseResult(mFreshTestResult);
                    Log.d(TAG, "FM_AT_OPTICAL_FINGER_PRINT_CALIBRATION_STAGE_ONE_RESULT = " +
                            mFreshTestResult);
                } else {
                    Log.d(TAG, "invalid state, return false");
                    mmiResponse.setResult(MMICommandResult.NOT_SUPPORT);
                    mmiResponse.setCompatibleResponseResult(false);
                }
                break;
            // Read-only: reports the flag that onDarkCaliDone set after STAGE_TWO, or FAIL when
            // the callback has not reported success.
            case FM_AT_OPTICAL_FINGER_PRINT_CALIBRATION_STAGE_TWO_RESULT:
                Log.i(TAG, "FM_AT_OPTICAL_FINGER_PRINT_CALIBRATION_STAGE_TWO_RESULT");
                if (OplusBiometricsFeatureConfig.isOpticalFingerprintSupport()
                        && mFingerprintId != -1) {
                    mmiResponse.setResult(
                            mDarkTestResult ? MMICommandResult.PASS : MMICommandResult.FAIL);
                    mmiResponse.setCompatibleResponseResult(mDarkTestResult);
                    Log.d(TAG, "FM_AT_OPTICAL_FINGER_PRINT_CALIBRATION_STAGE_TWO_RESULT == " +
                            mDarkTestResult);
                } else {
                    Log.d(TAG, "invalid state, return false");
                    mmiResponse.setResult(MMICommandResult.NOT_SUPPORT);
                    mmiResponse.setCompatibleResponseResult(false);
                }
                break;
            // QR code: builds a fresh task and asks for the info. It then waits a fixed 50 ms and
            // replies with the current mQRCodeInfo, the field the task's callback writes.
            case FM_AT_FINGER_PRINT_QRCODE:
                Log.i(TAG, "FM_AT_FINGER_PRINT_QRCODE");
                final boolean QRCODESUPPORT = ProjectFeatureOptions.FINGERPRINT_QRCODE_SUPPORTED;
                if (!QRCODESUPPORT) {
                    Log.d(TAG, "invalid state, return false");
                    mmiResponse.setResult(MMICommandResult.NOT_SUPPORT);
                    mmiResponse.setCompatibleResponseResult(false);
                } else {
                    mFingerprintQRCodeTask = new CommonFingerprintQRCodeTask(mContext);
                    mFingerprintQRCodeTask.init(qrcodeInfo -> {
                        Log.d(TAG, "receive qrcode info:" + qrcodeInfo);
                        mQRCodeInfo = qrcodeInfo;
                    });
                    mFingerprintQRCodeTask.getQRCodeInfo();
                    // The sleep blocks the calling thread for 50 ms before the field is read.
                    SystemClock.sleep(50);
                    mmiResponse.setResult(MMICommandResult.PASS);
                    mmiResponse.appendParameter("qr code", mQRCodeInfo);
                    mmiResponse.setCompatibleResponseResult(true);
                    mmiResponse.setCompatibleResponseData(Utils.toByteArray(mQRCodeInfo));
                    // The task is released after each request; the next QR command creates a new
                    // one.
                    mFingerprintQRCodeTask.deinit();
                }
                break;
            // Unknown ids are only logged. The response is then sent as fromMMIRequest built it.
            default:
                Log.i(TAG, "default");
                break;
        }
        // The auto test answers asynchronously through MyHandler
        if (request.getMMICmd() != MMI_AUTO_TEST) {
            sendResponse(mmiResponse);
        }
    }
}
