package com.oplus.engineermode.aging.setting.activity.lcd;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the LCD aging setting: page i shows fragment i under title i. The lists are the
 * caller's own, read at each call, so a caller that refills them calls notifyDataSetChanged.
 */
public class LcdAgingSettingPagerAdapter extends FragmentPagerAdapter {
    private final List<LcdAgingSettingFragment> mFragments;
    private final List<String> mTitles;

    public LcdAgingSettingPagerAdapter(FragmentManager fragmentManager, List<LcdAgingSettingFragment> fragments,
            List<String> titles) {
        super(fragmentManager);
        mFragments = fragments;
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
