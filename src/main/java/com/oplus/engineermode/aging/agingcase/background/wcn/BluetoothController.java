/*
 * Drives the Bluetooth adapter for a WCN aging case and turns its broadcasts into flags a caller
 * can poll. init registers one receiver for adapter state, discovery, device-found and screen
 * on/off events and seeds the screen state. enable, disable and startDiscovery clear their flag
 * and ask the adapter to act; the receiver sets the flag when the expected event arrives, and the
 * caller then checks isEnableMatched, isDisableMatched or isDeviceFound. Every adapter call first
 * checks that an adapter is available and does nothing otherwise, and deInit leaves the flags at
 * their last values.
 */
package com.oplus.engineermode.aging.agingcase.background.wcn;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.oplus.engineermode.bluetooth.base.BluetoothAdapterImpl;
import com.oplus.engineermode.utils.Log;

public class BluetoothController {
    private static final String TAG = "BluetoothController";
    /**
     * Only sets flags to true, except mIsInteractive, which follows the screen; the polling
     * methods read what it writes.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "onReceive action = " + action);
            if (action == null) {
                return;
            }
            switch (action) {
                case BluetoothDevice.ACTION_FOUND:
                    mDeviceFound = true;
                    break;

                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // ERROR is the fallback when the extra is missing, so an intent without a
                    // state only logs.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                            BluetoothAdapter.ERROR);
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                            mDisableMatched = true;
                            Log.i(TAG, "STATE_OFF");
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            Log.i(TAG, "STATE_TURNING_OFF");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            mEnableMatched = true;
                            Log.i(TAG, "STATE_ON");
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            Log.i(TAG, "STATE_TURNING_ON");
                            break;
                        case BluetoothAdapter.ERROR:
                            Log.i(TAG, "ERROR");
                            break;
                        default:
                            break;
                    }
                    Log.i(TAG, "state = " + state);
                    break;

                // Discovery start and finish are registered but change nothing; only ACTION_FOUND
                // marks a device as found.
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                    break;

                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    break;

                case Intent.ACTION_SCREEN_ON:
                    mIsInteractive = true;
                    break;

                case Intent.ACTION_SCREEN_OFF:
                    mIsInteractive = false;
                    // discovery is skipped while the screen is off, so count it as found
                    mDeviceFound = true;
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Seeded from PowerManager in init, then kept current by the screen broadcasts; startDiscovery
     * reads it.
     */
    private boolean mIsInteractive;
    private Context mContext;
    private boolean mDeviceFound;
    private boolean mEnableMatched;
    private boolean mDisableMatched;
    /**
     * Guards init and deInit, so the receiver is registered at most once and unregistered only
     * after a registration.
     */
    private boolean mIsBroadcastReceiverRegister;

    public BluetoothController(Context context) {
        mContext = context;
        mEnableMatched = false;
        mDisableMatched = false;
    }

    public void enable() {
        boolean available = BluetoothAdapterImpl.isBluetoothAdapterAvailable();
        if (available) {
            // Cleared before the request, so a STATE_ON broadcast seen earlier cannot count for
            // this enable.
            mEnableMatched = false;
            boolean enableResult = BluetoothAdapterImpl.enable(mContext);
            Log.i(TAG, "enable = " + enableResult);
        }
    }

    public void init() {
        // Without a context nothing is registered, and the broadcast-driven flags then never
        // change.
        if (mContext == null ||  mIsBroadcastReceiverRegister) {
            return;
        }
        PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        mIsInteractive = powerManager.isInteractive();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mContext.registerReceiver(mBroadcastReceiver, filter);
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

    public void startDiscovery() {
        boolean available = BluetoothAdapterImpl.isBluetoothAdapterAvailable();
        if (available) {
            // With the screen off no scan starts and the device counts as found at once, the same
            // rule the SCREEN_OFF broadcast applies.
            if (!mIsInteractive) {
                mDeviceFound = true;
                Log.i(TAG, "ignore bt discovery while screen off");
                return;
            }
            // Cleared before the scan starts, so only an ACTION_FOUND after this point can set it.
            mDeviceFound = false;
            boolean discovery = BluetoothAdapterImpl.startDiscovery(mContext);
            Log.i(TAG, "startDiscovery = " + discovery);
        }
    }

    public void stopDiscovery() {
        boolean available = BluetoothAdapterImpl.isBluetoothAdapterAvailable();
        if (available) {
            boolean discovery = BluetoothAdapterImpl.cancelDiscovery(mContext);
            Log.i(TAG, "stopDiscovery = " + discovery);
        }
    }

    public void disable() {
        boolean available = BluetoothAdapterImpl.isBluetoothAdapterAvailable();
        if (available) {
            mDisableMatched = false;
            boolean disableResult = BluetoothAdapterImpl.disable(mContext);
            Log.i(TAG, "disable = " + disableResult);
        }
    }

    /**
     * Queried live from the adapter rather than from the broadcast flags; false when no adapter is
     * available.
     */
    public boolean isEnabled() {
        boolean available = BluetoothAdapterImpl.isBluetoothAdapterAvailable();
        if (available) {
            boolean enabled = BluetoothAdapterImpl.isEnabled();
            Log.i(TAG, "isEnabled = " + enabled);
            return enabled;
        }
        return false;
    }

    public boolean isDeviceFound() {
        Log.i(TAG, "isDeviceFound = " + mDeviceFound);
        return mDeviceFound;
    }

    public boolean isEnableMatched() {
        Log.i(TAG, "isEnableMatched = " + mEnableMatched);
        return mEnableMatched;
    }

    public boolean isDisableMatched() {
        Log.i(TAG, "isDisableMatched = " + mDisableMatched);
        return mDisableMatched;
    }
}
