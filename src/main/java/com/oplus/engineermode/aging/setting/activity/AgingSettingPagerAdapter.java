package com.oplus.engineermode.aging.setting.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the aging setting screen: page i shows fragment i under title i. The lists are the
 * caller's own, read at each call, so a caller that refills them calls notifyDataSetChanged. The
 * other aging pagers (item, record, LCD setting) page the same way over their own fragments.
 */
public class AgingSettingPagerAdapter extends FragmentPagerAdapter {
    private final List<? extends Fragment> mFragments;
    private final List<String> mTitles;

    public AgingSettingPagerAdapter(FragmentManager fragmentManager, List<? extends Fragment> fragments,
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
