/*
 * Shows the calibration layout and, on a fresh start only, attaches the preference fragment
 * through which each display reset is applied by hand.
 */
package com.oplus.engineermode.reset.manualtest;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.oplus.engineermode.R;

/**
 * Hosts the color calibration settings list; the first onCreate adds a new
 * ScreenColorCalibrationFragment into R.id.root.
 */
public class ScreenColorCalibrationActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_color_calibration);
        // On recreation the fragment manager restores the earlier fragment itself, so adding
        // another one here would stack a second copy in the same container.
        if (savedInstanceState != null) {
            return;
        }

        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction transaction = fm.beginTransaction();
        ScreenColorCalibrationFragment fragment = new ScreenColorCalibrationFragment();
        transaction.add(R.id.root, fragment);
        transaction.commit();
    }
}
