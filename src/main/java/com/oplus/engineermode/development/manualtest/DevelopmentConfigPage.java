/*
 * Hosts DevelopmentConfigPageFragment as the whole content of the activity.
 */
package com.oplus.engineermode.development.manualtest;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class DevelopmentConfigPage extends AppCompatActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment, so adding it again would stack
        // a second copy.
        if (savedInstanceState != null) {
            return;
        }
        DevelopmentConfigPageFragment fragment = new DevelopmentConfigPageFragment();
        getSupportFragmentManager().beginTransaction()
              .add(android.R.id.content, fragment)
              .commit();
    }
}
