package com.oplus.engineermode.aging.setting.activity.lcd;

import androidx.fragment.app.FragmentManager;

import com.oplus.engineermode.aging.setting.activity.AgingSettingPagerAdapter;

import java.util.List;

/**
 * Pages of the LCD aging setting: page i shows fragment i under title i.
 */
public class LcdAgingSettingPagerAdapter extends AgingSettingPagerAdapter {

    public LcdAgingSettingPagerAdapter(FragmentManager fragmentManager, List<LcdAgingSettingFragment> fragments,
            List<String> titles) {
        super(fragmentManager, fragments, titles);
    }
}
