/*
 * Hosts the anti-aging main screen by adding an AntiMainFragment to the content view on first
 * creation.
 */
package com.oplus.engineermode.anti;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class AntiMainActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means the fragment manager is restoring the earlier fragment, so adding a
        // new one here would stack a second copy.
        if (savedInstanceState != null) {
            return;
        }

        AntiMainFragment mainFragment = new AntiMainFragment();
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, mainFragment)
                .commit();

    }
}
