/*
 * Shows the rear proximity sensor test menu, whose entries and launch targets come only from the
 * rear_proximity_sensortest_list resource, with no custom click handling.
 */
package com.oplus.engineermode.sensor.sensortest;

import android.os.Bundle;

import com.oplus.engineermode.R;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;

public class RearProximitySensorTestList extends EngineerFragmentCompat {

    private static final String TAG = "RearProximitySensorTestList";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.rear_proximity_sensortest_list);
    }
}
