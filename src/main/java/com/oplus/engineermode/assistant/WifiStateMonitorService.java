/*
 * Turns Wi-Fi off or on from how the device is held, using a timed delay before each change.
 * onStartCommand reads the two delays and enables the orientation listener built in onCreate. Each
 * sensor event is sorted into an X, Y or Z orientation, which sets the direction flags and arms or
 * cancels the close or open alarm. Broadcasts carrying either alarm action reach the receiver,
 * which calls updateWifiState. That method compares the current flags with the Wi-Fi state and
 * posts a message to the main-thread handler, which calls WifiManager.
 */
package com.oplus.engineermode.assistant;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.oplus.engineermode.sensor.base.OrientationEventListener;
import com.oplus.engineermode.util.AlarmSendBroadcastUtil;
import com.oplus.engineermode.utils.Log;

public class WifiStateMonitorService extends Service {
    public static final String TAG = "WifiStateMonitorService";
    /**
     * Message codes handled by mHandler; updateWifiState removes both kinds before posting one.
     */
    public static final int MSG_ENABLE_WIFI = 1;
    public static final int MSG_DISABLE_WIFI = 2;
    /* Bounds of the axis carrying gravity */
    private static final float MAX_A = 8.0f;
    private static final float MAX_B = 11.0f;

    /* Bounds of the other axes */
    private static final float MIN_A = 2.0f;
    private static final float MIN_B = -2.0f;
    /* Bounds of the other axes for portrait */
    private static final float MAX_A_PORTRIT = 4.5f;

    private static final float MIN_A_PORTRIT = -4.5f;

    /**
     * Used both when arming and cancelling the alarms and in the receiver's filter, so the same
     * strings must be used on every side.
     */
    private static final String ACTION_OPEN_WIFI = "com.oplus.engineermode.action.OPEN_WIFI";
    private static final String ACTION_CLOSE_WIFI = "com.oplus.engineermode.action.CLOSE_WIFI";
    private Context mContext = null;
    private OrientationEventListener mOrientationListener = null;
    private WifiManager mWifiManager = null;
    private WifiConfiguration config = null;
    /**
     * Record the last orientation matched; at most one is true, and all stay false until the first
     * match. updateWifiState reads them when an alarm fires, not when it was armed.
     */
    private boolean mXDirection = false;
    private boolean mYDirection = false;
    private boolean mZDirection = false;
    private long mTime = 0;
    private long mYStartTimestamp = 0;
    private long mZStartTimestamp = 0;
    private long mYLastingTime = 0;
    private long mZLastingTime = 0;
    private boolean mYFlag = false;
    private boolean mZFlag = false;
    /**
     * Show whether a close or open alarm is armed, which keeps each orientation branch from arming
     * again on every sensor event.
     */
    private boolean mIsSetCloseWifiAlarm = false;
    private boolean mIsSetOpenWifiAlarm = false;
    /**
     * Delays passed to setAlarm, taken from the yTime and zTime extras in onStartCommand; they
     * stay 0 until a start intent supplies them.
     */
    private int mYTimeThreshold = 0;
    private int mZTimeThreshold = 0;
    private IntentFilter intentFilter = null;

    /**
     * Bound to the main looper, so the WifiManager calls run on the main thread whatever thread
     * posted the message.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage msg = " + msg.what);
            switch (msg.what) {
                case MSG_ENABLE_WIFI:
                    mWifiManager.setWifiEnabled(true);
                    break;
                case MSG_DISABLE_WIFI:
                    mWifiManager.setWifiEnabled(false);
                    break;
            }
        }

    };

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "service create");
        mContext = this;
        intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_CLOSE_WIFI);
        intentFilter.addAction(ACTION_OPEN_WIFI);
        // Only senders holding this permission can deliver to the receiver; with a null scheduler,
        // onReceive runs on the main thread.
        registerReceiver(mAlarmReceiver, intentFilter, "oplus.permission.engineermode.COMPONENT_SAFE", null);
        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // Built here but only enabled in onStartCommand, so events start after the delays are
        // read.
        mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int padding, float values[]) {

                // Example: (0.5, 9.6, 1.0) has 8 < |9.6| < 11 on y and |0.5| and |1.0| under 4.5,
                // so it matches the Y branch and arms the close alarm. The three branch tests
                // exclude each other, so one event matches at most one. A reading such as (5, 5,
                // 5) matches none, changes no flag and leaves any armed alarm in place.
                float x = values[0];
                float y = values[1];
                float z = values[2];

                /** Gravity along the X axis. */
                if (highlyMatch(x) && lowlyMatch(y) && lowlyMatch(z)) {
                    /** Reset the status */
                    mZFlag = false;
                    mZLastingTime = 0;
                    mYFlag = false;
                    mYLastingTime = 0;
                    // Moving from Y or Z to X cancels a pending alarm and clears its flag, so a
                    // return to Y or Z arms a new one.
                    if (mIsSetCloseWifiAlarm) {
                        AlarmSendBroadcastUtil.cancelAlarm(mContext, 0, ACTION_CLOSE_WIFI);
                        mIsSetCloseWifiAlarm = false;
                    }
                    if (mIsSetOpenWifiAlarm) {
                        AlarmSendBroadcastUtil.cancelAlarm(mContext, 1, ACTION_OPEN_WIFI);
                        mIsSetOpenWifiAlarm = false;
                    }
                    mXDirection = true;
                    mZDirection = false;
                    mYDirection = false;
                }

                /** Gravity along the Y axis: schedule closing wifi. */
                if (lowlyPortritMatch(x) && highlyMatch(y) && lowlyPortritMatch(z)) {
                    /** Reset the status */
                    mZFlag = false;
                    mZLastingTime = 0;

                    mYDirection = true;
                    mXDirection = false;
                    mZDirection = false;

                    Log.i(TAG, "onOrientationChanged, mYTimeThreshold = " + mYTimeThreshold);

                    // Moving to Y cancels a pending open alarm, so the device leaving Z cannot
                    // still turn Wi-Fi on through it.
                    if (mIsSetOpenWifiAlarm) {
                        AlarmSendBroadcastUtil.cancelAlarm(mContext,
                                1, ACTION_OPEN_WIFI);
                        mIsSetOpenWifiAlarm = false;
                        Log.d(TAG, "cancel open wifi alarm");
                    }

                    // The flag stops repeated sensor events from arming the alarm again. Only X or
                    // Z orientation clears it, so after the alarm fires, staying in Y does not arm
                    // it again.
                    if (!mIsSetCloseWifiAlarm) {
                        AlarmSendBroadcastUtil.setAlarm(mContext,
                                0, mYTimeThreshold,
                                3, ACTION_CLOSE_WIFI);
                        mIsSetCloseWifiAlarm = true;
                        Log.d(TAG, "set close wifi alarm");
                    }
                }

                /** Gravity along the Z axis: schedule opening wifi. */
                if (lowlyMatch(x) && lowlyMatch(y) && highlyMatch(z)) {
                    /** Reset the status */
                    mYFlag = false;
                    mYLastingTime = 0;
                    mZDirection = true;
                    mXDirection = false;
                    mYDirection = false;

                    Log.i(TAG, "onOrientationChanged, mZTimeThreshold = " + mZTimeThreshold);

                    // Moving to Z likewise cancels a pending close alarm.
                    if (mIsSetCloseWifiAlarm) {
                        AlarmSendBroadcastUtil.cancelAlarm(mContext,
                                0, ACTION_CLOSE_WIFI);
                        mIsSetCloseWifiAlarm = false;
                        Log.d(TAG, "cancel close wifi alarm");
                    }

                    // As in the Y branch, only X or Y orientation clears this flag, so staying in
                    // Z arms the open alarm just once.
                    if (!mIsSetOpenWifiAlarm) {
                        AlarmSendBroadcastUtil.setAlarm(mContext,
                                1, mZTimeThreshold,
                                3, ACTION_OPEN_WIFI);
                        mIsSetOpenWifiAlarm = true;
                        Log.d(TAG, "set open wifi alarm");
                    }
                }

                Log.i(TAG,
                        "onOrientationChanged, mZDirection = " + mZDirection
                                + " ;mXDirection:" + mXDirection
                                + " ;mYDirection:" + mYDirection);
            }

            // True for a magnitude strictly between 8 and 11 of either sign, so -9.8 matches and
            // exactly 8 does not.
            boolean highlyMatch(float value) {
                return Math.abs(value) < MAX_B
                        && Math.abs(value) > MAX_A;
            }

            boolean lowlyPortritMatch(float value) {
                // The lower bound is negative and |value| never is, so this reduces to |value| <
                // 4.5, a looser test than lowlyMatch.
                return Math.abs(value) < MAX_A_PORTRIT
                        && Math.abs(value) > MIN_A_PORTRIT;
            }

            boolean lowlyMatch(float value) {
                // Compares the signed value, giving the open interval from -2 to 2.
                return value < MIN_A
                        && value > MIN_B;
            }
        };
    }

    private BroadcastReceiver mAlarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions lead to the same check: which alarm fired does not matter, only the
            // direction flags at that moment.
            if (ACTION_CLOSE_WIFI.equals(intent.getAction())
                    || ACTION_OPEN_WIFI.equals(intent.getAction())) {
                updateWifiState();
            }
        }
    };

    private void updateWifiState() {
        // Acts only when Wi-Fi differs from what the orientation asks for: Z with Wi-Fi off turns
        // it on, Y with Wi-Fi on turns it off, and anything else, including X, does nothing.
        // Clearing both message kinds first leaves at most one toggle queued.
        if (mZDirection && !mWifiManager.isWifiEnabled()) {
            mHandler.removeMessages(MSG_ENABLE_WIFI);
            mHandler.removeMessages(MSG_DISABLE_WIFI);
            mHandler.sendEmptyMessage(MSG_ENABLE_WIFI);
        } else if (mYDirection && mWifiManager.isWifiEnabled()) {
            mHandler.removeMessages(MSG_ENABLE_WIFI);
            mHandler.removeMessages(MSG_DISABLE_WIFI);
            mHandler.sendEmptyMessage(MSG_DISABLE_WIFI);
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.d(TAG, "onStartCommand...");


        // A null intent, as on a sticky restart, skips parsing and keeps the current delays.
        // Otherwise both extras must be decimal integer strings, since parseInt throws on null or
        // other text.
        if (intent != null) {
            String yTime = intent.getStringExtra("yTime");
            String zTime = intent.getStringExtra("zTime");
            mYTimeThreshold = Integer.parseInt(yTime);
            mZTimeThreshold = Integer.parseInt(zTime);
        }

        Log.d(TAG, "mYTimeThreshold = " + mYTimeThreshold + " ;mZTimeThreshold = " + mZTimeThreshold);
        // Enabled on each start command; START_STICKY asks the system to recreate the service if
        // its process is killed.
        mOrientationListener.enable();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onDestroy() {
        exit();
        super.onDestroy();
    }

    private void exit() {
        // Stops sensor events and drops any queued Wi-Fi toggle from the handler.
        mOrientationListener.disable();
        mHandler.removeMessages(MSG_ENABLE_WIFI);
        mHandler.removeMessages(MSG_DISABLE_WIFI);
    }
}
