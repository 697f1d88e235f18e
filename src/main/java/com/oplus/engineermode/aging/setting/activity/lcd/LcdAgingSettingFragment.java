/*
 * Base for the LCD aging setting pages. Each page keeps its context and the parent's setting JSON,
 * and applies its edits in updateAgingSetting when asked.
 */
package com.oplus.engineermode.aging.setting.activity.lcd;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

public abstract class LcdAgingSettingFragment extends Fragment {
    private static final String TAG = "LcdAgingSettingFragment";

    protected Context mContext;
    protected JSONObject mAgingItemSetting;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the parent is LcdAgingSettingMainFragment; with no parent,
        // mAgingItemSetting stays null. Pages share the parent's JSONObject reference.
        LcdAgingSettingMainFragment agingSettingFragment =
                (LcdAgingSettingMainFragment) getParentFragment();
        if (agingSettingFragment != null) {
            mAgingItemSetting = agingSettingFragment.getAgingItemSetting();
        }
    }

    public abstract void updateAgingSetting();
}
