/*
 * Toggles airplane mode for a WCN aging case and tracks its current value. The value is read from
 * settings at construction, then after init it is updated from two sources: the
 * airplane-mode-changed broadcast and an observer on the global AIRPLANE_MODE_ON setting, and
 * whichever reports last wins. enable and disable only request the change, so a caller polls
 * isEnabled to see it take effect.
 */
package com.oplus.engineermode.aging.agingcase.background.wcn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.provider.Settings;

import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.network.base.AirplaneModeUtils;

public class FlightModeController {
    private static final String TAG = "FlightModeController";
    private Context mContext;
    private boolean mFlightModeState;
    private boolean mIsBroadcastReceiverRegister;
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action)) {
                // A missing extra reads as false, meaning airplane mode off.
                boolean state = intent.getBooleanExtra("state", false);
                Log.i(TAG, "ACTION_AIRPLANE_MODE_CHANGED state = " + state);
                mFlightModeState = state;
            }
        }
    };

    /**
     * Rereads the setting instead of using the URI, so every change notification yields the
     * current value.
     */
    private ContentObserver mContentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            if (mContext == null) {
                return;
            }
            boolean flightModeState = AirplaneModeUtils.isFlightModeEnable(mContext);
            Log.i(TAG, "AIRPLANE_MODE_ON state = " + flightModeState);
            mFlightModeState = flightModeState;
        }
    };

    FlightModeController(Context context) {
        mContext = context;
        if (mContext != null) {
            mFlightModeState = AirplaneModeUtils.isFlightModeEnable(mContext);
        }
    }

    public void init() {
        if (mContext != null && !mIsBroadcastReceiverRegister) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            // Only broadcasts from senders holding this permission reach the receiver; the content
            // observer below reads the setting directly.
            mContext.registerReceiver(mBroadcastReceiver, filter,
                    "oplus.permission.engineermode.COMPONENT_SAFE", null);
            mContext.getContentResolver().registerContentObserver(
                    Settings.Global.getUriFor(Settings.Global.AIRPLANE_MODE_ON),
                    false, mContentObserver);
            mIsBroadcastReceiverRegister = true;
        }
    }

    public void deInit() {
        if (mContext != null && mIsBroadcastReceiverRegister) {
            try {
                mContext.unregisterReceiver(mBroadcastReceiver);
            } catch (Exception ignore) {

            }
            try {
                mContext.getContentResolver().unregisterContentObserver(mContentObserver);
            } catch (Exception ignore) {

            }
            // Cleared even if either unregister call threw, since both errors are swallowed.
            mIsBroadcastReceiverRegister = false;
        }
    }

    public void enable() {
        if (mContext != null) {
            AirplaneModeUtils.setAirplaneMode(TAG, mContext, true);
            Log.i(TAG, "enable");
        }
    }

    public void disable() {
        if (mContext != null) {
            AirplaneModeUtils.setAirplaneMode(TAG, mContext, false);
            Log.i(TAG, "disable");
        }
    }

    public boolean isEnabled() {
        Log.i(TAG, "isEnabled = " + mFlightModeState);
        return mFlightModeState;
    }
}
