/*
 * Builds the after-sale connectivity test menu and trims it to the radios and services the device
 * has. onCreatePreferences inflates R.xml.as_connectivity_test and calls loadTestPreference. That
 * method removes entries for missing NFC, GPS or Bluetooth ear HAL support, and removes the Wi-Fi
 * settings test while a secure lock screen is locked. Afterwards, on NFC-capable builds, the NFC
 * entry is kept but disabled if the NFC system service cannot be obtained.
 */
package com.oplus.engineermode.aftersale.manualtest;

import android.app.KeyguardManager;
import android.content.Context;
import android.nfc.NfcManager;
import android.os.Bundle;
import android.os.SystemProperties;

import androidx.preference.Preference;

import com.oplus.engineermode.R;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;
import com.oplus.engineermode.util.ProjectFeatureOptions;

/**
 * Device connection fragment preference set.
 */
public class ASConnectivityTestFragmentCompat extends EngineerFragmentCompat {
    private static final String TAG = "ConnectivityTestFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        setPreferencesFromResource(R.xml.as_connectivity_test, rootKey);
        loadTestPreference();
        // This runs after loadTestPreference, so nfctest is only still present when NFC is
        // supported. A null NfcManager leaves the entry visible but disabled, with a summary that
        // explains why.
        if (ProjectFeatureOptions.NFC_SUPPORTED) {
            NfcManager nfcManager = (NfcManager) mContext.getSystemService(Context.NFC_SERVICE);
            if (nfcManager == null) {
                Preference preference = findPreference("nfctest");
                if (preference != null) {
                    preference.setEnabled(false);
                    preference.setSummary("get NfcAdapter fail");
                }
            }
        }
    }

    private void loadTestPreference() {
        if (!ProjectFeatureOptions.NFC_SUPPORTED) {
            removeUnnecessaryPreference("nfctest");
        }

        // The Wi-Fi settings test is hidden only while the keyguard is both secure and locked. A
        // null KeyguardManager keeps it.
        KeyguardManager mKeyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        if (mKeyguardManager != null) {
            if (mKeyguardManager.isKeyguardSecure() && mKeyguardManager.isKeyguardLocked()) {
                removeUnnecessaryPreference("wifi_setting_test");
            }
        }

        if (!ProjectFeatureOptions.GPS_SUPPORTED) {
            removeUnnecessaryPreference("key_gps");
        }
        // The property defaults to false, so the ear baseband test is removed unless
        // persist.sys.ear_hal_support is explicitly set to true.
        if (!SystemProperties.getBoolean("persist.sys.ear_hal_support", false)) {
            removeUnnecessaryPreference("bt_ear_baseband");
        }
    }
}
