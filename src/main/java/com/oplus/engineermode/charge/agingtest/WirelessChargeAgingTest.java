/*
 * Runs a wireless-charging aging test that drives the battery up and down between two user-set
 * levels for a set number of cycles. Battery updates from BatteryMonitor reach the main-thread
 * handler as messages, and the handler flips between charge mode and discharge mode. Charge mode
 * turns wireless RX on. Discharge mode turns RX off and adds load: CPU fill threads tuned from the
 * battery current, full backlight and a colour-cycling full-screen overlay. An optional
 * discontinuous mode uses two alarms to switch charging on and off in timed periods while in
 * charge mode. onCreate starts battery sampling, a full wake lock and aging mode, and onDestroy
 * undoes each of them and leaves charging enabled.
 */
package com.oplus.engineermode.charge.agingtest;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.oplus.engineermode.CameraPreviewSurfaceView;
import com.oplus.engineermode.R;
import com.oplus.engineermode.charge.base.BatteryMonitor;
import com.oplus.engineermode.charge.base.BatteryProperties;
import com.oplus.engineermode.charge.base.BatteryPropertiesListener;
import com.oplus.engineermode.charge.base.ChargerTestUtils;
import com.oplus.engineermode.charge.base.FillCPUThreadObject;
import com.oplus.engineermode.charge.utils.OplusChargerHelper;
import com.oplus.engineermode.impl.IPowerManagerImpl;
import com.oplus.engineermode.ui.FloatLinearLayout;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.device.config.DevicesFeatureOptions;
import com.oplus.engineermode.lights.base.LightsManager;
import com.oplus.engineermode.util.AgingModeSwitch;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Listens to its own start button and discontinuous toggle; all run state lives in the fields
 * below and is changed mostly through mHandler.
 */
public class WirelessChargeAgingTest extends Activity implements CompoundButton.OnCheckedChangeListener,
    View.OnClickListener {
    private static final String TAG = "WirelessChargeAgingTest";

    /**
     * Values passed to OplusChargerHelper.setWirelessRXEnable; "1" turns wireless receiving on and
     * "0" turns it off.
     */
    private static final String WIRELESS_CHARGE_ENABLE = "1";
    private static final String WIRELESS_CHARGE_DISABLE = "0";

    /**
     * Message codes handled by mHandler; battery updates arrive as MSG_UPDATE_BATTERY_STATUS and
     * may lead to MSG_UPDATE_MODE or MSG_AGING_DONE.
     */
    private static final int MSG_INIT_MODE = 0;
    private static final int MSG_UPDATE_MODE = 1;
    private static final int MSG_AGING_DONE = 2;
    private static final int MSG_UPDATE_BATTERY_STATUS = 3;

    /**
     * The charge and discharge times are entered in minutes and multiplied by this, e.g. 30
     * minutes becomes 1,800,000 ms.
     */
    private static final int MIN_OF_MILLIS = 60000;
    /**
     * Marks mOldBrightness and mOldBrightnessMode as not yet read, so restoreBrightness captures
     * them only once.
     */
    private static final int INVALID_SETTING_PARAMETER = -1;
    /**
     * Seconds between current samples in the discharge load loop, also used as the first delay.
     */
    private static final int DEFAULT_DISCHARGE_CURRENT_SAMPLE_DELAY = 2;
    /**
     * Mode values shared by mChargeMode and mCycleStartStatus; NORMAL_MODE means no run is active.
     */
    private static final int NORMAL_MODE = 0;
    private static final int CHARGE_MODE = 1;
    private static final int DISCHARGE_MODE = 2;
    /**
     * Request codes that tell the two PendingIntents apart; the cancel methods must rebuild an
     * intent with the same action, package and code for AlarmManager to match it.
     */
    private static final int ACTION_DISCONTINUOUS_CODE = 1000;
    private static final int ACTION_DISCHARGE_CODE = 1001;

    /**
     * Both actions are sent only to this package by the alarms and handled by
     * mAgingStateChangeReceiver.
     */
    private static final String ACTION_DISCONTINUOUS
            = "com.oplus.engineermode.discontinuous.ENABLE";
    private static final String ACTION_DISCHARGE
            = "com.oplus.engineermode.discontinuous.DISCHARGE";

    /**
     * Bound to the main looper, so the battery listener and the button both reach the state
     * machine on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "handleMessage msg:" + msg.what + ", toString:" + msg.toString());
            switch (msg.what) {
                // Polls every 200 ms until the first battery update has set a non-zero level,
                // because initAging picks the starting direction from that level; a battery that
                // truly reads 0 keeps polling.
                case MSG_INIT_MODE:
                    if (mBatteryLevel == 0) {
                        mHandler.sendEmptyMessageDelayed(MSG_INIT_MODE, 200);
                    } else {
                        initAging();
                    }
                    break;
                // Sampling stops first so no further battery update can flip the mode, and restarts
                // with the mode cleared so the level stays current for the next run. Both alarms
                // are cancelled so no broadcast disables charging afterward. Charging is left
                // enabled and the inputs unlocked.
                case MSG_AGING_DONE:
                    mResultLayout.setBackgroundColor(Color.GREEN);
                    stopTriggerSample();
                    cancelRegDiscontinuousAlarm();
                    cancelChargeAlarmTask();
                    enableCharge();
                    stopAging();
                    mChargeMode = NORMAL_MODE;
                    startTriggerSample();
                    changeSetting(true);
                    break;
                // arg1 gives the new direction. Charge mode first stops the discharge load, then
                // enables RX and starts discontinuous alarms only when both times are valid.
                // Discharge mode removes the receiver and both alarms before disabling RX, so no
                // pending broadcast turns charging back on during discharge.
                case MSG_UPDATE_MODE:
                    int mode = msg.arg1;
                    mSummaryTv.setText(getString(R.string.wireless_charge_aging_now)
                        + mCycleTimes);
                    if (mode == CHARGE_MODE) {
                        stopAging();
                        enableCharge();
                        if (regDiscontinuousReceiver()) {
                            initRegDiscontinuousAlarm();
                        }
                        mLightsManager.setCurrentWindowBrightness(getWindow(),
                                WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
                    } else {
                        unRegDiscontinuousReceiver();
                        cancelRegDiscontinuousAlarm();
                        cancelChargeAlarmTask();
                        disableCharge();
                        startAging();
                        mLightsManager.setCurrentWindowBrightness(getWindow(),
                                WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL);
                    }
                    break;
                // Stores the level and switches direction when a threshold is crossed. With levels
                // 20 and 80 and a start at 50 (CHARGE start), reaching 80 switches to discharge
                // without counting, and falling to 20 counts cycle 1. A cycle is counted only when
                // the run comes back to its starting direction.
                case MSG_UPDATE_BATTERY_STATUS:
                    if (msg.obj != null) {
                        BatteryProperties props = (BatteryProperties) msg.obj;
                        mBatteryLevel = props.mBatteryLevel;
                        Log.d(TAG, "mBatteryLevel:" + mBatteryLevel + ", mChargeMode:" + mChargeMode);
                        if (mChargeMode == CHARGE_MODE && mBatteryLevel >= mDischargingLevel) {
                            if (mCycleStartStatus == DISCHARGE_MODE) {
                                mCycleTimes++;
                            }
                            mChargeMode = DISCHARGE_MODE;
                            // mChargeMode is already set to the new direction here; MSG_AGING_DONE
                            // then resets it to NORMAL_MODE.
                            if (mCycleTimes >= mTargetCycleTimes) {
                                mHandler.obtainMessage(MSG_AGING_DONE).sendToTarget();
                            } else {
                                Message msgMode = mHandler.obtainMessage(MSG_UPDATE_MODE);
                                msgMode.arg1 = DISCHARGE_MODE;
                                mHandler.sendMessage(msgMode);
                            }
                        } else if (mChargeMode == DISCHARGE_MODE && mBatteryLevel <= mChargingLevel) {
                            if (mCycleStartStatus == CHARGE_MODE) {
                                mCycleTimes++;
                            }
                            mChargeMode = CHARGE_MODE;
                            if (mCycleTimes >= mTargetCycleTimes) {
                                mHandler.obtainMessage(MSG_AGING_DONE).sendToTarget();
                            } else {
                                Message msgMode = mHandler.obtainMessage(MSG_UPDATE_MODE);
                                msgMode.arg1 = CHARGE_MODE;
                                mHandler.sendMessage(msgMode);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Full wake lock acquired in onCreate and released in onDestroy, keeping the device awake for
     * the whole test.
     */
    private PowerManager.WakeLock mFullWakeLock;
    private CameraPreviewSurfaceView mCameraPreview;
    /**
     * Drives the overlay colour cycle; it is created in addView and cancelled in removeView.
     */
    private Timer mTimer;
    /**
     * Step counter for the overlay colour, reset in startAging and addView; its value modulo 5
     * picks the colour.
     */
    private int mSampleCount;
    private Button mStartAgingBt;
    private TextView mSummaryTv;
    private EditText mCycleTimesEt;
    private EditText mBatteryUpEt;
    private EditText mBatteryDownEt;
    private EditText mChargingEt;
    private EditText mDischargeEt;
    private LinearLayout mResultLayout;
    private TableLayout mSettingTl;
    private ToggleButton mSettingTb;
    /**
     * Non-null only between a successful addView and removeView.
     */
    private FloatLinearLayout mFloatingWindowView;
    private LightsManager mLightsManager;
    private BatteryMonitor mBatteryMonitor;
    /**
     * The sampler task and its executor are created anew by each startAging and ended by
     * stopAging.
     */
    private ScheduledFuture<?> mScheduledFuture;
    private ScheduledExecutorService mScheduledExecutorService;
    private WindowManager mWindowManager;
    private PowerManager mPowerManager;
    /**
     * Fill threads started by the sampler thread and stopped by stopAging on the main thread; both
     * sides synchronize on this list.
     */
    private List<FillCPUThreadObject> mFillCPUThreadObjectList = new ArrayList<>();
    /**
     * Backlight level applied while discharging.
     */
    private int mLcdBackLightMaximumLevel;
    /**
     * Brightness and brightness mode from before the test, read once in onCreate and written back
     * by resetLcdBrightness.
     */
    private int mOldBrightness = -1;
    private int mOldBrightnessMode = -1;
    /**
     * Signed counter for the current band: it falls for low readings and rises for high ones, and
     * it is reset after each thread change.
     */
    private int mCurrentSampleCount;
    /**
     * At most 20 fill threads; a thread is added when the counter reaches -3 and removed when it
     * reaches 1.
     */
    private static final int DEFAULT_DISCHARGE_FILL_CPU_THREAD_AMOUNT = 20;
    private static final int DEFAULT_DISCHARGE_REDUCE_THREAD_THRESHOLD = 1;
    private static final int DEFAULT_DISCHARGE_CREATE_THREAD_THRESHOLD = -3;

    /**
     * Stays 0 until the first battery update, which MSG_INIT_MODE waits for.
     */
    private int mBatteryLevel = 0;
    private int mChargeMode = NORMAL_MODE;
    /**
     * Upper level from the battery-up field; charging stops when the battery reaches it.
     */
    private int mDischargingLevel = 0;
    /**
     * Lower level from the battery-down field; charging resumes when the battery falls to it.
     */
    private int mChargingLevel = 0;
    private int mTargetCycleTimes = 0;
    /**
     * Direction chosen by initAging; the cycle count only rises when a transition returns to it.
     */
    private int mCycleStartStatus = NORMAL_MODE;
    private int mCycleTimes = 0;
    /**
     * Guards startAging and stopAging so each acts once per discharge phase.
     */
    private boolean mStartAging = false;
    private AlarmManager mAlarmManager;
    /**
     * Minutes from the input fields; -1 until parsed, and any value below 1 turns off
     * discontinuous mode.
     */
    private int mChargingTime = -1;
    private int mDischargingTime = -1;
    /**
     * Flags that make registering, alarm setup and cancelling safe to call repeatedly.
     */
    private boolean mHasReg = false;
    private boolean mHasDiscontinuousAlarm = false;
    private boolean mHasChargeAlarmTask = false;
    /**
     * Charge protection switch saved by startAging; -1 means nothing was saved, so stopAging
     * writes nothing back.
     */
    private int mLastChargeProtectionModeSwitch = -1;

    /**
     * Runs discontinuous charging. ACTION_DISCONTINUOUS starts each period by enabling RX and
     * arming the one-shot disable alarm. ACTION_DISCHARGE clears the flag first so the next period
     * can arm it again. With 30 minutes of charging and 10 of discharging, RX is on at 0, off at
     * 30 and on again at 40.
     */
    private BroadcastReceiver mAgingStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, " Receiver action= " + action);
            switch (action) {
                case ACTION_DISCONTINUOUS:
                    enableCharge();
                    setChargeAlarmTask();
                    break;
                case ACTION_DISCHARGE:
                    mHasChargeAlarmTask = false;
                    disableCharge();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Hands each non-null update to the main-thread handler, so mBatteryLevel and the mode are
     * changed only there.
     */
    private final BatteryPropertiesListener mBatteryPropertiesListener =
            new BatteryPropertiesListener() {
                @Override
                public void onBatteryStatusChanged(BatteryProperties props) {
                    if (props != null) {
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_BATTERY_STATUS, props));
                    }
                }
            };

    /**
     * Only the discontinuous toggle is handled; it shows or hides the table with the charge and
     * discharge time fields.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.discontinuous_enable:
                Log.d(TAG, "onCheckedChanged discontinuous_enable, isChecked=" + isChecked);
                if (isChecked) {
                    mSettingTl.setVisibility(View.VISIBLE);
                } else {
                    mSettingTl.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Order matters: restoreBrightness captures the original brightness before anything changes
     * it, and startTriggerSample begins updates early so mBatteryLevel is already set when a run
     * starts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wireless_charge_aging_layout);
        mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        mSummaryTv = (TextView) findViewById(R.id.summary_tv);
        mStartAgingBt = (Button) findViewById(R.id.start_aging);
        mCycleTimesEt = (EditText) findViewById(R.id.cycles_times);
        mBatteryUpEt = (EditText) findViewById(R.id.battery_up_level);
        mBatteryDownEt = (EditText) findViewById(R.id.battery_down_level);
        mCameraPreview = (CameraPreviewSurfaceView) findViewById(R.id.camera_preview);
        mCameraPreview.setDevice(Camera.CameraInfo.CAMERA_FACING_BACK);
        mResultLayout = (LinearLayout) findViewById(R.id.result_layout);
        mChargingEt = (EditText) findViewById(R.id.charge_time);
        mDischargeEt = (EditText) findViewById(R.id.discharge_time);
        mSettingTl = (TableLayout) findViewById(R.id.discontinuous_setting);
        mSettingTb = (ToggleButton) findViewById(R.id.discontinuous_enable);
        mSettingTb.setOnCheckedChangeListener(this);
        mSettingTb.setChecked(false);
        mSettingTl.setVisibility(View.GONE);

        mResultLayout.setBackgroundColor(Color.BLACK);
        mStartAgingBt.setOnClickListener(this);

        mLightsManager = new LightsManager(this);
        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mFullWakeLock = IPowerManagerImpl.newWakeLock(this,
                PowerManager.FULL_WAKE_LOCK, TAG);
        mLcdBackLightMaximumLevel = mLightsManager.getLcdBacklightMaximumBrightnessLevel();
        // startTriggerSample replaces this monitor right away; it is created here so
        // mBatteryMonitor is never null.
        mBatteryMonitor = new BatteryMonitor();
        restoreBrightness();
        startTriggerSample();
        acquireLock();
        Log.d(TAG, "avoid high temp or hold cpu wakelock for 5min after screen off]"
                + " kill by os");
        // Aging mode stays on for the activity's lifetime and is switched off in onDestroy.
        AgingModeSwitch.switchAgingMode(true);
        AgingModeSwitch.switchFullAgingMode(true);
    }

    /**
     * Stops the load and removes the receiver and both alarms before re-enabling RX, so no later
     * broadcast turns charging off after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "reset aging mode");
        AgingModeSwitch.switchAgingMode(false);
        AgingModeSwitch.switchFullAgingMode(false);
        stopAging();
        unRegDiscontinuousReceiver();
        cancelRegDiscontinuousAlarm();
        cancelChargeAlarmTask();
        stopTriggerSample();
        enableCharge();
        releasLock();
    }

    /**
     * Parses every field in order. If one fails, that field and the ones after it keep their
     * previous values (0 or -1 on the first run), and the range check below usually rejects such
     * leftovers.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.start_aging) {
            try {
                mChargingTime = Integer.parseInt(mChargingEt.getText().toString());
                mDischargingTime = Integer.parseInt(mDischargeEt.getText().toString());
                // Unchecking also hides the time table, but the times parsed above stay in use.
                mSettingTb.setChecked(false);
                mChargingLevel = Integer.parseInt(mBatteryDownEt.getText().toString());
                mDischargingLevel = Integer.parseInt(mBatteryUpEt.getText().toString());
                mTargetCycleTimes = Integer.parseInt(mCycleTimesEt.getText().toString());
            } catch (Exception e) {
                Log.d(TAG, "errors happened when parseInt ");
            }

            Log.d(TAG, "mChargingLevel=" + mChargingLevel + ", mDischargingLevel="
                    + mDischargingLevel + ",mTargetCycleTimes=" + mTargetCycleTimes);
            // Levels must satisfy 1 <= lower < upper <= 100 with at least one cycle, e.g. 20/80/3
            // is accepted and 80/20 is not. The times are not checked here; invalid times only
            // turn off discontinuous mode.
            if (mChargingLevel < 1 || mDischargingLevel < 1 || mDischargingLevel > 100
                    || mChargingLevel >= mDischargingLevel || mTargetCycleTimes < 1) {
                Toast.makeText(this, R.string.wireless_charge_aging_tips, Toast.LENGTH_LONG).show();
            } else {
                // Resets the count and locks the inputs, then starts the state machine through
                // MSG_INIT_MODE, which waits for a battery level.
                mCycleTimes = 0;
                changeSetting(false);
                mHandler.sendEmptyMessage(MSG_INIT_MODE);
            }
        }
    }

    /**
     * Locks or unlocks every input and the start button together, so a run cannot be restarted
     * while active; only MSG_AGING_DONE unlocks them.
     */
    private void changeSetting(boolean enable) {
        mStartAgingBt.setEnabled(enable);
        mChargingEt.setEnabled(enable);
        mDischargeEt.setEnabled(enable);
        mBatteryDownEt.setEnabled(enable);
        mBatteryUpEt.setEnabled(enable);
        mCycleTimesEt.setEnabled(enable);
        mSettingTb.setEnabled(enable);
    }

    /**
     * Picks the starting direction by comparing only with the upper level. With 20/80, a battery
     * at 85 starts in discharge, while 50 or even 10 starts in charge.
     */
    private void initAging() {
        Log.d(TAG, "initAging");
        mSummaryTv.setText(getString(R.string.wireless_charge_aging_now)
                + mCycleTimes);
        if (mBatteryLevel >= mDischargingLevel) {
            mCycleStartStatus = DISCHARGE_MODE;
            disableCharge();
            mChargeMode = DISCHARGE_MODE;
        } else {
            mCycleStartStatus = CHARGE_MODE;
            enableCharge();
            mChargeMode = CHARGE_MODE;
            if (regDiscontinuousReceiver()) {
                initRegDiscontinuousAlarm();
            }
        }

        // Discharge forces full window brightness and starts the load; charge clears the window
        // override.
        if (mChargeMode == DISCHARGE_MODE) {
            mLightsManager.setCurrentWindowBrightness(getWindow(),
                    WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL);
            startAging();
        } else {
            mLightsManager.setCurrentWindowBrightness(getWindow(),
                    WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
        }
    }

    /**
     * Returns true only when both times are at least 1 minute, registering the receiver once; that
     * result decides whether the repeating alarm is set.
     */
    private boolean regDiscontinuousReceiver() {
        if (mChargingTime < 1 || mDischargingTime < 1) {
            Log.d(TAG, "mChargingTime or mDischargingTime invalid");
            return false;
        }

        if (!mHasReg) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_DISCONTINUOUS);
            intentFilter.addAction(ACTION_DISCHARGE);
            registerReceiver(mAgingStateChangeReceiver, intentFilter);
            mHasReg = true;
            Log.d(TAG, "register Discontinuous receiver done");
        }
        return mHasReg;
    }

    private void unRegDiscontinuousReceiver() {
        if (!mHasReg) {
            Log.d(TAG, "hasn't register Discontinuous receiver, don't have to unregister");
            return;
        }
        unregisterReceiver(mAgingStateChangeReceiver);
        mHasReg = false;
        Log.d(TAG, "unregister Discontinuous receiver done");
    }

    /**
     * Repeating wakeup alarm that fires now and then every charge-plus-discharge period, e.g. (30
     * + 10) * 60000 = 2,400,000 ms; the flag stops a second one from being set.
     */
    private void initRegDiscontinuousAlarm() {
        if (!mHasDiscontinuousAlarm) {
            Log.d(TAG, "initRegDiscontinuousAlarm, set repeating alarm, mChargingTime:"
                    + mChargingTime + ", mDischargingTime:" + mDischargingTime);
            Intent intent = new Intent(ACTION_DISCONTINUOUS, null);
            intent.setPackage(getPackageName());
            PendingIntent enablePending = PendingIntent
                    .getBroadcast(this, ACTION_DISCONTINUOUS_CODE, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime(),
                    (mChargingTime + mDischargingTime) * MIN_OF_MILLIS, enablePending);
            mHasDiscontinuousAlarm = true;
        }
    }

    /**
     * Rebuilds an identical PendingIntent so AlarmManager can match and cancel the repeating
     * alarm; the flag is cleared even if cancel throws.
     */
    private void cancelRegDiscontinuousAlarm() {
        if (!mHasDiscontinuousAlarm) {
            Log.d(TAG, "hasn't init DiscontinuousAlarm, just return");
            return;
        }
        Log.d(TAG, "cancelRegDiscontinuousAlarm");
        Intent intent = new Intent(ACTION_DISCONTINUOUS, null);
        intent.setPackage(getPackageName());
        PendingIntent enablePending = PendingIntent
                .getBroadcast(this, ACTION_DISCONTINUOUS_CODE, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        try {
            mAlarmManager.cancel(enablePending);
        } catch (NullPointerException e) {
            Log.e(TAG, "NullPointerException:" + e.getMessage());
        }
        mHasDiscontinuousAlarm = false;
    }

    /**
     * One-shot exact alarm that may fire in idle, mChargingTime minutes from now (e.g. 30 minutes
     * gives elapsed + 1,800,000 ms). The flag keeps repeated period starts from stacking alarms.
     */
    private void setChargeAlarmTask() {
        if (mHasChargeAlarmTask) {
            Log.i(TAG, "had set ChargeAlarmTask, just return");
            return;
        }
        Log.d(TAG, "setChargeAlarmTask, after " + mChargingTime + " min, stop charge");
        Intent intent = new Intent(ACTION_DISCHARGE, null);
        intent.setPackage(getPackageName());
        PendingIntent chargePending = PendingIntent
                .getBroadcast(this, ACTION_DISCHARGE_CODE,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + mChargingTime * MIN_OF_MILLIS,
                chargePending);
        mHasChargeAlarmTask = true;
    }

    /**
     * Cancels the one-shot disable alarm by rebuilding the same intent and request code, so a
     * pending disable cannot fire after the mode changes.
     */
    private void cancelChargeAlarmTask() {
        if (!mHasChargeAlarmTask) {
            Log.d(TAG, "hasn't init ChargeAlarmTask, just return");
            return;
        }
        Log.d(TAG, "cancelChargeAlarmTask");
        Intent intent = new Intent(ACTION_DISCHARGE, null);
        intent.setPackage(getPackageName());
        PendingIntent chargePending = PendingIntent
                .getBroadcast(this, ACTION_DISCHARGE_CODE,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        try {
            mAlarmManager.cancel(chargePending);
        } catch (NullPointerException e) {
            Log.e(TAG, "NullPointerException:" + e.getMessage());
        }
        mHasChargeAlarmTask = false;
    }

    /**
     * Acquires only when not held, so the single release in onDestroy balances it.
     */
    private void acquireLock() {
        if (mFullWakeLock.isHeld() != true) {
            mFullWakeLock.acquire();
        }
    }

    private void releasLock() {
        if (mFullWakeLock.isHeld() == true) {
            mFullWakeLock.release();
        }
    }

    /**
     * Any mode string other than "0" is logged as ENABLE; the value itself is passed to the helper
     * unchanged.
     */
    private void changWirelessChargingMode(String mode) {
        Log.d(TAG, "changWirelessChargingMode to "
                + ((WIRELESS_CHARGE_DISABLE.equals(mode))
                ? "DISABLE" : "ENABLE"));
        OplusChargerHelper.setWirelessRXEnable(mode);
    }

    private void disableCharge() {
        changWirelessChargingMode(WIRELESS_CHARGE_DISABLE);
    }

    private void enableCharge() {
        changWirelessChargingMode(WIRELESS_CHARGE_ENABLE);
    }

    /**
     * Makes a new monitor on each call; MSG_AGING_DONE stops the current one before calling this
     * again.
     */
    private void startTriggerSample() {
        Log.i(TAG, "startTriggerSample");

        mBatteryMonitor = new BatteryMonitor();
        mBatteryMonitor.registerBatteryStatusListener(mBatteryPropertiesListener);
        mBatteryMonitor.startMonitor();
    }

    /**
     * Stops only the monitor now held in mBatteryMonitor and detaches its listener, so no more
     * status messages are sent.
     */
    private void stopTriggerSample() {
        Log.i(TAG, "stopTriggerSample");

        mBatteryMonitor.unregisterBatteryStatusListener();
        mBatteryMonitor.stopMonitor();
    }

    /**
     * Starts the discharge load once per phase. It saves and zeroes the charge protection switch,
     * keeps the screen on, starts the current sampler, maxes the backlight and adds the overlay.
     */
    private void startAging() {
        if (!mStartAging) {
            Log.i(TAG, "startAging");
            mLastChargeProtectionModeSwitch = ChargerTestUtils.getChargeProtectionSwitchState(this);
            ChargerTestUtils.setChargeProtectionSwitchState(this, 0);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
            mSampleCount = 0;
            mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            // Every 2 seconds it reads the battery current and adjusts the number of fill threads
            // to keep the reading between 800 and 1000.
            mScheduledFuture = mScheduledExecutorService.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    int current = 0;
                    // On parallel dual-battery devices the two battery currents are added;
                    // otherwise one reading from the helper is used.
                    if (DevicesFeatureOptions.isParallelDualBatterySupport()) {
                        BatteryProperties props =
                                mBatteryMonitor.updateLocked();
                        current = props.mBatteryCurrent + props.mSubBatteryCurrent;
                    } else {
                        current = OplusChargerHelper.getPsyBatteryCurrentNow();
                    }
                    Log.i(TAG, "fill cpu thread amount : "
                            + mFillCPUThreadObjectList.size()
                            + ", mCurrentSampleCount = " + mCurrentSampleCount
                            + ", current = " + current);
                    // Readings in 800..1000 return with the counter unchanged. Below 800 the
                    // counter falls and above 1000 it rises, so from 0 three low readings reach -3
                    // and one high reading reaches 1.
                    if (current < 800) {
                        mCurrentSampleCount--;
                    } else if (current > 1000) {
                        mCurrentSampleCount++;
                    } else {
                        return;
                    }

                    // Counter values from -2 to 0 are inside the dead band and trigger no change.
                    if (mCurrentSampleCount < DEFAULT_DISCHARGE_REDUCE_THREAD_THRESHOLD
                            && mCurrentSampleCount > DEFAULT_DISCHARGE_CREATE_THREAD_THRESHOLD) {
                        return;
                    }

                    synchronized (mFillCPUThreadObjectList) {
                        // stopAging cancels this task with interrupt before taking the lock, so
                        // this check stops a thread from being added after the load is torn down.
                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        }
                        if (current < 800) {
                            // A thread is added only below the cap of 20; at the cap the counter
                            // is not reset and keeps falling, so more high readings are needed to
                            // reach 1 again.
                            if (mFillCPUThreadObjectList.size()
                                    < DEFAULT_DISCHARGE_FILL_CPU_THREAD_AMOUNT
                                    && mCurrentSampleCount
                                    <= DEFAULT_DISCHARGE_CREATE_THREAD_THRESHOLD) {
                                FillCPUThreadObject fillCPUThread = new FillCPUThreadObject();
                                fillCPUThread.startFill();
                                mFillCPUThreadObjectList.add(fillCPUThread);
                                mCurrentSampleCount = 0;
                            }
                        } else if (current > 1000) {
                            // With no threads left, high readings keep raising the counter but
                            // remove nothing.
                            if (mFillCPUThreadObjectList.isEmpty()
                                    || mCurrentSampleCount
                                    < DEFAULT_DISCHARGE_REDUCE_THREAD_THRESHOLD) {
                                return;
                            }
                            // Removes the newest thread first and resets the counter, so each
                            // later change needs a fresh run of readings.
                            mFillCPUThreadObjectList.get(mFillCPUThreadObjectList.size()
                                    - 1).stopFill();
                            mFillCPUThreadObjectList.remove(mFillCPUThreadObjectList.size() - 1);
                            mCurrentSampleCount = 0;
                        }
                    }
                }
            }, DEFAULT_DISCHARGE_CURRENT_SAMPLE_DELAY,
                    DEFAULT_DISCHARGE_CURRENT_SAMPLE_DELAY, TimeUnit.SECONDS);
            // mStartAging is set last, after the backlight and overlay are in place.
            setLcdBackLightBrightness(mLcdBackLightMaximumLevel);
            addView();
            mStartAging = true;
        }
    }

    /**
     * Restores the saved protection switch, interrupts the sampler, stops every fill thread under
     * the list lock, restores brightness and removes the overlay. The handler message clearing at
     * the end runs even when no load was active.
     */
    private void stopAging() {
        if (mStartAging) {
            Log.d(TAG, "stopAging");
            if (mLastChargeProtectionModeSwitch != -1) {
                ChargerTestUtils.setChargeProtectionSwitchState(this,
                        mLastChargeProtectionModeSwitch);
            }
            if (mScheduledFuture != null) {
                mScheduledFuture.cancel(true);
            }
            if (mScheduledExecutorService != null) {
                mScheduledExecutorService.shutdown();
            }
            synchronized (mFillCPUThreadObjectList) {
                for (FillCPUThreadObject fillCPUThreadObject : mFillCPUThreadObjectList) {
                    fillCPUThreadObject.stopFill();
                }
                mFillCPUThreadObjectList.clear();
                mCurrentSampleCount = 0;
            }
            resetLcdBrightness();
            removeView();
            mStartAging = false;
        }
        // A null token drops the handler's queued messages, so a pending init or battery message
        // does not act after the mode change.
        if (null != mHandler) {
            mHandler.removeCallbacksAndEqualMessages(null);
        }
    }

    /**
     * Switches the system brightness mode to manual if needed, then writes the requested level.
     */
    private void setLcdBackLightBrightness(int val) {
        Log.i(TAG, "setLcdBackLightBrightness " + val);
        if (LightsManager.getLcdBrightnessMode(this) !=
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
            LightsManager.setLcdBrightnessMode(this, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }
        mLightsManager.setLcdBackLightBrightness(this, val);
    }

    /**
     * Reads the current brightness and mode only while they are still -1, so the first call, made
     * in onCreate, fixes the values resetLcdBrightness goes back to.
     */
    private void restoreBrightness() {
        Log.i(TAG, "restoreBrightness");
        if (mOldBrightness == INVALID_SETTING_PARAMETER) {
            mOldBrightness = mLightsManager.getLcdBackLightBrightness(this);
        }

        if (mOldBrightnessMode == INVALID_SETTING_PARAMETER) {
            mOldBrightnessMode = LightsManager.getLcdBrightnessMode(this);
        }
    }

    /**
     * Writes back the level and mode captured by restoreBrightness, skipping any that were never
     * read.
     */
    private void resetLcdBrightness() {
        Log.i(TAG, "resetLcdBrightness");
        if (mOldBrightness != INVALID_SETTING_PARAMETER) {
            mLightsManager.setLcdBackLightBrightness(this, mOldBrightness);
        }

        if (mOldBrightnessMode != INVALID_SETTING_PARAMETER) {
            LightsManager.setLcdBrightnessMode(this, mOldBrightnessMode);
        }
    }

    /**
     * Adds a full-screen transparent overlay once, shown over the lock screen and keeping the
     * screen on. If addView throws, the field is reset to null so removeView skips it and the next
     * call tries again.
     */
    private void addView() {
        if (mFloatingWindowView == null) {
            mFloatingWindowView = new FloatLinearLayout(this);
            mFloatingWindowView.setVisibility(View.GONE);
            mFloatingWindowView.setBackgroundColor(Color.TRANSPARENT);
            mFloatingWindowView.setGravity(Gravity.BOTTOM);
            mFloatingWindowView.addOnAttachStateChangeListener(
                    new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    Log.i(TAG, "onViewAttachedToWindow");
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    Log.i(TAG, "onViewDetachedFromWindow");
                }
            });
            WindowManager.LayoutParams p = new WindowManager.LayoutParams();
            p.setTitle("CHARGE_MODE_SWITCH");
            p.flags = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            p.format = PixelFormat.TRANSPARENT;
            p.width = WindowManager.LayoutParams.MATCH_PARENT;
            p.height = WindowManager.LayoutParams.MATCH_PARENT;
            p.gravity = Gravity.START | Gravity.TOP;
            p.type = 2021;
            p.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
            try {
                mWindowManager.addView(mFloatingWindowView, p);

                final int COLOR_RED = 0;
                final int COLOR_GREEN = 1;
                final int COLOR_BLUE = 2;
                final int COLOR_WHITE = 3;
                final int COLOR_NONE = 4;
                // The timer fires every 10 seconds after a 10-second delay. Ticks 0 to 4 modulo 5
                // show red, green, blue, white and then hide the overlay, a 50-second cycle;
                // colour changes run on the UI thread.
                mSampleCount = 0;
                mTimer = new Timer();
                mTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mFloatingWindowView != null) {
                                    switch (mSampleCount % 5) {
                                        case COLOR_RED:
                                            mFloatingWindowView.setVisibility(View.VISIBLE);
                                            mFloatingWindowView.setBackgroundColor(Color.RED);
                                            break;
                                        case COLOR_GREEN:
                                            mFloatingWindowView.setVisibility(View.VISIBLE);
                                            mFloatingWindowView.setBackgroundColor(Color.GREEN);
                                            break;
                                        case COLOR_BLUE:
                                            mFloatingWindowView.setVisibility(View.VISIBLE);
                                            mFloatingWindowView.setBackgroundColor(Color.BLUE);
                                            break;
                                        case COLOR_WHITE:
                                            mFloatingWindowView.setVisibility(View.VISIBLE);
                                            mFloatingWindowView.setBackgroundColor(Color.WHITE);
                                            break;
                                        case COLOR_NONE:
                                            mFloatingWindowView.setVisibility(View.GONE);
                                            break;
                                        default:
                                            break;
                                    }
                                    mSampleCount++;
                                }
                            }
                        });
                    }
                }, 10000, 10000);
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
                mFloatingWindowView = null;
            }
        }
    }

    /**
     * Cancels the timer before detaching so no tick recolours a removed view, and removes the view
     * only if it is attached; the field is always cleared so the next addView builds a fresh
     * overlay.
     */
    private void removeView() {
        if (mFloatingWindowView != null) {
            try {
                if (mTimer != null) {
                    mTimer.cancel();
                }
                if (mFloatingWindowView.isAttachedToWindow()) {
                    mWindowManager.removeView(mFloatingWindowView);
                }
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            } finally {
                mFloatingWindowView = null;
            }
        }
    }
}
