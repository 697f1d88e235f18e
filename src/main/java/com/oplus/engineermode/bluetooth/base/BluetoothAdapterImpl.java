/*
 * Wraps the default BluetoothAdapter in static helpers for the engineer-mode bluetooth code. Every
 * public method fetches the adapter anew, directly or through getState, and returns a fallback
 * when it is null. Most of them then check a runtime permission through ActivityCompat before
 * delegating to the adapter. A missing adapter or permission is logged and reported as false, null
 * or STATE_OFF, the same value a failed adapter call would give, so callers cannot tell the causes
 * apart. No state is kept between calls.
 */
package com.oplus.engineermode.bluetooth.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

public class BluetoothAdapterImpl {
    private static final String TAG = "BluetoothAdapterImpl";

    /**
     * Returns the default bluetooth adapter, or null if there is none.
     */
    private static BluetoothAdapter getDefaultAdapter() {
        // The adapter is looked up on each call rather than stored, so each result reflects the
        // adapter the platform reports at that moment.
        return BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Whether a default bluetooth adapter is available.
     */
    public static boolean isBluetoothAdapterAvailable() {
        // Availability means only that the adapter is present; bluetooth may still be off, so use
        // isEnabled to check that.
        boolean result = getDefaultAdapter() != null;

        if (!result) {
            Log.e(TAG, "bluetoothAdapter is null");
        }

        return result;
    }

    /**
     * Returns the bluetooth adapter state, or STATE_OFF if there is no adapter.
     */
    public static int getState() {
        BluetoothAdapter bluetoothAdapter = getDefaultAdapter();
        if (null != bluetoothAdapter) {
            return bluetoothAdapter.getState();
        } else {
            Log.i(TAG, "get bluetooth adapter failed");
        }
        // With no adapter this reports STATE_OFF, so isEnabled and other callers see a missing
        // adapter as bluetooth being off.
        return BluetoothAdapter.STATE_OFF;
    }

    /**
     * Whether bluetooth is on.
     */
    public static boolean isEnabled() {
        // Only STATE_ON counts; transitional states such as turning on give false.
        return getState() == BluetoothAdapter.STATE_ON;
    }

    /**
     * Turns bluetooth on.
     */
    public static boolean enable(Context context) {
        BluetoothAdapter bluetoothAdapter = getDefaultAdapter();
        if (null != bluetoothAdapter) {
            // Enabling needs BLUETOOTH_CONNECT; without it the method returns false before
            // touching the adapter.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "can't access bluetooth switch interface without bluetooth connect permission");
                return false;
            }
            return bluetoothAdapter.enable();
        } else {
            Log.i(TAG, "get bluetooth adapter failed");
        }
        return false;
    }

    /**
     * Turns bluetooth off.
     */
    public static boolean disable(Context context) {
        BluetoothAdapter bluetoothAdapter = getDefaultAdapter();
        if (null != bluetoothAdapter) {
            // Disabling uses the same BLUETOOTH_CONNECT gate as enable.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "can't access bluetooth switch interface without bluetooth connect permission");
                return false;
            }
            return bluetoothAdapter.disable();
        } else {
            Log.i(TAG, "get bluetooth adapter failed");
        }
        return false;
    }

    /**
     * Sets the bluetooth scan mode.
     */
    @SuppressLint("MissingPermission")
    public static boolean setScanMode(Context context, int scanMode) {
        BluetoothAdapter bluetoothAdapter = getDefaultAdapter();
        if (null != bluetoothAdapter) {
            // Both BLUETOOTH_SCAN and the privileged permission must be granted; if either is
            // missing, the scan mode is left unchanged and false is returned.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context, "android.permission.BLUETOOTH_PRIVILEGED" ) != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "can't access bluetooth scan interface without bluetooth scan permission");
                return false;
            }
            int ret = bluetoothAdapter.setScanMode(scanMode);
            Log.d(TAG, "setScanMode result = " + ret);
            // The adapter returns a status code, and only 0 is taken as success; for example, a
            // code of 1 gives false.
            return ret == 0;
        } else {
            Log.i(TAG, "get bluetooth adapter failed");
        }
        return false;
    }

    /**
     * starts a bluetooth scan.
     */
    public static boolean startDiscovery(Context context) {
        BluetoothAdapter bluetoothAdapter = getDefaultAdapter();
        if (null != bluetoothAdapter) {
            // Discovery calls need BLUETOOTH_SCAN, as do isDiscovering and cancelDiscovery below.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "can't access bluetooth scan interface without bluetooth scan permission");
                return false;
            }
            return bluetoothAdapter.startDiscovery();
        } else {
            Log.i(TAG, "get bluetooth adapter failed");
        }
        return false;
    }

    /**
     * Whether a bluetooth scan is running.
     */
    public static boolean isDiscovering(Context context) {
        BluetoothAdapter bluetoothAdapter = getDefaultAdapter();
        if (null != bluetoothAdapter) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "can't access bluetooth scan interface without bluetooth scan permission");
                // A missing permission reports false, which reads the same as no scan running.
                return false;
            }
            return bluetoothAdapter.isDiscovering();
        } else {
            Log.i(TAG, "get bluetooth adapter failed");
        }
        return false;
    }

    /**
     * ends a bluetooth scan.
     */
    public static boolean cancelDiscovery(Context context) {
        BluetoothAdapter bluetoothAdapter = getDefaultAdapter();
        if (null != bluetoothAdapter) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "can't access bluetooth scan interface without bluetooth scan permission");
                // Returning false here leaves any running scan untouched.
                return false;
            }
            return bluetoothAdapter.cancelDiscovery();
        } else {
            Log.i(TAG, "get bluetooth adapter failed");
        }
        return false;
    }

    /**
     * Returns the adapter's address, or null when there is no adapter or BLUETOOTH_CONNECT is not
     * granted.
     */
    public static String getAddress(Context context) {
        BluetoothAdapter bluetoothAdapter = getDefaultAdapter();
        if (bluetoothAdapter != null) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "can't access bluetooth get address interface without bluetooth scan permission");
                return null;
            }
            return bluetoothAdapter.getAddress();
        } else {
            Log.i(TAG, "get bluetooth adapter failed");
        }
        return null;
    }
}
