/*
 * Runs a foreground Android service that keeps a high-performance Wi-Fi lock and hosts an IOServer
 * listening for MMI auto-test connections. onCreate posts a minimal-importance notification,
 * enters the foreground and takes the Wi-Fi lock once per service instance. Each start command
 * starts the IOServer on the IP given in the "local_ip_address" extra, or on loopback, then
 * briefly wakes the screen and dismisses the keyguard. onDestroy stops the IOServer, releases the
 * Wi-Fi lock and leaves the foreground state.
 */
package com.oplus.engineermode.mmi.connector;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;

import com.oplus.engineermode.impl.IPowerManagerImpl;
import com.oplus.engineermode.impl.IWindowManagerWrapper;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.OsenseResClientHelper;

public class AutoTestServer extends Service {
    private static final String TAG = "AutoTestServer";
    private static final int ACQUIRE_TIME_MILLIS = 5000;
    private static final String KEY_LOCAL_IP_ADDRESS = "local_ip_address";
    private static final String HOST_IP = "127.0.0.1";
    private static final int NOTIFICATION_ID = 101;
    private IOServer mIoServer;
    private WifiManager.WifiLock mWifiLock;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is driven only through start
        // commands.
        return null;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        super.onCreate();
        OsenseResClientHelper.setSceneAction(AutoTestServer.class, "OSENSE_ACTION_OIFACE_GAME_BOOST_L3", 10000);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != mNotificationManager) {
            // The channel is created only once, and the second lookup makes sure startForeground
            // runs only when a channel with this id actually exists.
            if (mNotificationManager.getNotificationChannel(TAG) == null) {
                NotificationChannel channel = new NotificationChannel(TAG, TAG, NotificationManager.IMPORTANCE_MIN);
                mNotificationManager.createNotificationChannel(channel);
            }
            if (mNotificationManager.getNotificationChannel(TAG) != null) {
                Notification notification = new Notification.Builder(this, TAG)
                        .setContentTitle("MMI Service")
                        .setContentText("MMI Service Started.")
                        .setSmallIcon(android.R.drawable.sym_def_app_icon)
                        .build();
                notification.contentIntent = PendingIntent.getActivity(
                        this, 0, new Intent(this, AutoTestServer.class), PendingIntent.FLAG_IMMUTABLE);
                startForeground(NOTIFICATION_ID, notification);
            }
        }
        WifiManager wifiManager =
                (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // The lock keeps Wi-Fi in high-performance mode for the service's whole life and is
        // released only in onDestroy.
        mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, TAG);
        mWifiLock.acquire();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy kill self");
        if (null != mIoServer) {
            mIoServer.stop();
        }
        // WifiLock is reference-counted by default, and releasing it when it is not held throws,
        // so the isHeld check keeps onDestroy from failing.
        if (null != mWifiLock && mWifiLock.isHeld()) {
            mWifiLock.release();
        }
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        // The IOServer is reused across start commands, and its start does nothing once an
        // acceptor exists. A later call with a different IP is ignored unless the earlier bind
        // failed.
        if (null == mIoServer) {
            mIoServer = new IOServer(getApplicationContext());
        }

        String localIp;
        if (null == intent || TextUtils.isEmpty(intent.getStringExtra(KEY_LOCAL_IP_ADDRESS))) {
            localIp = HOST_IP;
        } else {
            localIp = intent.getStringExtra(KEY_LOCAL_IP_ADDRESS);
        }
        mIoServer.start(localIp);

        PowerManager.WakeLock wakeLock = IPowerManagerImpl.newWakeLock(
                AutoTestServer.this,
                PowerManager.FULL_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE,
                "ENGINEERMODE");
        // The timed acquire releases the wake lock by itself after 5000 ms, so nothing has to
        // release it later.
        wakeLock.acquire(ACQUIRE_TIME_MILLIS);

        IWindowManagerWrapper.dismissKeyguard(); // dismiss the lock screen

        // START_NOT_STICKY keeps the system from recreating the service on its own after it is
        // killed.
        return START_NOT_STICKY;
    }
}
