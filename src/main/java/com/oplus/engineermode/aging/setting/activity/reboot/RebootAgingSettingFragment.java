/*
 * Shows and edits how many reboot cycles an aging item runs. The count is read and written through
 * the static cycle-times helpers of AgingItemSetting on the inherited mAgingItemSetting, not
 * through RebootAgingSetting. RebootAgingSetting only provides the item name. onCreateView keeps
 * the text field, onResume fills it, and getResultData parses it back before returning the base
 * result.
 */
package com.oplus.engineermode.aging.setting.activity.reboot;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.setting.AgingItemSetting;
import com.oplus.engineermode.aging.setting.RebootAgingSetting;
import com.oplus.engineermode.aging.setting.activity.AgingItemSettingFragment;
import com.oplus.engineermode.utils.Log;

import java.util.Locale;

public class RebootAgingSettingFragment extends AgingItemSettingFragment {

    private static final String TAG = "RebootAgingSettingFragment";

    private EditText mRebootTimesEt;

    public static RebootAgingSettingFragment newInstance(String agingItemName, int position) {
        Log.i(TAG, "RebootAgingSettingFragment newInstance position = " + position);
        RebootAgingSettingFragment fragment = new RebootAgingSettingFragment();
        fragment.setArguments(getFragmentArguments(agingItemName, position));
        return fragment;
    }

    @Override
    protected String getAgingItemName() {
        return RebootAgingSetting.getInstance().getAgingItemName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_reboot_aging_setting, container, false);
        mRebootTimesEt = fragmentView.findViewById(R.id.aging_reboot_times_et);
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the generic cycle count shared by aging items. Locale.US keeps the digit format
        // independent of the device locale.
        mRebootTimesEt.setText(String.format(Locale.US, "%d",
                AgingItemSetting.getAgingItemCycleTimes(mAgingItemSetting)));
    }

    @Override
    public Intent getResultData() {
        String timesStr = mRebootTimesEt.getText().toString();
        Log.i(TAG, "times = " + timesStr);
        // Text that is not an int, such as an empty field or "1.5", is only logged. The stored
        // cycle count then stays unchanged.
        try {
            int times = Integer.parseInt(timesStr);
            AgingItemSetting.updateAgingItemCycleTimes(mAgingItemSetting, times);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        // Follows the update, so the base result sees the new count when parsing succeeded.
        return super.getResultData();
    }
}
