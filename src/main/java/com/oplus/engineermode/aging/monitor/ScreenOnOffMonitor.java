/*
 * Registers one receiver for both screen-on and screen-off broadcasts on the first start with a
 * non-null listener, and unregisters it on stop. The listener field doubles as the registration
 * flag, since it is non-null exactly while the receiver is registered.
 */
package com.oplus.engineermode.aging.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.oplus.engineermode.utils.Log;

/**
 * Reports screen on and off broadcasts to one listener.
 */
public class ScreenOnOffMonitor {
    private static final String TAG = "ScreenOnOffMonitor";

    private final Context mContext;
    private ScreenOnOffListener mListener;

    private final BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The listener is read once into a local, so the null check and the call see the same
            // object.
            ScreenOnOffListener listener = mListener;
            if (listener == null) {
                return;
            }
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                listener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                listener.onScreenOff();
            }
        }
    };

    public ScreenOnOffMonitor(Context context) {
        mContext = context;
    }

    /**
     * A second start only replaces the listener.
     */
    public void startMonitor(ScreenOnOffListener listener) {
        Log.i(TAG, "startMonitor");
        // If the first start passes null, nothing is registered, and the next start with a
        // listener registers the receiver.
        boolean registered = mListener != null;
        mListener = listener;
        if (!registered && listener != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            mContext.registerReceiver(mScreenReceiver, filter);
        }
    }

    /**
     * Safe to call more than once: the schedule stops it both when aging ends and on destroy.
     */
    public void stopMonitor() {
        Log.i(TAG, "stopMonitor");
        if (mListener != null) {
            mListener = null;
            mContext.unregisterReceiver(mScreenReceiver);
        }
    }
}
