/*
 * Android service that keeps a high-performance Wi-Fi lock from creation until destruction and
 * runs an IOServer while started. Each start request starts the server, which does nothing if it
 * is already bound, then briefly wakes the screen and dismisses the keyguard. Destruction stops
 * the server and releases the lock.
 */
package com.oplus.engineermode.ofcp.connector;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;

import com.oplus.engineermode.impl.IPowerManagerImpl;
import com.oplus.engineermode.impl.IWindowManagerWrapper;
import com.oplus.engineermode.mmi.connector.AutoTestServer;
import com.oplus.engineermode.utils.ApplicationUtils;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.OsenseResClientHelper;

public class OFCPServer extends Service {
    private static final String TAG = "OFCPServer";
    private IOServer mIoServer;
    private static final int ACQUIRE_TIME_MILLIS = 5000;
    private WifiManager.WifiLock mWifiLock;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        super.onCreate();
        OsenseResClientHelper.setSceneAction(AutoTestServer.class, "OSENSE_ACTION_OIFACE_GAME_BOOST_L3", 10000);
        WifiManager mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // The lock is held from here until onDestroy releases it.
        mWifiLock = mWifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, TAG);
        mWifiLock.acquire();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy kill self");
        if (mIoServer != null) {
            mIoServer.stop();
        }
        if (mWifiLock != null && mWifiLock.isHeld()) {
            mWifiLock.release();
        }
        super.onDestroy();
        ApplicationUtils.finishAndRemoveTask(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        if (mIoServer == null) {
            // The server is built once with the application context rather than the service, and
            // later start requests reuse it.
            mIoServer = new IOServer(getApplicationContext());
        }
        mIoServer.start();

        // wake up machine if in deep sleep
        PowerManager.WakeLock wakeLock = IPowerManagerImpl.newWakeLock(this,
                PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
                "ENGINEERMODE");
        // This is a timed acquire: the lock releases itself after 5000 ms, so it is never released
        // explicitly here.
        wakeLock.acquire(ACQUIRE_TIME_MILLIS);
        IWindowManagerWrapper.dismissKeyguard();
        // The system does not recreate the service if it is killed; it only runs again on a new
        // start request.
        return Service.START_NOT_STICKY;
    }
}
