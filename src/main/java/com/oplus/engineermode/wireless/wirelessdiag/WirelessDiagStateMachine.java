/*
 * Runs a Wi-Fi diagnostic that turns Wi-Fi on, scans the configured channels for a target SSID,
 * connects to an access point that qualifies, and then polls its signal, reporting every step to a
 * listener. Control moves from Init to Wlan when Wi-Fi is off, then to Scan, then Connect, then
 * Ready. Connect and Ready fall back to Scan on timeout, mismatch, loss or a forced reconnect, and
 * Ready falls back to Wlan if Wi-Fi is disabled. A broadcast receiver, a default-network callback
 * and a reflective scan listener turn platform events into messages whose what is an ordinal of
 * WirelessTestStateMachineMessage. The shared WirelessConfig is read by most handlers and changed
 * by some, and quitting undoes the callbacks, saved networks and scan setting that Init changed.
 */
package com.oplus.engineermode.wireless.wirelessdiag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.provider.Settings;

import com.oplus.engineermode.statemachine.IState;
import com.oplus.engineermode.statemachine.State;
import com.oplus.engineermode.statemachine.StateMachine;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;
import com.oplus.engineermode.util.ProjectFeatureOptions;
import com.oplus.engineermode.wifi.base.IWifiManagerImpl;
import com.oplus.engineermode.wireless.ScannedApRecord;
import com.oplus.engineermode.wireless.WirelessConfig;
import com.oplus.engineermode.wireless.constants.WirelessTestState;
import com.oplus.engineermode.wireless.constants.WirelessTestStateMachineMessage;
import com.oplus.engineermode.wireless.utils.WifiChannelInfo;
import com.oplus.engineermode.wireless.utils.WirelessTestUtils;
import com.oplus.engineermode.wireless.wirelesstest.WirelessTestConfigManager;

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
 * All five states are added without a parent, so each state's own processMessage switch alone
 * decides what happens to a message; cases a state does not list fall through to the base State
 * handling.
 */
public class WirelessDiagStateMachine extends StateMachine {
    private static final String TAG = "WirelessDiagStateMachine";

    /**
     * Shared with the caller and changed here: Scan and Connect fill an empty channel list, and
     * Ready clears the reconnect flag. Most message handlers dereference it directly, so
     * setWirelessConfig must be called before the machine starts.
     */
    private WirelessConfig mWirelessConfig;
    /**
     * May be null; every callback site checks it before use.
     */
    private WirelessTestInfoListener mWirelessTestInfoListener;

    private final InitState mInitState;
    private final WlanState mWlanState;
    private final ScanState mScanState;
    private final ConnectState mConnectState;
    private final ReadyState mReadyState;

    private final WifiManager mWifiManager;
    private final WifiScanner mWifiScanner;
    private final ConnectivityManager mConnectivityManager;
    private final Context mContext;
    /**
     * These two flags pair registration with unregistration, so onQuitting only unregisters what
     * was registered and a second register call does nothing.
     */
    private boolean mWifiStateBroadcastReceiverRegisted;
    private boolean mNetworkCallbackRegisted;
    /**
     * Rebuilt from mTargetChannelList each time Scan or Connect is entered. It limits which scan
     * results count and which connected frequency is accepted; when null or empty, the scan
     * request carries no explicit channels.
     */
    private List<WifiScanner.ChannelSpec> mChannelSpecList;

    /**
     * Set by onAvailable and by InitState when Wi-Fi is already on (non-MTK path), and cleared by
     * onLost only when the lost network has the same netId.
     */
    private Network mCurrentNetwork;

    /**
     * The scanner comes from the application context, while the other services come from the given
     * context; all states are built before being added so that the fields exist when the machine
     * starts.
     */
    public WirelessDiagStateMachine(Context context, String name, Looper looper) {
        super(name, looper);
        mContext = context;
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mWifiScanner = (WifiScanner) mContext.getApplicationContext().getSystemService(Context.WIFI_SCANNING_SERVICE);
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

        // Once the machine starts, InitState.enter runs first, and it is never re-entered
        // afterwards because no state transitions back to it.
        setInitialState(mInitState);
    }

    /**
     * Calls WifiScanner.startScan(ScanSettings, ScanListener) by reflection, handing it a dynamic
     * proxy that routes every listener callback to invocationHandler. Every exception is logged
     * and swallowed, so if the call cannot be made, only the scan timeout armed by the caller will
     * recover.
     */
    public static void startScanInvoke(WifiScanner wifiScanner, WifiScanner.ScanSettings scanSettings, InvocationHandler invocationHandler) {
        if (wifiScanner != null) {
            Log.d(TAG, "startScanInvoke before");
            try {
                Class<?> scannerClazz = Class.forName("android.net.wifi.WifiScanner");
                Class<?> listenerClazz = Class.forName("android.net.wifi.WifiScanner$ScanListener");
                // The lookup is by exact parameter types, so it only succeeds if the scanner
                // declares startScan with exactly this two-argument signature.
                Method startScanMethod = scannerClazz.getDeclaredMethod("startScan", new Class[]{WifiScanner.ScanSettings.class, listenerClazz});
                startScanMethod.setAccessible(true);
                // The proxy implements ScanListener only, and its class loader is the listener
                // interface's own loader.
                Object proxy = Proxy.newProxyInstance(listenerClazz.getClassLoader(), new Class[]{listenerClazz}, invocationHandler);
                startScanMethod.invoke(wifiScanner, scanSettings, proxy);
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
            Log.d(TAG, "startScanInvoke end");
        } else {
            Log.e(TAG, "wifiScanner is null");
        }
    }

    /**
     * Coalesces scan callbacks into state-machine messages. Full and partial results both lead to
     * a single delayed MSG_WIFI_SCAN_DONE, failures become MSG_WIFI_SCAN_FAILED carrying the
     * description, and per-result callbacks are ignored. It returns null for every method.
     */
    private final InvocationHandler mScanListenerInvoke = new InvocationHandler() {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method != null) {
                Log.i(TAG, method.getName() + " invoked");
                switch (method.getName()) {
                    case "onResults":
                    case "onPartialScanResults":
                        // Because this checks for a pending message first, a burst of callbacks
                        // yields one done message. For example, a partial result at 0 ms schedules
                        // done for 500 ms, and a second partial result at 200 ms finds it pending
                        // and adds nothing.
                        if (!hasMessages(WirelessTestStateMachineMessage.MSG_WIFI_SCAN_DONE.ordinal())) {
                            sendMessageDelayed(WirelessTestStateMachineMessage.MSG_WIFI_SCAN_DONE.ordinal(), 500);
                        }
                        break;
                    case "onFailure": {
                        // Only the two-argument form (Integer reason, String description) is
                        // handled; any other argument count is logged above and dropped.
                        if (args.length == 2) {
                            Integer reason = (Integer) args[0];
                            String desc = (String) args[1];
                            Log.i(TAG, "scan onFailure reason = " + reason + ", desc = " + desc);
                            sendMessage(WirelessTestStateMachineMessage.MSG_WIFI_SCAN_FAILED.ordinal(), desc);
                        }
                    }
                    break;
                    case "onFullResult":
                        break;
                }
            }
            return null;
        }
    };

    /**
     * Listens to the system default network. Any network that becomes the default is recorded, and
     * ConnectState later checks whether it is really the target.
     */
    private final ConnectivityManager.NetworkCallback mNetworkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            Log.i(TAG, "onAvailable network = " + network.toString());
            super.onAvailable(network);
            // The network is stored before the message is sent, so a handler already has
            // mCurrentNetwork when MSG_NETWORK_AVAILABLE arrives.
            mCurrentNetwork = network;
            sendMessage(WirelessTestStateMachineMessage.MSG_NETWORK_AVAILABLE.ordinal());
        }

        @Override
        public void onLost(Network network) {
            Log.i(TAG, "onLost network = " + network.toString());
            super.onLost(network);
            // A loss is reported only for the recorded network; losses of other networks, or any
            // loss while nothing is recorded, send no message.
            if (mCurrentNetwork != null && network.getNetId() == mCurrentNetwork.getNetId()) {
                Log.i(TAG, "current network losted");
                mCurrentNetwork = null;
                sendMessage(WirelessTestStateMachineMessage.MSG_NETWORK_LOST.ordinal());
            }
        }

        @Override
        public void onBlockedStatusChanged(Network network, boolean blocked) {
            Log.i(TAG, "onBlockedStatusChanged network = " + network.toString()
                    + ", blocked = " + blocked);
            super.onBlockedStatusChanged(network, blocked);
        }
    };

    /**
     * Prepares the device once: turns off scan-always, registers for events, forgets saved
     * networks, and then routes to Wlan or Scan depending on the Wi-Fi state and platform.
     */
    private class InitState extends State {
        private static final String SUB_TAG = TAG + "_InitState";

        private static final String WIFI_AUTO_CHANGE_ACCESS_POINT = "wifi_auto_change_access_point";
        private static final String PROP_AUTO_CHANGE_ACCESS_POINT = "persist.sys.wireless.backup.auto";
        private static final String USER_CLICK_WLAN_ASSISTANT_SWITCH = "user_click_wlan_assistant_switch";
        private static final String PROP_WLAN_ASSISTANT_SWITCH = "persist.sys.wireless.backup.switch";

        protected InitState() {
        }

        @Override
        public void enter() {
            Log.i(SUB_TAG, "enter");
            super.enter();
            // The original value is kept in mOldAlwaysScan so that onQuitting can restore it. A
            // missing setting reads as 0, which leaves it untouched here.
            mOldAlwaysScan = Settings.Global.getInt(mContext.getContentResolver(), WIFI_SCAN_ALWAYS_AVAILABLE, 0);
            if (mOldAlwaysScan != 0) {
                Log.i(TAG, "set WIFI_SCAN_ALWAYS_AVAILABLE to 0");
                Settings.Global.putInt(mContext.getContentResolver(), WIFI_SCAN_ALWAYS_AVAILABLE, 0);
            }
            Log.i(TAG, "WIFI_SCAN_ALWAYS_AVAILABLE=" + mOldAlwaysScan);
            // Registration happens before Wi-Fi is toggled, so the state-change broadcast caused
            // by setWifiEnabled(false) below is not missed.
            registerWifiStateBroadcastReceiver(mContext);
            registerNetworkInfoBroadcastReceiver();
            // Disconnects and forgets every saved network so the test starts with no configuration
            // that could auto-join.
            removeNetwork();
            // On MTK an enabled Wi-Fi is switched off, and the resulting WIFI_STATE_DISABLED
            // message moves the machine to Wlan, which turns it back on, so Wi-Fi is fully
            // restarted. On other platforms an enabled Wi-Fi goes straight to Scan.
            if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
                if (mWifiManager.isWifiEnabled()) {
                    mWifiManager.setWifiEnabled(false);
                } else {
                    transitionTo(mWlanState);
                }
            } else {
                if (mWifiManager.isWifiEnabled()) {
                    // Recorded so that a later onLost for this network can be matched by netId.
                    mCurrentNetwork = IWifiManagerImpl.getCurrentNetwork();
                    Log.i(SUB_TAG, "mCurrentNetwork = " + (mCurrentNetwork == null ? "null" : mCurrentNetwork.getNetId()));
                    transitionTo(mScanState);
                } else {
                    transitionTo(mWlanState);
                }
            }
        }

        @Override
        public void exit() {
            Log.i(SUB_TAG, "exit");
            super.exit();
            // For each of the two global settings, a missing value reads as 1. A nonzero old value
            // is written to its persisted property and the setting is forced to 0; for example, 1
            // becomes property "1" and setting 0. A setting already at 0 is left alone and its
            // property is not written.
            int oldValue = Settings.Global.getInt(mContext.getContentResolver(), WIFI_AUTO_CHANGE_ACCESS_POINT, 1);
            if (oldValue != 0) {
                Log.i(TAG, "set WIFI_AUTO_CHANGE_ACCESS_POINT to 0");
                SystemProperties.setAsSystemServer(PROP_AUTO_CHANGE_ACCESS_POINT, Integer.toString(oldValue));
                Settings.Global.putInt(mContext.getContentResolver(), WIFI_AUTO_CHANGE_ACCESS_POINT, 0);
            }
            oldValue = Settings.Global.getInt(mContext.getContentResolver(), USER_CLICK_WLAN_ASSISTANT_SWITCH, 1);
            if (oldValue != 0) {
                Log.i(TAG, "set USER_CLICK_WLAN_ASSISTANT_SWITCH to 0");
                SystemProperties.setAsSystemServer(PROP_WLAN_ASSISTANT_SWITCH, Integer.toString(oldValue));
                Settings.Global.putInt(mContext.getContentResolver(), USER_CLICK_WLAN_ASSISTANT_SWITCH, 0);
            }
        }

        @Override
        public boolean processMessage(Message msg) {
            // msg.what is used as an index into the enum, so every message sent to this machine
            // must use one of its ordinals; any other value throws here.
            WirelessTestStateMachineMessage message = WirelessTestStateMachineMessage.values()[msg.what];
            Log.i(SUB_TAG, "processMessage msg = " + message.name());
            switch (message) {
                case MSG_WIFI_STATE_CHANGED:
                    Log.i(SUB_TAG, "MSG_WIFI_STATE_CHANGED state = " + msg.arg1);
                    // Only reaching DISABLED matters. This completes the MTK restart started in
                    // enter, and intermediate states such as DISABLING are ignored.
                    if (msg.arg1 == WifiManager.WIFI_STATE_DISABLED) {
                        transitionTo(mWlanState);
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

    private class WlanState extends State {
        private static final String SUB_TAG = TAG + "_WlanState";

        protected WlanState() {
        }

        @Override
        public void enter() {
            Log.i(SUB_TAG, "enter");
            super.enter();
            // Posts the current state as if it had been broadcast, so the same handler covers
            // Wi-Fi that is already enabled without waiting for a broadcast that may never come.
            int wifiState = mWifiManager.getWifiState();
            sendMessage(WirelessTestStateMachineMessage.MSG_WIFI_STATE_CHANGED.ordinal(), wifiState);
        }

        @Override
        public void exit() {
            Log.i(SUB_TAG, "exit");
            super.exit();
        }

        @Override
        public boolean processMessage(Message msg) {
            WirelessTestStateMachineMessage message = WirelessTestStateMachineMessage.values()[msg.what];
            Log.i(SUB_TAG, "processMessage msg = " + message.name());
            switch (message) {
                case MSG_WIFI_STATE_CHANGED:
                    Log.i(SUB_TAG, "MSG_WIFI_STATE_CHANGED state = " + msg.arg1);
                    // ENABLED moves on to Scan and ENABLING waits for the next broadcast. Every
                    // other state (disabled, disabling, unknown) requests enabling again, so a
                    // DISABLING followed by a DISABLED calls setWifiEnabled(true) twice.
                    switch (msg.arg1) {
                        case WifiManager.WIFI_STATE_ENABLED:
                            transitionTo(mScanState);
                            break;
                        case WifiManager.WIFI_STATE_ENABLING:
                            break;
                        default:
                            mWifiManager.setWifiEnabled(true);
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

    private class ScanState extends State {
        private static final String SUB_TAG = TAG + "_ScanState";
        /**
         * Each scan request has this long to produce a handled MSG_WIFI_SCAN_DONE before it is
         * reported as failed and retried.
         */
        private static final long WIFI_SCAN_TIMEOUT_MILLIS = 3000;
        /**
         * Per-visit history of matching access points keyed by BSSID. It is recreated on every
         * enter, so counts start over after each failed connect or reconnect.
         */
        private List<ScannedApRecord> mScannedApHistoryList;

        protected ScanState() {
        }

        @Override
        public void enter() {
            Log.i(SUB_TAG, "enter");
            super.enter();
            mScannedApHistoryList = new ArrayList<>();
            if (mWirelessConfig != null) {
                // Only an existing but empty list is filled: with the 5 GHz list if the band is
                // supported, otherwise with the 2.4 GHz list. Because this changes the shared
                // config, the fill happens once and later visits see a non-empty list.
                if (mWirelessConfig.mTargetChannelList != null && mWirelessConfig.mTargetChannelList.isEmpty()) {
                    if (mWifiManager.is5GHzBandSupported()) {
                        if (mWirelessConfig.mTarget5GChannelList != null) {
                            mWirelessConfig.mTargetChannelList.addAll(mWirelessConfig.mTarget5GChannelList);
                        }
                    } else {
                        if (mWirelessConfig.mTarget24GChannelList != null) {
                            mWirelessConfig.mTargetChannelList.addAll(mWirelessConfig.mTarget24GChannelList);
                        }
                    }
                }
                mChannelSpecList = WirelessTestUtils.getWifiChannelList(mWirelessConfig.mTargetChannelList);
                if (mWirelessTestInfoListener != null && mWirelessConfig.mTargetChannelList != null) {
                    mWirelessTestInfoListener.onScanStateChanged(WirelessTestState.WIRELESS_CHANNEL_SPEC_UPDATED, null, Arrays.toString(mWirelessConfig.mTargetChannelList.toArray()));
                }
                // When a fixed BSSID is configured, scanning is skipped. The found message is
                // deferred so that ConnectState receives it right after the transition, with the
                // BSSID as obj.
                if (mWirelessConfig.mTargetBSSID != null && !mWirelessConfig.mTargetBSSID.isEmpty()) {
                    deferMessage(obtainMessage(WirelessTestStateMachineMessage.MSG_WIFI_TARGET_AP_FOUND.ordinal(), mWirelessConfig.mTargetBSSID));
                    transitionTo(mConnectState);
                    return;
                }
            }
            // Reached when there is no config or no fixed BSSID; the first scan starts at once,
            // and later ones are driven by messages.
            startCustomizedScan();
        }

        @Override
        public void exit() {
            Log.i(SUB_TAG, "exit");
            super.exit();
            // Drops any pending timeout, failure or retry so that no rescan starts after leaving.
            // A pending MSG_WIFI_SCAN_DONE is not removed, but Connect and Ready have no case for
            // it.
            getHandler().removeMessages(WirelessTestStateMachineMessage.MSG_WIFI_SCAN_TIMEOUT.ordinal());
            getHandler().removeMessages(WirelessTestStateMachineMessage.MSG_WIFI_SCAN_FAILED.ordinal());
            getHandler().removeCallbacks(mCustomizedScanTask);
        }

        /**
         * Builds a one-shot scan (periodInMs 0), limited to mChannelSpecList when it is non-empty,
         * and passes the band, reportEvents and type values as raw ints. When vendor.wifi.ftmtest
         * is 1 the request is skipped, but scanning is still reported and the timeout still armed,
         * so the state loops from timeout to immediate retry about every 3 s.
         */
        private void startCustomizedScan() {
            Log.i(SUB_TAG, "startCustomizedScan");
            WifiScanner.ScanSettings scanSettings = new WifiScanner.ScanSettings();
            scanSettings.band = 31;
            if (mChannelSpecList != null && !mChannelSpecList.isEmpty()) {
                scanSettings.channels = mChannelSpecList.toArray(new WifiScanner.ChannelSpec[0]);
            }
            scanSettings.periodInMs = 0;
            scanSettings.reportEvents = 3;
            scanSettings.type = 2;
            if (SystemProperties.getInt("vendor.wifi.ftmtest", 0) == 1) {
                Log.i(SUB_TAG, "ignore wifi scan request while wifi ftm test");
            } else {
                startScanInvoke(mWifiScanner, scanSettings, mScanListenerInvoke);
            }
            if (mWirelessTestInfoListener != null) {
                mWirelessTestInfoListener.onScanStateChanged(WirelessTestState.WIRELESS_SCANNING, null, null);
            }
            // Removing before sending keeps at most one timeout pending, which MSG_WIFI_SCAN_DONE
            // relies on to tell an outstanding scan apart.
            removeMessages(WirelessTestStateMachineMessage.MSG_WIFI_SCAN_TIMEOUT.ordinal());
            sendMessageDelayed(WirelessTestStateMachineMessage.MSG_WIFI_SCAN_TIMEOUT.ordinal(), WIFI_SCAN_TIMEOUT_MILLIS);
        }

        /**
         * Rescans are posted as this Runnable on the machine's handler, so they run on its thread
         * and exit can cancel them with removeCallbacks.
         */
        private final Runnable mCustomizedScanTask = new Runnable() {
            @Override
            public void run() {
                startCustomizedScan();
            }
        };

        @Override
        public boolean processMessage(Message msg) {
            WirelessTestStateMachineMessage message = WirelessTestStateMachineMessage.values()[msg.what];
            Log.i(SUB_TAG, "processMessage msg = " + message.name());
            switch (message) {
                // A timed-out scan is reported as failed and retried at once; any queued retry is
                // replaced, not doubled.
                case MSG_WIFI_SCAN_TIMEOUT:
                    if (mWirelessTestInfoListener != null) {
                        mWirelessTestInfoListener.onScanStateChanged(WirelessTestState.WIRELESS_SCAN_FAILED, null, "Scan TIMEOUT");
                    }
                    getHandler().removeMessages(WirelessTestStateMachineMessage.MSG_WIFI_SCAN_TIMEOUT.ordinal());
                    getHandler().removeCallbacks(mCustomizedScanTask);
                    getHandler().post(mCustomizedScanTask);
                    break;
                // After a failure the retry waits 1000 ms. The timeout is cleared because
                // startCustomizedScan arms its own when the retry runs.
                case MSG_WIFI_SCAN_FAILED:
                    if (mWirelessTestInfoListener != null) {
                        mWirelessTestInfoListener.onScanStateChanged(WirelessTestState.WIRELESS_SCAN_FAILED, null, (String) msg.obj);
                    }
                    getHandler().removeMessages(WirelessTestStateMachineMessage.MSG_WIFI_SCAN_TIMEOUT.ordinal());
                    getHandler().removeCallbacks(mCustomizedScanTask);
                    getHandler().postDelayed(mCustomizedScanTask, 1000);
                    break;
                // A result is processed only while a timeout is pending, that is, while a scan
                // started here is outstanding. Both the listener proxy and the
                // SCAN_RESULTS_AVAILABLE broadcast send done messages; the first one consumes the
                // timeout and later duplicates are ignored.
                case MSG_WIFI_SCAN_DONE:
                    if (getHandler().hasMessages(WirelessTestStateMachineMessage.MSG_WIFI_SCAN_TIMEOUT.ordinal())) {
                        getHandler().removeMessages(WirelessTestStateMachineMessage.MSG_WIFI_SCAN_TIMEOUT.ordinal());
                        // Results are read from IWifiManagerImpl rather than from the listener
                        // arguments, so whichever done message arrives first sees the latest list.
                        List<ScanResult> scanResultList = IWifiManagerImpl.getScanResults(mContext);
                        if (scanResultList != null && !scanResultList.isEmpty()) {
                            for (ScanResult result : scanResultList) {
                                // An AP counts only if its SSID equals the target exactly and its
                                // frequency is in the channel spec list.
                                if (result.SSID != null && result.SSID.equals(mWirelessConfig.mTargetSSID) && WirelessTestUtils.isContainChannelFreqMHz(mChannelSpecList, result.frequency)) {
                                    int signal_level = result.level;
                                    int channel_num = WifiChannelInfo.getChannelByFrequency(result.frequency);
                                    String apName = result.BSSID;
                                    // Only the last four characters of the BSSID are logged; a
                                    // shorter string throws and is logged instead.
                                    try {
                                        Log.i(SUB_TAG, "ap found! signal_level=" + signal_level
                                                + ", ap=" + apName.substring(apName.length() - 4)
                                                + ", channelNum=" + channel_num);
                                    } catch (Exception e) {
                                        Log.i(SUB_TAG, e.getMessage());
                                    }
                                    // Merges the sighting into the history by BSSID. An existing
                                    // record gets a valid level and a changed channel, while a new
                                    // BSSID is added only with a valid level. The boolean passed
                                    // is level >= mTargetAutoConnectSignalLevel; for example, with
                                    // a threshold of -60, -55 passes true and -70 passes false.
                                    boolean has_entry = false;
                                    for (int i = 0; i < mScannedApHistoryList.size(); i++) {
                                        ScannedApRecord cur_record = mScannedApHistoryList.get(i);
                                        if (apName.equals(cur_record.getBSSID())) {
                                            has_entry = true;
                                            if (WirelessTestUtils.isSignalLevelValid(signal_level)) {
                                                cur_record.updateSignalLevel(signal_level, signal_level >= mWirelessConfig.mTargetAutoConnectSignalLevel);
                                            }
                                            if (cur_record.getChannelNum() != channel_num) {
                                                cur_record.setChannelNum(channel_num);
                                            }
                                            break;
                                        }
                                    }
                                    if (!has_entry && WirelessTestUtils.isSignalLevelValid(signal_level)) {
                                        mScannedApHistoryList.add(new ScannedApRecord(apName, signal_level, channel_num, signal_level >= mWirelessConfig.mTargetAutoConnectSignalLevel));
                                    }
                                }
                            }
                            // Sorts strongest first. For a=-50 and b=-70, a < b is false and they
                            // are not equal, so it returns -1 and a comes before b.
                            mScannedApHistoryList.sort(new Comparator<ScannedApRecord>() {
                                @Override
                                public int compare(ScannedApRecord a, ScannedApRecord b) {
                                    if (a.getSignalLevel() < b.getSignalLevel()) {
                                        return 1;
                                    } else if (a.getSignalLevel() == b.getSignalLevel()) {
                                        return 0;
                                    } else {
                                        return -1;
                                    }
                                }
                            });
                            // The listener gets the history list itself, which this state keeps
                            // changing on later scans.
                            if (mWirelessTestInfoListener != null) {
                                mWirelessTestInfoListener.onScanStateChanged(WirelessTestState.WIRELESS_SCAN_DONE, mScannedApHistoryList, null);
                            }
                            // Picks the first record, and thus the strongest one, whose count has
                            // reached mTargetAutoConnectSampleCount, then defers its BSSID to
                            // ConnectState. Returning true here skips the rescan below.
                            for (int i = 0; i < mScannedApHistoryList.size(); i++) {
                                ScannedApRecord cur_record = mScannedApHistoryList.get(i);
                                if (cur_record.getCount() >= mWirelessConfig.mTargetAutoConnectSampleCount) {
                                    deferMessage(obtainMessage(WirelessTestStateMachineMessage.MSG_WIFI_TARGET_AP_FOUND.ordinal(), cur_record.getBSSID()));
                                    transitionTo(mConnectState);
                                    return true;
                                }
                            }
                        }
                        // Reached when the results are empty or no record qualifies yet; scanning
                        // repeats after 1000 ms.
                        getHandler().postDelayed(mCustomizedScanTask, 1000);
                    }
                    break;
                // A default network that appears while scanning is passed on to ConnectState,
                // which runs the same match checks as after its own connect.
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

    private class ConnectState extends State {
        private static final String SUB_TAG = TAG + "_ConnectState";
        private static final String SECURITY_NONE = "SECURITY_NONE";
        private static final String SECURITY_WEP = "SECURITY_WEP";
        private static final String SECURITY_PSK = "SECURITY_PSK";
        /**
         * How long connectToTargetAp waits for MSG_NETWORK_AVAILABLE before forgetting networks
         * and rescanning.
         */
        private static final long CONNECT_TO_TARGET_AP_TIMEOUT_MILLIS = 5000;

        /**
         * Holds the id returned by the last addNetwork and stays -1 until the first connect. It is
         * not reset on exit, so a later network-available message is compared with the last id
         * added.
         */
        private int mTargetApNetworkId = -1;
        /**
         * Target BSSID from the found message. It is cleared on exit, so a network-available
         * message that arrives without a found message skips the BSSID check.
         */
        private String mTargetAPBSSID;

        protected ConnectState() {
        }

        @Override
        public void enter() {
            Log.i(SUB_TAG, "enter");
            super.enter();
            // Repeats ScanState's channel fill and rebuilds mChannelSpecList from the same config,
            // so the frequency check below uses the current list.
            if (mWirelessConfig != null) {
                if (mWirelessConfig.mTargetChannelList != null && mWirelessConfig.mTargetChannelList.isEmpty()) {
                    if (mWifiManager.is5GHzBandSupported()) {
                        if (mWirelessConfig.mTarget5GChannelList != null) {
                            mWirelessConfig.mTargetChannelList.addAll(mWirelessConfig.mTarget5GChannelList);
                        }
                    } else {
                        if (mWirelessConfig.mTarget24GChannelList != null) {
                            mWirelessConfig.mTargetChannelList.addAll(mWirelessConfig.mTarget24GChannelList);
                        }
                    }
                }
                mChannelSpecList = WirelessTestUtils.getWifiChannelList(mWirelessConfig.mTargetChannelList);
                if (mWirelessTestInfoListener != null && mWirelessConfig.mTargetChannelList != null) {
                    mWirelessTestInfoListener.onScanStateChanged(WirelessTestState.WIRELESS_CHANNEL_SPEC_UPDATED, null, Arrays.toString(mWirelessConfig.mTargetChannelList.toArray()));
                }
            }
        }

        @Override
        public void exit() {
            Log.i(SUB_TAG, "exit");
            super.exit();
            mTargetAPBSSID = null;
            removeMessages(WirelessTestStateMachineMessage.MSG_WIFI_CONNECT_TARGET_AP_TIMEOUT.ordinal());
        }

        @Override
        public boolean processMessage(Message msg) {
            WirelessTestStateMachineMessage message = WirelessTestStateMachineMessage.values()[msg.what];
            Log.i(SUB_TAG, "processMessage msg = " + message.name());
            switch (message) {
                case MSG_WIFI_TARGET_AP_FOUND:
                    // Stores the target first so that the BSSID check in MSG_NETWORK_AVAILABLE can
                    // compare against it, then connects and reports.
                    mTargetAPBSSID = (String) msg.obj;
                    connectToTargetAp(mTargetAPBSSID);
                    if (mWirelessTestInfoListener != null) {
                        mWirelessTestInfoListener.onConnectStateChanged(WirelessTestState.WIRELESS_CONNECTING, null, mTargetAPBSSID);
                    }
                    break;
                // On timeout the attempt is reported as failed, every saved network is forgotten
                // so the half-made connection does not linger, and scanning starts again.
                case MSG_WIFI_CONNECT_TARGET_AP_TIMEOUT:
                    if (mWirelessTestInfoListener != null) {
                        mWirelessTestInfoListener.onConnectStateChanged(WirelessTestState.WIRELESS_CONNECT_FAILED, null, "Connect TIMEOUT");
                    }
                    removeNetwork();
                    transitionTo(mScanState);
                    break;
                case MSG_NETWORK_AVAILABLE:
                    // The timeout is cancelled before evaluation so that it cannot fire after this
                    // decision. Five checks follow, each reporting its own failure reason, and all
                    // of them must pass.
                    removeMessages(WirelessTestStateMachineMessage.MSG_WIFI_CONNECT_TARGET_AP_TIMEOUT.ordinal());
                    WifiInfo wifiConnectionInfo = mWifiManager.getConnectionInfo();
                    int networkId = wifiConnectionInfo.getNetworkId();
                    String bssid = wifiConnectionInfo.getBSSID();
                    String ssid = wifiConnectionInfo.getSSID();
                    int frequency = wifiConnectionInfo.getFrequency();
                    int rssi = wifiConnectionInfo.getRssi();
                    // When no addNetwork has run (id -1), the network id check passes.
                    boolean isNetworkIdMatch = mTargetApNetworkId != -1 ? mTargetApNetworkId == networkId : true;
                    if (mWirelessTestInfoListener != null && !isNetworkIdMatch) {
                        mWirelessTestInfoListener.onConnectStateChanged(WirelessTestState.WIRELESS_CONNECT_FAILED, null, "Network ID Not Match");
                    }
                    Log.i(SUB_TAG, "networkId match = " + isNetworkIdMatch);

                    // Uses contains because WifiInfo.getSSID returns a quoted name for UTF-8
                    // SSIDs; for example, "\"Lab\"" contains Lab.
                    boolean isSsidMatch = (ssid != null && ssid.contains(mWirelessConfig.mTargetSSID));
                    if (mWirelessTestInfoListener != null && !isSsidMatch) {
                        mWirelessTestInfoListener.onConnectStateChanged(WirelessTestState.WIRELESS_CONNECT_FAILED, null, "AP SSID Not Match");
                    }
                    Log.i(SUB_TAG, "ap name match = " + isSsidMatch);

                    boolean isApMatch = bssid != null && bssid.equals(mTargetAPBSSID);
                    // With no recorded target, for example a network that came up on its own, any
                    // BSSID is accepted.
                    if (mTargetAPBSSID == null) {
                        isApMatch = true;
                    }
                    if (mWirelessTestInfoListener != null && !isApMatch) {
                        mWirelessTestInfoListener.onConnectStateChanged(WirelessTestState.WIRELESS_CONNECT_FAILED, null, "AP BSSID Not Match");
                    }
                    Log.i(SUB_TAG, "ap = " + isApMatch);

                    boolean isFreqMatch = WirelessTestUtils.isContainChannelFreqMHz(mChannelSpecList, frequency);
                    if (mWirelessTestInfoListener != null && !isFreqMatch) {
                        mWirelessTestInfoListener.onConnectStateChanged(WirelessTestState.WIRELESS_CONNECT_FAILED, null, "AP Channel Not Match");
                    }
                    Log.i(SUB_TAG, "frequency match = " + isFreqMatch);

                    boolean isRssiMatch = true;
                    // RSSI is checked only when no fixed BSSID is configured. For example, with a
                    // threshold of -65, an RSSI of -70 fails, and a fixed-BSSID connection is
                    // accepted at any RSSI.
                    if (mWirelessConfig.mTargetBSSID == null || mWirelessConfig.mTargetBSSID.isEmpty()) {
                        isRssiMatch = rssi >= mWirelessConfig.mTargetAutoConnectSignalLevel;
                        if (mWirelessTestInfoListener != null && !isRssiMatch) {
                            mWirelessTestInfoListener.onConnectStateChanged(WirelessTestState.WIRELESS_CONNECT_FAILED, null, "RSSI Out Of Range");
                        }
                    }
                    Log.i(SUB_TAG, "rssi match = " + isRssiMatch);

                    // Success is reported with the full WifiInfo. Any failed check forgets all
                    // networks and rescans, even though each failure was already reported above.
                    if (isNetworkIdMatch && isSsidMatch && isApMatch && isFreqMatch && isRssiMatch) {
                        if (mWirelessTestInfoListener != null) {
                            mWirelessTestInfoListener.onConnectStateChanged(WirelessTestState.WIRELESS_CONNECT_SUCCESS, wifiConnectionInfo, null);
                        }
                        transitionTo(mReadyState);
                    } else {
                        removeNetwork();
                        transitionTo(mScanState);
                    }
                    break;
            }
            return super.processMessage(msg);
        }

        /**
         * Builds a WifiConfiguration for the configured SSID pinned to the given BSSID, adds and
         * enables it, asks to reconnect, and arms the connect timeout. The result arrives later as
         * MSG_NETWORK_AVAILABLE or MSG_WIFI_CONNECT_TARGET_AP_TIMEOUT.
         */
        private void connectToTargetAp(String bssid) {
            try {
                Log.i(SUB_TAG, "connectToTargetAp : " + bssid.substring(bssid.length() - 4));
            } catch (Exception e) {
                Log.i(SUB_TAG, e.getMessage());
            }
            WifiConfiguration wifiConfiguration = new WifiConfiguration();
            // WifiConfiguration expects a plain-text SSID wrapped in double quotes.
            wifiConfiguration.SSID = "\"" + mWirelessConfig.mTargetSSID + "\"";
            wifiConfiguration.BSSID = bssid;
            // The security mode is matched by exact string, and any value other than the PSK or
            // WEP names is set up as an open network. PSK and WEP both need mTargetAPPassword to
            // be non-null.
            if (SECURITY_PSK.equals(mWirelessConfig.mTargetSecurityMode)) {
                // PSK
                wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                // An empty password leaves preSharedKey unset.
                if (mWirelessConfig.mTargetAPPassword.length() != 0) {
                    // Exactly 64 hex digits are passed unquoted as a raw key; anything else is
                    // quoted as a passphrase, so abcdefgh becomes "\"abcdefgh\"".
                    if (mWirelessConfig.mTargetAPPassword.matches("[0-9A-Fa-f]{64}")) {
                        wifiConfiguration.preSharedKey = mWirelessConfig.mTargetAPPassword;
                    } else {
                        wifiConfiguration.preSharedKey = '"' + mWirelessConfig.mTargetAPPassword + '"';
                    }
                }
            } else if (SECURITY_WEP.equals(mWirelessConfig.mTargetSecurityMode)) {
                // WEP
                wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                if (mWirelessConfig.mTargetAPPassword.length() != 0) {
                    // A hex string of length 10, 26 or 58 goes in unquoted; any other password is
                    // quoted as text, so the 5-character abcde becomes "\"abcde\"".
                    int length = mWirelessConfig.mTargetAPPassword.length();
                    // hex keys of WEP-40, WEP-104 and WEP-232
                    if ((length == 10 || length == 26 || length == 58)
                            && mWirelessConfig.mTargetAPPassword.matches("[0-9A-Fa-f]*")) {
                        wifiConfiguration.wepKeys[0] = mWirelessConfig.mTargetAPPassword;
                    } else {
                        wifiConfiguration.wepKeys[0] = '"' + mWirelessConfig.mTargetAPPassword + '"';
                    }
                }
            } else {
                wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            }

            // For static IP, the address string must be in address/prefix form for LinkAddress,
            // and the gateway and DNS must be numeric addresses. A parse failure throws out of
            // processMessage before the network is added.
            if (mWirelessConfig.mTargetIpAssignmentMode == IpConfiguration.IpAssignment.STATIC) {
                StaticIpConfiguration.Builder builder = new StaticIpConfiguration.Builder();
                builder.setIpAddress(new LinkAddress(mWirelessConfig.mTargetStaticIpAddress))
                        .setGateway(InetAddressUtils.parseNumericAddress(mWirelessConfig.mTargetNetworkGateway));
                StaticIpConfiguration config = builder.build();
                config.addDnsServer(InetAddressUtils.parseNumericAddress(mWirelessConfig.mTargetNetworkDNS));
                wifiConfiguration.setIpAssignment(IpConfiguration.IpAssignment.STATIC);
                wifiConfiguration.setStaticIpConfiguration(config);
            } else {
                wifiConfiguration.setIpAssignment(IpConfiguration.IpAssignment.DHCP);
            }
            // 0: no MAC randomization
            wifiConfiguration.macRandomizationSetting = 0;
            // The returned id is stored even if it is -1, and -1 makes the later network id check
            // pass. Passing true to enableNetwork asks the system to prefer this network over the
            // others.
            int networkId = mWifiManager.addNetwork(wifiConfiguration);
            mTargetApNetworkId = networkId;
            mWifiManager.enableNetwork(networkId, true);
            mWifiManager.reconnect();
            // The timeout is armed after the request, and exit removes it if the state is left
            // first.
            sendMessageDelayed(WirelessTestStateMachineMessage.MSG_WIFI_CONNECT_TARGET_AP_TIMEOUT.ordinal(), CONNECT_TO_TARGET_AP_TIMEOUT_MILLIS);
        }

        @Override
        public String getName() {
            return SUB_TAG;
        }
    }

    private class ReadyState extends State {
        private static final String SUB_TAG = TAG + "_ReadyState";
        /**
         * Counts consecutive RSSI samples below the disconnect threshold; any sample at or above
         * the threshold resets it to 0.
         */
        private int mRSSIOutOfRangeSampleCount;

        protected ReadyState() {
        }

        @Override
        public void enter() {
            Log.i(SUB_TAG, "enter");
            super.enter();
            // The first poll happens 1000 ms after entry, and the counter restarts on every entry.
            sendMessageDelayed(WirelessTestStateMachineMessage.MSG_REFRESH_RSSI.ordinal(), 1000);
            mRSSIOutOfRangeSampleCount = 0;
        }

        @Override
        public void exit() {
            Log.i(SUB_TAG, "exit");
            super.exit();
            // Removes the poll and the out-of-range message so that neither runs in the next
            // state.
            removeMessages(WirelessTestStateMachineMessage.MSG_RSSI_OUT_OF_RANGE.ordinal());
            removeMessages(WirelessTestStateMachineMessage.MSG_REFRESH_RSSI.ordinal());
        }

        @Override
        public boolean processMessage(Message msg) {
            WirelessTestStateMachineMessage message = WirelessTestStateMachineMessage.values()[msg.what];
            Log.i(SUB_TAG, "processMessage msg = " + message.name());
            switch (message) {
                case MSG_WIFI_STATE_CHANGED:
                    // Only a disabled Wi-Fi leaves this state; it goes to Wlan, which re-enables
                    // it and starts a new scan.
                    if (msg.arg1 == WifiManager.WIFI_STATE_DISABLED) {
                        Log.i(TAG, "unexpected wifi disabled");
                        if (mWirelessTestInfoListener != null) {
                            mWirelessTestInfoListener.onReadyStateChanged(WirelessTestState.WIRELESS_UNEXPECTED_DISCONNECTED, "Unexpected Wifi Disabled");
                        }
                        transitionTo(mWlanState);
                    }
                    break;
                // Sent only when the recorded network's netId is lost. The machine goes back to
                // scanning without forgetting networks.
                case MSG_NETWORK_LOST: {
                    Log.i(TAG, "unexpected network lost");
                    if (mWirelessTestInfoListener != null) {
                        mWirelessTestInfoListener.onReadyStateChanged(WirelessTestState.WIRELESS_UNEXPECTED_DISCONNECTED, "Unexpected Disconnected");
                    }
                    transitionTo(mScanState);
                }
                break;
                // Stops polling by removing the already-scheduled refresh. There is no transition,
                // so readings stay stopped until the state is entered again.
                case MSG_RSSI_OUT_OF_RANGE: {
                    removeMessages(WirelessTestStateMachineMessage.MSG_REFRESH_RSSI.ordinal());
                    if (mWirelessTestInfoListener != null) {
                        mWirelessTestInfoListener.onReadyStateChanged(WirelessTestState.WIRELESS_RSSI_OUT_OF_RANGE, "RSSI Out Of Range");
                    }
                }
                break;
                // With a threshold set (not -1), each low sample raises the counter, and the alert
                // is sent once it exceeds the sample count. For example, with a count of 3 and a
                // threshold of -75, four readings of -80 give counts 1, 2, 3, 4, and the fourth
                // sends the alert. The alert is queued ahead of the 1000 ms refresh, so it removes
                // that refresh.
                case MSG_REFRESH_RSSI: {
                    WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
                    if (wifiInfo != null) {
                        String bssid = wifiInfo.getBSSID();
                        int frequency = wifiInfo.getFrequency();
                        int rssi = wifiInfo.getRssi();
                        if (mWirelessConfig.mTargetAutoDisconnectSignalLevel != -1) {
                            if (rssi < mWirelessConfig.mTargetAutoDisconnectSignalLevel) {
                                mRSSIOutOfRangeSampleCount++;
                                if (mRSSIOutOfRangeSampleCount > mWirelessConfig.mTargetAutoDisconnectSampleCount) {
                                    sendMessage(WirelessTestStateMachineMessage.MSG_RSSI_OUT_OF_RANGE.ordinal());
                                }
                            } else {
                                mRSSIOutOfRangeSampleCount = 0;
                            }
                            if (mWirelessTestInfoListener != null) {
                                // The format is (channel)bssid,rssi,count; a sample might read
                                // "(6)<bssid>,-80,4".
                                mWirelessTestInfoListener.onReadyStateChanged(WirelessTestState.WIRELESS_RSSI_CHANGED, String.format(Locale.US, "(%d)%s,%d,%d", WifiChannelInfo.getChannelByFrequency(frequency), bssid, rssi, mRSSIOutOfRangeSampleCount));
                            }
                        } else {
                            if (mWirelessTestInfoListener != null) {
                                mWirelessTestInfoListener.onReadyStateChanged(WirelessTestState.WIRELESS_RSSI_CHANGED, String.format(Locale.US, "(%d)%s,%d", WifiChannelInfo.getChannelByFrequency(frequency), bssid, rssi));
                            }
                        }
                    }
                    // Removing before rescheduling keeps a single poll chain even if an extra
                    // refresh was queued.
                    removeMessages(WirelessTestStateMachineMessage.MSG_REFRESH_RSSI.ordinal());
                    sendMessageDelayed(WirelessTestStateMachineMessage.MSG_REFRESH_RSSI.ordinal(), 1000);
                }
                break;
                // Acts only when mTargetNeedTriggerReconnect is set. The flag is cleared and saved
                // to the file first, so the saved config no longer carries it, then all networks
                // are forgotten and scanning restarts.
                case MSG_UPDATE_WIRELESS_TEST_CONFIG:
                    if (mWirelessConfig.mTargetNeedTriggerReconnect) {
                        mWirelessConfig.mTargetNeedTriggerReconnect = false;
                        WirelessTestConfigManager.getInstance().saveWirelessTestConfigToFile(mWirelessConfig, "wifi_adb_config.ini");
                        if (mWirelessTestInfoListener != null) {
                            mWirelessTestInfoListener.onReadyStateChanged(WirelessTestState.WIRELESS_FORCE_DISCONNECTED, "Trigger Reconnect");
                        }
                        removeNetwork();
                        transitionTo(mScanState);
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

    private static final String WIFI_SCAN_ALWAYS_AVAILABLE = "wifi_scan_always_enabled";
    /**
     * -1 means InitState never read the setting, and onQuitting then leaves it alone.
     */
    private int mOldAlwaysScan = -1;

    /**
     * Runs on the thread the receiver was registered for, not the machine's thread, and only
     * forwards messages. The Wi-Fi state int goes in arg1 and is also used as an index into
     * WirelessTestState.values() for the listener.
     */
    private final BroadcastReceiver mWifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                IState currentState = getCurrentState();
                if (currentState != null) {
                    Log.i(TAG, "wifiState = " + wifiState + ", currentState = " + currentState.getName());
                } else {
                    Log.i(TAG, "wifiState = " + wifiState);
                }
                sendMessage(WirelessTestStateMachineMessage.MSG_WIFI_STATE_CHANGED.ordinal(), wifiState);
                if (mWirelessTestInfoListener != null) {
                    mWirelessTestInfoListener.onWifiStateChanged(WirelessTestState.values()[wifiState]);
                }
            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                // The scan-results broadcast is a second source of done messages besides the
                // listener proxy; ScanState handles only the first one while a timeout is pending.
                Log.i(TAG, "SCAN_RESULTS_AVAILABLE_ACTION received");
                sendMessage(WirelessTestStateMachineMessage.MSG_WIFI_SCAN_DONE.ordinal());
            }
        }
    };

    /**
     * Registers one receiver for both actions. The flag is set first, so a repeated call does
     * nothing.
     */
    private void registerWifiStateBroadcastReceiver(Context context) {
        if (!mWifiStateBroadcastReceiverRegisted) {
            mWifiStateBroadcastReceiverRegisted = true;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            context.registerReceiver(mWifiStateReceiver, intentFilter);
        }
    }

    private void unregisterWifiStateBroadcastReceiver(Context context) {
        if (mWifiStateBroadcastReceiverRegisted) {
            context.unregisterReceiver(mWifiStateReceiver);
            mWifiStateBroadcastReceiverRegisted = false;
        }
    }

    /**
     * Uses the default-network callback, so only changes to the system default network reach this
     * machine.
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
     * Progress reports for the UI. onWifiStateChanged is called from the broadcast receiver, while
     * the other three are called from state handlers on the machine's thread. The history and desc
     * arguments may be null.
     */
    public interface WirelessTestInfoListener {
        void onWifiStateChanged(WirelessTestState state);

        void onScanStateChanged(WirelessTestState state, List<ScannedApRecord> history, String desc);

        void onConnectStateChanged(WirelessTestState state, WifiInfo wifiInfo, String desc);

        void onReadyStateChanged(WirelessTestState state, String desc);
    }

    /**
     * Not synchronized; the config and listener are read by handlers on the machine's thread, so
     * set them before starting.
     */
    public void setWirelessConfig(WirelessConfig wirelessConfig) {
        mWirelessConfig = wirelessConfig;
    }

    public void setWirelessTestInfoListener(WirelessTestInfoListener listener) {
        mWirelessTestInfoListener = listener;
    }

    /**
     * Callbacks are unregistered first so that the disconnect in removeNetwork sends no messages
     * into a quitting machine. Saved networks are then forgotten, and scan-always is written back
     * only if InitState recorded it and the current value differs.
     */
    @Override
    protected void onQuitting() {
        super.onQuitting();
        unregisterNetworkInfoBroadcastReceiver();
        unregisterWifiStateBroadcastReceiver(mContext);
        removeNetwork();
        if (mOldAlwaysScan != -1) {
            int alwaysScan = Settings.Global.getInt(mContext.getContentResolver(),
                    WIFI_SCAN_ALWAYS_AVAILABLE, 0);
            if (alwaysScan != mOldAlwaysScan) {
                Settings.Global.putInt(mContext.getContentResolver(), WIFI_SCAN_ALWAYS_AVAILABLE, mOldAlwaysScan);
            }
        }
    }

    /**
     * Disconnects, then forgets every configured network returned, not just the one added here,
     * and saves. An empty list is only logged.
     */
    private void removeNetwork() {
        Log.d(TAG, "removeNetwork");
        mWifiManager.disconnect();
        List<WifiConfiguration> configuredNetworks = IWifiManagerImpl.getConfiguredNetworks(mContext);
        if (!configuredNetworks.isEmpty()) {
            for (WifiConfiguration wifiConfiguration : configuredNetworks) {
                if (wifiConfiguration != null) {
                    Log.d(TAG, "removeNetwork wifiConfiguration : " + wifiConfiguration.SSID);
                    mWifiManager.removeNetwork(wifiConfiguration.networkId);
                }
            }
            mWifiManager.saveConfiguration();
        } else {
            Log.d(TAG, "getConfiguredNetworks return null, forget network fail!");
        }
    }
}
