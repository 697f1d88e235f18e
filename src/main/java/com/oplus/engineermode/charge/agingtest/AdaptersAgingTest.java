/*
 * Runs an adapter aging test screen that steps through the selected charger adapter types one at a
 * time and repeats the whole list in rounds until a check fails. The activity reads the type names
 * from its intent and runs a state machine on its own HandlerThread looper. It forwards each
 * non-null battery snapshot from BatteryMonitor into the machine as MSG_POWER_SUPPLY_EVENT. Each
 * state turns those snapshots into plug-in and plug-out events, arms timeouts and decides pass or
 * fail for its target type; a pass moves to the next state, and a fail shows the reason and quits
 * the machine. View updates are posted to the UI thread, and each snapshot is appended as a CSV
 * row to a file that is recreated whenever a new machine is built.
 */
package com.oplus.engineermode.charge.agingtest;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.charge.base.BatteryMonitor;
import com.oplus.engineermode.charge.base.BatteryProperties;
import com.oplus.engineermode.charge.base.BatteryPropertiesListener;
import com.oplus.engineermode.charge.base.ChargerTestUtils;
import com.oplus.engineermode.statemachine.State;
import com.oplus.engineermode.statemachine.StateMachine;
import com.oplus.engineermode.utils.EngineerEnvironment;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.device.config.DevicesFeatureOptions;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Adapter aging test. Switches between the selected adapters automatically.
 *
 */

public class AdaptersAgingTest extends Activity {
    private static final String TAG = "AdaptersAgingTest";

    /**
     * Intent extra holding a String array of adapter names. The machine recognises only NORMAL,
     * VOOC, PD, QC, SVOOC and PPS, matched exactly and case-sensitively through List.contains.
     */
    public static final String EXTRA_ADAPTER_LIST = "ADAPTER_LIST";

    /**
     * CSV log under the charger external files directory; the state machine deletes and recreates
     * it each time one is constructed.
     */
    private final static String ADAPTER_AGING_INFO_FILE_NAME = "adapter_aging_info.csv";

    /**
     * Looper thread that runs the state machine, so message handling stays off the UI thread. It
     * is created in onCreate and quit in onDestroy, so it outlives each machine built in onResume.
     */
    private HandlerThread mSubThread;
    /**
     * Non-null only between onResume and onPause; the battery listener checks it before
     * forwarding, so snapshots arriving after a pause are dropped.
     */
    private AdapterAgingStateMachine mAdapterAgingStateMachine;

    private TextView mTargetAdapterTypeTv;
    private TextView mDetectStartTimeTv;
    private Chronometer mDetectTimerCm;
    private TextView mCurrentAdapterTypeTv;
    private TextView mAdapterPlugInTv;
    private TextView mAdapterPlugOutTv;

    private TextView mBatteryLevelTv;
    private TextView mBatteryTemperatureTv;

    private BatteryMonitor mBatteryMonitor;

    /**
     * May be null when the intent lacks the extra; the machine constructor treats null like an
     * empty list.
     */
    private String[] mTargetAdapterList;

    /**
     * Binds the status views and starts the sub thread; the state machine itself is not built
     * until onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.adapter_aging_test_layout);

        mTargetAdapterTypeTv = findViewById(R.id.target_adapter_type_tv);
        mDetectStartTimeTv = findViewById(R.id.detect_start_time_tv);
        mDetectTimerCm = findViewById(R.id.detect_timer_cm);
        mCurrentAdapterTypeTv = findViewById(R.id.current_adapter_type_tv);
        mAdapterPlugInTv = findViewById(R.id.adapter_plug_in_tv);
        mAdapterPlugOutTv = findViewById(R.id.adapter_plug_out_tv);

        mBatteryLevelTv = findViewById(R.id.battery_level_tv);
        mBatteryTemperatureTv = findViewById(R.id.battery_temperature_tv);

        mTargetAdapterList = getIntent().getStringArrayExtra(AdaptersAgingTest.EXTRA_ADAPTER_LIST);
        Log.i(TAG, Arrays.toString(mTargetAdapterList));
        // Started here so its looper exists by the time onResume hands it to the state machine.
        mSubThread = new HandlerThread("ADAPTER_AGING_SUB");
        mSubThread.start();
    }

    /**
     * Builds a new machine if none is running, then creates and registers a fresh battery monitor.
     */
    @Override
    public void onResume() {
        super.onResume();
        // A machine is built only after the previous one was quit and cleared in onPause, so each
        // resume restarts from the first state with round 0 and a freshly recreated CSV file.
        if (mAdapterAgingStateMachine == null && mSubThread != null) {
            mAdapterAgingStateMachine = new AdapterAgingStateMachine("ADAPTER_AGING_STATEMACHINE",
                    mSubThread.getLooper(), mTargetAdapterList);
            mAdapterAgingStateMachine.start();
        }
        // A new monitor is created on every resume and torn down in onPause, so the listener is
        // registered only while the activity is resumed.
        mBatteryMonitor = new BatteryMonitor();
        mBatteryMonitor.registerBatteryStatusListener(mBatteryPropertiesListener);
        mBatteryMonitor.startMonitor();
    }

    /**
     * Stops the test whenever the screen leaves the foreground; a later resume starts over rather
     * than continuing.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mAdapterAgingStateMachine != null) {
            // Quitting and clearing the field makes the listener stop forwarding and lets the next
            // onResume build a new machine.
            mAdapterAgingStateMachine.quit();
            mAdapterAgingStateMachine = null;
        }
        // Relies on onResume having created mBatteryMonitor, which the activity lifecycle
        // guarantees before onPause.
        mBatteryMonitor.unregisterBatteryStatusListener();
        mBatteryMonitor.stopMonitor();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the looper thread is released here, since the machine was already quit in onPause.
        if (mSubThread != null) {
            mSubThread.quit();
            mSubThread = null;
        }
    }

    /**
     * Only posts a message, so all snapshot handling runs on the sub thread rather than on the
     * thread that delivers the callback.
     */
    private BatteryPropertiesListener mBatteryPropertiesListener = new BatteryPropertiesListener() {
        @Override
        public void onBatteryStatusChanged(BatteryProperties batteryStatus) {
            // Null snapshots, and snapshots arriving while no machine exists, are dropped.
            if (batteryStatus != null && mAdapterAgingStateMachine != null) {
                mAdapterAgingStateMachine.sendMessage(
                        AdapterAgingStateMachine.MSG_POWER_SUPPLY_EVENT, batteryStatus);
            }
        }
    };

    /**
     * AdapterAgingStateMachine. One state per selected adapter type: normal,
     * VOOC, PD, QC, SVOOC and PPS. All but normal are only added when the
     * device supports them.
     */
    private class AdapterAgingStateMachine extends StateMachine {
        /**
         * Header row written once when the file is created. Each data row built in processMessage
         * follows the same thirteen-column order, with the ChargerIDVoltage column left empty.
         */
        private static final String ADAPTER_AGING_INFO_TITLE = "TimeStamp,Round,Target,Level,"
                + "BatteryVoltage,Status,VoltageNow,OutPutCurrent,CurrentNow,AdapterType,"
                + "ChargerIDVoltage,BatteryLevel,BatteryTemperature";

        /**
         * Completed rounds through the whole state list. It is reset to 0 while the states are
         * constructed, incremented when the last state passes, and shown in the title and in the
         * Round column.
         */
        private int mDetectCycleCount;
        /**
         * States in fixed test order NORMAL, VOOC, PD, QC, SVOOC, PPS, keeping only the types that
         * are both selected and supported. A pass moves to the next index and wraps to 0.
         */
        private List<BaseState> mAdapterStateList = new ArrayList<>();
        private File mAgingInfoFile;

        /**
         * Package-visible so the activity's listener can post battery snapshots; the other ids are
         * events the states send to themselves.
         */
        static final int MSG_POWER_SUPPLY_EVENT = 900001;
        private static final int MSG_POWER_SUPPLY_PLUG_IN_EVENT = 900002;
        private static final int MSG_POWER_SUPPLY_PLUG_OUT_EVENT = 900003;
        private static final int MSG_ADAPTER_DETECT_START = 900004;
        private static final int MSG_ADAPTER_STAY_PLUG_IN_FOR_LONG_ENOUGH = 900005;
        private static final int MSG_ADAPTER_DETECT_TIMEOUT = 900006;
        private static final int MSG_ADAPTER_WAIT_FOR_PLUG_IN_TIMEOUT = 900007;
        private static final int MSG_ADAPTER_WAIT_FOR_PLUG_OUT_TIMEOUT = 900008;
        private static final int MSG_ADAPTER_TYPE_NO_COMPATIBLE = 900009;
        private static final int MSG_ADAPTER_TYPE_DROP = 900010;
        private static final int MSG_ADAPTER_DETECT_DONE = 900011;
        private static final int MSG_ADAPTER_DETECT_PASS = 900012;
        private static final int MSG_ADAPTER_DETECT_FAIL = 900013;
        private static final int MSG_ADAPTER_DETECT_STOP = 900014;

        /**
         * One state per target charger type code; each state runs the same logic with its own
         * mTargetChargerType. A visit passes in two cases. In the first, the adapter is plugged
         * within 10 s of enter, stays plugged at least 10 s, and is unplugged before 60 s while
         * the type just before unplugging equals the target. In the second, the live type equals
         * the target when the 60 s window ends, and the adapter is unplugged within the next 10 s.
         */
        class BaseState extends State {
            private static final long ONE_SECOND_IN_MILLIS = 1000;
            /**
             * Used as the plug-in deadline after enter, as the minimum time the adapter must stay
             * plugged, and as the plug-out window after the detect timeout.
             */
            private static final long PLUG_STATE_TIMEOUT_DEFAULT = 10000; //10s
            /**
             * Detect window counted from enter; when it ends, the live charger type is compared
             * with the target.
             */
            private static final long ADAPTER_DETECT_TIMEOUT_DEFAULT = 60000; //60s
            /**
             * Carried in arg1 of MSG_ADAPTER_DETECT_DONE; a fail also carries the reason message
             * id in arg2.
             */
            private static final int ADAPTER_DETECT_PASS = 1;
            private static final int ADAPTER_DETECT_FAIL = -1;

            /**
             * Last seen AC-online value, used to turn snapshots into plug-in and plug-out edges.
             * enter does not reset it or the charger type fields, so their values carry over from
             * this state's previous visit.
             */
            private boolean mACPlugIn;
            private int mChargerType;
            /**
             * Charger type from the previous plugged snapshot. It travels with the plug-out event
             * as the type active just before unplugging, and it is used to spot a drop from a fast
             * type to 0.
             */
            private int mLastChargerType;
            private int mTargetChargerType;
            private String mLogTag;
            /**
             * Set on the first plug-in of a visit so that later plug-ins do not restart the
             * stay-plugged timer.
             */
            private boolean mDetectStarted;
            /**
             * Once set by a fail, processMessage swallows every message, leaving quitNow to end
             * the machine.
             */
            private boolean mStopDetect;

            BaseState(int targetChargerType) {
                mTargetChargerType = targetChargerType;
                mLogTag = ChargerTestUtils.getAdapterType(mTargetChargerType);
                // Resets the outer round counter. All states are built in the machine constructor,
                // so each new machine starts counting at 0.
                mDetectCycleCount = 0;
                Log.i(TAG, String.format(Locale.US, "[%s] processMessage targetChargerType = %d",
                                    mLogTag, targetChargerType));
            }

            /**
             * Clears the per-visit flags, blanks the plug and type labels, shows the target and
             * the start time, and restarts the elapsed chronometer from now, then arms both
             * timers.
             */
            @Override
            public void enter() {
                super.enter();
                Log.i(TAG, String.format(Locale.US, "[%s] enter", mLogTag));
                mDetectStarted = false;
                mStopDetect = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            mAdapterPlugInTv.setText("");
                            mAdapterPlugOutTv.setText("");
                            mCurrentAdapterTypeTv.setText("");
                            mTargetAdapterTypeTv.setText(
                                    ChargerTestUtils.getAdapterType(mTargetChargerType));
                            mDetectStartTimeTv.setText(getTimeStamp().trim());
                            mDetectTimerCm.setBase(SystemClock.elapsedRealtime());
                            mDetectTimerCm.setCountDown(false);
                            mDetectTimerCm.start();
                        }
                    }
                });
                // Both timers start together: with no plug-in after 10 s the visit fails, and
                // after 60 s the live type is judged.
                sendMessageDelayed(MSG_ADAPTER_WAIT_FOR_PLUG_IN_TIMEOUT, PLUG_STATE_TIMEOUT_DEFAULT);
                sendMessageDelayed(MSG_ADAPTER_DETECT_TIMEOUT, ADAPTER_DETECT_TIMEOUT_DEFAULT);
            }

            @Override
            public void exit() {
                super.exit();
                Log.i(TAG, String.format(Locale.US, "[%s] exit", mLogTag));
            }

            /**
             * Wall-clock HH:mm:ss.SSS left-justified to 15 characters; for example, 08:05:03.250
             * gets three trailing spaces. The labels trim it, while the CSV keeps the padding.
             */
            private String getTimeStamp() {
                String timeStamp = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US)
                                .format(System.currentTimeMillis());
                return String.format(Locale.US, "%-15s", timeStamp);
            }

            /**
             * Handles every message for the active state. Cases that return true or break are
             * consumed here, and unknown ids are passed to the base State.
             */
            @Override
            public boolean processMessage(Message msg) {
                // After a fail, this state ignores everything, including late timers and
                // snapshots, while quitNow takes effect.
                if (this.mStopDetect) {
                    return true;
                }
                Log.i(TAG, String.format(Locale.US, "[%s] processMessage msg.what = %d",
                    this.mLogTag, msg.what));
                switch (msg.what) {
                    case MSG_POWER_SUPPLY_EVENT:
                        if (msg.obj != null) {
                            BatteryProperties batteryProperties = (BatteryProperties) msg.obj;
                            Log.i(TAG, batteryProperties.toString());
                            Log.i(TAG, batteryProperties.toString());
                            // Only a change in AC-online emits an event, so repeated snapshots
                            // with the same value send nothing. Plug-out carries mLastChargerType,
                            // the type seen before this snapshot, because the type fields are
                            // cleared below once the adapter is unplugged.
                            if (batteryProperties.mChargerAcOnline && !this.mACPlugIn) {
                                this.mACPlugIn = true;
                                sendMessage(MSG_POWER_SUPPLY_PLUG_IN_EVENT);
                            } else if (this.mACPlugIn && !batteryProperties.mChargerAcOnline) {
                                this.mACPlugIn = false;
                                sendMessage(MSG_POWER_SUPPLY_PLUG_OUT_EVENT, this.mLastChargerType);
                            }
                            // Charger type is tracked only while plugged; an unplugged snapshot
                            // forces both type fields to 0.
                            if (this.mACPlugIn) {
                                this.mChargerType = batteryProperties.mFastChargerType;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishing()) {
                                            // Type code 5 is labelled by its reported PPS power:
                                            // 150 and 240 get the labels written here, and any
                                            // other value shows plain PPS. Other codes are named
                                            // by ChargerTestUtils.
                                            mCurrentAdapterTypeTv.setText(
                                                    (mChargerType == 5) ?
                                                    (batteryProperties.mPPSChargPower == 150) ? "PPS(150W)" : (batteryProperties.mPPSChargPower == 240) ? "PPS(YINHU)":"PPS" : ChargerTestUtils.getAdapterType(mChargerType));
                                        }
                                    }
                                });
                                // a normal target only accepts a normal charger,
                                // other targets also accept a normal one
                                if ((this.mTargetChargerType == 0
                                            || this.mChargerType == 0
                                            || this.mChargerType == this.mTargetChargerType)
                                        && (this.mTargetChargerType != 0
                                            || this.mChargerType == this.mTargetChargerType)) {
                                    // Reached only for accepted pairs: target 0 with charger 0, or
                                    // a fast target with charger 0 or its own code. For example,
                                    // target 1 with charger 4 takes the else branch and fails as
                                    // incompatible. Among accepted pairs, a change from a non-zero
                                    // type to 0 while still plugged, such as VOOC reading 1 and
                                    // then 0, counts as a drop.
                                    if (this.mLastChargerType != 0
                                            && this.mChargerType == 0) {
                                        // if the target is charging while adapter drop from advanced charging to normal,
                                        // stop detect
                                        sendMessage(MSG_ADAPTER_TYPE_DROP);
                                    }
                                } else {
                                    // adapter type is not expected during detect
                                    sendMessage(MSG_ADAPTER_TYPE_NO_COMPATIBLE);
                                }
                                // Updated after the checks so the drop test compares against the
                                // previous snapshot, not the current one.
                                this.mLastChargerType = this.mChargerType;
                            } else {
                                // Clearing both types on unplug means the next plug-in starts from
                                // 0, so a plugged snapshot that first reads 0 and later a fast
                                // code is not taken as a drop.
                                this.mChargerType = 0;
                                this.mLastChargerType = this.mChargerType;
                            }
                            // Range checks run on the UI thread for every snapshot, plugged or
                            // not. A level below 1 or above 90 stops the test, and so does a raw
                            // temperature below 120 or above 440. The temperature is shown divided
                            // by 10, so a reading of 445 displays as 44 and stops, while 120
                            // displays as 12 and passes.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing()) {
                                        mBatteryLevelTv.setText(String.format(Locale.US, "%d%%",
                                                batteryProperties.mBatteryLevel));
                                        mBatteryTemperatureTv.setText(String.format(Locale.US, "%d",
                                                batteryProperties.mBatteryTemperature / 10));
                                        if (batteryProperties.mBatteryLevel < 1) {
                                            mBatteryLevelTv.setTextColor(Color.RED);
                                            mBatteryLevelTv.setText(String.format(Locale.US,
                                                "%d%%[%s]", batteryProperties.mBatteryLevel,
                                                getString(R.string.battery_level_too_low)));
                                            // Each out-of-range reading marks its label red and
                                            // queues MSG_ADAPTER_DETECT_STOP back to the machine.
                                            sendMessage(MSG_ADAPTER_DETECT_STOP);
                                        } else if (batteryProperties.mBatteryLevel > 90) {
                                            mBatteryLevelTv.setTextColor(Color.RED);
                                            mBatteryLevelTv.setText(String.format(Locale.US,
                                                    "%d%%[%s]", batteryProperties.mBatteryLevel,
                                                    getString(R.string.battery_level_too_high)));
                                            sendMessage(MSG_ADAPTER_DETECT_STOP);
                                        }

                                        if (batteryProperties.mBatteryTemperature < 120) {
                                            mBatteryTemperatureTv.setTextColor(Color.RED);
                                            mBatteryTemperatureTv.setText(String.format(Locale.US,
                                                    "%d[%s]", batteryProperties.mBatteryTemperature / 10,
                                                    getString(R.string.battery_temperature_too_low)));
                                            sendMessage(MSG_ADAPTER_DETECT_STOP);
                                        } else if (batteryProperties.mBatteryTemperature > 440) {
                                            mBatteryTemperatureTv.setTextColor(Color.RED);
                                            mBatteryTemperatureTv.setText(String.format(Locale.US,
                                                "%d[%s]", batteryProperties.mBatteryTemperature / 10,
                                                getString(R.string.battery_temperature_too_high)));
                                            sendMessage(MSG_ADAPTER_DETECT_STOP);
                                        }
                                    }
                                }
                            });
                            // One CSV row per snapshot in the header's column order. For example,
                            // a round-2 VOOC visit writes the level twice, in the Level and
                            // BatteryLevel columns, writes the raw temperature, and leaves the
                            // ChargerIDVoltage field empty through the double comma.
                            String batteryInfo = String.format(Locale.US,
                                "%s,%d,%s,%d,%d,%d,%d,%d,%d,%s,,%d,%d",
                                getTimeStamp(),
                                mDetectCycleCount,
                                ChargerTestUtils.getAdapterType(mTargetChargerType),
                                batteryProperties.mBatteryLevel,
                                batteryProperties.mBatteryVoltage,
                                batteryProperties.mBatteryStatus,
                                batteryProperties.mChargerVoltage,
                                batteryProperties.mChargerInputCurrent,
                                batteryProperties.mBatteryCurrent,
                                ChargerTestUtils.getAdapterType(batteryProperties.mFastChargerType),
                                batteryProperties.mBatteryLevel,
                                batteryProperties.mBatteryTemperature);
                            // Written on the machine thread for every snapshot, so the file grows
                            // at whatever rate the monitor reports.
                            saveAdapterAgingInfo(mAgingInfoFile, batteryInfo);
                        }
                        return true;
                    case AdapterAgingStateMachine.MSG_POWER_SUPPLY_PLUG_IN_EVENT:
                        // A plug-in meets the 10 s deadline armed in enter, so that timer is
                        // cancelled.
                        if (hasMessages(MSG_ADAPTER_WAIT_FOR_PLUG_IN_TIMEOUT)) {
                            removeMessages(MSG_ADAPTER_WAIT_FOR_PLUG_IN_TIMEOUT);
                        }
                        // Only the first plug-in of a visit starts the 10 s minimum plug-in time;
                        // unplugging before it elapses fails as too fast.
                        if (!mDetectStarted) {
                            mDetectStarted = true;
                            sendMessageDelayed(
                                    AdapterAgingStateMachine.MSG_ADAPTER_STAY_PLUG_IN_FOR_LONG_ENOUGH,
                                    PLUG_STATE_TIMEOUT_DEFAULT);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing()) {
                                        mAdapterPlugInTv.setText(getTimeStamp().trim());
                                    }
                                }
                            });
                        }
                        return true;
                    case AdapterAgingStateMachine.MSG_POWER_SUPPLY_PLUG_OUT_EVENT:
                        // A pending plug-out window means the detect timeout already found the
                        // target type live, so unplugging now passes.
                        if (hasMessages(MSG_ADAPTER_WAIT_FOR_PLUG_OUT_TIMEOUT)) {
                            removeMessages(MSG_ADAPTER_WAIT_FOR_PLUG_OUT_TIMEOUT);
                            // detect pass while adapter type is what requested before adapter switching
                            sendMessage(MSG_ADAPTER_DETECT_DONE, ADAPTER_DETECT_PASS);
                        } else {
                            // Unplugged before the 60 s window ended: the window is cancelled and
                            // the verdict is made here.
                            if (hasMessages(MSG_ADAPTER_DETECT_TIMEOUT)) {
                                removeMessages(AdapterAgingStateMachine.MSG_ADAPTER_DETECT_TIMEOUT);
                            }
                            if (hasMessages(AdapterAgingStateMachine.MSG_ADAPTER_STAY_PLUG_IN_FOR_LONG_ENOUGH)) {
                                // adapter plugged out too fast
                                removeMessages(AdapterAgingStateMachine.MSG_ADAPTER_STAY_PLUG_IN_FOR_LONG_ENOUGH);
                                sendMessage(MSG_ADAPTER_DETECT_DONE, ADAPTER_DETECT_FAIL, MSG_ADAPTER_STAY_PLUG_IN_FOR_LONG_ENOUGH);
                            } else if(msg.arg1 == this.mTargetChargerType){
                                sendMessage(MSG_ADAPTER_DETECT_DONE, ADAPTER_DETECT_PASS);
                            } else {
                                sendMessage(MSG_ADAPTER_DETECT_DONE, ADAPTER_DETECT_FAIL, MSG_POWER_SUPPLY_PLUG_OUT_EVENT);
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing()) {
                                    mAdapterPlugOutTv.setText(getTimeStamp().trim());
                                }
                            }
                        });
                        return true;
                    // No plug-in within 10 s of enter; the detect window is cancelled so that it
                    // cannot later send a second verdict.
                    case AdapterAgingStateMachine.MSG_ADAPTER_WAIT_FOR_PLUG_IN_TIMEOUT:
                        if (hasMessages(MSG_ADAPTER_DETECT_TIMEOUT)) {
                            removeMessages(MSG_ADAPTER_DETECT_TIMEOUT);
                        }
                        sendMessage(MSG_ADAPTER_DETECT_DONE, ADAPTER_DETECT_FAIL, MSG_ADAPTER_WAIT_FOR_PLUG_IN_TIMEOUT);
                        return true;
                    // Consumed without action; only whether it is still queued matters to the
                    // plug-out check.
                    case AdapterAgingStateMachine.MSG_ADAPTER_STAY_PLUG_IN_FOR_LONG_ENOUGH:
                        break;
                    case AdapterAgingStateMachine.MSG_ADAPTER_DETECT_TIMEOUT:
                        // After 60 s, if the live type is the target, the adapter has 10 s to be
                        // unplugged for a pass; otherwise the visit fails with the timeout as its
                        // reason.
                        if (this.mChargerType == this.mTargetChargerType) {
                            sendMessageDelayed(MSG_ADAPTER_WAIT_FOR_PLUG_OUT_TIMEOUT, PLUG_STATE_TIMEOUT_DEFAULT);
                        } else {
                            sendMessage(MSG_ADAPTER_DETECT_DONE, ADAPTER_DETECT_FAIL, MSG_ADAPTER_DETECT_TIMEOUT);
                        }
                        break;
                    case AdapterAgingStateMachine.MSG_ADAPTER_WAIT_FOR_PLUG_OUT_TIMEOUT:
                        // The target type was reached, but the adapter stayed plugged past the 10
                        // s plug-out window.
                        sendMessage(MSG_ADAPTER_DETECT_DONE, ADAPTER_DETECT_FAIL, MSG_ADAPTER_WAIT_FOR_PLUG_OUT_TIMEOUT);
                        return true;
                    // Incompatible or dropped type: every pending timer that could later send its
                    // own verdict is cleared, and the triggering message id becomes the fail
                    // reason.
                    case AdapterAgingStateMachine.MSG_ADAPTER_TYPE_NO_COMPATIBLE:
                    case AdapterAgingStateMachine.MSG_ADAPTER_TYPE_DROP:
                        if (hasMessages(MSG_ADAPTER_DETECT_TIMEOUT)) {
                            removeMessages(MSG_ADAPTER_DETECT_TIMEOUT);
                        }
                        if (hasMessages(MSG_ADAPTER_WAIT_FOR_PLUG_OUT_TIMEOUT)) {
                            removeMessages(MSG_ADAPTER_WAIT_FOR_PLUG_OUT_TIMEOUT);
                        }
                        if (hasMessages(MSG_ADAPTER_STAY_PLUG_IN_FOR_LONG_ENOUGH)) {
                            removeMessages(MSG_ADAPTER_STAY_PLUG_IN_FOR_LONG_ENOUGH);
                        }
                        sendMessage(MSG_ADAPTER_DETECT_DONE, ADAPTER_DETECT_FAIL, msg.what);
                        return true;
                    // Single funnel for verdicts: arg1 is pass or fail and arg2 is the reason id
                    // for fails. The chronometer stops in either case.
                    case AdapterAgingStateMachine.MSG_ADAPTER_DETECT_DONE:
                        if (msg.arg1 == ADAPTER_DETECT_FAIL) {
                            sendMessage(MSG_ADAPTER_DETECT_FAIL, msg.arg2);
                        } else if (msg.arg1 == ADAPTER_DETECT_PASS) {
                            sendMessage(MSG_ADAPTER_DETECT_PASS);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing()) {
                                    mDetectTimerCm.stop();
                                }
                            }
                        });
                        return true;
                    case AdapterAgingStateMachine.MSG_ADAPTER_DETECT_PASS:
                        // Next state in list order; past the end it wraps to the first and counts
                        // a finished round. For example, with three states, a pass in the third
                        // goes to index 0 and the round count goes from 0 to 1.
                        int index = mAdapterStateList.indexOf(this) + 1;
                        if (index >= mAdapterStateList.size()) {
                            index = 0;
                            mDetectCycleCount++;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing()) {
                                        setTitle(String.format(Locale.US,
                                                        "%s(%d round)",
                                                        getString(R.string.adapter_aging_test_title),
                                                        mDetectCycleCount));
                                    }
                                }
                            });
                        }
                        // Timers are queued on the machine, not on the state. On every pass path,
                        // each timer of this visit has already fired or been removed, so none of
                        // them reaches the next state.
                        transitionTo(mAdapterStateList.get(index));
                        return true;
                    case AdapterAgingStateMachine.MSG_ADAPTER_DETECT_FAIL:
                        // Set first so that any message still queued for this state is ignored;
                        // arg1 here is the reason id passed on through DONE.
                        this.mStopDetect = true;
                        Log.i(TAG, String.format(Locale.US,
                            "[%s] MSG_ADAPTER_DETECT_FAIL arg1 = %d",
                            this.mLogTag, msg.arg1));
                        // Each reason writes its own red label; plug-in and plug-out reasons go to
                        // the plug labels, and type reasons are appended to the current type
                        // label.
                        switch (msg.arg1) {
                            case AdapterAgingStateMachine.MSG_POWER_SUPPLY_PLUG_OUT_EVENT:
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishing()) {
                                            mCurrentAdapterTypeTv.append(
                                                    String.format(Locale.US, "[%s]",
                                                    getString(R.string.adapter_detect_fail)));
                                            mCurrentAdapterTypeTv.setTextColor(Color.RED);
                                        }
                                    }
                                });
                                break;
                            case AdapterAgingStateMachine.MSG_ADAPTER_TYPE_DROP:
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishing()) {
                                            mCurrentAdapterTypeTv.append(
                                                    String.format(Locale.US, "[%s]",
                                                    getString(R.string.adapter_type_drop)));
                                            mCurrentAdapterTypeTv.setTextColor(Color.RED);
                                        }
                                    }
                                });
                                break;
                            case AdapterAgingStateMachine.MSG_ADAPTER_TYPE_NO_COMPATIBLE:
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishing()) {
                                            mCurrentAdapterTypeTv.append(
                                                    String.format(Locale.US, "[%s]",
                                                    getString(R.string.adapter_type_wrong)));
                                            mCurrentAdapterTypeTv.setTextColor(Color.RED);
                                        }
                                    }
                                });
                                break;
                            case AdapterAgingStateMachine.MSG_ADAPTER_DETECT_TIMEOUT:
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishing()) {
                                            mCurrentAdapterTypeTv.setText(
                                                    R.string.adapter_detect_timeout);
                                            mCurrentAdapterTypeTv.setTextColor(Color.RED);
                                        }
                                    }
                                });
                                break;
                            case AdapterAgingStateMachine.MSG_ADAPTER_WAIT_FOR_PLUG_IN_TIMEOUT:
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishing()) {
                                            mAdapterPlugInTv.setText(
                                                    R.string.adapter_detect_in_timeout);
                                            mAdapterPlugInTv.setTextColor(Color.RED);
                                        }
                                    }
                                });
                                break;
                            case AdapterAgingStateMachine.MSG_ADAPTER_WAIT_FOR_PLUG_OUT_TIMEOUT:
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishing()) {
                                            mAdapterPlugOutTv.setText(
                                                    R.string.adapter_detect_out_timeout);
                                            mAdapterPlugOutTv.setTextColor(Color.RED);
                                        }
                                    }
                                });
                                break;
                            case AdapterAgingStateMachine.MSG_ADAPTER_STAY_PLUG_IN_FOR_LONG_ENOUGH:
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishing()) {
                                            mAdapterPlugOutTv.setText(
                                                R.string.adapter_plug_out_too_fast);
                                            mAdapterPlugOutTv.setTextColor(Color.RED);
                                        }
                                    }
                                });
                                break;
                            // Battery-range stops arrive here with MSG_ADAPTER_DETECT_STOP as the
                            // reason and are only logged; the battery labels already show the
                            // cause.
                            default:
                                Log.e(TAG, "other msg = " + msg.what);
                                break;
                        }
                        // quit immediately to stop all adapter test detecting
                        quitNow();
                        return true;
                    // Battery out of range: every timer, including the plug-in deadline, is
                    // cleared before the visit fails with this id as the reason.
                    case AdapterAgingStateMachine.MSG_ADAPTER_DETECT_STOP:
                        if (hasMessages(MSG_ADAPTER_DETECT_TIMEOUT)) {
                            removeMessages(MSG_ADAPTER_DETECT_TIMEOUT);
                        }
                        if (hasMessages(MSG_ADAPTER_WAIT_FOR_PLUG_OUT_TIMEOUT)) {
                            removeMessages(MSG_ADAPTER_WAIT_FOR_PLUG_OUT_TIMEOUT);
                        }
                        if (hasMessages(MSG_ADAPTER_STAY_PLUG_IN_FOR_LONG_ENOUGH)) {
                            removeMessages(MSG_ADAPTER_STAY_PLUG_IN_FOR_LONG_ENOUGH);
                        }
                        if (hasMessages(MSG_ADAPTER_WAIT_FOR_PLUG_IN_TIMEOUT)) {
                            removeMessages(MSG_ADAPTER_WAIT_FOR_PLUG_IN_TIMEOUT);
                        }
                        sendMessage(MSG_ADAPTER_DETECT_DONE, ADAPTER_DETECT_FAIL, msg.what);
                        return true;
                    default:
                        return super.processMessage(msg);
                }
                return true;
            }
        }

        /**
         * Builds one state per selected type that the device supports, in fixed order with type
         * codes 0, 1, 3, 4, 2, 5, registers them, starts at the first, and recreates the CSV with
         * its header. At least one state must result, because the initial state is read from index
         * 0.
         */
        AdapterAgingStateMachine(String name, Looper looper,
                String[] testAdapterTypes) {
            super(name, looper);

            List<String> adapterTypeList;
            // A missing or empty extra gives an empty list, so no type name matches and no state
            // is added.
            if (testAdapterTypes == null || testAdapterTypes.length <= 0) {
                adapterTypeList = new ArrayList<>();
            } else {
                adapterTypeList = Arrays.asList(testAdapterTypes);
            }

            // NORMAL needs no device feature check; each of the other types also needs
            // DevicesFeatureOptions to report support.
            if (adapterTypeList.contains("NORMAL")) {
                mAdapterStateList.add(new BaseState(0));
            }

            if (DevicesFeatureOptions.isVOOCSupport()
                    && adapterTypeList.contains("VOOC")) {
                mAdapterStateList.add(new BaseState(1));
            }

            if (DevicesFeatureOptions.isPDSupport()
                    && adapterTypeList.contains("PD")) {
                mAdapterStateList.add(new BaseState(3));
            }

            if (DevicesFeatureOptions.isQCSupport()
                    && adapterTypeList.contains("QC")) {
                mAdapterStateList.add(new BaseState(4));
            }

            if (DevicesFeatureOptions.isSVOOCSupport()
                    && adapterTypeList.contains("SVOOC")) {
                mAdapterStateList.add(new BaseState(2));
            }

            if (DevicesFeatureOptions.isPPSSupport()
                    && adapterTypeList.contains("PPS")) {
                mAdapterStateList.add(new BaseState(5));
            }

            for (BaseState baseState : mAdapterStateList) {
                addState(baseState);
            }
            setInitialState(mAdapterStateList.get(0));

            // create a adapter aging info file for battery level/temperature/adapter info
            mAgingInfoFile = getAdapterAgingInfoFile();
            // An existing file is deleted so that each machine writes a fresh log; otherwise the
            // parent directory is created if it is absent.
            if (mAgingInfoFile.exists()) {
                Log.i(TAG, "aging info file delete result = " + mAgingInfoFile.delete());
            } else if (!mAgingInfoFile.getParentFile().exists()) {
                Log.i(TAG, "aging info file init result = " + mAgingInfoFile.getParentFile().mkdirs());
            }
            // If creation throws, the header is skipped; later rows are still attempted and are
            // dropped by saveAdapterAgingInfo when the file cannot be written.
            try {
                Log.i(TAG, "aging info file create result = " + mAgingInfoFile.createNewFile());
                saveAdapterAgingInfo(mAgingInfoFile, ADAPTER_AGING_INFO_TITLE);
            } catch (IOException e) {
                Log.i(TAG, e.getMessage());
            }
        }

        /**
         * Resolved through EngineerEnvironment under the external files directory named charger.
         */
        private File getAdapterAgingInfoFile() {
            return new File(EngineerEnvironment.getExternalFilesDir(
                    "charger"), ADAPTER_AGING_INFO_FILE_NAME);
        }

        /**
         * Appends one line per call and opens and closes a writer each time. Empty text, or a file
         * that cannot be written, is logged and skipped, and write errors are logged rather than
         * thrown.
         */
        private void saveAdapterAgingInfo(File file, String info) {
            if (TextUtils.isEmpty(info)) {
                Log.e(TAG, "saveAdapterAgingInfo empty info");
                return;
            }
            if (!file.canWrite()) {
                Log.e(TAG, "saveAdapterAgingInfo file can't write");
                return;
            }
            BufferedWriter bw = null;
            try {
                // Append mode keeps the header and earlier rows in place.
                bw = new BufferedWriter(new FileWriter(file, true));
                bw.write(info);
                bw.write("\n");
                bw.flush();
            } catch (IOException e) {
                Log.i(TAG, e.getMessage());
            } finally {
                // Closed in finally so the file handle is released even when a write fails; errors
                // from close are ignored.
                if (bw != null) {
                    try {
                        bw.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }
}
