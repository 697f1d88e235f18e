/*
 * Runs a chain of optical fingerprint sensor calibration commands, turns each command's byte reply
 * into a list of floats, and records the values as key/value pairs while reporting progress and
 * failures to a caller-supplied callback. init stores the callback, creates the result list and
 * posts the icon view onto the UI thread. The testFresh, testDark and testChart methods start
 * commands only after that view reports it is attached. Replies arrive through a reflection proxy
 * and are passed to handleMessageModule, which either chains the next command through continueTest
 * or fails and tears down. deinit cancels the current command, sends the finish command,
 * unregisters, saves the collected results to CSV and removes the view.
 */
package com.oplus.engineermode.fingerprint.base.shendun;

import android.content.Context;
import android.hardware.fingerprint.OplusFingerprintManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.oplus.engineermode.R;
import com.oplus.engineermode.fingerprint.base.CalibrationResultSet;
import com.oplus.engineermode.fingerprint.base.FingerprintCalibrateCallback;
import com.oplus.engineermode.fingerprint.base.FingerprintCalibrateTask;
import com.oplus.engineermode.fingerprint.base.FingerprintCmdInstance;
import com.oplus.engineermode.fingerprint.base.FingerprintHelper;
import com.oplus.engineermode.fingerprint.base.FingerprintIconManager;
import com.oplus.engineermode.utils.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Fingerprint calibrate test case
 */
public class ShenDunFingerprintCalibrateTask implements FingerprintCalibrateTask {
    private static final String TAG = "ShenDunFingerprintCalibrateTask";

    /**
     * This value is used to set the fingerprint testing timeout time.
     */
    private static final int TIMEOUT_OPTICAL_FINGERPRINT_TEST_MILLIS = 10000;

    /**
     * This value is used to set the fingerprint calibration timeout time.
     */
    private static final int TIMEOUT_OPTICAL_FINGERPRINT_CALIBRATION_MILLIS = 5000;

    /**
     * This value is used to set the fingerprint operation delay interval.
     */
    private static final int TIMEOUT_OPTICAL_FINGERPRINT_OPERATION_DELAY_MILLIS = 500;
    /**
     * Written only by the icon view's attach and detach listener; it is false until the posted
     * addView attaches the view, so test requests made right after init return false.
     */
    private boolean mViewAttachedToWindow;
    /**
     * Current test command
     */
    private FingerprintCmdInstance mCurrentCmd;

    /**
     * Command
     */
    private FingerprintCmdInstance CMD_TEST0;
    /**
     * Each command is built in initTest with ids 1, 2, 3, 257 and 272; handleMessageModule and
     * continueTest switch on these same ids.
     */
    private FingerprintCmdInstance CMD_TEST1;
    private FingerprintCmdInstance CMD_TEST2;
    private FingerprintCmdInstance CMD_TEST3;
    private FingerprintCmdInstance CMD_FAKE_FINGER_TEST_1;
    private FingerprintCmdInstance CMD_FAKE_FINGER_TEST_FINISH;
    private Context mContext;

    /**
     * UI Handler, executed in UI thread
     */
    private Handler mUIHandler;

    /**
     * Sub looper, commands are executed in the sub work thread
     */
    private Looper mSubLooper;

    /**
     * Fingerprint manager
     */
    private OplusFingerprintManager mFingerprintManager;
    /**
     * Created in init; its view is added and removed only through mUIHandler, so both steps run on
     * the UI thread.
     */
    private FingerprintIconManager mFingerprintIconManager;
    /**
     * Null until init; every report and failure path checks it first, so replies that arrive
     * before init are parsed but not reported.
     */
    private FingerprintCalibrateCallback mFingerprintCalibrateCallback;
    /**
     * Null until init, so updateCalibrationInfo drops any pair recorded earlier; deinit writes the
     * whole list to CSV.
     */
    private List<CalibrationResultSet> mCalibrationInfo;
    /**
     * Thirteen labels whose order matches the layout of the command 257 reply: entries 0 to 10
     * each own a group of four floats, and entries 11 and 12 are read from the fixed tail at
     * indices 44 to 48.
     */
    private List<String> mItemDesc;
    /**
     * Runs when a command gets no reply within its timeout; the error pairs are recorded and
     * deinit runs only when a callback is present.
     */
    private FingerprintCmdInstance.FingerprintCmdCallback mFingerprintCmdCallback = new FingerprintCmdInstance.FingerprintCmdCallback() {
        @Override
        public void onCmdHandleTimeout(int cmdId, String cmdDesc, long timeoutMs) {
            if (null != mFingerprintCalibrateCallback) {
                mFingerprintCalibrateCallback.onCmdHandleTimeout(cmdId, cmdDesc);
            }
            // report the timeout
            notifyCalibrationInfo(String.format(Locale.US,
                    "timeout: wait for cmd[%d:%s-%d ms] ", cmdId, cmdDesc, timeoutMs));

            // Fail
            if (null != mFingerprintCalibrateCallback) {
                updateCalibrationInfo("ErrorCmd", Integer.toString(cmdId));
                // Error code 96 equals 0x60, matching the resource string passed to
                // onCmdHandleFailed.
                updateCalibrationInfo("ErrorCode", Integer.toString(96));
                mFingerprintCalibrateCallback.onCmdHandleFailed(cmdId, 96, mContext.getString(R.string.errorcode_0x60));
                deinit();
            }
        }
    };
    /**
     * Passed to FingerprintHelper.registerFingerprintCmdCallback in testFresh. Only a call to the
     * method named onFingerprintCmd is handled: args[0] is the command id and args[1] is the raw
     * byte reply, which is parsed into floats. Every invocation returns null.
     */
    private InvocationHandler mFingerprintCommandCallback = new InvocationHandler() {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if ("onFingerprintCmd".equals(method.getName())) {
                int cmdId = (Integer) args[0];
                List<Float> listResult = ShenDunTestResultParser.parseFloat((byte[]) args[1]);
                handleMessageModule(cmdId, listResult);
            }
            return null;
        }
    };

    public ShenDunFingerprintCalibrateTask(Context context, Looper looper, Looper subLooper) {
        mContext = context;
        mUIHandler = new Handler(looper);
        mSubLooper = subLooper;
        mFingerprintManager = new OplusFingerprintManager(mContext);
        initTest();
        initItemDesc();
    }

    private void initItemDesc() {
        mItemDesc = new ArrayList<>();
        mItemDesc.add("RLL0");
        mItemDesc.add("RLL1");
        mItemDesc.add("RLL2");
        mItemDesc.add("RLL3");
        mItemDesc.add("scale");
        mItemDesc.add("p2p");
        mItemDesc.add("snoise");
        mItemDesc.add("ssnr");
        mItemDesc.add("bad_block_num");
        mItemDesc.add("bad_pixel_max_continue");
        mItemDesc.add("badpointnum");
        mItemDesc.add("avg_intensity");
        mItemDesc.add("bkg_avg_intensity");
    }

    /**
     * Marks the current command handled, decodes the reply for its id, and then either continues
     * or fails. resultCode starts at -1, so an unknown id, or a case that sets no code, ends up on
     * the failure path. If the reply list is too short, the IndexOutOfBoundsException is caught
     * and logged, and the code keeps whatever value was set before the throw.
     */
    private void handleMessageModule(int cmdId, List<Float> source) {
        Log.d(TAG, "cmdId:" + cmdId + ", data:" + Arrays.toString(source.toArray()));
        if (null != mCurrentCmd) {
            mCurrentCmd.handled();
        }
        int resultCode = -1;
        String itemKey = "";
        try {
            switch (cmdId) {
                case 1:
                    Log.i(TAG, "handleMessageModule CMD_TEST1");
                    // Reply layout for command 1 is [expo, min, max, result, hw_int]. For example,
                    // [120, 100, 150, 0, 1] gives resultCode 0, a PASS for expo_result, and the
                    // success path.
                    resultCode = source.get(3).intValue();
                    updateCalibrationInfo("expo", source.get(0).intValue());
                    updateCalibrationInfo("expo_threshold_min", source.get(1).floatValue());
                    updateCalibrationInfo("expo_threshold_max", source.get(2).floatValue());
                    updateCalibrationInfo("expo_result", getResult(resultCode));
                    updateCalibrationInfo("hw_int", source.get(4).intValue());
                    String hwIntMessage = String.format(
                            Locale.US,
                            "expo=%s, threshold_min=%s, threshold_max=%s, result=%d, hw_int=%d",
                            source.get(0),
                            source.get(1),
                            source.get(2),
                            resultCode,
                            source.get(4).intValue()
                    );
                    if (null != mCurrentCmd) {
                        notifyCalibrationInfo(String.format(Locale.US, "%s %s", mCurrentCmd.getCmdDescription(), hwIntMessage));
                    }
                    if (0 != resultCode) {
                        itemKey = "expo";
                    }
                    if (null != mFingerprintCalibrateCallback) {
                        mFingerprintCalibrateCallback.onFreshCaliDone(resultCode);
                    }
                    break;
                // Eight values: bkg_cx value, min, max and result at indices 0 to 3, then the same
                // four for bkg_cy at indices 4 to 7. resultCode is set to 0 only if both result
                // slots are 0.
                case 2:
                    Log.i(TAG, "handleMessageModule CMD_TEST2");
                    updateCalibrationInfo("bkg_cx", source.get(0).intValue());
                    updateCalibrationInfo("bkg_cx_threshold_min", source.get(1).intValue());
                    updateCalibrationInfo("bkg_cx_threshold_max", source.get(2).intValue());
                    updateCalibrationInfo("bkg_cx_result", getResult(source.get(3).intValue()));
                    String bkgCx = String.format(
                            Locale.US,
                            "bkg_cx=%d, threshold_min=%d, threshold_max=%d, result=%d",
                            source.get(0).intValue(),
                            source.get(1).intValue(),
                            source.get(2).intValue(),
                            source.get(3).intValue());
                    if (null != mCurrentCmd) {
                        notifyCalibrationInfo(String.format(
                                Locale.US,
                                "%s %s",
                                mCurrentCmd.getCmdDescription(),
                                bkgCx
                        ));
                    }
                    updateCalibrationInfo("bkg_cy", source.get(4).intValue());
                    updateCalibrationInfo("bkg_cy_threshold_min", source.get(5).intValue());
                    updateCalibrationInfo("bkg_cy_threshold_max", source.get(6).intValue());
                    updateCalibrationInfo("bkg_cy_result", getResult(source.get(7).intValue()));
                    String bkgCy = String.format(
                            Locale.US,
                            "bkg_cy=%d, threshold_min=%d, threshold_max=%d, result=%d",
                            source.get(4).intValue(),
                            source.get(5).intValue(),
                            source.get(6).intValue(),
                            source.get(7).intValue());
                    if (null != mCurrentCmd) {
                        notifyCalibrationInfo(String.format(
                                Locale.US,
                                "%s %s",
                                mCurrentCmd.getCmdDescription(),
                                bkgCy
                        ));
                    }
                    if (0 != source.get(3).intValue()) {
                        itemKey = "bkg_cx";
                        // This break leaves the switch with resultCode still -1, so a failed cx or
                        // cy check goes to the failure path with itemKey naming the failing axis.
                        break;
                    } else {
                        if (0 != source.get(7).intValue()) {
                            itemKey = "bkg_cy";
                            break;
                        }
                    }
                    resultCode = 0;
                    break;
                case 3:
                    Log.i(TAG, "handleMessageModule CMD_TEST3");
                    // Command 3 returns only its result code at index 0. On failure the command's
                    // own description becomes the error item.
                    resultCode = source.get(0).intValue();
                    if (null != mFingerprintCalibrateCallback) {
                        mFingerprintCalibrateCallback.onDarkCaliDone(resultCode);
                    }
                    if (0 != resultCode) {
                        itemKey = null != mCurrentCmd ? mCurrentCmd.getCmdDescription() : "";
                    }
                    break;
                case 257:
                    // The loop runs mItemDesc.size() - 2 = 11 times, over groups of four starting
                    // at i*4, covering indices 0 to 43. For example, i = 10 reads indices 40 to 43
                    // for badpointnum.
                    for (int i = 0; i < mItemDesc.size() - 2; ++i) {
                        final float value = source.get(i * 4);
                        final float minThreshold = source.get(i * 4 + 1);
                        final float maxThreshold = source.get(i * 4 + 2);
                        resultCode = source.get(i * 4 + 3).intValue();
                        updateCalibrationInfo(mItemDesc.get(i), value);
                        updateCalibrationInfo(mItemDesc.get(i) + "_threshold_min", minThreshold);
                        updateCalibrationInfo(mItemDesc.get(i) + "_threshold_max", maxThreshold);
                        updateCalibrationInfo(mItemDesc.get(i) + "_result", getResult(resultCode));

                        String message = String.format(
                                Locale.US,
                                "%s=%s, threshold_min=%s, threshold_max=%s, result=%d",
                                mItemDesc.get(i),
                                value,
                                minThreshold,
                                maxThreshold,
                                resultCode
                        );
                        if (null != mCurrentCmd) {
                            notifyCalibrationInfo(String.format(Locale.US, "%s %s", mCurrentCmd.getCmdDescription(), message));
                        }
                        if (0 != resultCode) {
                            itemKey = mItemDesc.get(i);
                            // This break exits only the for loop and leaves resultCode holding the
                            // failing group's code, so the tail check below is skipped.
                            break;
                        }
                    }
                    // Zero here means every one of the 11 groups passed, because resultCode holds
                    // the code of the last group read. The tail is then index 44 for avg_intensity
                    // (a value with no thresholds) and indices 45 to 47 for bkg_avg_intensity's
                    // value and limits, with the result at index 48, so a full reply has 49
                    // floats.
                    if (0 == resultCode) {
                        resultCode = source.get(48).intValue();
                        updateCalibrationInfo(mItemDesc.get(11), source.get(44).intValue());
                        updateCalibrationInfo(mItemDesc.get(12), source.get(45).intValue());
                        updateCalibrationInfo(mItemDesc.get(12) + "_threshold_min", source.get(46).intValue());
                        updateCalibrationInfo(mItemDesc.get(12) + "_threshold_max", source.get(47).intValue());
                        updateCalibrationInfo(mItemDesc.get(12) + "_result", getResult(resultCode));
                        String message = String.format(
                                Locale.US,
                                "%s=%d, %s=%d, threshold_min=%d, threshold_max=%d, result=%d",
                                mItemDesc.get(11),
                                source.get(44).intValue(),
                                mItemDesc.get(12),
                                source.get(45).intValue(),
                                source.get(46).intValue(),
                                source.get(47).intValue(),
                                resultCode
                        );
                        if (null != mCurrentCmd) {
                            notifyCalibrationInfo(String.format(Locale.US, "%s %s", mCurrentCmd.getCmdDescription(), message));
                        }
                        if (0 != resultCode) {
                            itemKey = mItemDesc.get(12);
                        }
                    }
                    if (null != mFingerprintCalibrateCallback) {
                        // Reports the final code of command 257, which is either the first failing
                        // group's code or the tail result.
                        mFingerprintCalibrateCallback.onChartCaliDone(resultCode, null);
                    }
                    break;
                default:
                    Log.i(TAG, "handle unknown cmd");
                    // Any other id leaves resultCode at -1, so it is reported as a failure under
                    // this key.
                    itemKey = "unknown cmd";
            }
        } catch (IndexOutOfBoundsException e) {
            Log.i(TAG, e.getMessage());
        }
        // On success, the pass is reported and continueTest decides what runs next. On failure,
        // ErrorCmd and ErrorCode (the failing item key) are recorded, the caller is told, and the
        // session is torn down.
        if (0 == resultCode) {
            if (null != mCurrentCmd) {
                notifyCalibrationInfo(String.format(Locale.US, "%s %s", mCurrentCmd.getCmdDescription(), mContext.getString(R.string.spmt_desc_success)));
            }
            continueTest(cmdId);
        } else {
            updateCalibrationInfo("ErrorCmd", Integer.toString(cmdId));
            updateCalibrationInfo("ErrorCode", itemKey);
            if (null != mCurrentCmd) {
                notifyCalibrationInfo(String.format(Locale.US, "%s %s", itemKey + " ERROR", mContext.getString(R.string.spmt_desc_failed)));
            }
            if (null != mFingerprintCalibrateCallback) {
                mFingerprintCalibrateCallback.onCmdHandleFailed(cmdId, resultCode, itemKey + " ERROR");
            }
            // Tears the session down after any failed command.
            deinit();
        }
    }

    /**
     * Continue another test after previous test finished.
     *
     * @param cmdId the finished test cmd id
     */
    private void continueTest(int cmdId) {
        // Only command 2 chains automatically (to command 3), and a passing command 257 ends the
        // session. After commands 1 and 3 nothing starts until the caller requests the next test.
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
     * Appends a new pair on every call without replacing earlier entries, so repeated keys such as
     * ErrorCmd can appear more than once. Null keys or values, or a list that is not yet
     * initialised, are ignored.
     */
    private void updateCalibrationInfo(final String key, final String value) {
        Log.i(TAG, "updateCalibrationInfo key = " + key + ", value = " + value);
        if (key == null || value == null || mCalibrationInfo == null) {
            return;
        }
        CalibrationResultSet calibration = new CalibrationResultSet(key, value);
        mCalibrationInfo.add(calibration);
    }

    /**
     * Callers pass intValue() results here, so the fractional part of the float reply is dropped
     * before formatting.
     */
    private void updateCalibrationInfo(final String title, final int value) {
        updateCalibrationInfo(title, Integer.toString(value));
    }

    /**
     * Formats with three decimals in the US locale, so 1.5f is stored as "1.500".
     */
    private void updateCalibrationInfo(final String title, final float value) {
        updateCalibrationInfo(title, String.format(Locale.US, "%.3f", value));
    }

    /**
     * Prefixes the message with the time of day in the form hour (1 to 24), minutes, seconds and
     * milliseconds. For example, "13:05:09 042_CMD_TEST1 ..." is passed to onCaliInfoUpdate. Empty
     * messages, or a missing callback, are dropped.
     */
    private void notifyCalibrationInfo(String info) {
        if (TextUtils.isEmpty(info) || null == mFingerprintCalibrateCallback) {
            return;
        }
        info = String.format(Locale.US, "%s_%s",
                new SimpleDateFormat("kk:mm:ss SSS", Locale.US).format(System.currentTimeMillis()),
                info);
        mFingerprintCalibrateCallback.onCaliInfoUpdate(info);
    }

    /**
     * The command is recorded as current only after action() is called. handleMessageModule, the
     * timeout path and deinit all act on this current command.
     */
    private void startTest(final FingerprintCmdInstance test) {
        if (null != test) {
            test.action();
            mCurrentCmd = test;
        }
    }

    /**
     * Each command gets the shared manager, the sub looper, its id, two timing values, the shared
     * timeout callback and a description. CMD_TEST1 gets the 500 ms operation-delay constant and
     * the 5000 ms calibration constant; CMD_TEST2 and CMD_TEST3 get 0 and 5000 ms; command 257
     * gets 0 and 10000 ms; CMD_TEST0 and the finish command get 0 for both.
     */
    private void initTest() {
        CMD_TEST0 = new FingerprintCmdInstance(
                mFingerprintManager,
                mSubLooper,
                0,
                0,
                0,
                mFingerprintCmdCallback,
                "CMD_TEST0"
        );
        CMD_TEST1 = new FingerprintCmdInstance(
                mFingerprintManager,
                mSubLooper,
                1,
                TIMEOUT_OPTICAL_FINGERPRINT_OPERATION_DELAY_MILLIS,
                TIMEOUT_OPTICAL_FINGERPRINT_CALIBRATION_MILLIS,
                mFingerprintCmdCallback,
                "CMD_TEST1"
        );
        CMD_TEST2 = new FingerprintCmdInstance(
                mFingerprintManager,
                mSubLooper,
                2,
                0,
                TIMEOUT_OPTICAL_FINGERPRINT_CALIBRATION_MILLIS,
                mFingerprintCmdCallback,
                "CMD_TEST2"
        );
        CMD_TEST3 = new FingerprintCmdInstance(
                mFingerprintManager,
                mSubLooper,
                3,
                0,
                TIMEOUT_OPTICAL_FINGERPRINT_CALIBRATION_MILLIS,
                mFingerprintCmdCallback,
                "CMD_TEST3"
        );
        CMD_FAKE_FINGER_TEST_1 = new FingerprintCmdInstance(
                mFingerprintManager,
                mSubLooper,
                257,
                0,
                TIMEOUT_OPTICAL_FINGERPRINT_TEST_MILLIS,
                mFingerprintCmdCallback,
                "CMD_FAKE_FINGER_TEST_1"
        );
        CMD_FAKE_FINGER_TEST_FINISH = new FingerprintCmdInstance(
                mFingerprintManager,
                mSubLooper,
                272,
                0,
                0,
                mFingerprintCmdCallback,
                "CMD_FAKE_FINGER_TEST_FINISH"
        );
    }

    /**
     * Must run before any test. It replaces the callback and starts a fresh result list. The view
     * is added later on the UI thread, so the attach flag turns true asynchronously, and only
     * after that do the tests start.
     */
    @Override
    public void init(FingerprintCalibrateCallback callback, boolean fullScreen) {
        mFingerprintCalibrateCallback = callback;
        mCalibrationInfo = new ArrayList<>();
        mFingerprintIconManager = new FingerprintIconManager(mContext, new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                mViewAttachedToWindow = true;
                if (null != mFingerprintCalibrateCallback) {
                    mFingerprintCalibrateCallback.onViewAttachedToWindow();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                mViewAttachedToWindow = false;
                if (null != mFingerprintCalibrateCallback) {
                    mFingerprintCalibrateCallback.onViewDetachedFromWindow();
                }
            }
        });
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mFingerprintIconManager) {
                    mFingerprintIconManager.addView(fullScreen);
                }
            }
        });

    }

    /**
     * The command callback is registered only here, not in testDark or testChart, and registration
     * happens even when the method returns false. CMD_TEST0 is started and then CMD_TEST1, which
     * leaves CMD_TEST1 as the current command.
     */
    @Override
    public boolean testFresh() {
        if (null != mFingerprintManager) {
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
     * Starts only CMD_TEST2; CMD_TEST3 follows automatically from continueTest once command 2
     * passes.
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
     * Starts command 257. When its reply passes, continueTest calls deinit, which ends the
     * session.
     */
    @Override
    public boolean testChart() {
        if (mViewAttachedToWindow) {
            startTest(CMD_FAKE_FINGER_TEST_1);
            return true;
        }
        return false;
    }

    /**
     * Reached from the timeout callback, from any failed reply, after command 257 passes, and from
     * the caller. The finish command becomes the current command. The result list is not cleared
     * here, and the view is removed on the UI thread.
     */
    @Override
    public void deinit() {
        if (null != mCurrentCmd) {
            mCurrentCmd.cancel();
        }
        startTest(CMD_FAKE_FINGER_TEST_FINISH);
        if (null != mFingerprintManager) {
            FingerprintHelper.cancelGetEngineeringInfo(mFingerprintManager, -1);
            FingerprintHelper.unregisterFingerprintCmdCallback(mFingerprintManager);
        }
        FingerprintHelper.saveCalibrationResultToCsv(mCalibrationInfo);
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mFingerprintIconManager) {
                    mFingerprintIconManager.removeView();
                }
            }
        });
    }

    @Override
    public String getCalibrationSop(int index) {
        return null;
    }

    /**
     * Only 0 maps to PASS; any other code, including the initial -1, maps to FAIL.
     */
    private String getResult(int result) {
        return result == 0 ? "PASS" : "FAIL";
    }
}
