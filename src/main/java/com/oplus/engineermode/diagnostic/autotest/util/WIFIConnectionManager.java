/*
 * Keeps one manager per process around the system WifiManager and remembers the id of the network
 * it added. connect adds a WPA-PSK network on first use and enables it, isConnected compares the
 * current SSID, and disconnect forgets the added network.
 */
package com.oplus.engineermode.diagnostic.autotest.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.oplus.engineermode.utils.Log;

/**
 * Joins the diagnostic Wi-Fi network by SSID and password, and tells whether it is the one
 * connected.
 */
public class WIFIConnectionManager {
    private static final String TAG = "WIFIConnectionManager";
    private static WIFIConnectionManager sInstance;
    private final WifiManager mWifiManager;
    private int mNetworkId = -1;

    private WIFIConnectionManager(Context context) {
        // The application context keeps the singleton from holding on to the first caller's
        // activity.
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized WIFIConnectionManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WIFIConnectionManager(context);
        }
        return sInstance;
    }

    public boolean isWifiEnabled() {
        return mWifiManager.isWifiEnabled();
    }

    public boolean isConnected(String ssid) {
        WifiInfo info = mWifiManager.getConnectionInfo();
        // WifiInfo reports the SSID in double quotes, so "Lab" is compared as "\"Lab\""; a null
        // info counts as not connected.
        return info != null && ("\"" + ssid + "\"").equals(info.getSSID());
    }

    /**
     * Turns Wi-Fi on when it is off, adds the WPA network once and enables it.
     */
    public boolean connect(String ssid, String password) {
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
        // Once mNetworkId is set, later calls enable that same network and ignore the ssid and
        // password given.
        if (mNetworkId == -1) {
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = "\"" + ssid + "\"";
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            // addNetwork returns -1 on failure; the field then stays unset, so the next connect
            // tries again, and enableNetwork is skipped.
            mNetworkId = mWifiManager.addNetwork(config);
        }
        boolean enabled = mNetworkId != -1 && mWifiManager.enableNetwork(mNetworkId, true);
        Log.d(TAG, "connect " + ssid + " networkId=" + mNetworkId + " enabled=" + enabled);
        return enabled;
    }

    /**
     * Leaves and forgets the network this manager added.
     */
    public void disconnect() {
        if (mNetworkId != -1) {
            mWifiManager.disableNetwork(mNetworkId);
            mWifiManager.removeNetwork(mNetworkId);
            mNetworkId = -1;
        }
        // Runs even when no network was added, dropping whatever network is connected.
        mWifiManager.disconnect();
    }

    public void closeWifi() {
        mWifiManager.setWifiEnabled(false);
    }
}
