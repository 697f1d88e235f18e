/*
 * Runs a Wi-Fi test loop as a state machine. The init state picks a starting state from the Wi-Fi
 * state and current network. The wlan state turns Wi-Fi on. The scan state scans the configured
 * channels for the target SSID and keeps per-BSSID records across scans until one has enough
 * samples. The connect state joins that AP and checks the result against the config. The ready
 * state polls RSSI every second and falls back to scanning on weak signal, network loss or a
 * reconnect request. Events from a broadcast receiver, a default-network callback and a reflective
 * scan-listener proxy are all turned into messages, so decisions are made by the states on the
 * machine's looper. mWirelessConfig, mLaunchMode and mChannelSpecList are shared by the states,
 * and the config and launch mode are read as soon as the scan state is entered.
 */
package com.oplus.engineermode.wireless.wirelesstest;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.IpConfiguration;
import android.net.LinkAddress;
import android.net.Network;
import android.net.StaticIpConfiguration;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiScanner;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.oplus.engineermode.statemachine.IState;
import com.oplus.engineermode.statemachine.State;
import com.oplus.engineermode.statemachine.StateMachine;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;
import com.oplus.engineermode.wifi.base.IWifiManagerImpl;
import com.oplus.engineermode.wireless.ScannedApRecord;
import com.oplus.engineermode.wireless.WirelessConfig;
import com.oplus.engineermode.wireless.constants.WirelessTestState;
import com.oplus.engineermode.wireless.constants.WirelessTestStateMachineMessage;
import com.oplus.engineermode.wireless.utils.WifiChannelInfo;
import com.oplus.engineermode.wireless.utils.WirelessTestUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import libcore.net.InetAddressUtils;

/**
 * All five states are added with no parent, so each one is top level. A message a state does not
 * match in its switch goes only to State.processMessage.
 */
public class WirelessTestStateMachine extends StateMachine {
    private static final String TAG = "WirelessTestStateMachine";
    private final InitState mInitState;
    private final WlanState mWlanState;
    private final ScanState mScanState;
    private final ConnectState mConnectState;
    private final ReadyState mReadyState;
    private final Context mContext;
    private final WifiManager mWifiManager;
    private final WifiScanner mWifiScanner;
    private final ConnectivityManager mConnectivityManager;
    /**
     * Only the value "BOOT_LAUNCH" changes behaviour: in ScanState.enter it makes the machine try
     * to rejoin a saved target network instead of scanning.
     */
    private String mLaunchMode;
    private WirelessConfig mWirelessConfig;
    /**
     * Set before registering and cleared after unregistering, so repeated register or unregister
     * calls do nothing.
     */
    private boolean mWifiStateBroadcastReceiverRegisted;
    /**
     * Set before the callback is registered, so a second call from a later InitState entry does
     * not register the callback twice.
     */
    private boolean mNetworkCallbackRegisted;
    /**
     * Built from mWirelessConfig.mTargetChannelList in ScanState.enter and ConnectState.enter. It
     * limits which channels a scan covers, and it is used to accept or reject scan results and
     * connections by frequency. A null or empty list leaves the scan settings without an explicit
     * channel array.
     */
    private List<WifiScanner.ChannelSpec> mChannelSpecList;
    private WirelessTestInfoListener mWirelessTestInfoListener;
    /**
     * Written by InitState from IWifiManagerImpl and by onAvailable, and cleared by onLost only
     * when the lost network has the same net id.
     */
    private Network mCurrentNetwork;
    /**
     * Time of the last setWifiEnabled(true) request made from WlanState. Starting at 0 means the
     * first check, now minus 0, is always more than 2000 ms, so the first enable request is never
     * held back.
     */
    private long mStartTime = 0;

    protected WirelessTestStateMachine(Context context, String name, Looper looper) {
        super(name, looper);
        mContext = context;
        mWifiManager = (WifiManager) mContext.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // The scanner is looked up by the service name string "wifiscanner" and may come back
        // null. startScanInvoke checks for null before using it.
        mWifiScanner = (WifiScanner) mContext.getApplicationContext()
                .getSystemService("wifiscanner");
        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        mInitState = new InitState();
        mWlanState = new WlanState();
        mScanState = new ScanState();
        mConnectState = new ConnectState();
        mReadyState = new ReadyState();

        addState(mInitState);
        addState(mWlanState);
        addState(mScanState);
        addState(mConnectState);
        addState(mReadyState);

        // InitState runs first because its enter registers the receiver and the network callback
        // before any other state depends on their messages.
        setInitialState(mInitState);
    }

    private void registerWifiStateBroadcastReceiver(Context context) {
        if (!mWifiStateBroadcastReceiverRegisted) {
            mWifiStateBroadcastReceiverRegisted = true;

            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            // Wi-Fi state changes drive WlanState and ReadyState. The scan-results broadcast is
            // only logged, because scan results arrive through the scan listener proxy.
            context.registerReceiver(mWifiStateReceiver, filter);
        }
    }

    private void unregisterWifiStateBroadcastReceiver(Context context) {
        if (mWifiStateBroadcastReceiverRegisted) {
            context.unregisterReceiver(mWifiStateReceiver);
            mWifiStateBroadcastReceiverRegisted = false;
        }
    }

    /**
     * The default-network callback turns onAvailable and onLost into MSG_NETWORK_AVAILABLE and
     * MSG_NETWORK_LOST for the current state.
     */
    private void registerNetworkInfoBroadcastReceiver() {
        if (!mNetworkCallbackRegisted) {
            mNetworkCallbackRegisted = true;
            if (mConnectivityManager != null) {
                mConnectivityManager.registerDefaultNetworkCallback(mNetworkCallback);
            }
        }
    }

    private void unregisterNetworkInfoBroadcastReceiver() {
        if (mNetworkCallbackRegisted) {
            mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
            mNetworkCallbackRegisted = false;
        }
    }

    /**
     * Queues the request on the machine's looper. Only ReadyState acts on this message, by forcing
     * a disconnect and a fresh scan. In every other state it goes straight to
     * State.processMessage.
     */
    protected void updateWirelessTestConfig() {
        sendMessage(WirelessTestStateMachineMessage.MSG_UPDATE_WIRELESS_TEST_CONFIG.ordinal());

    }

    @Override
    protected void onQuitting() {
        super.onQuitting();

        // Both unregisters check their flags first, so quitting before anything was registered
        // does nothing here.
        unregisterNetworkInfoBroadcastReceiver();
        unregisterWifiStateBroadcastReceiver(mContext);
    }

    /**
     * Disconnects first, then removes every saved configuration that IWifiManagerImpl returns, not
     * only the target, and then saves. After this a BOOT_LAUNCH restore in ScanState finds no
     * saved target and falls back to scanning. This is called whenever a connection is rejected,
     * times out or is forced off.
     */
    private void removeNetwork() {
        Log.d(TAG, "removeNetwork");
        mWifiManager.disconnect();
        List<WifiConfiguration> configuredNetworks =
                IWifiManagerImpl.getConfiguredNetworks(mContext);
        if (!configuredNetworks.isEmpty()) {
            for (WifiConfiguration wifiConfiguration : configuredNetworks) {
                // Null entries in the configured list are skipped rather than dereferenced.
                if (wifiConfiguration != null) {
                    Log.d(TAG, "removeNetwork wifiConfiguration : "
                            + wifiConfiguration.SSID);
                    mWifiManager.removeNetwork(wifiConfiguration.networkId);
                }
            }
            // Runs only when at least one configuration was present. With an empty list nothing is
            // removed and only a log line is written.
            mWifiManager.saveConfiguration();
        } else {
            Log.d(TAG, "getConfiguredNetworks return null, forget network fail!");
        }
    }

    /**
     * Saved networks are forgotten before Wi-Fi is turned off, so the next enable does not
     * auto-join a stored network on its own.
     */
    public void disableWifi() {
        Log.d(TAG, "disableWifi +++");
        removeNetwork();
        mWifiManager.setWifiEnabled(false);
        Log.d(TAG, "disableWifi ---");
    }

    protected void setLaunchMode(String launchMode) {
        mLaunchMode = launchMode;
    }

    protected void setWirelessConfig(WirelessConfig wirelessConfig) {
        mWirelessConfig = wirelessConfig;
    }

    protected void setWirelessTestInfoListener(
            WirelessTestInfoListener wirelessTestInfoListener) {
        mWirelessTestInfoListener = wirelessTestInfoListener;
    }

    /**
     * onWifiStateChanged is called from the broadcast receiver on the thread that delivers
     * broadcasts. The other three are called from state handlers on the machine's looper.
     */
    protected interface WirelessTestInfoListener {
        void onWifiStateChanged(WirelessTestState state);
        /**
         * records is null for every state except WIRELESS_SCAN_DONE, where it is the live, sorted
         * history list of ScanState rather than a copy. message is a reason, a channel list or a
         * BSSID, depending on the state.
         */
        void onScanStateChanged(WirelessTestState state,
                                List<ScannedApRecord> records, String message);
        void onConnectStateChanged(WirelessTestState state,
                                WifiInfo wifiInfo, String message);
        void onReadyStateChanged(WirelessTestState state, String message);
    }

    /**
     * Calls WifiScanner.startScan(ScanSettings, ScanListener) through reflection. ScanListener is
     * resolved by name and implemented as a dynamic Proxy whose calls all go to handler. Any
     * reflection or invoke exception is only logged, so the caller gets no error back. A failed
     * start shows up only when the scan timeout fires.
     */
    static public void startScanInvoke(WifiScanner wifiScanner,
            WifiScanner.ScanSettings settings, InvocationHandler handler) {
        if (wifiScanner != null) {
            Log.d(TAG, "startScanInvoke before");
             try {
                Class wifiScannerClass = Class.forName("android.net.wifi.WifiScanner");
                Object[] parameters = new Object[2];
                Class scanListenerClass =  Class.forName("android.net.wifi.WifiScanner$ScanListener");
                // The proxy uses the listener interface's own class loader, because that interface
                // was found through Class.forName.
                Object proxy = Proxy.newProxyInstance(scanListenerClass.getClassLoader(),
                                                new Class<?>[] {scanListenerClass}, handler);
                parameters[0] = settings;
                parameters[1] = proxy;
                Method method = wifiScannerClass.getDeclaredMethod("startScan",
                                                WifiScanner.ScanSettings.class, scanListenerClass);
                // setAccessible lets the method be invoked even where it is not public.
                method.setAccessible(true);
                method.invoke(wifiScanner, parameters);
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
            Log.d(TAG, "startScanInvoke end");
         } else {
            Log.e(TAG, "wifiScanner is null");
         }
    }

    /**
     * Stands in for WifiScanner.ScanListener, matching on method name because the interface is
     * only reached through reflection. It does no state work itself. It only posts messages, so
     * all scan handling runs in ScanState on the machine's looper.
     */
    private final InvocationHandler mScanListenerInvoke = new InvocationHandler() {
        @Override
        public Object invoke(Object object, Method method, Object[] objects) throws Throwable {

            if (method != null) {
                Log.i(TAG, method.getName() + " invoked");
                switch (method.getName()) {
                    case "onResults":
                    case "onPartialScanResults":
                        // While a MSG_WIFI_SCAN_DONE is already pending, later result callbacks
                        // are dropped. Together with the 500 ms delay, this means a
                        // partial-results callback followed by onResults within that window
                        // produces one message, carrying the first ScanData.
                        if (!hasMessages(WirelessTestStateMachineMessage.MSG_WIFI_SCAN_DONE.ordinal())) {
                            WifiScanner.ScanData[] scanDatas =
                                    (WifiScanner.ScanData[]) objects[0];
                            // Only a one-element ScanData array is accepted. Any other length is
                            // logged and ignored, and the pending scan timeout then starts a new
                            // scan.
                            if (scanDatas.length == 1) {
                                WifiScanner.ScanData scanData = scanDatas[0];
                                Log.i(TAG, "onResults scanData length = " + scanData.getResults().length);
                                sendMessageDelayed(
                                        WirelessTestStateMachineMessage.MSG_WIFI_SCAN_DONE.ordinal(),
                                        scanData, 500);
                            } else {
                                Log.i(TAG, "onResults scanDatas Failing");
                            }
                        }
                        break;
                    case "onFullResult":
                        break;
                    case "onFailure":
                        // Expects the (int reason, String description) shape. Only the description
                        // travels on as msg.obj. A call with any other argument count is ignored.
                        if (objects.length == 2) {
                            int reason = (Integer) objects[0];
                            String description = (String) objects[1];
                            Log.i(TAG, "scan onFailure reason = " + reason + ", desc = " + description);
                            sendMessage(WirelessTestStateMachineMessage.MSG_WIFI_SCAN_FAILED.ordinal(),
                                    description);
                        }
                        break;
                    default:
                        break;
                }

                // Gives listener methods that have a return type a default value. This matters for
                // hashCode, equals and toString, which a Proxy also routes here: returning null
                // for an int or boolean return would throw when unboxed, so they get 0, false and
                // "". Void methods get null.
                if (String.class == method.getReturnType()) {
                    return "";
                }
                if (Integer.class == method.getReturnType()) {
                    return 0;
                }
                if (int.class == method.getReturnType()) {
                    return 0;
                }
                if (Boolean.class == method.getReturnType()) {
                    return false;
                }
                if (boolean.class == method.getReturnType()) {
                    return false;
                }
            }
            return null;
        }
    };

    /**
     * Entry state that registers the event sources and then routes straight to WlanState,
     * ConnectState or ScanState. It handles no messages of its own.
     */
    private class InitState extends State {
        private static final String SUB_TAG = "WirelessTestStateMachine_InitState";

        protected InitState() {
        }

        @Override
        public void enter() {
            Log.i(SUB_TAG, "enter");
            super.enter();

            // Both registrations are flag-guarded, so entering InitState again does not
            // double-register.
            registerWifiStateBroadcastReceiver(mContext);
            registerNetworkInfoBroadcastReceiver();

            int wifiState = mWifiManager.getWifiState();
            Log.i(SUB_TAG, "wifi state = " + wifiState);
            // Every state other than ENABLED, including enabling, disabling and unknown, goes to
            // WlanState, which waits for or requests enable.
            if (wifiState != WifiManager.WIFI_STATE_ENABLED) {
                transitionTo(mWlanState);
            } else {
                // With Wi-Fi already on and a current network, the machine goes to ConnectState,
                // where the next MSG_NETWORK_AVAILABLE validates that connection. mTargetAPBSSID
                // is null there, so the BSSID check passes for a connection the machine did not
                // make.
                mCurrentNetwork = IWifiManagerImpl.getCurrentNetwork();
                Log.i(SUB_TAG, "mCurrentNetwork = "
                        + (mCurrentNetwork == null ? "null" : mCurrentNetwork.getNetId()));
                if (mCurrentNetwork != null) {
                    // connected
                    transitionTo(mConnectState);
                } else {
                    // not connected
                    transitionTo(mScanState);
                }
            }

        }

        @Override
        public void exit() {
            Log.i(SUB_TAG, "exit");
            super.exit();
        }

        @Override
        public boolean processMessage(Message msg) {
            Log.i(SUB_TAG, "processMessage msg = " + msg.what);
            return super.processMessage(msg);
        }

        @Override
        public String getName() {
            return SUB_TAG;
        }
    }

    /**
     * Waits for Wi-Fi to reach ENABLED, asking for enable when it is not on, and then moves to
     * ScanState.
     */
    private class WlanState extends State {
        private static final String SUB_TAG = "WirelessTestStateMachine_WlanState";

        protected WlanState() {
        }

        @Override
        public void enter() {
            Log.i(SUB_TAG, "enter");
            super.enter();

            // Queues the current Wi-Fi state to itself so processMessage acts even if no broadcast
            // follows. When Wi-Fi is disabled and a state-change message is already queued, this
            // one is delayed 2000 ms so it is handled after the queued one.
            int wifiState = mWifiManager.getWifiState();
            if (wifiState == WifiManager.WIFI_STATE_DISABLED
                    && hasMessages(WirelessTestStateMachineMessage.MSG_WIFI_STATE_CHANGED.ordinal())) {
                sendMessageDelayed(
                        WirelessTestStateMachineMessage.MSG_WIFI_STATE_CHANGED.ordinal(), wifiState, 2000);
            } else {
                sendMessage(
                        WirelessTestStateMachineMessage.MSG_WIFI_STATE_CHANGED.ordinal(), wifiState);
            }
        }

        @Override
        public void exit() {
            Log.i(SUB_TAG, "exit");
            super.exit();
        }

        @Override
        public boolean processMessage(Message msg) {
            // msg.what must be an ordinal of WirelessTestStateMachineMessage. Any other value
            // throws when values() is indexed here.
            WirelessTestStateMachineMessage wirelessTestStateMachineMessage =
                    WirelessTestStateMachineMessage.values()[msg.what];
            Log.i(SUB_TAG, "processMessage msg = " + wirelessTestStateMachineMessage.name());
            switch (wirelessTestStateMachineMessage) {
                case MSG_WIFI_STATE_CHANGED:
                    Log.i(SUB_TAG, "MSG_WIFI_STATE_CHANGED state = " + msg.arg1);
                    switch (msg.arg1) {
                        // Enabling is already in progress, so the state waits for the ENABLED
                        // broadcast.
                        case WifiManager.WIFI_STATE_ENABLING:
                            break;
                        // ENABLED is the only way out of this state.
                        case WifiManager.WIFI_STATE_ENABLED:
                            transitionTo(mScanState);
                            break;
                        default:
                            // Enable requests are spaced at least 2000 ms apart. For example, a
                            // disabled broadcast 500 ms after a request only logs, and one 2500 ms
                            // later asks again. Each later broadcast comes back through here, so a
                            // held-back request is retried on the next state change.
                            if(!mWifiManager.isWifiEnabled()) {
                                if (System.currentTimeMillis() - mStartTime > 2000) {
                                    mWifiManager.setWifiEnabled(true);
                                    mStartTime =  System.currentTimeMillis();
                                }
                                else {
                                    Log.i(SUB_TAG, "the time interval short");
                                }
                            }

                            break;
                    }
                    break;
            }
            return super.processMessage(msg);
        }

        @Override
        public String getName() {
            return SUB_TAG;
        }
    }

    /**
     * Repeats single scans until some AP with the target SSID, on an allowed channel, has been
     * seen in enough scans, then hands its BSSID to ConnectState. Each scan either completes,
     * fails or times out, and each outcome schedules the next scan.
     */
    private class ScanState extends State {
        private static final String SUB_TAG = "WirelessTestStateMachine_ScanState";
        /**
         * If no accepted result arrives within 3000 ms, a failure is reported and a new scan
         * starts at once.
         */
        private static final long WIFI_SCAN_TIMEOUT_MILLIS = 3000;
        /**
         * Matching APs gathered across all scans during one visit to this state, so counts build
         * up scan after scan. A new list is made on each entry unless the BOOT_LAUNCH restore
         * returns first.
         */
        private List<ScannedApRecord> mScannedApHistoryList;
        /**
         * Scans are started through this one Runnable, so every retry path can cancel a pending
         * start with removeCallbacks before posting again.
         */
        private final Runnable mCustomizedScanTask = new Runnable() {
            @Override
            public void run() {
                startCustomizedScan();
            }
        };

        protected ScanState() {
        }

        /**
         * Builds one-shot settings (periodInMs 0) with band 31 as set here, and lists the channels
         * only when mChannelSpecList has entries. Results are reported after each scan. It then
         * tells the listener scanning has begun and arms a fresh timeout.
         */
        private void startCustomizedScan() {
            Log.i(SUB_TAG, "startCustomizedScan");
            WifiScanner.ScanSettings scanSettings = new WifiScanner.ScanSettings();
            scanSettings.band = 31;
            if (mChannelSpecList != null && !mChannelSpecList.isEmpty()) {
                scanSettings.channels = mChannelSpecList.toArray(new WifiScanner.ChannelSpec[0]);
            }
            scanSettings.periodInMs = 0;
            scanSettings.reportEvents = WifiScanner.REPORT_EVENT_AFTER_EACH_SCAN
                    | WifiScanner.REPORT_EVENT_FULL_SCAN_RESULT;
            // When the property reads 1, no scan is issued, but the listener is still told
            // SCANNING and the timeout is still armed. The 3000 ms timeout therefore keeps firing
            // and retrying until the property changes.
            if (SystemProperties.getInt("vendor.wifi.ftmtest", 0) == 1) {
                Log.i(SUB_TAG, "ignore wifi scan request while wifi ftm test");
            } else {
                startScanInvoke(mWifiScanner, scanSettings, mScanListenerInvoke);
            }
            if (mWirelessTestInfoListener != null) {
                mWirelessTestInfoListener.onScanStateChanged(WirelessTestState.WIRELESS_SCANNING,
                        null, null);
            }

            // Removes any earlier timeout first, so at most one is pending and it counts from this
            // scan.
            removeMessages(WirelessTestStateMachineMessage.MSG_WIFI_SCAN_TIMEOUT.ordinal());
            sendMessageDelayed(WirelessTestStateMachineMessage.MSG_WIFI_SCAN_TIMEOUT.ordinal(),
                    WIFI_SCAN_TIMEOUT_MILLIS);
        }

        /**
         * Expects the quoted form stored in WifiConfiguration.SSID. It returns the networkId of
         * the first saved configuration that matches. It returns -1 for an empty argument, an
         * empty saved list or no match.
         */
        private int queryTargetNetwork(String ssidString) {
            Log.i(SUB_TAG, "queryTargetNetwork = " + ssidString);
            if (!TextUtils.isEmpty(ssidString)) {
                List<WifiConfiguration> configuredNetworks =
                        com.oplus.engineermode.wifi.base.IWifiManagerImpl.
                                getConfiguredNetworks(mContext);
                if (!configuredNetworks.isEmpty()) {
                    for (WifiConfiguration wifiConfiguration : configuredNetworks) {
                        if (wifiConfiguration != null) {
                            Log.i(SUB_TAG, "queryTargetNetwork wifiConfiguration = "
                                    + wifiConfiguration.SSID);
                            if (ssidString.equals(wifiConfiguration.SSID)) {
                                Log.i(SUB_TAG, String.format(Locale.US,
                                        "queryTargetNetwork %s found [%s]",
                                        ssidString, wifiConfiguration.networkId));
                                return wifiConfiguration.networkId;
                            }
                        }
                    }
                    return -1;
                } else {
                    return -1;
                }
            }
            return -1;
        }

        @Override
        public void enter() {
            Log.i(SUB_TAG, "enter");
            super.enter();

            // if launch mode is boot auto launch and we have known network
            // just try to restore to known network
            if ("BOOT_LAUNCH".equals(mLaunchMode)) {
                // Wraps the target in quotes to match the stored form, so a target of Lab is
                // looked up as "Lab" with the quotes. A match skips scanning entirely, and
                // ConnectState then waits for MSG_NETWORK_AVAILABLE to validate the restored
                // connection.
                int targetNetworkId = queryTargetNetwork("\"" + mWirelessConfig.mTargetSSID + "\"");
                if (targetNetworkId != -1) {
                    Log.i(SUB_TAG, "try to restore to known network record");
                    mWifiManager.enableNetwork(targetNetworkId, true);
                    mWifiManager.reconnect();
                    transitionTo(mConnectState);
                    return;
                }
            }

            mScannedApHistoryList = new ArrayList<>();

            if (mWirelessConfig != null) {
                // An empty but non-null target list is filled once from the 5 GHz list when the
                // device supports 5 GHz, otherwise from the 2.4 GHz list. This changes the shared
                // config, so later entries find the list non-empty and leave it as it is.
                if (mWirelessConfig.mTargetChannelList != null
                        && mWirelessConfig.mTargetChannelList.isEmpty()) {
                    if (mWifiManager.is5GHzBandSupported()) {
                        if (mWirelessConfig.mTarget5GChannelList != null) {
                            mWirelessConfig.mTargetChannelList
                                    .addAll(mWirelessConfig.mTarget5GChannelList);
                        }
                    } else {
                        if (mWirelessConfig.mTarget24GChannelList != null) {
                            mWirelessConfig.mTargetChannelList
                                    .addAll(mWirelessConfig.mTarget24GChannelList);
                        }
                    }
                }
                mChannelSpecList = WirelessTestUtils.getWifiChannelList(
                        mWirelessConfig.mTargetChannelList);

                // The channel list is reported with Arrays.toString, so channels 1, 6 and 11
                // become "[1, 6, 11]".
                if (mWirelessTestInfoListener != null
                        && mWirelessConfig.mTargetChannelList != null) {
                    mWirelessTestInfoListener.onScanStateChanged(
                            WirelessTestState.WIRELESS_CHANNEL_SPEC_UPDATED, null,
                            Arrays.toString(mWirelessConfig.mTargetChannelList.toArray()));
                }
            }

            // The first scan is posted rather than called here, so it starts after enter returns
            // and can be cancelled with removeCallbacks.
            getHandler().post(mCustomizedScanTask);
        }

        @Override
        public void exit() {
            Log.i(SUB_TAG, "exit");
            super.exit();

            // Pending timeout, failure and scan-start work are cancelled, so none of them fires
            // after the machine has left this state. A late MSG_WIFI_SCAN_DONE is not removed
            // here, and in another state it goes only to State.processMessage.
            getHandler().removeMessages(WirelessTestStateMachineMessage.MSG_WIFI_SCAN_TIMEOUT.ordinal());
            getHandler().removeMessages(WirelessTestStateMachineMessage.MSG_WIFI_SCAN_FAILED.ordinal());
            getHandler().removeCallbacks(mCustomizedScanTask);
        }

        @Override
        public boolean processMessage(Message msg) {
            WirelessTestStateMachineMessage wirelessTestStateMachineMessage =
                    WirelessTestStateMachineMessage.values()[msg.what];
            Log.i(SUB_TAG, "processMessage msg = " + wirelessTestStateMachineMessage.name());
            switch (wirelessTestStateMachineMessage) {
                // Timeout path: report it, cancel any queued start and scan again straight away.
                case MSG_WIFI_SCAN_TIMEOUT:
                    if (mWirelessTestInfoListener != null) {
                        mWirelessTestInfoListener.onScanStateChanged(
                                WirelessTestState.WIRELESS_SCAN_FAILED,
                                null,
                                "Scan TIMEOUT");
                    }
                    getHandler().removeMessages(
                            WirelessTestStateMachineMessage.MSG_WIFI_SCAN_TIMEOUT.ordinal());
                    getHandler().removeCallbacks(mCustomizedScanTask);
                    getHandler().post(mCustomizedScanTask);
                    break;
                // Failure path: report the scanner's description, drop the timeout and retry after
                // 1000 ms instead of at once.
                case MSG_WIFI_SCAN_FAILED:
                    if (mWirelessTestInfoListener != null) {
                        mWirelessTestInfoListener.onScanStateChanged(
                                WirelessTestState.WIRELESS_SCAN_FAILED,
                                null,
                                (String) msg.obj);
                    }
                    getHandler().removeMessages(
                            WirelessTestStateMachineMessage.MSG_WIFI_SCAN_TIMEOUT.ordinal());
                    getHandler().removeCallbacks(mCustomizedScanTask);
                    getHandler().postDelayed(mCustomizedScanTask, 1000);
                    break;
                case MSG_WIFI_SCAN_DONE:
                    // A pending timeout means a scan started by this state is still outstanding.
                    // Results that arrive after the timeout fired, or after a done message was
                    // already handled, are skipped. Removing the timeout here marks the scan as
                    // answered.
                    if (hasMessages(WirelessTestStateMachineMessage.MSG_WIFI_SCAN_TIMEOUT.ordinal())) {
                        getHandler().removeMessages(
                                WirelessTestStateMachineMessage.MSG_WIFI_SCAN_TIMEOUT.ordinal());
                        ScanResult[] scanResults = null;
                        WifiScanner.ScanData scanData = (WifiScanner.ScanData) msg.obj;
                        // Uses the listener's ScanData when present. Otherwise it falls back to
                        // WifiManager.getScanResults, which is read only when fine-location
                        // permission is granted. Without that permission, or with an empty list,
                        // the results count as empty.
                        if (scanData != null) {
                            scanResults = scanData.getResults();
                            Log.d(TAG, "getResults length = " + scanResults.length);
                        } else {
                            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                                    == PackageManager.PERMISSION_GRANTED) {
                                List<ScanResult> scanResultsList = mWifiManager.getScanResults();
                                if (scanResultsList != null && !scanResultsList.isEmpty()) {
                                    Log.i(TAG, "getScanResults size = " +
                                            scanResultsList.size());
                                    scanResults = scanResultsList.toArray(new ScanResult[0]);
                                    Log.d(TAG, "getScanResults length = " + scanResults.length);
                                }
                            }
                        }
                        if (scanResults != null && scanResults.length != 0) {
                            for (ScanResult scanResult : scanResults) {
                                if (scanResult.SSID != null) {
                                    // An AP is kept only on an exact SSID match with the unquoted
                                    // target and only when its frequency lies in one of the
                                    // allowed channel specs.
                                    if (scanResult.SSID.equals(mWirelessConfig.mTargetSSID)) {
                                        if (WirelessTestUtils.isContainChannelFreqMHz(
                                                mChannelSpecList, scanResult.frequency)) {
                                            int signal_level = scanResult.level;
                                            int channelNum = WifiChannelInfo.
                                                    getChannelByFrequency(scanResult.frequency);
                                            String BSSID = scanResult.BSSID;
                                            // Logs only the last four characters of the BSSID. A
                                            // BSSID shorter than four characters, or null, throws
                                            // inside the try and only its message is logged.
                                            try {
                                                Log.i(SUB_TAG, "ap found! signal_level="
                                                        + signal_level + ", " + "ap=" + BSSID.
                                                        substring(BSSID.length() - 4)
                                                        + ", " + "channelNum=" + channelNum);
                                            } catch (Exception e) {
                                                Log.i(SUB_TAG, e.getMessage());
                                            }
                                            // Records are merged by BSSID. An existing record gets
                                            // its level and auto-connect flag updated only when
                                            // the level is valid, and its channel number follows
                                            // the latest result. A new record is created only for
                                            // a valid level. autoConnectable compares against the
                                            // threshold: a level of -60 with a threshold of -65
                                            // gives true.
                                            boolean recordNotExist = true;
                                            for (int i = 0; i < mScannedApHistoryList.size(); i++) {
                                                ScannedApRecord record = mScannedApHistoryList.get(i);
                                                if (BSSID.equals(record.getBSSID())) {
                                                    if (WirelessTestUtils.isSignalLevelValid(signal_level)) {
                                                        boolean autoConnectable = signal_level >= mWirelessConfig
                                                                .mTargetAutoConnectSignalLevel;
                                                        record.updateSignalLevel(signal_level, autoConnectable);
                                                    }
                                                    if (record.getChannelNum() != channelNum) {
                                                        record.setChannelNum(channelNum);
                                                    }
                                                    recordNotExist = false;
                                                    break;
                                                }
                                            }
                                            if (recordNotExist) {
                                                if (WirelessTestUtils.isSignalLevelValid(signal_level)) {
                                                    boolean autoConnectable = signal_level >= mWirelessConfig
                                                            .mTargetAutoConnectSignalLevel;
                                                    ScannedApRecord scannedApRecord =
                                                            new ScannedApRecord(BSSID,
                                                                    signal_level,
                                                                    channelNum,
                                                                    autoConnectable);
                                                    mScannedApHistoryList.add(scannedApRecord);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // sort the ap record
                            mScannedApHistoryList.sort(new Comparator<ScannedApRecord>() {
                                @Override
                                public int compare(ScannedApRecord o1, ScannedApRecord o2) {
                                    // Sorts strongest first: a record at -50 sorts before one at
                                    // -70, and equal levels keep no defined order between them.
                                    if (o1.getSignalLevel() < o2.getSignalLevel()) {
                                        return 1;
                                    } else if (o1.getSignalLevel() == o2.getSignalLevel()) {
                                        return 0;
                                    } else {
                                        return -1;
                                    }
                                }
                            });

                            // The listener gets the live list after sorting, so the records arrive
                            // strongest first.
                            if (mWirelessTestInfoListener != null) {
                                mWirelessTestInfoListener.onScanStateChanged(
                                        WirelessTestState.WIRELESS_SCAN_DONE,
                                        mScannedApHistoryList,
                                        null);
                            }

                            // The first record in sorted order whose count has reached the
                            // configured sample count is chosen, so this is the strongest such AP.
                            // The BSSID is deferred so ConnectState receives it right after the
                            // transition. Returning true skips the rescan below and
                            // State.processMessage.
                            for (int i = 0; i < mScannedApHistoryList.size(); i++) {
                                ScannedApRecord record = mScannedApHistoryList.get(i);
                                if (record.getCount() >= mWirelessConfig
                                        .mTargetAutoConnectSampleCount) {
                                    deferMessage(obtainMessage(
                                            WirelessTestStateMachineMessage.MSG_WIFI_TARGET_AP_FOUND.ordinal(),
                                            record.getBSSID()));
                                    transitionTo(mConnectState);
                                    return true;
                                }
                            }
                        } else {
                            Log.e(TAG, "scan result is empty");
                        }
                        // No AP qualified yet, so another scan runs after 1000 ms. The history is
                        // kept, so counts keep building.
                        getHandler().postDelayed(mCustomizedScanTask, 1000);
                    }
                    break;
                // A network that comes up while scanning, for example from auto-join, is passed to
                // ConnectState, which validates it like any other connection.
                case MSG_NETWORK_AVAILABLE:
                    deferMessage(msg);
                    transitionTo(mConnectState);
                    break;
            }

            return super.processMessage(msg);
        }

        @Override
        public String getName() {
            return SUB_TAG;
        }
    }

    /**
     * Joins the chosen AP and accepts a connection only if its network id, SSID, BSSID, channel
     * and RSSI all match the config. Any mismatch or a timeout forgets saved networks and goes
     * back to ScanState.
     */
    private class ConnectState extends State {
        private static final String SUB_TAG = "WirelessTestStateMachine_ConnectState";
        private static final String SECURITY_NONE = "SECURITY_NONE";
        private static final String SECURITY_WEP = "SECURITY_WEP";
        private static final String SECURITY_PSK = "SECURITY_PSK";
        /**
         * The time allowed between asking to connect and receiving MSG_NETWORK_AVAILABLE.
         */
        private static final long CONNECT_TO_TARGET_AP_TIMEOUT_MILLIS = 5 * 1000;
        /**
         * Null means the BSSID check is skipped. It is set from MSG_WIFI_TARGET_AP_FOUND and
         * cleared on exit.
         */
        private String mTargetAPBSSID;
        /**
         * -1 means the network-id check is skipped. connectToTargetAp sets it, and exit does not
         * reset it.
         */
        private int mTargetApNetworkId = -1;

        protected ConnectState() {
        }

        @Override
        public void enter() {
            Log.i(SUB_TAG, "enter");
            super.enter();

            // Repeats the channel setup from ScanState because InitState can come here directly.
            // The channel check in processMessage needs mChannelSpecList to have been built from
            // the config.
            if (mWirelessConfig != null) {
                if (mWirelessConfig.mTargetChannelList != null
                        && mWirelessConfig.mTargetChannelList.isEmpty()) {
                    if (mWifiManager.is5GHzBandSupported()) {
                        if (mWirelessConfig.mTarget5GChannelList != null) {
                            mWirelessConfig.mTargetChannelList
                                    .addAll(mWirelessConfig.mTarget5GChannelList);
                        }
                    } else {
                        if (mWirelessConfig.mTarget24GChannelList != null) {
                            mWirelessConfig.mTargetChannelList
                                    .addAll(mWirelessConfig.mTarget24GChannelList);
                        }
                    }
                }
                mChannelSpecList = WirelessTestUtils.getWifiChannelList(
                        mWirelessConfig.mTargetChannelList);
                if (mWirelessTestInfoListener != null
                        && mWirelessConfig.mTargetChannelList != null) {
                    mWirelessTestInfoListener.onScanStateChanged(
                            WirelessTestState.WIRELESS_CHANNEL_SPEC_UPDATED, null,
                            Arrays.toString(mWirelessConfig.mTargetChannelList.toArray()));
                }
            }
        }

        @Override
        public void exit() {
            Log.i(SUB_TAG, "exit");
            super.exit();

            mTargetAPBSSID = null;
            // Cancels the connect timeout so it cannot fire in ScanState or ReadyState.
            removeMessages(WirelessTestStateMachineMessage.MSG_WIFI_CONNECT_TARGET_AP_TIMEOUT.ordinal());
        }

        /**
         * Builds a WifiConfiguration for the target SSID pinned to one BSSID, with the configured
         * security, IP mode and MAC randomization off. It adds and enables the configuration,
         * reconnects and arms the 5000 ms timeout.
         */
        private void connectToTargetAp(String bssid) {
            try {
                Log.i(SUB_TAG, "connectToTargetAp : " +
                        bssid.substring(bssid.length() - 4));
            } catch (Exception e) {
                Log.i(SUB_TAG, e.getMessage());
            }
            WifiConfiguration wifiConfig = new WifiConfiguration();

            // set target ssid
            wifiConfig.SSID = "\"" + mWirelessConfig.mTargetSSID + "\"";

            // Setting the BSSID limits the join to the exact AP chosen by the scan, not just any
            // AP with the same SSID.
            wifiConfig.BSSID = bssid;

            // set target key management
            if (SECURITY_PSK.equals(mWirelessConfig.mTargetSecurityMode)) {
                // PSK: a 64-hex-digit value is used as a raw key, and anything else is quoted as a
                // passphrase, so secret123 becomes "secret123" with the quotes. An empty password
                // leaves preSharedKey unset.
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                // set target password
                if (mWirelessConfig.mTargetAPPassword.length() != 0) {
                    // WPA-PSK
                    if (mWirelessConfig.mTargetAPPassword.matches("[0-9A-Fa-f]{64}")) {
                        wifiConfig.preSharedKey = mWirelessConfig.mTargetAPPassword;
                    } else {
                        wifiConfig.preSharedKey = '"' + mWirelessConfig.mTargetAPPassword + '"';
                    }
                }
            } else if (SECURITY_WEP.equals(mWirelessConfig.mTargetSecurityMode)) {
                // WEP allows both open and shared authentication. A 10, 26 or 58 character all-hex
                // key goes into slot 0 as it stands, and any other key is quoted as ASCII. An
                // empty key leaves the slot unset.
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                // set target password
                if (mWirelessConfig.mTargetAPPassword.length() != 0) {
                    int length = mWirelessConfig.mTargetAPPassword.length();
                    // WEP-40, WEP-104, and 256-bit WEP (WEP-232?)
                    if ((length == 10 || length == 26 || length == 58)
                            && mWirelessConfig.mTargetAPPassword.matches("[0-9A-Fa-f]*")) {
                        wifiConfig.wepKeys[0] = mWirelessConfig.mTargetAPPassword;
                    } else {
                        wifiConfig.wepKeys[0] = '"' + mWirelessConfig.mTargetAPPassword + '"';
                    }
                }
            } else {
                // Any other mode string, including null, sets up an open network with no key
                // management.
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            }

            // set target ip
            if (mWirelessConfig.mTargetIpAssignmentMode == IpConfiguration.IpAssignment.STATIC) {
                // The static address is parsed by LinkAddress and so must be in
                // address/prefix-length form. The gateway and DNS must be numeric addresses.
                StaticIpConfiguration.Builder builder = new StaticIpConfiguration.Builder();
                builder.setIpAddress(new LinkAddress(mWirelessConfig.mTargetStaticIpAddress))
                        .setGateway(InetAddressUtils.parseNumericAddress(
                                mWirelessConfig.mTargetNetworkGateway));
                StaticIpConfiguration staticIpConfig = builder.build();
                staticIpConfig.addDnsServer(InetAddressUtils
                        .parseNumericAddress(mWirelessConfig.mTargetNetworkDNS));
                wifiConfig.setIpAssignment(IpConfiguration.IpAssignment.STATIC);
                wifiConfig.setStaticIpConfiguration(staticIpConfig);
            } else {
                wifiConfig.setIpAssignment(IpConfiguration.IpAssignment.DHCP);
            }
            // Turns off MAC randomization so the network is joined with the device MAC rather than
            // a randomized one.
            wifiConfig.macRandomizationSetting = WifiConfiguration.RANDOMIZATION_NONE;
            // add target to wifi manager network list and enable the network
            mTargetApNetworkId = mWifiManager.addNetwork(wifiConfig);
            mWifiManager.enableNetwork(mTargetApNetworkId, true);
            mWifiManager.reconnect();

            // set connect to ap timeout
            sendMessageDelayed(WirelessTestStateMachineMessage.MSG_WIFI_CONNECT_TARGET_AP_TIMEOUT.
                            ordinal(), CONNECT_TO_TARGET_AP_TIMEOUT_MILLIS);
        }

        @Override
        public boolean processMessage(Message msg) {
            WirelessTestStateMachineMessage wirelessTestStateMachineMessage =
                    WirelessTestStateMachineMessage.values()[msg.what];
            Log.i(SUB_TAG, "processMessage msg = " + wirelessTestStateMachineMessage.name());
            switch (wirelessTestStateMachineMessage) {
                // Cancels the connect timeout, then runs each check separately. Every failing
                // check reports its own CONNECT_FAILED, so one bad connection can produce several
                // reports. Only when all five pass does the state report success and move to
                // ReadyState. A null WifiInfo does nothing.
                case MSG_NETWORK_AVAILABLE:
                    removeMessages(WirelessTestStateMachineMessage.MSG_WIFI_CONNECT_TARGET_AP_TIMEOUT.
                            ordinal());
                    WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
                    if (wifiInfo != null) {
                        int networkId = wifiInfo.getNetworkId();
                        String BSSID = wifiInfo.getBSSID();
                        String ssid = wifiInfo.getSSID();
                        int frequency = wifiInfo.getFrequency();
                        int rssi = wifiInfo.getRssi();
                        // Passes when no network was added by this state, as for a restored or
                        // already-running connection.
                        boolean networkIdMatch = mTargetApNetworkId == -1
                                || mTargetApNetworkId == networkId;
                        if (mWirelessTestInfoListener != null && !networkIdMatch) {
                            mWirelessTestInfoListener.onConnectStateChanged(
                                    WirelessTestState.WIRELESS_CONNECT_FAILED, null,
                                    "Network ID Not Match");
                        }
                        Log.i(SUB_TAG, "networkId match = " + networkIdMatch);
                        // Uses contains because WifiInfo.getSSID returns the SSID in quotes, so
                        // "Lab" with its quotes contains Lab. A longer SSID that contains the
                        // target also passes.
                        boolean apMatch = ssid != null
                                && ssid.contains(mWirelessConfig.mTargetSSID);
                        if (mWirelessTestInfoListener != null && !apMatch) {
                            mWirelessTestInfoListener.onConnectStateChanged(
                                    WirelessTestState.WIRELESS_CONNECT_FAILED, null,
                                    "AP SSID Not Match");
                        }
                        Log.i(SUB_TAG, "ap name match = " + apMatch);
                        // Passes when no target BSSID is recorded, for example when the connection
                        // was not made by connectToTargetAp.
                        boolean apBSSIDMatch = (BSSID != null && BSSID.equals(mTargetAPBSSID))
                                || mTargetAPBSSID == null;
                        if (mWirelessTestInfoListener != null && !apBSSIDMatch) {
                            mWirelessTestInfoListener.onConnectStateChanged(
                                    WirelessTestState.WIRELESS_CONNECT_FAILED, null,
                                    "AP BSSID Not Match");
                        }
                        Log.i(SUB_TAG, "ap = " + apBSSIDMatch);
                        boolean channelMatch = WirelessTestUtils.isContainChannelFreqMHz(
                                mChannelSpecList, frequency);
                        if (mWirelessTestInfoListener != null && !channelMatch) {
                            mWirelessTestInfoListener.onConnectStateChanged(
                                    WirelessTestState.WIRELESS_CONNECT_FAILED, null,
                                    "AP Channel Not Match");
                        }
                        Log.i(SUB_TAG, "frequency match = " + channelMatch);
                        // The connection uses the same RSSI threshold that the scan uses to mark
                        // an AP as auto-connectable.
                        boolean signalMatch = rssi >= mWirelessConfig.mTargetAutoConnectSignalLevel;
                        if (mWirelessTestInfoListener != null && !signalMatch) {
                            mWirelessTestInfoListener.onConnectStateChanged(
                                    WirelessTestState.WIRELESS_CONNECT_FAILED, null,
                                    "RSSI Out Of Range");
                        }
                        Log.i(SUB_TAG, "rssi match = " + signalMatch);
                        if (networkIdMatch && apMatch && apBSSIDMatch && channelMatch && signalMatch) {
                            if (mWirelessTestInfoListener != null) {
                                mWirelessTestInfoListener.onConnectStateChanged(
                                        WirelessTestState.WIRELESS_CONNECT_SUCCESS, wifiInfo, null);
                            }
                            transitionTo(mReadyState);
                        } else {
                            // wrong network, transition to ScanState
                            removeNetwork();
                            transitionTo(mScanState);
                        }
                    }
                    break;
                // Arrives as the message deferred by ScanState, carrying the chosen BSSID.
                case MSG_WIFI_TARGET_AP_FOUND:
                    mTargetAPBSSID = (String) msg.obj;
                    connectToTargetAp(mTargetAPBSSID);
                    if (mWirelessTestInfoListener != null) {
                        mWirelessTestInfoListener.onConnectStateChanged(
                                WirelessTestState.WIRELESS_CONNECTING, null, mTargetAPBSSID);
                    }
                    break;
                // No network became available in time, so saved networks are forgotten and
                // scanning starts over.
                case MSG_WIFI_CONNECT_TARGET_AP_TIMEOUT:
                    if (mWirelessTestInfoListener != null) {
                        mWirelessTestInfoListener.onConnectStateChanged(
                                WirelessTestState.WIRELESS_CONNECT_FAILED,
                                null,
                                "Connect TIMEOUT");
                    }
                    removeNetwork();
                    transitionTo(mScanState);
                    break;
            }
            return super.processMessage(msg);
        }

        @Override
        public String getName() {
            return SUB_TAG;
        }
    }

    /**
     * Holds a validated connection and samples its RSSI every second, leaving on Wi-Fi disable,
     * network loss, sustained weak signal or a reconnect request.
     */
    private class ReadyState extends State {
        private static final String SUB_TAG = "WirelessTestStateMachine_ReadyState";
        /**
         * Counts consecutive weak samples. It is reset on entry and on any sample at or above the
         * disconnect level.
         */
        private int mRSSIOutOfRangeSampleCount;

        protected ReadyState() {
        }

        @Override
        public void enter() {
            Log.i(SUB_TAG, "enter");
            super.enter();
            mRSSIOutOfRangeSampleCount = 0;
            // The first RSSI poll runs 1000 ms after entry, and each poll then schedules the next
            // one.
            sendMessageDelayed(WirelessTestStateMachineMessage.MSG_REFRESH_RSSI.ordinal(),
                    1000);
        }

        @Override
        public void exit() {
            Log.i(SUB_TAG, "exit");
            super.exit();

            // Stops polling and drops any pending out-of-range message so neither reaches the next
            // state.
            removeMessages(WirelessTestStateMachineMessage.MSG_RSSI_OUT_OF_RANGE.ordinal());
            removeMessages(WirelessTestStateMachineMessage.MSG_REFRESH_RSSI.ordinal());
        }

        @Override
        public boolean processMessage(Message msg) {
            WirelessTestStateMachineMessage wirelessTestStateMachineMessage =
                    WirelessTestStateMachineMessage.values()[msg.what];
            Log.i(SUB_TAG, "processMessage msg = " + wirelessTestStateMachineMessage.name());
            switch (wirelessTestStateMachineMessage) {
                case MSG_WIFI_STATE_CHANGED:
                    // Only a disabled state is acted on, and WlanState then asks to enable Wi-Fi
                    // again.
                    if (msg.arg1 == WifiManager.WIFI_STATE_DISABLED) {
                        Log.i(TAG, "unexpected wifi disabled");
                        if (mWirelessTestInfoListener != null) {
                            mWirelessTestInfoListener.onReadyStateChanged(
                                    WirelessTestState.WIRELESS_UNEXPECTED_DISCONNECTED,
                                    "Unexpected Wifi Disabled");
                        }
                        transitionTo(mWlanState);
                    }
                    break;
                case MSG_REFRESH_RSSI:
                    WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
                    if (wifiInfo != null) {
                        String BSSID = wifiInfo.getBSSID();
                        int frequency = wifiInfo.getFrequency();
                        int rssi = wifiInfo.getRssi();
                        // A disconnect level of -1 turns off auto-disconnect, and the RSSI is only
                        // reported.
                        if (mWirelessConfig.mTargetAutoDisconnectSignalLevel != -1) {
                            if (rssi < mWirelessConfig
                                    .mTargetAutoDisconnectSignalLevel) {
                                mRSSIOutOfRangeSampleCount++;
                                // The comparison is strictly greater than. With a sample count of
                                // 3, four consecutive weak samples, about four seconds, trigger
                                // the disconnect.
                                if (mRSSIOutOfRangeSampleCount
                                        > mWirelessConfig.mTargetAutoDisconnectSampleCount) {
                                    sendMessage(WirelessTestStateMachineMessage.MSG_RSSI_OUT_OF_RANGE.
                                            ordinal());
                                }
                            } else {
                                mRSSIOutOfRangeSampleCount = 0;
                            }
                            // Reports "(channel)BSSID,rssi,count". Channel 6, RSSI -72 and two
                            // weak samples give "(6)" followed by the BSSID and ",-72,2".
                            if (mWirelessTestInfoListener != null) {
                                mWirelessTestInfoListener.onReadyStateChanged(
                                        WirelessTestState.WIRELESS_RSSI_CHANGED,
                                        String.format(Locale.US, "(%d)%s,%d,%d",
                                                WifiChannelInfo.getChannelByFrequency(frequency),
                                                BSSID, rssi, mRSSIOutOfRangeSampleCount));
                            }
                        } else {
                            if (mWirelessTestInfoListener != null) {
                                mWirelessTestInfoListener.onReadyStateChanged(
                                        WirelessTestState.WIRELESS_RSSI_CHANGED,
                                        String.format(Locale.US, "(%d)%s,%d",
                                                WifiChannelInfo.getChannelByFrequency(frequency),
                                                BSSID, rssi));
                            }
                        }
                    }
                    // Removes first so only one poll is pending, then schedules the next sample in
                    // 1000 ms.
                    removeMessages(WirelessTestStateMachineMessage.MSG_REFRESH_RSSI.ordinal());
                    sendMessageDelayed(WirelessTestStateMachineMessage.MSG_REFRESH_RSSI.ordinal(),
                            1000);
                    break;
                case MSG_RSSI_OUT_OF_RANGE:
                    // Stops polling before leaving, so no sample is taken during the disconnect.
                    removeMessages(WirelessTestStateMachineMessage.MSG_REFRESH_RSSI.ordinal());
                    if (mWirelessTestInfoListener != null) {
                        mWirelessTestInfoListener.onReadyStateChanged(
                                WirelessTestState.WIRELESS_FORCE_DISCONNECTED,
                                "RSSI Out Of Range");
                    }
                    removeNetwork();
                    transitionTo(mScanState);
                    break;
                // Unlike the other exits, a lost network does not remove saved configurations
                // before scanning again.
                case MSG_NETWORK_LOST:
                    Log.i(TAG, "unexpected network lost");
                    if (mWirelessTestInfoListener != null) {
                        mWirelessTestInfoListener.onReadyStateChanged(
                                WirelessTestState.WIRELESS_UNEXPECTED_DISCONNECTED,
                                "Unexpected Disconnected");
                    }
                    transitionTo(mScanState);
                    break;
                case MSG_UPDATE_WIRELESS_TEST_CONFIG:
                    // The flag is cleared and the config is written back to wifi_adb_config.ini,
                    // so the saved file no longer requests a reconnect. The reconnect below runs
                    // whether or not the flag was set.
                    if (mWirelessConfig.mTargetNeedTriggerReconnect) {
                        mWirelessConfig.mTargetNeedTriggerReconnect = false;
                        WirelessTestConfigManager.getInstance()
                                .saveWirelessTestConfigToFile(mWirelessConfig,
                                "wifi_adb_config.ini");
                    }
                    if (mWirelessTestInfoListener != null) {
                        mWirelessTestInfoListener.onReadyStateChanged(
                                WirelessTestState.WIRELESS_FORCE_DISCONNECTED,
                                "Trigger Reconnect");
                    }
                    removeNetwork();
                    transitionTo(mScanState);
                    break;
            }
            return super.processMessage(msg);
        }

        @Override
        public String getName() {
            return SUB_TAG;
        }
    }

    /**
     * Turns default-network changes into messages and keeps mCurrentNetwork in step, so the states
     * act on these events on the machine's looper.
     */
    private final ConnectivityManager.NetworkCallback mNetworkCallback =
            new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            Log.i(TAG, "onAvailable network = " + network.toString());
            super.onAvailable(network);
            // Records whichever network becomes the default, then lets the current state decide
            // whether it is the wanted connection.
            mCurrentNetwork = network;
            sendMessage(WirelessTestStateMachineMessage.MSG_NETWORK_AVAILABLE.ordinal());
        }
        @Override
        public void onLost(Network network) {
            Log.i(TAG, "onLost network = " + network.toString());
            super.onLost(network);
            // Only loss of the recorded network raises MSG_NETWORK_LOST. Loss of any other network
            // is only logged.
            if (mCurrentNetwork != null && network.getNetId() == mCurrentNetwork.getNetId()) {
                Log.i(TAG, "current network losted");
                mCurrentNetwork = null;
                sendMessage(WirelessTestStateMachineMessage.MSG_NETWORK_LOST.ordinal());
            }
        }
        @Override
        public void onBlockedStatusChanged(Network network, boolean blocked) {
            Log.i(TAG, "onBlockedStatusChanged network = " + network.toString() + ", blocked = " + blocked);
            super.onBlockedStatusChanged(network, blocked);
        }
    };

    /**
     * Forwards Wi-Fi state broadcasts to the machine and to the listener. Scan-results broadcasts
     * are only logged.
     */
    private final BroadcastReceiver mWifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_UNKNOWN);
                IState state = getCurrentState();
                if(state != null) {
                    Log.i(TAG, "wifiState = " + wifiState + ", currentState = "+ getCurrentState().getName());
                }else {
                    Log.i(TAG, "wifiState = " + wifiState);
                }
                // Applies the same rule as WlanState.enter: a disabled state that arrives while a
                // state-change message is already queued is delayed 2000 ms, so it is handled
                // after the queued change.
                if (wifiState == WifiManager.WIFI_STATE_DISABLED
                        && hasMessages(WirelessTestStateMachineMessage.MSG_WIFI_STATE_CHANGED.ordinal())) {
                    sendMessageDelayed(WirelessTestStateMachineMessage.MSG_WIFI_STATE_CHANGED.ordinal(),
                            wifiState, 2000);
                } else {
                    sendMessage(WirelessTestStateMachineMessage.MSG_WIFI_STATE_CHANGED.ordinal(), wifiState);
                }
                // Maps the WifiManager state value to the WirelessTestState constant with the same
                // ordinal. The lookup depends on that enum's first constants lining up with the
                // WifiManager values.
                if (mWirelessTestInfoListener != null) {
                    mWirelessTestInfoListener
                            .onWifiStateChanged(WirelessTestState.values()[wifiState]);
                }
            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                // Only logged, because scan results reach ScanState through the scan-listener
                // proxy.
                Log.i(TAG, "SCAN_RESULTS_AVAILABLE_ACTION received");
            }
        }
    };
}
