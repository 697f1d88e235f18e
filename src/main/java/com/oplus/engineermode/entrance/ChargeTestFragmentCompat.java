/*
 * Builds the charger test menu from an XML resource and prunes it with device feature queries,
 * mostly one entry per feature. Where a charging protocol is kept on a device with dual or three
 * charge pumps, a pump string is appended to that entry's title.
 */
package com.oplus.engineermode.entrance;

import android.os.Bundle;

import androidx.preference.Preference;

import com.oplus.engineermode.R;
import com.oplus.engineermode.charge.utils.OplusChargerHelper;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;
import com.oplus.engineermode.device.config.DevicesFeatureOptions;

import java.util.Locale;

public class ChargeTestFragmentCompat extends EngineerFragmentCompat {
    private static final String TAG = "ChargeTestFragmentCompat";

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        setPreferencesFromResource(R.xml.charger_test, rootKey);
        loadTestPreference();
    }

    private void loadTestPreference() {

        // The else-if means a title is only changed on an entry that survived removal.
        if (!DevicesFeatureOptions.isVOOCSupport()) {
            removeUnnecessaryPreference("vooc_charger_test");
        } else if (DevicesFeatureOptions.isDualChargePumpSupport()) {
            setSubPreferenceTitle("vooc_charger_test", getString(R.string.dual_charge_pump_prefix));
        }
        if (!DevicesFeatureOptions.isSVOOCSupport()) {
            removeUnnecessaryPreference("svooc_charger_test");
        } else if (DevicesFeatureOptions.isDualChargePumpSupport()
                || DevicesFeatureOptions.isThreeChargePumpSupport()) {
            setSubPreferenceTitle("svooc_charger_test", getString(R.string.dual_charge_pump_prefix));
        }
        if (!DevicesFeatureOptions.isPDSupport()) {
            removeUnnecessaryPreference("pd_charger_test");
        }
        if (!DevicesFeatureOptions.isQCSupport()) {
            removeUnnecessaryPreference("qc_charger_test");
        }
        if (!DevicesFeatureOptions.isPPSSupport()) {
            removeUnnecessaryPreference("pps_charger_test");
        } else if (DevicesFeatureOptions.isThreeChargePumpSupport()) {
            setSubPreferenceTitle("pps_charger_test", getString(R.string.three_charge_pump_prefix));
        }
        if (!DevicesFeatureOptions.isUFCSSupport()) {
            removeUnnecessaryPreference("ufcs_charger_test");
        } else if (DevicesFeatureOptions.isDualChargePumpSupport()) {
            setSubPreferenceTitle("ufcs_charger_test", getString(R.string.dual_charge_pump_prefix));
        }
        // The normal wireless entry stays if either normal wireless or AirVOOC is supported; it is
        // removed only when both are absent.
        if (!DevicesFeatureOptions.isWirelessNormalSupport()
                && !DevicesFeatureOptions.isAirVOOCSupport()) {
            removeUnnecessaryPreference("wireless_normal_charger_test");
        }
        if (!DevicesFeatureOptions.isAirSVOOCSupport()) {
            removeUnnecessaryPreference("wireless_fast_charger_test");
        }
        if (!DevicesFeatureOptions.isWirelessReverseSupport()) {
            removeUnnecessaryPreference("wireless_reverse_test");
        }
        if (!DevicesFeatureOptions.isVBatDeviationSupport()) {
            removeUnnecessaryPreference("asic_vbat_deviation");
        }
        // This deviation entry uses the same dual pump query that decides the title suffixes
        // above.
        if (!DevicesFeatureOptions.isDualChargePumpSupport()) {
            removeUnnecessaryPreference("dual_cp_vbat_deviation");
        }
        if (!DevicesFeatureOptions.isParallelDualBatterySupport()) {
            removeUnnecessaryPreference("dual_battery_vbat_deviation");
        }
        if (!DevicesFeatureOptions.isParallelChgMosSupport()) {
            removeUnnecessaryPreference("mos_charge_test");
        }
        // Only a negative feature count removes the entry; a count of zero keeps it.
        if (OplusChargerHelper.testKitGetFeatureNum() < 0) {
            removeUnnecessaryPreference("charge_feature");
        }
        if (!DevicesFeatureOptions.isSuperEnduranceAgingSupport()) {
            removeUnnecessaryPreference("charge_boost");
        }
    }

    /**
     * Appends the suffix to the current title, so calling it twice on one key would append twice;
     * each key is passed here at most once. A key with no entry is ignored.
     */
    private void setSubPreferenceTitle(String key, String suffix) {
        Preference preference = findPreference(key);
        if (preference != null) {
            preference.setTitle(
                    String.format(Locale.US, "%s%s", preference.getTitle(), suffix));
        }
    }
}
