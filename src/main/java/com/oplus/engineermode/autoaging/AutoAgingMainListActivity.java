/*
 * Hosts AutoAgingMainListFragment as the full content view of the activity.
 */
package com.oplus.engineermode.autoaging;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class AutoAgingMainListActivity extends AppCompatActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AutoAgingMainListFragment autoAgingMainListFragment = new AutoAgingMainListFragment();
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the earlier one, which prevents a duplicate.
        if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(android.R.id.content, autoAgingMainListFragment).commit();
    }
}
