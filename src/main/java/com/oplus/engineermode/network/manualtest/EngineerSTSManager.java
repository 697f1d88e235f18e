/*
 * Routes four SIM status queries (simlock operator id, physical slot state, hot-swap status and
 * tray status) to a RadioManager chosen by subscription id. Callers get an instance from
 * getInstance and then call a query with a Message. Each query logs the call and passes that
 * Message straight to RadioManager, returning nothing itself.
 */
package com.oplus.engineermode.network.manualtest;

import android.os.Message;
import android.util.Log;

import com.oplus.telephony.RadioConfig;
import com.oplus.telephony.RadioManager;

public class EngineerSTSManager {
    private static final String TAG = "EngineerSTSManager";
    private static final boolean DEBUG = true;

    private RadioManager mRadioManager;
    private RadioConfig mRadioConfig;

    private EngineerSTSManager() {
        mRadioManager = RadioManager.getInstance();
        mRadioConfig = RadioConfig.getInstance();
    }

    private EngineerSTSManager(int subId) {
        mRadioManager = RadioManager.createForSubscriptionId(subId);
        mRadioConfig = RadioConfig.getInstance();
    }

    /**
     * A subId of exactly -1 selects the default RadioManager.getInstance(). Any other value,
     * including other negative ones, goes to createForSubscriptionId. Every call builds a new
     * wrapper, and nothing is cached.
     */
    public static EngineerSTSManager getInstance(int subId) {
        if (DEBUG) {
            log("getInstance subId:" + subId);
        }
        if (subId == -1) {
            return new EngineerSTSManager();
        }
        return new EngineerSTSManager(subId);
    }

    public void getSimLockOperator(Message reply) {
        if (DEBUG) {
            log("getSimLockOperator");
        }
        mRadioManager.getSimlockOperatorId(reply);
    }

    public void getPhySlotState(Message reply) {
        if (DEBUG) {
            log("getPhySlotState");
        }
        mRadioManager.getPhySlotState(reply);
    }

    public void getSimHotswapStatus(Message reply) {
        if (DEBUG) {
            log("getSimHotswapStatus");
        }
        mRadioManager.getSimHotswapStatus(reply);
    }

    public void getSimTrayStatus(Message reply) {
        if (DEBUG) {
            log("getSimTrayStatus");
        }
        mRadioManager.getSimTrayStatus(reply);
    }

    public static void log(String msg) {
        if (DEBUG) {
            android.util.Log.d(TAG, msg);
        }
    }

}
