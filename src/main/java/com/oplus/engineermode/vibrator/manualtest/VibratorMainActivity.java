/*
 * Builds the vibrator test menu from the vibrator_test preference XML and drops the
 * "vibrator_ramtest" entry on V3 or V4 linear vibrators, so only other vibrators offer the RAM
 * test.
 */
package com.oplus.engineermode.vibrator.manualtest;

import android.os.Bundle;

import com.oplus.engineermode.R;
import com.oplus.engineermode.device.config.DevicesFeatureOptions;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;

public class VibratorMainActivity extends EngineerFragmentCompat {
     @Override
     public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);

         addPreferencesFromResource(R.xml.vibrator_test);
         if (DevicesFeatureOptions.isLinearVibratorV3() || DevicesFeatureOptions.isLinearVibratorV4()) {
             removeUnnecessaryPreference("vibrator_ramtest");
         }
     }
 }
