/*
 * Shows and edits one integer for a single aging item, the channel switch delay, which is stored
 * through the PAAgingSetting singleton against the inherited mAgingItemSetting. onCreateView
 * inflates the layout and keeps the text field. onResume fills the field from the stored value.
 * getResultData parses the field back, stores it, and then returns whatever the base class builds.
 * Both onResume and getResultData use the field, so onCreateView must have run first.
 */
package com.oplus.engineermode.aging.setting.activity.pa;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.setting.PAAgingSetting;
import com.oplus.engineermode.aging.setting.activity.AgingItemSettingFragment;
import com.oplus.engineermode.utils.Log;

import java.util.Locale;

public class PAAgingSettingFragment extends AgingItemSettingFragment {

    private static final String TAG = "PAAgingSettingFragment";

    private EditText mChannelSwitchDelayEt;

    /**
     * Packs the item name and list position into the fragment arguments through the inherited
     * helper, instead of passing them to a constructor.
     */
    public static PAAgingSettingFragment newInstance(String agingItemName, int position) {
        Log.i(TAG, "PAAgingSettingFragment newInstance position = " + position);
        PAAgingSettingFragment fragment = new PAAgingSettingFragment();
        fragment.setArguments(getFragmentArguments(agingItemName, position));
        return fragment;
    }

    @Override
    protected String getAgingItemName() {
        return PAAgingSetting.getInstance().getAgingItemName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_pa_aging_setting, container, false);
        mChannelSwitchDelayEt = fragmentView.findViewById(R.id.channel_switch_delay_et);
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Locale.US fixes the digit format whatever the device locale is.
        mChannelSwitchDelayEt.setText(String.format(Locale.US, "%d",
                PAAgingSetting.getInstance().getChannelSwitchDelay(mAgingItemSetting)));
    }

    @Override
    public Intent getResultData() {
        String delayTimeStr = mChannelSwitchDelayEt.getText().toString();
        Log.i(TAG, "delay = " + delayTimeStr);
        // A parse failure, such as an empty field ("") or a value above Integer.MAX_VALUE, is only
        // logged. The stored delay then stays unchanged.
        try {
            int delayTime = Integer.parseInt(delayTimeStr);
            PAAgingSetting.getInstance().updateChannelSwitchDelay(mAgingItemSetting, delayTime);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        // Runs after the update attempt whether it succeeded or not, so the base result reflects
        // any new delay.
        return super.getResultData();
    }
}
