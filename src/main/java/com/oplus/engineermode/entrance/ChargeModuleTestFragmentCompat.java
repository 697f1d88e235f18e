/*
 * Preference screen for the charge module entry, inflating R.xml.charge_module under the given
 * root key after the base setup.
 */
package com.oplus.engineermode.entrance;

import android.os.Bundle;

import com.oplus.engineermode.R;

public class ChargeModuleTestFragmentCompat extends EngineerFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        super.onCreatePreferences(bundle, rootKey);
        setPreferencesFromResource(R.xml.charge_module, rootKey);
    }
}
