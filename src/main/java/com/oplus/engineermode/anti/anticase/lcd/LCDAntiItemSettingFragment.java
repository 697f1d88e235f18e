package com.oplus.engineermode.anti.anticase.lcd;

import android.os.Bundle;

import com.oplus.engineermode.anti.activity.AntiItemSettingFragment;

/**
 * Settings page of the LCD item: the base page, looked up by the item's name.
 */
public class LCDAntiItemSettingFragment extends AntiItemSettingFragment {
    public static LCDAntiItemSettingFragment newInstance(String itemName, int color) {
        LCDAntiItemSettingFragment fragment = new LCDAntiItemSettingFragment();
        Bundle bundle = getFragmentArguments(itemName, color);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getAntiItemName() {
        return LCDAntiItemSetting.getInstance().getAntiItemName();
    }
}
