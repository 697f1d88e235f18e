/*
 * Prepares the device for USB meta mode as soon as the activity is created. First it turns off
 * Wi-Fi scan-always, Wi-Fi, Bluetooth and location. After a short pause it turns off the adb USB
 * function and sets the meta connection type property to "usb". The activity sets no layout; its
 * only visible output is a toast.
 */
package com.oplus.engineermode.wireless;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.Toast;

import com.oplus.engineermode.bluetooth.base.BluetoothAdapterImpl;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;
import com.oplus.engineermode.util.UsbConfigManager;

/**
 * SwitchMetaModeHelper used to switch to usb meta mode
 */
public class SwitchMetaModeHelper extends Activity {
    private static final String TAG = "SwitchMetaModeHelper";
    private static final String WIFI_SCAN_ALWAYS_AVAILABLE = "wifi_scan_always_enabled";
    private static final int TOAST_SHOW_TIMEOUT = 3000;
    private static final int SLEEP_MILLIS = 200;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The setting is rewritten only when it is non-zero; a missing setting reads as 0 and is
        // left alone.
        if (Settings.Global.getInt(getContentResolver(), WIFI_SCAN_ALWAYS_AVAILABLE, 0) != 0) {
            Log.i(TAG, "set WIFI_SCAN_ALWAYS_AVAILABLE to 0");
            Settings.Global.putInt(getContentResolver(), WIFI_SCAN_ALWAYS_AVAILABLE, 0);
        }
        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // getSystemService can return null, so the Wi-Fi call is skipped in that case instead of
        // failing.
        if (wm != null) {
            wm.setWifiEnabled(false);
        }
        BluetoothAdapterImpl.disable(this);
        Settings.Secure.putInt(getContentResolver(), Settings.Secure.LOCATION_MODE, 0);

        // Blocks the calling thread for SLEEP_MILLIS (200 ms) between switching off the radios and
        // changing the USB configuration.
        SystemClock.sleep(SLEEP_MILLIS);
        UsbConfigManager mUsbConfigManager = new UsbConfigManager(this);
        // adb is turned off before the connection type is set to usb, and the toast reports
        // success without checking either step.
        mUsbConfigManager.enableAdbFunction(false);
        SystemProperties.setAsSystemServer("persist.vendor.meta.connecttype", "usb");
        Toast.makeText(this, "usb meta config success!", Toast.LENGTH_LONG).show();
    }

}
