/*
 * Shows and edits two backlight aging values for the aging item held in the inherited
 * mAgingItemSetting: the backlight switch delay and the duration per round. onCreateView binds the
 * two text fields. onResume fills them from BackLightAgingSetting and AgingItemSetting each time
 * the fragment becomes visible. getResultData parses the text back, writes each value into the
 * same setting object, and then defers to the superclass for the returned Intent. The fields are
 * bound only in onCreateView, so that must run before onResume or getResultData.
 */
package com.oplus.engineermode.aging.setting.activity.backlight;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.setting.AgingItemSetting;
import com.oplus.engineermode.aging.setting.BackLightAgingSetting;
import com.oplus.engineermode.aging.setting.activity.AgingItemSettingFragment;
import com.oplus.engineermode.utils.Log;

import java.util.Locale;

public class BackLightAgingSettingFragment extends AgingItemSettingFragment {
    private static final String TAG = "BackLightAgingSettingFragment";

    @Override
    protected String getAgingItemName() {
        return BackLightAgingSetting.getInstance().getAgingItemName();
    }

    private EditText mBackLightSwitchDelayEt;
    private EditText mBackLightDurationEt;

    /**
     * Creates the fragment with the bundle built by the inherited getFragmentArguments from the
     * name and id; the id is logged as the position.
     */
    public static BackLightAgingSettingFragment newInstance(String testUnitName, int testId) {
        Log.i(TAG, "BackLightAgingSettingFragment newInstance position = " + testId);
        BackLightAgingSettingFragment fragment = new BackLightAgingSettingFragment();
        fragment.setArguments(getFragmentArguments(testUnitName, testId));
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView =  inflater.inflate(R.layout.fragment_back_light_aging_setting,
                container, false);
        mBackLightSwitchDelayEt = fragmentView.findViewById(R.id.aging_back_light_delay_et);
        mBackLightDurationEt = fragmentView.findViewById(R.id.aging_back_light_duration_et);
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        int delay = BackLightAgingSetting.getInstance()
                .getBackLightSwitchDelay(mAgingItemSetting);
        // Formatting with Locale.US keeps the digits ASCII, so Integer.parseInt in getResultData
        // can read them back unchanged.
        mBackLightSwitchDelayEt.setText(String.format(Locale.US, "%d", delay));
        mBackLightDurationEt.setText(String.format(Locale.US, "%d",
                AgingItemSetting.getAgingItemDurationPerRound(mAgingItemSetting)));
    }

    @Override
    public Intent getResultData() {
        String delay = mBackLightSwitchDelayEt.getText().toString();
        Log.i(TAG, "delay = " + delay);
        // Each value is parsed and saved in its own try block. Empty text or text like "abc"
        // throws here, so only that value is skipped and keeps its stored setting, while the
        // duration below is still saved. Numbers are stored exactly as typed, with no clamping.
        try {
            int brokenThreshold = Integer.parseInt(delay);
            BackLightAgingSetting.getInstance().updateBackLightSwitchDelay(mAgingItemSetting, brokenThreshold);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        String duration = mBackLightDurationEt.getText().toString();
        Log.i(TAG, "duration = " + duration);
        try {
            int durationTime = Integer.parseInt(duration);
            AgingItemSetting.updateAgingItemDurationPerRound(mAgingItemSetting, durationTime);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        // Both updates have already been applied to mAgingItemSetting by this point, so the
        // superclass builds its Intent from the edited setting.
        return super.getResultData();
    }

}
