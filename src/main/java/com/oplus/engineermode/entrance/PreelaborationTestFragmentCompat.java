/*
 * Shows the preelaboration test screen by inflating the preelaboration_test XML after the base
 * fragment's own setup; it adds no logic of its own.
 */
package com.oplus.engineermode.entrance;

import android.os.Bundle;

import com.oplus.engineermode.R;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;

public class PreelaborationTestFragmentCompat extends EngineerFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        setPreferencesFromResource(R.xml.preelaboration_test, rootKey);
    }
}
