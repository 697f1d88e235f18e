/*
 * Runs display aging tests from a background service. The start intent's option string picks which
 * of three test states join a state machine: sequential refresh-rate changes, random refresh-rate
 * changes, and screen wake/sleep switching. A further option flips PWM on every rate change. The
 * machine runs on its own handler thread, while each state draws a floating window on the main
 * thread and a single-thread scheduler ticks it once a second. Every full cycle raises a persisted
 * cycle-count property and, when several states were chosen, hands over to the next state in a
 * ring. Battery charging stays under a capacity target until onDestroy.
 */
package com.oplus.engineermode.lcd.agingtest;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineermode.R;
import com.oplus.engineermode.charge.base.BatteryProperties;
import com.oplus.engineermode.charge.base.BatteryPropertiesListener;
import com.oplus.engineermode.charge.base.ChargeModule;
import com.oplus.engineermode.impl.IWindowManagerWrapper;
import com.oplus.engineermode.statemachine.State;
import com.oplus.engineermode.statemachine.StateMachine;
import com.oplus.engineermode.ui.FloatLinearLayout;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;
import com.oplus.engineermode.display.lcd.base.GreyScaleImageFactory;
import com.oplus.engineermode.display.lcd.base.LcdTimingColorModeManager;
import com.oplus.engineermode.display.sdk.constants.BacklightManager;
import com.oplus.engineermode.display.sdk.OplusDisplayPanelFeature;
import com.oplus.engineermode.display.sdk.constants.DisplayPanelFeatureID;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Service that controls the process of lcd frequency switching aging tests of different types.
 * Types are as follows:
 * {@link #SEQ_LCD_FREQ_AGING_TYPE} : LCD refresh rate switching sequence.
 * {@link #UNORDERED_LCD_FREQ_AGING_TYPE} : LCD refresh rate switching unordered.
 * {@link #SCREEN_SWITCH_AGING_TYPE} : Screen switching aging.
 * {@link #HIGH_PWM_AGING_TYPE} : High PWM aging.
 */
public class LcdFrequencyAgingService extends Service {

    private static final String TAG = "LcdFrequencyAgingService";
    /**
     * Period between scheduled ticks. ONE_SECOND_IN_MILLIS is the initial delay, so a state's
     * first visible change lands one second after its window attaches.
     */
    private static final long AGING_CYCLE_DELAY_IN_MILLIS = 1000;
    private static final long ONE_SECOND_IN_MILLIS = 1000;
    /**
     * Values written to the PWM panel feature. pwmState flips between them on each rate change
     * while PWM aging is on.
     */
    private static final int PWM_CLOSE = 0;
    private static final int PWM_OPEN = 1;

    /**
     * Intent extra holding the option string. onStartCommand matches each type code below by
     * substring, so "13" enables both the sequential and the screen-switch tests.
     */
    public static final String EXTRA_LCD_FREQ_AGING_OPTION = "LCD_FREQ_AGING_OPTION";

    /**
     * Matching uses contains, so the order of codes inside the option string is ignored. The state
     * order always follows the machine's constructor: sequential, unordered, screen switch.
     */
    public static final String SEQ_LCD_FREQ_AGING_TYPE = "1";
    public static final String UNORDERED_LCD_FREQ_AGING_TYPE = "2";
    public static final String SCREEN_SWITCH_AGING_TYPE = "3";
    /**
     * Only adds PWM toggling to the other tests; given alone, it builds no state machine.
     */
    public static final String HIGH_PWM_AGING_TYPE = "4";

    /**
     * Persistent system property keys. increaseAgingCycleCount raises the integer value of the
     * matching key by one at the end of each cycle of that test.
     */
    public static final String CYCLE_COUNT_SEQ_LCD_FREQ_AGING = "persist.sys.lcd.freq.1.cycle";
    public static final String CYCLE_COUNT_UNORDERED_LCD_FREQ_AGING = "persist.sys.lcd.2.two.cycle";
    public static final String CYCLE_COUNT_SCREEN_SWITCH_AGING = "persist.sys.lcd.freq.3.cycle";

    /**
     * Main-thread handler. Window changes and tick bodies are posted here so views are touched
     * only on the main looper, while the state machine runs on mHandlerThread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private LcdFreqAgingStateMachine mLcdFreqAgingStateMachine;
    private ScheduledExecutorService mScheduledExecutorService;
    private HandlerThread mHandlerThread;
    /**
     * Shared by all states: addView builds a window only while this is null, and removeView clears
     * it, so the states never stack two floating windows.
     */
    private FloatLinearLayout mFloatingWindowView;
    private WindowManager mWindowManager;
    private PowerManager mPowerManager;
    /**
     * Rate label inside the floating window, recreated by each addView. setRefreshRateByMode
     * writes to it, so the tick bodies check it for null before changing rates.
     */
    private TextView mFreqButton;
    /**
     * Lifts counted on the label since the last addView; reaching five sends the active state's
     * manual-quit message.
     */
    private int mTouchToQuitCount;

    private int mRefreshRatesCount;
    /**
     * Rates reported once in onCreate. The sequential and screen-switch ticks walk them in
     * reported order; the unordered tick picks among them at random.
     */
    private float[] mRefreshRates;
    /**
     * The default ratio is the window brightness of the full-screen tests unless PWM aging is on.
     * The dim ratio is used by the screen-switch window. mMinimumLcdBrightness is a backlight
     * level applied at the first screen-switch tick.
     */
    private float mDefaultLcdBrightnessRatio;
    private float mMinimumLcdBrightnessRatio;
    private int mMinimumLcdBrightness;
    private ChargeModule mChargeModule;
    /**
     * Capacity target handed to the charge module at startup and again on every battery status
     * report.
     */
    private static final int BATTERY_LIMIT = 70;
    /**
     * Mode flags parsed from the start intent. The state machine constructor reads the three test
     * flags once; mHighPWMAgingSwitch is read at each rate change and each window build.
     */
    private boolean mHighPWMAgingSwitch;
    private boolean mSeqLcdFreqAgingSwitch;
    private boolean mUnorderedLcdFreqAgingSwitch;
    private boolean mScreenSwitchAgingSwitch;
    /**
     * Starts at PWM_OPEN, so the first rate change writes PWM_CLOSE, the second PWM_OPEN, and so
     * on.
     */
    private int pwmState = PWM_OPEN;

    /**
     * Restores the display's refresh rate. Like setRefreshRateByMode, it is skipped when no rates
     * were reported, so nothing is reset that was never changed.
     */
    private void resetRefreshRateByMode() {
        if (mRefreshRatesCount < 1) {
            return;
        }
        LcdTimingColorModeManager.resetRefreshRate();
    }

    /**
     * Applies one refresh rate, optionally toggles PWM, then labels the window. It writes
     * mFreqButton text, so it must run on the main thread with the label already built; every
     * caller checks mFreqButton first.
     */
    private void setRefreshRateByMode(float rate) {
        if (mRefreshRatesCount < 1) {
            return;
        }
        LcdTimingColorModeManager.setRefreshRateByMode(rate);
        // Each call flips pwmState before writing it, so PWM alternates with every rate change
        // rather than once per cycle.
        if (mHighPWMAgingSwitch) {
            pwmState = pwmState == PWM_OPEN ? PWM_CLOSE : PWM_OPEN;
            OplusDisplayPanelFeature.setDisplayPanelFeatureValue(
                    DisplayPanelFeatureID.OMMDP_PWM_TURBO.getId(), pwmState);
            Log.d(TAG, "set pwmState as " + pwmState);
        }
        // The rate is truncated to an int to pick a label. Values not listed, 60 among them, fall
        // to the 60 Hz label: 59.94 becomes 59 and still shows 60 Hz, while 120.0 shows 120 Hz.
        switch ((int) rate) {
            case 15:
                mFreqButton.setText(R.string.frequency_15_hz);
                break;
            case 30:
                mFreqButton.setText(R.string.frequency_30_hz);
                break;
            case 45:
                mFreqButton.setText(R.string.frequency_45_hz);
                break;
            case 48:
                mFreqButton.setText(R.string.frequency_48_hz);
                break;
            case 50:
                mFreqButton.setText(R.string.frequency_50_hz);
                break;
            case 90:
                mFreqButton.setText(R.string.frequency_90_hz);
                break;
            case 120:
                mFreqButton.setText(R.string.frequency_120_hz);
                break;
            case 144:
                mFreqButton.setText(R.string.frequency_144_hz);
                break;
            default:
                mFreqButton.setText(R.string.frequency_60_hz);
                break;
        }
    }

    /**
     * Re-applies the foreground capacity target of BATTERY_LIMIT with each battery status report
     * from the charge module.
     */
    private final BatteryPropertiesListener mBatteryPropertiesListener =
            new BatteryPropertiesListener() {
                @Override
                public void onBatteryStatusChanged(BatteryProperties batteryProperties) {
                    int batteryLevel = batteryProperties.mBatteryLevel;
                    mChargeModule.setForegroundCapacityTarget(BATTERY_LIMIT, false);
                }
            };

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        super.onCreate();
        // Display timing setup has to run before the supported rates are queried on the next line.
        LcdTimingColorModeManager.displayTimingAndColorModeInit(getApplicationContext());
        mRefreshRates = LcdTimingColorModeManager.getSupportedRefreshRates();
        // The count is assigned nowhere else. A device reporting no rates gives 0, so the early
        // returns in resetRefreshRateByMode and setRefreshRateByMode skip rate changes. A
        // device reporting three rates gives 3.
        mRefreshRatesCount = mRefreshRates.length;
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Single-thread scheduler. The active state's tick is scheduled here, and the tick only
        // posts its body to mHandler.
        mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // Looper for the state machine. It is started here so onStartCommand can hand its looper
        // to each new machine.
        mHandlerThread = new HandlerThread("LCD_AGING_THREAD");
        mHandlerThread.start();
        // Brightness values are read once here and reused for every window the states create.
        BacklightManager backlightManager = new BacklightManager(this);
        mDefaultLcdBrightnessRatio = backlightManager.getWindowManagerBrightnessOverrideDefaultRatio();
        mMinimumLcdBrightnessRatio = backlightManager.getWindowManagerBrightnessOverrideDimRatio();
        mMinimumLcdBrightness = backlightManager.getLcdBacklightMinimumBrightnessLevel();
        // Registers the battery listener, sets BATTERY_LIMIT as the background capacity target and
        // starts charging. onDestroy unregisters, sets the target to -1, stops charging and
        // uninitializes.
        mChargeModule = ChargeModule.getInstance();
        mChargeModule.initialized();
        mChargeModule.registerBatteryStatusListener(mBatteryPropertiesListener);
        mChargeModule.setBackgroundCapacityTarget(BATTERY_LIMIT, false);
        mChargeModule.startChargingProcess();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        if (null != intent) {
            String agingTestType = intent.getStringExtra(EXTRA_LCD_FREQ_AGING_OPTION);
            if (!TextUtils.isEmpty(agingTestType)) {
                Log.i(TAG, "EXTRA_LCD_FREQ_AGING_OPTION = " + agingTestType);
                // Substring matching means "24" runs the unordered test with PWM toggling. An
                // option such as "5" turns every switch off but leaves a running machine alone,
                // because the rebuild below needs a test switch.
                mSeqLcdFreqAgingSwitch = agingTestType.contains(SEQ_LCD_FREQ_AGING_TYPE);
                mUnorderedLcdFreqAgingSwitch =
                        agingTestType.contains(UNORDERED_LCD_FREQ_AGING_TYPE);
                mScreenSwitchAgingSwitch = agingTestType.contains(SCREEN_SWITCH_AGING_TYPE);
                mHighPWMAgingSwitch = agingTestType.contains(HIGH_PWM_AGING_TYPE);
                Log.d(TAG, "mHighPWMAgingSwitch:" + mHighPWMAgingSwitch);
                if ((mSeqLcdFreqAgingSwitch || mUnorderedLcdFreqAgingSwitch
                        || mScreenSwitchAgingSwitch) && mHandlerThread != null) {
                    // exit() is called on the current state directly. This posts its removeView,
                    // and the window's detach cancels its ticks before the old machine quits.
                    if (mLcdFreqAgingStateMachine != null) {
                        mLcdFreqAgingStateMachine.exit();
                        mLcdFreqAgingStateMachine.quit();
                    }
                    // The machine runs on mHandlerThread's looper, so processMessage and
                    // transitions happen off the main thread, while window work is posted to
                    // mHandler.
                    mLcdFreqAgingStateMachine = new LcdFreqAgingStateMachine(
                            "LCD_AGING_MACHINE", mHandlerThread.getLooper());
                    mLcdFreqAgingStateMachine.start();
                }
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; the service is driven only through start intents.
        return null;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        if (mLcdFreqAgingStateMachine != null) {
            mLcdFreqAgingStateMachine.exit();
            mLcdFreqAgingStateMachine.quit();
            mLcdFreqAgingStateMachine = null;
        }
        if (mScheduledExecutorService != null) {
            mScheduledExecutorService.shutdown();
            mScheduledExecutorService = null;
        }
        if (mHandlerThread != null) {
            mHandlerThread.quit();
            mHandlerThread = null;
        }
        // Restores the display's refresh rate; does nothing when no rates were reported.
        resetRefreshRateByMode();
        super.onDestroy();
        mChargeModule.unregisterBatteryStatusListener(mBatteryPropertiesListener);
        mChargeModule.setBackgroundCapacityTarget(-1, false);
        mChargeModule.stopChargingProcess();
        mChargeModule.uninitialized();
    }

    /**
     * Holds the chosen aging states in a ring. Each state runs until its cycle ends, then
     * transitions to the next, wrapping from last to first. mCurrentState points at the state that
     * has entered and not yet exited, so the service can exit it directly.
     */
    private class LcdFreqAgingStateMachine extends StateMachine {

        private State mCurrentState;
        /**
         * Built in fixed order from the switches: sequential, unordered, screen switch. Positions
         * here set the ring order used in each state's MSG_AGING_ONE_CYCLE handling.
         */
        private List<State> mAgingStateList = new ArrayList<>();

        LcdFreqAgingStateMachine(String name, Looper looper) {
            super(name, looper);
            if (mSeqLcdFreqAgingSwitch) {
                mAgingStateList.add(new SeqLcdFreqAgingState());
            }
            if (mUnorderedLcdFreqAgingSwitch) {
                mAgingStateList.add(new UnorderedLcdFreqAgingState());
            }
            if (mScreenSwitchAgingSwitch) {
                mAgingStateList.add(new ScreenSwitchAgingState());
            }
            // With no test switch on, the list stays empty and no initial state is set;
            // onStartCommand builds a machine only when at least one test switch is on. Otherwise
            // the first list entry starts.
            if (!mAgingStateList.isEmpty()) {
                for (int i = 0; i < mAgingStateList.size(); i++) {
                    addState(mAgingStateList.get(i));
                }
                setInitialState(mAgingStateList.get(0));
            }
        }

        /**
         * Runs the current state's exit() directly; the service calls it before quit() so the
         * window removal is posted. Does nothing when no state is active.
         */
        public void exit() {
            if (mCurrentState != null) {
                mCurrentState.exit();
            }
        }

        /**
         * Reads the property as an int, defaulting to 0 when unset, and writes back the next value
         * as a decimal string. Locale.US keeps the digits ASCII, so a stored 7 becomes "8".
         */
        private void increaseAgingCycleCount(String key) {
            int currentCycleCount = SystemProperties.getInt(key, 0);
            SystemProperties.set(key,
                    String.format(Locale.US, "%d", (currentCycleCount + 1)));
        }

        /**
         * Unordered test: six full-screen backgrounds rotate, one per tick, and a random refresh
         * rate is applied at the start of each six-tick round. 48 ticks make one cycle.
         */
        private class UnorderedLcdFreqAgingState extends State {

            private static final String SUB_TAG = "[UNORDERED]";
            /**
             * At one tick per second this is about 48 seconds per cycle: eight six-tick rounds
             * (ticks 0, 6, … 42) and so eight random rate picks.
             */
            private static final int COUNT_PER_CYCLE = 48;
            /**
             * Message codes differ between states. Each state handles only its own codes and
             * passes the rest to super.processMessage.
             */
            private static final int MSG_AGING_MANUAL_QUIT = 800000;
            private static final int MSG_AGING_ONE_CYCLE = 800001;
            /**
             * Tick counter, reset to 0 each time the window attaches and used only by this state's
             * main-thread tick body.
             */
            private int mAgingCount;
            private Future<?> mScheduledFuture;

            /**
             * Builds the shared full-screen window, or does nothing when one already exists.
             * Ticking starts only once the window actually attaches, so a failed add leaves this
             * state idle.
             */
            private void addView() {
                Log.i(TAG, SUB_TAG + " addView");
                if (mFloatingWindowView == null) {
                    // Reset here so each new window needs five fresh taps to quit.
                    mTouchToQuitCount = 0;
                    mFloatingWindowView = new FloatLinearLayout(LcdFrequencyAgingService.this);
                    mFreqButton = new Button(LcdFrequencyAgingService.this);
                    // Shows the current refresh rate; five taps on it quit the test.
                    mFreqButton.setTextSize(30);
                    mFreqButton.setBackgroundColor(Color.TRANSPARENT);
                    // Counts finger lifts and shows the running count in a toast. From the fifth
                    // lift on, every lift sends the quit message again. Returning false leaves the
                    // event unconsumed.
                    mFreqButton.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent touchEvent) {
                            Log.i(TAG, SUB_TAG + " onTouch event = " +
                                    touchEvent.toString());
                            if (MotionEvent.ACTION_UP == touchEvent.getAction()) {
                                mTouchToQuitCount++;
                                Toast.makeText(LcdFrequencyAgingService.this,
                                        Integer.toString(mTouchToQuitCount),
                                        Toast.LENGTH_SHORT).show();
                                if (mTouchToQuitCount >= 5) {
                                    sendMessage(MSG_AGING_MANUAL_QUIT);
                                }
                            }
                            return false;
                        }
                    });
                    LinearLayout.LayoutParams params =
                            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                    mFloatingWindowView.setOrientation(LinearLayout.VERTICAL);
                    mFloatingWindowView.addView(mFreqButton, params);
                    mFloatingWindowView.setGravity(Gravity.CENTER_VERTICAL);
                    // Ties the tick schedule to the window's lifetime. Attach resets the counter
                    // and starts ticking, detach cancels it; this is how a state transition stops
                    // the previous state's ticks.
                    mFloatingWindowView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                        @Override
                        public void onViewAttachedToWindow(View v) {
                            Log.i(TAG, SUB_TAG + " onViewAttachedToWindow");
                            if (mScheduledExecutorService != null) {
                                mAgingCount = 0;
                                // First tick one second after attach, then one per second until
                                // the detach listener cancels the future.
                                mScheduledFuture = mScheduledExecutorService.scheduleAtFixedRate(mAgingTask,
                                        ONE_SECOND_IN_MILLIS,
                                        AGING_CYCLE_DELAY_IN_MILLIS,
                                        TimeUnit.MILLISECONDS);
                            }
                        }

                        @Override
                        public void onViewDetachedFromWindow(View v) {
                            Log.i(TAG, SUB_TAG + " onViewDetachedFromWindow");
                            if (mScheduledFuture != null) {
                                mScheduledFuture.cancel(true);
                            }
                        }
                    });
                    WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
                    windowParams.setTitle("UN_LCD_FREQ_AGING_VIEW");
                    // Keeps the screen on, turns it on and shows over the lock screen, covering
                    // the full display; the window takes no key focus.
                    windowParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    windowParams.format = android.graphics.PixelFormat.TRANSPARENT;
                    windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                    windowParams.gravity = Gravity.CENTER;
                    // With PWM aging on, screenBrightness is left unset, so the window does not
                    // impose the default brightness.
                    if (!mHighPWMAgingSwitch) {
                        windowParams.screenBrightness = mDefaultLcdBrightnessRatio;
                    }
                    windowParams.type = 2021;
                    windowParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
                    // On failure the view is dropped so a later addView can try again; without an
                    // attach this state gets no ticks.
                    try {
                        mWindowManager.addView(mFloatingWindowView, windowParams);
                    } catch (Exception e) {
                        Log.i(TAG, e.getMessage());
                        mFloatingWindowView = null;
                    }
                }
            }

            /**
             * Removal triggers the detach listener, which cancels the tick schedule. The field is
             * cleared even if removal throws, so the next state's addView builds a new window.
             */
            private void removeView() {
                Log.i(TAG, SUB_TAG + " removeView");
                if (mFloatingWindowView != null) {
                    try {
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

            /**
             * Tick body on the main thread. At a cycle boundary it reports the cycle. With several
             * states it stops there without advancing the counter, since the transition removes
             * this window. With one state it carries on, and the next report comes 48 ticks later.
             */
            private Runnable mUnorderedLcdFreqAgingTask = new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, SUB_TAG + " mAgingCount = " + mAgingCount);
                    if (mAgingCount > 0 && mAgingCount % COUNT_PER_CYCLE == 0) {
                        sendMessage(MSG_AGING_ONE_CYCLE);
                        if (mAgingStateList.size() > 1) {
                            return;
                        }
                    }
                    // Ticks arriving after the window is gone still advance the counter but draw
                    // nothing and change no rate.
                    if (mFloatingWindowView != null && mFloatingWindowView.isAttachedToWindow()) {
                        // Background by tick: 0 red, 1 green, 2 blue, 3 white, 4 black, 5 a
                        // vertical grey-scale image at full display size. Tick 7 gives 7 % 6 = 1,
                        // green.
                        switch (mAgingCount % 6) {
                            case 0:
                                mFloatingWindowView.setBackgroundColor(Color.RED);
                                break;
                            case 1:
                                mFloatingWindowView.setBackgroundColor(Color.GREEN);
                                break;
                            case 2:
                                mFloatingWindowView.setBackgroundColor(Color.BLUE);
                                break;
                            case 3:
                                mFloatingWindowView.setBackgroundColor(Color.WHITE);
                                break;
                            case 4:
                                mFloatingWindowView.setBackgroundColor(Color.BLACK);
                                break;
                            case 5:
                                DisplayMetrics metrics = getResources().getDisplayMetrics();
                                Bitmap bitmap = GreyScaleImageFactory.getVerticalGreyScaleImage(metrics.widthPixels,
                                        metrics.heightPixels);
                                BitmapDrawable bitmapDrawable =
                                        new BitmapDrawable(getResources(), bitmap);
                                mFloatingWindowView.setBackground(bitmapDrawable);
                                break;
                            default:
                                break;

                        }
                        if (mFreqButton != null) {
                            // Math.random() lies in [0,1), so the index runs from 0 to count-1;
                            // with three rates, 0.7 gives 2.1 and index 2. A rate is applied only
                            // on the red ticks, where the count is a multiple of 6.
                            int index = (int) (Math.random() * mRefreshRatesCount);
                            if ((mAgingCount % 6) == 0 && mRefreshRatesCount > 0) {
                                setRefreshRateByMode(mRefreshRates[index]);
                            }
                        }
                    }
                    mAgingCount++;
                }
            };
            /**
             * Runs on the scheduler thread and only posts the tick body, keeping view and counter
             * work on the main thread.
             */
            private Runnable mAgingTask = new Runnable() {
                @Override
                public void run() {
                    mHandler.post(mUnorderedLcdFreqAgingTask);
                }
            };

            /**
             * Marks this state current, then on the main thread dismisses the keyguard before
             * adding the window.
             */
            @Override
            public void enter() {
                super.enter();
                Log.i(TAG, SUB_TAG + " enter");
                mCurrentState = this;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        IWindowManagerWrapper.dismissKeyguard();
                        addView();
                    }
                });
            }

            /**
             * Clears the current-state mark and posts window removal; the detach that follows
             * stops ticking.
             */
            @Override
            public void exit() {
                super.exit();
                Log.i(TAG, SUB_TAG + " exit");
                mCurrentState = null;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeView();
                    }
                });
            }

            @Override
            public boolean processMessage(Message msg) {
                Log.i(TAG, SUB_TAG + " processMessage msg.what = " + msg.what);
                switch (msg.what) {
                    // Manual quit posts window removal to the main thread and stops the whole
                    // machine without raising the cycle count.
                    case MSG_AGING_MANUAL_QUIT:
                        mHandler.post(this::removeView);
                        quit();
                        return HANDLED;
                    // Raises the unordered cycle count, then with several states moves to the next
                    // list entry, wrapping to the first. With a list of sequential and unordered,
                    // unordered at index 1 gives 2, which equals the size, so the machine returns
                    // to sequential. With one state it stays here.
                    case MSG_AGING_ONE_CYCLE:
                        increaseAgingCycleCount(
                                LcdFrequencyAgingService.CYCLE_COUNT_UNORDERED_LCD_FREQ_AGING);
                        int size = mAgingStateList.size();
                        if (size > 1) {
                            int currIndex = mAgingStateList.indexOf(this);
                            int newIndex = ++currIndex;
                            int zeroIndex = 0;
                            if (newIndex == size) {
                                newIndex = zeroIndex;
                            }
                            transitionTo(mAgingStateList.get(newIndex));
                        }
                        return HANDLED;
                    default:
                        return super.processMessage(msg);
                }
            }
        }

        /**
         * Sequential test: five backgrounds rotate, one per tick, and every fifth tick the next
         * refresh rate in reported order is applied. 40 ticks make one cycle.
         */
        private class SeqLcdFreqAgingState extends State {

            private static final String SUB_TAG = "[SEQ]";
            /**
             * 40 ticks give eight rate changes per cycle; with three rates a cycle walks indexes
             * 0, 1, 2, 0, 1, 2, 0, 1.
             */
            private static final int COUNT_PER_CYCLE = 40;
            /**
             * Codes separate from the other states', matched only by this state's processMessage.
             */
            private static final int MSG_AGING_MANUAL_QUIT = 700000;
            private static final int MSG_AGING_ONE_CYCLE = 700001;
            private int mAgingCount;
            private Future<?> mScheduledFuture;

            /**
             * Same full-screen window as the unordered test under its own title; built only while
             * no window exists.
             */
            private void addView() {
                Log.i(TAG, SUB_TAG + " addView");
                if (mFloatingWindowView == null) {
                    mTouchToQuitCount = 0;
                    mFloatingWindowView = new FloatLinearLayout(LcdFrequencyAgingService.this);
                    mFreqButton = new Button(LcdFrequencyAgingService.this);
                    // Shows the current refresh rate; five taps on it quit the test.
                    mFreqButton.setTextSize(30);
                    mFreqButton.setBackgroundColor(Color.TRANSPARENT);
                    // Five lifts on the label end the test; each lift from the fifth on resends
                    // the quit message.
                    mFreqButton.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent touchEvent) {
                            Log.i(TAG, SUB_TAG + " onTouch event = " +
                                    touchEvent.toString());
                            if (MotionEvent.ACTION_UP == touchEvent.getAction()) {
                                mTouchToQuitCount++;
                                Toast.makeText(LcdFrequencyAgingService.this,
                                        Integer.toString(mTouchToQuitCount),
                                        Toast.LENGTH_SHORT).show();
                                if (mTouchToQuitCount >= 5) {
                                    sendMessage(MSG_AGING_MANUAL_QUIT);
                                }
                            }
                            return false;
                        }
                    });
                    LinearLayout.LayoutParams params =
                            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                    mFloatingWindowView.setOrientation(LinearLayout.VERTICAL);
                    mFloatingWindowView.addView(mFreqButton, params);
                    mFloatingWindowView.setGravity(Gravity.CENTER_VERTICAL);
                    // Attach resets this state's counter and starts ticking; detach cancels it,
                    // which stops ticks when the state hands over.
                    mFloatingWindowView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                        @Override
                        public void onViewAttachedToWindow(View v) {
                            Log.i(TAG, SUB_TAG + " onViewAttachedToWindow");
                            if (mScheduledExecutorService != null) {
                                mAgingCount = 0;
                                mScheduledFuture = mScheduledExecutorService.scheduleAtFixedRate(mAgingTask,
                                        ONE_SECOND_IN_MILLIS,
                                        AGING_CYCLE_DELAY_IN_MILLIS,
                                        TimeUnit.MILLISECONDS);
                            }
                        }

                        @Override
                        public void onViewDetachedFromWindow(View v) {
                            Log.i(TAG, SUB_TAG + " onViewDetachedFromWindow");
                            if (mScheduledFuture != null) {
                                mScheduledFuture.cancel(true);
                            }
                        }
                    });
                    WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
                    windowParams.setTitle("SEQ_LCD_FREQ_AGING_VIEW");
                    windowParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    windowParams.format = android.graphics.PixelFormat.TRANSPARENT;
                    windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                    windowParams.gravity = Gravity.CENTER;
                    // Brightness is left unset while PWM aging is on.
                    if (!mHighPWMAgingSwitch) {
                        windowParams.screenBrightness = mDefaultLcdBrightnessRatio;
                    }
                    windowParams.type = 2021;
                    windowParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
                    // A failed add clears the field and leaves this state without ticks.
                    try {
                        mWindowManager.addView(mFloatingWindowView, windowParams);
                    } catch (Exception e) {
                        Log.i(TAG, e.getMessage());
                        mFloatingWindowView = null;
                    }
                }
            }

            /**
             * Clears the shared field even if removal throws; the detach listener cancels this
             * state's ticks.
             */
            private void removeView() {
                Log.i(TAG, SUB_TAG + " removeView");
                if (mFloatingWindowView != null) {
                    try {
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

            /**
             * Tick body on the main thread. With several states, a cycle boundary reports the
             * cycle and returns without drawing or counting. With one state it keeps going, and
             * reports every 40 ticks.
             */
            private Runnable mSeqLcdFreqAgingTask = new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, SUB_TAG + " mAgingCount = " + mAgingCount);
                    if (mAgingCount > 0 && mAgingCount % COUNT_PER_CYCLE == 0) {
                        sendMessage(MSG_AGING_ONE_CYCLE);
                        if (mAgingStateList.size() > 1) {
                            return;
                        }
                    }
                    if (mFloatingWindowView != null && mFloatingWindowView.isAttachedToWindow()) {
                        // Order is red, green, blue, white, black. With five steps, every rate
                        // change lands on a red tick.
                        switch (mAgingCount % 5) {
                            case 0:
                                mFloatingWindowView.setBackgroundColor(Color.RED);
                                break;
                            case 1:
                                mFloatingWindowView.setBackgroundColor(Color.GREEN);
                                break;
                            case 2:
                                mFloatingWindowView.setBackgroundColor(Color.BLUE);
                                break;
                            case 3:
                                mFloatingWindowView.setBackgroundColor(Color.WHITE);
                                break;
                            case 4:
                                mFloatingWindowView.setBackgroundColor(Color.BLACK);
                                break;
                            default:
                                break;
                        }
                        if (mFreqButton != null && (mAgingCount % 5) == 0 &&
                                mRefreshRatesCount > 0) {
                            // The index counts five-tick rounds, wrapped by the rate count. With
                            // three rates, tick 0 picks index 0, tick 5 index 1, tick 10 index 2,
                            // tick 15 index 0 again.
                            int index = mAgingCount / 5 % mRefreshRatesCount;
                            setRefreshRateByMode(mRefreshRates[index]);
                        }
                    }
                    mAgingCount++;
                }
            };

            /**
             * Scheduler-side task that only posts the tick body to the main thread.
             */
            private Runnable mAgingTask = new Runnable() {
                @Override
                public void run() {
                    mHandler.post(mSeqLcdFreqAgingTask);
                }
            };

            @Override
            public void enter() {
                super.enter();
                Log.i(TAG, SUB_TAG + " enter");
                mCurrentState = this;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        IWindowManagerWrapper.dismissKeyguard();
                        addView();
                    }
                });
            }

            @Override
            public void exit() {
                super.exit();
                Log.i(TAG, SUB_TAG + " exit");
                mCurrentState = null;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeView();
                    }
                });
            }

            @Override
            public boolean processMessage(Message msg) {
                Log.i(TAG, SUB_TAG + " processMessage msg.what = " + msg.what);
                switch (msg.what) {
                    // Posts window removal and stops the machine; no cycle is counted.
                    case MSG_AGING_MANUAL_QUIT:
                        mHandler.post(this::removeView);
                        quit();
                        return HANDLED;
                    // Raises the sequential cycle count, then with several states moves to the
                    // following list entry, wrapping past the last to index 0.
                    case MSG_AGING_ONE_CYCLE:
                        increaseAgingCycleCount(
                                LcdFrequencyAgingService.CYCLE_COUNT_SEQ_LCD_FREQ_AGING);
                        int size = mAgingStateList.size();
                        if (size > 1) {
                            int currIndex = mAgingStateList.indexOf(this);
                            int newIndex = ++currIndex;
                            int zeroIndex = 0;
                            if (newIndex == size) {
                                newIndex = zeroIndex;
                            }
                            transitionTo(mAgingStateList.get(newIndex));
                        }
                        return HANDLED;
                    default:
                        return super.processMessage(msg);
                }
            }
        }

        /**
         * Screen-switch test: a small window at dim brightness stays up while the panel is woken
         * on even ticks and put to sleep on odd ticks. Every 50 ticks the next refresh rate is
         * applied, and 100 ticks make one cycle.
         */
        private class ScreenSwitchAgingState extends State {

            private static final String SUB_TAG = "[SCREEN]";
            /**
             * 100 ticks give 50 wake/sleep pairs and two rate changes, at ticks 0 and 50, per
             * cycle.
             */
            private static final int COUNT_PER_CYCLE = 100;
            private static final int MSG_AGING_MANUAL_QUIT = 900000;
            private static final int MSG_AGING_ONE_CYCLE = 900001;
            private int mAgingCount;
            private Future<?> mScheduledFuture;

            private void addView() {
                Log.i(TAG, SUB_TAG + " addView");
                if (mFloatingWindowView == null) {
                    mTouchToQuitCount = 0;
                    mFloatingWindowView = new FloatLinearLayout(LcdFrequencyAgingService.this);
                    mFreqButton = new Button(LcdFrequencyAgingService.this);
                    // Shows the current refresh rate; five taps on it quit the test.
                    mFreqButton.setTextSize(30);
                    mFreqButton.setBackgroundColor(Color.TRANSPARENT);
                    // Same five-tap quit on the label as in the other states.
                    mFreqButton.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent touchEvent) {
                            Log.i(TAG, SUB_TAG + " onTouch event = " +
                                    touchEvent.toString());
                            if (MotionEvent.ACTION_UP == touchEvent.getAction()) {
                                mTouchToQuitCount++;
                                Toast.makeText(LcdFrequencyAgingService.this,
                                        Integer.toString(mTouchToQuitCount),
                                        Toast.LENGTH_SHORT).show();
                                if (mTouchToQuitCount >= 5) {
                                    sendMessage(MSG_AGING_MANUAL_QUIT);
                                }
                            }
                            return false;
                        }
                    });
                    LinearLayout.LayoutParams params =
                            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                    mFloatingWindowView.setOrientation(LinearLayout.VERTICAL);
                    mFloatingWindowView.addView(mFreqButton, params);
                    mFloatingWindowView.setGravity(Gravity.CENTER_VERTICAL);
                    // Counter reset and tick start on attach, cancellation on detach.
                    mFloatingWindowView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                        @Override
                        public void onViewAttachedToWindow(View v) {
                            Log.i(TAG, SUB_TAG + " onViewAttachedToWindow");
                            if (mScheduledExecutorService != null) {
                                mAgingCount = 0;
                                mScheduledFuture = mScheduledExecutorService.scheduleAtFixedRate(mAgingTask,
                                        ONE_SECOND_IN_MILLIS,
                                        AGING_CYCLE_DELAY_IN_MILLIS,
                                        TimeUnit.MILLISECONDS);
                            }
                        }

                        @Override
                        public void onViewDetachedFromWindow(View v) {
                            Log.i(TAG, SUB_TAG + " onViewDetachedFromWindow");
                            if (mScheduledFuture != null) {
                                mScheduledFuture.cancel(true);
                            }
                        }
                    });
                    // Unlike the other tests, the window is not full screen and is sized to its
                    // content, with screen brightness set to the dim ratio.
                    WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
                    windowParams.setTitle("SCREEN_SWITCH_AGING_VIEW");
                    windowParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    windowParams.format = android.graphics.PixelFormat.TRANSPARENT;
                    windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    windowParams.gravity = Gravity.CENTER;
                    windowParams.screenBrightness = mMinimumLcdBrightnessRatio;
                    windowParams.type = 2021;
                    windowParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
                    // A failed add clears the field, so no ticks run.
                    try {
                        mWindowManager.addView(mFloatingWindowView, windowParams);
                    } catch (Exception e) {
                        Log.i(TAG, e.getMessage());
                        mFloatingWindowView = null;
                    }
                }
            }

            /**
             * Clears the shared field even if removal throws.
             */
            private void removeView() {
                Log.i(TAG, SUB_TAG + " removeView");
                if (mFloatingWindowView != null) {
                    try {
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

            /**
             * Tick body on the main thread. With several states, the cycle boundary at 100 ticks
             * reports and returns; alone, the state keeps cycling.
             */
            private Runnable mScreenSwitchAgingTask = new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, SUB_TAG + " mAgingCount = " + mAgingCount);
                    if (mAgingCount > 0 && mAgingCount % COUNT_PER_CYCLE == 0) {
                        sendMessage(MSG_AGING_ONE_CYCLE);
                        if (mAgingStateList.size() > 1) {
                            return;
                        }
                    }
                    if (mFloatingWindowView != null && mFloatingWindowView.isAttachedToWindow()) {
                        switch (mAgingCount % 2) {
                            case 0:
                                // Only the first tick after attach lowers the backlight to the
                                // minimum level. The counter resets on every attach, so this
                                // repeats each time the state is entered.
                                if (mAgingCount == 0) {
                                    BacklightManager backlightManager = new BacklightManager(LcdFrequencyAgingService.this);
                                    backlightManager.setLcdBackLightBrightness(LcdFrequencyAgingService.this,
                                            mMinimumLcdBrightness);
                                }
                                // Uses uptime as the event time. The same code is passed as the
                                // wake reason and, through PowerManager.wakeReasonToString, as its
                                // text.
                                mPowerManager.wakeUp(SystemClock.uptimeMillis(),
                                        2,
                                        PowerManager.wakeReasonToString(2));
                                break;
                            case 1:
                                mPowerManager.goToSleep(SystemClock.uptimeMillis());
                                break;
                            default:
                                break;
                        }
                        if (mFreqButton != null && (mAgingCount % 50) == 0 &&
                                mRefreshRatesCount > 0) {
                            // With three rates, tick 0 picks index 0 and tick 50 index 1. When the
                            // state runs alone, tick 100 reaches index 2.
                            int index = mAgingCount / 50 % mRefreshRatesCount;
                            setRefreshRateByMode(mRefreshRates[index]);
                        }
                    }
                    mAgingCount++;
                }
            };

            /**
             * Scheduler-side task that only posts the tick body to the main thread.
             */
            private Runnable mAgingTask = new Runnable() {
                @Override
                public void run() {
                    mHandler.post(mScreenSwitchAgingTask);
                }
            };

            @Override
            public void enter() {
                super.enter();
                Log.i(TAG, SUB_TAG + " enter");
                mCurrentState = this;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        IWindowManagerWrapper.dismissKeyguard();
                        Intent openLauncher = new Intent(Intent.ACTION_MAIN);
                        openLauncher.addCategory(Intent.CATEGORY_HOME);
                        openLauncher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(openLauncher);
                        addView();
                    }
                });
            }

            @Override
            public void exit() {
                super.exit();
                Log.i(TAG, SUB_TAG + " exit");
                mCurrentState = null;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeView();
                    }
                });
            }

            @Override
            public boolean processMessage(Message msg) {
                Log.i(TAG, SUB_TAG + " processMessage msg.what = " + msg.what);
                switch (msg.what) {
                    // Posts removal and stops the machine without counting a cycle.
                    case MSG_AGING_MANUAL_QUIT:
                        mHandler.post(this::removeView);
                        quit();
                        return HANDLED;
                    // Raises the screen-switch cycle count, then with several states moves to the
                    // next entry, wrapping to the first. With only this state it stays and keeps
                    // cycling.
                    case MSG_AGING_ONE_CYCLE:
                        increaseAgingCycleCount(LcdFrequencyAgingService.CYCLE_COUNT_SCREEN_SWITCH_AGING);
                        int size = mAgingStateList.size();
                        if (size > 1) {
                            int currIndex = mAgingStateList.indexOf(this);
                            int newIndex = ++currIndex;
                            int zeroIndex = 0;
                            if (newIndex == size) {
                                newIndex = zeroIndex;
                            }
                            transitionTo(mAgingStateList.get(newIndex));
                        }
                        return HANDLED;
                    default:
                        return super.processMessage(msg);
                }
            }
        }
    }
}
