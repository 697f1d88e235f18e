/*
 * Shows the additional charger test screen as a preference list loaded entirely from the
 * additional_charger_test XML resource, which defines its entries and what they open.
 */
package com.oplus.engineermode.charge.manualtest;

import android.os.Bundle;

import com.oplus.engineermode.R;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;

public class AdditionalChargerTestFragment extends EngineerFragmentCompat {
    private static final String TAG = "AdditionalChargerTestFragment";

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        setPreferencesFromResource(R.xml.additional_charger_test, rootKey);
    }
}
