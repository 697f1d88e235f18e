/*
 * Runs a two-sided DisplayPort test in which the cable must be detected once in each plug
 * orientation, within a per-side time limit. A chronometer ticks on the main thread. While an OTG
 * device appears present, each tick polls the DRM status and EDID files, and a detection posts
 * MSG_UPDATE_DETECT_RESULT. The first detection records the orientation and restarts the
 * countdown. A uevent observer then has to report the cable unplugged before a detection at a
 * different orientation completes the test. All state changes go through a main-looper handler,
 * and a timeout posts MSG_TEST_FAIL. Outcomes are saved as TestRecords, or returned as result
 * codes 1, 2 or 3 when running in model test.
 */
package com.oplus.engineermode.usb.modeltest;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.UEventObserver;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.testrecord.TestRecordAssistant;
import com.oplus.engineermode.constants.ReserveTestResult;
import com.oplus.engineermode.constants.TestEntrance;
import com.oplus.engineermode.constants.TestResult;
import com.oplus.engineermode.testrecord.record.TestRecord;
import com.oplus.engineermode.util.FileOperationHelper;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.device.config.DevicesFeatureOptions;
import com.oplus.engineermode.usb.base.OtgTestHelper;

public class DPTestActivity extends ModelTestItemBaseActivity implements View.OnClickListener {
    private static final String TAG = "DPTestActivity";
    /**
     * Countdown per side: the chronometer base is set to the start time plus 20000 ms, and the
     * test fails on the first tick at or after that base.
     */
    private static final long TIMEOUT_DP_DETECT_ONCE_MILLIS = 20000;
    // Path to read remote device information
    private static final String REMOTE_DEVICE_INFO_PATH = "/sys/class/drm/card0-DP-1/edid";
    private static final String DP_CONNECT_STATUS_PATH = "/sys/class/drm/card0-DP-1/status";
    private static final String DP_CONNECT_STATUS_CONNECTED = "connected";
    private static final String DP_CONNECT_STATUS_DISCONNECTED = "disconnected";
    private static final String DP_CONNECT_STATUS_UNKNOWN = "unknown";
    private static final int MSG_UPDATE_DETECT_RESULT = 0x1000;
    private static final int MSG_TEST_PASS = 0x2000;
    private static final int MSG_UPDATE_OTG_ONLINE_STATE = 0x3000;
    private static final int MSG_TEST_FAIL = 0x4000;

    private Chronometer mChronometer;
    private TextView mDPTestSummaryTv;
    private TextView mDPTestResultDetailTv;
    /**
     * Set by the first detection and never cleared. It gates both the second-side branch and the
     * plug-out check.
     */
    private boolean mFirstPass = false;
    private boolean mSecondPass = false;
    /**
     * Becomes true only after the first pass, once a changed online mask no longer shows a device.
     */
    private boolean mOtgPlugOut = false;
    /**
     * Last online bitmask delivered by the observer; the tick listener uses it to decide whether
     * to poll the DP files.
     */
    private int mOtgOnline = 0;
    /**
     * Orientation captured at the first pass; the second detection must differ from it. Stays -1
     * until then.
     */
    private int mLastOtgOrientation = -1;
    private int mOtgOrientation = -1;
    /**
     * Once true, onResume no longer restarts the countdown, so a finished result stays on screen.
     */
    private boolean mTestDone = false;
    /**
     * Start time of the current countdown. Polling waits until more than 1000 ms have passed since
     * this time.
     */
    private long mLastRealTime = 0;
    private TextView mResultTextView = null;

    /**
     * The observer and tick listener only post messages here, so all flags and views are changed
     * on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_DETECT_RESULT:
                    // update detection result
                    if (!mFirstPass) {
                        Log.i(TAG, "DP test pass once");
                        // Kept so the second detection can be rejected if the cable was reinserted
                        // in the same orientation.
                        mLastOtgOrientation = OtgTestHelper.getOtgOrientation();
                        // first pass for the first side, stop counting down
                        mChronometer.stop();
                        mFirstPass = true;
                        mResultTextView.setText(R.string.dp_test_second_side_check_start);
                        mDPTestResultDetailTv.setVisibility(View.VISIBLE);
                        mDPTestResultDetailTv.setText(R.string.dp_test_first_side_pass);
                        mDPTestResultDetailTv.setTextColor(Color.GREEN);
                        mDPTestSummaryTv.setText(R.string.second_side_dp_test_tip);

                        // time check for DP detect timeout
                        mLastRealTime = SystemClock.elapsedRealtime();
                        // Example: a first pass at elapsed time 50000 sets the base to 70000, so
                        // the second side has until then.
                        mChronometer.setBase(mLastRealTime + TIMEOUT_DP_DETECT_ONCE_MILLIS);
                        mChronometer.start();
                    } else if (mFirstPass && mOtgPlugOut && !mSecondPass) {
                        // for the second pass
                        Log.i(TAG, "DP test pass twice");
                        mOtgOrientation = OtgTestHelper.getOtgOrientation();
                        // The same orientation only shows a warning. The countdown keeps running,
                        // so a later detection in the other orientation can still pass before the
                        // timeout.
                        if (mOtgOrientation == mLastOtgOrientation) {
                            mResultTextView.setText(
                                    R.string.dp_test_switch_side_warning);
                        } else {
                            // stop the chronometer
                            mChronometer.stop();
                            mSecondPass = true;
                        }
                    }
                    // Checked after either branch, so the second pass immediately adds its detail
                    // line and posts the pass message.
                    if (mFirstPass && mSecondPass) {
                        mDPTestResultDetailTv.append("\n");
                        mDPTestResultDetailTv.append(getString(R.string.dp_test_second_side_pass));
                        mDPTestResultDetailTv.setTextColor(Color.GREEN);
                        mHandler.sendEmptyMessage(MSG_TEST_PASS);
                    }
                    break;

                case MSG_TEST_PASS:
                    mTestDone = true;
                    mDPTestSummaryTv.setText(R.string.dp_test_success_tips);
                    mResultTextView.setTextSize(100);
                    mResultTextView.setText(R.string.pass);
                    mResultTextView.setTextColor(Color.GREEN);
                    // In model test the result code 1 is returned and the activity finishes
                    // without a record; otherwise a record is saved and the screen stays open.
                    if (isInModelTest()) {
                        setResult(1);
                        finish();
                    } else {
                        // save manual test/after sale test result
                        TestRecord testRecord = new TestRecord(ReserveTestResult.DP_VERSION_1_2_TEST);
                        if (isInExtraTest()) {
                            testRecord.setEntrance(TestEntrance.AFTER_SALE_MANUAL_TEST);
                        } else if (isInModelTest()) {
                            testRecord.setEntrance(TestEntrance.MODEL_TEST);
                        } else {
                            testRecord.setEntrance(TestEntrance.MANUAL_TEST);
                        }
                        testRecord.setTestResult(TestResult.PASS);
                        TestRecordAssistant.saveTestRecord(testRecord);
                    }
                    break;

                case MSG_TEST_FAIL:
                    mTestDone = true;
                    // The detail text names whichever side was being tested when time ran out,
                    // based on whether the first pass happened.
                    if (mFirstPass) {
                        mDPTestResultDetailTv.append("\n");
                        mDPTestResultDetailTv.append(getString(R.string.dp_test_second_side_fail));
                        mDPTestResultDetailTv.setTextColor(Color.RED);
                    } else {
                        mDPTestResultDetailTv.setVisibility(View.VISIBLE);
                        mDPTestResultDetailTv.setText(R.string.dp_test_first_side_fail);
                        mDPTestResultDetailTv.setTextColor(Color.RED);
                    }

                    // save test result
                    TestRecord testRecord = new TestRecord(
                            ReserveTestResult.DP_VERSION_1_2_TEST);
                    if (isInExtraTest()) {
                        testRecord.setEntrance(TestEntrance.AFTER_SALE_MANUAL_TEST);
                    } else if (isInModelTest()) {
                        testRecord.setEntrance(TestEntrance.MODEL_TEST);
                    } else {
                        testRecord.setEntrance(TestEntrance.MANUAL_TEST);
                    }
                    testRecord.setTestResult(TestResult.FAIL);
                    // The fail cause is recorded only on Type-C devices; other devices save FAIL
                    // without a cause.
                    if (DevicesFeatureOptions.isUSBTypeC()) {
                        if (mFirstPass) {
                            testRecord.setFailCause("second side failed");
                        } else {
                            testRecord.setFailCause("first side failed");
                        }
                    }
                    TestRecordAssistant.saveTestRecord(testRecord);
                    mDPTestSummaryTv.setText(R.string.dp_test_fail_tips);
                    mResultTextView.setTextSize(100);
                    mResultTextView.setText(R.string.fail);
                    mResultTextView.setTextColor(Color.RED);
                    break;

                case MSG_UPDATE_OTG_ONLINE_STATE:
                    // arg1 carries the online bitmask read by the observer when the uevent
                    // arrived.
                    int otgChange = msg.arg1;
                    if (mOtgOnline != otgChange) {
                        // A plug-out counts only after the first pass and only on a change of
                        // mask. For example, a mask that changes to one where isDeviceExists
                        // returns false sets the flag.
                        if (mFirstPass && !OtgTestHelper.isDeviceExists(false, otgChange)) {
                            // the DP is already plug out
                            Log.i(TAG, "dp plug out detected");
                            mOtgPlugOut = true;
                        }
                        mOtgOnline = otgChange;
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Connected requires the status file to equal "connected" exactly and the EDID file to be
     * non-empty. A connected status with an empty or unreadable EDID returns false.
     */
    private boolean isDPConnected() {
        String dpConnectStatus = FileOperationHelper.readStringFromFile(
                TAG, DP_CONNECT_STATUS_PATH);
        String remoteDeviceInfo = FileOperationHelper.readStringFromFile(
                TAG, REMOTE_DEVICE_INFO_PATH);
        if (dpConnectStatus != null && DP_CONNECT_STATUS_CONNECTED.equals(dpConnectStatus)) {
            Log.i(TAG, "DP CONNECTED");
            if (remoteDeviceInfo != null && !remoteDeviceInfo.isEmpty()) {
                Log.i(TAG, "remote device found");
                return true;
            }
        }
        return false;
    }

    // Observer for cable online or not
    private UEventObserver mOtgOnlineObserver = new UEventObserver() {
        @Override
        public void onUEvent(UEvent event) {
            // The current state is read from OtgTestHelper rather than from the event fields, so
            // any power_supply event triggers a fresh read.
            final int otgOnline = OtgTestHelper.getOtgOnlineState();
            final int otgOrientation = OtgTestHelper.getOtgOrientation();
            Log.i(TAG, "otgOnline = " + otgOnline + ", otgOrientation = " + otgOrientation);
            mHandler.sendMessage(mHandler.obtainMessage(
                    MSG_UPDATE_OTG_ONLINE_STATE, otgOnline, otgOrientation));
        }
    };

    private Chronometer.OnChronometerTickListener mOnChronometerTickListener =
            new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    final long realTime = SystemClock.elapsedRealtime();
                    // A base at or before now means the countdown for the current side has
                    // expired.
                    if (chronometer.getBase() <= realTime) {
                        mChronometer.stop();
                        Log.i(TAG, "time's up, test fail");
                        mHandler.sendEmptyMessage(MSG_TEST_FAIL);
                    } else {
                        // Polls only while the last reported mask shows a device and at least a
                        // second has passed since the countdown started. For example, with a start
                        // at 10000, a tick at 10800 is skipped and a tick at 11200 reads the
                        // files.
                        if (OtgTestHelper.isDeviceExists(false, mOtgOnline)
                                && ((realTime - mLastRealTime) > 1000)) {
                            // device present, check whether DP is detected
                            Log.i(TAG, "detect once");
                            if (isDPConnected()) {
                                mHandler.sendEmptyMessage(MSG_UPDATE_DETECT_RESULT);
                            }
                        }
                    }
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dp_test_layout);

        mResultTextView = (TextView) findViewById(R.id.dp_test_status_tv);
        mDPTestSummaryTv = (TextView) findViewById(R.id.dp_test_tip_tv);
        mDPTestResultDetailTv = (TextView) findViewById(R.id.dp_test_result_detail_tv);
        mChronometer = (Chronometer) findViewById(R.id.countdown_chronometer);
        mChronometer.setOnChronometerTickListener(mOnChronometerTickListener);

        // The manual judgement buttons are shown only in model test; otherwise the whole layout is
        // hidden.
        if (!isInModelTest()) {
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.judgetment_layout);
            relativeLayout.setVisibility(View.GONE);
        } else {
            initResources();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume before completion restarts a full countdown for the current side, measured
        // from the resume time.
        if (!mTestDone) {
            mLastRealTime = SystemClock.elapsedRealtime();
            mChronometer.setBase(mLastRealTime + TIMEOUT_DP_DETECT_ONCE_MILLIS);
            mChronometer.start();
        }
        // Observation is started on each resume and stopped in onPause, so events arrive only
        // while the activity is in the foreground.
        mOtgOnlineObserver.startObserving("SUBSYSTEM=power_supply");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping the chronometer prevents ticks, and so polling or a timeout failure, while the
        // activity is paused.
        mChronometer.stop();
        mOtgOnlineObserver.stopObserving();
    }

    private void initResources() {
        final Button passButton = (Button) findViewById(R.id.pass);
        passButton.setOnClickListener(this);
        // The manual pass button is hidden, so in model test a pass comes only from detection,
        // which also returns 1.
        passButton.setVisibility(View.GONE);
        final Button resetButton = (Button) findViewById(R.id.reset);
        resetButton.setOnClickListener(this);
        final Button failButton = (Button) findViewById(R.id.fail);
        failButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Log.i(TAG, "onClick");
        switch (v.getId()) {
            case R.id.pass:
                setResult(1);
                finish();
                break;
            case R.id.reset:
                setResult(2);
                finish();
                break;
            case R.id.fail:
                setResult(3);
                finish();
                break;
            default:
                break;
        }
    }
}
