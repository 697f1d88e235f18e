package com.oplus.engineermode.aging.setting.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * Pages of an aging set being edited (foreground and background items): page i shows fragment i
 * under title i.
 */
public class AgingItemPagerAdapter extends AgingSettingPagerAdapter {

    public AgingItemPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments,
            List<String> titles) {
        super(fragmentManager, fragments, titles);
    }
}
