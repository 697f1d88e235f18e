/*
 * Shows the screen component test menu, loading its entries from an XML resource after the base
 * class sets up preferences.
 */
package com.oplus.engineermode.entrance;

import android.os.Bundle;

import com.oplus.engineermode.R;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;

public class ScreenComponentTestFragmentCompat extends EngineerFragmentCompat {
        @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        setPreferencesFromResource(R.xml.screen_component_test, rootKey);
    }
}
