/*
 * Preference screen that loads the angle hall test entries from the angel_hall_test XML resource.
 * No entries are added or removed in code.
 */
package com.oplus.engineermode.sensor.hall;

import android.os.Bundle;

import com.oplus.engineermode.R;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;

public class AngelHallTestList extends EngineerFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        setPreferencesFromResource(R.xml.angel_hall_test, rootKey);
    }
}
