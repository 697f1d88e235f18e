/*
 * Settings fragment for the DDR anti item: newInstance puts the item name and color into the base
 * class's argument bundle, and getAntiItemName ties the fragment to the DDRAntiItemSetting key.
 */
package com.oplus.engineermode.anti.anticase.ddr;

import android.os.Bundle;

import com.oplus.engineermode.anti.activity.AntiItemSettingFragment;
import com.oplus.engineermode.utils.Log;

public class DDRAntiItemSettingFragment extends AntiItemSettingFragment{
    private static final String TAG = "DDRAntiItemSettingFragment";

    public static DDRAntiItemSettingFragment newInstance(String itemName, int color) {
        // The color value is logged under the label position and then passed into the bundle.
        Log.i(TAG, "newInstance position = " + color);
        DDRAntiItemSettingFragment fragment = new DDRAntiItemSettingFragment();
        Bundle bundle = getFragmentArguments(itemName, color);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected String getAntiItemName() {
        return DDRAntiItemSetting.getInstance().getAntiItemName();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
