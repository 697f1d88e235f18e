/*
 * Builds the connectivity test menu from an XML resource and removes the NFC, GPS and related
 * entries that the project flags mark as absent. The Wi-Fi setting entry is hidden while a secure
 * keyguard is locked. When NFC is supported but no default adapter is found, the NFC entry is kept
 * but disabled with a failure summary.
 */
package com.oplus.engineermode.entrance;

import android.app.KeyguardManager;
import android.content.Context;
import android.nfc.NfcManager;
import android.os.Bundle;

import androidx.preference.Preference;

import com.oplus.engineermode.R;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;
import com.oplus.engineermode.util.ProjectFeatureOptions;

public class ConnectivityTestFragmentCompat extends EngineerFragmentCompat {
    private static final String TAG = "ConnectivityTestFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        setPreferencesFromResource(R.xml.connectivity_test, rootKey);
        loadTestPreference();
        // Pruning runs first, and the same NFC flag guards this block, so it only acts on an entry
        // that was not removed.
        if (ProjectFeatureOptions.NFC_SUPPORTED) {
            NfcManager manager = (NfcManager) mContext.getSystemService(Context.NFC_SERVICE);
            if (manager == null || manager.getDefaultAdapter() == null) {
                Preference preference = findPreference("nfctest");
                if (null != preference) {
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
        if (!ProjectFeatureOptions.NFC_RF_PARA_UPDATE_SUPPORTED) {
            removeUnnecessaryPreference("nfc_rf_para_update");
        }
        KeyguardManager mKeyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        // All three conditions must hold: with no secure lock, or when unlocked, the entry stays.
        // The check runs only when the preferences are created.
        if (mKeyguardManager != null && mKeyguardManager.isKeyguardSecure() && mKeyguardManager.isKeyguardLocked()) {
            removeUnnecessaryPreference("wifi_setting_test");
        }
        if (!ProjectFeatureOptions.NFC_ESE_SUPPORTED) {
            removeUnnecessaryPreference("nfc_clear_se");
        }
        if (!ProjectFeatureOptions.GPS_SUPPORTED) {
            removeUnnecessaryPreference("key_gps");
        }
    }
}
