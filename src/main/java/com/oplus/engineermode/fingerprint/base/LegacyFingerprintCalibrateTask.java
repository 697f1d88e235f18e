/*
 * Runs an optical fingerprint calibration session by sending numbered commands through
 * FingerprintCmdInstance objects and reacting to their results. init stores the caller's callback,
 * starts a fresh result list and posts the icon view onto the UI thread. The test methods start
 * commands only after that view is attached. Results arrive through a reflection proxy, are parsed
 * into an integer-keyed map and go to handleMessageModule, which reports them and either chains
 * the next command or records the error and calls deinit. deinit cancels the active command, sends
 * a finish command, unregisters, writes the collected rows to CSV and removes the view.
 */
package com.oplus.engineermode.fingerprint.base;

import android.content.Context;
import android.hardware.fingerprint.OplusFingerprintManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.oplus.engineermode.R;
import com.oplus.engineermode.utils.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class LegacyFingerprintCalibrateTask implements FingerprintCalibrateTask {
    private static final String TAG = "LegacyFingerprintCalibrateTask";

    /**
     * Timeouts passed to FingerprintCmdInstance in initTest; the 500 ms value is used only as the
     * delay argument of CMD_TEST1.
     */
    private static final int TIMEOUT_OPTICAL_FINGERPRINT_CALIBRATION_MILLIS = 5000;
    private static final int TIMEOUT_OPTICAL_FINGERPRINT_OPERATION_DELAY_MILLIS = 500;
    private static final int TIMEOUT_OPTICAL_FINGERPRINT_TEST_MILLIS = 10000;

    private Context mContext;
    private Handler mUIHandler;
    private Looper mSubLooper;

    private OplusFingerprintManager mFingerprintManager;
    private FingerprintIconManager mFingerprintIconManager;

    /**
     * Built once by the constructor with ids 0, 1, 2, 3, 257 and 272; these ids are the cmdId
     * values that handleMessageModule and continueTest switch on.
     */
    private FingerprintCmdInstance CMD_TEST0;
    private FingerprintCmdInstance CMD_TEST1;
    private FingerprintCmdInstance CMD_TEST2;
    private FingerprintCmdInstance CMD_TEST3;
    private FingerprintCmdInstance CMD_FAKE_FINGER_TEST_1;
    private FingerprintCmdInstance CMD_FAKE_FINGER_TEST_FINISH;

    /**
     * Set and cleared by the icon view's attach listener; testFresh, testDark and testChart refuse
     * to start while it is false.
     */
    private boolean mViewAttachedToWindow;
    private FingerprintCalibrateCallback mFingerprintCalibrateCallback;
    /**
     * The command most recently started by startTest: it is marked handled on any response,
     * cancelled in deinit, and its description is used in progress messages.
     */
    private FingerprintCmdInstance mCurrentCmd;
    /**
     * Replaced by a new list on each init; rows are added only on failure and are written to CSV
     * in deinit. While it is null, updateCalibrationInfo drops entries.
     */
    private List<CalibrationResultSet> mCalibrationInfo;

    /**
     * Handles a command that got no response in time. For example, CMD_TEST1 produces "timeout:
     * wait for cmd[1:CMD_TEST1-5000 ms] ". When a callback is set, it then records error code 96
     * and ends the session.
     */
    private FingerprintCmdInstance.FingerprintCmdCallback mFingerprintCmdCallback =
            new FingerprintCmdInstance.FingerprintCmdCallback() {
                @Override
                public void onCmdHandleTimeout(int cmdId, String cmdDescription, long timeout) {
                    if (mFingerprintCalibrateCallback != null) {
                        mFingerprintCalibrateCallback.onCmdHandleTimeout(cmdId, cmdDescription);
                    }
                    notifyCalibrationInfo(String.format(Locale.US, "timeout: wait for cmd[%d:%s-%d ms] ", cmdId, cmdDescription, timeout));

                    if (mFingerprintCalibrateCallback != null) {
                        updateCalibrationInfo("ErrorCmd", Integer.toString(cmdId));
                        // 96 is 0x60, which matches the errorcode_0x60 message passed with it.
                        updateCalibrationInfo("ErrorCode", Integer.toString(96));
                        mFingerprintCalibrateCallback.onCmdHandleFailed(cmdId, 96, mContext.getString(R.string.errorcode_0x60));
                        deinit();
                    }
                }
            };

    /**
     * Proxy handler for the fingerprint command callback. Only onFingerprintCmd is acted on, with
     * argument 0 as the command id and argument 1 as the raw result bytes. Every method returns
     * null.
     */
    private InvocationHandler mFingerprintCommandCallback = new InvocationHandler() {

        @Override
        public Object invoke(Object object, Method method, Object[] objects) throws Throwable {
            if ("onFingerprintCmd".equals(method.getName())) {
                int cmdId = (int) objects[0];
                byte[] result = (byte[]) objects[1];
                HashMap<Integer, Object> content = ShenzhenTestResultParser.parse(result);

                Log.e(TAG, "onFingerprintCmd cmdId: " + cmdId);
                handleMessageModule(cmdId, content);
            }
            return null;
        }
    };

    private void handleMessageModule(int cmdId, HashMap<Integer, Object> content) {
        // If key 100 is absent, result stays -1, which takes the failure branch below and is
        // reported as "ffffffff".
        int result = -1;
        // key 100 holds the command result code
        if (content.containsKey(Integer.valueOf(100))) {
            result = (int) content.get(100);
        }
        Log.e(TAG, "errorCode: " + result);

        if (mCurrentCmd != null) {
            // Marks whichever command was started last as handled, regardless of which cmdId this
            // response carries.
            mCurrentCmd.handled();
        }

        switch (cmdId) {
            case 1:
                Log.i(TAG, "handleMessageModule CMD_TEST1");
                if (mFingerprintCalibrateCallback != null) {
                    mFingerprintCalibrateCallback.onFreshCaliDone(result);
                }
                break;
            case 2:
                Log.i(TAG, "handleMessageModule CMD_TEST2");
                break;
            case 3:
                Log.i(TAG, "handleMessageModule CMD_TEST3");
                if (mFingerprintCalibrateCallback != null) {
                    mFingerprintCalibrateCallback.onDarkCaliDone(result);
                }
                break;
            case 257:
                Log.i(TAG, "handleMessageModule CMD_FAKE_FINGER_TEST_1");
                // The chart values are read from keys 101, 102 and 103 and are passed on in that
                // order.
                int dataA = (int) content.get(Integer.valueOf(101));
                int dataB = (int) content.get(Integer.valueOf(102));
                int dataC = (int) content.get(Integer.valueOf(103));
                int[] data = new int[]{dataA, dataB, dataC};

                Log.d(TAG, "result = " + (result == 0) + ", value1: " + data[0]
                        + "value2: " + data[1] + "value3: " + data[2]);
                if (mFingerprintCalibrateCallback != null) {
                    mFingerprintCalibrateCallback.onChartCaliDone(result, data);
                }
                break;
            default:
                break;
        }

        // Only 0 counts as success: a success message is logged and the sequence advances. Any
        // other code adds ErrorCmd and ErrorCode rows, reports the code in hex (26 becomes "1a")
        // and ends the session.
        if (result == 0) {
            if (mCurrentCmd != null) {
                notifyCalibrationInfo(String.format(Locale.US, "%s %s", mCurrentCmd.getCmdDescription(), mContext.getString(R.string.spmt_desc_success)));
            }
            continueTest(cmdId);
        } else {
            updateCalibrationInfo("ErrorCmd", Integer.toString(cmdId));
            updateCalibrationInfo("ErrorCode", Integer.toString(result));

            if (mCurrentCmd != null) {
                notifyCalibrationInfo(String.format(Locale.US, "%s %s", mCurrentCmd.getCmdDescription(), mContext.getString(R.string.spmt_desc_failed)));
            }

            if (mFingerprintCalibrateCallback != null) {
                mFingerprintCalibrateCallback.onCmdHandleFailed(cmdId, result, Integer.toHexString(result));
            }
            deinit();
        }
    }

    /**
     * Only command 2 chains to another command, CMD_TEST3. Command 257 ends the session, while
     * commands 1 and 3 leave the next step to the caller.
     */
    private void continueTest(int cmdId) {
        Log.e(TAG, "continueTest cmdId: " + cmdId);
        switch (cmdId) {
            case 1:
                Log.i(TAG, "continueTest CMD_TEST1");
                break;
            case 2:
                Log.i(TAG, "continueTest CMD_TEST2");
                startTest(CMD_TEST3);
                break;
            case 3:
                Log.i(TAG, "continueTest CMD_TEST3");
                break;
            case 257:
                Log.i(TAG, "continueTest CMD_FAKE_FINGER_TEST_1");
                deinit();
                break;
            default:
                break;
        }
    }

    /**
     * Entries with a null key or value are ignored, so each call adds at most one row.
     */
    private void updateCalibrationInfo(String key, String value) {
        Log.i(TAG, "updateCalibrationInfo key = " + key + ", value = " + value);
        if (key != null && value != null && mCalibrationInfo != null) {
            CalibrationResultSet ret = new CalibrationResultSet(key, value);
            mCalibrationInfo.add(ret);
        }
    }

    /**
     * Prefixes the message with the wall-clock time. The kk pattern gives hours 1 to 24, so a line
     * looks like "14:03:07 042_CMD_TEST3 ...".
     */
    private void notifyCalibrationInfo(String info) {
        if (!TextUtils.isEmpty(info) && mFingerprintCalibrateCallback != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("kk:mm:ss SSS", Locale.US);
            mFingerprintCalibrateCallback.onCaliInfoUpdate(String.format(Locale.US, "%s_%s", dateFormat.format(System.currentTimeMillis()), info));
        }
    }

    /**
     * A null command is ignored. The command is started before it becomes mCurrentCmd.
     */
    private void startTest(FingerprintCmdInstance cmd) {
        if (cmd != null) {
            cmd.action();
            mCurrentCmd = cmd;
        }
    }

    /**
     * CMD_TEST0 and CMD_FAKE_FINGER_TEST_FINISH get zero delay and zero timeout. The calibration
     * commands wait up to 5000 ms, and the fake-finger test waits up to 10000 ms.
     */
    private void initTest() {
        CMD_TEST0 = new FingerprintCmdInstance(mFingerprintManager, mSubLooper,
                0, 0L, 0L, mFingerprintCmdCallback, "CMD_TEST0");
        CMD_TEST1 = new FingerprintCmdInstance(mFingerprintManager, mSubLooper,
                1, TIMEOUT_OPTICAL_FINGERPRINT_OPERATION_DELAY_MILLIS, TIMEOUT_OPTICAL_FINGERPRINT_CALIBRATION_MILLIS, mFingerprintCmdCallback, "CMD_TEST1");
        CMD_TEST2 = new FingerprintCmdInstance(mFingerprintManager, mSubLooper,
                2, 0L, TIMEOUT_OPTICAL_FINGERPRINT_CALIBRATION_MILLIS, mFingerprintCmdCallback, "CMD_TEST2");
        CMD_TEST3 = new FingerprintCmdInstance(mFingerprintManager, mSubLooper,
                3, 0L, TIMEOUT_OPTICAL_FINGERPRINT_CALIBRATION_MILLIS, mFingerprintCmdCallback, "CMD_TEST3");
        CMD_FAKE_FINGER_TEST_1 = new FingerprintCmdInstance(mFingerprintManager, mSubLooper,
                257, 0L, TIMEOUT_OPTICAL_FINGERPRINT_TEST_MILLIS, mFingerprintCmdCallback, "CMD_FAKE_FINGER_TEST_1");
        CMD_FAKE_FINGER_TEST_FINISH = new FingerprintCmdInstance(mFingerprintManager, mSubLooper,
                272, 0L, 0L, mFingerprintCmdCallback, "CMD_FAKE_FINGER_TEST_FINISH");
    }

    /**
     * Builds every command here, bound to subLooper and this manager instance. uiLooper is used
     * only for posting view work.
     */
    public LegacyFingerprintCalibrateTask(Context context, Looper uiLooper, Looper subLooper) {
        mContext = context;
        mUIHandler = new Handler(uiLooper);
        mSubLooper = subLooper;
        mFingerprintManager = new OplusFingerprintManager(mContext);
        initTest();
    }

    /**
     * The view is added asynchronously on the UI thread, so mViewAttachedToWindow stays false
     * until the attach callback runs, and the test methods return false until then.
     */
    @Override
    public void init(FingerprintCalibrateCallback callback, boolean isCalibrationFullScreen) {
        mFingerprintCalibrateCallback = callback;
        mCalibrationInfo = new ArrayList<>();
        mFingerprintIconManager = new FingerprintIconManager(mContext,
                new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View view) {
                        mViewAttachedToWindow = true;
                        if (mFingerprintCalibrateCallback != null) {
                            mFingerprintCalibrateCallback.onViewAttachedToWindow();
                        }
                    }

                    @Override
                    public void onViewDetachedFromWindow(View view) {
                        mViewAttachedToWindow = false;
                        if (mFingerprintCalibrateCallback != null) {
                            mFingerprintCalibrateCallback.onViewDetachedFromWindow();
                        }
                    }
                });
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mFingerprintIconManager != null) {
                    mFingerprintIconManager.addView(isCalibrationFullScreen);
                }
            }
        });
    }

    /**
     * Runs after failures, after a timeout and after command 257 succeeds. The finish command
     * becomes mCurrentCmd before the callback is unregistered, and the info cancel uses type -1.
     */
    @Override
    public void deinit() {
        if (mCurrentCmd != null) {
            mCurrentCmd.cancel();
        }

        startTest(CMD_FAKE_FINGER_TEST_FINISH);

        if (mFingerprintManager != null) {
            FingerprintHelper.cancelGetEngineeringInfo(mFingerprintManager, -1);
            FingerprintHelper.unregisterFingerprintCmdCallback(mFingerprintManager);
        }

        FingerprintHelper.saveCalibrationResultToCsv(mCalibrationInfo);

        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mFingerprintIconManager != null) {
                    mFingerprintIconManager.removeView();
                }
            }
        });
    }

    /**
     * No SOP text is provided for any channel.
     */
    @Override
    public String getCalibrationSop(int channel) {
        return null;
    }

    /**
     * testFresh is the only method that registers the command callback, and it does so even when
     * the view is not attached. It sends CMD_TEST0 and then CMD_TEST1, so mCurrentCmd ends as
     * CMD_TEST1.
     */
    @Override
    public boolean testFresh() {
        if (mFingerprintManager != null) {
            FingerprintHelper.registerFingerprintCmdCallback(mFingerprintManager, mFingerprintCommandCallback);
        }

        if (mViewAttachedToWindow) {
            startTest(CMD_TEST0);
            startTest(CMD_TEST1);
            return true;
        }
        return false;
    }

    /**
     * Starts CMD_TEST2. If that succeeds, continueTest sends CMD_TEST3, whose result reaches
     * onDarkCaliDone. Results arrive only while the callback registered by testFresh is still in
     * place.
     */
    @Override
    public boolean testDark() {
        if (mViewAttachedToWindow) {
            startTest(CMD_TEST2);
            return true;
        }
        return false;
    }

    /**
     * Command 257's values go to onChartCaliDone, and the session is then ended by deinit whether
     * the command passes or fails.
     */
    @Override
    public boolean testChart() {
        if (mViewAttachedToWindow) {
            startTest(CMD_FAKE_FINGER_TEST_1);
            return true;
        }
        return false;
    }
}
