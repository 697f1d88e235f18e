/*
 * Shows a preference screen of gyroscope tests loaded from an XML resource. Each tapped test is
 * started with the sensor type that came in the hosting activity's intent. On devices whose
 * gyroscope is virtual, the noise data test entry is removed from the screen.
 */
package com.oplus.engineermode.sensor.gyroscope;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.preference.Preference;

import com.oplus.engineermode.R;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.utils.Log;

public class GyroscopeActivity extends EngineerFragmentCompat {
    private static final String TAG = "GyroscopeActivity";
    private String mSensorType = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.gyroscope_test);
        // Kept so that every test launched from this screen receives the same SENSOR_TYPE extra.
        mSensorType = getActivity().getIntent().getStringExtra("SENSOR_TYPE");
        if (SensorFeatureOptions.isVirtualGyroscopeSensor()) {
            removeUnnecessaryPreference("gyro_noise_data_test");
        }
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // Handled here only when the preference has a key and a sensor type arrived; otherwise the
        // default click handling runs.
        if (preference.getKey() != null && !TextUtils.isEmpty(mSensorType)) {
            Log.i(TAG, "onclick:" + preference.getKey());
            // The preference's own intent is reused and given the sensor type before the activity
            // starts.
            Intent intent = preference.getIntent();
            intent.putExtra("SENSOR_TYPE", mSensorType);
            startActivity(intent);
            return true;
        }

        return super.onPreferenceTreeClick(preference);
    }

    @Override
    protected void removeUnnecessaryPreference(String key) {
        Preference preference = findPreference(key);
        // A key that is not on the screen is skipped without error.
        if (preference != null) {
            getPreferenceScreen().removePreference(preference);
        }
    }

}
