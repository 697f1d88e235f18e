/*
 * Preference screen activity that keeps the display on while its window is visible.
 */
package com.oplus.engineermode.core.sdk;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.WindowManager;

public class KeepScreenOnPreActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Added after super.onCreate, once the activity's window exists.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
