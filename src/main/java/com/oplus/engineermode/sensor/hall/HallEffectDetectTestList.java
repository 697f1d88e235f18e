/*
 * Preference screen of hall calibration entries loaded from the hall_effect_detect_test XML.
 * Entries for unsupported sensors are then removed by key, each checked against its own feature
 * option.
 */
package com.oplus.engineermode.sensor.hall;

import android.os.Bundle;

import com.oplus.engineermode.R;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;

public class HallEffectDetectTestList extends EngineerFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        setPreferencesFromResource(R.xml.hall_effect_detect_test, rootKey);
        // Removal runs after loading, so these keys must match the ones in the XML.
        if (!SensorFeatureOptions.isHallEffectSensorSupport()) {
            removeUnnecessaryPreference("hall_effect_detect_cali");
        }
        if (!SensorFeatureOptions.isFoldHallSensorSupport()) {
            removeUnnecessaryPreference("fold_hall_detect_cali");
        }
    }
}
