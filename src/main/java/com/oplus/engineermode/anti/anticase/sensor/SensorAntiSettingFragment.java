package com.oplus.engineermode.anti.anticase.sensor;

import android.os.Bundle;

import com.oplus.engineermode.anti.activity.AntiItemSettingFragment;

/**
 * Settings page of the sensor item: the base page, looked up by the item's name.
 */
public class SensorAntiSettingFragment extends AntiItemSettingFragment {
    public static SensorAntiSettingFragment newInstance(String itemName, int color) {
        SensorAntiSettingFragment fragment = new SensorAntiSettingFragment();
        Bundle bundle = getFragmentArguments(itemName, color);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getAntiItemName() {
        return SensorAntiSetting.getInstance().getAntiItemName();
    }
}
