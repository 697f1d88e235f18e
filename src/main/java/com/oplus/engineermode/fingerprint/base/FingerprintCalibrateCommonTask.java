/*
 * Drives fingerprint factory calibration and the factory auto test, either by handing each step to
 * a sensor-specific task chosen from the fingerprint id, or by running a list of command cases
 * through OplusFingerprintManager. On systems that report UFF support, the constructor asks the
 * HAL for the case list with command 1017. Every HAL reply enters through one proxy callback and
 * is routed by command id in handleMessageModule. A reply to the current case either chains
 * straight to the next case or reports the step to the caller's FingerprintCalibrateCallback.
 * Readiness of the case list and the auto-test verdict are shared between threads through mLock,
 * and deinit records the run and tears down the icon overlay.
 */
package com.oplus.engineermode.fingerprint.base;

import android.content.Context;
import android.hardware.fingerprint.OplusFingerprintManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.oplus.engineermode.R;
import com.oplus.engineermode.fingerprint.base.goodix.GoodixFingerprintCalibrateTask;
import com.oplus.engineermode.fingerprint.base.goodixg5.GoodixG5FingerprintCalibrateTask;
import com.oplus.engineermode.fingerprint.base.jiiov.JIIOVFingerprintCalibrateTask;
import com.oplus.engineermode.fingerprint.base.shendun.ShenDunFingerprintCalibrateTask;
import com.oplus.engineermode.utils.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FingerprintCalibrateCommonTask {
    private static final String TAG = "FP_DEBUG FingerprintCalibrateCommonTask";

    /**
     * Upper bound in milliseconds for each wait in autoTest and for the 1017 case-list request
     * timeout.
     */
    private static final int TIMEOUT_OPTICAL_FINGERPRINT_COMMAND_MILLIS = 5000;
    private static final int TIMEOUT_OPTICAL_FINGERPRINT_OPERATION_DELAY_MILLIS = 500;

    /**
     * Pause in milliseconds that startCmdCase makes before sending certain commands.
     */
    private static final int DELAY_CHECK = 200;

    private static final int FINGERPRINT_FACTORY_MESSAGE_DISPLAY = 2000;
    private static final int FINGERPRINT_FACTORY_AUTO_TEST = 2001;
    private static final int FINGERPRINT_FACTORY_QTY_TEST = 2002;
    private static final int FINGERPRINT_FACTORY_GET_ALGO_INFO = 2003;
    private static final int FINGERPRINT_FACTORY_GET_SENSOR_QRCODE = 2004;
    private static final int FINGERPRINT_FACTORY_AGING_TEST = 2005;
    private static final int FINGERPRINT_FACTORY_CALI_FLESH_BOX_TEST = 2006;
    private static final int FINGERPRINT_FACTORY_CALI_BLACK_BOX_TEST = 2007;
    private static final int FINGERPRINT_FACTORY_CALI_CHART_TEST = 2008;
    private static final int FINGERPRINT_FACTORY_CALI_BLACK_LOCATION_CIRCLE = 2009;
    private static final int FINGERPRINT_FACTORY_CALI_CHART_LOCATION_CIRCLE = 2011;
    private static final int FINGERPRINT_FACTORY_CALI_BGE_TEST = 2012;
    private static final int FINGERPRINT_FACTORY_CALI_SNR_TEST = 2013;
    private static final int FINGERPRINT_FACTORY_CALI_COMPAT_TEST = 2015;
    private static final int FINGERPRINT_FACTORY_CALI_VERIFY_TEST = 2016;
    /**
     * Command id of the request that fetches the case list; its reply feeds initCmdcases and its
     * timeout ends initialisation as failed.
     */
    private static final int GET_CNDCSAES_INFO = 1017;

    /**
     * Created only by startGetCmdCasesInfo, so it exists only when UFF is supported; startCmdCase
     * sends nothing while it is null.
     */
    private FingerprintCmdInstance mFingerprintCmdInstance;
    private FingerprintCalibrateCmdCases mFingerprintCalibrateCmdCases;
    /**
     * Case whose reply is being awaited; handleCalibrationCmd matches incoming ids against it and
     * startNext(1) advances from it, so it must be set before either runs.
     */
    private FingerprintCalibrateCmdCase mCurrentFingerprintCalibrateCmdCase;
    private FingerprintIconManager mFingerprintIconManager;
    /**
     * Written under mLock by initCmdcases; autoTest waits on it and the test methods refuse to
     * start while it is false.
     */
    private boolean mCmdCasesReady = false;
    private boolean mViewAttachedToWindow = false;
    private Context mContext;
    private Handler mUIHandler;
    private Looper mUiLooper;
    private Looper mSubLooper;
    private FingerprintCalibrateCallback mFingerprintCalibrateCallback;
    private OplusFingerprintManager mOplusFingerprintManager;
    /**
     * Passed to onChartCaliDone; prase writes index 0 from the SSNR value.
     */
    private int[] caliPara = new int[3];
    /**
     * Key and value pairs collected during a run, saved to CSV by deinit when no sensor task
     * exists, then cleared.
     */
    private ArrayList<CalibrationResultSet> mCalibrationInfo;
    private int mUffCaliOverFlag = 0;
    /**
     * Set from a FAIL_REASON entry by prase and used by getStepDec to build the error message;
     * each prase call resets it to null first.
     */
    private String mCaliErrInfo = null;
    /**
     * Monitor shared by initCmdcases, autoTest and the auto-test reply so a waiting thread wakes
     * once a value is ready.
     */
    private final Object mLock = new Object();
    private FingerprintCalibrateTask mFingerprintCalibrateTask;
    /**
     * Written only inside mLock when the 2001 reply is parsed, and reset to false at the start of
     * every autoTest call.
     */
    private boolean mautoTestResult = false;  // the result for autotest

    public FingerprintCalibrateCommonTask(Context context, Looper uiLooper, Looper subLooper,
                                          FingerprintCalibrateCallback fingerprintCalibrateCallback) {
        mContext = context;
        mUIHandler = new Handler(uiLooper);
        mSubLooper = subLooper;
        mUiLooper = uiLooper;
        mOplusFingerprintManager = new OplusFingerprintManager(mContext);
        mCalibrationInfo = new ArrayList<>();
        mFingerprintCalibrateCallback = fingerprintCalibrateCallback;
        Log.e(TAG, "SDK is " + Build.VERSION.SDK_INT);
        // Registration comes before the 1017 request so that the reply carrying the case list can
        // reach handleMessageModule.
        FingerprintHelper.registerFingerprintCmdCallback(mOplusFingerprintManager, mFingerprintCommandCallback);
        // mFingerprintCmdCallback is a field initialiser, so it is already set here and
        // startGetCmdCasesInfo can pass its null check.
        if (FingerprintHelper.isSupportUffSystem()) {
            startGetCmdCasesInfo();
        }
        Log.e(TAG, "SDK is " + Build.VERSION.SDK_INT);
    }

    /**
     * Picks the sensor-specific task from the fingerprint id prefix: "G_" ids ending in _G5, _G6,
     * _G6_7.0 or _G5AREA use the G5 task and other "G_" ids the older Goodix task, "S_" uses the
     * legacy task, "E_" the ShenDun task and "JIIOV_03" the JIIOV task. An empty or unmatched id
     * leaves mFingerprintCalibrateTask null, so later delegating calls do nothing.
     */
    private void initOpticFingerprintCustTask(Context context, Looper uiLooper, Looper subLooper,
                                              FingerprintCalibrateCallback fingerprintCalibrateCallback, boolean isFullScreen) {
        String fpId = FingerprintHelper.getFingerprintId();
        Log.i(TAG, "fpId:" + fpId);
        if (!TextUtils.isEmpty(fpId)) {
            if (fpId.startsWith("G_")) {
                if (fpId.endsWith("_G5") || fpId.endsWith("_G6") || fpId.endsWith("_G6_7.0") || fpId.endsWith("_G5AREA")) {
                    mFingerprintCalibrateTask = new GoodixG5FingerprintCalibrateTask(context, uiLooper, subLooper, fpId);
                } else {
                    mFingerprintCalibrateTask = new GoodixFingerprintCalibrateTask(context, uiLooper, subLooper);
                    Log.i(TAG, "mFingerprintCalibrateTask:" + mFingerprintCalibrateTask);
                }
            } else if (fpId.startsWith("S_")) {
                mFingerprintCalibrateTask = new LegacyFingerprintCalibrateTask(context, uiLooper, subLooper);
            } else if (fpId.startsWith("E_")) {
                mFingerprintCalibrateTask = new ShenDunFingerprintCalibrateTask(context, uiLooper, subLooper);
            } else if (fpId.startsWith("JIIOV_03")) {
                mFingerprintCalibrateTask = new JIIOVFingerprintCalibrateTask(context, uiLooper, subLooper);
            } else {
                Log.e(TAG, "unkonen fpid = " + fpId);
            }
            // The task is only initialised when a prefix matched; an unknown id is just logged.
            if (mFingerprintCalibrateTask != null) {
                mFingerprintCalibrateTask.init(fingerprintCalibrateCallback, isFullScreen);
            }
        }
    }

    /**
     * Answers from the sensor-specific task only, so it gives "unknown" on the UFF path or when no
     * prefix matched.
     */
    public String getCalibrationSop(int type) {//call only after init,return sop
        if (mFingerprintCalibrateTask != null) {
            return mFingerprintCalibrateTask.getCalibrationSop(type);
        }
        return "unknown";
    }

    public void init(FingerprintCalibrateCallback fingerprintCalibrateCallback, final boolean isFullScreen) {
        Log.i(TAG, "FingerprintCalibrateCommonTask Init");
        mFingerprintCalibrateCallback = fingerprintCalibrateCallback;
        // Without UFF support, calibration is delegated to a sensor task and the caller is at once
        // told to start the fresh step.
        if (!FingerprintHelper.isSupportUffSystem()) {
            initOpticFingerprintCustTask(mContext, mUiLooper, mSubLooper,
                    fingerprintCalibrateCallback, isFullScreen);
            fingerprintCalibrateCallback.onNextStepDone(true, -1,
                    mContext.getString(R.string.spmt_fresh));
            // Dropping the manager here makes autoTest skip sending command 2001 on this path, so
            // it returns false after its waits.
            mOplusFingerprintManager = null;
        } else {
            Log.i(TAG, "init 002");
            // The listener keeps mViewAttachedToWindow in step with the overlay and forwards
            // attach and detach to whatever callback is current when they happen.
            mFingerprintIconManager = new FingerprintIconManager(mContext, new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    mViewAttachedToWindow = true;
                    if (mFingerprintCalibrateCallback != null) {
                        mFingerprintCalibrateCallback.onViewAttachedToWindow();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    mViewAttachedToWindow = false;
                    if (mFingerprintCalibrateCallback != null) {
                        mFingerprintCalibrateCallback.onViewDetachedFromWindow();
                    }
                }
            });

            // Adding the view is posted to the UI looper because this method may run on another
            // thread; the null check covers a deinit that ran first.
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mFingerprintIconManager != null) {
                        mFingerprintIconManager.addView(isFullScreen);
                    }
                }
            });
            // The first prompt is sent only if the 1017 reply was already parsed; otherwise no
            // step prompt comes from init.
            if (mFingerprintCalibrateCmdCases != null && mFingerprintCalibrateCmdCases.getFistCmdCase() != null) {
                fingerprintCalibrateCallback.onNextStepDone(true, -1,
                        mContext.getString(mFingerprintCalibrateCmdCases.getFistCmdCase().getRubberType2String()));
            }
        }
    }


    public void cancelCmdInstance() {
        if (mFingerprintCmdInstance != null) {
            mFingerprintCmdInstance.cancel();
        }
    }

    /**
     * Can run several times in one run, from a success, a failure or a timeout; removing the view
     * is posted to the UI looper and tolerates an overlay that was never made.
     */
    public void deinit() {
        Log.e(TAG, "deinit");
        Log.i(TAG, "deinit 01");
        Log.i(TAG, "deinit 02");
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mFingerprintIconManager != null) {
                    Log.i(TAG, "deinit 03");
                    mFingerprintIconManager.removeView();
                }
            }
        });
        Log.i(TAG, "deinit 1001" + "mFingerprintCalibrateTask:" + mFingerprintCalibrateTask);
        // With a sensor task the task cleans up itself; otherwise the collected results are
        // written to CSV before the list is cleared below, so the order of these two steps
        // matters.
        if (mFingerprintCalibrateTask != null) {
            Log.e(TAG, "mFingerprintCalibrateTask.deinit 001");
            mFingerprintCalibrateTask.deinit();
            Log.i(TAG, "deinit 05");
        } else {
            Log.i(TAG, "saveCalibrationResultToCsv start");
            FingerprintHelper.saveCalibrationResultToCsv(mCalibrationInfo);
            Log.i(TAG, "saveCalibrationResultToCsv end");
        }
        Log.i(TAG, "deinit 1002");
        mUffCaliOverFlag = 0;
        mCalibrationInfo.clear();
    }

    /**
     * Builds the case list from the 1017 reply and reports init. A reply of "false" or "unsupport"
     * in any case, or one containing "false", still reports success to the caller, while
     * mCmdCasesReady keeps the real parse result, so the test methods stay blocked.
     */
    private boolean initCmdcases(String caseCmds) {
        Log.e(TAG, "initCmdcases");
        mFingerprintCalibrateCmdCases = new FingerprintCalibrateCmdCases();
        boolean result = mFingerprintCalibrateCmdCases.initCmdCases(caseCmds);
        // onInitDone runs before mCmdCasesReady is updated, so code inside that callback still
        // sees the previous value.
        if (mFingerprintCalibrateCallback != null) {
            if (caseCmds != null && (caseCmds.toLowerCase(Locale.US).equals("false") || caseCmds.toLowerCase(Locale.US)
                    .equals("unsupport") || caseCmds.contains("false"))) {
                mFingerprintCalibrateCallback.onInitDone(true, null);
            } else {
                mFingerprintCalibrateCallback.onInitDone(result, null);
            }
        }
        // notify wakes a single thread waiting on mLock, such as autoTest blocked until the case
        // list is ready.
        synchronized (mLock) {
            mCmdCasesReady = result;
            Log.i(TAG, "mCmdCasesReady is " + mCmdCasesReady);
            mLock.notify();
        }
        return result;
    }

    /**
     * Parses display messages of the form "head;KEY:v0,v1,v2,v3,v4;...". The segment at index 0 is
     * skipped, and each later non-empty segment must hold a colon and at least five comma values.
     * The return value is always 1000 and the caller ignores it.
     */
    private int prase(String result) {
        mCaliErrInfo = null;
        Log.i(TAG, "prase:" + result);
        if (!isStringEmpty(result)) {
            String[] eachresults = result.split(";");
            for (int i = 1; i < eachresults.length; i++) {
                Log.i(TAG, "parseresults:[" + i + "][" + eachresults[i] + "]");
                if (!isStringEmpty(eachresults[i])) {
                    String[] keyValue = eachresults[i].split(":");

                    String calKey = keyValue[0];
                    String[] calVal = keyValue[1].split(",");

                    // Every key is recorded with its first value; for "x;SSNR:12.7,-1,-1,-1,-1"
                    // this adds (SSNR, 12.7) and sets caliPara[0] to 12, because the float is
                    // truncated toward zero.
                    updateCalibrationInfo(calKey, calVal[0]);

                    Log.i(TAG, "key: " + calKey + "caliPara[0]: " + caliPara[0]);
                    if (calKey.equals("SSNR")) {
                        Log.i(TAG, "find SSNR key");
                        caliPara[0] = (int) (Float.parseFloat(calVal[0]));
                        Log.i(TAG, "caliPara[0]" + caliPara[0]);
                    }
                    if (calKey.equals("FAIL_REASON")) {
                        mCaliErrInfo = calVal[0];
                    }

                    // A value of "-1" marks a slot as absent: v2 names an extra key whose value is
                    // v3, v1 is recorded as its own key and value, and a v3 other than "-1" adds
                    // KEY_RESULT with v4.
                    if (!calVal[2].equals("-1")) {
                        updateCalibrationInfo(calVal[2], calVal[3]);
                    }
                    if (!calVal[1].equals("-1")) {
                        updateCalibrationInfo(calVal[1], calVal[1]);
                    }
                    if (!calVal[3].equals("-1")) {
                        updateCalibrationInfo(calKey + "_RESULT", calVal[4]);
                    }

                    Log.i(TAG, "key:[" + calKey + "]val0[" + calVal[0] + "]val1[" + calVal[1] +
                            "]val2[" + calVal[2] + "]val3[" + calVal[3] + "]");
                }

            }
        }
        return 1000;
    }

    /**
     * Returns the integer of the first segment shaped "result:N" (key matched case-insensitively,
     * exactly one value). For "describe:ok;result:0" it returns 0; with no such segment it returns
     * 1000, which callers treat as a failure code. A non-numeric N throws NumberFormatException.
     */
    private int praseRet(String result) {
        Log.i(TAG, "praseRet:" + result);
        if (!isStringEmpty(result)) {
            String[] eachresults = result.split(";");
            for (int i = 0; i < eachresults.length; i++) {
                Log.i(TAG, "parseresults:[" + i + "][" + eachresults[i] + "]");
                if (!isStringEmpty(eachresults[i])) {
                    String[] keyValue = eachresults[i].split(":");
                    if (keyValue.length == 2) {
                        String calKey = keyValue[0];
                        Log.v(TAG, "split,start");
                        String[] calVal = keyValue[1].split(",");
                        Log.v(TAG, "split,end");

                        if (calVal.length == 1 && calKey.toLowerCase(Locale.US).equals("result")) {
                            int ret = Integer.parseInt(calVal[0]);
                            Log.v(TAG, "errorcode:" + ret);
                            return ret;
                        }
                    }
                }
            }
        }
        Log.e(TAG, "errorcode: 1000");
        return 1000;
    }

    private int praseResult(String result) {
        int finalResult = 1000;
        Log.i(TAG, "praseResult:" + result);
        if (!isStringEmpty(result)) {
            String[] eachresults = result.split(";");
            for (int i = 0; i < eachresults.length; i++) {
                Log.i(TAG, "parseresults:[" + i + "][" + eachresults[i] + "]");
                if (!isStringEmpty(eachresults[i])) {
                    String[] keyValue = eachresults[i].split(":");
                    if (keyValue.length == 2) {
                        String calKey = keyValue[0];
                        String[] calVal = keyValue[1].split(",");
                        Log.i(TAG, "key:" + calKey + "value:" + calVal[0]);
                        if (calVal.length == 1) {
                            if (calKey.toLowerCase(Locale.US).equals("result")) {
                                finalResult = Integer.parseInt(calVal[0]);
                            } else if (calKey.toLowerCase(Locale.US).equals("describe")) {
                                notifyCalibrationInfo(calVal[0]);
                            } else {
                                updateCalibrationInfo(calKey, calVal[0]);
                            }
                        }
                    }
                }
            }
        }
        return finalResult;
    }

    /**
     * Appends without deduplication, so a key reported twice appears twice in the CSV; null keys
     * or values are dropped.
     */
    private void updateCalibrationInfo(String key, String val) {
        Log.i(TAG, "updateCalibrationInfo key = " + key + ", value = " + val);
        if (key != null && val != null && mCalibrationInfo != null) {
            CalibrationResultSet result = new CalibrationResultSet(key, val);
            mCalibrationInfo.add(result);
        }
    }

    /**
     * Chooses the step message. For err 0, check 2 means the flow is finished and the user is
     * asked to reboot, and check 1 means the prompt comes from the next case, which must exist.
     * For err 5 with mCaliErrInfo "dirty", the error-code resource is formatted with both; for err
     * 5 with no reason it gives "5, unknow".
     */
    private String getStepDec(int err, int check) {
        if (check == 2 && err == 0) {
            return mContext.getString(R.string.spmt_finish_reboot);
        } else if (check == 1 && err == 0) {
            return mContext.getString(mCurrentFingerprintCalibrateCmdCase.getNext()
                    .getRubberType2String());
        } else if (err != 0 && mCaliErrInfo != null) {
            return mContext.getString(R.string.fingerprint_error_code, err, mCaliErrInfo);
        } else {
            return err + "" + ", unknow";
        }
    }

    /**
     * Prefixes the text with a time in "kk:mm:ss SSS" form, where kk is the hour from 1 to 24,
     * joined by an underscore; null or empty text is not sent.
     */
    private void notifyCalibrationInfo(String info) {
        if (!isStringEmpty(info) && mFingerprintCalibrateCallback != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("kk:mm:ss SSS",
                    Locale.US);
            String timestamp = dateFormat.format(System.currentTimeMillis());
            if (mFingerprintCalibrateCallback != null) {
                mFingerprintCalibrateCallback.onCaliInfoUpdate(String.format(Locale.US,
                        "%s_%s", timestamp, info));
            }
        }
    }

    /**
     * Only null and "" count as empty; a string of spaces does not.
     */
    private static boolean isStringEmpty(String inputStr) {
        Log.i(TAG, "1001 isStringEmpty" + inputStr);
        if (inputStr == null || inputStr.equals("")) {
            Log.i(TAG, "return true" + inputStr);
            return true;
        }
        Log.i(TAG, "return false" + inputStr);
        return false;
    }

    /**
     * Used as the handler for a dynamic proxy of the manager's command callback. Only
     * onFingerprintCmd is acted on: argument 0 is the command id and argument 1 the reply bytes,
     * decoded with the platform default charset. Every call returns null.
     */
    private InvocationHandler mFingerprintCommandCallback = new InvocationHandler() {
        @Override
        public Object invoke(Object o, Method method, Object[] objects) throws Throwable {
            if ("onFingerprintCmd".equals(method.getName())) {
                int cmdId = (int) objects[0];
                String result = new String((byte[]) objects[1]);
                handleMessageModule(cmdId, result);
            }
            return null;
        }
    };


    /**
     * Called when a command gets no reply within its timeout. It records ErrorCmd and ErrorCode 96
     * and runs deinit. It then either fails init, for the 1017 case-list request, or reports the
     * command as failed with a message prefixed "0x60", which is 96 in hex.
     */
    private FingerprintCmdInstance.FingerprintCmdCallback mFingerprintCmdCallback
            = new FingerprintCmdInstance.FingerprintCmdCallback() {
        @Override
        public void onCmdHandleTimeout(int cmdId, String cmdName, long timeOut) {
            if (mFingerprintCalibrateCallback != null) {
                mFingerprintCalibrateCallback.onCmdHandleTimeout(cmdId, cmdName);
            }
            Log.v(TAG, "onCmdHandleTimeout  cmd = " + cmdId);
            notifyCalibrationInfo(String.format(Locale.US, "timeout: wait for cmd[%d:%s-%d ms] ", cmdId, cmdName, timeOut));
            if (mFingerprintCalibrateCallback != null) {
                updateCalibrationInfo("ErrorCmd", Integer.toString(cmdId));
                updateCalibrationInfo("ErrorCode",
                        Integer.toString(96));
                deinit();
                if (cmdId == GET_CNDCSAES_INFO) {
                    if (mFingerprintCalibrateCallback != null) {
                        mFingerprintCalibrateCallback.onInitDone(false,
                                cmdName + " timeout, please adapter cmd1017 in hal");
                    }
                    // Clearing the manager means a later autoTest sends nothing and returns false
                    // after its waits.
                    mOplusFingerprintManager = null;
                } else {
                    mFingerprintCalibrateCallback.onCmdHandleFailed(cmdId,
                            96, "0x60" + cmdName +
                                    "(" + cmdId + ") timeout");
                }
            }
        }
    };

    /**
     * Blocks the calling thread, first up to 5000 ms for the case list, then up to 5000 ms for the
     * 2001 reply, so it should not be called on the thread that delivers replies. The result is
     * true only if the reply's first value was 0 before the wait ran out.
     */
    public boolean autoTest() {
        Log.i(FingerprintCalibrateCommonTask.TAG, "autoTest");
        mautoTestResult = false;
        if (!mCmdCasesReady) {//waiting Init done
            synchronized (mLock) {
                try {
                    if (!mCmdCasesReady) {
                        mLock.wait(TIMEOUT_OPTICAL_FINGERPRINT_COMMAND_MILLIS);
                    }
                } catch (InterruptedException e) {
                    // ignore
                }
            }
        }
        // Callbacks are registered again before sending, since the manager may deliver the reply
        // only to a registered callback.
        if (mOplusFingerprintManager != null) {//send cmd 2001
            FingerprintHelper.registerFingerprintCmdCallback(mOplusFingerprintManager, mFingerprintCommandCallback);
            FingerprintHelper.sendFingerprintCmd(mOplusFingerprintManager, FINGERPRINT_FACTORY_AUTO_TEST,
                    new byte[1]);
        }
        if (!mautoTestResult) {//waiting auto test respond
            synchronized (mLock) {
                try {
                    if (!mautoTestResult) {
                        mLock.wait(TIMEOUT_OPTICAL_FINGERPRINT_COMMAND_MILLIS);
                    }
                } catch (InterruptedException e) {
                    // ignore
                }
            }
        }
        return mautoTestResult;
    }

    /**
     * On the UFF path it starts the first case of the list, and it returns false only when that
     * list is not ready. Otherwise it delegates to the sensor task, or does nothing if none was
     * chosen, and still returns true.
     */
    public boolean testFresh() {
        Log.i(TAG, "testFresh");
        if (FingerprintHelper.isSupportUffSystem()) {//uff process
            if (!mCmdCasesReady) {
                Log.e(TAG, "cali_flow is not ready");
                return false;
            }
            if (mOplusFingerprintManager != null) {
                FingerprintHelper.registerFingerprintCmdCallback(mOplusFingerprintManager, mFingerprintCommandCallback);
            }
            mCurrentFingerprintCalibrateCmdCase = mFingerprintCalibrateCmdCases.getFistCmdCase();
            Log.i(TAG, "satrtCmdCase:" + mCurrentFingerprintCalibrateCmdCase);
            startCmdCase(mCurrentFingerprintCalibrateCmdCase);
        } else {
            if (mFingerprintCalibrateTask != null) {
                mFingerprintCalibrateTask.testFresh();
            }
        }
        return true;
    }

    public boolean testDark() {
        Log.i(TAG, "testDark");
        if (FingerprintHelper.isSupportUffSystem()) {//uff process
            if (!mCmdCasesReady) {
                Log.e(TAG, "cali_flow is not ready");
                return false;
            }
            // The new flow has one more case ahead of the dark step, so the dark case sits one
            // position later than in the old flow.
            if (mFingerprintCalibrateCmdCases.isNewCaliFlow()) {
                mCurrentFingerprintCalibrateCmdCase = mFingerprintCalibrateCmdCases.getThirdCmdCase();
            } else {
                mCurrentFingerprintCalibrateCmdCase = mFingerprintCalibrateCmdCases.getSecondCmdCase();
            }
            Log.i(TAG, "satrtCmdCase:" + mCurrentFingerprintCalibrateCmdCase);
            startCmdCase(mCurrentFingerprintCalibrateCmdCase);
        } else {
            if (mFingerprintCalibrateTask != null) {
                mFingerprintCalibrateTask.testDark();
            }
        }
        return true;
    }

    public boolean testChart() {
        Log.i(TAG, "testChart");
        // Read before the UFF check and used with indexOf, so on the UFF path the id must not be
        // null.
        String fpId = FingerprintHelper.getFingerprintId();
        if (FingerprintHelper.isSupportUffSystem()) {//uff process
            if (!mCmdCasesReady) {
                Log.e(TAG, "cali_flow is not ready");
                return false;
            }
            // G7 sensors use the case one position later than other sensors in both flows; for
            // example, in the new flow G7 takes the fifth case and other sensors the fourth.
            if (fpId.indexOf("_G7") >= 0) {
                if (mFingerprintCalibrateCmdCases.isNewCaliFlow()) {
                    mCurrentFingerprintCalibrateCmdCase = mFingerprintCalibrateCmdCases.getFifthCmdCase();
                } else {
                    mCurrentFingerprintCalibrateCmdCase = mFingerprintCalibrateCmdCases.getFourthCmdCase();
                }
                Log.i(TAG, "G7satrtCmdCase:" + mCurrentFingerprintCalibrateCmdCase);
            } else {
                if (mFingerprintCalibrateCmdCases.isNewCaliFlow()) {
                    mCurrentFingerprintCalibrateCmdCase = mFingerprintCalibrateCmdCases.getFourthCmdCase();
                } else {
                    mCurrentFingerprintCalibrateCmdCase = mFingerprintCalibrateCmdCases.getThirdCmdCase();
                }
            }
            Log.i(TAG, "satrtCmdCase:" + mCurrentFingerprintCalibrateCmdCase);
            startCmdCase(mCurrentFingerprintCalibrateCmdCase);
        } else {
            if (mFingerprintCalibrateTask != null) {
                mFingerprintCalibrateTask.testChart();
            }
        }
        return true;
    }

    /**
     * Starts the first case whenever the list is ready, with no UFF check; unlike testFresh it
     * returns whether the case list was ready.
     */
    public boolean testBGE() {
        Log.d(TAG, "Ultrasonic Fingerprint BEG test");
        if (mCmdCasesReady) {
            if (mOplusFingerprintManager != null) {
                FingerprintHelper.registerFingerprintCmdCallback(mOplusFingerprintManager, mFingerprintCommandCallback);
            }
            mCurrentFingerprintCalibrateCmdCase = mFingerprintCalibrateCmdCases.getFistCmdCase();
            Log.i(TAG, "satrtCmdCase:" + mCurrentFingerprintCalibrateCmdCase);
            startCmdCase(mCurrentFingerprintCalibrateCmdCase);
            return true;
        } else {
            Log.e(TAG, "cali_flow is not ready");
            return false;
        }
    }

    public boolean testSNR() {
        Log.d(TAG, "Ultrasonic Fingerprint SNR test");
        if (mCmdCasesReady) {
            // Always takes the third case, whatever isNewCaliFlow says.
            mCurrentFingerprintCalibrateCmdCase = mFingerprintCalibrateCmdCases.getThirdCmdCase();
            Log.i(TAG, "satrtCmdCase:" + mCurrentFingerprintCalibrateCmdCase);
            startCmdCase(mCurrentFingerprintCalibrateCmdCase);
            return true;
        } else {
            Log.e(TAG, "cali_flow is not ready");
            return false;
        }
    }

    /**
     * With the list ready, step 0 restarts from the first case and any other value moves one case
     * on from the current one. Without it, steps 0 to 2 fall back to the test methods, which on
     * the UFF path return false at once, so only the sensor-task path makes progress there.
     */
    public void startNext(int currentStep) {
        Log.i(TAG, "startNext enter");
        if (mCmdCasesReady) {
            Log.d(TAG, "cmdcase is ready!");
            if (currentStep == 0) {//start fresh calibration
                mCurrentFingerprintCalibrateCmdCase = mFingerprintCalibrateCmdCases.getFistCmdCase();
            } else {
                mCurrentFingerprintCalibrateCmdCase = mCurrentFingerprintCalibrateCmdCase.getNext();
            }
            Log.i(TAG, "satrtCmdCase:" + mCurrentFingerprintCalibrateCmdCase);
            startCmdCase(mCurrentFingerprintCalibrateCmdCase);
        } else {
            Log.d(TAG, "cmdcase is not ready!");
            switch (currentStep) {
                case 0:
                    testFresh();//fresh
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
    }

    /**
     * Sends one case. The icon for the case is shown through the UI looper, and the command is
     * sent on the calling thread. Nothing happens without a command instance, that is off the UFF
     * path, or with a null case, such as one past the end of the list.
     */
    private void startCmdCase(final FingerprintCalibrateCmdCase cmdCase) {
        if (mFingerprintCmdInstance != null && cmdCase != null) {
            notifyCalibrationInfo("begin " + cmdCase.getDec());
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mFingerprintIconManager != null) {
                        mFingerprintIconManager.show(true, cmdCase.getIconType(), cmdCase.getmIconNumber());
                    }
                }
            });

            // delay before the circle black box cmd, and before the chart cmd on G7 sensors
            if (cmdCase.getCmd() == FINGERPRINT_FACTORY_CALI_BLACK_LOCATION_CIRCLE
                    || (cmdCase.getCmd() == FINGERPRINT_FACTORY_CALI_CHART_TEST
                    && FingerprintHelper.getFingerprintId().indexOf("_G7") >= 0)) {
                Log.v(TAG, "add delay before sending circle calibration cmd");
                try {
                    // Blocks the calling thread for 200 ms; an interrupt only cuts the pause short
                    // and the command is still sent.
                    Thread.sleep(DELAY_CHECK);//sleep 0.2s
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }


            mFingerprintCmdInstance.action(cmdCase); // Send cmd
        }
    }

    /**
     * Sends command 1017 on the sub looper with no start delay and a 5000 ms timeout; its reply
     * arrives as GET_CNDCSAES_INFO in handleMessageModule.
     */
    private void startGetCmdCasesInfo() {
        if (mOplusFingerprintManager != null && mFingerprintCmdCallback != null) {
            mFingerprintCmdInstance = new FingerprintCmdInstance(mOplusFingerprintManager,
                    mSubLooper, GET_CNDCSAES_INFO, 0L,
                    (long) TIMEOUT_OPTICAL_FINGERPRINT_COMMAND_MILLIS,
                    mFingerprintCmdCallback,
                    "GetCmdCasesInfo");
            mFingerprintCmdInstance.action();
        }
    }

    /**
     * Reports the raw reply and then acts only if its id matches the current case, so a late reply
     * from an earlier case is shown but changes nothing. On a match the pending command is marked
     * handled. Then err 0 with checkFinish at or below 0 chains to the next case with no caller
     * involvement, and anything else reports the step through onNextStepDone.
     */
    private void handleCalibrationCmd(String result, int cmdId) {
        int err = praseRet(result);
        int currentCmdId = mCurrentFingerprintCalibrateCmdCase.getCmd();
        String info = mCurrentFingerprintCalibrateCmdCase.getDec() +
                " finished ! err = " + err;
        notifyCalibrationInfo(result);
        Log.i(TAG, "cmdid" + cmdId + "currentCmdId" + currentCmdId);
        if (cmdId == currentCmdId) {
            if (mFingerprintCmdInstance != null) {
                mFingerprintCmdInstance.handled();///set cmd handled
            }
            notifyCalibrationInfo(info);
            if (mFingerprintCalibrateCallback != null) {
                int check = mCurrentFingerprintCalibrateCmdCase.checkFinish();
                if (err == 0 && check <= 0) {
                    startNext(1);
                } else {
                    // The success flag is simply err equal to 0; check tells getStepDec whether to
                    // ask for the next step or a reboot.
                    mFingerprintCalibrateCallback.onNextStepDone(!(err != 0), check, getStepDec(err, check));
                    Log.i(TAG, "deinit" + "mFingerprintCalibrateTask:" + mFingerprintCalibrateTask);
                }
            }
        }
    }

    /**
     * Records the failing command and code, reports failures through onCmdHandleFailed and always
     * runs deinit, which ends the run. For err 0 nothing is reported but the run still ends.
     */
    private void updateResult(int err, int cmdId) {
        updateCalibrationInfo("ErrorCmd", Integer.toString(cmdId));
        updateCalibrationInfo("ErrorCode", Integer.toString(err));
        if (mFingerprintCalibrateCallback != null) {
            if (err != 0) {
                mFingerprintCalibrateCallback.onCmdHandleFailed(cmdId, err, getStepDec(err, 0));
            }
        }
        deinit();
    }


    /**
     * Routes every HAL reply by command id, and praseRet is applied to all of them up front.
     * Calibration cases first hand the code to the caller, then advance or report through
     * handleCalibrationCmd, and on a nonzero code end the run through updateResult. Several
     * branches call mFingerprintCalibrateCallback without a null check, so a callback must be set
     * before calibration starts.
     */
    private void handleMessageModule(int cmd, String result) {
        Log.i(TAG, "handleMessageModule result = " + result + "cmdid = " + cmd);
        String fpId = FingerprintHelper.getFingerprintId();
        int ret = praseRet(result);
        switch (cmd) {
            case GET_CNDCSAES_INFO:
                Log.i(TAG, "GET_CNDCSAES_INFO");
                initCmdcases(result);
                // Marks the 1017 request handled only after the list is built, so its timeout path
                // is not taken for a reply that arrived.
                if (mFingerprintCmdInstance != null) {
                    mFingerprintCmdInstance.handled();///set cmd handled
                }
                break;
            case FINGERPRINT_FACTORY_MESSAGE_DISPLAY:
                Log.i(TAG, "send_message_to_disaplay, result:  " + result);
                // Display messages do not advance the flow; prase only collects values and a
                // FAIL_REASON for later error text.
                prase(result);
                notifyCalibrationInfo(result);
                break;
            case FINGERPRINT_FACTORY_QTY_TEST:
            case FINGERPRINT_FACTORY_GET_ALGO_INFO:
            case FINGERPRINT_FACTORY_GET_SENSOR_QRCODE:
            case FINGERPRINT_FACTORY_AGING_TEST:
            case FINGERPRINT_FACTORY_CALI_COMPAT_TEST:
                handleCalibrationCmd(result, cmd);
                if (ret != 0) {
                    updateResult(ret, cmd);
                }
                break;
            case FINGERPRINT_FACTORY_CALI_FLESH_BOX_TEST://fresh begin
                mFingerprintCalibrateCallback.onFreshCaliDone(ret);
                handleCalibrationCmd(result, cmd);
                if (ret != 0) {
                    updateResult(ret, cmd);
                }
                break;
            case FINGERPRINT_FACTORY_CALI_BLACK_BOX_TEST://dark begin
                // G7 sensors do not report the dark result here.
                if (fpId.indexOf("_G7") < 0) {
                    mFingerprintCalibrateCallback.onDarkCaliDone(ret);
                }
                handleCalibrationCmd(result, cmd);
                if (ret != 0) {
                    updateResult(ret, cmd);
                }
                break;
            case FINGERPRINT_FACTORY_CALI_CHART_TEST://chart begin
                // In the old flow the chart case is the last step, so a zero result ends the run
                // here. In the new flow a zero result continues to the verify case, and only an
                // error goes through updateResult.
                if (!mFingerprintCalibrateCmdCases.isNewCaliFlow()) {
                    mFingerprintCalibrateCallback.onChartCaliDone(ret, caliPara);
                }
                handleCalibrationCmd(result, cmd);
                if (ret == 0 && !mFingerprintCalibrateCmdCases.isNewCaliFlow()) {
                    deinit();////////cali flow end
                } else if (ret != 0) {
                    updateResult(ret, cmd);
                }
                break;
            case FINGERPRINT_FACTORY_CALI_BLACK_LOCATION_CIRCLE://dark begin
                mFingerprintCalibrateCallback.onDarkCaliDone(ret);
                handleCalibrationCmd(result, cmd);
                if (ret != 0) {
                    updateResult(ret, cmd);
                }
                break;
            case FINGERPRINT_FACTORY_CALI_CHART_LOCATION_CIRCLE:
                handleCalibrationCmd(result, cmd);
                if (ret != 0) {
                    updateResult(ret, cmd);
                }
                break;
            case FINGERPRINT_FACTORY_CALI_BGE_TEST://BGE calibrate test
                mFingerprintCalibrateCallback.onBGECaliDone(ret);
                handleCalibrationCmd(result, cmd);
                if (ret != 0) {
                    updateResult(ret, cmd);
                }
                break;
            case FINGERPRINT_FACTORY_CALI_VERIFY_TEST:
                // The verify case is the last step of the new flow: it reports the chart result
                // with caliPara, and success ends the run through deinit.
                mFingerprintCalibrateCallback.onChartCaliDone(ret, caliPara);
                handleCalibrationCmd(result, cmd);
                if (ret == 0) {
                    deinit();////////cali flow end
                } else {
                    updateResult(ret, cmd);
                }
                break;
            case FINGERPRINT_FACTORY_CALI_SNR_TEST://SNR calibrate test
                mFingerprintCalibrateCallback.onSNRCaliDone(ret);
                handleCalibrationCmd(result, cmd);
                if (ret != 0) {
                    updateResult(ret, cmd);
                }
                break;
            case FINGERPRINT_FACTORY_AUTO_TEST:
                Log.d(FingerprintCalibrateCommonTask.TAG, "GET_AUTO_TEST_RESULT");
                synchronized (mLock) {
                    mautoTestResult = false;
                    // Expects the first segment to hold "key:N"; for "result:0;..." N is 0 and the
                    // verdict becomes true. notifyAll wakes every waiter, not only autoTest.
                    String[] value = result.split(";");
                    String temp = value[0].split(":")[1];
                    if (Integer.valueOf(temp) == 0) {
                        mautoTestResult = true;
                    }
                    mLock.notifyAll();
                }
                break;
            default:
                break;
        }

    }

}
