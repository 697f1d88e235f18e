/*
 * Shows and edits the breath light switch delay and the duration per round of the aging item held
 * in the inherited mAgingItemSetting. onCreateView binds the two text fields. onResume loads them
 * from BreathLightAgingSetting and AgingItemSetting on every resume. getResultData parses the text
 * back into the same setting object before returning the superclass's Intent. The fields are bound
 * only in onCreateView, so both later methods depend on it having run first.
 */
package com.oplus.engineermode.aging.setting.activity.breathlight;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.setting.AgingItemSetting;
import com.oplus.engineermode.aging.setting.BreathLightAgingSetting;
import com.oplus.engineermode.aging.setting.activity.AgingItemSettingFragment;
import com.oplus.engineermode.utils.Log;

import java.util.Locale;

public class BreathLightAgingSettingFragment extends AgingItemSettingFragment {
    private static final String TAG = "BreathLightAgingSettingFragment";

    @Override
    protected String getAgingItemName() {
        return BreathLightAgingSetting.getInstance().getAgingItemName();
    }

    private EditText mBreathLightSwitchDelayEt;
    private EditText mBreathLightDurationEt;

    /**
     * Creates the fragment with the bundle from the inherited getFragmentArguments; the id is
     * logged as the position.
     */
    public static BreathLightAgingSettingFragment newInstance(String testUnitName, int testId) {
        Log.i(TAG, "BreathLightAgingSettingFragment newInstance position = " + testId);
        BreathLightAgingSettingFragment fragment = new BreathLightAgingSettingFragment();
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
        View fragmentView =  inflater.inflate(R.layout.fragment_breath_light_aging_setting,
                container, false);
        mBreathLightSwitchDelayEt = fragmentView.findViewById(R.id.aging_breath_light_delay_et);
        mBreathLightDurationEt = fragmentView.findViewById(R.id.aging_breath_light_duration_et);
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        int delay = BreathLightAgingSetting.getInstance()
                .getBreathLightSwitchDelay(mAgingItemSetting);
        // Formatting uses Locale.US so the text holds plain digits that Integer.parseInt in
        // getResultData accepts.
        mBreathLightSwitchDelayEt.setText(String.format(Locale.US, "%d", delay));
        mBreathLightDurationEt.setText(String.format(Locale.US, "%d",
                AgingItemSetting.getAgingItemDurationPerRound(mAgingItemSetting)));
    }

    @Override
    public Intent getResultData() {
        String delay = mBreathLightSwitchDelayEt.getText().toString();
        Log.i(TAG, "delay = " + delay);
        // Each value is parsed inside its own try block, so empty or non-numeric text skips only
        // that value and leaves its stored setting untouched. Values such as "0" or "-1" are
        // stored as typed, because no bound is applied here.
        try {
            int brokenThreshold = Integer.parseInt(delay);
            BreathLightAgingSetting.getInstance().updateBreathLightSwitchDelay(mAgingItemSetting, brokenThreshold);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        String duration = mBreathLightDurationEt.getText().toString();
        Log.i(TAG, "duration = " + duration);
        try {
            int durationTime = Integer.parseInt(duration);
            AgingItemSetting.updateAgingItemDurationPerRound(mAgingItemSetting, durationTime);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        // The superclass's Intent is requested only after both values have been written into
        // mAgingItemSetting.
        return super.getResultData();
    }

}
