/*
 * Shows BluetoothPreferenceFragment as the whole content view of this activity.
 */
package com.oplus.engineermode.bluetooth.manualtest;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class BluetoothTest extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment, so adding it again would stack
        // a duplicate.
        if (savedInstanceState == null) {
            BluetoothPreferenceFragment fragment = new BluetoothPreferenceFragment();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
