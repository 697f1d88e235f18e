/*
 * Builds the Bluetooth manual-test menu from the bluetoothtest XML preference resource, then trims
 * it in onCreate. Of the two chip-platform test-mode entries, only the one for the current board
 * platform stays, and it is disabled when its intent has no activity to handle it. While a secure
 * lock screen is locked, the test-mode and test-setting entries are removed. A tap on the audio
 * search entry opens BluetoothSearch directly; other taps go to the default handling.
 */
package com.oplus.engineermode.bluetooth.manualtest;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;

import com.oplus.engineermode.R;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;
import com.oplus.engineermode.util.ProjectFeatureOptions;

public class BluetoothPreferenceFragment extends EngineerFragmentCompat {
    private static final String TAG = "BluetoothPreferenceFragment";

    private static final String MTK_BLUETOOTH_TEST_MODE = "mtk_bluetooth_test_mode";
    private static final String QCOM_BLUETOOTH_TEST_MODE = "qcom_bluetooth_test_mode";
    private static final String BLUETOOTH_AUDIO = "bluetooth_search_audio";
    private static final String BLUETOOTH_TEST_SETTING = "bt_test_setting";

    /**
     * Matched by identity in onPreferenceTreeClick; stays null if the resource has no entry with
     * this key.
     */
    private Preference mBluetoothAudio;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String s) {
        super.onCreatePreferences(savedInstanceState, s);
        setPreferencesFromResource(R.xml.bluetoothtest, s);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KeyguardManager keyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        mBluetoothAudio = findPreference(BLUETOOTH_AUDIO);
        Preference enterPreference;
        // Exactly one platform entry is kept, and the other platform's entry is removed.
        if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            enterPreference = findPreference(MTK_BLUETOOTH_TEST_MODE);
            removeUnnecessaryPreference(QCOM_BLUETOOTH_TEST_MODE);
        } else {
            enterPreference = findPreference(QCOM_BLUETOOTH_TEST_MODE);
            removeUnnecessaryPreference(MTK_BLUETOOTH_TEST_MODE);
        }
        // The entry stays visible but is greyed out when its intent cannot be resolved to an
        // activity.
        if (enterPreference != null && !ProjectFeatureOptions.isActivityAvailable(mContext, enterPreference.getIntent())) {
            enterPreference.setEnabled(false);
        }

        // This runs after the platform choice, so it also targets the platform entry that was
        // already removed.
        if (keyguardManager != null && keyguardManager.isKeyguardSecure() && keyguardManager.isKeyguardLocked()) {
            removeUnnecessaryPreference(MTK_BLUETOOTH_TEST_MODE);
            removeUnnecessaryPreference(QCOM_BLUETOOTH_TEST_MODE);
            removeUnnecessaryPreference(BLUETOOTH_TEST_SETTING);
        }
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // Returning true marks the tap as handled, so the superclass never handles this entry's
        // tap.
        if (preference == mBluetoothAudio) {
            Intent intent = new Intent(mContext, BluetoothSearch.class);
            intent.putExtra("audio_device", 1024);
            startActivity(intent);
            return true;
        } else {
            return super.onPreferenceTreeClick(preference);
        }
    }
}
