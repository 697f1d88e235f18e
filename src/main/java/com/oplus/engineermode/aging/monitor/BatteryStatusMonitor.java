/*
 * Registers one receiver for battery-changed broadcasts while a listener is set. Each broadcast
 * yields the charging state from its status extra and polls the charger notify code, and each
 * value is forwarded only when it differs from the remembered one. Stop clears the listener and
 * both remembered values. Because the broadcast is sticky, the first delivery after each start
 * reports the current charging state at once.
 */
package com.oplus.engineermode.aging.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.oplus.engineermode.charge.utils.OplusChargerHelper;
import com.oplus.engineermode.utils.Log;

/**
 * Follows the battery broadcasts and reports the charging state and the charger's notify code,
 * each only when it changes.
 */
public class BatteryStatusMonitor {
    private static final String TAG = "BatteryStatusMonitor";

    private final Context mContext;
    private BatteryStatusListener mListener;
    /**
     * Boxed so that null means nothing has been reported yet; the first broadcast therefore always
     * reports the charging state.
     */
    private Boolean mIsCharging;
    /**
     * Starts at 0, so a first reading of 0 is not reported. After that, only a different
     * non-negative code is forwarded.
     */
    private int mNotifyCode;

    private final BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BatteryStatusListener listener = mListener;
            if (listener == null || !Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                return;
            }
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                    BatteryManager.BATTERY_STATUS_UNKNOWN);
            // FULL counts as charging, so a full battery on the charger reports true. DISCHARGING,
            // NOT_CHARGING and UNKNOWN report false.
            boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING)
                    || (status == BatteryManager.BATTERY_STATUS_FULL);
            if (mIsCharging == null || mIsCharging != isCharging) {
                mIsCharging = isCharging;
                listener.chargingStatusChanged(isCharging);
            }
            // -1 means the charger service gave no reading.
            int notifyCode = OplusChargerHelper.getPsyBatteryNotify();
            if (notifyCode >= 0 && notifyCode != mNotifyCode) {
                mNotifyCode = notifyCode;
                listener.batteryNotifyCodeChanged(notifyCode);
            }
        }
    };

    public BatteryStatusMonitor(Context context) {
        mContext = context;
    }

    public void startMonitorBatteryEvent(BatteryStatusListener listener) {
        Log.i(TAG, "startMonitorBatteryEvent");
        // A second start only swaps the listener; the receiver is registered once. A first start
        // with null registers nothing.
        boolean registered = mListener != null;
        mListener = listener;
        if (!registered && listener != null) {
            mContext.registerReceiver(mBatteryReceiver,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
    }

    /**
     * Safe to call more than once: a reboot-pending run stops it before onDestroy does.
     */
    public void stopMonitorBatteryCapacity() {
        Log.i(TAG, "stopMonitorBatteryCapacity");
        if (mListener != null) {
            mListener = null;
            mIsCharging = null;
            mNotifyCode = 0;
            mContext.unregisterReceiver(mBatteryReceiver);
        }
    }
}
