/*
 * Shows the device appearance layout and does nothing beyond inflating it.
 */
package com.oplus.engineermode.aftersale.manualtest;

import android.app.Activity;
import android.os.Bundle;

import com.oplus.engineermode.R;

public class DeviceAppearanceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_appearance);
    }
}
