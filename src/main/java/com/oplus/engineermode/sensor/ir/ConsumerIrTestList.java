/*
 * Shows a preference screen whose entries all come from the consumer_ir_test_list XML resource,
 * loaded once in onCreate.
 */
package com.oplus.engineermode.sensor.ir;

import android.os.Bundle;

import com.oplus.engineermode.R;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;

public class ConsumerIrTestList extends EngineerFragmentCompat {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.consumer_ir_test_list);
    }
}
