/*
 * Handles factory-test MMI commands that turn Wi-Fi on and off, join an open access point whose
 * SSID starts with the factory prefix, and report the current signal strength. handleCommand
 * dispatches on the command number. Once enableAndScan registers the receiver, system broadcasts
 * drive the rest: Wi-Fi becoming enabled starts a scan, scan results start tryToConnect, and RSSI
 * broadcasts update mCurrentRssi. That value is written on the receiver thread and read while
 * handling commands, so both accesses go through synchronized methods on the instance lock.
 * disable zeroes the RSSI, unregisters the receiver and switches Wi-Fi off.
 */
package com.oplus.engineermode.wifi.mmi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.oplus.engineermode.core.sdk.mmi.CommandExcutor;
import com.oplus.engineermode.core.sdk.mmi.utils.Utils;
import com.oplus.engineermode.core.sdk.ofcp.constants.MMICommandResult;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIRequest;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIResponse;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.wifi.base.IWifiManagerImpl;

import java.util.List;

public class WifiStrengthGetter extends CommandExcutor {
    private static final String ACTION_WIFI_FTM_ACTIVITY = "com.android.engineeringmode.wifi.manualtest.WifiFTMActivity";
    private static final String TAG = "WifiStrengthGetter";
    private static final String FACTORY_AP_PREFIX = "wifi-dl";

    private static final int SLEEP_MILLIS_6000 = 6000;
    private static final String WEP = "WEP";
    private static final String PSK = "PSK";
    private static final String EAP = "EAP";
    private static final String WAPI_PSK = "WAPI-PSK";
    private static final String WAPI_CERT = "WAPI-CERT";

    /**
     * Lists six actions, but handleEvent reacts only to Wi-Fi state, scan results, supplicant
     * state and RSSI, so the other two are received and just logged.
     */
    private IntentFilter mFilter;

    /**
     * Every scan() thread runs this one Runnable with its own local retry count, so each call gets
     * its own three attempts.
     */
    private Runnable mScannerTask = new Runnable() {

        @Override
        public void run() {
            int retryCount = 3;
            // Post-decrement makes the body run with counts 3, 2 and 1. A sleep follows every
            // failed startScan, including the third, so three failures take about 18 seconds. An
            // interrupt is logged and the loop keeps retrying.
            while (retryCount-- > 0) {
                if (mWifiManager.startScan()) {
                    break;
                }
                try {
                    Thread.sleep(SLEEP_MILLIS_6000);
                } catch (InterruptedException ex) {
                    Log.i(TAG, ex.getMessage());
                }
            }
        }

    };

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleEvent(intent);
        }
    };

    private WifiManager mWifiManager;
    /**
     * Holds the last RSSI from an RSSI_CHANGED broadcast. It is 0 before any broadcast arrives and
     * again after disable.
     */
    private int mCurrentRssi;

    public WifiStrengthGetter(Context context) {
        super(context);
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mFilter = new IntentFilter();
        mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        mFilter.addAction("android.net.wifi.NETWORK_IDS_CHANGED");
        mFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
    }

    @Override
    public void handleCommand(MMIRequest request) {
        // The response is built from the request. An unlisted command number falls to the default
        // branch and is still sent without any result being set here.
        MMIResponse response = MMIResponse.fromMMIRequest(request);
        boolean result = false;
        switch (request.getMMICmd()) {
            // enable wifi and start scanning
            case 144:
                result = enableAndScan();
                response.setResult(result ? MMICommandResult.PASS : MMICommandResult.FAIL);
                response.setCompatibleResponseResult(result);
                break;
            // disable wifi
            case 146:
                result = disable();
                response.setResult(result ? MMICommandResult.PASS : MMICommandResult.FAIL);
                response.setCompatibleResponseResult(result);
                break;
            // query the current rssi
            case 145:
                response.setResult(MMICommandResult.PASS);
                response.setCompatibleResponseResult(true);
                // RSSI is reported twice: as bytes for the compatible response and as a named
                // "rssi" parameter.
                response.setCompatibleResponseData(Utils.toByteArray((Integer) getRssi()));
                response.appendParameter("rssi", getRssi());
                break;
            // return to the home screen
            case 155:
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                mContext.startActivity(i);
                response.setResult(MMICommandResult.PASS);
                response.setCompatibleResponseResult(true);
                break;
            // open the wifi factory test screen
            case 154:
                Intent intent = new Intent(ACTION_WIFI_FTM_ACTIVITY);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                response.setResult(MMICommandResult.PASS);
                response.setCompatibleResponseResult(true);
                break;
            default:
                break;
        }
        sendResponse(response);

    }

    /**
     * For example, wifi-dl01 becomes "wifi-dl01" with literal quotes, the form WifiConfiguration
     * uses for a plain-text SSID.
     */
    private String convertToQuotedString(String string) {
        return "\"" + string + "\"";
    }

    private boolean disable() {
        Log.i(TAG, "disable");
        // Zeroing first makes a later RSSI query report 0 rather than a stale reading.
        onRssiChanged(0);
        try {
            mContext.unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException ex) {
            Log.i(TAG, ex.getMessage());
        }
        mWifiManager.setWifiEnabled(false);
        return true;
    }

    private boolean enableAndScan() {
        // Registering before enabling ensures the WIFI_STATE_CHANGED broadcast that triggers the
        // scan is not missed.
        mContext.registerReceiver(mReceiver, mFilter);
        boolean ret = true;
        if (mWifiManager.isWifiEnabled()) {
            // Wi-Fi is already on, so no enabled broadcast will come, and the scan is started
            // directly. In this case the method returns true.
            scan();
        } else {
            ret = mWifiManager.setWifiEnabled(true);
        }
        return ret;
    }

    private synchronized int getRssi() {
        return mCurrentRssi;
    }

    private void handleEvent(Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "handleEvent action:" + action);
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            onWifiStateChanged(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                    WifiManager.WIFI_STATE_UNKNOWN));
        } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
            onScanResultsAvaible();
        } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
            // The supplicant state extra is mapped to a NetworkInfo detailed state before being
            // handed on.
            onSuppliantStateChanged(WifiInfo.getDetailedStateOf((SupplicantState) intent
                    .getParcelableExtra(WifiManager.EXTRA_NEW_STATE)));
        } else if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
            // A missing RSSI extra is stored as 0.
            onRssiChanged(intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, 0));
        }
    }

    /**
     * Uses plain substring checks on the capabilities text. "[WPA2-PSK-CCMP][ESS]" contains PSK
     * and gives false, while "[ESS]" matches none of the five markers and gives true.
     */
    private boolean isSecurityNone(ScanResult result) {
        if (result.capabilities.contains(WAPI_PSK)) {
            return false;
        }
        if (result.capabilities.contains(WAPI_CERT)) {
            return false;
        }
        if (result.capabilities.contains(WEP)) {
            return false;
        }
        if (result.capabilities.contains(PSK)) {
            return false;
        }
        if (result.capabilities.contains(EAP)) {
            return false;
        }
        return true;
    }

    private boolean isVailidWifiAp(ScanResult result) {
        // The match is case-sensitive and anchored at the start, so "Wifi-dl1" or "x-wifi-dl" is
        // rejected.
        boolean startsWith = result.SSID.startsWith(FACTORY_AP_PREFIX);
        Log.d(TAG, "isVailidWifiAp " + result.SSID + " is " + startsWith);
        return startsWith;
    }

    private synchronized void onRssiChanged(int rssi) {
        Log.d(TAG, "onRssiChanged " + rssi);
        mCurrentRssi = rssi;
    }

    private void onScanResultsAvaible() {
        Log.d(TAG, "onScanResultsAvaible");
        tryToConnect();
    }

    private void onSuppliantStateChanged(NetworkInfo.DetailedState state) {
        if (NetworkInfo.DetailedState.CONNECTED == state) {

        }
    }

    private void onWifiStateChanged(int state) {
        // Only the enabled state leads to a scan; enabling, disabling and unknown states are
        // ignored.
        if (state == WifiManager.WIFI_STATE_ENABLED) {
            scan();
        }
    }

    private void scan() {
        // A separate thread keeps the retry sleeps off the thread that delivers broadcasts.
        Thread thread = new Thread(mScannerTask);
        thread.start();
    }

    private void tryToConnect() {
        List<ScanResult> results = IWifiManagerImpl.getScanResults(mContext);
        // Without results nothing is attempted; the next scan broadcast calls this again.
        if (results == null) {
            return;
        }
        for (ScanResult result : results) {
            Log.d(TAG, "tryToConnect " + result);
            // only open factory access points are accepted
            if (isSecurityNone(result) && isVailidWifiAp(result)) {
                WifiConfiguration configuration = new WifiConfiguration();
                configuration.SSID = this.convertToQuotedString(result.SSID);
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                // Each matching result adds a new configuration, so repeated scan broadcasts add
                // the same SSID again.
                int networkId = mWifiManager.addNetwork(configuration);
                // Passing false enables this network without disabling the others.
                mWifiManager.enableNetwork(networkId, false);
                // The loop stops at the first access point whose reconnect call succeeds.
                // Otherwise it moves on to the next matching result.
                if (mWifiManager.reconnect()) {
                    break;
                }
            } else {
                Log.d(TAG, "access dinied");
            }
        }
    }

}
