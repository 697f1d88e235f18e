/*
 * Drives Wi-Fi for a WCN aging case and records scan outcomes as flags a caller can poll. init
 * registers a receiver for Wi-Fi state and scan-result broadcasts, and startScan clears the flags
 * and the retry count before requesting a scan. The receiver then records whether the scan
 * succeeded, marks an access point as found when the results are non-empty, and retries failed
 * scans. enable, disable and isEnabled call WifiManager directly, and removeNetworks deletes the
 * saved networks.
 */
package com.oplus.engineermode.aging.agingcase.background.wcn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.wifi.base.IWifiManagerImpl;

import java.util.List;

public class WifiController {
    private static final String TAG = "WifiController";
    private WifiManager mWifiManager;
    private Context mContext;
    private boolean mIsApFound;
    private boolean mIsScanSuccess;
    private boolean mIsBroadcastReceiverRegister;
    /**
     * Counts rescans after failed scans; only startScan resets it.
     */
    private int mScanRetryCount = 0;
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "onReceive action = " + action);
            if (action == null) {
                return;
            }
            switch (action) {
                // State changes are only logged; isEnabled reads the state from WifiManager
                // instead.
                case WifiManager.WIFI_STATE_CHANGED_ACTION:
                    int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                            WifiManager.WIFI_STATE_UNKNOWN);
                    switch (wifiState) {
                        case WifiManager.WIFI_STATE_DISABLING:
                            Log.i(TAG, "WIFI_STATE_DISABLING");
                            break;

                        case WifiManager.WIFI_STATE_DISABLED:
                            Log.i(TAG, "WIFI_STATE_DISABLED");
                            break;

                        case WifiManager.WIFI_STATE_ENABLING:
                            Log.i(TAG, "WIFI_STATE_ENABLING");
                            break;

                        case WifiManager.WIFI_STATE_ENABLED:
                            Log.i(TAG, "WIFI_STATE_ENABLED");
                            break;

                        case WifiManager.WIFI_STATE_UNKNOWN:
                            Log.i(TAG, "WIFI_STATE_UNKNOWN");
                            break;

                        default:
                            break;
                    }
                    break;

                case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
                    if (mWifiManager == null) {
                        return;
                    }
                    // A false or missing EXTRA_RESULTS_UPDATED is recorded as a failed scan and
                    // sent to the retry path below.
                    boolean scanSuccess = intent.getBooleanExtra(
                            WifiManager.EXTRA_RESULTS_UPDATED, false);
                    Log.i(TAG, "scanSuccess = " + scanSuccess);
                    mIsScanSuccess = scanSuccess;
                    if (scanSuccess) {
                        List<ScanResult> results = IWifiManagerImpl.getScanResults(mContext);
                        // A successful scan with no results leaves mIsApFound false and starts no
                        // retry.
                        if (results == null || results.isEmpty()) {
                            break;
                        }
                        Log.i(TAG, "ScanResult size = " + results.size());
                        mIsApFound = true;
                        break;
                    }

                    // retry a failed scan at most twice
                    mScanRetryCount++;
                    // Trace: startScan sets the count to 0. The first failure makes it 1 and
                    // rescans, the second makes it 2 and rescans, and the third makes it 3 and
                    // stops, leaving mIsScanSuccess false until a later success.
                    if (mScanRetryCount <= 2) {
                        Log.i(TAG, "scan retry count = " + mScanRetryCount);
                        boolean scan = mWifiManager.startScan();
                        Log.i(TAG, "scan = " + scan);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    public WifiController(Context context) {
        mContext = context;
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    }

    public void init() {
        if (mContext ==  null || mIsBroadcastReceiverRegister) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // Only broadcasts from senders holding this permission are delivered to the receiver.
        mContext.registerReceiver(mBroadcastReceiver, filter,
                "oplus.permission.engineermode.COMPONENT_SAFE", null);
        mIsBroadcastReceiverRegister = true;
    }

    public void deInit() {
        if (mContext == null || !mIsBroadcastReceiverRegister) {
            return;
        }
        // Unregister errors are swallowed, so the registered flag is always cleared.
        try {
            mContext.unregisterReceiver(mBroadcastReceiver);
        } catch (Exception ignore) {

        }
        mIsBroadcastReceiverRegister = false;
    }

    public void removeNetworks() {
        Log.i(TAG, "removeNetworks");
        List<WifiConfiguration> savedNetworks = IWifiManagerImpl.getConfiguredNetworks(mContext);
        // An empty list is skipped, so saveConfiguration runs only after at least one
        // removeNetwork request.
        if (!savedNetworks.isEmpty()) {
            for (int i = 0; i < savedNetworks.size(); i++) {
                int networkId = savedNetworks.get(i).networkId;
                Log.i(TAG, "network id : " + networkId);
                mWifiManager.removeNetwork(networkId);
            }
            mWifiManager.saveConfiguration();
        }
    }

    public void enable() {
        if (mWifiManager != null) {
            boolean enableResult = mWifiManager.setWifiEnabled(true);
            Log.i(TAG, "enable = " + enableResult);
        }
    }

    public void startScan() {
        if (mWifiManager != null) {
            // All three are reset before the request, so results and retries from an earlier scan
            // cannot carry into this one.
            mIsScanSuccess = false;
            mIsApFound = false;
            mScanRetryCount = 0;
            boolean scan = mWifiManager.startScan();
            Log.i(TAG, "scan = " + scan);
        }
    }

    public void disable() {
        if (mWifiManager != null) {
            boolean disableResult = mWifiManager.setWifiEnabled(false);
            Log.i(TAG, "disable = " + disableResult);
        }
    }

    public boolean isEnabled() {
        if (mWifiManager != null) {
            boolean enabled = mWifiManager.isWifiEnabled();
            Log.i(TAG, "isEnabled = " + enabled);
            return enabled;
        }
        return false;
    }

    public boolean isScanSuccess() {
        Log.i(TAG, "isScanSuccess = " + mIsScanSuccess);
        return mIsScanSuccess;
    }

    public boolean isApFound() {
        Log.i(TAG, "isApFound = " + mIsApFound);
        return mIsApFound;
    }
}
