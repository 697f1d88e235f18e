/*
 * Runs an interactive OTG check. The activity turns the OTG switch on, then drives a four-state
 * machine on the main looper from two inputs: power-supply uevents and a 20-second chronometer.
 * Standby waits for a uevent. Device detection reads the helper's online bits until a device is
 * connected and ready. Loop detection then polls once per second for matching external storage,
 * and the done state reports pass or fail. On Type-C devices outside single-test mode, the plug
 * must pass in two different orientations, so the done state sends the machine back to standby
 * after the first side. The flags mTestDone and mFirstPass carry progress between states and
 * across resumes.
 */
package com.oplus.engineermode.usb.modeltest;

import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.UEventObserver;
import android.os.storage.StorageManager;
import android.os.storage.VolumeInfo;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.constants.ReserveTestResult;
import com.oplus.engineermode.constants.TestEntrance;
import com.oplus.engineermode.constants.TestResult;
import com.oplus.engineermode.device.config.DevicesFeatureOptions;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.statemachine.State;
import com.oplus.engineermode.statemachine.StateMachine;
import com.oplus.engineermode.testrecord.TestRecordAssistant;
import com.oplus.engineermode.testrecord.record.TestRecord;
import com.oplus.engineermode.usb.base.OtgTestHelper;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;

import java.util.List;

/**
 * Activity that shows the test screen and owns the state machine. It handles clicks for the pass,
 * fail and reset buttons, but the pass button is hidden, so a pass normally comes from the
 * machine.
 */
@SuppressWarnings("PMD.AvoidReassigningLoopVariables")
public class OtgTest extends ModelTestItemBaseActivity implements View.OnClickListener {
    private static final String TAG = "OtgTest";

    private TextView mResultTextView = null;
    /**
     * Counts toward a deadline. Its base is set 20 seconds ahead on each standby entry, and the
     * tick listener fires the timeout once elapsed realtime reaches that base. Loop detection also
     * derives its polling length from it.
     */
    private Chronometer mChronometer;
    private TextView mOtgTestSummaryTv;
    private TextView mOtgTestResultDetailTv;
    /**
     * Used only on the unlocked path of loop detection, to list volumes.
     */
    private StorageManager mStorageManager;
    /**
     * Rebuilt on every resume until a result is reached, and quit on every pause. A test
     * interrupted by a pause therefore starts over from standby.
     */
    private OtgTestStateMachine mOtgTestStateMachine;
    /**
     * Comes from the SingleTestMode intent extra. When true, Type-C devices need only one
     * orientation to pass, and connect lines are not labelled by side.
     */
    private boolean mIsSingleTestMode = false;
    /**
     * Refreshed on each resume. It is true only if the keyguard is both secure and currently
     * locked, which makes loop detection read a system property instead of listing storage
     * volumes.
     */
    private boolean mIsSecureKeyguardMode;
    /**
     * Set by the done state on pass, fail or timeout. Once it is set, onResume no longer creates a
     * new machine, so the result on screen stays.
     */
    private boolean mTestDone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otgtest);
        mResultTextView = (TextView) findViewById(R.id.textView);
        mOtgTestSummaryTv = (TextView) findViewById(R.id.otgtesttipstextView);
        mOtgTestResultDetailTv = (TextView) findViewById(R.id.otgtest_result_detail_tv);
        mChronometer = (Chronometer) findViewById(R.id.countdown_chronometer);
        // The tick listener, not the chronometer display, is what ends the test on timeout.
        mChronometer.setOnChronometerTickListener(mOnChronometerTickListener);
        mIsSingleTestMode = getIntent().getBooleanExtra("SingleTestMode", false);
        Log.d(TAG, "mIsSingleTestMode:" + mIsSingleTestMode);
        if (!isInModelTest()) {
            RelativeLayout rLayout = (RelativeLayout) findViewById(R.id.judgetment_layout);
            rLayout.setVisibility(View.GONE);
        }
        initResources();

        mStorageManager = (StorageManager) getSystemService(STORAGE_SERVICE);
        // Paired with resetOtgSwitch in onDestroy, so the switch stays enabled across pause and
        // resume.
        OtgTestHelper.enableOtgSwitch(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager != null) {
            // A null KeyguardManager leaves the previous value, which is false on the first
            // resume.
            mIsSecureKeyguardMode = keyguardManager.isKeyguardSecure() && keyguardManager.isKeyguardLocked();
        }
        // Observes uevents matching the power_supply subsystem filter. Each one becomes a
        // device-state update for the machine.
        mOtgOnlineObserver.startObserving("SUBSYSTEM=power_supply");
        if (!mTestDone) {
            // A fresh machine means fresh states: standby's constructor clears mFirstPass and the
            // detail text, and the done state forgets the last orientation.
            mOtgTestStateMachine = new OtgTestStateMachine(TAG, getMainLooper());
            mOtgTestStateMachine.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping the chronometer and the observer keeps ticks and uevents from feeding a machine
        // that is about to quit.
        mChronometer.stop();
        mOtgOnlineObserver.stopObserving();
        if (mOtgTestStateMachine != null) {
            mOtgTestStateMachine.quit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes enableOtgSwitch from onCreate, and only when the activity is destroyed.
        OtgTestHelper.resetOtgSwitch(this);
    }

    private void initResources() {
        Button buttonPass = (Button) findViewById(R.id.pass);
        buttonPass.setOnClickListener(this);
        // The pass button is wired but hidden, so a passing result comes from the state machine's
        // success path.
        buttonPass.setVisibility(View.GONE);

        Button buttonReset = (Button) findViewById(R.id.reset);
        buttonReset.setOnClickListener(this);

        Button buttonFail = (Button) findViewById(R.id.fail);
        buttonFail.setOnClickListener(this);
    }

    // result codes: 1 pass, 2 retest, 3 fail
    public void onClick(View v) {
        Log.i(TAG, "onClick");
        // Each button ends the activity with its result code; any other id is ignored.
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

    private Chronometer.OnChronometerTickListener mOnChronometerTickListener = new Chronometer.OnChronometerTickListener() {

        @Override
        public void onChronometerTick(Chronometer chronometer) {
            long nowTime = SystemClock.elapsedRealtime();
            // The base lies 20 seconds in the future when standby starts, so this turns true once
            // 20 seconds have passed. For example, with a base of 100000 ms, the tick at now =
            // 100000 times the test out.
            if (chronometer.getBase() <= nowTime) {
                mChronometer.stop();
                Log.i(TAG, "time's up, test fail");
                if (mOtgTestStateMachine != null) {
                    Handler handler = mOtgTestStateMachine.getHandler();
                    // The hasMessages check keeps at most one timeout waiting in the machine's
                    // queue.
                    if (handler != null && !handler.hasMessages(OtgTestStateMachine.MSG_OTG_TEST_TIMES_UP)) {
                        mOtgTestStateMachine
                                .sendMessage(mOtgTestStateMachine
                                        .obtainMessage(OtgTestStateMachine.MSG_OTG_TEST_TIMES_UP));
                    }
                }
            }
        }

    };

    private UEventObserver mOtgOnlineObserver = new UEventObserver() {
        @Override
        public void onUEvent(UEvent event) {
            Log.i(TAG, "u event got");
            if (mOtgTestStateMachine != null) {
                Handler handler = mOtgTestStateMachine.getHandler();
                // Bursts of uevents collapse into one pending update. This loses nothing, because
                // the online state is read when the message is processed, not when the event
                // arrives.
                if (handler != null && !handler
                        .hasMessages(OtgTestStateMachine.MSG_OTG_TEST_DEVICE_STATE_UPDATED)) {
                    mOtgTestStateMachine.sendMessage(mOtgTestStateMachine
                            .obtainMessage(OtgTestStateMachine.MSG_OTG_TEST_DEVICE_STATE_UPDATED));
                }
            }
        }
    };

    /**
     * The four states are added flat, with standby as the initial state. Each state handles only
     * the messages in its switch and returns false for the rest. States hand a message on by
     * deferring it and transitioning, so the new state processes it again. The delayed failure
     * notices (hardware connect fail, wait for disconnect) work the same way: they are deferred
     * while the machine waits and reach the done state unless a later update removes them first.
     */
    private class OtgTestStateMachine extends StateMachine {
        static final int MSG_OTG_TEST_TIMES_UP = 90001;
        static final int MSG_OTG_TEST_DEVICE_STATE_UPDATED = 90002;
        static final int MSG_OTG_TEST_EXTERNAL_STORAGE_FOUND = 90003;
        static final int MSG_OTG_TEST_FAIL = 90004;
        static final int MSG_OTG_TEST_SUCCESS = 90005;
        static final int MSG_OTG_TEST_HARDWARE_CONNECT_FAIL = 90006;
        static final int MSG_OTG_TEST_WAIT_FOR_DEVICE_DISCONNECT_TIMEOUT = 90007;

        private StandByState mStandByState = new StandByState();
        private DeviceDetectState mDeviceDetectState = new DeviceDetectState();
        private LoopDetectState mLoopDetectState = new LoopDetectState();
        private DoneState mDoneState = new DoneState();

        /**
         * Set in the done state once the first Type-C orientation passes. Standby, detection and
         * the fail path all branch on it to tell the first side from the second.
         */
        private boolean mFirstPass;

        OtgTestStateMachine(String name, Looper looper) {
            super(name, looper);
            addState(mStandByState);
            addState(mDeviceDetectState);
            addState(mLoopDetectState);
            addState(mDoneState);
            setInitialState(mStandByState);
        }

        class StandByState extends State {
            StandByState() {
                // Runs once, when the machine is built, not on each entry. Returning to standby
                // for the second side keeps mFirstPass and the accumulated detail text.
                mFirstPass = false;
                mOtgTestResultDetailTv.setVisibility(View.GONE);
                mOtgTestResultDetailTv.setText("");
                mResultTextView.setText(R.string.otgstartcheck);
            }

            @Override
            public void enter() {
                Log.i(TAG, "[StandByState]enter");
                super.enter();
                // Every entry restarts the 20-second window, so the second side gets its own full
                // 20 seconds after the first side passes.
                mChronometer.setBase(SystemClock.elapsedRealtime() + 20000);
                mChronometer.start();
            }

            public void exit() {
                Log.i(TAG, "[StandByState]exit");
                super.exit();
            }

            @Override
            public boolean processMessage(Message msg) {
                Log.i(TAG, "[StandByState]processMessage msg.what = " + msg.what);
                switch (msg.what) {
                    case MSG_OTG_TEST_DEVICE_STATE_UPDATED:
                        // On the first side, any update moves to detection and is replayed there,
                        // where the online bits are read.
                        if (!mFirstPass) {
                            deferMessage(msg);
                            transitionTo(mDeviceDetectState);
                        } else {
                            // On the second side, the device from the first side is still plugged
                            // in. A wait-for-disconnect notice is deferred once and withdrawn only
                            // when an update shows the device gone or not ready. If the timeout
                            // comes first, the notice is shown in the done state.
                            if (!hasDeferredMessages(MSG_OTG_TEST_WAIT_FOR_DEVICE_DISCONNECT_TIMEOUT)) {
                                deferMessage(obtainMessage(MSG_OTG_TEST_WAIT_FOR_DEVICE_DISCONNECT_TIMEOUT));
                            }
                            // bit 0: device online, bit 1: device ready
                            int deviceState = OtgTestHelper.getOtgOnlineState();
                            // For example, state 3 means connected and ready, 1 means connected
                            // but not ready, and 0 means neither.
                            boolean isDeviceConnected = (deviceState & 1) != 0;
                            boolean isDeviceReady = (deviceState & 2) != 0;
                            if (!isDeviceConnected) {
                                Log.i(TAG, "[StandByState]device disconnected");
                            }
                            // Without CC detection support, the ready bit is ignored and treated
                            // as set.
                            if (DevicesFeatureOptions.isCCDetectSupport()) {
                                if (!isDeviceReady) {
                                    Log.i(TAG, "[StandByState]device not ready");
                                }
                            } else {
                                isDeviceReady = true;
                            }
                            // Losing the device here marks the plug being pulled to flip it, so
                            // the update is replayed in detection, which waits for the
                            // reconnection. While the device stays connected and ready, updates
                            // are consumed and standby keeps waiting.
                            if (!(isDeviceConnected && isDeviceReady)) {
                                Log.i(TAG, "[StandByState]device reload");
                                removeDeferredMessages(MSG_OTG_TEST_WAIT_FOR_DEVICE_DISCONNECT_TIMEOUT);
                                deferMessage(msg);
                                mResultTextView.setText(R.string.otgstartcheck_second_side);
                                transitionTo(mDeviceDetectState);
                            }
                        }
                        return true;
                    // The timeout is replayed in the done state, which reports it as a failure.
                    case MSG_OTG_TEST_TIMES_UP:
                        deferMessage(msg);
                        transitionTo(mDoneState);
                        return true;
                    default:
                        break;
                }
                return false;
            }
        }

        class DeviceDetectState extends State {
            @Override
            public void enter() {
                Log.i(TAG, "[DeviceDetectState]enter");
                super.enter();
            }

            public void exit() {
                Log.i(TAG, "[DeviceDetectState]exit");
                super.exit();
            }

            @Override
            public boolean processMessage(Message msg) {
                Log.i(TAG, "[DeviceDetectState]processMessage msg.what = " + msg.what);
                switch (msg.what) {
                    case MSG_OTG_TEST_DEVICE_STATE_UPDATED:
                        // A connect-fail notice is deferred on the first update here and removed
                        // only when a connected and ready device is seen. If the timeout arrives
                        // in this state, the notice is left to be reported in the done state.
                        if (!hasDeferredMessages(MSG_OTG_TEST_HARDWARE_CONNECT_FAIL)) {
                            deferMessage(obtainMessage(MSG_OTG_TEST_HARDWARE_CONNECT_FAIL));
                        }
                        // bit 0: device online, bit 1: device ready
                        int deviceState = OtgTestHelper.getOtgOnlineState();
                        boolean isDeviceConnected = (deviceState & 1) != 0;
                        boolean isDeviceReady = (deviceState & 2) != 0;
                        if (isDeviceConnected) {
                            Log.i(TAG, "[DeviceDetectState]device connected");
                        }
                        if (DevicesFeatureOptions.isCCDetectSupport()) {
                            if (isDeviceReady) {
                                Log.i(TAG, "[DeviceDetectState]device ready");
                            }
                        } else {
                            isDeviceReady = true;
                        }
                        // Any other combination of bits is consumed, and the state waits for the
                        // next update.
                        if (isDeviceConnected && isDeviceReady) {
                            removeDeferredMessages(MSG_OTG_TEST_HARDWARE_CONNECT_FAIL);
                            // The connect line names the side only on Type-C outside single-test
                            // mode, with mFirstPass telling which side this is.
                            if (DevicesFeatureOptions.isUSBTypeC() && !mIsSingleTestMode) {
                                mOtgTestResultDetailTv.setTextColor(Color.GREEN);
                                if (!mFirstPass) {
                                    mOtgTestResultDetailTv.append(getString(R.string.otgtest_first_side_connect_pass));
                                    mOtgTestResultDetailTv.append("\n");
                                } else {
                                    mOtgTestResultDetailTv.append(getString(R.string.otgtest_second_side_connect_pass));
                                    mOtgTestResultDetailTv.append("\n");
                                }
                            } else {
                                mOtgTestResultDetailTv.append(getString(R.string.otgtest_connect_pass));
                                mOtgTestResultDetailTv.append("\n");
                            }
                            mOtgTestResultDetailTv.setTextColor(Color.GREEN);
                            mOtgTestResultDetailTv.setVisibility(View.VISIBLE);
                            transitionTo(mLoopDetectState);
                        }
                        return true;
                    case MSG_OTG_TEST_TIMES_UP:
                        deferMessage(msg);
                        transitionTo(mDoneState);
                        return true;
                    default:
                        break;
                }
                return false;
            }
        }

        class LoopDetectState extends State {
            private CountDownTimer mCountDownTimer;

            @Override
            public void enter() {
                Log.i(TAG, "[LoopDetectState]enter");
                super.enter();
                // Polling lasts for what remains of the standby window. For example, base 120000
                // and now 108000 give 12000 ms, ticking every 1000 ms for about 12 polls. onFinish
                // does nothing, so the chronometer's timeout is what ends a failed search.
                long maxLoopTime = mChronometer.getBase() - SystemClock.elapsedRealtime();
                mCountDownTimer = new CountDownTimer(maxLoopTime, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        Log.i(TAG, "[LoopDetectState]detect once");
                        // With a secure, locked keyguard the volume scan is skipped. The
                        // persist.sys.pending.list property is read as a boolean, and true counts
                        // as storage found.
                        if (mIsSecureKeyguardMode) {
                            boolean isUsbDeviceConnected = SystemProperties
                                    .getBoolean("persist.sys.pending.list", false);
                            if (isUsbDeviceConnected) {
                                if (mOtgTestStateMachine != null) {
                                    // The found message is queued at most once, and cancel stops
                                    // further polls.
                                    if (!OtgTestStateMachine.this.hasMessages(MSG_OTG_TEST_EXTERNAL_STORAGE_FOUND)) {
                                        mOtgTestStateMachine.sendMessage(mOtgTestStateMachine
                                                .obtainMessage(MSG_OTG_TEST_EXTERNAL_STORAGE_FOUND));
                                    }
                                }
                                cancel();
                            }
                        } else {
                            // Otherwise each volume is checked with the helper, and the first
                            // match sends the found message and stops polling. No volumes, or no
                            // match, just waits for the next tick.
                            List<VolumeInfo> volumeInfoList = mStorageManager.getVolumes();
                            if (volumeInfoList != null && volumeInfoList.size() > 0) {
                                for (VolumeInfo volumeInfo : volumeInfoList) {
                                    boolean isCorrectStorage = OtgTestHelper.doDetectOtgStorage(OtgTest.this, volumeInfo);
                                    if (isCorrectStorage) {
                                        if (mOtgTestStateMachine != null) {
                                            if (!OtgTestStateMachine.this.hasMessages(MSG_OTG_TEST_EXTERNAL_STORAGE_FOUND)) {
                                                mOtgTestStateMachine.sendMessage(
                                                        mOtgTestStateMachine.obtainMessage(MSG_OTG_TEST_EXTERNAL_STORAGE_FOUND));
                                            }
                                        }
                                        cancel();
                                        return;
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFinish() {

                    }
                };

                mCountDownTimer.start();
            }

            @Override
            public void exit() {
                Log.i(TAG, "[LoopDetectState]exit");
                super.exit();
                // Cancelling on exit stops polling after any transition, including the timeout.
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
            }

            @Override
            public boolean processMessage(Message msg) {
                Log.i(TAG, "[LoopDetectState]processMessage msg.what = " + msg.what);
                switch (msg.what) {
                    case MSG_OTG_TEST_EXTERNAL_STORAGE_FOUND:
                        // Orientation is read now, while the device is still plugged in, and
                        // carried to the done state in arg1.
                        msg.arg1 = OtgTestHelper.getOtgOrientation();
                        // orientation 0 means no side detected
                        if (DevicesFeatureOptions.isUSBTypeC() && (msg.arg1 == 0)) {
                            deferMessage(obtainMessage(MSG_OTG_TEST_FAIL));
                        } else {
                            deferMessage(msg);
                        }
                        transitionTo(mDoneState);
                        return true;
                    case MSG_OTG_TEST_TIMES_UP:
                        deferMessage(msg);
                        transitionTo(mDoneState);
                        return true;
                    default:
                        break;
                }
                return false;
            }
        }

        class DoneState extends State {
            /**
             * Orientation of the first passing side, compared against the next find. It lives only
             * as long as this machine.
             */
            private int mLastOrientation;

            @Override
            public void enter() {
                Log.i(TAG, "[DoneState]enter");
                super.enter();
                // Stops the timeout while the result is handled; standby restarts it if the first
                // side sends the machine back.
                mChronometer.stop();
            }

            public void exit() {
                Log.i(TAG, "[DoneState]exit");
                super.exit();
            }

            @Override
            public boolean processMessage(Message msg) {
                Log.i(TAG, "[DoneState]processMessage msg.what = " + msg.what);
                switch (msg.what) {
                    case MSG_OTG_TEST_EXTERNAL_STORAGE_FOUND:
                        // Non-Type-C devices, and any device in single-test mode, pass on the
                        // first find.
                        if (!DevicesFeatureOptions.isUSBTypeC() || mIsSingleTestMode) {
                            mOtgTestResultDetailTv.append(getString(R.string.otgtest_test_pass));
                            mOtgTestResultDetailTv.setTextColor(Color.GREEN);
                            // Success and failure are sent back to the machine itself rather than
                            // handled inline, so both finish in the cases below.
                            if (!hasMessages(MSG_OTG_TEST_SUCCESS)) {
                                sendMessage(MSG_OTG_TEST_SUCCESS);
                            }
                            return true;
                        }
                        int orientation = msg.arg1;
                        // For example, a first find with orientation 1 stores 1 and returns to
                        // standby. A second find with 2 then passes, while another 1 fails as the
                        // same side twice.
                        if (!mFirstPass) {
                            Log.i(TAG, "[DoneState]one side test pass");
                            mFirstPass = true;
                            mLastOrientation = orientation;
                            mResultTextView.setText(R.string.otgtest_switch_side_warning);
                            mOtgTestResultDetailTv.append(getString(R.string.otgtest_first_side_pass));
                            mOtgTestResultDetailTv.append("\n");
                            mOtgTestResultDetailTv.setTextColor(Color.GREEN);
                            mOtgTestSummaryTv.setText(R.string.typec_otgtesttips);
                            transitionTo(mStandByState);
                        } else if (mLastOrientation != orientation) {
                            Log.i(TAG, "[DoneState]another side test pass");
                            mOtgTestResultDetailTv.append(getString(R.string.otgtest_second_side_pass));
                            mOtgTestResultDetailTv.setTextColor(Color.GREEN);
                            if (!hasMessages(MSG_OTG_TEST_SUCCESS)) {
                                sendMessage(MSG_OTG_TEST_SUCCESS);
                            }
                        } else {
                            Log.i(TAG, "[DoneState]same side twice");
                            if (!hasMessages(MSG_OTG_TEST_FAIL)) {
                                sendMessage(MSG_OTG_TEST_FAIL);
                            }
                        }
                        return true;
                    case MSG_OTG_TEST_TIMES_UP:
                    case MSG_OTG_TEST_FAIL: {
                        // Timeout and failure share one path. The line shown and the fail cause
                        // depend on whether the first side had passed, and a fail record is saved
                        // for every entrance.
                        mTestDone = true;
                        if (DevicesFeatureOptions.isUSBTypeC()) {
                            if (mFirstPass) {
                                        mOtgTestResultDetailTv.append(getString(R.string.otgtest_second_side_fail));
                                mOtgTestResultDetailTv.setTextColor(Color.RED);
                            } else {
                                        mOtgTestResultDetailTv.append(getString(R.string.otgtest_first_side_fail));
                                mOtgTestResultDetailTv.setTextColor(Color.RED);
                            }
                        } else {
                                    mOtgTestResultDetailTv.append(getString(R.string.otgtest_test_fail));
                            mOtgTestResultDetailTv.setTextColor(Color.RED);
                        }
                        TestRecord testRecord = new TestRecord(ReserveTestResult.OTG_TEST);
                        // Extra test is checked before model test, so the after-sale entrance is
                        // chosen whenever both report true.
                        if (isInExtraTest()) {
                            testRecord.setEntrance(TestEntrance.AFTER_SALE_MANUAL_TEST);
                        } else if (isInModelTest()) {
                            testRecord.setEntrance(TestEntrance.MODEL_TEST);
                        } else {
                            testRecord.setEntrance(TestEntrance.MANUAL_TEST);
                        }
                        testRecord.setTestResult(TestResult.FAIL);
                        if (DevicesFeatureOptions.isUSBTypeC()) {
                            if (mFirstPass) {
                                testRecord.setFailCause("second side failed");
                            } else {
                                testRecord.setFailCause("first side failed");
                            }
                        }
                        TestRecordAssistant.saveTestRecord(testRecord);
                        mOtgTestSummaryTv.setText(R.string.otgtest_fail_tips);
                        mResultTextView.setTextSize(100);
                        mResultTextView.setText(R.string.fail);
                        mResultTextView.setTextColor(Color.RED);
                        return true;
                    }
                    case MSG_OTG_TEST_SUCCESS:
                        mTestDone = true;
                        mOtgTestSummaryTv.setText(R.string.otgtest_success_tips);
                        mResultTextView.setTextSize(100);
                        mResultTextView.setText(R.string.pass);
                        mResultTextView.setTextColor(Color.GREEN);
                        // In model test a pass closes the activity with code 1 and saves no record
                        // here; elsewhere a pass record is saved and the screen stays open.
                        if (isInModelTest()) {
                            setResult(1);
                            finish();
                        } else {
                            TestRecord testRecord = new TestRecord(ReserveTestResult.OTG_TEST);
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
                        return true;
                    // Reached only if standby deferred this notice and the device never left
                    // before the timeout moved the machine here.
                    case MSG_OTG_TEST_WAIT_FOR_DEVICE_DISCONNECT_TIMEOUT:
                        mOtgTestResultDetailTv.append(getString(R.string.otgtest_wait_for_device_disconnect_fail));
                        mOtgTestResultDetailTv.append("\n");
                        return true;
                    // Reached only when detection's deferred notice was never removed, meaning no
                    // connected and ready device appeared before the timeout.
                    case MSG_OTG_TEST_HARDWARE_CONNECT_FAIL:
                        if (DevicesFeatureOptions.isUSBTypeC()) {
                            if (!mFirstPass) {
                                mOtgTestResultDetailTv.append(getString(R.string.otgtest_first_side_connect_fail));
                                mOtgTestResultDetailTv.append("\n");
                            } else {
                                mOtgTestResultDetailTv.append(getString(R.string.otgtest_second_side_connect_fail));
                                mOtgTestResultDetailTv.append("\n");
                            }
                        } else {
                            mOtgTestResultDetailTv.append(getString(R.string.otgtest_connect_fail));
                            mOtgTestResultDetailTv.append("\n");
                        }
                        mOtgTestResultDetailTv.setTextColor(Color.RED);
                        mOtgTestResultDetailTv.setVisibility(View.VISIBLE);
                        return true;
                    default:
                        break;
                }
                return false;
            }
        }
    }
}
