/*
 * Builds the after-sale charging test menu from R.xml.as_charger_test and then removes the entries
 * for charging features that DevicesFeatureOptions reports as absent. Inflation runs before
 * loadTestPreference, so every key is present when removal is attempted. Each feature check is
 * independent. The order of the checks does not matter, except that the secrecy check is only
 * reached on devices that support secrecy.
 */
package com.oplus.engineermode.aftersale.manualtest;

import android.os.Bundle;

import androidx.preference.Preference;

import com.oplus.engineermode.R;
import com.oplus.engineermode.device.config.DevicesFeatureOptions;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;
import com.oplus.engineermode.impl.SecrecyServiceHelper;

import java.util.Locale;

/**
 * Charge test fragment preference set.
 */
public class ASChargeTestFragmentCompat extends EngineerFragmentCompat {
    private static final String TAG = "ChargeTestFragmentCompat";

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        setPreferencesFromResource(R.xml.as_charger_test, rootKey);
        loadTestPreference();
    }

    private void setSubPreferenceTitle(String key, String suffix) {
        Preference preference = findPreference(key);
        if (null != preference) {
            preference.setTitle(String.format(Locale.US, "%s%s", preference.getTitle(), suffix));
        }
    }

    private void loadTestPreference() {
        // Each wired protocol (VOOC, SVOOC, PD, QC) controls its own entry. A device with, say,
        // only PD support keeps just pd_charger_test out of these four.
        if (!DevicesFeatureOptions.isVOOCSupport()) {
            removeUnnecessaryPreference("vooc_charger_test");
        }
        if (!DevicesFeatureOptions.isSVOOCSupport()) {
            removeUnnecessaryPreference("svooc_charger_test");
        }
        if (!DevicesFeatureOptions.isPDSupport()) {
            removeUnnecessaryPreference("pd_charger_test");
        }
        if (!DevicesFeatureOptions.isQCSupport()) {
            removeUnnecessaryPreference("qc_charger_test");
        }
        // The normal wireless test stays if either plain wireless or AirVOOC is supported. It is
        // removed only when both are missing. The fast wireless test depends on AirSVOOC alone.
        if (!DevicesFeatureOptions.isWirelessNormalSupport() && !DevicesFeatureOptions.isAirVOOCSupport()) {
            removeUnnecessaryPreference("wireless_normal_charger_test");
        }
        if (!DevicesFeatureOptions.isAirSVOOCSupport()) {
            removeUnnecessaryPreference("wireless_fast_charger_test");
        }
        if (!DevicesFeatureOptions.isWirelessReverseSupport()) {
            removeUnnecessaryPreference("wireless_reverse_test");
        }
        // The MOS and dual-battery deviation entries depend on the parallel charging features of
        // the same kind.
        if (!DevicesFeatureOptions.isParallelChgMosSupport()) {
            removeUnnecessaryPreference("mos_charge_test");
        }
        if (!DevicesFeatureOptions.isParallelDualBatterySupport()) {
            removeUnnecessaryPreference("dual_battery_vbat_deviation");
        }
        // getSecrecyState is only queried on devices that report secrecy support. On other devices
        // charge_module is never removed by this block.
        if (SecrecyServiceHelper.isSecrecySupported()) {
            //remove charger module preference when secrecy mode is on, otherwise show it
            if (SecrecyServiceHelper.getSecrecyState(2)) {
                removeUnnecessaryPreference("charge_module");
            }
        }
    }
}
