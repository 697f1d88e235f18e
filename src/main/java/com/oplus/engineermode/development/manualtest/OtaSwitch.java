package com.oplus.engineermode.development.manualtest;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Hosts OTASwitchFragment directly in the content root, with no layout of its own.
 */
public class OtaSwitch extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragment otaSwitchFragment = new OTASwitchFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (savedInstanceState == null) fragmentManager.beginTransaction().add(android.R.id.content, otaSwitchFragment).commit();
    }
}
