/*
 * Engineer-mode screen fragment that, when created, fills itself with the preference entries
 * declared in the pressure sensor test list XML resource.
 */
package com.oplus.engineermode.pressure.item;

import android.os.Bundle;

import com.oplus.engineermode.R;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;

public class PressureSensorTestList extends EngineerFragmentCompat {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pressure_sensortest_list);
    }
}
