/*
 * Runs a staged calibration and self-test of an optical fingerprint sensor by sending numbered
 * commands through OplusFingerprintManager and choosing the next command from each reply. Commands
 * are prebuilt FingerprintCmdInstance objects bound to a sub looper. Replies arrive through a
 * reflective InvocationHandler that testFresh registers; each raw reply is parsed into a key/value
 * map and passed to handleMessageModule, which records values and then either advances the
 * sequence in continueTest or fails the session. Measured values build up in two parallel
 * key/value lists, and deinit writes them to CSV, ends the session and removes the overlay. init
 * must come first, because it creates the result lists and the icon view, and the test entry
 * points return false until that view is attached.
 */
package com.oplus.engineermode.fingerprint.base.goodixg5;

import android.content.Context;
import android.hardware.fingerprint.OplusFingerprintManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.oplus.engineermode.R;
import com.oplus.engineermode.fingerprint.base.CalibrationResultSet;
import com.oplus.engineermode.fingerprint.base.FingerprintCalibrateCallback;
import com.oplus.engineermode.fingerprint.base.FingerprintCalibrateTask;
import com.oplus.engineermode.fingerprint.base.FingerprintHelper;
import com.oplus.engineermode.fingerprint.base.TestResultParser;
import com.oplus.engineermode.utils.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements FingerprintCalibrateTask as a chain of three stages (fresh, dark, chart); each public
 * entry point starts a chain that continueTest then drives one reply at a time, and mCurrentCmd
 * tracks the most recently started command.
 */
public class GoodixG5FingerprintCalibrateTask implements FingerprintCalibrateTask {

    private static final String TAG = "GoodixG5FingerprintCalibrateTask";
    /**
     * Passed as the timeout argument of every command built in initTest except TEST_FINISH, which
     * gets 0; despite the MSG_ prefix it is never used as a message id here.
     */
    private static final int MSG_OPTICAL_FINGERPRINT_COMMAND_TIMEOUT = 20000;

    private Context mContext;
    /**
     * Every FingerprintCmdInstance is built with this looper, so it must be set before initTest
     * runs in the constructor.
     */
    private Looper mSubLooper;
    /**
     * Icon view work is posted through this handler to the UI looper rather than called directly
     * from the reply or timeout paths.
     */
    private Handler mUIHandler;

    private OplusFingerprintManager mOplusFingerprintManager;

    /**
     * Maps numeric error codes to display text for getErrorDes; codes with no entry fall back to a
     * hex string plus a generic message.
     */
    private SparseArray<String> mErrorCode;
    /**
     * Maps a subset of error codes to operator guidance returned by getCalibrationSop; any other
     * code gets the generic "other" text.
     */
    private SparseArray<String> mSOPList;
    /**
     * Maps result-map tokens to item names, which become both the prefix of progress messages and
     * the prefix of CSV keys.
     */
    private SparseArray<String> mItemDesc;
    /**
     * Keys and values are parallel lists: index i in one belongs with index i in the other.
     * updateCalibrationInfo keeps them the same length, and deinit pairs them back up by index.
     */
    private List<String> mCalibrationKey;
    /**
     * Null until init, so updateCalibrationInfo drops any value recorded before init is called.
     */
    private List<String> mCalibrationValue;
    private FingerprintCalibrateCallback mFingerprintCalibrateCallback;
    private FingerprintIconManager mFingerprintIconManager;

    /**
     * Marked handled on each reply, cancelled by deinit, and its description is used in the
     * success and failure progress lines; it stays null until the first startTest.
     */
    private FingerprintCmdInstance mCurrentCmd;

    /**
     * Flipped by the attach listener installed in init; testFresh, testDark and testChart refuse
     * to start while it is false.
     */
    private boolean mViewAttachedToWindow;
    /**
     * True only for the exact platform string "_G5AREA"; it makes printPerfResult expect four
     * sensor values per item instead of one, and it is passed on to the icon manager.
     */
    private boolean mIsAreaFp;
    /**
     * Chosen by platform suffix; when true, testChart starts with CIRCLE_CHART_COLLECT instead of
     * CHART_COLLECT, and two of the icon updates in continueTest are skipped.
     */
    private boolean mIsOpticalTypeSeven;

    /**
     * Serves as the target of a reflective proxy registered in testFresh. Only a call named
     * onFingerprintCmd has any effect: args[0] is read as the command id and args[1] as the raw
     * reply bytes. Every call returns null, so any proxied method with a primitive return type
     * would need a different return value.
     */
    private final InvocationHandler mFingerprintCommandCallback = new InvocationHandler() {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if ("onFingerprintCmd".equals(method.getName())) {
                int cmd = (Integer) args[0];
                // The parsed map holds the error code, the operation number and any measured
                // items, each under its own integer token. It drives both the result recording and
                // the choice of the next step.
                HashMap<Integer, Object> result = TestResultParserGoodixG5.parse((byte[]) args[1]);
                Log.e(TAG, "onFingerprintCmd cmdId: " + cmd);
                handleMessageModule(cmd, result);
            }
            return null;
        }
    };

    /**
     * Each command is built once in initTest and reused. startTest runs one and remembers it in
     * mCurrentCmd. Steps of command 11 differ only by the operation number they carry, and
     * continueTest switches on that number.
     */
    private FingerprintCmdInstance GET_SENSOR_ID;
    private FingerprintCmdInstance SPITEST;
    private FingerprintCmdInstance RSTTEST;
    private FingerprintCmdInstance OPTTEST;
    private FingerprintCmdInstance CALC_GAIN_COLLECT;
    private FingerprintCmdInstance CALC_GAIN;
    private FingerprintCmdInstance CALC_GAIN_ONE_COLLECT;
    private FingerprintCmdInstance CALC_GAIN_TWO;
    private FingerprintCmdInstance CALC_GAIN_TWO_COLLECT;
    private FingerprintCmdInstance CALC_GAIN_TWO_LIGHT_MEAN;
    private FingerprintCmdInstance H_FRESH;
    private FingerprintCmdInstance M_FRESH;
    private FingerprintCmdInstance L_FRESH;
    private FingerprintCmdInstance DARK_BASE;
    private FingerprintCmdInstance L_DARK;
    private FingerprintCmdInstance M_DARK;
    private FingerprintCmdInstance H_DARK;
    private FingerprintCmdInstance CIRCLE_COLLECT;
    private FingerprintCmdInstance CIRCLE_CHART_COLLECT;
    private FingerprintCmdInstance CHART_COLLECT;
    private FingerprintCmdInstance GET_KB;
    private FingerprintCmdInstance CALC_PERFORMANCE;
    /**
     * Sent by deinit to close the session; it is built with a timeout argument of 0, unlike the
     * other commands.
     */
    private FingerprintCmdInstance TEST_FINISH;

    /**
     * Timeout path shared by all commands. It reports the timeout, posts a progress line, records
     * ErrorCmd, ErrorCode and ErrorOperation, reports a failure and tears the session down.
     * Everything after the progress line happens only if a callback has been set, so without a
     * callback no deinit runs on timeout.
     */
    private FingerprintCmdInstance.FingerprintCmdCallback mFingerprintCmdCallback =
            new FingerprintCmdInstance.FingerprintCmdCallback() {
        @Override
        public void onCmdHandleTimeout(int cmd, int operation, String cmdDes, long elapsedRealtime) {
            if (mFingerprintCalibrateCallback != null) {
                mFingerprintCalibrateCallback.onCmdHandleTimeout(cmd, cmdDes);
            }
            // Example: cmd 11 with description "Chart" and elapsedRealtime 20003 gives "timeout:
            // wait for cmd[11:Chart-20003 ms] ", which notifyCalibrationInfo then prefixes with
            // the time.
            notifyCalibrationInfo(String.format(Locale.US,
                    "timeout: wait for cmd[%d:%s-%d ms] ",
                    cmd, cmdDes, elapsedRealtime));

            if (mFingerprintCalibrateCallback != null) {
                updateCalibrationInfo("ErrorCmd", Integer.toString(cmd));
                // A timeout is recorded and reported under code 96, so getErrorDes(96) returns the
                // text registered for 96 in initErrorCode.
                updateCalibrationInfo("ErrorCode", Integer.toString(96));
                updateCalibrationInfo("ErrorOperation", Integer.toString(operation));
                mFingerprintCalibrateCallback.onCmdHandleFailed(cmd, 96,
                        getErrorDes(96));
                deinit();
            }
        }
    };

    /**
     * The order of calls matters: the manager and the sub looper must be set before initTest,
     * because every command captures them. platform must be non-null, since endsWith is called on
     * it; the equals check alone would accept null.
     */
    public GoodixG5FingerprintCalibrateTask(Context context, Looper uiLooper,
            Looper subLooper, String platform) {
        mContext = context;
        mUIHandler = new Handler(uiLooper);
        mSubLooper = subLooper;
        // Only an exact match sets area mode; a platform string that merely contains "_G5AREA"
        // leaves it false.
        mIsAreaFp = "_G5AREA".equals(platform);
        mIsOpticalTypeSeven = platform.endsWith("_G6_7.0") || platform.endsWith("_G7");

        mOplusFingerprintManager = new OplusFingerprintManager(mContext);
        initTest();
        initErrorCode();
        initItemDesc();
        initSOPList();
    }

    /**
     * Handles one parsed reply. The error code is read from token 6000 and the operation from
     * token 6007, and each defaults to -1 when its token is missing. After per-command recording,
     * an error code of 0 advances the sequence through continueTest; any other value, including
     * the -1 for a missing token, records the error, reports the failure and calls deinit.
     */
    private void handleMessageModule(int cmd, HashMap<Integer, Object> result) {
        int errCode = -1;
        int operation = -1;
        if (result.containsKey(6000)) {
            errCode = (Integer) result.get(6000);
        }
        if (result.containsKey(6007)) {
            operation = (Integer) result.get(6007);
        }
        Log.e(TAG, "errorCode: " + errCode + ", step: " + operation);

        if (mCurrentCmd != null) {
            // The current command is marked handled before dispatch, so the success or failure
            // branch below can start or cancel another command right away.
            mCurrentCmd.handled();
        }

        switch (cmd) {
            case 8:
                Log.e(TAG, "PRODUCT_TEST_CMD_SPI");
                break;
            case 9:
                Log.e(TAG, "PRODUCT_TEST_CMD_RESET_INTERRUPT_PIN");
                break;
            case 10:
                Log.e(TAG, "PRODUCT_TEST_CMD_OTP_FLASH");
                break;
            case 11:
                Log.e(TAG, "PRODUCT_TEST_CMD_PERFORMANCE_TESTING");
                // Performance items are recorded here, before the error code is checked, so their
                // values reach the CSV even when this reply reports a failure.
                printPerfResult(cmd, operation, result);
                break;
            // The chip id is recorded as lowercase hex with each byte masked by 255 so that
            // negative bytes print as two digits. Example: bytes {10, -13} give "0x0af3". If token
            // 6100 is missing, an empty ChipID is recorded.
            case 23:
                // Sensor id as hex string
                byte[] chipId = null;
                if (result.containsKey(6100)) {
                    chipId = (byte[]) result.get(6100);
                }
                StringBuilder chipIdBuilder = new StringBuilder();
                if (chipId != null) {
                    Log.i(TAG, "sensor id found : " + Arrays.toString(chipId));
                    chipIdBuilder.append("0x");
                    for (byte tempByte : chipId) {
                        String hexString = Integer.toHexString(255 & tempByte);
                        if (hexString.length() < 2) {
                            hexString = "0" + hexString;
                            chipIdBuilder.append(hexString);
                        } else {
                            chipIdBuilder.append(hexString);
                        }
                    }
                }
                updateCalibrationInfo("ChipID", chipIdBuilder.toString());
                break;
            default:
                break;
        }

        // Only an exact 0 counts as success. The description comes from mCurrentCmd, which is the
        // last command started, not one looked up from cmd.
        if (errCode == 0) {
            if (mCurrentCmd != null) {
                notifyCalibrationInfo(String.format(Locale.US,
                        "%s %s", mCurrentCmd.getCmdDescription(), mContext.getString(R.string.spmt_desc_success)));
            }
            continueTest(cmd, result);
        } else {
            // The three error keys overwrite any earlier values in place, so the CSV holds only
            // the latest failure.
            updateCalibrationInfo("ErrorCmd", Integer.toString(cmd));
            updateCalibrationInfo("ErrorCode", Integer.toString(errCode));
            updateCalibrationInfo("ErrorOperation", Integer.toString(operation));

            if (mCurrentCmd != null) {
                notifyCalibrationInfo(String.format(Locale.US, "%s %s",
                        mCurrentCmd.getCmdDescription(),
                        mContext.getString(R.string.spmt_desc_failed)));
            }

            if (mFingerprintCalibrateCallback != null) {
                mFingerprintCalibrateCallback.onCmdHandleFailed(cmd, errCode, getErrorDes(errCode));
            }
            // deinit here ends the whole session: it sends TEST_FINISH, unregisters the reply
            // callback and writes the CSV.
            deinit();
        }
    }

    /**
     * Chooses the next command from the reply of the previous one. The fresh chain runs 23 to 8 to
     * 9 to 10, then through command-11 operations 114, 115, 116, 117, 118, 119, 107 and 106, and
     * finishes at 105. The dark chain runs 101 to 102 to 103 to 104 and finishes at 108. The chart
     * chain runs (100) to 109 to 113 and finishes at 112. The case keys are the operation numbers
     * given to the commands in initTest.
     */
    private void continueTest(int cmdId, HashMap<Integer, Object> result) {
        int errCode = -1;
        int operation = -1;
        // errCode is reread here only so it can be passed to the stage-done callbacks;
        // continueTest is called only after it was found to be 0.
        if (result.containsKey(6000)) {
            errCode = (Integer) result.get(6000);
        }
        if (result.containsKey(6007)) {
            operation = (Integer) result.get(6007);
        }

        switch (cmdId) {
            case 8:
                // Commands 8, 9 and 10 carry no operation, so the top-level cmd id alone picks the
                // next step.
                startTest(RSTTEST);
                break;
            case 9:
                startTest(OPTTEST);
                break;
            case 10:
                startTest(CALC_GAIN_COLLECT);
                break;
            case 11:
            {
                Log.e(TAG, "PRODUCT_TEST_CMD_PERFORMANCE_TESTING");
                switch (operation) {
                    // Reached after CIRCLE_CHART_COLLECT. The circle view is refreshed unless
                    // mIsOpticalTypeSeven is set, and the icon is added 180 ms later.
                    // CHART_COLLECT is sent at once, without waiting for either posted action to
                    // run.
                    case 100:
                    {
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mFingerprintIconManager != null && !mIsOpticalTypeSeven) {
                                    mFingerprintIconManager.updateLocationCircleView();
                                }
                            }
                        });
                        mUIHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mFingerprintIconManager != null) {
                                    mFingerprintIconManager.addIconView();
                                }
                            }
                        }, 180);
                        startTest(CHART_COLLECT);
                        break;
                    }
                    case 101:
                        startTest(L_DARK);
                        break;
                    case 102:
                        startTest(M_DARK);
                        break;
                    case 103:
                        startTest(H_DARK);
                        break;
                    // After the last dark frame, the circle location is refreshed before the
                    // circle collect step is sent. The post only queues the refresh, so it may run
                    // after the command has gone out.
                    case 104:
                    {
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mFingerprintIconManager != null) {
                                    mFingerprintIconManager.updateLocationCircleView();
                                }
                            }
                        });
                        startTest(CIRCLE_COLLECT);
                        break;
                    }
                    // End of the fresh stage: no command is started, so the dark stage begins only
                    // when a caller invokes testDark.
                    case 105:
                    {
                        if (mFingerprintCalibrateCallback != null) {
                            mFingerprintCalibrateCallback.onFreshCaliDone(errCode);
                        }
                        break;
                    }
                    case 106:
                        startTest(L_FRESH);
                        break;
                    case 107:
                        startTest(M_FRESH);
                        break;
                    // End of the dark stage; no command follows until testChart is called. The
                    // icon view is re-added here except in type-seven mode.
                    case 108:
                    {
                        if (mFingerprintCalibrateCallback != null) {
                            mFingerprintCalibrateCallback.onDarkCaliDone(errCode);
                        }
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mFingerprintIconManager != null && !mIsOpticalTypeSeven) {
                                    mFingerprintIconManager.addIconView();
                                }
                            }
                        });
                        break;
                    }
                    case 109:
                        startTest(GET_KB);
                        break;
                    // Final step of the chart stage: no result object is passed, and deinit closes
                    // the whole session and saves the CSV.
                    case 112:
                    {
                        if (mFingerprintCalibrateCallback != null) {
                            mFingerprintCalibrateCallback.onChartCaliDone(errCode, null);
                        }
                        deinit();
                        break;
                    }
                    case 113:
                        startTest(CALC_PERFORMANCE);
                        break;
                    case 114:
                        startTest(CALC_GAIN);
                        break;
                    case 115:
                        startTest(CALC_GAIN_ONE_COLLECT);
                        break;
                    case 116:
                        startTest(CALC_GAIN_TWO);
                        break;
                    case 117:
                        startTest(CALC_GAIN_TWO_COLLECT);
                        break;
                    case 118:
                        startTest(CALC_GAIN_TWO_LIGHT_MEAN);
                        break;
                    case 119:
                        startTest(H_FRESH);
                        break;
                    default:
                        break;
                }
                break;
            }
            // The sensor id read is the first reply of the fresh chain; the SPI test follows it.
            case 23:
                startTest(SPITEST);
                break;
            default:
                break;
        }
    }

    /**
     * Update the value of a key in the cali result
     *
     * @param key   key in the cali result
     * @param value value to update
     */
    private void updateCalibrationInfo(String key, String value) {
        Log.i(TAG, "updateCalibrationInfo key = " + key + ", value = " + value);

        if (key == null || value == null) {
            return;
        }
        if (mCalibrationKey == null || mCalibrationValue == null) {
            return;
        }

        if (mCalibrationKey.contains(key)) {
            int index = mCalibrationKey.indexOf(key);
            mCalibrationValue.set(index, value);
        } else {
            mCalibrationKey.add(key);
            mCalibrationValue.add(value);
        }
    }

    /**
     * Prefixes each non-empty message with a timestamp and an underscore, for example "14:05:09
     * 123_SPI success". The pattern kk gives hours 1 to 24. Nothing is sent when there is no
     * callback.
     */
    private void notifyCalibrationInfo(String message) {
        if (!TextUtils.isEmpty(message) && mFingerprintCalibrateCallback != null) {
            String time = new SimpleDateFormat("kk:mm:ss SSS",
                    Locale.US).format(System.currentTimeMillis());
            mFingerprintCalibrateCallback.onCaliInfoUpdate(
                    String.format(Locale.US, "%s_%s", time, message));
        }
    }

    /**
     * Builds every command once. Commands 23, 8, 9 and 10 use the shorter constructor. Every
     * command-11 step passes the operation number that continueTest and printPerfResult switch on,
     * followed by a further value that is 0 for most steps and 200 for DARK_BASE, L_DARK,
     * CIRCLE_COLLECT and CIRCLE_CHART_COLLECT.
     */
    private void initTest() {
        GET_SENSOR_ID = new FingerprintCmdInstance(
                mOplusFingerprintManager,
                mSubLooper,
                23,
                0,
                MSG_OPTICAL_FINGERPRINT_COMMAND_TIMEOUT,
                mFingerprintCmdCallback,
                mContext.getString(R.string.get_sensor_id));
        SPITEST = new FingerprintCmdInstance(
                mOplusFingerprintManager,
                mSubLooper,
                8,
                0,
                MSG_OPTICAL_FINGERPRINT_COMMAND_TIMEOUT,
                mFingerprintCmdCallback,
                mContext.getString(R.string.spi_test));
        RSTTEST = new FingerprintCmdInstance(
                mOplusFingerprintManager,
                mSubLooper,
                9,
                0,
                MSG_OPTICAL_FINGERPRINT_COMMAND_TIMEOUT,
                mFingerprintCmdCallback,
                mContext.getString(R.string.rst_test));
        OPTTEST = new FingerprintCmdInstance(
                mOplusFingerprintManager,
                mSubLooper,
                10,
                0,
                MSG_OPTICAL_FINGERPRINT_COMMAND_TIMEOUT,
                mFingerprintCmdCallback,
                mContext.getString(R.string.opt_test));
        // Operation 114 is the first command-11 step of the fresh chain; its reply starts the 115
        // to 119 gain sequence in continueTest.
        CALC_GAIN_COLLECT = new FingerprintCmdInstance(
                mOplusFingerprintManager,
                mSubLooper,
                11,
                114,
                0,
                MSG_OPTICAL_FINGERPRINT_COMMAND_TIMEOUT,
                mFingerprintCmdCallback,
                mContext.getString(R.string.spmt_desc_CALC_GAIN_COLLECT));
        CALC_GAIN = new FingerprintCmdInstance(
                mOplusFingerprintManager,
                mSubLooper,
                11,
                115,
                0,
                MSG_OPTICAL_FINGERPRINT_COMMAND_TIMEOUT,
                mFingerprintCmdCallback,
                mContext.getString(R.string.spmt_desc_CALC_GAIN));
        CALC_GAIN_ONE_COLLECT = new FingerprintCmdInstance(
                mOplusFingerprintManager,
                mSubLooper,
                11,
                116,
                0,
                MSG_OPTICAL_FINGERPRINT_COMMAND_TIMEOUT,
                mFingerprintCmdCallback,
                mContext.getString(R.string.spmt_desc_CALC_GAIN_ONE_COLLECT));
        CALC_GAIN_TWO = new FingerprintCmdInstance(
                mOplusFingerprintManager,
                mSubLooper,
                11,
                117,
                0,
                MSG_OPTICAL_FINGERPRINT_COMMAND_TIMEOUT,
                mFingerprintCmdCallback,
                mContext.getString(R.string.spmt_desc_CALC_GAIN_TWO));
        CALC_GAIN_TWO_COLLECT = new FingerprintCmdInstance(
                mOplusFingerprintManager,
                mSubLooper,
                11,
                118,
                0,
                MSG_OPTICAL_FINGERPRINT_COMMAND_TIMEOUT,
                mFingerprintCmdCallback,
                mContext.getString(R.string.spmt_desc_CALC_GAIN_TWO_COLLECT));
        CALC_GAIN_TWO_LIGHT_MEAN = new FingerprintCmdInstance(
                mOplusFingerprintManager,
                mSubLooper,
                11,
                119,
                0,
                MSG_OPTICAL_FINGERPRINT_COMMAND_TIMEOUT,
                mFingerprintCmdCallback,
                mContext.getString(R.string.spmt_desc_CALC_GAIN_TWO_LIGHT_MEAN));
        // Within the fresh chain, the refresh steps run from H_FRESH (107) to M_FRESH (106) to
        // L_FRESH (105), a falling order driven by the case keys in continueTest.
        H_FRESH = new FingerprintCmdInstance(
                mOplusFingerprintManager,
                mSubLooper,
                11,
                107,
                0,
                MSG_OPTICAL_FINGERPRINT_COMMAND_TIMEOUT,
                mFingerprintCmdCallback,
                mContext.getString(R.string.spmt_desc_H_FRESH));
        M_FRESH = new FingerprintCmdInstance(
                mOplusFingerprintManager,
                mSubLooper,
                11,
                106,
                0,
                MSG_OPTICAL_FINGERPRINT_COMMAND_TIMEOUT,
                mFingerprintCmdCallback,
                mContext.getString(R.string.spmt_desc_M_FRESH));
        L_FRESH = new FingerprintCmdInstance(
                mOplusFingerprintManager,
                mSubLooper,
                11,
                105,
                0,
                MSG_OPTICAL_FINGERPRINT_COMMAND_TIMEOUT,
                mFingerprintCmdCallback,
                mContext.getString(R.string.spmt_desc_L_FRESH));
        // DARK_BASE (101) opens the dark stage and is started directly by testDark.
        DARK_BASE = new FingerprintCmdInstance(
                mOplusFingerprintManager,
                mSubLooper,
                11,
                101,
                200,
                MSG_OPTICAL_FINGERPRINT_COMMAND_TIMEOUT,
                mFingerprintCmdCallback,
                mContext.getString(R.string.spmt_desc_DARK_BASE));
        L_DARK = new FingerprintCmdInstance(
                mOplusFingerprintManager,
                mSubLooper,
                11,
                102,
                200,
                MSG_OPTICAL_FINGERPRINT_COMMAND_TIMEOUT,
                mFingerprintCmdCallback,
                mContext.getString(R.string.spmt_desc_L_DARK));
        M_DARK = new FingerprintCmdInstance(
                mOplusFingerprintManager,
                mSubLooper,
                11,
                103,
                0,
                MSG_OPTICAL_FINGERPRINT_COMMAND_TIMEOUT,
                mFingerprintCmdCallback,
                mContext.getString(R.string.spmt_desc_M_DARK));
        H_DARK = new FingerprintCmdInstance(
                mOplusFingerprintManager,
                mSubLooper,
                11,
                104,
                0,
                MSG_OPTICAL_FINGERPRINT_COMMAND_TIMEOUT,
                mFingerprintCmdCallback,
                mContext.getString(R.string.spmt_desc_H_DARK));
        CIRCLE_COLLECT = new FingerprintCmdInstance(
                mOplusFingerprintManager,
                mSubLooper,
                11,
                108,
                200,
                MSG_OPTICAL_FINGERPRINT_COMMAND_TIMEOUT,
                mFingerprintCmdCallback,
                mContext.getString(R.string.spmt_desc_CIRCLE_COLLECT));
        // Sent instead of CHART_COLLECT by testChart only in type-seven mode; its reply (operation
        // 100) then starts CHART_COLLECT.
        CIRCLE_CHART_COLLECT = new FingerprintCmdInstance(
                mOplusFingerprintManager,
                mSubLooper,
                11,
                100,
                200,
                MSG_OPTICAL_FINGERPRINT_COMMAND_TIMEOUT,
                mFingerprintCmdCallback,
                mContext.getString(R.string.spmt_desc_CIRCLE_CHART_COLLECT));
        CHART_COLLECT = new FingerprintCmdInstance(
                mOplusFingerprintManager,
                mSubLooper,
                11,
                109,
                0,
                MSG_OPTICAL_FINGERPRINT_COMMAND_TIMEOUT,
                mFingerprintCmdCallback,
                mContext.getString(R.string.spmt_desc_CHART_COLLECT));
        GET_KB = new FingerprintCmdInstance(
                mOplusFingerprintManager,
                mSubLooper,
                11,
                113,
                0,
                MSG_OPTICAL_FINGERPRINT_COMMAND_TIMEOUT,
                mFingerprintCmdCallback,
                mContext.getString(R.string.spmt_desc_GET_KB_CALIBRATION));
        // The reply to operation 112 triggers the full performance item dump in printPerfResult
        // and ends the session in continueTest.
        CALC_PERFORMANCE = new FingerprintCmdInstance(
                mOplusFingerprintManager,
                mSubLooper,
                11,
                112,
                0,
                MSG_OPTICAL_FINGERPRINT_COMMAND_TIMEOUT,
                mFingerprintCmdCallback,
                mContext.getString(R.string.spmt_desc_CALC_PERFORMANCE));
        // Operation 120 has no case in continueTest, so a reply to it does not start anything
        // further.
        TEST_FINISH = new FingerprintCmdInstance(
                mOplusFingerprintManager,
                mSubLooper,
                11,
                120,
                0,
                0,
                mFingerprintCmdCallback,
                mContext.getString(R.string.spmt_desc_TEST_FINISH));
    }

    /**
     * Ignores null and leaves mCurrentCmd unchanged. Otherwise mCurrentCmd is set after action()
     * returns, so later replies and deinit act on this command.
     */
    private void startTest(FingerprintCmdInstance testCmd) {
        if (testCmd != null) {
            testCmd.action();
            mCurrentCmd = testCmd;
        }
    }

    /**
     * The byte array holds sensorNum floats, one per sensor, followed by min and then max, 4 bytes
     * each. Example with sensorNum 4: the sensor values sit at offsets 0, 4, 8 and 12, min at 16
     * and max at 20, so sensor 2 is read at offset 8. The caller has already checked that the
     * length is at least (sensorNum + 2) * 4.
     */
    private String parserPerfValue(int token, int sensorIndex, int sensorNum, byte[] resultByte) {
        float min;
        float max;
        float value;
        int startIndex = sensorNum * 4;
        min = TestResultParser.decodeFloat(resultByte, startIndex, 0);
        startIndex += 4;
        max = TestResultParser.decodeFloat(resultByte, startIndex, 0);
        startIndex = sensorIndex * 4;
        value = TestResultParser.decodeFloat(resultByte, startIndex, 0);
        Log.d(TAG, "parser sensorIndex" + sensorIndex + " min=" + min + " max=" + max + " value=" + value);
        // If token has no entry in mItemDesc the name is null, and String.format renders it as
        // "null" in the result keys.
        String name = getItemsName(token);
        String formatValue;
        boolean isOK = true;
        // With four sensors each key gets the sensor index, for example "BadPointNum_2_min"; with
        // one sensor the plain item name is used.
        if (sensorNum > 1) {
            name = String.format(Locale.US, "%s_%d", name, sensorIndex);
        }
        // A bound of 0 is treated as absent. With both bounds non-zero the value must lie within
        // them; with only min non-zero, value >= min; otherwise only value <= max is checked,
        // which also covers both bounds being 0. Example: min 1.0, max 5.0, value 5.2 records
        // FAIL.
        if (min != 0 && max != 0) {
            formatValue = String.format(Locale.US, "[ min=%.3f, value=%.3f, max=%.3f ]", min, value, max);
            if (!(value >= min && value <= max)) {
                isOK = false;
            }
            updateCalibrationInfo(String.format(Locale.US, "%s_min", name), String.format(Locale.US, "%.3f", min));
            updateCalibrationInfo(String.format(Locale.US, "%s_max", name), String.format(Locale.US, "%.3f", max));
            updateCalibrationInfo(String.format(Locale.US, "%s_value", name), String.format(Locale.US, "%.3f", value));
            updateCalibrationInfo(String.format(Locale.US, "%s_result", name), isOK ? "PASS" : "FAIL");
        } else if (min != 0) {
            formatValue = String.format(Locale.US, "[ min=%.3f, value=%.3f ]", min, value);
            if (!(value >= min)) {
                isOK = false;
            }
            updateCalibrationInfo(String.format(Locale.US, "%s_min", name), String.format(Locale.US, "%.3f", min));
            updateCalibrationInfo(String.format(Locale.US, "%s_value", name), String.format(Locale.US, "%.3f", value));
            updateCalibrationInfo(String.format(Locale.US, "%s_result", name), isOK ? "PASS" : "FAIL");
        } else {
            formatValue = String.format(Locale.US, "[ value=%.3f, max=%.3f ]", value, max);
            if (!(value <= max)) {
                isOK = false;
            }
            updateCalibrationInfo(String.format(Locale.US, "%s_max", name), String.format(Locale.US, "%.3f", max));
            updateCalibrationInfo(String.format(Locale.US, "%s_value", name), String.format(Locale.US, "%.3f", value));
            updateCalibrationInfo(String.format(Locale.US, "%s_result", name), isOK ? "PASS" : "FAIL");
        }

        // A failing line is wrapped in an HTML font tag with color #FF0000. Either way the line
        // starts with "sensorN_", giving for example "sensor0_[ min=1.000, value=2.000, max=5.000
        // ]".
        if (!isOK) {
            formatValue = "sensor" + sensorIndex + "_<font color='#FF0000'>" + formatValue + "</font>";
        } else {
            formatValue = "sensor" + sensorIndex + "_" + formatValue;
        }
        Log.d(TAG, "parser valueDes=" + formatValue);
        return formatValue;
    }

    /**
     * Emits one progress line per sensor for a single token. A missing token only logs and
     * returns, and a short array reports a length error without recording anything. Example with
     * sensorNum 4: 24 bytes are needed, and a line reads "BadPointNum_sensor0_[ ... ]".
     */
    private void printPerfItemsResult(int token, int sensorNum, HashMap<Integer, Object> result) {
        Log.d(TAG, "printPerfItemsResult token=" + token);
        if (result == null || !result.containsKey(token)) {
            Log.e(TAG, "null result?=" + (result == null));
            Log.e(TAG, "unkown token=" + token);
            return;
        }

        byte[] resultByte = (byte[]) result.get(token);
        String items = getItemsName(token);
        // Guards parserPerfValue, which reads up to offset (sensorNum + 1) * 4 + 3 for max;
        // anything shorter would read past the array.
        if (resultByte.length < (sensorNum + 2) * 4) {
            String message = String.format(Locale.US, "%s_length_error: %d < %d",
                    items, resultByte.length, (sensorNum + 2) * 4);
            Log.i(TAG, message);
            notifyCalibrationInfo(message);
        } else {
            for (int i = 0; i < sensorNum; ++i) {
                String message = String.format(Locale.US, "%s_%s", items, parserPerfValue(token, i, sensorNum, resultByte));
                Log.i(TAG, message);
                notifyCalibrationInfo(message);
            }
        }
    }

    /**
     * Records the performance items for a command-11 reply, chosen by operation: 112 dumps the
     * full set, 113 a smaller set, 117 the gain bytes and 119 a single item. The call order fixes
     * the order of the CSV rows. Any other cmd or operation records nothing.
     */
    private void printPerfResult(int cmdId, int operation, HashMap<Integer, Object> result) {
        // The sensor count decides both the required array length and whether keys carry a sensor
        // index suffix.
        int sensorNum = mIsAreaFp ? 4 : 1;
        Log.d(TAG, "printPerfResult sensorNum=" + sensorNum);
        if (cmdId != 11) {
            return;
        }
        switch (operation) {
            case 112:
                printPerfItemsResult(6062, sensorNum, result);
                printPerfItemsResult(6063, sensorNum, result);
                printPerfItemsResult(6064, sensorNum, result);
                printPerfItemsResult(6065, sensorNum, result);
                printPerfItemsResult(6066, sensorNum, result);
                printPerfItemsResult(6067, sensorNum, result);
                printPerfItemsResult(6075, sensorNum, result);
                printPerfItemsResult(6076, sensorNum, result);
                printPerfItemsResult(6022, sensorNum, result);
                printPerfItemsResult(6124, sensorNum, result);
                printPerfItemsResult(6078, sensorNum, result);
                printPerfItemsResult(6079, sensorNum, result);
                printPerfItemsResult(6080, sensorNum, result);
                printPerfItemsResult(6081, sensorNum, result);
                printPerfItemsResult(6068, sensorNum, result);
                printPerfItemsResult(6073, sensorNum, result);
                printPerfItemsResult(6074, sensorNum, result);
                printPerfItemsResult(6041, sensorNum, result);
                printPerfItemsResult(6043, sensorNum, result);
                printPerfItemsResult(6042, sensorNum, result);
                printPerfItemsResult(6044, sensorNum, result);
                printPerfItemsResult(6045, sensorNum, result);
                printPerfItemsResult(6077, sensorNum, result);
                printPerfItemsResult(6122, sensorNum, result);
                printPerfItemsResult(6069, sensorNum, result);
                printPerfItemsResult(6118, sensorNum, result);
                printPerfItemsResult(6119, sensorNum, result);
                printPerfItemsResult(6030, sensorNum, result);
                printPerfItemsResult(6071, sensorNum, result);
                printPerfItemsResult(6120, sensorNum, result);
                printPerfItemsResult(6121, sensorNum, result);
                printPerfItemsResult(6070, sensorNum, result);
                printPerfItemsResult(6048, sensorNum, result);
                printPerfItemsResult(6049, sensorNum, result);
                printPerfItemsResult(6050, sensorNum, result);
                printPerfItemsResult(6083, sensorNum, result);
                printPerfItemsResult(6084, sensorNum, result);
                printPerfItemsResult(6085, sensorNum, result);
                printPerfItemsResult(6086, sensorNum, result);
                printPerfItemsResult(6087, sensorNum, result);
                printPerfItemsResult(6072, sensorNum, result);
                printPerfItemsResult(6125, sensorNum, result);
                printPerfItemsResult(6024, sensorNum, result);
                printPerfItemsResult(6023, sensorNum, result);
                printPerfItemsResult(6032, sensorNum, result);
                printPerfItemsResult(6200, sensorNum, result);
                printPerfItemsResult(6201, sensorNum, result);
                printPerfItemsResult(6116, sensorNum, result);
                printPerfItemsResult(6117, sensorNum, result);
                break;
            case 113:
                printPerfItemsResult(6062, sensorNum, result);
                printPerfItemsResult(6063, sensorNum, result);
                printPerfItemsResult(6064, sensorNum, result);
                printPerfItemsResult(6065, sensorNum, result);
                printPerfItemsResult(6066, sensorNum, result);
                printPerfItemsResult(6067, sensorNum, result);
                printPerfItemsResult(6083, sensorNum, result);
                printPerfItemsResult(6084, sensorNum, result);
                printPerfItemsResult(6085, sensorNum, result);
                printPerfItemsResult(6086, sensorNum, result);
                printPerfItemsResult(6087, sensorNum, result);
                printPerfItemsResult(6072, sensorNum, result);
                printPerfItemsResult(6048, sensorNum, result);
                printPerfItemsResult(6049, sensorNum, result);
                printPerfItemsResult(6050, sensorNum, result);
                printPerfItemsResult(6116, sensorNum, result);
                printPerfItemsResult(6200, sensorNum, result);
                printPerfItemsResult(6201, sensorNum, result);
                printPerfItemsResult(6125, sensorNum, result);
                break;
            case 117:
                // Gains are stored one signed byte per sensor, and Byte.toString keeps the sign,
                // so a byte of 0xF0 is recorded as "-16". With four sensors the keys are PGAGAIN_0
                // through PGAGAIN_3.
                if (result != null && result.containsKey(6017)) {
                    byte[] resultByte = (byte[]) result.get(6017);
                    if (resultByte.length < sensorNum) {
                        Log.e(TAG, "pgaGain_length_error:"
                                + resultByte.length + "<" + sensorNum);
                    } else {
                        for (int i = 0; i < sensorNum; ++i) {
                            String item = "PGAGAIN";
                            if (sensorNum > 1) {
                                item = String.format(Locale.US, "%s_%d", item, i);
                            }
                            updateCalibrationInfo(item, Byte.toString(resultByte[i]));
                            Log.i(TAG, "sensor" + i + "_pgaGain:" + resultByte[i]);
                        }
                    }
                }
                // Handled the same way as the first gain, but recorded under SECONDPGAGAIN keys.
                if (result != null && result.containsKey(6113)) {
                    byte[] resultByte = (byte[]) result.get(6113);
                    if (resultByte.length < sensorNum) {
                        Log.e(TAG, "secondPgaGain_length_error:"
                                + resultByte.length + "<" + sensorNum);
                    } else {
                        for (int i = 0; i < sensorNum; ++i) {
                            String item = "SECONDPGAGAIN";
                            if (sensorNum > 1) {
                                item = String.format(Locale.US, "%s_%d", item, i);
                            }
                            updateCalibrationInfo(item, Byte.toString(resultByte[i]));
                            Log.i(TAG, "sensor" + i + "_secondPgaGain:" + resultByte[i]);
                        }
                    }
                }
                break;
            case 119:
                // Only a single item is recorded at operation 119, the end of the gain sequence in
                // the fresh chain.
                printPerfItemsResult(6045, sensorNum, result);
                break;
            default:
                break;
        }
    }

    /**
     * Item names double as CSV key prefixes, so renaming an entry changes the column names in
     * saved results. A token that printPerfResult asks for but that is missing here produces keys
     * beginning with "null".
     */
    private void initItemDesc() {
        mItemDesc = new SparseArray<>();

        mItemDesc.put(6017, "PgaGain");
        mItemDesc.put(6113, "secondPgaGain");
        mItemDesc.put(6020, "ItoCode");

        mItemDesc.put(6062, "BadPointNum");
        mItemDesc.put(6063, "ClusterNum");
        mItemDesc.put(6064, "LargestBadCluster");
        mItemDesc.put(6065, "BpnInClusters");
        mItemDesc.put(6066, "LightHBadLineNum");
        mItemDesc.put(6067, "LightVBadLineNum");

        mItemDesc.put(6075, "BWhitePixelNum");
        mItemDesc.put(6076, "BBlackPixelNum");

        mItemDesc.put(6022, "HotPixelNum");
        mItemDesc.put(6124, "HotLineNum");

        mItemDesc.put(6080, "DpMeanDiff");
        mItemDesc.put(6081, "DPSNoiseDark");
        mItemDesc.put(6068, "DPAADarkDiff");

        mItemDesc.put(6073, "HAFBadPointNum");
        mItemDesc.put(6074, "HAFBadBlockNum");

        mItemDesc.put(6041, "DarkTNoise");
        mItemDesc.put(6043, "LightTNoise");
        mItemDesc.put(6042, "DarkSNoise");
        mItemDesc.put(6044, "LightSNoise");

        mItemDesc.put(6045, "LightHighMean");
        mItemDesc.put(6077, "LightLeakRatio");

        mItemDesc.put(6122, "PolarDegree");
        mItemDesc.put(6069, "UnorSignal_LPF");
        mItemDesc.put(6118, "SignalLLow");
        mItemDesc.put(6119, "SignalLHigh");
        mItemDesc.put(6030, "DataNoiseFlatLPF");
        mItemDesc.put(6071, "TSNR");
        mItemDesc.put(6120, "TSNRLow");
        mItemDesc.put(6121, "TSNRHigh");
        mItemDesc.put(6070, "Shapeness_LPF");

        mItemDesc.put(6048, "AngelOffset");
        mItemDesc.put(6049, "CenterXtoChip");
        mItemDesc.put(6050, "CenterYtoChip");
        mItemDesc.put(6083, "MinDiffFleshHM");
        mItemDesc.put(6084, "MinDiffFleshML");
        mItemDesc.put(6085, "MinDiffBlackHM");
        mItemDesc.put(6086, "MinDiffBlackML");
        mItemDesc.put(6087, "MaxDiffOffset");

        mItemDesc.put(6072, "MaxTNoise");
        mItemDesc.put(6125, "DarkLightLeak");

        mItemDesc.put(6024, "LowCorrPitch");
        mItemDesc.put(6023, "InValidArea");
        mItemDesc.put(6032, "ChartDirection");

        mItemDesc.put(6078, "DpBadPointNum");
        mItemDesc.put(6079, "DpMaxBpnInRow");

        mItemDesc.put(6200, "ChartGhostShadow");
        mItemDesc.put(6201, "ChartDirty");

        mItemDesc.put(6116, "TemperatureAdcBase");
        mItemDesc.put(6117, "Diamond_k");
    }

    /**
     * Returns null for an unknown token; callers pass that on into String.format.
     */
    private String getItemsName(int token) {
        return mItemDesc.get(token);
    }

    /**
     * Keys are decimal and the resource names are hex, so for example key 96 reads errorcode_0x60.
     * SparseArray.append is tuned for rising keys but falls back to a normal insert otherwise, so
     * the out-of-order 1010, 1025, 1001 and 1028 entries still resolve correctly.
     */
    private void initErrorCode() {
        mErrorCode = new SparseArray<>();
        mErrorCode.append(0,
                mContext.getString(R.string.errorcode_0x00));
        mErrorCode.append(16,
                mContext.getString(R.string.errorcode_0x10));
        mErrorCode.append(17,
                mContext.getString(R.string.errorcode_0x11));
        mErrorCode.append(18,
                mContext.getString(R.string.errorcode_0x12));
        mErrorCode.append(19,
                mContext.getString(R.string.errorcode_0x13));
        mErrorCode.append(20,
                mContext.getString(R.string.errorcode_0x14));
        mErrorCode.append(21,
                mContext.getString(R.string.errorcode_0x15));
        mErrorCode.append(22,
                mContext.getString(R.string.errorcode_0x16));
        mErrorCode.append(23,
                mContext.getString(R.string.errorcode_0x17));
        mErrorCode.append(24,
                mContext.getString(R.string.errorcode_0x18));
        mErrorCode.append(25,
                mContext.getString(R.string.errorcode_0x19));
        mErrorCode.append(26,
                mContext.getString(R.string.errorcode_0x1A));
        mErrorCode.append(27,
                mContext.getString(R.string.errorcode_0x1B));
        mErrorCode.append(28,
                mContext.getString(R.string.errorcode_0x1C));
        mErrorCode.append(29,
                mContext.getString(R.string.errorcode_0x1D));
        mErrorCode.append(30,
                mContext.getString(R.string.errorcode_0x1E));
        mErrorCode.append(32,
                mContext.getString(R.string.errorcode_0x20));
        mErrorCode.append(33,
                mContext.getString(R.string.errorcode_0x21));
        mErrorCode.append(34,
                mContext.getString(R.string.errorcode_0x22));
        mErrorCode.append(35,
                mContext.getString(R.string.errorcode_0x23));
        mErrorCode.append(36,
                mContext.getString(R.string.errorcode_0x24));
        mErrorCode.append(37,
                mContext.getString(R.string.errorcode_0x25));
        mErrorCode.append(38,
                mContext.getString(R.string.errorcode_0x26));
        mErrorCode.append(39,
                mContext.getString(R.string.errorcode_0x27));
        mErrorCode.append(40,
                mContext.getString(R.string.errorcode_0x28));
        mErrorCode.append(41,
                mContext.getString(R.string.errorcode_0x29));
        mErrorCode.append(44,
                mContext.getString(R.string.errorcode_0x2C));
        mErrorCode.append(45,
                mContext.getString(R.string.errorcode_0x2D));
        mErrorCode.append(46,
                mContext.getString(R.string.errorcode_0x2E));
        mErrorCode.append(47,
                mContext.getString(R.string.errorcode_0x2F));
        mErrorCode.append(48,
                mContext.getString(R.string.errorcode_0x30));
        mErrorCode.append(49,
                mContext.getString(R.string.errorcode_0x31));
        mErrorCode.append(50,
                mContext.getString(R.string.errorcode_0x32));
        mErrorCode.append(51,
                mContext.getString(R.string.errorcode_0x33));
        mErrorCode.append(52,
                mContext.getString(R.string.errorcode_0x34));
        mErrorCode.append(53,
                mContext.getString(R.string.errorcode_0x35));
        mErrorCode.append(54,
                mContext.getString(R.string.errorcode_0x36));
        mErrorCode.append(55,
                mContext.getString(R.string.errorcode_0x37));
        mErrorCode.append(56,
                mContext.getString(R.string.errorcode_0x38));
        mErrorCode.append(57,
                mContext.getString(R.string.errorcode_0x39));
        mErrorCode.append(58,
                mContext.getString(R.string.errorcode_0x3A));
        mErrorCode.append(59,
                mContext.getString(R.string.errorcode_0x3B));
        mErrorCode.append(60,
                mContext.getString(R.string.errorcode_0x3C));
        mErrorCode.append(61,
                mContext.getString(R.string.errorcode_0x3D));
        mErrorCode.append(93,
                mContext.getString(R.string.errorcode_0x5D));
        mErrorCode.append(94,
                mContext.getString(R.string.errorcode_0x5E));
        mErrorCode.append(96,
                mContext.getString(R.string.errorcode_0x60));
        mErrorCode.append(97,
                mContext.getString(R.string.errorcode_0x61));
        mErrorCode.append(112,
                mContext.getString(R.string.errorcode_0x70));
        mErrorCode.append(113,
                mContext.getString(R.string.errorcode_0x71));
        mErrorCode.append(114,
                mContext.getString(R.string.errorcode_0x72));
        mErrorCode.append(115,
                mContext.getString(R.string.errorcode_0x73));
        mErrorCode.append(116,
                mContext.getString(R.string.errorcode_0x74));
        mErrorCode.append(117,
                mContext.getString(R.string.errorcode_0x75));
        mErrorCode.append(118,
                mContext.getString(R.string.errorcode_0x76));
        mErrorCode.append(119,
                mContext.getString(R.string.errorcode_0x77));
        mErrorCode.append(120,
                mContext.getString(R.string.errorcode_0x78));
        mErrorCode.append(121,
                mContext.getString(R.string.errorcode_0x79));
        mErrorCode.append(122,
                mContext.getString(R.string.errorcode_0x7A));
        mErrorCode.append(123,
                mContext.getString(R.string.errorcode_0x7B));
        mErrorCode.append(124,
                mContext.getString(R.string.errorcode_0x7C));
        mErrorCode.append(125,
                mContext.getString(R.string.errorcode_0x7D));
        mErrorCode.append(126,
                mContext.getString(R.string.errorcode_0x7E));
        mErrorCode.append(127,
                mContext.getString(R.string.errorcode_0x7F));
        mErrorCode.append(128,
                mContext.getString(R.string.errorcode_0x80));
        mErrorCode.append(129,
                mContext.getString(R.string.errorcode_0x81));
        mErrorCode.append(130,
                mContext.getString(R.string.errorcode_0x82));
        mErrorCode.append(131,
                mContext.getString(R.string.errorcode_0x83));
        mErrorCode.append(132,
                mContext.getString(R.string.errorcode_0x84));
        mErrorCode.append(133,
                mContext.getString(R.string.errorcode_0x85));
        mErrorCode.append(134,
                mContext.getString(R.string.errorcode_0x86));
        mErrorCode.append(135,
                mContext.getString(R.string.errorcode_0x87));
        mErrorCode.append(136,
                mContext.getString(R.string.errorcode_0x88));
        mErrorCode.append(137,
                mContext.getString(R.string.errorcode_0x89));
        mErrorCode.append(138,
                mContext.getString(R.string.errorcode_0x8A));
        mErrorCode.append(145,
                mContext.getString(R.string.errorcode_0x91));
        mErrorCode.append(146,
                mContext.getString(R.string.errorcode_0x92));
        mErrorCode.append(147,
                mContext.getString(R.string.errorcode_0x93));
        mErrorCode.append(248,
                mContext.getString(R.string.errorcode_0xF8));
        mErrorCode.append(251,
                mContext.getString(R.string.errorcode_0xFB));
        mErrorCode.append(252,
                mContext.getString(R.string.errorcode_0xFC));
        mErrorCode.append(253,
                mContext.getString(R.string.errorcode_0xFD));
        mErrorCode.append(254,
                mContext.getString(R.string.errorcode_0xFE));
        mErrorCode.append(255,
                mContext.getString(R.string.errorcode_0xFF));

        mErrorCode.append(1500,
                mContext.getString(R.string.errorcode_1500));
        mErrorCode.append(1501,
                mContext.getString(R.string.errorcode_1501));
        mErrorCode.append(1502,
                mContext.getString(R.string.errorcode_1502));
        mErrorCode.append(1010,
                mContext.getString(R.string.errorcode_1010));
        mErrorCode.append(1025,
                mContext.getString(R.string.errorcode_1025));
        mErrorCode.append(1001,
                mContext.getString(R.string.errorcode_1001));
        mErrorCode.append(1028,
                mContext.getString(R.string.errorcode_1028));
        mErrorCode.append(1503,
                mContext.getString(R.string.errorcode_1503));
        mErrorCode.append(1504,
                mContext.getString(R.string.errorcode_1504));
        mErrorCode.append(1505,
                mContext.getString(R.string.errorcode_1505));
        mErrorCode.append(1506,
                mContext.getString(R.string.errorcode_1506));
        mErrorCode.append(1507,
                mContext.getString(R.string.errorcode_1507));
        mErrorCode.append(1508,
                mContext.getString(R.string.errorcode_1508));
        mErrorCode.append(1509,
                mContext.getString(R.string.errorcode_1509));
        mErrorCode.append(1510,
                mContext.getString(R.string.errorcode_1510));
        mErrorCode.append(1511,
                mContext.getString(R.string.errorcode_1511));
        mErrorCode.append(1512,
                mContext.getString(R.string.errorcode_1512));
        mErrorCode.append(1513,
                mContext.getString(R.string.errorcode_1513));
        mErrorCode.append(1514,
                mContext.getString(R.string.errorcode_1514));
        mErrorCode.append(1515,
                mContext.getString(R.string.errorcode_1515));
        mErrorCode.append(1516,
                mContext.getString(R.string.errorcode_1516));
        mErrorCode.append(1517,
                mContext.getString(R.string.errorcode_1517));
        mErrorCode.append(1518,
                mContext.getString(R.string.errorcode_1518));
        mErrorCode.append(1519,
                mContext.getString(R.string.errorcode_1519));
        mErrorCode.append(1520,
                mContext.getString(R.string.errorcode_1520));
        mErrorCode.append(1521,
                mContext.getString(R.string.errorcode_1521));
        mErrorCode.append(1522,
                mContext.getString(R.string.errorcode_1522));
        mErrorCode.append(1523,
                mContext.getString(R.string.errorcode_1523));
        mErrorCode.append(1524,
                mContext.getString(R.string.errorcode_1524));
        mErrorCode.append(1527,
                mContext.getString(R.string.errorcode_1527));
        mErrorCode.append(1529,
                mContext.getString(R.string.errorcode_1529));
        mErrorCode.append(1530,
                mContext.getString(R.string.errorcode_1530));
        mErrorCode.append(1531,
                mContext.getString(R.string.errorcode_1531));
        mErrorCode.append(1532,
                mContext.getString(R.string.errorcode_1532));
        mErrorCode.append(1533,
                mContext.getString(R.string.errorcode_1533));
    }

    /**
     * Only these eleven codes have dedicated guidance; every other code, 0 included, falls back in
     * getCalibrationSop.
     */
    private void initSOPList() {
        mSOPList = new SparseArray<>();
        mSOPList.append(1500,
                mContext.getString(R.string.g5_fingerprint_sop_errorcode_1500));
        mSOPList.append(1501,
                mContext.getString(R.string.g5_fingerprint_sop_errorcode_1501));
        mSOPList.append(1502,
                mContext.getString(R.string.g5_fingerprint_sop_errorcode_1502));
        mSOPList.append(1503,
                mContext.getString(R.string.g5_fingerprint_sop_errorcode_1503));
        mSOPList.append(1504,
                mContext.getString(R.string.g5_fingerprint_sop_errorcode_1504));
        mSOPList.append(1505,
                mContext.getString(R.string.g5_fingerprint_sop_errorcode_1505));
        mSOPList.append(1508,
                mContext.getString(R.string.g5_fingerprint_sop_errorcode_1508));
        mSOPList.append(1510,
                mContext.getString(R.string.g5_fingerprint_sop_errorcode_1510));
        mSOPList.append(1511,
                mContext.getString(R.string.g5_fingerprint_sop_errorcode_1511));
        mSOPList.append(1516,
                mContext.getString(R.string.g5_fingerprint_sop_errorcode_1516));
        mSOPList.append(1517,
                mContext.getString(R.string.g5_fingerprint_sop_errorcode_1517));
    }

    /**
     * Unknown codes fall back to "0x" plus uppercase hex and a generic message. Example: -1, from
     * a reply without token 6000, gives "0xFFFFFFFF" followed by that message.
     */
    private String getErrorDes(int errCode) {
        return mErrorCode.get(errCode, "0x"
                + Integer.toHexString(errCode).toUpperCase(Locale.US) + " "
                + mContext.getString(R.string.errorcode_null));
    }

    /**
     * Starts a session. It replaces the result lists, so each session begins empty, and it builds
     * the icon manager with an attach listener. The view is added later on the UI looper, so the
     * attach flag is still false when init returns, and an immediate testFresh may return false
     * until onViewAttachedToWindow fires.
     */
    @Override
    public void init(FingerprintCalibrateCallback callback, boolean fullScreen) {
        mFingerprintCalibrateCallback = callback;
        mCalibrationKey = new ArrayList<>();
        mCalibrationValue = new ArrayList<>();

        mFingerprintIconManager = new FingerprintIconManager(mContext, mIsAreaFp,
                new View.OnAttachStateChangeListener() {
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

        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mFingerprintIconManager != null) {
                    // fullScreen is captured by the runnable and used only when the post runs on
                    // the UI looper.
                    mFingerprintIconManager.addView(fullScreen);
                }
            }
        });
    }

    /**
     * Registers the reply callback before the attach check, so registration happens even when this
     * returns false. testDark and testChart do not register, and deinit unregisters, so within one
     * session they depend on testFresh having been called first.
     */
    @Override
    public boolean testFresh() {
        if (mOplusFingerprintManager != null) {
            FingerprintHelper.registerFingerprintCmdCallback(mOplusFingerprintManager, mFingerprintCommandCallback);
        }
        if (mViewAttachedToWindow) {
            startTest(GET_SENSOR_ID);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Starts the dark chain at DARK_BASE; the chain ends with onDarkCaliDone after operation 108.
     */
    @Override
    public boolean testDark() {
        if (mViewAttachedToWindow) {
            startTest(DARK_BASE);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Starts the chart chain, which ends at operation 112 with onChartCaliDone and a full deinit.
     */
    @Override
    public boolean testChart() {
        if (mViewAttachedToWindow) {
            if (mIsOpticalTypeSeven) {
                startTest(CIRCLE_CHART_COLLECT);
            } else {
                startTest(CHART_COLLECT);
            }
            return true;
        } else {
            return false;
        }
    }


    /**
     * Tear-down runs in this order: cancel the current command, send TEST_FINISH, stop engineering
     * info and unregister the reply callback, write the collected pairs to CSV, then remove the
     * overlay on the UI looper. It is reached from caller shutdown, from any failure or timeout,
     * and at the end of the chart stage.
     */
    @Override
    public void deinit() {
        if (mCurrentCmd != null) {
            mCurrentCmd.cancel();
        }

        // This also makes TEST_FINISH the current command, so a later reply or deinit acts on it.
        startTest(TEST_FINISH);

        if (mOplusFingerprintManager != null) {
            FingerprintHelper.cancelGetEngineeringInfo(mOplusFingerprintManager, -1);
            FingerprintHelper.unregisterFingerprintCmdCallback(mOplusFingerprintManager);
        }

        List<CalibrationResultSet> calibrationResultSetList = new ArrayList<>();
        // Before init, mCalibrationKey is null and an empty list is saved. The lists are not
        // cleared here; the next init replaces them.
        if (mCalibrationKey != null) {
            for (int i = 0; i < mCalibrationKey.size(); i++) {
                calibrationResultSetList.add(
                        new CalibrationResultSet(mCalibrationKey.get(i), mCalibrationValue.get(i)));
            }
        }
        FingerprintHelper.saveCalibrationResultToCsv(calibrationResultSetList);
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
     * Returns null only when the SOP table or the context is missing. Both are set in the
     * constructor, so in practice an unknown code gets the generic "other" guidance.
     */
    @Override
    public String getCalibrationSop(int errCode) {
        if (mSOPList != null && mContext != null) {
            return mSOPList.get(errCode,
                    mContext.getString(R.string.g5_fingerprint_sop_errorcode_other));
        }
        return null;
    }
}
