/*
 * Edits the idle aging item: the duration per round and the idle ratio threshold are typed into
 * two text fields, and voice aging is set with a switch. A toggle of the switch writes to the
 * inherited mAgingItemSetting at once. Both numbers are parsed and saved only when getResultData
 * runs. onResume reloads all three views from the setting each time the fragment comes back to the
 * foreground.
 */
package com.oplus.engineermode.aging.setting.activity.idle;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.setting.AgingItemSetting;
import com.oplus.engineermode.aging.setting.IdleAgingSetting;
import com.oplus.engineermode.aging.setting.activity.AgingItemSettingFragment;
import com.oplus.engineermode.utils.Log;

import java.util.Locale;

public class IdleAgingSettingFragment extends AgingItemSettingFragment {
    private static final String TAG = "IdleAgingSettingFragment";

    private EditText mIdleDurationEt;
    private EditText mIdleRatioThresholdEt;
    private Switch mVoiceAgingSwitch;

    public IdleAgingSettingFragment() {
    }

    public static IdleAgingSettingFragment newInstance(String agingItemSetting, int position) {
        Log.i(TAG, "IdleAgingSettingFragment newInstance position = " + position);

        IdleAgingSettingFragment fragment = new IdleAgingSettingFragment();
        Bundle args = getFragmentArguments(agingItemSetting, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getAgingItemName() {
        return IdleAgingSetting.getInstance().getAgingItemName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_idle_aging, container, false);

        mIdleDurationEt = (EditText) rootView.findViewById(R.id.aging_idle_duration_et);
        mIdleRatioThresholdEt = (EditText) rootView.findViewById(R.id.aging_idle_ratio_threshold_et);
        mVoiceAgingSwitch = (Switch) rootView.findViewById(R.id.aging_voice_switch);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered after onCreateView has bound the switch; each toggle updates the setting
        // immediately.
        mVoiceAgingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                IdleAgingSetting.getInstance().updateVoiceAgingSwitch(mAgingItemSetting, isChecked);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Locale.US formatting gives ASCII digits that Integer.parseInt accepts when getResultData
        // reads the text back.
        mIdleDurationEt.setText(String.format(Locale.US, "%d",
                AgingItemSetting.getAgingItemDurationPerRound(mAgingItemSetting)));
        mIdleRatioThresholdEt.setText(String.format(Locale.US, "%d",
                IdleAgingSetting.getInstance().getIdleRatioThreshold(mAgingItemSetting)));
        // If this changes the switch state, the listener above fires and writes the same value
        // back, so the setting is unchanged.
        mVoiceAgingSwitch.setChecked(IdleAgingSetting.getInstance().isVoiceAgingEnable(mAgingItemSetting));
    }

    @Override
    public Intent getResultData() {
        // Each field is parsed in its own try block, so a bad duration does not stop the ratio
        // from being saved. With "abc" and "80", one error is logged and ratio 80 is stored.
        String idleDuration = mIdleDurationEt.getText().toString();
        Log.i(TAG, "idleDuration = " + idleDuration);
        try {
            int sec = Integer.parseInt(idleDuration);
            AgingItemSetting.updateAgingItemDurationPerRound(mAgingItemSetting, sec);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        String idleRatio = mIdleRatioThresholdEt.getText().toString();
        Log.i(TAG, "idleRatio = " + idleRatio);
        try {
            int ratio = Integer.parseInt(idleRatio);
            IdleAgingSetting.getInstance().updateIdleRatioThreshold(mAgingItemSetting, ratio);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        return super.getResultData();
    }
}
