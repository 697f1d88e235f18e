package com.oplus.engineermode.aging.record.activity;

import androidx.fragment.app.FragmentManager;

import com.oplus.engineermode.aging.setting.activity.AgingSettingPagerAdapter;

import java.util.List;

/**
 * Pages of the aging record screen, one history record: page i shows fragment i under title i.
 */
public class AgingRecordPagerAdapter extends AgingSettingPagerAdapter {

    public AgingRecordPagerAdapter(FragmentManager fragmentManager, List<BaseHistoryRecordFragment> fragments,
            List<String> titles) {
        super(fragmentManager, fragments, titles);
    }
}
