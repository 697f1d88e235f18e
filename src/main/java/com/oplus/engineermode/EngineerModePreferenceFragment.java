/*
 * Inflates the engineer-mode preference list from R.xml.main and then removes entries depending on
 * the board platform. On non-MTK boards it drops the MTK and Bluetooth SAR entries and fills the
 * RF version summary from a system property. On MTK boards it drops the RF version and near-RF
 * entries.
 */
package com.oplus.engineermode;

import android.os.Bundle;

import com.oplus.engineermode.entrance.EngineerFragmentCompat;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;
import com.oplus.engineermode.util.ProjectFeatureOptions;

/**
 * Shows the engineer mode preference list, trimmed by board platform.
 */
public class EngineerModePreferenceFragment extends EngineerFragmentCompat {
    private static final String TAG = "EngineerModePreferenceFragment";
    private static final String MTK_ENGINEER_MODE_KEY = "mtk_engineermode";
    private static final String RF_VERSION_KEY = "rf_version";
    /**
     * System property whose value is passed to setSummaryFromProp for the RF version entry.
     */
    private static final String RF_VERSION = "ro.rf_version";

    private static final String BLUETOOTH_SAR_SINGALING_TEST = "bluetooth_sar_singaling_test";
    private static final String NEAR_RF_TEST_KEY = "near_rf_test";

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        // Inflation must come before loadTestPreference, because the removals and the summary work
        // on keys in this inflated tree.
        setPreferencesFromResource(R.xml.main, rootKey);
        loadTestPreference();
    }

    private void loadTestPreference() {
        if (!ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            removeUnnecessaryPreference(MTK_ENGINEER_MODE_KEY);
            setSummaryFromProp(RF_VERSION_KEY, RF_VERSION);
            removeUnnecessaryPreference(BLUETOOTH_SAR_SINGALING_TEST);
            // Only logged for diagnosis; it does not change which preferences are shown.
            Log.d(TAG, "ro.separate.soft is : " + SystemProperties.get("ro.separate.soft",
                    "unknown"));
        } else {
            removeUnnecessaryPreference(RF_VERSION_KEY);
            removeUnnecessaryPreference(NEAR_RF_TEST_KEY);
        }
    }
}
