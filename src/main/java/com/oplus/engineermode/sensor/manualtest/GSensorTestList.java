/*
 * Builds the accelerometer test menu from an XML preference screen, then removes entries for
 * sensors the device lacks. When both accelerometers exist, it retitles the main, sub and main
 * self-test entries by their position.
 */
package com.oplus.engineermode.sensor.manualtest;

import android.os.Bundle;

import androidx.preference.Preference;

import com.oplus.engineermode.R;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;

/**
 * GSensor test menu list.
 */
public class GSensorTestList extends EngineerFragmentCompat {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.gsensor);
        if (!SensorFeatureOptions.isStepCounterSensorSupport()) {
            removeUnnecessaryPreference("step_counter_sensor_test");
        }

        // Without a sub accelerometer both sub entries are removed; with one, titles change only
        // if the main accelerometer is also present, so other devices keep the XML titles.
        if (!SensorFeatureOptions.isSubAccelerometerSensorSupport()) {
            removeUnnecessaryPreference("sub_gsensor_test");
            removeUnnecessaryPreference("main_gsensor_self_test_left");
        } else if (SensorFeatureOptions.isAccelerometerSensorSupport()) {
            Preference mainGsensor = findPreference("main_gsensor_test");
            // findPreference returns null when the key is not on the screen, so each retitle is
            // guarded.
            if (mainGsensor != null) {
                // The architecture check chooses between right/left and down/up naming for the two
                // sensors, while the self-test entry always gets the right-side title.
                if (SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                    mainGsensor.setTitle(R.string.gsensor_test_right_title);
                } else {
                    mainGsensor.setTitle(R.string.gsensor_test_down_title);
                }
            }
            Preference subGsensor = findPreference("sub_gsensor_test");
            if (subGsensor != null) {
                if (SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                    subGsensor.setTitle(R.string.gsensor_test_left_title);
                } else {
                    subGsensor.setTitle(R.string.gsensor_test_up_title);
                }
            }
            Preference mainGsensorSelf = findPreference("main_gsensor_self_test");
            if (mainGsensorSelf != null) {
                mainGsensorSelf.setTitle(R.string.gsensor_self_test_right_title);
            }
        }
    }
}
