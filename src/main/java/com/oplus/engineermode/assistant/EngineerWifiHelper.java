/*
 * Worker service that, for one intent action, decides whether to move the device to a given Wi-Fi
 * network. It reads ssid, password and threshold extras and compares the current connection's RSSI
 * with the threshold. If the signal is weaker, it builds a WifiConfiguration whose security type
 * comes from scan results and asks WifiManager to add and enable it. The decision text goes back
 * through LocalCommandFeedback when that exists, otherwise through the OFCP binder bound in
 * onCreate. IntentService runs intents one at a time on its worker thread.
 */
package com.oplus.engineermode.assistant;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.RemoteException;

import com.oplus.engineermode.aidl.newofcp.IOFCPCommunicationService;
import com.oplus.engineermode.ofcp.manager.OFCPCommunicationService;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.wifi.base.IWifiManagerImpl;

import java.util.List;
import java.util.Locale;

public class EngineerWifiHelper extends IntentService {
    private static final String TAG = "EngineerWifiHelper";

    private static final float MAX_A = (float) 8.0;
    private static final float MIN_A = (float) 2.0;
    private static final float MAX_B = (float) 11.0;
    private static final float MIN_B = (float) -2.0;

    private static final String ACTION_CONNECT_TARGET_AP =
            "com.oplus.engineermode.assistant.EngineerWifiHelper.connectTargetAP";

    private WifiManager mWifiManager = null;
    private WifiConfiguration config = null;
    private int signalThreshold;

    /**
     * Marks an unknown RSSI or threshold; isSignalLevelValid accepts only values strictly above
     * -100.
     */
    private static final int INVALID_SIGNAL_LEVEL = -100;

    private int mType;

    private IOFCPCommunicationService mIOFCPCommunicationService;

    private boolean mXDirection = false;
    private boolean mYDirection = false;
    private boolean mZDirection = false;

    private String responseServerName;
    private long mLastingTime;

    private long mTime = 0;
    private long mStartTimestamp;
    private boolean mFlag = false;

    public EngineerWifiHelper() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        Intent intent = new Intent(this, OFCPCommunicationService.class);
        // Binding is asynchronous, so mIOFCPCommunicationService stays null until
        // onServiceConnected runs, and feedback sent before that is dropped unless
        // LocalCommandFeedback exists.
        bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mServiceConnection != null) {
            unbindService(mServiceConnection);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Log.i(TAG, "onHandleIntent, intent = " + intent.toString());
        String action = intent.getAction();
        Log.i(TAG, "onHandleIntent, action = " + action);
        if (ACTION_CONNECT_TARGET_AP.equals(action)) {
            Log.i(TAG, "ACTION_CONNECT_TARGET_AP = " + action);
            String strSsid = intent.getStringExtra("ssid");
            String strPsw = intent.getStringExtra("password");
            String strThreshold = intent.getStringExtra("threshold");
            int signalLevel = getConnectedApRssi();
            try {
                // A missing or non-numeric threshold throws NumberFormatException, falls back to
                // -100, fails isSignalLevelValid, and so keeps the current AP.
                signalThreshold = Integer.parseInt(strThreshold);
                Log.i(TAG, "signalThreshold = " + signalThreshold);
            } catch (NumberFormatException e) {
                Log.i(TAG, e.getMessage());
                signalThreshold = INVALID_SIGNAL_LEVEL;
            }
            // With threshold -70, an RSSI of -80 is below it and triggers the switch, while -60
            // keeps the current network.
            if (isSignalLevelValid(signalThreshold) && (signalLevel < signalThreshold)) {
                // The reply is sent before connecting, so it reports only the decision, never
                // whether the connection succeeded.
                tryToFeedBack(String.format(Locale.US, "OK:%s",
                        "signal is week, connect to target ap"));
                connectTargetAP(strSsid, strPsw);
            } else {
                tryToFeedBack(String.format(Locale.US, "OK:%s",
                        "signal is strong, keep original ap"));
            }
        }
    }

    private void connectTargetAP(String strSsid, String strPsw) {
        mWifiManager.setWifiEnabled(true);
        // 0 means open, 1 WEP and 2 WPA, as derived from the scan results in getType.
        mType = getType(strSsid);
        config = new WifiConfiguration();
        // WifiConfiguration expects a text SSID wrapped in double quotes.
        config.SSID = "\"" + strSsid + "\"";

        Log.i(TAG, "connectTargetAP    mType = " + mType);
        // NONE
        if (mType == 0) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (mType == 1) {
            // WEP
            if (isHex(strPsw, 10) || isHex(strPsw, 26) || isHex(strPsw, 58)) {
                config.wepKeys[0] = strPsw;
            } else {
                config.wepKeys[0] = quotedString(strPsw);
            }

            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            // Both open and shared-key authentication are allowed for WEP.
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else if (mType == 2) {
            // WPA/WPA2
            if (isHex(strPsw, 64)) {
                config.preSharedKey = strPsw;
            } else {
                config.preSharedKey = quotedString(strPsw);
            }

            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }

        // The network ID from addNetwork goes straight to enableNetwork, whose true argument asks
        // the system to connect to that network.
        int networkId = mWifiManager.addNetwork(config);
        Log.i(TAG, "connectTargetAP    networkId = " + networkId);
        mWifiManager.enableNetwork(networkId, true);
    }

    private int getType(String strSsid) {
        List<ScanResult> scanResults = IWifiManagerImpl.getScanResults(this);
        if (scanResults != null) {
            Log.i(TAG, "scanResults size = " + scanResults.size() + "scanResults =" + scanResults);
            // The first scan result whose SSID matches exactly decides the type. WPA is checked
            // first, so capabilities listing both WPA and WEP count as WPA. A missing SSID or a
            // null list gives 0, meaning open.
            for (ScanResult result : scanResults) {
                if (result.SSID.equals(strSsid)) {
                    Log.i(TAG, "scanResults result.capabilities = " + result.capabilities);
                    if (result.capabilities.contains("WPA")) {
                        // WPA
                        return 2;
                    } else if (result.capabilities.contains("WEP")) {
                        // WEP
                        return 1;
                    } else {
                        // NONE
                        return 0;
                    }
                }
            }
        } else {
            Log.d(TAG, "scan result is null");
            return 0;
        }
        // NONE
        return 0;
    }

    private boolean isHex(String key, int len) {
        if (key == null || len < 0) {
            return false;
        }
        // For len 10 the pattern is "[0-9A-Fa-f]{10}", and matches must cover the whole string, so
        // an 11-character key fails.
        String ptr = String.format(Locale.US, "[0-9A-Fa-f]{%d}", len);
        return key.matches(ptr);
    }

    private String quotedString(String s) {
        // For example, abc becomes "abc" with the quotes included.
        return String.format("\"%s\"", s);
    }

    private int getConnectedApRssi() {
        int signalLevel = INVALID_SIGNAL_LEVEL;
        mWifiManager.getWifiState();
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            // Stays -100 when getConnectionInfo returns null.
            signalLevel = wifiInfo.getRssi();
            Log.i(TAG, "getConnectedApRssi rssi = " + signalLevel);
        }
        return signalLevel;
    }

    private void tryToFeedBack(String message) {
        // A live LocalCommandFeedback takes priority. If it has no callback registered, feedback
        // returns false and the message is neither delivered nor retried over the binder.
        LocalCommandFeedback feedback = LocalCommandFeedback.getInstance();
        if (feedback == null) {
            if (mIOFCPCommunicationService == null) {
                Log.d(TAG, "service not connected, drop message : " + message);
                return;
            }
            try {
                Log.d(TAG, "back message : " + message);
                mIOFCPCommunicationService.onDataResult(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            feedback.feedback(message);
        }
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mIOFCPCommunicationService = IOFCPCommunicationService.Stub.asInterface(service);
            Log.d(TAG, "IOFCPCommunicationService : " + mIOFCPCommunicationService);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "onServiceDisconnected");
        }
    };

    private boolean isSignalLevelValid(int signalLevel) {
        return signalLevel > INVALID_SIGNAL_LEVEL;
    }
}
