/*
 * Activity whose only job is to place EngineerModePreferenceFragment in the content area.
 */
package com.oplus.engineermode;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * This class is for OPlus engineer mode main activity
 */

public class EngineeringMode extends AppCompatActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EngineerModePreferenceFragment fragment = new EngineerModePreferenceFragment();
        // After recreation, the fragment manager restores the earlier fragment, so adding another
        // would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment)
                    .commit();
        }
    }
}
