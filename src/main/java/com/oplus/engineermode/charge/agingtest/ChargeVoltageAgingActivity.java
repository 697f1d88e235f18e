/*
 * Runs a repeated battery aging cycle that charges up to a maximum voltage and discharges down to
 * a minimum voltage, with a timed rest after each phase, until both the charge count and the
 * discharge count reach a configured number. Battery readings reach mBatteryPropertiesListener,
 * which updates the screen on the UI thread and forwards each reading to DischargeStateMachine.
 * That machine runs on mHandlerThread's looper, so voltage checks and charger control happen off
 * the UI thread. While discharging, CPU filler threads are added or removed to keep the battery
 * current inside a band, and a full-screen overlay cycles through colors. A charger unplug, a
 * status-register error bit or WLAN being disabled ends the cycle as failed. At the end, charging
 * is handed to ChargeModule, and onDestroy undoes the system settings, aging modes, wake lock and
 * key interception set up in onCreate.
 */
package com.oplus.engineermode.charge.agingtest;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.OplusKeyEventManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.agingcase.background.wcn.WifiController;
import com.oplus.engineermode.aging.utils.LogAndDumpUtils;
import com.oplus.engineermode.aging.utils.TimeStampUtils;
import com.oplus.engineermode.charge.base.BatteryMonitor;
import com.oplus.engineermode.charge.base.BatteryProperties;
import com.oplus.engineermode.charge.base.BatteryPropertiesListener;
import com.oplus.engineermode.charge.base.ChargeModule;
import com.oplus.engineermode.charge.base.ChargerTestUtils;
import com.oplus.engineermode.charge.base.FillCPUThreadObject;
import com.oplus.engineermode.impl.IPowerManagerImpl;
import com.oplus.engineermode.impl.KeyguardManagerWrapper;
import com.oplus.engineermode.statemachine.IState;
import com.oplus.engineermode.statemachine.State;
import com.oplus.engineermode.statemachine.StateMachine;
import com.oplus.engineermode.ui.FloatLinearLayout;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.device.config.DevicesFeatureOptions;
import com.oplus.engineermode.util.AgingModeSwitch;
import com.oplus.engineermode.util.KeyEventInterceptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds the UI, the background looper, the wake lock and the overlay window. Pressing the operator
 * button the first time reads the options and starts the state machine. Pressing it again stops
 * the machine and finishes the activity.
 */
public class ChargeVoltageAgingActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "ChargeVoltageAgingActivity";

    /**
     * Cycle count used when the field is empty or negative. CycleDoneState compares it separately
     * against the charge count and the discharge count, so a value of 10 means ten full charges
     * and ten full discharges.
     */
    private static final int CHARGE_CYCLE_TIME_DEFAULT = 10;
    /**
     * Default rest time in seconds: 20 * 60 = 1200 s. The setter multiplies it by 1000, giving
     * 1,200,000 ms for the delayed MSG_CALM_DOWN_TIME_REACH.
     */
    private static final int CHARGE_CYCLE_CALM_DOWN_TIME_DEFAULT = 20 * 60;
    /**
     * Used as both the initial delay and the period of the overlay timer. The first color appears
     * 15,000 ms after addView, each step holds 15 s, and the four-step pattern repeats every 60 s.
     */
    private static final int SWITCH_BACKGROUND_DELAY_TIME_IN_MILLIS = 15 * 1000;
    /**
     * Capacity target handed to ChargeModule once the cycle has ended, whether it passed or
     * failed.
     */
    private static final int DEFAULT_BACKGROUND_CAPACITY = 70;
    /**
     * Mask tested against mBobStatusReg in ChargeState. It matches only when every bit of the mask
     * is set in the register.
     */
    private static final int BST_MODE = 17;
    private static final int BYPASS_MODE = 1;
    private static final int ZERO = 0x0;
    /**
     * Low bit of mBobStatusReg. DischargeState tests it, and it also decides whether the
     * TPS_ERROR_2 bit counts as an error.
     */
    private static final int ONE = 0x1;
    // TPS error register values
    private static final int TPS_ERROR = 0x2;
    /**
     * Counts as an error only while the ONE bit is clear. For example, a register of 0x20 reports
     * an error, but 0x21 does not.
     */
    private static final int TPS_ERROR_2 = 0x20;

    /**
     * Log templates shared by every state; the first %s is always the state's SUB_TAG.
     */
    private static final String STATE_IN_TIP = "%s in";
    private static final String STATE_OUT_TIP = "%s out";
    private static final String STATE_PROCESS_MESSAGE_TIP = "%s:%s processMessage ";
    private static final String STATE_TPS_ERROR_TIP = "%s processMessage MSG_TPS_ERROR";

    /**
     * Sentinel that never equals BATTERY_PLUGGED_AC, so the first reading can never look like an
     * AC unplug.
     */
    private static final int INVALID_PLUG_TYPE = -1;
    /**
     * Settings.System key written as 1 in onCreate and as 0 in onDestroy.
     */
    private static final String SUPER_ENDURANCE_MODE = "super_endurance_mode_sate";

    private TextView mChargeCycleStartTimeStampTv;
    private TextView mChargeCycleStopTimeStampTv;
    private TextView mCurrentChargeStatusTv;
    private Switch mChargeRegisterMonitorSwitch;
    private Switch mWifiStatusMonitorSwitch;
    private Switch mChargerPlugOutMonitorSwitch;
    private Switch mChargeLogSwitch;
    private EditText mChargeCycleTimeEt;
    private EditText mDischargeCalmDownTimeEt;
    private EditText mMinBatteryVoltageEt;
    private EditText mMaxBatteryVoltageEt;
    private TextView mChargeStaticsTv;
    private TextView mDischargeStaticsTv;
    private TextView mFillCPUThreadStatusTv;
    private TextView mTargetChargeStatusTv;
    private LinearLayout mChargeInfoModule;
    private TextView mBatteryCurrentTv;
    private TextView mBatteryVoltageTv;
    private LinearLayout mChargeCycleAgingOptionModule;
    /**
     * Shows mBobStatusReg in hex with a 0X prefix on every battery reading.
     */
    private TextView mTPS61280;
    private TextView mChargeStatusTv;
    private TextView mResultTv;
    /**
     * Set to the literal text "1" the first time WLAN is reported disabled; it is not a running
     * count.
     */
    private TextView mWifiErrorCount;
    /**
     * Set to the literal text "1" whenever a register error bit is seen; it is not a running
     * count.
     */
    private TextView mRegisterErrorCount;
    private Button mOperatorBtn;

    /**
     * Used to wake the screen when discharge starts and when a rest period ends.
     */
    private PowerManager mPowerManager;

    private WindowManager mWindowManager;

    /**
     * Overlay that exists only between addView and removeView. The timer treats null as the signal
     * that the overlay has been removed.
     */
    private SolidColorLayoutWithCenteredText mFloatingWindowView;

    /**
     * Step index for the overlay color pattern; addView resets it to 0.
     */
    private int mSampleCount;
    private Timer mTimer;
    /**
     * Stays null until CycleDoneState takes over charging, which is why onDestroy checks it before
     * tearing it down.
     */
    private ChargeModule mChargeModule;
    /**
     * Replaced by a new monitor each time InitializedState is entered. It is stopped in
     * CycleDoneState and stopped again in onDestroy.
     */
    private BatteryMonitor mBatteryMonitor;
    /**
     * Null before start and after quit. The null check decides between start and quit in onClick
     * and whether Back may finish the activity.
     */
    private DischargeStateMachine mDischargeStateMachine;
    /**
     * Gives the state machine its own looper, so battery messages are processed off the UI thread.
     */
    private HandlerThread mHandlerThread;
    private PowerManager.WakeLock mWakeLock;
    private WifiController mWifiController;

    /**
     * Plug type from the previous reading, kept so the listener can detect a change away from AC.
     */
    private int mLastPlugType = INVALID_PLUG_TYPE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charge_voltage_aging_activity_layout);

        // Turned back to 0 in onDestroy.
        Settings.System.putInt(getContentResolver(), SUPER_ENDURANCE_MODE, 1);
        mChargeCycleStartTimeStampTv = findViewById(R.id.charge_module_start_time_tv);
        mChargeCycleStopTimeStampTv = findViewById(R.id.charge_module_cycle_done_time_tv);
        mCurrentChargeStatusTv = findViewById(R.id.charge_module_current_status_tv);
        mChargeRegisterMonitorSwitch = findViewById(R.id.charge_register_monitor_switch);
        mWifiStatusMonitorSwitch = findViewById(R.id.wifi_status_monitor_switch);
        mChargerPlugOutMonitorSwitch = findViewById(R.id.charge_cycle_mode_plug_out_monitor_switch);
        mChargeLogSwitch = findViewById(R.id.charge_cycle_mode_charge_log_switch);
        mChargeCycleTimeEt = findViewById(R.id.charge_cycle_mode_cycle_times_et);
        mDischargeCalmDownTimeEt = findViewById(R.id.charge_cycle_mode_cool_down_et);
        mMinBatteryVoltageEt = findViewById(R.id.charge_cycle_voltage_min_et);
        mMaxBatteryVoltageEt = findViewById(R.id.charge_cycle_voltage_max_et);
        mChargeInfoModule = findViewById(R.id.charge_module_info_module);
        mBatteryCurrentTv = findViewById(R.id.charge_module_battery_current_tv);
        mBatteryVoltageTv = findViewById(R.id.charge_module_battery_voltage_tv);

        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        mChargeCycleAgingOptionModule = findViewById(R.id.charge_cycle_aging_option_module);

        mChargeStaticsTv = findViewById(R.id.charge_cycle_module_charge_stats_tv);
        mDischargeStaticsTv = findViewById(R.id.charge_cycle_module_discharge_stats_tv);
        mTargetChargeStatusTv = findViewById(R.id.charge_module_target_status_tv);
        mFillCPUThreadStatusTv = findViewById(R.id.discharge_fill_thread_status_tv);
        mTPS61280 = findViewById(R.id.tps6128_info_tv);
        mWifiErrorCount = findViewById(R.id.wifi_exception_count_count_tv);
        mRegisterErrorCount = findViewById(R.id.register_exception_status_tv);
        mChargeStatusTv = findViewById(R.id.charge_status_tv);
        mResultTv = findViewById(R.id.result_tv);

        mOperatorBtn = findViewById(R.id.operator_btn);
        mOperatorBtn.setOnClickListener(this);

        // The thread is started here so that mHandlerThread.getLooper() in onClick returns a
        // running looper.
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();

        // Must be initialized before the first battery reading, because the listener calls
        // isEnabled() on every reading.
        mWifiController = new WifiController(this);
        mWifiController.init();

        // Both switches are turned back off in onDestroy.
        AgingModeSwitch.switchAgingMode(true);
        AgingModeSwitch.switchFullAgingMode(true);

        // The partial wake lock keeps the CPU and the state machine running while the screen is
        // off. It is acquired only if not already held, and released in onDestroy.
        mWakeLock = IPowerManagerImpl.newWakeLock(this, PowerManager.PARTIAL_WAKE_LOCK, TAG);

        if (mWakeLock != null && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
        // mKeyEventInterceptor is a field initializer, so it is already built when onCreate runs.
        // It is unregistered in onDestroy.
        mKeyEventInterceptor.registerKeyEventInterceptor(14);
    }

    /**
     * An empty field or a negative number gives 10. Zero is kept, and then the cycle ends at the
     * first CycleDoneState check after one phase: with a target of 0, one charge gives counts 1
     * and 0, and both are at least 0.
     */
    private int getChargeCycleTime() {
        String chargeCycleTime = mChargeCycleTimeEt.getText().toString();
        if (TextUtils.isEmpty(chargeCycleTime)) {
            return CHARGE_CYCLE_TIME_DEFAULT;
        }
        int result = Integer.parseInt(chargeCycleTime);
        return result < 0 ? CHARGE_CYCLE_TIME_DEFAULT : result;
    }

    /**
     * Returns seconds; setChargeCycleCalmDownTimeInternal converts them to ms. For example, "90"
     * becomes 90,000 ms, and an empty field or a negative number becomes 1200 s.
     */
    private int getChargeCycleCalmDownTime() {
        String disChargeCalmDownTime = mDischargeCalmDownTimeEt.getText().toString();
        if (TextUtils.isEmpty(disChargeCalmDownTime)) {
            return CHARGE_CYCLE_CALM_DOWN_TIME_DEFAULT;
        }
        int result =  Integer.parseInt(disChargeCalmDownTime);
        return result < 0 ? CHARGE_CYCLE_CALM_DOWN_TIME_DEFAULT : result;
    }

    /**
     * An empty field gives 0. ChargeState ends a charge when voltage >= max, so with 0 any
     * non-negative reading ends the charge on its first update. Negative values are passed through
     * as typed.
     */
    private int getMaxTargetBatteryVoltage() {
        String maxBatteryVoltage = mMaxBatteryVoltageEt.getText().toString();
        if (TextUtils.isEmpty(maxBatteryVoltage)) {
            return 0x0;
        }
        return Integer.parseInt(maxBatteryVoltage);
    }

    /**
     * An empty field gives 0. InitializedState then picks discharge for any positive voltage, and
     * DischargeState ends only when voltage <= 0.
     */
    private int getMinTargetBatteryVoltage() {
        String minBatteryVoltage = mMinBatteryVoltageEt.getText().toString();
        if (TextUtils.isEmpty(minBatteryVoltage)) {
            return 0x0;
        }
        return Integer.parseInt(minBatteryVoltage);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mFloatingWindowView != null) {
            mFloatingWindowView.setVisibility(View.GONE);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Readings arrive from BatteryMonitor or from ChargeModule. Each reading is handled inside a
     * runnable posted to the UI thread, so the views and mLastPlugType are only touched on that
     * thread.
     */
    private final BatteryPropertiesListener mBatteryPropertiesListener = new BatteryPropertiesListener() {
        @Override
        public void onBatteryStatusChanged(final BatteryProperties batteryProperties) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                if (batteryProperties != null) {
                    StringBuilder builder = new StringBuilder();
                    // The plug type stays 0 when no charger is online. Otherwise AC takes priority
                    // over wireless, and wireless over USB.
                    int plugType = 0;
                    if (batteryProperties.mChargerAcOnline) {
                        plugType = BatteryManager.BATTERY_PLUGGED_AC;
                    } else if (batteryProperties.mChargerWirelessOnline) {
                        plugType = BatteryManager.BATTERY_PLUGGED_WIRELESS;
                    } else if (batteryProperties.mChargerUsbOnline) {
                        plugType = BatteryManager.BATTERY_PLUGGED_USB;
                    }
                    builder.append(String.format(Locale.US, "plugType=%d", plugType));
                    mCurrentChargeStatusTv.setText(ChargerTestUtils.getBatteryStatus(batteryProperties.mBatteryStatus));
                    mTPS61280.setText(String.format(Locale.US, "%#X", batteryProperties.mBobStatusReg));
                    // Detects leaving AC: the previous reading was AC and this one is anything
                    // else, including USB. It is only reported while ChargeState is current, and
                    // setChargerPlugOut drops it if the plug-out switch was off.
                    if (mLastPlugType == BatteryManager.BATTERY_PLUGGED_AC && plugType != mLastPlugType) {
                        if (mDischargeStateMachine != null && mDischargeStateMachine.getCurrentState() instanceof DischargeStateMachine.ChargeState) {
                            Log.i(TAG, "charger plug out");
                            mDischargeStateMachine.setChargerPlugOut();
                        }
                    }
                    // WLAN being off is only reported while DischargeState is current.
                    // setWifiError queues nothing if WLAN monitoring was not enabled at start.
                    if (!mWifiController.isEnabled()) {
                        if (mDischargeStateMachine != null && mDischargeStateMachine.getCurrentState() instanceof DischargeStateMachine.DischargeState) {
                            Log.i(TAG, "charger plug out");
                            mDischargeStateMachine.setWifiError();
                        }
                    }
                    // The TPS_ERROR bit is forwarded in any state once a machine exists.
                    // setMsgTpsError drops it unless register monitoring was enabled.
                    if ((batteryProperties.mBobStatusReg & TPS_ERROR) == TPS_ERROR) {
                        Log.i(TAG, "mBatteryVoltage= " + batteryProperties.mBatteryVoltage
                                + ", mBobStatusReg = " + Integer.toBinaryString(batteryProperties.mBobStatusReg));
                        if (mDischargeStateMachine != null) {
                            mRegisterErrorCount.setText("1");
                            mDischargeStateMachine.setMsgTpsError();
                        }
                    }

                    // discharge error mBobStatusReg
                    if (((batteryProperties.mBobStatusReg & TPS_ERROR_2) == TPS_ERROR_2)
                            && ((batteryProperties.mBobStatusReg & ONE) != ONE)) {
                        // Same error path as TPS_ERROR, but reached through the 0x20 bit combined
                        // with a clear low bit.
                        if (mDischargeStateMachine != null) {
                            mRegisterErrorCount.setText("1");
                            mDischargeStateMachine.setMsgTpsError();
                        }
                    }

                    // Updated only after both plug and error checks, so those checks compare
                    // against the previous reading.
                    mLastPlugType = plugType;

                    mBatteryVoltageTv.setText(String.format(Locale.US, "%d", batteryProperties.mBatteryVoltage));
                    // Dual-battery devices show main and sub current as "main / sub", and
                    // DischargeState adds them together.
                    if (DevicesFeatureOptions.isParallelDualBatterySupport()) {
                        mBatteryCurrentTv.setText(String.format(Locale.US, "%d / %d", batteryProperties.mBatteryCurrent,
                                batteryProperties.mSubBatteryCurrent));
                        builder.append(String.format(Locale.US, ", capacity=%d/%d", batteryProperties.mBatteryLevel,
                                batteryProperties.mSubBatteryLevel)).append(String.format(Locale.US, ", current=%d/%d",
                                batteryProperties.mBatteryCurrent, batteryProperties.mSubBatteryCurrent));
                    } else {
                        mBatteryCurrentTv.setText(String.format(Locale.US, "%d", batteryProperties.mBatteryCurrent));
                        builder.append("plugType=").append(plugType).append(",");
                    }
                    // Forwarded last. The same BatteryProperties object is queued to the handler
                    // thread as msg.obj.
                    if (mDischargeStateMachine != null) {
                        mDischargeStateMachine.updateBatteryStatus(batteryProperties);
                    }
                }
                }
            });
        }
    };

    @Override
    public void onClick(View view) {
        final int viewId = view.getId();
        switch (viewId) {
            case R.id.operator_btn:
                Log.i(TAG, "operator btn clocked");
                // while a float window is on the screen, a click only hides it
                if (mFloatingWindowView != null && mFloatingWindowView.getVisibility() != View.GONE) {
                    Log.i(TAG, "ignore operator btn while float window show");
                    mFloatingWindowView.setVisibility(View.GONE);
                    return;
                }
                // Options are read once at start; the option panel is hidden right after, so later
                // edits have no effect.
                if (mDischargeStateMachine == null) {
                    Log.i(TAG, "start");

                    mChargeInfoModule.setVisibility(View.VISIBLE);
                    mChargeCycleAgingOptionModule.setVisibility(View.GONE);

                    // The "power" log is enabled only if the switch is on at start.
                    if (mChargeLogSwitch.isChecked()) {
                        LogAndDumpUtils.enableLog(this, "power");
                    }

                    // All setters must run before start(). start() enters InitializedState, which
                    // creates the BatteryMonitor whose readings drive the machine.
                    mDischargeStateMachine = new DischargeStateMachine(TAG, mHandlerThread.getLooper());
                    mDischargeStateMachine.setChargeCycleCalmDownTimeInternal(getChargeCycleCalmDownTime());
                    mDischargeStateMachine.setChargeCycleTimeInternal(getChargeCycleTime());
                    mDischargeStateMachine.setMinTargetBatteryVoltageInternal(getMinTargetBatteryVoltage());
                    mDischargeStateMachine.setMaxTargetBatteryVoltageInternal(getMaxTargetBatteryVoltage());
                    mDischargeStateMachine.setWifiStatusMonitorEnableInternal(mWifiStatusMonitorSwitch.isChecked());
                    mDischargeStateMachine.setChargerPlugOutMonitorEnableInternal(mChargerPlugOutMonitorSwitch.isChecked());
                    mDischargeStateMachine.setChargeRegisterMonitorEnableInternal(mChargeRegisterMonitorSwitch.isChecked());
                    mDischargeStateMachine.start();

                    mOperatorBtn.setText(R.string.charge_module_stop_btn);
                } else {
                    Log.i(TAG, "quit");
                    // The field is nulled so onDestroy does not quit the machine a second time.
                    mDischargeStateMachine.quitNow();
                    mDischargeStateMachine = null;
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Settings.System.putInt(getContentResolver(), SUPER_ENDURANCE_MODE, 0);

        if (mDischargeStateMachine != null) {
            mDischargeStateMachine.quitNow();
            mDischargeStateMachine = null;
        }
        removeView();
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
        }

        // Turns wireless RX and full charging back on after the cycle disabled charging.
        ChargerTestUtils.setWirelessRXEnable(true);
        ChargerTestUtils.enableChargeFull();

        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        if (mWifiController != null) {
            mWifiController.deInit();
        }
        AgingModeSwitch.switchAgingMode(false);
        AgingModeSwitch.switchFullAgingMode(false);
        mKeyEventInterceptor.unregisterKeyEventInterceptor();

        // This may already have happened in CycleDoneState; it is repeated here for the case where
        // the cycle never finished.
        if (mBatteryMonitor != null) {
            mBatteryMonitor.unregisterBatteryStatusListener();
            mBatteryMonitor.stopMonitor();
        }

        // Passes -1 in place of the 70 set in CycleDoneState, then stops and uninitializes the
        // module that took over charging.
        if (mChargeModule != null) {
            mChargeModule.unregisterBatteryStatusListener(mBatteryPropertiesListener);
            mChargeModule.setBackgroundCapacityTarget(-0x1, false);
            mChargeModule.stopChargingProcess();
            mChargeModule.uninitialized();
        }
    }

    /**
     * Creates the overlay only when none exists, so a second entry into DischargeState while one
     * is attached does nothing. It starts hidden and transparent, and the timer reveals it after
     * the first 15 s.
     */
    private void addView() {
        Log.i(TAG, "addView");
        // Create the default layout and setting for the window manager
        WindowManager.LayoutParams layoutParams = null;

        if (mFloatingWindowView == null) {
            mFloatingWindowView = new SolidColorLayoutWithCenteredText(this);
            mFloatingWindowView.setVisibility(View.GONE);
            mFloatingWindowView.setBackgroundColor(Color.TRANSPARENT);
            mFloatingWindowView.setGravity(Gravity.BOTTOM);
            mFloatingWindowView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    Log.i(TAG, "onViewAttachedToWindow");
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    Log.i(TAG, "onViewDetachedFromWindow");
                }
            });

            // Full-screen, translucent, shown over the lock screen and keeping the screen on. It
            // is not touchable or focusable, so input still goes to the activity below.
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.setTitle(TAG);
            layoutParams.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.format = PixelFormat.TRANSLUCENT;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.START | Gravity.TOP;

            layoutParams.type = 2021;
            layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;

            // If addView throws, no timer is created and the field is reset to null, so a later
            // discharge entry tries again.
            try {
                mWindowManager.addView(mFloatingWindowView, layoutParams);
                mSampleCount = 0;
                mTimer = new Timer();
                // Timer ticks run on the timer thread and post the color change to the UI thread,
                // where the overlay field is read.
                mTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mFloatingWindowView != null) {
                                    // Steps cycle 0 to 3: red at 15 s, yellow at 30 s, white at 45
                                    // s, hidden at 60 s, then red again at 75 s.
                                    switch (mSampleCount % 4) {
                                        case 0: {
                                            mFloatingWindowView.setVisibility(View.VISIBLE);
                                            mFloatingWindowView.setBackgroundColor(Color.RED);
                                            break;
                                        }
                                        case 1: {
                                            mFloatingWindowView.setVisibility(View.VISIBLE);
                                            mFloatingWindowView.setBackgroundColor(Color.YELLOW);
                                            break;
                                        }
                                        case 2: {
                                            mFloatingWindowView.setVisibility(View.VISIBLE);
                                            mFloatingWindowView.setBackgroundColor(Color.WHITE);
                                            break;
                                        }
                                        case 3: {
                                            mFloatingWindowView.setVisibility(View.GONE);
                                            break;
                                        }
                                        default: {
                                            break;
                                        }
                                    }
                                    mSampleCount++;
                                }  else {
                                    Log.i(TAG, "time's up");
                                    removeView();
                                }
                            }
                        });
                    }
                }, SWITCH_BACKGROUND_DELAY_TIME_IN_MILLIS, SWITCH_BACKGROUND_DELAY_TIME_IN_MILLIS);
            } catch (Exception exception) {
                Log.i(TAG,  exception.getMessage());
                mFloatingWindowView = null;
            }
        }
    }

    /**
     * Cancels the timer before detaching, so no new ticks are scheduled. The finally block nulls
     * the overlay even if removeView throws, which makes repeated calls harmless.
     */
    private void removeView() {
        Log.i(TAG, "removeView");
        if (mFloatingWindowView != null) {
            try {
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                mWindowManager.removeView(mFloatingWindowView);
            } catch (Exception exception) {
                Log.i(TAG, exception.getMessage());
            } finally {
                mFloatingWindowView = null;
            }
        }
    }

    /**
     * Key-down events only. Home and recents show an exit hint. Back finishes the activity only
     * when no machine is running, and otherwise shows the same hint. Every action is posted to the
     * UI thread.
     */
    private final OplusKeyEventManager.OnKeyEventObserver mKeyEventObserver = new OplusKeyEventManager.OnKeyEventObserver() {
        @Override
        public void onKeyEvent(KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_HOME: {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ChargeVoltageAgingActivity.this, R.string.charge_test_exit_message,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    }
                    case KeyEvent.KEYCODE_APP_SWITCH: {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ChargeVoltageAgingActivity.this, R.string.charge_test_exit_message,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    }
                    case KeyEvent.KEYCODE_BACK: {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mDischargeStateMachine == null) {
                                    ChargeVoltageAgingActivity.this.finish();
                                } else {
                                    Toast.makeText(ChargeVoltageAgingActivity.this, R.string.charge_test_exit_message,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    };

    /**
     * Java runs field initializers in textual order, so mKeyEventObserver, declared above, is
     * already set when this interceptor is built.
     */
    private final KeyEventInterceptor mKeyEventInterceptor = new KeyEventInterceptor(this, TAG, mKeyEventObserver);

    /**
     * Overlay layout with one large centered line of text whose color follows the background
     * color.
     */
    private static final class SolidColorLayoutWithCenteredText extends FloatLinearLayout {

        private final TextView mTipTextView;
        /**
         * Records the last color passed to setBackgroundColor, so updateTipTextColor can choose
         * the text color.
         */
        private int mBackgroundColorCode = Color.TRANSPARENT;

        /**
         * Every constructor creates and attaches the tip text view before anything else can call
         * updateTipText.
         */
        SolidColorLayoutWithCenteredText(Context context) {
            super(context);
            mTipTextView = new TextView(context);
            initTipTextView();
        }

        SolidColorLayoutWithCenteredText(Context context, AttributeSet attrs) {
            super(context, attrs);
            mTipTextView = new TextView(context);
            initTipTextView();
        }

        SolidColorLayoutWithCenteredText(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            mTipTextView = new TextView(context);
            initTipTextView();
        }

        /**
         * Overridden so that every color change from the timer also recolors the text.
         */
        @Override
        public void setBackgroundColor(int color) {
            super.setBackgroundColor(color);
            mBackgroundColorCode = color;
            updateTipTextColor();
        }

        /**
         * Called from state entry runnables on the UI thread to show the current phase name.
         */
        void updateTipText(String tipText) {
            mTipTextView.setText(tipText);
            updateTipTextColor();
        }

        private void initTipTextView() {
            Log.w(TAG, "initTipTextView");
            // The text is 50 dip and centered across the full width.
            mTipTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 50f);
            mTipTextView.setGravity(Gravity.CENTER);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            addView(mTipTextView, layoutParams);
        }

        /**
         * White text on red; black text on every other background, including yellow, white and
         * transparent.
         */
        private void updateTipTextColor() {
            if (mBackgroundColorCode == Color.RED) {
                mTipTextView.setTextColor(Color.WHITE);
            } else {
                mTipTextView.setTextColor(Color.BLACK);
            }
        }
    }

    /**
     * All five states are top-level. Each state's exit writes itself into mLastState, so the next
     * state knows where it came from. Readings that end a phase are re-queued with deferMessage so
     * the next state sees them.
     */
    private class DischargeStateMachine extends StateMachine {

        /**
         * Message codes; only their equality matters.
         */
        private static final int MSG_UPDATE_BATTERY_STATUS = 0x186A1;
        private static final int MSG_CALM_DOWN_TIME_REACH = 0x186A2;
        private static final int MSG_CHARGER_PLUG_OUT = 0x186A4;
        private static final int MSG_TPS_ERROR = 0x186A5;
        private static final int MSG_WIFI_DISABLE = 0x186A6;

        private final InitializedState mInitializedState = new InitializedState();
        private final ChargeState mChargeState = new ChargeState();
        private final DischargeState mDischargeState = new DischargeState();
        private final CalmDownState mCalmDownState = new CalmDownState();
        private final CycleDoneState mCycleDoneState = new CycleDoneState();

        /**
         * Stored in ms after the setter's conversion and used as the delay for
         * MSG_CALM_DOWN_TIME_REACH.
         */
        private int mChargeCycleCalmDownTimeInternal;
        private int mChargeCycleTimeInternal;
        private int mMinTargetBatteryVoltageInternal;
        private int mMaxTargetBatteryVoltageInternal;
        private String mChargeCycleStartTime;
        private String mChargeCycleDoneTime;
        /**
         * The charge and discharge counts are reset in InitializedState.enter and incremented just
         * before the move to CalmDownState.
         */
        private int mChargeCount;
        private int mDischargeCount;
        /**
         * Written by every state's exit. CalmDownState reads it in its own exit to remember which
         * phase came before the rest.
         */
        private IState mLastState;
        /**
         * These three flags are copied from the switches at start. The set* methods check them
         * before queuing a message.
         */
        private boolean mWifiStatusMonitorEnableInternal;
        private boolean mChargerPlugOutMonitorEnableInternal;
        private boolean mChargeRegisterMonitorEnableInternal;

        public void setWifiStatusMonitorEnableInternal(boolean enable) {
            mWifiStatusMonitorEnableInternal = enable;
        }

        public void setChargerPlugOutMonitorEnableInternal(boolean enable) {
            mChargerPlugOutMonitorEnableInternal = enable;
        }

        public void setChargeRegisterMonitorEnableInternal(boolean enable) {
            mChargeRegisterMonitorEnableInternal = enable;
        }

        /**
         * Nothing is queued when plug-out monitoring is disabled.
         */
        public void setChargerPlugOut() {
            if (mChargerPlugOutMonitorEnableInternal) {
                sendMessage(MSG_CHARGER_PLUG_OUT);
            }
        }

        public void setMsgTpsError() {
            if (mChargeRegisterMonitorEnableInternal) {
                sendMessage(MSG_TPS_ERROR);
            }
        }

        public void setWifiError() {
            if (mWifiStatusMonitorEnableInternal) {
                sendMessage(MSG_WIFI_DISABLE);
            }
        }

        /**
         * Nothing runs until start(); InitializedState is entered first.
         */
        protected DischargeStateMachine(String name, Looper looper) {
            super(name, looper);
            addState(mInitializedState);
            addState(mChargeState);
            addState(mDischargeState);
            addState(mCalmDownState);
            addState(mCycleDoneState);

            setInitialState(mInitializedState);
        }

        /**
         * Seconds become ms. For example, 1200 becomes 1,200,000.
         */
        public void setChargeCycleCalmDownTimeInternal(int timeInternalInSeconds) {
            Log.i(TAG, "setChargeCycleCalmDownTimeInternal mChargeCycleCalmDownTimeInternal = " + timeInternalInSeconds);
            mChargeCycleCalmDownTimeInternal = timeInternalInSeconds * 1000;
        }

        public void setChargeCycleTimeInternal(int timeInternal) {
            Log.i(TAG, "setChargeCycleTimeInternal mChargeCycleTimeInternal = " + timeInternal);
            mChargeCycleTimeInternal = timeInternal;
        }

        public void setMinTargetBatteryVoltageInternal(int targetBatteryVoltageInternal) {
            Log.i(TAG, "setMinTargetBatteryVoltageInternal mMinTargetBatteryVoltageInternal = " + targetBatteryVoltageInternal);
            mMinTargetBatteryVoltageInternal = targetBatteryVoltageInternal;
        }

        public void setMaxTargetBatteryVoltageInternal(int targetBatteryVoltageInternal) {
            Log.i(TAG, "setMaxTargetBatteryVoltageInternal mMaxTargetBatteryVoltageInternal = " + targetBatteryVoltageInternal);
            mMaxTargetBatteryVoltageInternal = targetBatteryVoltageInternal;
        }

        /**
         * Called on the UI thread. The reading is processed later on the handler thread by
         * whichever state is current.
         */
        public void updateBatteryStatus(BatteryProperties batteryProperties) {
            sendMessage(MSG_UPDATE_BATTERY_STATUS, batteryProperties);
        }

        private class CycleDoneState extends State {

            private static final String SUB_TAG = "CycleDoneState";
            @Override
            public void enter() {
                super.enter();
                Log.i(TAG, String.format(Locale.US, STATE_IN_TIP, SUB_TAG));

                mChargeCycleDoneTime = TimeStampUtils.getSimpleCurrentTimeStamp();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTargetChargeStatusTv.setText(R.string.charge_module_stop_charge);
                        mChargeStatusTv.setText("");
                    }
                });

                // Only a rest leads to another phase. When this state is entered straight from
                // ChargeState or DischargeState on an error, neither branch applies, and the
                // deferred error message is handled in processMessage.
                if (mLastState instanceof  CalmDownState) {
                    IState stateBeforeCalmDown = ((CalmDownState) mLastState).getStateBeforeCalmDown();
                    Log.i(TAG, "stateBeforeCalmDown is " + (stateBeforeCalmDown == null ? "null" : stateBeforeCalmDown.getName()));
                    Log.i(TAG, "mDischargeCount = " + mDischargeCount + ", mChargeCount = " + mChargeCount);
                    if (stateBeforeCalmDown instanceof ChargeState) {
                        if (mDischargeCount < mChargeCycleTimeInternal) {
                            transitionTo(mDischargeState);
                            return;
                        }
                    } else if (stateBeforeCalmDown instanceof DischargeState) {
                        if (mChargeCount < mChargeCycleTimeInternal) {
                            transitionTo(mChargeState);
                            return;
                        }
                    }
                }
                // Success path: ChargeModule takes over charging toward 70, and then the
                // BatteryMonitor is stopped on the UI thread. The listener keeps getting readings
                // from ChargeModule.
                if (mDischargeCount >= mChargeCycleTimeInternal && mChargeCount >= mChargeCycleTimeInternal) {
                    mChargeModule = ChargeModule.getInstance();
                    mChargeModule.initialized();
                    mChargeModule.registerBatteryStatusListener(mBatteryPropertiesListener);
                    mChargeModule.setBackgroundCapacityTarget(DEFAULT_BACKGROUND_CAPACITY, false);
                    mChargeModule.startChargingProcess();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mResultTv.setVisibility(View.VISIBLE);

                            mBatteryMonitor.unregisterBatteryStatusListener();
                            mBatteryMonitor.stopMonitor();

                            mChargeCycleStopTimeStampTv.setText(mChargeCycleDoneTime);
                        }
                    });
                }
            }

            /**
             * This state has no transition out other than the ones made in enter, so exit only
             * runs when enter moves on to another phase.
             */
            @Override
            public void exit() {
                mLastState = this;
                super.exit();
                Log.i(TAG, String.format(Locale.US, STATE_OUT_TIP, SUB_TAG));
            }

            @Override
            public boolean processMessage(Message msg) {
                Log.i(TAG, String.format(Locale.US, STATE_PROCESS_MESSAGE_TIP,
                        SUB_TAG, msg.what));
                switch (msg.what) {
                    case MSG_CHARGER_PLUG_OUT: {
                        Log.i(TAG, String.format(Locale.US, "%s processMessage MSG_CHARGER_PLUG_OUT", SUB_TAG));
                        mChargeModule = ChargeModule.getInstance();
                        mChargeModule.initialized();
                        mChargeModule.registerBatteryStatusListener(mBatteryPropertiesListener);
                        mChargeModule.setBackgroundCapacityTarget(DEFAULT_BACKGROUND_CAPACITY, false);
                        mChargeModule.startChargingProcess();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mResultTv.setVisibility(View.VISIBLE);
                                mResultTv.setText(R.string.fail);
                                mResultTv.append("\n");
                                mResultTv.append(ChargeVoltageAgingActivity.this.getString(R.string.exception_plug_out_message));
                                mResultTv.setTextColor(Color.RED);
                                // mChargeCycleDoneTime was set in enter, so the shown stop time is
                                // the moment the cycle was halted.
                                mChargeCycleStopTimeStampTv.setText(mChargeCycleDoneTime);
                            }
                        });
                        break;
                    }
                    case MSG_TPS_ERROR: {
                        Log.i(TAG, String.format(Locale.US, STATE_TPS_ERROR_TIP, SUB_TAG));
                        mChargeModule = ChargeModule.getInstance();
                        mChargeModule.initialized();
                        mChargeModule.registerBatteryStatusListener(mBatteryPropertiesListener);
                        mChargeModule.setBackgroundCapacityTarget(DEFAULT_BACKGROUND_CAPACITY, false);
                        mChargeModule.startChargingProcess();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mResultTv.setVisibility(View.VISIBLE);
                                mResultTv.setText(R.string.fail);
                                mResultTv.append("\n");
                                mResultTv.append(ChargeVoltageAgingActivity.this.getString(R.string.charge_register_error));
                                mResultTv.setTextColor(Color.RED);
                                mChargeCycleStopTimeStampTv.setText(mChargeCycleDoneTime);
                            }
                        });

                        break;
                    }
                    case MSG_WIFI_DISABLE: {
                        Log.i(TAG, String.format(Locale.US, "%s processMessage MSG_WIFI_DISABLE", SUB_TAG));
                        mChargeModule = ChargeModule.getInstance();
                        mChargeModule.initialized();
                        mChargeModule.registerBatteryStatusListener(mBatteryPropertiesListener);
                        mChargeModule.setBackgroundCapacityTarget(DEFAULT_BACKGROUND_CAPACITY, false);
                        mChargeModule.startChargingProcess();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The WLAN error count is only set here, once the failure has
                                // actually been handled.
                                mWifiErrorCount.setText("1");
                                mResultTv.setVisibility(View.VISIBLE);
                                mResultTv.setText(R.string.fail);
                                mResultTv.append("\n");
                                mResultTv.append(ChargeVoltageAgingActivity.this.getString(R.string.wifi_exception_error));
                                mResultTv.setTextColor(Color.RED);
                                mChargeCycleStopTimeStampTv.setText(mChargeCycleDoneTime);
                            }
                        });
                        break;
                    }
                    default: {
                        break;
                    }
                }
                return super.processMessage(msg);
            }

            @Override
            public String getName() {
                return SUB_TAG;
            }
        }

        private class InitializedState extends State {

            private static final String SUB_TAG = "InitializedState";
            @Override
            public void enter() {
                super.enter();
                mChargeCount = 0x0;
                mDischargeCount = 0x0;

                mBatteryMonitor = new BatteryMonitor();
                mBatteryMonitor.registerBatteryStatusListener(mBatteryPropertiesListener);
                mBatteryMonitor.startMonitor();

                mChargeCycleStartTime = TimeStampUtils.getSimpleCurrentTimeStamp();

                Log.i(TAG, String.format(Locale.US, STATE_IN_TIP, SUB_TAG));

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mChargeCycleStartTimeStampTv.setText(mChargeCycleStartTime);
                        mChargeStatusTv.setText("");
                    }
                });
            }

            @Override
            public void exit() {
                super.exit();
                mLastState = this;
                Log.i(TAG, String.format(Locale.US, STATE_OUT_TIP, SUB_TAG));
            }

            @Override
            public boolean processMessage(Message msg) {
                Log.i(TAG, String.format(Locale.US, STATE_PROCESS_MESSAGE_TIP,
                        SUB_TAG,  msg.what));
                switch (msg.what) {
                    case MSG_UPDATE_BATTERY_STATUS: {
                        final BatteryProperties batteryProperties = (BatteryProperties) msg.obj;
                        if (batteryProperties != null) {
                            deferMessage(msg);
                            if (batteryProperties.mBatteryVoltage <= mMinTargetBatteryVoltageInternal) {
                                transitionTo(mChargeState);
                            } else {
                                transitionTo(mDischargeState);
                            }
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                return super.processMessage(msg);
            }
        }

        private class ChargeState extends State {

            private static final String SUB_TAG = "ChargeState";
            @Override
            public void enter() {
                super.enter();
                Log.i(TAG, String.format(Locale.US, STATE_IN_TIP, SUB_TAG));

                ChargerTestUtils.enableChargeFull();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mChargeStaticsTv.setText(String.format(Locale.US, "%d", mChargeCount));
                        mTargetChargeStatusTv.setText(R.string.charge_module_resume_charge);
                        String tipText = getString(R.string.battery_info_status_charging);
                        mChargeStatusTv.setText(tipText);
                        if (Objects.nonNull(mFloatingWindowView)) {
                            mFloatingWindowView.updateTipText(tipText);
                        }
                    }
                });
            }

            /**
             * Runs after mChargeCount was incremented, so the screen shows the updated count.
             */
            @Override
            public void exit() {
                super.exit();
                mLastState = this;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mChargeStaticsTv.setText(String.format(Locale.US, "%d", mChargeCount));
                    }
                });
                Log.i(TAG, String.format(Locale.US, STATE_OUT_TIP, SUB_TAG));
            }

            @Override
            public boolean processMessage(Message msg) {
                Log.i(TAG, String.format(Locale.US, STATE_PROCESS_MESSAGE_TIP,
                        SUB_TAG, msg.what));
                switch (msg.what) {
                    case MSG_CHARGER_PLUG_OUT: {
                        Log.i(TAG, String.format(Locale.US, "%s processMessage MSG_CHARGER_PLUG_OUT", SUB_TAG));
                        deferMessage(obtainMessage(msg.what));
                        transitionTo(mCycleDoneState);
                        break;
                    }
                    case MSG_TPS_ERROR: {
                        Log.i(TAG, String.format(Locale.US, STATE_TPS_ERROR_TIP, SUB_TAG));
                        deferMessage(obtainMessage(msg.what));
                        transitionTo(mCycleDoneState);
                        break;
                    }
                    case MSG_UPDATE_BATTERY_STATUS: {
                        final BatteryProperties batteryProperties = (BatteryProperties) msg.obj;
                        if (batteryProperties != null) {
                            //charging register control
                            if ((batteryProperties.mChargerUsbOnline || batteryProperties.mChargerAcOnline) &&
                                    (batteryProperties.mBatteryStatus != BatteryManager.BATTERY_STATUS_CHARGING) &&
                                        (((batteryProperties.mBobStatusReg & BST_MODE) == BST_MODE))) {
                                Log.w(TAG, "charge......");
                                ChargerTestUtils.enableChargeFull();
                            }

                            //charge end
                            if (batteryProperties.mBatteryVoltage >= mMaxTargetBatteryVoltageInternal) {
                                mChargeCount++;
                                Log.w(TAG, "mChargeCount:" + mChargeCount);
                                deferMessage(msg);
                                transitionTo(mCalmDownState);
                            }
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                return super.processMessage(msg);
            }
        }

        private class DischargeState extends State {
            private static final String SUB_TAG = "DischargeState";
            /**
             * At most 10 filler threads are running at once.
             */
            private static final int DEFAULT_DISCHARGE_FILL_CPU_THREAD_AMOUNT = 10;
            /**
             * Integer division gives -15 / 5 = -3, so a new thread is started once the sample
             * counter falls to -3 or below.
             */
            private static final int DEFAULT_DISCHARGE_CREATE_THREAD_THRESHOLD = -15 / 5;
            /**
             * Integer division gives 5 / 5 = 1, so one net high reading removes a thread.
             */
            private static final int DEFAULT_DISCHARGE_REDUCE_THREAD_THRESHOLD = 5 / 5;
            /**
             * Readings between 800 and 1000 mA leave the thread count and the sample counter
             * unchanged.
             */
            private static final int DISCHARGE_BATTERY_CURRENT_MAX = 1000; // mA
            private static final int DISCHARGE_BATTERY_CURRENT_MIN = 800; // mA
            /**
             * Net count of low versus high current readings since the last thread change. It is
             * reset to 0 on entry and after each add or remove.
             */
            private int mCurrentSampleCount;
            private final List<FillCPUThreadObject> mFillCPUThreadObjectList = new ArrayList<>();

            @Override
            public void enter() {
                super.enter();
                Log.i(TAG, String.format(Locale.US, STATE_IN_TIP, SUB_TAG));

                ChargerTestUtils.disableChargeFull();
                mCurrentSampleCount = 0;

                if (!mWifiController.isEnabled()) {
                    mWifiController.enable();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDischargeStaticsTv.setText(String.format(Locale.US, "%d", mDischargeCount));
                        mTargetChargeStatusTv.setText(R.string.charge_module_stop_charge);
                        mPowerManager.wakeUp(SystemClock.uptimeMillis(), PowerManager.WAKE_REASON_APPLICATION,
                                PowerManager.wakeReasonToString(PowerManager.WAKE_REASON_APPLICATION));
                        KeyguardManagerWrapper.requestDismissKeyguard(ChargeVoltageAgingActivity.this);

                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        addView();
                        String tipText = getString(R.string.battery_info_status_discharging);
                        mChargeStatusTv.setText(tipText);
                        if (Objects.nonNull(mFloatingWindowView)) {
                            mFloatingWindowView.updateTipText(tipText);
                        }
                    }
                });
            }

            @Override
            public void exit() {
                super.exit();
                mLastState = this;
                Log.i(TAG, String.format(Locale.US, STATE_OUT_TIP, SUB_TAG));
                for (FillCPUThreadObject object : mFillCPUThreadObjectList) {
                    object.stopFill();
                }
                mFillCPUThreadObjectList.clear();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mFillCPUThreadStatusTv.setText(String.format(Locale.US, "%s/%s", mFillCPUThreadObjectList.size(),
                                DEFAULT_DISCHARGE_FILL_CPU_THREAD_AMOUNT));
                        mDischargeStaticsTv.setText(String.format(Locale.US, "%d", mDischargeCount));
                        removeView();
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                });
            }

            @Override
            public boolean processMessage(Message msg) {
                Log.i(TAG, String.format(Locale.US, STATE_PROCESS_MESSAGE_TIP,
                        SUB_TAG, msg.what));
                switch (msg.what) {
                    case MSG_UPDATE_BATTERY_STATUS: {
                        final BatteryProperties batteryProperties = (BatteryProperties) msg.obj;
                        if (batteryProperties != null) {
                            // If a charger is online, the status is neither DISCHARGING nor
                            // NOT_CHARGING and the low register bit is set, charging is disabled
                            // again.
                            if ((batteryProperties.mChargerUsbOnline || batteryProperties.mChargerAcOnline)
                                    && (batteryProperties.mBatteryStatus != BatteryManager.BATTERY_STATUS_DISCHARGING)
                                    && (batteryProperties.mBatteryStatus != BatteryManager.BATTERY_STATUS_NOT_CHARGING)
                                    && ((batteryProperties.mBobStatusReg & ONE) == ONE) ) {
                                Log.w(TAG, "discharge.....");
                                ChargerTestUtils.disableChargeFull();
                            }
                            // The discharge ends once voltage <= min. The count rises first, and
                            // the reading is deferred into CalmDownState.
                            if (batteryProperties.mBatteryVoltage <= mMinTargetBatteryVoltageInternal) {
                                mDischargeCount++;
                                deferMessage(msg);
                                transitionTo(mCalmDownState);
                            } else {
                                int currentBatteryCurrent;
                                // On dual-battery devices both currents are added; for example,
                                // 450 + 400 = 850, which is inside the band.
                                if (DevicesFeatureOptions.isParallelDualBatterySupport()) {
                                    currentBatteryCurrent = batteryProperties.mBatteryCurrent + batteryProperties.mSubBatteryCurrent;
                                } else {
                                    currentBatteryCurrent = batteryProperties.mBatteryCurrent;
                                }
                                if (currentBatteryCurrent < DISCHARGE_BATTERY_CURRENT_MIN) {
                                    Log.i(TAG, "fill cpu thread amount : " + mFillCPUThreadObjectList.size()
                                            + ", mCurrentSampleCount = " + mCurrentSampleCount
                                            + ", current = " + currentBatteryCurrent);
                                    // For example, readings of 700, 700 and 700 take the counter
                                    // to -1, -2 and -3, so one thread is started and the counter
                                    // is reset to 0. With 10 threads already running, the counter
                                    // keeps falling without adding more.
                                    mCurrentSampleCount--;
                                    if (mFillCPUThreadObjectList.size() < DEFAULT_DISCHARGE_FILL_CPU_THREAD_AMOUNT) {
                                        if (mCurrentSampleCount <= DEFAULT_DISCHARGE_CREATE_THREAD_THRESHOLD) {
                                            FillCPUThreadObject fillCPUThreadObject = new FillCPUThreadObject();
                                            fillCPUThreadObject.startFill();
                                            mFillCPUThreadObjectList.add(fillCPUThreadObject);
                                            mCurrentSampleCount = 0;
                                        }
                                    }
                                } else if (currentBatteryCurrent > DISCHARGE_BATTERY_CURRENT_MAX) {
                                    Log.i(TAG, "fill cpu thread amount : " + mFillCPUThreadObjectList.size()
                                            + ", mCurrentSampleCount = " + mCurrentSampleCount
                                            + ", current = " + currentBatteryCurrent);
                                    // With no threads running, the counter keeps rising here. For
                                    // example, after five high readings it is +5, and eight low
                                    // readings are then needed to reach -3.
                                    mCurrentSampleCount++;
                                    if (!mFillCPUThreadObjectList.isEmpty()) {
                                        if (mCurrentSampleCount >= DEFAULT_DISCHARGE_REDUCE_THREAD_THRESHOLD) {
                                            // The most recently started thread is stopped first.
                                            FillCPUThreadObject fillCPUThreadObject = mFillCPUThreadObjectList.get(
                                                    mFillCPUThreadObjectList.size() - 1);
                                            fillCPUThreadObject.stopFill();
                                            mFillCPUThreadObjectList.remove(mFillCPUThreadObjectList.size() - 1);
                                            mCurrentSampleCount = 0;
                                        }
                                    }
                                }
                                // The thread count is shown as running/10 after each reading that
                                // did not end the discharge.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mFillCPUThreadStatusTv.setText(String.format(Locale.US, "%s/%s",
                                                mFillCPUThreadObjectList.size(), DEFAULT_DISCHARGE_FILL_CPU_THREAD_AMOUNT));
                                    }
                                });
                            }
                        }
                        break;
                    }
                    case MSG_TPS_ERROR: {
                        Log.i(TAG, String.format(Locale.US, STATE_TPS_ERROR_TIP, SUB_TAG));
                        // Same hand-off as in ChargeState: the error code is deferred for
                        // CycleDoneState.
                        deferMessage(obtainMessage(msg.what));
                        transitionTo(mCycleDoneState);
                        break;
                    }
                    case MSG_WIFI_DISABLE: {
                        // wifi turned off while discharging
                        Log.i(TAG, String.format(Locale.US, "%s processMessage MSG_WIFI_DISABLE", SUB_TAG));
                        // The WLAN error takes the same hand-off path to CycleDoneState.
                        deferMessage(obtainMessage(msg.what));
                        transitionTo(mCycleDoneState);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                return super.processMessage(msg);
            }
        }

        private class CalmDownState extends State {

            private static final String SUB_TAG = "CalmDownState";

            /**
             * Captured from mLastState in exit, before it is overwritten. It is read by
             * CycleDoneState.enter, which runs after this exit.
             */
            private IState mStateBeforeCalmDown = null;

            public IState getStateBeforeCalmDown() {
                return mStateBeforeCalmDown;
            }

            @Override
            public void enter() {
                super.enter();
                Log.i(TAG, String.format(Locale.US, STATE_IN_TIP, SUB_TAG));
                Log.w(TAG, "stop charging ");
                ChargerTestUtils.enableChargeFull();
                ChargerTestUtils.disableCharge();
                if (DevicesFeatureOptions.isThreeChargePumpSupport()) {
                    Log.i(TAG, "ThreeChargePumpSupport : disableCharge");
                    ChargerTestUtils.disableCharge();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String tipText = getString(R.string.battery_info_status_calm_down);
                        mChargeStatusTv.setText(tipText);
                        if (Objects.nonNull(mFloatingWindowView)) {
                            mFloatingWindowView.updateTipText(tipText);
                        }
                    }
                });

                // The delay is in ms, 1,200,000 by default. A rest of 0 seconds queues the message
                // with no delay.
                sendMessageDelayed(MSG_CALM_DOWN_TIME_REACH, mChargeCycleCalmDownTimeInternal);
            }

            @Override
            public void exit() {
                super.exit();
                mStateBeforeCalmDown = mLastState;
                mLastState = this;
                Log.i(TAG, String.format(Locale.US, STATE_OUT_TIP, SUB_TAG));

                removeMessages(MSG_CALM_DOWN_TIME_REACH);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPowerManager.wakeUp(SystemClock.uptimeMillis(), PowerManager.WAKE_REASON_APPLICATION,
                                PowerManager.wakeReasonToString(PowerManager.WAKE_REASON_APPLICATION));
                        KeyguardManagerWrapper.requestDismissKeyguard(ChargeVoltageAgingActivity.this);
                    }
                });
            }

            @Override
            public boolean processMessage(Message msg) {
                Log.i(TAG, String.format(Locale.US, STATE_PROCESS_MESSAGE_TIP,
                        SUB_TAG, msg.what));
                switch (msg.what) {
                    case MSG_CALM_DOWN_TIME_REACH: {
                        Log.i(TAG, String.format(Locale.US, "%s processMessage MSG_CALM_DOWN_TIME_REACH", SUB_TAG));
                        // The timeout is deferred on into CycleDoneState, where it falls to
                        // default.
                        deferMessage(msg);
                        transitionTo(mCycleDoneState);
                        break;
                    }
                    case MSG_UPDATE_BATTERY_STATUS: {
                        final BatteryProperties batteryProperties = (BatteryProperties) msg.obj;
                        if (batteryProperties != null && batteryProperties.mBatteryStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
                            Log.w(TAG, String.format(Locale.US,
                                    "mBobStatusReg:" + Integer.toBinaryString(batteryProperties.mBobStatusReg)));
                            ChargerTestUtils.enableChargeFull();
                            ChargerTestUtils.disableCharge();
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                return super.processMessage(msg);
            }

            @Override
            public String getName() {
                return SUB_TAG;
            }
        }
    }
}
