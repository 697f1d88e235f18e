/*
 * Runs a manual charge-cycle test that moves the battery level toward a target percentage entered
 * on screen and holds it there. Battery updates arrive through a ChargeModule listener on the UI
 * thread, where they refresh the status views and are then posted to a state machine running on a
 * private HandlerThread looper. The machine starts in an initial state that compares the level
 * with the target and hands the reading to a charge state or a discharge state, and each of these
 * returns to the initial state once the level crosses the target. While discharging, CPU-filling
 * threads are added or removed according to measured current, and a flashing full-screen overlay
 * is shown. onCreate sets up the listener, wake lock, key interception and looper thread, and
 * onDestroy tears all of them down.
 */
package com.oplus.engineermode.charge.manualtest;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.OplusKeyEventManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineermode.R;
import com.oplus.engineermode.charge.base.BatteryProperties;
import com.oplus.engineermode.charge.base.BatteryPropertiesListener;
import com.oplus.engineermode.charge.base.ChargeModule;
import com.oplus.engineermode.charge.base.ChargerTestUtils;
import com.oplus.engineermode.charge.base.FillCPUThreadObject;
import com.oplus.engineermode.device.config.DevicesFeatureOptions;
import com.oplus.engineermode.impl.IPowerManagerImpl;
import com.oplus.engineermode.impl.KeyguardManagerWrapper;
import com.oplus.engineermode.statemachine.State;
import com.oplus.engineermode.statemachine.StateMachine;
import com.oplus.engineermode.ui.FloatLinearLayout;
import com.oplus.engineermode.util.KeyEventInterceptor;
import com.oplus.engineermode.util.AgingModeSwitch;
import com.oplus.engineermode.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The single field mDischargeStateMachine marks whether a test is running: it is null before the
 * first start click and again after stop, and the back key, the battery listener and the operator
 * button all branch on it.
 */
public class ChargeCycleTestActivity extends Activity implements View.OnClickListener {
    /**
     * Length of the overlay colour cycle; the tick counter is taken modulo this value and matched
     * against the four INDEX_ constants below.
     */
    private static final int SAMPLE_NUM = 4;
    private static final int DEFAULT_SAMPLE_DELAY = 2000;
    private static final int CAPACITY_MAX = 100;
    private static final int DEFAULT_TARGET_BATTERY_CAPACITY = 70;
    private static final int INDEX_RED = 0;
    private static final int INDEX_YELLOW = 1;
    private static final int INDEX_WHITE = 2;
    private static final int INDEX_GONE = 3;
    /**
     * Used as both the initial delay and the period of the overlay timer, so the first colour
     * appears 15 seconds after the overlay is added.
     */
    private static final int SWITCH_BACKGROUND_DELAY_TIME_IN_MILLIS = 15000;
    private static final String TAG = "ChargeCycleTestActivity";
    private EditText mTargetCapacityEt;
    private TextView mStatusTv;
    private TextView mCurrentTv;
    private TextView mCurrentCapacityTv;
    private TextView mResultTv;
    private Button mOperatorBtn;
    private ChargeModule mChargeModule;
    /**
     * Created on the first start click and set back to null on stop; onDestroy quits it only if it
     * exists.
     */
    private DischargeStateMachine mDischargeStateMachine;
    private WindowManager mWindowManager;
    private PowerManager mPowerManager;
    /**
     * Supplies the looper the state machine runs on, so state transitions and ChargeModule calls
     * from the states happen off the UI thread; it is started in onCreate, before the button can
     * be clicked.
     */
    private HandlerThread mHandlerThread;
    private PowerManager.WakeLock mWakeLock;
    /**
     * Non-null only between a successful addView and the next removeView; onClick and onTouchEvent
     * use it to tell whether an overlay is showing.
     */
    private FloatLinearLayout mFloatingWindowView;
    private Timer mTimer;
    /**
     * Counts overlay timer ticks since the overlay was added; the remainder modulo SAMPLE_NUM
     * picks the colour for each tick.
     */
    private int mSampleCount;

    /**
     * Intercepts hardware keys while the activity is alive: Home and the recent-apps key only
     * raise an exit toast, and Back closes the screen only while no test is running.
     */
    private final KeyEventInterceptor mKeyEventInterceptor = new KeyEventInterceptor(this,
            TAG, new OplusKeyEventManager.OnKeyEventObserver() {
        @Override
        public void onKeyEvent(KeyEvent keyEvent) {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyEvent.getKeyCode()) {
                    case KeyEvent.KEYCODE_HOME:
                    case KeyEvent.KEYCODE_APP_SWITCH:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ChargeCycleTestActivity.this, R.string.charge_test_exit_message, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });
                        break;
                    case KeyEvent.KEYCODE_BACK:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // With no test running, Back closes the activity at once; during a
                                // test the user has to use the stop button instead, and only the
                                // toast is shown.
                                if (mDischargeStateMachine == null) {
                                    finish();
                                    return;
                                }
                                Toast.makeText(ChargeCycleTestActivity.this, R.string.charge_test_exit_message, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        }
    });

    /**
     * Called by ChargeModule with each new battery reading; the work is posted to the UI thread
     * because it touches views, and the state machine is fed from there too.
     */
    private final BatteryPropertiesListener mBatteryPropertiesListener = new BatteryPropertiesListener() {
        @Override
        public void onBatteryStatusChanged(final BatteryProperties batteryProperties) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "onBatteryStatusChanged");
                    if (batteryProperties != null) {
                        // On parallel dual-battery devices both packs are shown as "main / sub",
                        // for example "68 / 71" for level and a matching pair for current.
                        if (DevicesFeatureOptions.isParallelDualBatterySupport()) {
                            mCurrentCapacityTv.setText(String.format(Locale.US, "%d / %d", batteryProperties.mBatteryLevel,
                                    batteryProperties.mSubBatteryLevel));
                            mCurrentTv.setText(String.format(Locale.US, "%d / %d",
                                    batteryProperties.mBatteryCurrent, batteryProperties.mSubBatteryCurrent));
                        } else {
                            mCurrentCapacityTv.setText(String.format(Locale.US, "%d",
                                    batteryProperties.mBatteryLevel));
                            mCurrentTv.setText(String.format(Locale.US, "%d",
                                    batteryProperties.mBatteryCurrent));
                        }
                        mStatusTv.setText(ChargerTestUtils.getBatteryStatus(batteryProperties.mBatteryStatus));

                    }
                    // The reading is forwarded even when null; every state checks for null and
                    // ignores such messages.
                    if (mDischargeStateMachine != null) {
                        mDischargeStateMachine.updateBatteryStatus(batteryProperties);
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charge_cycle_test_activity_layout);
        mCurrentCapacityTv = (TextView) findViewById(R.id.current_capacity_tv);
        mResultTv = (TextView) findViewById(R.id.result_tv);
        mTargetCapacityEt = (EditText) findViewById(R.id.target_capacity_et);
        // The field starts at the default target of 70, which is also what
        // getTargetBatteryCapacity falls back to when the field is empty.
        mTargetCapacityEt.setText(String.format(Locale.US, "%d", DEFAULT_TARGET_BATTERY_CAPACITY));
        mTargetCapacityEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Resets the field to 70 whenever a value outside 0..100 is typed, e.g. entering "150"
            // becomes "70"; the setText call fires this watcher again, but 70 is in range so it
            // does not loop.
            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (!TextUtils.isEmpty(str)) {
                    int num = Integer.parseInt(str);
                    if (num < 0 || num > CAPACITY_MAX) {
                        mTargetCapacityEt.setText(String.format(Locale.US, "%d", DEFAULT_TARGET_BATTERY_CAPACITY));
                    }
                }
            }
        });
        mStatusTv = (TextView) findViewById(R.id.current_status_tv);
        mCurrentTv = (TextView) findViewById(R.id.battery_current_tv);
        mOperatorBtn = (Button) findViewById(R.id.operator_btn);
        mOperatorBtn.setOnClickListener(this);
        mChargeModule = ChargeModule.getInstance();
        // The module is initialized before the listener is registered, and onDestroy undoes these
        // steps in reverse order after stopping the machine.
        mChargeModule.initialized();
        mChargeModule.registerBatteryStatusListener(mBatteryPropertiesListener);

        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running for the length of the test; it is acquired
        // only when not already held and released in onDestroy.
        mWakeLock = IPowerManagerImpl.newWakeLock(this, PowerManager.PARTIAL_WAKE_LOCK, TAG);
        if (mWakeLock != null && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }

        AgingModeSwitch.switchAgingMode(true);
        mKeyEventInterceptor.registerKeyEventInterceptor(14);
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
    }

    @Override
    protected void onDestroy() {
        // Unregistering the listener first stops new readings from being posted to a machine that
        // is about to quit; the machine is then stopped before its looper thread is quit.
        super.onDestroy();
        mChargeModule.unregisterBatteryStatusListener(mBatteryPropertiesListener);
        if (mDischargeStateMachine != null) {
            mDischargeStateMachine.quitNow();
        }
        mHandlerThread.quit();
        removeView();

        // Clears the capacity target with -1 and stops charging so the module is not left working
        // toward this test's target after the screen closes.
        mChargeModule.setForegroundCapacityTarget(-1, false);
        mChargeModule.stopChargingProcess();
        mChargeModule.uninitialized();

        mKeyEventInterceptor.unregisterKeyEventInterceptor();
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }

        AgingModeSwitch.switchAgingMode(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mFloatingWindowView != null) {
            mFloatingWindowView.setVisibility(View.GONE);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Returns the number typed in the field, or 70 when it is empty; the watcher has already
     * forced typed values into 0..100.
     */
    private int getTargetBatteryCapacity() {
        int res = DEFAULT_TARGET_BATTERY_CAPACITY;
        final String targetCapacity = mTargetCapacityEt.getText().toString();
        if (!TextUtils.isEmpty(targetCapacity)) {
            res = Integer.parseInt(targetCapacity);
        }
        return res;
    }

    /**
     * Adds the overlay window only when none exists, so repeated entries into the discharge state
     * do not stack overlays or timers.
     */
    private void addView() {
        Log.i(TAG, "addView");
        if (mFloatingWindowView == null) {
            mFloatingWindowView = new FloatLinearLayout(this);
            mFloatingWindowView.setVisibility(View.GONE);
            mFloatingWindowView.setBackgroundColor(Color.TRANSPARENT);
            mFloatingWindowView.setGravity(Gravity.BOTTOM);
            mFloatingWindowView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(final View v) {
                    Log.i(TAG, "onViewAttachedToWindow");
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    Log.i(TAG, "onViewDetachedFromWindow");
                }
            });

            WindowManager.LayoutParams params = new WindowManager.LayoutParams();

            params.setTitle(TAG);
            // The overlay stays visible over the lock screen and keeps the display on, while being
            // neither touchable nor focusable so input still reaches the activity underneath.
            params.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            params.format = PixelFormat.TRANSPARENT;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.TOP | Gravity.START;
            params.type = 2021;
            params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
            try {
                mWindowManager.addView(mFloatingWindowView, params);
                // The counter and timer are set up only after the window was added; if addView
                // throws, no timer is created.
                mSampleCount = 0;

                mTimer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mFloatingWindowView != null) {
                                    // Tick 0 shows red, 1 yellow, 2 white and 3 hides the overlay,
                                    // then the cycle repeats; with a 15 s period the overlay is
                                    // red at 15 s, yellow at 30 s, white at 45 s and hidden at 60
                                    // s.
                                    final int inx = mSampleCount % SAMPLE_NUM;
                                    switch (inx) {
                                        case INDEX_WHITE:
                                            mFloatingWindowView.setVisibility(View.VISIBLE);
                                            mFloatingWindowView.setBackgroundColor(Color.WHITE);
                                            break;
                                        case INDEX_RED:
                                            mFloatingWindowView.setVisibility(View.VISIBLE);
                                            mFloatingWindowView.setBackgroundColor(Color.RED);
                                            break;
                                        case INDEX_YELLOW:
                                            mFloatingWindowView.setVisibility(View.VISIBLE);
                                            mFloatingWindowView.setBackgroundColor(Color.YELLOW);
                                            break;
                                        case INDEX_GONE:
                                            mFloatingWindowView.setVisibility(View.GONE);
                                            break;
                                        default:
                                            break;
                                    }
                                    mSampleCount++;
                                } else {
                                    Log.i(TAG, "time's up");
                                    removeView();
                                }
                            }
                        });
                    }
                };
                // The timer thread only posts to the UI thread, since view visibility and colour
                // must be changed there.
                mTimer.scheduleAtFixedRate(timerTask, SWITCH_BACKGROUND_DELAY_TIME_IN_MILLIS,
                        SWITCH_BACKGROUND_DELAY_TIME_IN_MILLIS);
            } catch (Exception ex) {
                Log.i(TAG, ex.getMessage());
                // On failure the field is reset to null so the next discharge entry tries to add
                // the overlay again.
                mFloatingWindowView = null;
            }
        }
    }

    /**
     * Cancels the colour timer and detaches the overlay; safe to call repeatedly because it does
     * nothing once the field is null.
     */
    private void removeView() {
        Log.i(TAG, "removeView");
        if (mFloatingWindowView != null) {
            try {
                if (mTimer != null) {
                    mTimer.cancel();
                }
                mWindowManager.removeView(mFloatingWindowView);
            } catch (Exception ex) {
                Log.i(TAG, ex.getMessage());
            } finally {
                // The field is cleared in finally so a failed removal still leaves the activity in
                // the "no overlay" state that onClick and addView test for.
                mFloatingWindowView = null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The button has three roles, checked in order: dismiss a visible overlay, start a test
        // when none is running, or stop the running test and close the screen.
        final int id = v.getId();
        if (id == R.id.operator_btn) {
            Log.i(TAG, "operator btn clocked");
            // A visible overlay takes priority, so a click that lands while it shows only hides it
            // and never starts or stops the test.
            if (mFloatingWindowView != null && mFloatingWindowView.getVisibility() != View.GONE) {
                Log.i(TAG, "ignore operator btn while float window show");
                mFloatingWindowView.setVisibility(View.GONE);
            } else if (mDischargeStateMachine == null) {
                Log.i(TAG, "start");
                // The target is read once at start and the input field is locked, so later edits
                // cannot change the target of a running test.
                mDischargeStateMachine = new DischargeStateMachine(TAG, mHandlerThread.getLooper());
                mDischargeStateMachine.setTargetBatteryCapacity(getTargetBatteryCapacity());
                mDischargeStateMachine.start();
                mTargetCapacityEt.setEnabled(false);
                mOperatorBtn.setText(R.string.charge_module_stop_btn);
            } else {
                Log.i(TAG, "quit");
                // Stopping quits the machine at once and then finishes the activity, which leads
                // to onDestroy releasing the rest.
                mDischargeStateMachine.quitNow();
                mDischargeStateMachine = null;
                finish();
            }
        }
    }

    /**
     * Moves the battery toward mTargetBatteryCapacity: the initial state routes each reading, the
     * charge state waits for the level to reach the target, and the discharge state loads the CPU
     * until the level falls to it.
     */
    private class DischargeStateMachine extends StateMachine {
        private static final int MSG_UPDATE_BATTERY_STATUS = 100001;
        private final InitializedState mInitializedState = new InitializedState();
        private final ChargeState mChargeState = new ChargeState();
        private final DischargeState mDischargeState = new DischargeState();
        /**
         * Set once from onClick before start and read by every state on entry and on each reading.
         */
        private int mTargetBatteryCapacity;

        protected DischargeStateMachine(String name, Looper looper) {
            super(name, looper);
            addState(mInitializedState);
            addState(mChargeState);
            addState(mDischargeState);
            // All three states are added flat, with no parent, and the machine begins in the
            // initial state, which is entered when start is called.
            setInitialState(mInitializedState);
        }

        private class InitializedState extends State {
            private static final String SUB_TAG = "InitializedState";

            protected InitializedState() {

            }

            @Override
            public void enter() {
                super.enter();
                Log.i(TAG, String.format(Locale.US, "%s in", SUB_TAG));
                mChargeModule.setSampleDelayInMillis(-1);
                mChargeModule.setForegroundCapacityTarget(mTargetBatteryCapacity, false);
                mChargeModule.startChargingProcess();
            }

            @Override
            public void exit() {
                super.exit();
                Log.i(TAG, String.format(Locale.US, "%s out", SUB_TAG));
            }

            @Override
            public boolean processMessage(Message msg) {
                switch (msg.what) {
                    case MSG_UPDATE_BATTERY_STATUS:
                        BatteryProperties batteryProperties = (BatteryProperties) msg.obj;
                        if (batteryProperties != null) {
                            if (batteryProperties.mBatteryLevel < mTargetBatteryCapacity) {
                                // The reading is deferred before the transition, so the state
                                // being entered judges the same reading instead of waiting for the
                                // next battery update.
                                deferMessage(msg);
                                transitionTo(mChargeState);
                            } else if (batteryProperties.mBatteryLevel > mTargetBatteryCapacity) {
                                deferMessage(msg);
                                transitionTo(mDischargeState);
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mResultTv.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        }
                        break;
                    default:
                        break;
                }
                return super.processMessage(msg);
            }
        }

        private class ChargeState extends State {
            private static final String SUB_TAG = "ChargeState";

            protected ChargeState() {

            }

            @Override
            public void enter() {
                super.enter();
                Log.i(TAG, String.format(Locale.US, "%s in", SUB_TAG));
                mChargeModule.setSampleDelayInMillis(-1);
                mChargeModule.setForegroundCapacityTarget(mTargetBatteryCapacity, false);
                mChargeModule.startChargingProcess();
            }

            @Override
            public void exit() {
                super.exit();
                Log.i(TAG, String.format(Locale.US, "%s out", SUB_TAG));
            }

            @Override
            public boolean processMessage(Message msg) {
                switch (msg.what) {
                    case MSG_UPDATE_BATTERY_STATUS:
                        BatteryProperties batteryProperties = (BatteryProperties) msg.obj;
                        if (batteryProperties != null) {
                            if (batteryProperties.mBatteryLevel >= mTargetBatteryCapacity) {
                                deferMessage(msg);
                                transitionTo(mInitializedState);
                            }
                        }
                        break;
                    default:
                        break;
                }
                return super.processMessage(msg);
            }
        }

        private class DischargeState extends State {
            private static final String SUB_TAG = "ChargeState";
            /**
             * Discharge current window in the units reported by BatteryProperties: below 800 more
             * CPU load is added, above 1000 load is removed, and values in between change nothing.
             */
            private static final int DISCHARGE_BATTERY_CURRENT_MAX = 1000;
            private static final int DISCHARGE_BATTERY_CURRENT_MIN = 800;
            /**
             * Samples needed before acting: three consecutive low readings (0 to -1, -2, -3) add a
             * thread, one high reading (0 to 1) removes one.
             */
            private static final int DEFAULT_DISCHARGE_CREATE_THREAD_THRESHOLD = -3;
            private static final int DEFAULT_DISCHARGE_REDUCE_THREAD_THRESHOLD = 1;
            /**
             * Upper bound on concurrent CPU-filling threads; once 20 are running, low readings
             * still lower the counter but start no more threads.
             */
            private static final int DEFAULT_DISCHARGE_FILL_CPU_THREAD_AMOUNT = 20;

            /**
             * Signed counter of low versus high current readings since the last thread change;
             * mixed readings cancel out, e.g. after two low readings (-2) it takes three high
             * readings to reach 1 and drop a thread.
             */
            private int mCurrentSampleCount;
            /**
             * Threads are added and removed at the end of the list, so the newest thread is always
             * stopped first.
             */
            private final List<FillCPUThreadObject> mFillCPUThreadObjectList = new ArrayList<>();

            protected DischargeState() {

            }

            @Override
            public void enter() {
                super.enter();
                Log.i(TAG, String.format(Locale.US, "%s in", SUB_TAG));
                mChargeModule.setSampleDelayInMillis(DEFAULT_SAMPLE_DELAY);
                mChargeModule.setForegroundCapacityTarget(mTargetBatteryCapacity, false);
                mChargeModule.startChargingProcess();

                mCurrentSampleCount = 0;

                // Waking the screen, dismissing the keyguard, keeping the screen on and adding the
                // overlay are window and view work, so they run on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPowerManager.wakeUp(SystemClock.uptimeMillis(), PowerManager.WAKE_REASON_APPLICATION,
                                PowerManager.wakeReasonToString(PowerManager.WAKE_REASON_APPLICATION));
                        KeyguardManagerWrapper.requestDismissKeyguard(ChargeCycleTestActivity.this);
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        addView();
                    }
                });
            }

            @Override
            public void exit() {
                super.exit();
                Log.i(TAG, String.format(Locale.US, "%s out", SUB_TAG));
                for (FillCPUThreadObject fillCPUThreadObject : mFillCPUThreadObjectList) {
                    fillCPUThreadObject.stopFill();
                }
                mFillCPUThreadObjectList.clear();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        removeView();
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                });
            }

            @Override
            public boolean processMessage(Message msg) {
                switch (msg.what) {
                    case MSG_UPDATE_BATTERY_STATUS:
                        BatteryProperties batteryProperties = (BatteryProperties) msg.obj;
                        if (batteryProperties != null) {
                            // At or below target, e.g. level 70 with target 70, discharging ends
                            // and the initial state takes the same reading, which then shows the
                            // result.
                            if (batteryProperties.mBatteryLevel <= mTargetBatteryCapacity) {
                                deferMessage(msg);
                                transitionTo(mInitializedState);
                            } else {
                                int battery_current;
                                // On dual-battery devices the two pack currents are summed, e.g.
                                // 450 and 400 give 850, which lies inside the window and leaves
                                // the threads unchanged.
                                if (DevicesFeatureOptions.isParallelDualBatterySupport()) {
                                    battery_current = batteryProperties.mBatteryCurrent + batteryProperties.mSubBatteryCurrent;
                                } else {
                                    battery_current = batteryProperties.mBatteryCurrent;
                                }
                                if (battery_current < DISCHARGE_BATTERY_CURRENT_MIN) {
                                    Log.i(TAG, "fill cpu thread amount : " + mFillCPUThreadObjectList.size()
                                            + ", mCurrentSampleCount = " + mCurrentSampleCount
                                            + ", current = " + battery_current);
                                    mCurrentSampleCount -= 1;
                                    if (mFillCPUThreadObjectList.size() < DEFAULT_DISCHARGE_FILL_CPU_THREAD_AMOUNT) {
                                        // A new thread starts only after the counter has fallen to
                                        // -3, then the counter returns to 0 so the next thread
                                        // needs three more low readings.
                                        if (mCurrentSampleCount <= DEFAULT_DISCHARGE_CREATE_THREAD_THRESHOLD) {
                                            FillCPUThreadObject fillCPUThreadObject = new FillCPUThreadObject();
                                            fillCPUThreadObject.startFill();
                                            mFillCPUThreadObjectList.add(fillCPUThreadObject);
                                            mCurrentSampleCount = 0;
                                        }
                                    }
                                } else if (battery_current > DISCHARGE_BATTERY_CURRENT_MAX) {
                                    Log.i(TAG, "fill cpu thread amount : " + mFillCPUThreadObjectList.size()
                                            + ", mCurrentSampleCount = " + mCurrentSampleCount
                                            + ", current = " + battery_current);
                                    mCurrentSampleCount += 1;
                                    // Needs at least one running thread; with an empty list the
                                    // counter keeps rising on high readings but nothing is
                                    // removed.
                                    if (!mFillCPUThreadObjectList.isEmpty()
                                            && mCurrentSampleCount >= DEFAULT_DISCHARGE_REDUCE_THREAD_THRESHOLD) {
                                        FillCPUThreadObject fillCPUThreadObject = mFillCPUThreadObjectList.get(mFillCPUThreadObjectList.size() - 1);
                                        fillCPUThreadObject.stopFill();
                                        mFillCPUThreadObjectList.remove(mFillCPUThreadObjectList.size() - 1);
                                        mCurrentSampleCount = 0;
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                return super.processMessage(msg);
            }
        }

        public void setTargetBatteryCapacity(int targetBatteryCapacity) {
            Log.i(TAG, "setTargetBatteryCapacity mTargetBatteryCapacity = " + mTargetBatteryCapacity);
            mTargetBatteryCapacity = targetBatteryCapacity;
        }

        /**
         * Callable from any thread: it only queues a message, and the current state handles it
         * later on the HandlerThread looper.
         */
        public void updateBatteryStatus(BatteryProperties batteryProperties) {
            sendMessage(MSG_UPDATE_BATTERY_STATUS, batteryProperties);
        }
    }
}
