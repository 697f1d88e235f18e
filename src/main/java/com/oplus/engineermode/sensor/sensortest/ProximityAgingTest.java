/*
 * Runs a proximity sensor aging test in a full-screen activity. The routine is picked by the
 * AGING_TYPE intent extra from four AgingAction implementations, each keyed by a name in
 * AGING_TYPE. startAging and stopAging wrap the chosen routine's doAgingTest and cancelAgingTest,
 * guarded by mIsAging, and override window brightness around it. The routines share
 * mListenerRegistered, mOldMode, the wake lock and the time fields. A main-thread Handler hides
 * the exit button and, in AOD mode, puts the device to sleep after delays. A screen-on receiver
 * re-arms that sleep. The cycling routine waits for the time settings before it starts its
 * background colour thread.
 */
package com.oplus.engineermode.sensor.sensortest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.lights.base.LightsManager;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.EngineerSensor;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.util.AodModeHelper;
import com.oplus.engineermode.utils.LCDBrightnessManager;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.SystemUiVisibilityManager;

import java.util.HashMap;

public class ProximityAgingTest extends ModelTestItemBaseActivity implements View.OnClickListener {

    private static final String TAG = "ProximityAgingTest";

    /**
     * Delay in milliseconds, used both for auto-hiding the exit button and for sending the device
     * back to sleep in AOD mode.
     */
    private static final int FIVE_SECONDS = 5 * 1000;
    private static final int MSG_SEND = 17;
    private static final int MSG_SLEEP = 18;
    /**
     * Same action string as the platform's screen-on broadcast; only the AOD routine registers for
     * it.
     */
    private static final String SCREEN_ON = "android.intent.action.SCREEN_ON";

    /**
     * Keys of mAgingFunction; the AGING_TYPE intent extra must equal one of these exactly, or
     * startAging shows the invalid text instead of running a routine.
     */
    private static final String[] AGING_TYPE = new String[]{
            "AOD_25HZ",
            "RGB0_25HZ",
            "RGB0_CYCLES_25HZ",
            "RGB0_40HZ",
    };

    private ImageView mImageView;
    private Button mExitButton;
    private TableLayout mSettingLayout;


    /**
     * Tracks whether the exit button is visible, so a tap on the image toggles it.
     */
    private boolean mExitShown = false;
    private String mAgingType = null;
    /**
     * Makes registerSensor and unregisterListener idempotent, so repeated start or cancel paths
     * never register or unregister the listener twice.
     */
    private boolean mListenerRegistered = false;
    /**
     * Loop condition of the cycling thread; set before the thread starts and cleared by
     * cancelAgingTest.
     */
    private boolean mContinue = false;
    /**
     * -1 means no brightness mode was saved; a routine stores the previous mode here only when it
     * had to switch it to 0.
     */
    private int mOldMode = -1;
    private PowerManager.WakeLock mWakeLock;
    /**
     * Durations in seconds for the black and white phases of the cycling routine; they may be
     * overwritten from the settings inputs.
     */
    private int mSleepTime = 5;
    private int mLightTime = 5;
    private PowerManager mPowerManager;
    private EngineerSensor mTargetSensor;
    /**
     * Set on the first startAging call and cleared only after a routine's cancelAgingTest, so a
     * second start or stop is ignored.
     */
    private boolean mIsAging = false;
    private HashMap<String, AgingAction> mAgingFunction = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.proximity_aging_test);

        IntentFilter filter;

        mSettingLayout = findViewById(R.id.time_setting);
        mImageView = findViewById(R.id.image_view);
        mExitButton = findViewById(R.id.exit_button);
        // The exit button stays hidden until the image is tapped, so the full screen is free for
        // the test pattern.
        mExitButton.setVisibility(View.GONE);

         // Assign the listener to call the onClick() method
        mImageView.setOnClickListener(this);
        mExitButton.setOnClickListener(this);
        findViewById(R.id.setting_done).setOnClickListener(this);

        // The extra may be missing; startAging then treats the null type as invalid.
        mAgingType = getIntent().getStringExtra("AGING_TYPE");

        View testView = getWindow().getDecorView();

        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off, which the cycling
        // thread needs.
        mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ProximitySensorWakeLock");
        mAgingFunction.put(AGING_TYPE[0], new AOD_25HZ());
        mAgingFunction.put(AGING_TYPE[1], new RGB0_25HZ());
        mAgingFunction.put(AGING_TYPE[2], new RGB0_CYCLES_25HZ());
        mAgingFunction.put(AGING_TYPE[3], new RGB0_40HZ());
        filter = new IntentFilter(SCREEN_ON);

        int navigationBarVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        testView.setSystemUiVisibility(navigationBarVisibility);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Uses the fake proximity sensor when the feature option reports support; otherwise it
        // uses the real one.
        if (SensorFeatureOptions.isFakeProximitySensorSupport()) {
            mTargetSensor = EngineerSensorManager.getInstance().getEngineerSensor(
                    EngineerSensorType.FakeProximitySensor, true);
        } else {
            mTargetSensor = EngineerSensorManager.getInstance().getEngineerSensor(
                    EngineerSensorType.ProximitySensor, true);
        }

        // Only the AOD routine sends the device to sleep, so only it needs to know when the screen
        // comes back on. The same condition in onDestroy must match this one, because
        // unregistering a receiver that was never registered throws.
        if (!TextUtils.isEmpty(mAgingType) && "AOD_25HZ".equals(mAgingType)) {
            registerReceiver(mScreenReceiver, filter);
        }

        // The cycling routine first shows the time settings and starts only when settings are
        // done; every other type starts at once.
        if (!TextUtils.isEmpty(mAgingType) && "RGB0_CYCLES_25HZ".equals(mAgingType)) {
            mSettingLayout.setVisibility(View.VISIBLE);
        } else {
            startAging(mAgingType);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Hides the status bar again on each resume, since system UI can reappear after the
        // activity is paused.
        SystemUiVisibilityManager.getInstance().hideStatusBarElement(getWindow().getInsetsController(),
                getWindow().getDecorView(), false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Stops the routine before the handler is dropped, so brightness, sensor and wake lock are
        // restored on every exit path, not just the exit button.
        stopAging(mAgingType);
        if (mHandler != null) {
            mHandler.removeMessages(MSG_SEND);
            mHandler.removeMessages(MSG_SLEEP);
            mHandler = null;
        }

        if (!TextUtils.isEmpty(mAgingType) && "AOD_25HZ".equals(mAgingType)) {
            unregisterReceiver(mScreenReceiver);
        }
    }

    @Override
    public void onClick(View view) {
        int resId = view.getId();
        switch (resId) {
            // Showing the button schedules its auto-hide and cancels any pending sleep, so the
            // device is not put to sleep while the user may press exit. Hiding it cancels the
            // auto-hide and, in AOD mode, schedules sleep five seconds later.
            case R.id.image_view:

                if (!mExitShown) {
                    Log.i(TAG, "button visible");
                    mExitButton.setVisibility(View.VISIBLE);
                    mExitShown = true;
                    mHandler.sendEmptyMessageDelayed(MSG_SEND, FIVE_SECONDS);
                    if (mHandler.hasMessages(MSG_SLEEP)) {
                        Log.i(TAG, "remove msg_sleep");
                        mHandler.removeMessages(MSG_SLEEP);
                    }
                } else {
                    Log.i(TAG, "button gone");
                    mExitButton.setVisibility(View.GONE);
                    mExitShown = false;
                    if (mHandler.hasMessages(MSG_SEND)) {
                        Log.i(TAG, "remove msg_send");
                        mHandler.removeMessages(MSG_SEND);
                    }

                    if (!TextUtils.isEmpty(mAgingType) && "AOD_25HZ".equals(mAgingType)) {
                        mHandler.sendEmptyMessageDelayed(MSG_SLEEP, FIVE_SECONDS);
                    }
                }
                break;
            case R.id.exit_button:
                stopAging(mAgingType);
                finish();
                break;

            case R.id.setting_done:
                // The times are read as whole seconds; negative values are replaced inside the
                // aging thread. A time that is not a whole number, and any read after it, keeps
                // its default of 5 seconds.
                mSettingLayout.setVisibility(View.GONE);
                try {
                    mSleepTime = Integer.parseInt(((TextView) findViewById(R.id.sleep_time)).getText().toString());
                    mLightTime = Integer.parseInt(((TextView) findViewById(R.id.light_time)).getText().toString());
                } catch (NumberFormatException e) {
                    Log.i(TAG, "invalid aging time input");
                }
                startAging(mAgingType);
                break;

            default:
                break;
        }
    }

    /**
     * mIsAging is set before the type is checked, so an unknown type also counts as started; a
     * later stopAging then only restores brightness.
     */
    private void startAging(String type) {
        if (!mIsAging) {
            mIsAging = true;
            Log.i(TAG, "startAging");
            if (TextUtils.isEmpty(type) || !mAgingFunction.containsKey(type)) {
                findViewById(R.id.invalid_text).setVisibility(View.VISIBLE);
                return;
            } else {
                mAgingFunction.get(type).doAgingTest();
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // 1f asks for full window brightness; stopAging sets -1f, which hands brightness
                // back to the system setting.
                lp.screenBrightness = 1f;
                getWindow().setAttributes(lp);
            }
        } else {
            Log.i(TAG, "already aging, ignore");
        }
    }

    private void stopAging(String type) {
        if (mIsAging) {
            Log.i(TAG, "stopAging");
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.screenBrightness = -1f;
            getWindow().setAttributes(lp);

            // Brightness is restored before this check, so it returns to normal even when the type
            // is invalid.
            if (TextUtils.isEmpty(type) || !mAgingFunction.containsKey(type)) {
                return;
            }
            mAgingFunction.get(type).cancelAgingTest();
            mIsAging = false;
        } else {
            Log.i(TAG, "already stopAging, ignore");
        }
    }

    /**
     * One implementation per aging type; startAging calls doAgingTest once and stopAging calls
     * cancelAgingTest to undo it.
     */
    interface AgingAction {
        void doAgingTest();

        void cancelAgingTest();
    }

    /**
     * Registers the sensor, turns AOD on and puts the device to sleep at once; the handler and
     * screen receiver then keep returning it to sleep.
     */
    class AOD_25HZ implements AgingAction {
        @Override
        public void doAgingTest() {
            Log.i(TAG, "AOD_25HZ doAgingTest");
            registerSensor(40 * 1000);
            AodModeHelper.getInstance().enableAod(getContentResolver());
            mPowerManager.goToSleep(SystemClock.uptimeMillis());
        }

        @Override
        public void cancelAgingTest() {
            Log.i(TAG, "AOD_25HZ cancelAgingTest");
            AodModeHelper.getInstance().restoreAod(getContentResolver());
            unregisterListener();
        }
    }

    /**
     * Shows black at maximum brightness in manual brightness mode while the sensor runs; cancel
     * restores the saved mode and resets brightness.
     */
    class RGB0_25HZ implements AgingAction {
        @Override
        public void doAgingTest() {
            Log.i(TAG, "RGB0_25HZ doAgingTest");
            registerSensor(40 * 1000);
            mImageView.setBackgroundColor(Color.rgb(0, 0, 0));
            // If the mode is, for example, 1, it is saved in mOldMode, set to 0 and restored on
            // cancel. If it is already 0, nothing is saved and mOldMode stays -1.
            if (LightsManager.getLcdBrightnessMode(ProximityAgingTest.this) != 0) {
                mOldMode = LightsManager.getLcdBrightnessMode(ProximityAgingTest.this);
                LightsManager.setLcdBrightnessMode(ProximityAgingTest.this, 0);
            }
            // On failure the test keeps running; only the on-screen text reports it.
            if (!LCDBrightnessManager.getInstance().setMaxBrightness()) {
                Log.i(TAG, "enable hbm failed");
                TextView mBrightnessText = findViewById(R.id.invalid_text);
                mBrightnessText.setText("MaxBrightness Failed");
                mBrightnessText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void cancelAgingTest() {
            Log.i(TAG, "RGB0_25HZ cancelAgingTest");
            unregisterListener();
            if (mOldMode != -1) {
                LightsManager.setLcdBrightnessMode(ProximityAgingTest.this, mOldMode);
            }
            LCDBrightnessManager.getInstance().resetBrightness();
        }
    }

    /**
     * Alternates black and white on a background thread, using the times from the settings, and
     * holds the wake lock for the whole run.
     */
    class RGB0_CYCLES_25HZ implements AgingAction {
        @Override
        public void doAgingTest() {
            Log.i(TAG, "RGB0_CYCLES_25HZ doAgingTest");
            mImageView.setBackgroundColor(Color.rgb(0, 0, 0));
            registerSensor(40 * 1000);
            // The isHeld checks pair acquire and release, so the lock is taken at most once and
            // released only if held.
            if (!mWakeLock.isHeld()) {
                mWakeLock.acquire();
            }
            mContinue = true;
            // A Thread can be started only once; the mIsAging guard in startAging keeps this
            // routine from starting it again.
            mAgingThread.start();
        }

        @Override
        public void cancelAgingTest() {
            Log.i(TAG, "RGB0_CYCLES_25HZ cancelAgingTest");
            unregisterListener();
            mContinue = false;
            // SystemClock.sleep does not end early on interrupt, so the loop stops at its next
            // check of mContinue, up to one phase length later.
            mAgingThread.interrupt();
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }

        Thread mAgingThread = new Thread() {
            @Override
            public void run() {
                // Negative entries fall back to 5 seconds; zero is kept and gives a phase with no
                // wait.
                if (mSleepTime < 0) {
                    mSleepTime = 5;
                }
                if (mLightTime < 0) {
                    mLightTime = 5;
                }
                // Each cycle holds black for mSleepTime seconds, then white for mLightTime
                // seconds. For example, 5 and 5 give a 10 second period. The colour changes run
                // on the UI thread.
                while (mContinue) {
                    runOnUiThread(() -> mImageView.setBackgroundColor(Color.rgb(0, 0, 0)));
                    // Converts seconds to milliseconds; for example, 5 becomes 5000.
                    SystemClock.sleep(mSleepTime * 1000);
                    runOnUiThread(() -> mImageView.setBackgroundColor(Color.rgb(255, 255, 255)));
                    SystemClock.sleep(mLightTime * 1000);
                }
            }
        };
    }

    /**
     * Same steps as RGB0_25HZ, except that the sensor is registered with 25 * 1000 instead of 40 *
     * 1000.
     */
    class RGB0_40HZ implements AgingAction {
        @Override
        public void doAgingTest() {
            Log.i(TAG, "RGB0_40HZ doAgingTest");
            registerSensor(25 * 1000);
            mImageView.setBackgroundColor(Color.rgb(0, 0, 0));
            if (LightsManager.getLcdBrightnessMode(ProximityAgingTest.this) != 0) {
                mOldMode = LightsManager.getLcdBrightnessMode(ProximityAgingTest.this);
                LightsManager.setLcdBrightnessMode(ProximityAgingTest.this, 0);
            }
            if (!LCDBrightnessManager.getInstance().setMaxBrightness()) {
                Log.i(TAG, "enable hbm failed");
                TextView mBrightnessText = findViewById(R.id.invalid_text);
                mBrightnessText.setText("MaxBrightness Failed");
                mBrightnessText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void cancelAgingTest() {
            Log.i(TAG, "RGB0_40HZ cancelAgingTest");
            unregisterListener();
            if (mOldMode != -1) {
                LightsManager.setLcdBrightnessMode(ProximityAgingTest.this, mOldMode);
            }
            LCDBrightnessManager.getInstance().resetBrightness();
        }
    }

    /**
     * Passes time straight to EngineerSensorManager as the third argument; only the first call
     * after an unregister registers the listener.
     */
    private void registerSensor(int time) {
        if (!mListenerRegistered) {
            Log.i(TAG, "registerSensor");
            EngineerSensorManager.getInstance().registerListener(mProximityListener,
                    mTargetSensor, time);
            mListenerRegistered = true;
        }
    }

    private void unregisterListener() {
        if (mListenerRegistered) {
            Log.i(TAG, "unregisterListener");
            EngineerSensorManager.getInstance().unregisterListener(mProximityListener);
            mListenerRegistered = false;
        }
    }

    /**
     * Bound to the main looper, so it can change views directly. MSG_SEND hides the exit button
     * and, in AOD mode, sleeps the device. MSG_SLEEP is only scheduled on AOD paths and sleeps the
     * device unconditionally.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i(TAG, "msg.what" + msg.what);
            switch (msg.what) {
                case MSG_SEND:
                    mExitButton.setVisibility(View.GONE);
                    mExitShown = false;
                    if (!TextUtils.isEmpty(mAgingType) && "AOD_25HZ".equals(mAgingType)) {
                        Log.i(TAG, "goToSleep");
                        mPowerManager.goToSleep(SystemClock.uptimeMillis());
                    }
                    break;

                case MSG_SLEEP:
                    mPowerManager.goToSleep(SystemClock.uptimeMillis());
                    break;
                default:
                    break;
            }
        }
    };

    private SensorEventListener mProximityListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) {
            // Accepts events from the standard proximity type or from the target sensor's own
            // type, which covers the fake sensor.
            if (event.sensor.getType() == Sensor.TYPE_PROXIMITY ||
                    (mTargetSensor != null && event.sensor.getType() == mTargetSensor.getSensorType())) {

                float[] values = event.values;

            }

        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Each time the screen turns on, sleep is scheduled five seconds later, so the AOD test keeps
     * returning to the sleeping, always-on display state.
     */
    private BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "mScreenReceiver action = " + action);
            if (action.equals(SCREEN_ON)) {
                mHandler.sendEmptyMessageDelayed(MSG_SLEEP, FIVE_SECONDS);
            }
        }
    };


}
