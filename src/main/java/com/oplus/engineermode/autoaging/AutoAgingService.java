/*
 * Runs a long hardware aging session and shows its live results in a full-screen overlay window.
 * onCreate turns aging mode on, keeps the screen awake and starts a background handler thread for
 * the test work, plus a main-thread handler that redraws the overlay. onStartCommand with the plus
 * aging mode, and bound clients calling the public start and stop methods, begin or end the
 * individual tests. Receivers, listeners and the background handler each write their own status
 * string, and the UI handler reads them all once per second. Exit runs through the overlay's quit
 * button or onDestroy, which stops every test and undoes the device settings.
 */
package com.oplus.engineermode.autoaging;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.fingerprint.OplusFingerprintManager;
import android.location.Location;
import android.location.LocationListener;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Debug;
import android.os.FileUtils;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineermode.R;
import com.oplus.engineermode.audio.base.Mic;
import com.oplus.engineermode.autotest.ParserFactory;
import com.oplus.engineermode.bluetooth.base.BluetoothAdapterImpl;
import com.oplus.engineermode.charge.base.ChargeModule;
import com.oplus.engineermode.utils.EngineerEnvironment;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.core.sdk.utils.ScreenRotationSwitch;
import com.oplus.engineermode.fingerprint.base.FingerprintHelper;
import com.oplus.engineermode.gps.base.LocationManagerImpl;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.touchpanel.sdk.utils.OplusTouchHelper;
import com.oplus.engineermode.touchscreen.base.CommonTpAutoTest;
import com.oplus.engineermode.util.AgingModeSwitch;
import com.oplus.engineermode.util.ProjectFeatureOptions;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Locale;

public class AutoAgingService extends  Service {
    private static final String TAG = "AutoAgingService";
    private static final String TAG_TP_DELTA = "TP_DELTA";
    /**
     * Message code handled only by mUiHandler on the main thread; the codes from 99 upward belong
     * to InnerHandler, so the two handlers keep separate queues.
     */
    private static final int MSG_REFRESH_UI = 999;
    /**
     * Values of mSpecialCount modulo REFRESH_LAYOUT_POSITION_DELAY_SECONDS at which the overlay
     * content is moved to the top, centre or bottom. With one refresh per second and a period of
     * 30, the content moves every 10 seconds and the whole cycle takes 30 seconds.
     */
    private static final int REFRESH_LAYOUT_TOP = 0;
    private static final int REFRESH_LAYOUT_CENTER = 10;
    private static final int REFRESH_LAYOUT_BOTTOM = 20;
    private static final int REFRESH_LAYOUT_POSITION_DELAY_SECONDS = 30;
    private static final String NEW_LINE = "\n";
    private static final int MESSAGE_TEXTVIEW_TEXT_SIZE = 14;
    private static final int MESSAGE_BUTTON_TEXT_SIZE = 20;

    private static final int STAY_OFFHOOK_TIME = 15000;
    private static final int START_CALL_TEST = 99;
    private static final int START_WIFI_SCAN = 104;
    private static final int START_BLUETOOTH_SCAN = 105;
    /**
     * Delay before the next Wi-Fi or Bluetooth scan is started once the previous one has reported
     * its end.
     */
    private static final int WCN_SCAN_DELAY = 5000;
    private static final int START_FINGERPRINT_AUTO_TEST = 106;
    private static final int FINGERPRINT_AUTO_TEST_WAIT = 10000;
    private static final int START_GPS_UPDATE_LOCATION = 107;
    private static final int START_GPS_AGING = 108;
    private static final int START_TOUCHSCREEN_AUTO_TEST = 110;
    private static final int MY_PID = android.os.Process.myPid();
    /**
     * Directory with one entry per open file descriptor of this process, so the size of its
     * listing is the current descriptor count.
     */
    private static final String FD_INFO_PATH = "/proc/" + MY_PID + "/fd";
    private static final int MAX_FD_COUNT = 1024;
    /**
     * Static, so at most one heap dump is taken per process while it succeeds; it is only reset
     * when the dump thread throws, which allows a new attempt on a later check.
     */
    private static boolean mHprofedOrHprofing = false;
    private static final String FD_LEAK_LOG_ROOT_PATH = "engineermode_fd_leak";

    private static final int GPS_MIN_UPDATE_TIME = 100;
    private static final int GPS_MIN_UPDATE_DISTANCE = 0;
    private static final int GPS_AGING_TIMEOUT = 109;
    private static final int ONE_SECOND_MILLIS = 1000;
    private static final int TARGET_BATTERY_LEVEL = 70;

    private static final int PHONE_STATE_DIALLING = 100;
    private static final int PHONE_STATE_OFFHOOK = 101;
    private static final int PHONE_STATE_IDLE = 102;
    private static final int START_AGING = 103;

    private static final int DIAL_NUMBER_DELAY = 2000; // 2s

    /**
     * Returned from onBind so that clients in the same process can reach this service object
     * directly through getService().
     */
    private IBinder mLocalBinder = new LocalBinder();
    private LinearLayout mInnerLayout = null;
    private TextView mShowTextView;
    private WindowManager mWindowManager = null;
    private ExitCallBack mExitCallBack = null;
    private ExitCallBack mParentExitCallBack = null;
    /**
     * Free text supplied by a bound client through updateOutSideInfo and shown on the overlay
     * below the battery line.
     */
    private String mOutSideInfo = null;
    private String mBluetoothInfo = null;
    private String mWifiInfo = null;
    private String mGpsInfo = null;
    private String mLightSensorInfo = null;
    private String mProximitySensorInfo = null;
    private String mGsensorInfo = null;
    private String mMsensorInfo = null;
    private String mGyroscopeInfo = null;
    private String mStepCounterInfo = null;
    private String mTouchScreenInfo = null;
    private String mBatteryInfo = null;
    /**
     * Runs on mHandlerThread, so scans, fingerprint and touch panel tests run off the main thread
     * and do not hold up the overlay refresh.
     */
    private InnerHandler mInnerHandler;

    private WifiManager mWifiManager = null;
    private LocationManagerImpl mLocationManager = null;
    private MyLocationListener mLocationListener = null;
    private int mBluetoothScanTimes = 0;
    private int mWifiScanTimes = 0;
    private boolean mWifiAging = false;
    private boolean mBluetoothAging = false;
    private int mTouchPanelAutoTestCount = 0;
    private boolean mTouchScreenAutoTestEnabled = false;
    private boolean mSensorAging = false;
    private SensorManager mSensorManager = null;
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakelock;
    /**
     * Guards registerBatteryChangedListener and unregisterBatteryChangedListener so the charge
     * module is set up and torn down once per pairing, even when onStartCommand repeats.
     */
    private boolean mBatteryChangedReceiverRegisted = false;
    private OplusFingerprintManager mOplusFingerprintManager = null;
    private String mFingerprintInfo = null;
    private int mFingerprintAutoTestPassCount = 0;
    private int mFingerprintAutoTestFailCount = 0;
    private HandlerThread mHandlerThread;
    private Handler mUiHandler;
    /**
     * Counts overlay refreshes; it drives both the content position cycle and the timing of the
     * descriptor leak check.
     */
    private int mSpecialCount = 0;
    private boolean mGpsAging = false;
    private MediaPlayer mMediaPlayer = null;
    private ChargeModule mChargeModule;
    private AudioManager mAudioManager;
    /**
     * Music stream volume saved before it is raised to the maximum; -1 marks that nothing has been
     * saved yet.
     */
    private int mStreaMVolume = -1;
    private AutoAgingParser mAutoAgingParser;
    private boolean mNeedAgingMic = false;
    private boolean mNeedAgingWifi = false;
    private Mic mMic;

    /**
     * Binding shows the overlay and starts the once-per-second refresh loop. The hasMessages check
     * keeps a second loop from starting when START_AGING or startAgingSensor has already queued
     * one.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        addView();
        if (!mUiHandler.hasMessages(MSG_REFRESH_UI)) {
            mUiHandler.sendEmptyMessageDelayed(MSG_REFRESH_UI, ONE_SECOND_MILLIS);
        }
        return mLocalBinder;
    }

    /**
     * Builds the overlay once: a status text view above a quit button, added straight to the
     * window manager as a full-screen, translucent window that does not take focus. If the add
     * throws, mInnerLayout goes back to null, so the next call tries again.
     */
    private void addView() {
        if (mInnerLayout == null) {
            Log.i(TAG, "addView");
            mInnerLayout = new LinearLayout(this);
            mShowTextView = new TextView(this);
            Button button = new Button(this);
            button.setText("Click Here To Quit");
            button.setTextSize(MESSAGE_BUTTON_TEXT_SIZE);
            button.setTextColor(getResources().getColor(R.color.text_color_default, null));
            button.setGravity(Gravity.CENTER);
            // The quit action runs on touch, not on click, so every touch event on the button,
            // down included, goes through this whole exit path, and returning true consumes it.
            button.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Log.d(TAG, "onTouch()");
                    // Touch panel delta logging runs on its own thread so that reading the debug
                    // info does not block the main thread while the overlay closes.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            logTpDeltaData();
                        }
                    }).start();
                    stopMedia();
                    removeView();
                    // With no callback registered nothing else would end the session, so the
                    // service stops itself; when a callback exists, that owner decides.
                    if (mExitCallBack == null && mParentExitCallBack == null) {
                        Log.i(TAG, "stop self");
                        stopSelf();
                    }
                    // Each callback is called once and then cleared, so a second touch before the
                    // window is gone cannot trigger a second exit.
                    if (mExitCallBack != null) {
                        mExitCallBack.exit();
                        mExitCallBack = null;
                    }
                    if (mParentExitCallBack != null) {
                        mParentExitCallBack.exit();
                        mParentExitCallBack = null;
                    }
                    return true;
                }
            });
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            mShowTextView.setText("Show Message Here");
            mShowTextView.setTextSize(MESSAGE_TEXTVIEW_TEXT_SIZE);
            mShowTextView.setTextColor(getResources().getColor(R.color.text_color_default, null));
            mInnerLayout.setOrientation(LinearLayout.VERTICAL);
            mInnerLayout.setGravity(Gravity.CENTER);
            mInnerLayout.addView(mShowTextView, layoutParams);
            mInnerLayout.addView(button, layoutParams);

            // The window fills the screen; FLAG_NOT_FOCUSABLE together with FLAG_NOT_TOUCH_MODAL
            // lets touches outside the view reach the windows below and keeps key input away from
            // the overlay.
            WindowManager.LayoutParams viewLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    2021,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            viewLayoutParams.setTitle("ENG_AUTO_AGING_VIEW");

            try {
                mWindowManager.addView(mInnerLayout, viewLayoutParams);
            } catch (Exception e) {
                Log.e(TAG, "addView failed!", e);
                mInnerLayout = null;
            }
        }
    }

    /**
     * Removes the overlay only if it is attached. If it exists but is not attached, the reference
     * is kept, so a later addView leaves it as it is; after any exception the reference is
     * dropped.
     */
    private void removeView() {
        if (mInnerLayout != null) {
            Log.i(TAG, "removeView");
            try {
                if (mInnerLayout.isAttachedToWindow()) {
                    mWindowManager.removeView(mInnerLayout);
                    mInnerLayout = null;
                }
            } catch (Exception e) {
                Log.e(TAG, "dismissDialog failed!", e);
                mInnerLayout = null;
            }
        }
    }

    /**
     * Counts this process's open descriptors against MAX_FD_COUNT. Above 973 (1024 × 0.95 = 972.8,
     * rounded) it logs the descriptor list one entry per line. Above 993 (1024 × 0.97 = 993.28) it
     * also starts a one-time heap dump in the background.
     */
    private void fdLeakCheck() {
        final String[] fdInfo = new File(FD_INFO_PATH).list();
        if (fdInfo == null) {
            Log.w(TAG, "Fd leak check, can not list " + FD_INFO_PATH);
            return;
        }
        final int fdCount = fdInfo.length;
        if (fdCount > Math.round(MAX_FD_COUNT * 0.95f)) {
            Log.i(TAG, Arrays.toString(fdInfo).replace(",", NEW_LINE));
        }
        // The flag is set before the thread starts, so ticks that arrive while the dump is still
        // running cannot start a second dump.
        if (!mHprofedOrHprofing && fdCount > Math.round(MAX_FD_COUNT * 0.97f)) {
            mHprofedOrHprofing = true;
            new Thread() {
                @Override
                public void run() {
                    Log.w(TAG, "Fd leak, try to capture Hprof !");

                    // Dump files go into the aging external files folder, named after the process
                    // id, so each process run writes its own .txt and .hprof pair.
                    File rootFile = new File(EngineerEnvironment.getExternalFilesDir("aging"),
                            FD_LEAK_LOG_ROOT_PATH);
                    if (!rootFile.exists()) {
                        rootFile.mkdirs();
                    }

                    String fdInfoLogPath = new File(rootFile, MY_PID + "_ENGINEERMODE_FD_LEAK" + ".txt")
                            .getAbsolutePath();
                    String hprofFilePath = new File(rootFile, MY_PID + "_ENGINEERMODE_FD_LEAK" + ".hprof")
                            .getAbsolutePath();
                    // The listing is taken again on the dump thread, so the saved text file
                    // reflects the descriptors open at dump time, not those seen at the check.
                    final String fdInfo[] = new File(FD_INFO_PATH).list();

                    try {
                        FileUtils.stringToFile(fdInfoLogPath, Arrays.toString(fdInfo).replace(",", NEW_LINE));
                        Debug.dumpHprofData(hprofFilePath);
                        // The thread waits eight seconds after the dump before it ends; the flag
                        // stays set, so no further dump follows once this one succeeds.
                        SystemClock.sleep(8000);
                    } catch (Exception e) {
                        mHprofedOrHprofing = false;
                        Log.w(TAG, "Fd leak, try to capture Hprof happen exception!", e);
                    }
                }
            }.start();
        }
    }

    /**
     * The order matters: the handler thread and both handlers must exist before the parser's Wi-Fi
     * and mic work is posted, and before onStartCommand or onBind can send messages to them.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate()");
        AgingModeSwitch.switchAgingMode(true);
        ScreenRotationSwitch.switchOffScreenRotation(this);
        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A full wake lock that also wakes the screen when acquired keeps the display on for the
        // whole session; it is held until onDestroy releases it.
        mWakelock = mPowerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |
                PowerManager.ON_AFTER_RELEASE | PowerManager.FULL_WAKE_LOCK, TAG);
        mWakelock.acquire();
        mHandlerThread = new HandlerThread("AgingServerThread");
        mHandlerThread.start();
        mInnerHandler = new InnerHandler(mHandlerThread.getLooper());
        // Refresh loop on the main thread. Each tick joins every non-null status string in a fixed
        // order, moves the content every 10 ticks, runs the leak check once per 30 ticks and
        // queues the next tick one second later.
        mUiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_REFRESH_UI: {
                        if (mShowTextView != null) {
                            StringBuilder showText = new StringBuilder();
                            if (mBatteryInfo != null) {
                                showText.append(mBatteryInfo);
                                showText.append(NEW_LINE);
                            }
                            if (mOutSideInfo != null) {
                                showText.append(mOutSideInfo);
                                showText.append(NEW_LINE);
                            }
                            if (mWifiInfo != null) {
                                showText.append(mWifiInfo);
                                showText.append(NEW_LINE);
                            }
                            if (mBluetoothInfo != null) {
                                showText.append(mBluetoothInfo);
                                showText.append(NEW_LINE);
                            }
                            if (mGpsInfo != null) {
                                showText.append(mGpsInfo);
                                showText.append(NEW_LINE);
                            }
                            if (mProximitySensorInfo != null) {
                                showText.append(mProximitySensorInfo);
                                showText.append(NEW_LINE);
                            }
                            if (mLightSensorInfo != null) {
                                showText.append(mLightSensorInfo);
                                showText.append(NEW_LINE);
                            }
                            if (mGsensorInfo != null) {
                                showText.append(mGsensorInfo);
                                showText.append(NEW_LINE);
                            }
                            if (mMsensorInfo != null) {
                                showText.append(mMsensorInfo);
                                showText.append(NEW_LINE);
                            }
                            if (mGyroscopeInfo != null) {
                                showText.append(mGyroscopeInfo);
                                showText.append(NEW_LINE);
                            }
                            if (mStepCounterInfo != null) {
                                showText.append(mStepCounterInfo);
                                showText.append(NEW_LINE);
                            }
                            if (mFingerprintInfo != null) {
                                showText.append(mFingerprintInfo);
                                showText.append(NEW_LINE);
                            }
                            // The touch panel line is shown only while that test is enabled, so an
                            // old result stays hidden after stopTouchScreenAutoTest.
                            if (mTouchScreenAutoTestEnabled == true && mTouchScreenInfo != null) {
                                showText.append(mTouchScreenInfo);
                                showText.append(NEW_LINE);
                            }
                            // The mic line reads the current maximum amplitude on each tick, so it
                            // shows only while a mic from startAgingMic exists.
                            if (mMic != null) {
                                final String soundState = getString(R.string.sound_now);
                                showText.append(String.format(Locale.US, "%s %d", soundState, mMic.getMaxAmplitude()));
                                showText.append(NEW_LINE);
                            }
                            mShowTextView.setText(showText.toString().trim());
                            // Counts between the three listed values fall through with no change,
                            // so the content keeps its last position. For example, ticks 0 to 9
                            // keep TOP, and at tick 10 it switches to CENTER.
                            switch (mSpecialCount % REFRESH_LAYOUT_POSITION_DELAY_SECONDS) {
                                case REFRESH_LAYOUT_TOP:
                                    if (mInnerLayout != null) {
                                        mInnerLayout.setGravity(Gravity.TOP);
                                    }
                                    break;
                                case REFRESH_LAYOUT_CENTER:
                                    if (mInnerLayout != null) {
                                        mInnerLayout.setGravity(Gravity.CENTER);
                                    }
                                    break;
                                case REFRESH_LAYOUT_BOTTOM:
                                    if (mInnerLayout != null) {
                                        mInnerLayout.setGravity(Gravity.BOTTOM);
                                    }
                                    break;
                            }
                            // The count rises only while the text view exists, so before the first
                            // addView the position cycle and the leak check stay at count 0.
                            mSpecialCount++;
                        }
                        // The check runs after the increment, so it fires on the tick whose count
                        // goes from 9 to 10 (then from 39 to 40, and so on), that is, once every
                        // 30 refreshes.
                        if (mSpecialCount % REFRESH_LAYOUT_POSITION_DELAY_SECONDS == REFRESH_LAYOUT_CENTER) {
                            fdLeakCheck();
                        }
                        // Only re-queues when no tick is pending, so extra starts from onBind or
                        // startAgingSensor do not double the refresh rate.
                        if (!mUiHandler.hasMessages(MSG_REFRESH_UI)) {
                            mUiHandler.sendEmptyMessageDelayed(MSG_REFRESH_UI, ONE_SECOND_MILLIS);
                        }
                    }
                    break;
                }
            }
        };
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The parser's flags decide which of the Wi-Fi and mic tests start at creation, whatever
        // the start intent holds; both are posted to the background thread.
        mAutoAgingParser = (AutoAgingParser) (ParserFactory.getInstance().getAutoagingParser(this));
        mNeedAgingMic = mAutoAgingParser.isAgingMicEnabled();
        mNeedAgingWifi = mAutoAgingParser.isAgingWifiEnabled();
        if (mNeedAgingWifi) {
            mInnerHandler.post(new Runnable() {
                @Override
                public void run() {
                    enableWifiScan();
                }
            });
        }
        if (mNeedAgingMic) {
            mInnerHandler.post(new Runnable() {
                @Override
                public void run() {
                    startAgingMic();
                }
            });
        }
    }

    /**
     * Writes the touch panel debug delta info under its own log tag; it is called from a
     * short-lived thread when the quit button is touched.
     */
    private void logTpDeltaData() {
        Log.d(TAG_TP_DELTA, OplusTouchHelper.getDebugDeltaInfo());
    }

    /**
     * Teardown runs in reverse of setup: the tests and their pending messages stop first, then the
     * overlay, the wake lock, charge control and aging mode. quitSafely lets messages already due
     * run before the thread ends, and the exit broadcast goes only to receivers that hold the
     * given permission.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        stopAgingSensor();
        stopAgingWcn();
        stopAgingFingerprint();
        // Pending refresh and touch panel messages are removed so that neither runs against a
        // service that is being destroyed.
        mUiHandler.removeMessages(MSG_REFRESH_UI);
        mInnerHandler.removeMessages(START_TOUCHSCREEN_AUTO_TEST);
        stopMedia();
        stopAgingMic();
        removeView();
        if (mWakelock != null && mWakelock.isHeld()) {
            mWakelock.release();
        }
        unregisterBatteryChangedListener();
        AgingModeSwitch.switchAgingMode(false);
        if (mHandlerThread != null) {
            Log.i(TAG, "mHandlerThread quit");
            mHandlerThread.quitSafely();
        }
        ScreenRotationSwitch.switchOnScreenRotation(this);
        sendBroadcast(new Intent("com.oplus.engineermode.agingtest.exittest"), "oplus.permission.OPLUS_COMPONENT_SAFE");
        super.onDestroy();
    }

    /**
     * Only an intent whose aging_mode extra is plus_aging_mode starts the sensor and fingerprint
     * tests, one second later, and turns on charge control. START_NOT_STICKY means the system does
     * not recreate the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int starid) {
        Log.d(TAG, "onStartCommand");
        if (intent != null) {
            String aginMode = intent.getStringExtra("aging_mode");
            if ("plus_aging_mode".equals(aginMode)) {
                mInnerHandler.sendEmptyMessageDelayed(START_AGING, ONE_SECOND_MILLIS);
                registerBatteryChangedListener();
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * getService hands out the service itself, so the binder only works for clients in this
     * process.
     */
    public class LocalBinder extends Binder {
        public AutoAgingService getService() {
            return AutoAgingService.this;
        }
    }

    /**
     * Every case runs on the aging thread; each one either does its work once or sets up the next
     * run through a receiver or its own re-posting.
     */
    private class InnerHandler extends Handler {
        public InnerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "receive msg:" + msg.what);
            switch (msg.what) {
                // A scan started here ends with a scan-results broadcast, which queues the next
                // scan five seconds later, so Wi-Fi scans repeat for as long as the receiver is
                // registered.
                case START_WIFI_SCAN:
                    if (mWifiManager != null) {
                        mWifiManager.startScan();
                    }
                    break;
                // The matching discovery-finished broadcast queues the next discovery, which forms
                // the same five-second loop as for Wi-Fi.
                case START_BLUETOOTH_SCAN:
                    if (BluetoothAdapterImpl.isBluetoothAdapterAvailable()) {
                        BluetoothAdapterImpl.startDiscovery(getApplicationContext());
                    }
                    break;
                case START_FINGERPRINT_AUTO_TEST:
                    fingerprintAutoTest();
                    break;
                // Starts the sensor and fingerprint tests (the fingerprint test only on projects
                // that support it) and makes sure the overlay refresh loop is running.
                case START_AGING:
                    startAgingSensor();
                    if (ProjectFeatureOptions.FINGERPRINT_SUPPORTED) {
                        startAgingFingerprint();
                    }
                    if (!mUiHandler.hasMessages(MSG_REFRESH_UI)) {
                        mUiHandler.sendEmptyMessageDelayed(MSG_REFRESH_UI, ONE_SECOND_MILLIS);
                    }
                    break;
                // This case only re-queues itself every five seconds while no copy is pending;
                // stopAgingGps removes it.
                case START_GPS_UPDATE_LOCATION:
                    if (!mInnerHandler.hasMessages(START_GPS_UPDATE_LOCATION)) {
                        mInnerHandler.sendEmptyMessageDelayed(START_GPS_UPDATE_LOCATION, WCN_SCAN_DELAY);
                    }
                    break;
                // Runs one baseline pass and does not re-queue itself, so each
                // startTouchScreenAutoTest call gives exactly one more pass. The count is kept
                // across stop and start, so the second pass reads "TouchPanelAutoTest test 2
                // times".
                case START_TOUCHSCREEN_AUTO_TEST:
                    CommonTpAutoTest.baselineTestForAging(0);
                    mTouchPanelAutoTestCount++;
                    String touchPanelAutoTestInfo = String.format(Locale.US, "TouchPanelAutoTest test %d times", mTouchPanelAutoTestCount);
                    mTouchScreenInfo = touchPanelAutoTestInfo + "";
                    break;
            }
        }
    }

    /**
     * Called once, from the quit button path, and then dropped; a client that needs to be told
     * again must register again.
     */
    public interface ExitCallBack {
        public void exit();
    }

    /**
     * Replaces any earlier callback without notice; the who argument is only logged.
     */
    public void setExitCallBack(String who, ExitCallBack cb) {
        Log.i(TAG, "setExitCallBack who : " + who + ", cb = " + cb);
        mExitCallBack = cb;
    }

    /**
     * Clears only if the given callback is the one still stored, so a client cannot remove a
     * callback set later by another client.
     */
    public void clearExitCallBack(String who, ExitCallBack cb) {
        if (mExitCallBack == cb) {
            Log.i(TAG, "clearExitCallBack who : " + who + ", cb = " + cb);
            mExitCallBack = null;
        }
    }

    /**
     * Separate slot from mExitCallBack, so a parent and a child client can both be told on exit.
     */
    public void setParentExitCallBack(ExitCallBack cb) {
        Log.i(TAG, "setParentExitCallBack cb = " + cb);
        mParentExitCallBack = cb;
    }

    /**
     * Starts the fingerprint loop at once; fingerprintAutoTest then re-queues itself every ten
     * seconds. The hasMessages check keeps repeated starts from running two loops.
     */
    public void startAgingFingerprint() {
        if (!mInnerHandler.hasMessages(START_FINGERPRINT_AUTO_TEST)) {
            mInnerHandler.sendEmptyMessage(START_FINGERPRINT_AUTO_TEST);
        }
    }

    /**
     * Registers one listener for up to six sensors at the normal rate, once per session because of
     * mSensorAging. It also starts the overlay refresh, so sensor values appear even without
     * onBind having started it.
     */
    public void startAgingSensor() {
        Log.i(TAG, "startAgingSensor");
        if (mSensorManager == null) {
            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        }
        if (mSensorManager == null) {
            Log.e(TAG, "mSensorManager == null, sensor is unavailble");
            return;
        }
        if (mSensorAging == false) {
            mSensorAging = true;
            final Sensor proximitySensor = mSensorManager
                    .getDefaultSensor(Sensor.TYPE_PROXIMITY);
            // This lookup fetches the light sensor, despite the variable's name, so light readings
            // reach the light branch of the listener.
            final Sensor accelerometerSensor = mSensorManager
                    .getDefaultSensor(Sensor.TYPE_LIGHT);
            final Sensor magneticSensor = mSensorManager
                    .getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            final Sensor gsensor = mSensorManager
                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            final Sensor gyroscopeSensor = mSensorManager
                    .getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            final Sensor stepCounterSensor = mSensorManager
                    .getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            mSensorManager.registerListener(mSensorEventListener, proximitySensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
            mSensorManager.registerListener(mSensorEventListener, accelerometerSensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
            mSensorManager.registerListener(mSensorEventListener, magneticSensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
            mSensorManager.registerListener(mSensorEventListener, gsensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
            // Gyroscope and step counter are registered only when the feature options report them;
            // otherwise their status lines stay null and do not appear on the overlay.
            if (SensorFeatureOptions.isGyroscopeSensorSupport()) {
                mSensorManager.registerListener(mSensorEventListener, gyroscopeSensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
            // A step counter reported as virtual is left out, so only a physical one is aged.
            if (SensorFeatureOptions.isStepCounterSensorSupport()
                    && !SensorFeatureOptions.isVirtualStepCounterSensor()) {
                mSensorManager.registerListener(mSensorEventListener, stepCounterSensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
        if (!mUiHandler.hasMessages(MSG_REFRESH_UI)) {
            mUiHandler.sendEmptyMessageDelayed(MSG_REFRESH_UI, ONE_SECOND_MILLIS);
        }
    }

    /**
     * Resets the displayed result and schedules one pass after ONE_SECOND_MILLIS ms unless one is
     * already queued.
     */
    public void startTouchScreenAutoTest() {
        Log.i(TAG, "startTouchScreenAutoTest");
        mTouchScreenAutoTestEnabled = true;
        mTouchScreenInfo = null;
        if (!mInnerHandler.hasMessages(START_TOUCHSCREEN_AUTO_TEST)) {
            mInnerHandler.sendEmptyMessageDelayed(START_TOUCHSCREEN_AUTO_TEST, ONE_SECOND_MILLIS);
        }
    }

    /**
     * Dropping the manager makes the next fingerprintAutoTest create a fresh one; removing the
     * queued message ends the ten-second loop unless a test is running right now, which would
     * queue the next one.
     */
    public void stopAgingFingerprint() {
        mOplusFingerprintManager = null;
        mInnerHandler.removeMessages(START_FINGERPRINT_AUTO_TEST);
    }

    /**
     * Removes location updates only when mGpsAging is set; the pending location message and the
     * status line are cleared in every case, so the GPS line leaves the overlay.
     */
    public void stopAgingGps() {
        Log.i(TAG, "stopAgingGps");
        if (mGpsAging) {
            try {
                if (mLocationListener != null) {
                    mLocationManager.removeUpdates(mLocationListener);
                }
            } catch (IllegalArgumentException ex) {
                Log.i(TAG, ex.getMessage());
            }
            mGpsAging = false;
        }
        mInnerHandler.removeMessages(START_GPS_UPDATE_LOCATION);
        mGpsInfo = null;
    }

    /**
     * Without a sensor manager there is nothing to stop, because startAgingSensor registers
     * nothing in that case either.
     */
    public void stopAgingSensor() {
        Log.i(TAG, "stopAgingSensor");
        if (mSensorManager == null) {
            Log.e(TAG, "mSensorManager == null, sensor is unavailble");
            return;
        }
        if (mSensorAging) {
            // One call unregisters the shared listener from every sensor it was registered for.
            mSensorManager.unregisterListener(mSensorEventListener);
            mSensorAging = false;
        }
    }

    /**
     * Stops Wi-Fi, Bluetooth and GPS in one call; each part checks its own flag, so calling this
     * when a part never started does nothing for that part.
     */
    public void stopAgingWcn() {
        Log.i(TAG, "stopAgingWcn");
        disableWifiScan();
        disableBluetoothScan();
        stopAgingGps();
    }

    /**
     * Clearing the flag also hides the last result on the next refresh; the pass count is kept for
     * a later start.
     */
    public void stopTouchScreenAutoTest() {
        Log.i(TAG, "stopTouchScreenAutoTest");
        mTouchScreenAutoTestEnabled = false;
        if (mInnerHandler.hasMessages(START_TOUCHSCREEN_AUTO_TEST)) {
            mInnerHandler.removeMessages(START_TOUCHSCREEN_AUTO_TEST);
        }
    }

    /**
     * Shown on the next refresh tick; passing null removes the line.
     */
    public void updateOutSideInfo(String outSideInfo) {
        mOutSideInfo = outSideInfo;
    }

    /**
     * Acts only while mBluetoothAging is set; it unregisters the receiver before switching
     * Bluetooth off, so the resulting state-off broadcast does not overwrite the cleared status.
     */
    private void disableBluetoothScan() {
        if (mBluetoothAging) {
            unregisterReceiver(mBluetoothStatusReceiver);
            mInnerHandler.removeMessages(START_BLUETOOTH_SCAN);
            if (BluetoothAdapterImpl.isBluetoothAdapterAvailable()) {
                if (BluetoothAdapterImpl.isEnabled()) {
                    BluetoothAdapterImpl.disable(getApplicationContext());
                }
            }
            mBluetoothInfo = null;
            mBluetoothAging = false;
        }
    }

    /**
     * Turning Wi-Fi off after the receiver is removed means the disabled state is not reported;
     * the status line is cleared instead.
     */
    private void disableWifiScan() {
        if (mWifiAging) {
            unregisterReceiver(mWifiStatusReceiver);
            mInnerHandler.removeMessages(START_WIFI_SCAN);
            mWifiManager.setWifiEnabled(false);
            mWifiInfo = null;
            mWifiAging = false;
        }
    }

    /**
     * Runs on the aging thread. The flag is set first, so a repeated call cannot register the
     * receiver twice. If Wi-Fi is already on, no enable broadcast may follow, so the scan loop
     * then starts only from a scan-results broadcast.
     */
    private void enableWifiScan() {
        if (!mWifiAging) {
            mWifiAging = true;
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            registerReceiver(mWifiStatusReceiver, intentFilter);
            if (mWifiManager == null) {
                mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            }
            // When Wi-Fi is off, enabling it leads to the enabled broadcast, whose handler starts
            // the first scan and so starts the loop.
            if (!mWifiManager.isWifiEnabled()) {
                mWifiManager.setWifiEnabled(true);
                mWifiInfo = "Wifi in enabling";
            } else {
                mWifiInfo = "Wifi in enabled";
            }
        }
    }

    /**
     * Registered in enableWifiScan and unregistered in disableWifiScan; it drives the scan loop
     * and writes mWifiInfo.
     */
    private BroadcastReceiver mWifiStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.i(TAG, "onReceive : " + action);
            if (action == null) {
                return;
            }
            if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // Any state other than enabled or disabled, including the UNKNOWN default, leaves
                // the status unchanged.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_ENABLED:
                        Log.i(TAG, "wifi state enabled");
                        mWifiManager.startScan();
                        mWifiInfo = "Wifi is enabled";
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                        Log.i(TAG, "wifi state disabled");
                        mWifiInfo = "Wifi is disabled";
                        break;
                }
            } else if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                // Each scan result raises the count. For example, the third result shows "Wifi
                // scan 3 times" and queues the next scan five seconds later, unless one is already
                // queued.
                mWifiScanTimes++;
                mWifiInfo = String.format(Locale.US, "Wifi scan %d times", mWifiScanTimes);
                if (!mInnerHandler.hasMessages(START_WIFI_SCAN)) {
                    mInnerHandler.sendEmptyMessageDelayed(START_WIFI_SCAN, WCN_SCAN_DELAY);
                }
            }
        }
    };
    /**
     * Runs one engineering-info request with selector 3 on the aging thread. A return of 0 counts
     * as a pass and anything else as a fail, then the request is cancelled and the next run is
     * queued ten seconds later.
     */
    private void fingerprintAutoTest() {
        if (mOplusFingerprintManager == null) {
            mOplusFingerprintManager = new OplusFingerprintManager(getBaseContext());
        }
        if (mOplusFingerprintManager == null) {
            Log.d(TAG, "mOplusFingerprintManager == null, fingerprint is not available");
        } else {
            // The proxy handler only logs the method it is given and returns null; the pass or
            // fail result comes from the return value alone.
            int result = FingerprintHelper.getEngineeringInfo(mOplusFingerprintManager, 3,
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws java.lang.Throwable {
                            Log.i(TAG, "method invoke : " + method.toString());
                            return null;
                        }
                    });
            if (result == 0) {
                mFingerprintAutoTestPassCount++;
            } else {
                mFingerprintAutoTestFailCount++;
            }
            FingerprintHelper.cancelGetEngineeringInfo(mOplusFingerprintManager, 3);
            // Both totals are shown together. For example, 4 passes and 1 failure read
            // "Fingerprint autotest pass 4 times, fail 1 times".
            mFingerprintInfo = String.format(Locale.US, "Fingerprint autotest pass %d times, fail %d times",
                    mFingerprintAutoTestPassCount, mFingerprintAutoTestFailCount);
        }
        // Re-queues even when no manager was available, so the loop keeps going until
        // stopAgingFingerprint removes the message.
        if (!mInnerHandler.hasMessages(START_FINGERPRINT_AUTO_TEST)) {
            mInnerHandler.sendEmptyMessageDelayed(START_FINGERPRINT_AUTO_TEST, FINGERPRINT_AUTO_TEST_WAIT);
        }
    }

    /**
     * Bluetooth counterpart of the Wi-Fi receiver: a finished discovery is counted and the next
     * one is queued, and the adapter turning on starts the first discovery.
     */
    private BroadcastReceiver mBluetoothStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.i(TAG, "onReceive : " + action);
            if (action == null) {
                return;
            }
            if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                // For example, after the second finished discovery the overlay shows "Bluetooth
                // scan 2 times".
                mBluetoothScanTimes++;
                mBluetoothInfo = String.format(Locale.US, "Bluetooth scan %d times", mBluetoothScanTimes);
                if (!mInnerHandler.hasMessages(START_BLUETOOTH_SCAN)) {
                    mInnerHandler.sendEmptyMessageDelayed(START_BLUETOOTH_SCAN, WCN_SCAN_DELAY);
                }
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                Log.i(TAG, "state = " + state);
                // Discovery starts straight from the receiver on the adapter turning on, without
                // the five-second delay used between later scans.
                if (BluetoothAdapter.STATE_ON == state) {
                    BluetoothAdapterImpl.startDiscovery(getApplicationContext());
                } else if (BluetoothAdapter.STATE_OFF == state) {
                    mBluetoothInfo = "Bluetooth is disabled";
                }
            }
        }
    };

    /**
     * Only onLocationChanged changes state; the provider and status callbacks just log.
     */
    private class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            Log.i(TAG, "onLocationChanged");
            // Shows accuracy to one decimal and latitude to four, for example "GPS Accuracy 3.5,
            // Latitude 22.5431"; longitude is not shown.
            mGpsInfo = String.format(Locale.US, "GPS Accuracy %.1f, Latitude %.4f",
                    location.getAccuracy(), location.getLatitude());
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.d(TAG, "onProviderDisabled");
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.d(TAG, "onProviderEnabled");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d(TAG, "onStatusChanged status = " + status);
        }
    }

    /**
     * One listener serves every registered sensor and routes by sensor type. Each branch
     * overwrites its own status string, so the overlay shows only the latest reading.
     */
    private SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            int sendorType = event.sensor.getType();
            if (Sensor.TYPE_PROXIMITY == sendorType) {
                // Proximity events may carry one or two values; a second value is shown as the
                // mean, for example "Prox distance 5.0, mean 4.8", otherwise only the distance is
                // shown.
                if (event.values.length > 1) {
                    mProximitySensorInfo = String.format(Locale.US, "Prox distance %.1f, mean %.1f",
                            event.values[0], event.values[1]);
                } else {
                    mProximitySensorInfo = String.format(Locale.US, "Prox distance %.1f", event.values[0]);
                }
            } else if (Sensor.TYPE_LIGHT == sendorType) {
                mLightSensorInfo = "LightSensor lux " + event.values[0];
            } else if (Sensor.TYPE_MAGNETIC_FIELD == sendorType) {
                // Magnetic, accelerometer and gyroscope branches each read three values and print
                // them to four decimals, for example "Gsensor 0.0123,9.8066,0.1500".
                mMsensorInfo = String.format(Locale.US, "Msensor %.4f,%.4f,%.4f",
                        event.values[0], event.values[1], event.values[2]);
            } else if (Sensor.TYPE_ACCELEROMETER == sendorType) {
                mGsensorInfo = String.format(Locale.US, "Gsensor %.4f,%.4f,%.4f",
                        event.values[0], event.values[1], event.values[2]);
            } else if (Sensor.TYPE_GYROSCOPE == sendorType) {
                mGyroscopeInfo = String.format(Locale.US, "Gyroscope %.4f,%.4f,%.4f",
                        event.values[0], event.values[1], event.values[2]);
            } else if (Sensor.TYPE_STEP_COUNTER == sendorType) {
                mStepCounterInfo = String.format(Locale.US, "StepCounter %.1f", event.values[0]);
            }
        }
    };

    /**
     * Turns on charge control with a foreground capacity target of 70; the flag makes repeated
     * plus-mode starts set it up only once.
     */
    private void registerBatteryChangedListener() {
        if (!mBatteryChangedReceiverRegisted) {
            mBatteryChangedReceiverRegisted = true;
            mChargeModule = ChargeModule.getInstance();
            mChargeModule.initialized();
            mChargeModule.setForegroundCapacityTarget(TARGET_BATTERY_LEVEL, false);
            mChargeModule.startChargingProcess();
        }
    }

    /**
     * Replaces the target with -1 and stops the charging process before uninitializing, the
     * reverse of the setup order; without a prior registration it does nothing.
     */
    private void unregisterBatteryChangedListener() {
        if (mBatteryChangedReceiverRegisted) {
            mChargeModule.setForegroundCapacityTarget(-1, false);
            mChargeModule.stopChargingProcess();
            mChargeModule.uninitialized();
            mBatteryChangedReceiverRegisted = false;
        }
    }

    /**
     * Plays the file on a loop at maximum music volume. A call while the player is already playing
     * is ignored, so a new file does not replace the current one until stopMedia has run. A
     * missing file only shows a toast.
     */
    public void playMultimedia(File file) {
        Log.d(TAG, file.getPath() + " " + file.exists());
        if (!file.exists()) {
            Toast.makeText(this, "file : " + file.getPath() + " not exist", Toast.LENGTH_LONG).show();
            return;
        }
        Log.d(TAG, "playMultimedia : file exist");
        // The player and its listeners are created once and reused until stopMedia releases it.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.d(TAG, "media player onError");
                    stopMedia();
                    // Returning false from the error listener lets MediaPlayer go on to its
                    // completion callback; by then stopMedia has already released and dropped the
                    // player.
                    return false;
                }
            });
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Log.d(TAG, "media player onPrepared");
                }
            });
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.d(TAG, "media player onCompletion");
                }
            });
        }
        try {
            if (!mMediaPlayer.isPlaying()) {
                // Volume is raised before reset so that the original level is saved by
                // setVolumeToMax before playback starts.
                setVolumeToMax();
                mMediaPlayer.reset();
                // prepare is synchronous, so the player is ready before looping and start are set;
                // any failure in these steps is only logged, and playback does not start.
                SystemClock.sleep(100);
                mMediaPlayer.setDataSource(file.getPath());
                mMediaPlayer.prepare();
                mMediaPlayer.setLooping(true);
                SystemClock.sleep(100);
                mMediaPlayer.setVolume(1, 1);
                mMediaPlayer.start();
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
    }

    public void stopMedia() {
        Log.d(TAG, "stopMedia");
        // The player is stopped if it was playing, then released and nulled; the next play then
        // creates a new one. Volume is restored in every case.
        if (mMediaPlayer != null) {
            try {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                mMediaPlayer.release();
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            } finally {
                mMediaPlayer = null;
            }
        }
        restoreVolume();
    }

    /**
     * Saves the original level only when none is saved, so repeated plays do not overwrite it with
     * the maximum. For example, a level of 7 with a maximum of 15 is set to 15 and later restored
     * to 7.
     */
    private void setVolumeToMax() {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        }
        if (mStreaMVolume == -1) {
            mStreaMVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
    }

    /**
     * Restores the saved level once and resets the marker, so calling stopMedia again leaves the
     * volume alone. mAudioManager is set whenever a level was saved.
     */
    private void restoreVolume() {
        if (mStreaMVolume != -1) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mStreaMVolume, 0);
            mStreaMVolume = -1;
        }
    }

    /**
     * Starts recording once per session; while mMic exists, the refresh loop shows its maximum
     * amplitude on every tick.
     */
    private void startAgingMic() {
        if (mMic == null) {
            mMic = new Mic();
            mMic.setCallback(new Mic.Callback() {
                @Override
                public void onRecordStart() {
                }

                @Override
                public void onRecordStop() {
                }

                @Override
                public void onRecordInfo(int info) {
                    Log.i(TAG, "onStorageError " + info);
                }

                @Override
                public void onRecordError() {
                    // On a record or storage error the mic is stopped but the object is kept, so
                    // the sound line stays on the overlay with whatever amplitude the stopped mic
                    // reports.
                    mMic.stop();
                }

                @Override
                public void onStorageError(int error) {
                    Log.i(TAG, "onStorageError " + error);
                    mMic.stop();
                }
            });
            mMic.start();
        }
    }

    /**
     * Stops and drops the mic, which also removes the sound line from the next overlay refresh.
     */
    private void stopAgingMic() {
        if (mMic != null) {
            mMic.stop();
            mMic = null;
        }
    }
}
