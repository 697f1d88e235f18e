/*
 * Runs a repeating radio aging test as a chain of delayed messages on one handler. Each state
 * checks that the enabled Wi-Fi, Bluetooth, GPS and flight-mode parts are in the expected on/off
 * state, switches them, and schedules the next state after the per-round timeout. WCN_ACTIVE_MODE
 * counts a round and starts Wi-Fi scan, Bluetooth discovery and GPS updates. The cycle then passes
 * either through flight mode on/off or through Wi-Fi/GPS off/on before the next active round, and
 * any mismatch sends it back to AGING_READY with an error counter raised. When the cycle target is
 * reached, or stopAging is called, AGING_QUIT turns the radios off, turns the counters into
 * PASS/FAIL and item detail JSON, and reports the stop.
 */
package com.oplus.engineermode.aging.agingcase.background.wcn;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.oplus.engineermode.aging.agingcase.background.AgingTaskManagerBase;
import com.oplus.engineermode.aging.constant.AgingState;
import com.oplus.engineermode.aging.setting.AgingItemSetting;
import com.oplus.engineermode.aging.setting.WCNAgingSetting;
import com.oplus.engineermode.utils.Log;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Counters and mLastAgingState are changed only inside handler messages and the quit task posted
 * to the same handler, so their updates are serialized on the aging looper.
 */
public class WCNAgingManager extends AgingTaskManagerBase {
    private static final String TAG = "WCNAgingManager";
    private static final String TAG_FLIGHT_MODE_STATE_ERROR = "flight_mode_state_error";
    private static final String TAG_WIFI_STATE_ERROR = "wifi_state_error";
    private static final String TAG_WIFI_ACTIVE_ERROR = "wifi_scan_error";
    private static final String TAG_BT_STATE_ERROR = "bt_state_error";
    private static final String TAG_BT_ACTIVE_ERROR = "bt_discovery_error";
    private static final String TAG_GPS_STATE_ERROR = "gps_state_error";
    private static final String TAG_GPS_ACTIVE_ERROR = "gps_locate_error";

    /**
     * A per-radio error counter above this value fails the item, so 5 errors still pass and 6
     * fail; GPS state errors use 0 instead.
     */
    private static final int WCN_AGING_ACTIVE_FAIL_THRESHOLD = 5;
    /**
     * Sole message type: its obj carries the WCNAgingState to run next.
     */
    private static final int MSG_SWITCH_TO_NEXT_STATE = 10000;
    /**
     * Default per-step wait, also used when the setting is negative.
     */
    private static final int FLIGHT_MODE_OPERATOR_DELAY_IN_MILLIS = 10000;

    /**
     * Delay before most state steps, giving radios time to settle before the next check; stopAging
     * waits half of it before quitting.
     */
    private int mOperatorTimeOutMillis = FLIGHT_MODE_OPERATOR_DELAY_IN_MILLIS;

    /*Agnig Cycle Count,We will stop agnig when count fit for rules*/
    private int mWCNAgingCount;
    /**
     * Target number of active rounds; 0 or less makes the first active round also the last.
     */
    private int mWCNAgingCycleTimes;

    /*wifi error statics*/
    private int mWifiStateErrorCount;
    /**
     * Longest run of failed scan rounds seen so far, raised from mWifiScanErrorCountTemp; this
     * value, not the total, is compared against the fail threshold.
     */
    private int mWifiScanErrorCount;
    /**
     * Every failed scan round, used only for logging.
     */
    private int mWifiScanErrorTotal;
    /**
     * Failed scan rounds since the last round in which no enabled radio failed; cleared only on
     * that success path in FLIGHT_MODE.
     */
    private int mWifiScanErrorCountTemp;

    /*bt error statics*/
    private int mBTStateErrorCount;
    /**
     * Same scheme as the Wi-Fi scan counters: longest run, current run and total of rounds with no
     * device found.
     */
    private int mBTDiscoveryErrorCount;
    private int mBTDiscoveryErrorCountTemp;
    private int mBTDiscoveryErrorTotal;

    /*gps error statics*/
    private int mGPSStateErrorCount;
    private int mGPSLocateErrorCount;
    private int mGPSLocateErrorCountTemp;
    private int mGPSLocateErrorTotal;

    /*flight mode error statics*/
    private int mFlightModeStateErrorCount;

    /**
     * Which parts take part in the cycle; all four false makes startAging report SKIP without
     * running any state.
     */
    private boolean mWifiAgingEnable;
    private boolean mBTAgingEnable;
    private boolean mGPSAgingEnable;
    private boolean mFlightModeAgingEnable;

    /**
     * State handled just before the current one; FLIGHT_MODE judges scan, discovery and location
     * results only when this is WCN_ACTIVE_MODE, since only then did those activities run.
     */
    private WCNAgingState mLastAgingState = WCNAgingState.AGING_READY;

    private WifiController mWifiController;
    private BluetoothController mBluetoothController;
    private FlightModeController mFlightModeController;
    private GPSController mGPSController;

    /**
     * Runs on the aging looper, so every state step happens on that thread.
     */
    private WCNAgingHandler mAgingHandler;

    public WCNAgingManager(Context context, JSONObject agingItemSetting, Looper backgroundLooper,
            Looper aagingLooper) {
        super(context, agingItemSetting, backgroundLooper, aagingLooper);
        mAgingHandler = new WCNAgingHandler(aagingLooper);
    }

    @Override
    public String getAgingItemName() {
        return WCNAgingSetting.getInstance().getAgingItemName();
    }

    @Override
    public void initAging() {
        super.initAging();
        // Timeout read from the item setting; a negative value falls back to 10000 ms, while 0 is
        // kept and makes steps follow without delay.
        mOperatorTimeOutMillis =
                WCNAgingSetting.getInstance().getWCNAgingTimeOutPerRound(mAgingItemSetting);
        if (mOperatorTimeOutMillis < 0) {
            mOperatorTimeOutMillis = FLIGHT_MODE_OPERATOR_DELAY_IN_MILLIS;
        }
        // Read once here; startAging relies on these flags being set before it runs.
        mWCNAgingCycleTimes = AgingItemSetting.getAgingItemCycleTimes(mAgingItemSetting);
        mWifiAgingEnable = WCNAgingSetting.getInstance().isWCNAgingWifiEnable(mAgingItemSetting);
        mBTAgingEnable = WCNAgingSetting.getInstance().isWCNAgingBTEnable(mAgingItemSetting);
        mGPSAgingEnable = WCNAgingSetting.getInstance().isWCNAgingGPSEnable(mAgingItemSetting);
        mFlightModeAgingEnable =
                WCNAgingSetting.getInstance().isWCNAgingFlightModeEnable(mAgingItemSetting);
        Log.i(TAG, String.format(Locale.US, "wifi:%s, bt:%s, gps:%s, flightMode:%s, timeout:%d, "
                        + "agingTimes:%d", mWifiAgingEnable, mBTAgingEnable, mGPSAgingEnable,
                mFlightModeAgingEnable, mOperatorTimeOutMillis,
                mWCNAgingCycleTimes));
        // Controllers are created fresh on each init, replacing any from an earlier run.
        mWifiController = new WifiController(mContext);
        mBluetoothController = new BluetoothController(mContext);
        mGPSController = new GPSController(mContext);
        mFlightModeController = new FlightModeController(mContext);

        // Wi-Fi, Bluetooth and flight mode get init here and deInit in the quit task; GPS has
        // neither call.
        mWifiController.init();
        mBluetoothController.init();
        mFlightModeController.init();
    }

    public void startAging() {
        super.startAging();
        // With nothing enabled no message is posted, so the state machine never runs.
        if (!mWifiAgingEnable && !mBTAgingEnable && !mGPSAgingEnable && !mFlightModeAgingEnable) {
            setAgingState(AgingState.SKIP);
        } else {
            // The first step runs one second after start.
            switchToNextState(WCNAgingState.AGING_READY, 1000);
        }
    }

    public void resumeAging() {
        super.resumeAging();
    }

    public void pauseAging() {
        super.pauseAging();
    }

    public void stopAging() {
        super.stopAging();
        // Drops any pending step so the cycle cannot continue past the quit.
        if (mAgingHandler.hasMessages(MSG_SWITCH_TO_NEXT_STATE)) {
            mAgingHandler.removeMessages(MSG_SWITCH_TO_NEXT_STATE);
        }
        // Quit runs after half the timeout, for example 5000 ms with the 10000 ms default, giving
        // the last switch some time before radios are turned off.
        mAgingHandler.sendMessageDelayed(
                mAgingHandler.obtainMessage(MSG_SWITCH_TO_NEXT_STATE, WCNAgingState.AGING_QUIT),
                mOperatorTimeOutMillis / 2);
    }

    /**
     * Turns the counters into the final state and detail JSON; it is called only from the quit
     * task after the radios are off.
     */
    private void updateAgingItemDetail() {
        // The item fails when any counter exceeds its limit, for example mWifiScanErrorCount 6 or
        // mGPSStateErrorCount 1; otherwise it passes with only the round count in the overview.
        try {
            /*Check error state and scan failed in current*/
            if (!(mFlightModeStateErrorCount <= WCN_AGING_ACTIVE_FAIL_THRESHOLD
                    && mWifiStateErrorCount <= WCN_AGING_ACTIVE_FAIL_THRESHOLD
                    && mWifiScanErrorCount <= WCN_AGING_ACTIVE_FAIL_THRESHOLD
                    && mBTStateErrorCount <= WCN_AGING_ACTIVE_FAIL_THRESHOLD
                    && mBTDiscoveryErrorCount <= WCN_AGING_ACTIVE_FAIL_THRESHOLD
                    && mGPSStateErrorCount <= 0
                    && mGPSLocateErrorCount <= WCN_AGING_ACTIVE_FAIL_THRESHOLD)) {
                setAgingState(AgingState.FAIL);
                mAgingOverview = String.format(Locale.US, "Total:%d, Flight:%d, Wifi:%d/%d, BT:"
                                + "%d/%d, GPS:%d/%d", mWCNAgingCount,
                        mFlightModeStateErrorCount, mWifiStateErrorCount, mWifiScanErrorCount,
                        mBTStateErrorCount, mBTDiscoveryErrorCount, mGPSStateErrorCount,
                        mGPSLocateErrorCount);
            } else {
                // A SKIP state is kept rather than turned into PASS.
                if (mAgingState != AgingState.SKIP) {
                    mAgingOverview = String.format(Locale.US, "Total:%d", mWCNAgingCount);
                    setAgingState(AgingState.PASS);
                }
            }
            /*Put error state into aging item detail*/
            mAgingItemDetail.put(TAG_FLIGHT_MODE_STATE_ERROR, mFlightModeStateErrorCount);
            // The detail holds state error counts and longest activity failure runs; the totals
            // are not written.
            mAgingItemDetail.put(TAG_WIFI_STATE_ERROR, mWifiStateErrorCount);
            mAgingItemDetail.put(TAG_BT_STATE_ERROR, mBTStateErrorCount);
            mAgingItemDetail.put(TAG_GPS_STATE_ERROR, mGPSStateErrorCount);
            mAgingItemDetail.put(TAG_WIFI_ACTIVE_ERROR, mWifiScanErrorCount);
            mAgingItemDetail.put(TAG_BT_ACTIVE_ERROR, mBTDiscoveryErrorCount);
            mAgingItemDetail.put(TAG_GPS_ACTIVE_ERROR, mGPSLocateErrorCount);
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }
    }

    /**
     * Every state change goes through the handler queue, so a state's work is always done in
     * handleMessage and never inline.
     */
    private void switchToNextState(WCNAgingState nextAgingState, int delayInMillis) {
        Log.i(TAG, "switchToNextState nextAgingState = " + nextAgingState.name()
                + ", delayInMillis = " + delayInMillis);
        mAgingHandler.sendMessageDelayed(
                mAgingHandler.obtainMessage(MSG_SWITCH_TO_NEXT_STATE, nextAgingState),
                delayInMillis);
    }

    /**
     * Runs on the aging looper via post, so the sleep below blocks that thread and delays any
     * later messages.
     */
    private final Runnable mQuitAgingTask = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "mQuitAgingTask run");
            // Flight mode goes off first, followed by a full timeout wait, before the other radios
            // are checked and disabled.
            if (mFlightModeController.isEnabled()) {
                mFlightModeController.disable();
                SystemClock.sleep(mOperatorTimeOutMillis);
            }
            if (mBluetoothController.isEnabled()) {
                mBluetoothController.stopDiscovery();
                mBluetoothController.disable();
            }
            if (mWifiController.isEnabled()) {
                mWifiController.disable();
            }
            if (mGPSController.isEnabled()) {
                mGPSController.stopUpdate();
                mGPSController.disable();
            }

            // Controllers are released before the result is built, so nothing after this line
            // should use them.
            mWifiController.deInit();
            mBluetoothController.deInit();
            mFlightModeController.deInit();

            // The final state is set by updateAgingItemDetail and then passed by name to
            // onAgingStop.
            updateAgingItemDetail();
            onAgingStop(mAgingState.name());
        }
    };

    /**
     * Reads msg.obj as the next state, runs that state's checks and switches, and queues its
     * successor.
     */
    private class WCNAgingHandler extends Handler {

        public WCNAgingHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_SWITCH_TO_NEXT_STATE) {
                // Messages without a state object, including a null obj, are ignored and leave
                // mLastAgingState unchanged.
                if (!(msg.obj instanceof WCNAgingState)) {
                    return;
                }
                WCNAgingState nextAgingState = (WCNAgingState) msg.obj;
                Log.i(TAG, "handleMessage nextAgingState = " + nextAgingState.name());
                switch (nextAgingState) {
                    // Start of each attempt and the return point after any error; flight mode
                    // still on adds a step that turns it off.
                    case AGING_READY:
                        if (mFlightModeController.isEnabled()) {
                            switchToNextState(WCNAgingState.FLIGHT_MODE_INIT, 0);
                        } else {
                            switchToNextState(WCNAgingState.WCN_INIT, 0);
                        }
                        break;
                    // Turns flight mode off and waits a full timeout so WCN_INIT sees the settled
                    // state.
                    case FLIGHT_MODE_INIT:
                        mFlightModeController.disable();
                        switchToNextState(WCNAgingState.WCN_INIT, mOperatorTimeOutMillis);
                        break;
                    // Flight mode still on counts as a flight-mode error and restarts; otherwise
                    // each radio is driven to on or off to match its enable flag.
                    case WCN_INIT:
                        if (mFlightModeController.isEnabled()) {
                            mFlightModeStateErrorCount++;
                            Log.i(TAG, "flight mode state error, mFlightModeStateErrorCount = "
                                    + mFlightModeStateErrorCount);
                            switchToNextState(WCNAgingState.AGING_READY, 0);
                        } else {
                            if (mWifiAgingEnable) {
                                if (!mWifiController.isEnabled()) {
                                    mWifiController.enable();
                                }
                            } else {
                                if (mWifiController.isEnabled()) {
                                    mWifiController.disable();
                                }
                            }
                            // Bluetooth enable is called without first checking its state, unlike
                            // Wi-Fi and GPS.
                            if (mBTAgingEnable) {
                                mBluetoothController.enable();
                            } else {
                                if (mBluetoothController.isEnabled()) {
                                    mBluetoothController.disable();
                                }
                            }
                            if (mGPSAgingEnable) {
                                if (!mGPSController.isEnabled()) {
                                    mGPSController.enable();
                                }
                            } else {
                                if (mGPSController.isEnabled()) {
                                    mGPSController.disable();
                                }
                            }
                            // Flight mode aging routes the loop through FLIGHT_MODE/NORMAL_MODE;
                            // without it, WCN_ACTIVE_MODE alternates with
                            // WCN_OFF_MODE/WCN_ON_MODE.
                            if (mFlightModeAgingEnable) {
                                switchToNextState(WCNAgingState.FLIGHT_MODE, mOperatorTimeOutMillis);
                            } else {
                                switchToNextState(WCNAgingState.WCN_ACTIVE_MODE,
                                        mOperatorTimeOutMillis);
                            }
                        }
                        break;
                    // Ends the last active round; a failed activity counts against each failing
                    // radio, then Wi-Fi and Bluetooth are checked for being on, and only then is
                    // flight mode turned on.
                    case FLIGHT_MODE:
                        mBluetoothController.stopDiscovery();
                        mGPSController.stopUpdate();
                        /*Check whether wifi/bt/gps activity failed in last active aging state.*/
                        if (mLastAgingState == WCNAgingState.WCN_ACTIVE_MODE && (
                                (mWifiAgingEnable && !mWifiController.isApFound())
                                        || (mBTAgingEnable && !mBluetoothController.isDeviceFound())
                                        || (mGPSAgingEnable && !mGPSController
                                        .isLocationUpdated()))) {
                            // Example: Wi-Fi finds no AP in two rounds in a row, so Temp goes 1
                            // then 2 and Count becomes 2; a later single failure leaves Count at
                            // 2.
                            if (mWifiAgingEnable && !mWifiController.isApFound()) {
                                mWifiScanErrorTotal++;
                                mWifiScanErrorCountTemp++;
                                if (mWifiScanErrorCountTemp > mWifiScanErrorCount) {
                                    mWifiScanErrorCount = mWifiScanErrorCountTemp;
                                }
                            }
                            if (mBTAgingEnable && !mBluetoothController.isDeviceFound()) {
                                mBTDiscoveryErrorTotal++;
                                mBTDiscoveryErrorCountTemp++;
                                if (mBTDiscoveryErrorCountTemp > mBTDiscoveryErrorCount) {
                                    mBTDiscoveryErrorCount = mBTDiscoveryErrorCountTemp;
                                }
                            }
                            if (mGPSAgingEnable && !mGPSController.isLocationUpdated()) {
                                mGPSLocateErrorTotal++;
                                mGPSLocateErrorCountTemp++;
                                if (mGPSLocateErrorCountTemp > mGPSLocateErrorCount) {
                                    mGPSLocateErrorCount = mGPSLocateErrorCountTemp;
                                }
                            }
                            switchToNextState(WCNAgingState.AGING_READY, 0);
                        } else if ((mWifiAgingEnable && !mWifiController.isEnabled())
                                || (mBTAgingEnable && !mBluetoothController.isEnabled())) {
                            /*check wifi/bt state*/
                            if (mWifiAgingEnable && !mWifiController.isEnabled()) {
                                // Only Wi-Fi and Bluetooth are checked here; GPS state is not
                                // checked on this path.
                                mWifiStateErrorCount++;
                                Log.i(TAG, "wifi state error， mWifiStateErrorCount = "
                                        + mWifiStateErrorCount);
                            }
                            if (mBTAgingEnable && !mBluetoothController.isEnabled()) {
                                mBTStateErrorCount++;
                                Log.i(TAG, "bt state error， mBTStateErrorCount = "
                                        + mBTStateErrorCount);
                            }
                            switchToNextState(WCNAgingState.AGING_READY, 0);
                        } else {
                            /*Clear temp count if active success*/
                            if (mLastAgingState == WCNAgingState.WCN_ACTIVE_MODE) {
                                // Runs only after a round where no enabled radio failed, so each
                                // run length counts failures since the last fully passing round.
                                mWifiScanErrorCountTemp = 0;
                                mBTDiscoveryErrorCountTemp = 0;
                                mGPSLocateErrorCountTemp = 0;
                            }

                            // Flight mode is turned on only when all checks passed; NORMAL_MODE
                            // then checks that it took effect.
                            mFlightModeController.enable();
                            switchToNextState(WCNAgingState.NORMAL_MODE, mOperatorTimeOutMillis);
                        }
                        // Logged on every path through this state, including the error paths.
                        Log.i(TAG, String.format(Locale.US, "wifi scan error， total:%d:count:%d:"
                                        + "temp%d", mWifiScanErrorTotal, mWifiScanErrorCount,
                                mWifiScanErrorCountTemp));
                        Log.i(TAG, String.format(Locale.US, "bt discovery error， total:%d:count:%d:"
                                        + "temp%d", mBTDiscoveryErrorTotal,
                                mBTDiscoveryErrorCount, mBTDiscoveryErrorCountTemp));
                        Log.i(TAG, String.format(Locale.US, "gps locate error， total:%d:count:%d:"
                                        + "temp%d", mGPSLocateErrorTotal, mGPSLocateErrorCount,
                                mGPSLocateErrorCountTemp));
                        break;
                    // Flight mode should be on and Wi-Fi off; either mismatch is an error,
                    // otherwise flight mode is turned off before the next active round.
                    case NORMAL_MODE:
                        if (!mFlightModeController.isEnabled()) {
                            mFlightModeStateErrorCount++;
                            Log.i(TAG, "flight mode state error, mFlightModeStateErrorCount = "
                                    + mFlightModeStateErrorCount);
                            switchToNextState(WCNAgingState.AGING_READY, 0);
                        } else if (mWifiAgingEnable && mWifiController.isEnabled()) {
                            mWifiStateErrorCount++;
                            Log.i(TAG, "wifi state error， mWifiStateErrorCount = "
                                    + mWifiStateErrorCount);
                            switchToNextState(WCNAgingState.AGING_READY, 0);
                        } else {
                            // Bluetooth and GPS are not checked here; WCN_ACTIVE_MODE checks all
                            // enabled radios after the timeout.
                            mFlightModeController.disable();
                            switchToNextState(WCNAgingState.WCN_ACTIVE_MODE,
                                    mOperatorTimeOutMillis);
                        }
                        break;
                    // Reached only from WCN_OFF_MODE: Wi-Fi must have gone off, then Wi-Fi and GPS
                    // are turned back on while Bluetooth stays as it was.
                    case WCN_ON_MODE:
                        if (mWifiAgingEnable && mWifiController.isEnabled()) {
                            mWifiStateErrorCount++;
                            Log.i(TAG, "wifi state error， mWifiStateErrorCount = "
                                    + mWifiStateErrorCount);
                            switchToNextState(WCNAgingState.AGING_READY, 0);
                        } else {
                            if (mWifiAgingEnable) {
                                mWifiController.enable();
                            }
                            if (mGPSAgingEnable) {
                                mGPSController.enable();
                            }
                            switchToNextState(WCNAgingState.WCN_ACTIVE_MODE,
                                    mOperatorTimeOutMillis);
                        }
                        break;
                    // Every enabled radio must be on; if so this is one counted round, and its
                    // scan, discovery and location results are judged later in FLIGHT_MODE.
                    case WCN_ACTIVE_MODE:
                        if ((mWifiAgingEnable && !mWifiController.isEnabled())
                                || (mBTAgingEnable && !mBluetoothController.isEnabled())
                                || (mGPSAgingEnable && !mGPSController.isEnabled())) {
                            if (mWifiAgingEnable && !mWifiController.isEnabled()) {
                                mWifiStateErrorCount++;
                                Log.i(TAG, "wifi state error， mWifiStateErrorCount = "
                                        + mWifiStateErrorCount);
                            }
                            if (mBTAgingEnable && !mBluetoothController.isEnabled()) {
                                mBTStateErrorCount++;
                                Log.i(TAG, "bt state error， mBTStateErrorCount = "
                                        + mBTStateErrorCount);
                            }
                            if (mGPSAgingEnable && !mGPSController.isEnabled()) {
                                mGPSStateErrorCount++;
                                Log.i(TAG, "gps state error， mGPSStateErrorCount = "
                                        + mGPSStateErrorCount);
                            }
                            switchToNextState(WCNAgingState.AGING_READY, 0);
                        } else {
                            // Counted before the target check, so with a target of 3 the rounds
                            // continue at counts 1 and 2 and stop at 3.
                            mWCNAgingCount++;
                            Log.i(TAG, "cycle times， mWCNAgingCount = " + mWCNAgingCount);
                            if (mWifiAgingEnable) {
                                mWifiController.startScan();
                            }
                            if (mBTAgingEnable) {
                                mBluetoothController.startDiscovery();
                            }
                            if (mGPSAgingEnable) {
                                mGPSController.startUpdate();
                            }
                            // A target of 0 or less fails the first condition, so aging stops
                            // after one round.
                            if (mWCNAgingCycleTimes > 0
                                    && mWCNAgingCount < mWCNAgingCycleTimes) {
                                if (mFlightModeAgingEnable) {
                                    switchToNextState(WCNAgingState.FLIGHT_MODE,
                                            mOperatorTimeOutMillis);
                                } else {
                                    switchToNextState(WCNAgingState.WCN_OFF_MODE,
                                            mOperatorTimeOutMillis);
                                }
                            } else {
                                // The activities just started are left running; stopAging queues
                                // AGING_QUIT after half the timeout, and the quit task stops them.
                                stopAging();
                            }
                        }
                        break;
                    // Stops discovery and location updates, checks that the enabled radios are on,
                    // then turns Wi-Fi and GPS off for the off/on toggle.
                    case WCN_OFF_MODE:
                        mBluetoothController.stopDiscovery();
                        mGPSController.stopUpdate();
                        if ((mWifiAgingEnable && !mWifiController.isEnabled())
                                || (mBTAgingEnable && !mBluetoothController.isEnabled())
                                || (mGPSAgingEnable && !mGPSController.isEnabled())) {
                            if (mWifiAgingEnable && !mWifiController.isEnabled()) {
                                mWifiStateErrorCount++;
                                Log.i(TAG, "wifi state error， mWifiStateErrorCount = "
                                        + mWifiStateErrorCount);
                            }
                            if (mBTAgingEnable && !mBluetoothController.isEnabled()) {
                                mBTStateErrorCount++;
                                Log.i(TAG, "bt state error， mBTStateErrorCount = "
                                        + mBTStateErrorCount);
                            }
                            if (mGPSAgingEnable && !mGPSController.isEnabled()) {
                                mGPSStateErrorCount++;
                                Log.i(TAG, "gps state error， mGPSStateErrorCount = "
                                        + mGPSStateErrorCount);
                            }
                            switchToNextState(WCNAgingState.AGING_READY, 0);
                        } else {
                            // Bluetooth is left on; only Wi-Fi and GPS are toggled on this path.
                            if (mWifiAgingEnable) {
                                mWifiController.disable();
                            }
                            if (mGPSAgingEnable) {
                                mGPSController.disable();
                            }
                            switchToNextState(WCNAgingState.WCN_ON_MODE, mOperatorTimeOutMillis);
                        }
                        break;
                    // The quit work is posted as a separate task on the same handler rather than
                    // run inside this message.
                    case AGING_QUIT:
                        mAgingHandler.post(mQuitAgingTask);
                        break;
                }
                // Recorded after the state's work, so the next message sees this state as the
                // previous one.
                mLastAgingState = nextAgingState;
            }
        }
    }
}
