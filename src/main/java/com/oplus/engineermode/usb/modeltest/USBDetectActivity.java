/*
 * Runs a timed two-sided USB 3.0 plug test. The user connects a cable and gets a super-speed link,
 * unplugs, flips the connector, and reconnects before a countdown runs out. A uevent observer
 * reports connect and disconnect to a main-looper handler. The chronometer tick listener polls the
 * controller's current_speed sysfs file while the link is online and posts detections to the
 * handler, which steps the first-side, unplug and second-side flags and then posts pass or fail.
 * onResume arms the countdown and starts observing, and onPause stops both.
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
import com.oplus.engineermode.constants.ReserveTestResult;
import com.oplus.engineermode.constants.TestEntrance;
import com.oplus.engineermode.constants.TestResult;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.testrecord.TestRecordAssistant;
import com.oplus.engineermode.testrecord.record.TestRecord;
import com.oplus.engineermode.usb.base.OtgTestHelper;
import com.oplus.engineermode.util.FileOperationHelper;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;

import java.util.Locale;

/**
 * This activity is used to control USB test process.
 */
public class USBDetectActivity extends ModelTestItemBaseActivity implements View.OnClickListener {
    private static final String TAG = "USBDetectActivity";
    private TextView mUSBTestResultDetailTv;
    /**
     * Set by the first super-speed detection; from then on, detections are judged as the second
     * side.
     */
    private boolean mFirstPass = false;
    private boolean mSecondPass = false;
    /**
     * Becomes true only when the link drops after the first side passed, so the same unbroken
     * connection cannot count as the second side.
     */
    private boolean mUsbPlugOut = false;
    private Chronometer mChronometer;
    private TextView mUSBTestSummaryTv;
    /**
     * Orientation captured at the first pass; the second side must report a different value.
     */
    private int mLastUSBOrientation = USB_DEFAULT;
    private int mUSBOrientation = USB_DEFAULT;
    /**
     * Set by pass or fail so that onResume does not rearm the countdown on a finished test.
     */
    private boolean mTestDone = false;
    /**
     * Time the countdown was last armed; the tick listener measures its one-second warm-up from
     * here.
     */
    private long mLastRealTime = 0;
    /**
     * Set in onPause and cleared in onResume; the handler only logs it and still processes every
     * message.
     */
    private boolean mPauseTest = false;

    private static final int USB_DEFAULT = -1;
    private static final int USB_CONNECTED = 1;
    private static final int USB_DISCONNECTED = 0;
    private static final String PROPERTY_USB_CONTROLLER = "sys.usb.controller";
    private static final String USB_SPEED_PATH = "/sys/class/udc/%s/current_speed";
    private static final String USB_SUPER_SPEED = "super-speed";
    private static final String USB_SUPER_SPEED_PLUS = "super-speed-plus";
    private static final String USB_HIGH_SPEED = "high-speed";
    /**
     * The first side gets twice this (20 s) from onResume; the second side gets this much (10 s)
     * from the first pass.
     */
    private static final long TIMEOUT_USB_DETECT_ONCE_MILLIS = 10 * 1000;
    private static final int MSG_UPDATE_DETECT_RESULT = 4096;
    private static final int MSG_TEST_PASS = 8192;
    private static final int MSG_TEST_FAIL = 16384;
    private static final int MSG_UPDATE_OTG_ONLINE_STATE = 12288;
    private TextView mResultTextView = null;

    /**
     * Last connect state from a uevent (1 or 0); it starts at 0, so no speed probing happens until
     * a connect event arrives.
     */
    private int mUsbOnline;

    /**
     * Bound to the main looper, so messages from the uevent thread and tick callbacks change views
     * and flags on one thread, in order.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "msg.what:" + msg.what);
            if (mPauseTest) {
                Log.i(TAG, "already pause activity");
            }
            switch (msg.what) {
                case MSG_UPDATE_OTG_ONLINE_STATE:
                    // arg1 carries USB_CONNECTED or USB_DISCONNECTED; the orientation sent in arg2
                    // is not read here.
                    int tempUsbOnline = msg.arg1;
                    if (mUsbOnline != tempUsbOnline) {
                        // A drop before the first pass leaves mUsbPlugOut false, so only an unplug
                        // after side one arms the second-side check.
                        if (tempUsbOnline <= 0 && mFirstPass) {
                            mUsbPlugOut = true;
                        }
                        mUsbOnline = tempUsbOnline;
                    }
                    break;
                case MSG_UPDATE_DETECT_RESULT:
                    Log.i(TAG, "mUsbPlugOut:" + mUsbPlugOut);
                    if (!mFirstPass) {
                        Log.i(TAG, "USB test pass once");
                        // Orientation is read again at detection time rather than taken from the
                        // uevent, so it matches the moment speed was confirmed.
                        mLastUSBOrientation = OtgTestHelper.getOtgOrientation();
                        mChronometer.stop();
                        mFirstPass = true;
                        mResultTextView.setText(R.string.usb_test_second_side_check_start);
                        mUSBTestResultDetailTv.setVisibility(View.VISIBLE);
                        mUSBTestResultDetailTv.setText(R.string.usb_test_first_side_pass);
                        mUSBTestResultDetailTv.setTextColor(Color.GREEN);
                        mUSBTestSummaryTv.setText(R.string.second_side_usb_test_tip);
                        mLastRealTime = SystemClock.elapsedRealtime();
                        // Restarts the deadline for side two; a first pass at elapsed 50000 ms
                        // sets the base to 60000, and the tick at or after 60000 fails the test.
                        mChronometer.setBase(mLastRealTime + TIMEOUT_USB_DETECT_ONCE_MILLIS);
                        mChronometer.start();
                    } else if (mFirstPass && mUsbPlugOut && !mSecondPass) {
                        Log.i(TAG, "USB test pass twice");
                        mUSBOrientation = OtgTestHelper.getOtgOrientation();
                        // Same orientation means the cable went back in the same way. mUsbPlugOut
                        // stays true, so each later detection shows the warning again until a flip
                        // or the timeout.
                        if (mUSBOrientation == mLastUSBOrientation) {
                            mResultTextView.setText(R.string.usb_test_switch_side_warning);

                        } else {
                            mChronometer.stop();
                            mSecondPass = true;
                        }
                    }
                    // Checked after both branches, so the pass is posted from the same message
                    // that sets mSecondPass.
                    if (mFirstPass && mSecondPass) {
                        mUSBTestResultDetailTv.append("\n");
                        mUSBTestResultDetailTv.append(getString(R.string.usb_test_second_side_pass));
                        mUSBTestResultDetailTv.setTextColor(Color.GREEN);
                        mHandler.sendEmptyMessage(MSG_TEST_PASS);
                    }
                    break;
                case MSG_TEST_PASS:
                    mTestDone = true;
                    mUSBTestSummaryTv.setText(R.string.usb_test_success_tips);
                    mResultTextView.setTextSize(100);
                    mResultTextView.setText(R.string.pass);
                    mResultTextView.setTextColor(Color.GREEN);
                    // In model test, result 1 is returned and the activity finishes without saving
                    // a record. Other runs stay open and save a PASS record whose entrance depends
                    // on the extra-test mode.
                    if (isInModelTest()) {
                        setResult(1);
                        finish();
                    } else {
                        TestRecord testRecord = new TestRecord(ReserveTestResult.USB_VERSION_3_0_TEST);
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
                // A timeout lands here. The detail line names the side that was pending, a FAIL
                // record with matching cause is saved in every mode, and the activity stays open.
                case MSG_TEST_FAIL:
                    mTestDone = true;
                    if (mFirstPass) {
                        mUSBTestResultDetailTv.append("\n");
                        mUSBTestResultDetailTv.append(getString(R.string.usb_test_second_side_fail));
                        mUSBTestResultDetailTv.setTextColor(Color.RED);
                    } else {
                        mUSBTestResultDetailTv.setVisibility(View.VISIBLE);
                        mUSBTestResultDetailTv.setText(R.string.usb_test_first_side_fail);
                        mUSBTestResultDetailTv.setTextColor(Color.RED);
                    }
                    TestRecord testRecord = new TestRecord(ReserveTestResult.USB_VERSION_3_0_TEST);
                    if (isInExtraTest()) {
                        testRecord.setEntrance(TestEntrance.AFTER_SALE_MANUAL_TEST);
                    } else if (isInModelTest()) {
                        testRecord.setEntrance(TestEntrance.MODEL_TEST);
                    } else {
                        testRecord.setEntrance(TestEntrance.MANUAL_TEST);
                    }
                    testRecord.setTestResult(TestResult.FAIL);
                    if (mFirstPass) {
                        testRecord.setFailCause("second side failed");
                    } else {
                        testRecord.setFailCause("first side failed");
                    }
                    TestRecordAssistant.saveTestRecord(testRecord);

                    mUSBTestSummaryTv.setText(R.string.usb_test_fail_tips);
                    mResultTextView.setTextSize(100);
                    mResultTextView.setText(R.string.fail);
                    mResultTextView.setTextColor(Color.RED);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Fires about once per second while the chronometer runs; its base is used as the deadline.
     */
    private final Chronometer.OnChronometerTickListener mOnChronometerTickListener =
        (chronometer) -> {
            long ticTimeMillis = SystemClock.elapsedRealtime();
            // Reaching the base ends the test as a failure, even if the link is up at that
            // instant.
            if (chronometer.getBase() <= ticTimeMillis) {
                mChronometer.stop();
                Log.i(TAG, "time's up, test fail");
                mHandler.sendEmptyMessage(MSG_TEST_FAIL);
                return;
            }

            // 1. prevent message flooding
            // 2. make sure one port supports USB 3.0 at least
            if (mUsbOnline > 0 && (ticTimeMillis - mLastRealTime > 1000)) {
                Log.i(TAG, "detect once");
                if (isUsbVersion3()) {
                    mHandler.sendEmptyMessage(MSG_UPDATE_DETECT_RESULT);
                }
            }
        };

    private final UEventObserver mOtgOnlineObserver = new UEventObserver() {
        @Override
        public void onUEvent(UEvent event) {
            Log.i(TAG, "uEvent = " + event.toString());
            // Events without USB_STATE are ignored. Any value other than DISCONNECTED counts as
            // connected, whatever state string the kernel reports.
            String usbState = event.get("USB_STATE");
            if (usbState == null) {
                return;
            }
            int otgOnline = !"DISCONNECTED".equals(usbState)
                    ? USB_CONNECTED : USB_DISCONNECTED;
            int otgOrientation = OtgTestHelper.getOtgOrientation();
            Log.i(TAG, "otgOnline = " + otgOnline + ", otgOrientation = "
                    + otgOrientation);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_OTG_ONLINE_STATE,
                    otgOnline,
                    otgOrientation));
        }
    };

    /**
     * Binds the status views and the tick listener. The manual judgement buttons are hidden
     * outside model test and are wired only inside it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usb_3_test_layout);

        mResultTextView = findViewById(R.id.usb_test_status_tv);
        mUSBTestSummaryTv = findViewById(R.id.usb_test_tip_tv);
        mUSBTestResultDetailTv = findViewById(R.id.usb_test_result_detail_tv);

        mChronometer = findViewById(R.id.countdown_chronometer);
        mChronometer.setOnChronometerTickListener(mOnChronometerTickListener);
        if (!isInModelTest()) {
            RelativeLayout judgetmentLayout = (RelativeLayout) findViewById(R.id.judgetment_layout);
            judgetmentLayout.setVisibility(View.GONE);
        } else {
            initResources();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPauseTest = false;

        // Flags survive a pause, so resuming after the first side gives the second side a fresh 20
        // s window rather than 10 s.
        if (!mTestDone) {
            mLastRealTime = SystemClock.elapsedRealtime();
            mChronometer.setBase(mLastRealTime + (TIMEOUT_USB_DETECT_ONCE_MILLIS * 2));
            mChronometer.start();
        }

        // Started here and stopped in onPause, so each observation is matched by a stop.
        mOtgOnlineObserver.startObserving("SUBSYSTEM=android_usb");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping the chronometer means no timeout can fire while the activity is paused.
        mChronometer.stop();
        mPauseTest = true;

        // stop observing otg online state
        mOtgOnlineObserver.stopObserving();
    }

    /**
     * The pass button is hidden, so a model-test operator can only reset or fail by hand; a pass
     * must come from the automatic check.
     */
    private void initResources() {
        Button btnPass = (Button) findViewById(R.id.pass);
        btnPass.setOnClickListener(this);
        btnPass.setVisibility(View.GONE);

        Button btnReset = (Button) findViewById(R.id.reset);
        btnReset.setOnClickListener(this);

        Button btnFail = (Button) findViewById(R.id.fail);
        btnFail.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Log.i(TAG, "onClick");
        switch (v.getId()) {
            case R.id.pass:
                setResult(1);
                finish();
                break;

            case R.id.fail:
                setResult(3);
                finish();
                break;

            case R.id.reset:
                setResult(2);
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Builds the sysfs path from the controller property; for a property value xyz the path is
     * /sys/class/udc/xyz/current_speed. It returns true only if the file text equals super-speed
     * or super-speed-plus exactly, and false when the property is absent.
     */
    private boolean isUsbVersion3() {
        boolean result = false;
        String usbController = SystemProperties.get(PROPERTY_USB_CONTROLLER, null);
        if (usbController != null) {
            String usbSpeedPath = String.format(Locale.US, USB_SPEED_PATH, usbController.trim());
            String usbSpeed = FileOperationHelper.readStringFromFile(TAG, usbSpeedPath);
            if (USB_SUPER_SPEED.equals(usbSpeed) || USB_SUPER_SPEED_PLUS.equals(usbSpeed)) {
                result = true;
                Log.i(TAG, "USB 3.0 CONNECTED");
            }
        }
        return result;
    }
}
