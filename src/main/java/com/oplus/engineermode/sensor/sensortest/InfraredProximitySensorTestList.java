/*
 * Shows the infrared proximity sensor test menu as a preference list inflated from an XML
 * resource, with view creation and clicks handed straight to the base fragment and no handling of
 * its own.
 */
package com.oplus.engineermode.sensor.sensortest;

import android.os.Bundle;
import android.view.View;

import androidx.preference.Preference;

import com.oplus.engineermode.R;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;
import com.oplus.engineermode.utils.Log;

public class InfraredProximitySensorTestList extends EngineerFragmentCompat {
    private static final String TAG = "InfraredProximitySensorTestList";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        // Every entry in the list comes from this XML resource, so entries are added or removed
        // there and not in code.
        addPreferencesFromResource(R.xml.infrared_proximity_sensortest_list);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        return super.onPreferenceTreeClick(preference);
    }
}
