/*
 * Hosts a two-tab pager: the first tab lists aging sets through AgingSetSettingFragment and the
 * second shows the global aging settings. onCreate builds the fragment and title lists in matching
 * order, hands them to the pager adapter, flushes pending fragment transactions and opens on the
 * first tab.
 */
package com.oplus.engineermode.aging.setting.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.setting.activity.global.GlobalAgingSettingFragment;
import com.oplus.engineermode.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AgingSetSettingActivity extends FragmentActivity {
    private static final String TAG = "AgingSetSettingActivity";

    private ViewPager mViewPager;
    private PagerTabStrip mPagerTabStrip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aging_setting_fragment_container);
        mViewPager = findViewById(R.id.viewpager);
        mPagerTabStrip = findViewById(R.id.pagertitle);
        mPagerTabStrip.setTabIndicatorColorResource(android.R.color.holo_orange_light);

        // Order here sets the tab order; the titles list below must follow the same order so each
        // tab gets its label.
        final List<Fragment> fragments = new ArrayList<>();
        fragments.add(AgingSetSettingFragment.newInstance());
        fragments.add(GlobalAgingSettingFragment.newInstance());

        final List<String> titles = new ArrayList<>();
        titles.add("AgingSetting");
        titles.add("GlobalSetting");

        AgingSettingPagerAdapter agingSettingPagerAdapter = new AgingSettingPagerAdapter(getSupportFragmentManager(), fragments, titles);

        // Commits an empty transaction and executes pending ones synchronously, so the fragment
        // manager has no queued work when the adapter is attached.
        getSupportFragmentManager().beginTransaction().commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();

        mViewPager.setAdapter(agingSettingPagerAdapter);
        mViewPager.setCurrentItem(0, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs the request and result codes.
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, String.format(Locale.US, "requestCode=%d, resultCode=%d", requestCode, resultCode));
    }
}
