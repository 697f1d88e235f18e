/*
 * Hosts DisplayAgingItemsFragment as the whole content of the display aging item screen.
 */
package com.oplus.engineermode.display.agingtest;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class DisplayAgingItemsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the fragment only on first creation; after a restore, the fragment manager brings
        // back the existing one.
        if (savedInstanceState == null) {
            DisplayAgingItemsFragment settingsFragment = new DisplayAgingItemsFragment();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, settingsFragment)
                    .commit();
        }
    }
}
