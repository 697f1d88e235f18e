/*
 * Shows and edits three settings of the sub touch panel aging item: an active-mode switch, an
 * auto-test delay and the item's duration per round. The views are bound in onCreateView and the
 * switch listener is attached in onActivityCreated. onResume loads all three values from
 * SubTouchPanelAgingSetting and AgingItemSetting, and getResultData writes the two text values
 * back before returning the base class's Intent. The switch is saved as soon as it is toggled,
 * while the text fields are saved only when getResultData runs.
 */
package com.oplus.engineermode.aging.setting.activity.touchpanel;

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
import com.oplus.engineermode.aging.setting.SubTouchPanelAgingSetting;
import com.oplus.engineermode.aging.setting.activity.AgingItemSettingFragment;
import com.oplus.engineermode.utils.Log;

import java.util.Locale;

public class SubTouchPanelAgingSettingFragment extends AgingItemSettingFragment {
    private static final String TAG = "SubTouchPanelAgingSettingFragment";

    private Switch mSubTPActiveModeSwitch;
    private EditText mSubTPAutoTestDelayEt;
    private EditText mSubTPAutoTestDurationEt;

    public static SubTouchPanelAgingSettingFragment newInstance(String classes, int position) {
        Log.i(TAG, "SubTouchPanelAgingSettingFragment newInstance position = " + position);
        SubTouchPanelAgingSettingFragment fragment = new SubTouchPanelAgingSettingFragment();
        Bundle bundle = getFragmentArguments(classes, position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getAgingItemName() {
        return SubTouchPanelAgingSetting.getInstance().getAgingItemName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sub_touch_panel_aging_setting, container, false);
        mSubTPActiveModeSwitch = v.findViewById(R.id.aging_sub_tp_active_mode_et);
        mSubTPAutoTestDelayEt = v.findViewById(R.id.aging_sub_tp_auto_test_delay_et);
        mSubTPAutoTestDurationEt = v.findViewById(R.id.aging_sub_tp_auto_test_duration_et);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener writes straight into mAgingItemSetting on every change. onActivityCreated
        // runs before onResume, so the listener is already attached when onResume calls
        // setChecked. If the stored value differs from the switch's current state, that same
        // stored value is written back.
        mSubTPActiveModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SubTouchPanelAgingSetting.getInstance()
                        .updateSubTouchPanelActiveModeSwitch(mAgingItemSetting, isChecked);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        int delaySeconds = SubTouchPanelAgingSetting.getInstance()
                .getSubTouchPanelAutoTestDelay(mAgingItemSetting);
        mSubTPAutoTestDelayEt.setText(String.format(Locale.US, "%d", delaySeconds));

        // The duration is read through the shared per-round helper on AgingItemSetting, not
        // through SubTouchPanelAgingSetting.
        int soloItemDuration = AgingItemSetting.getAgingItemDurationPerRound(mAgingItemSetting);
        mSubTPAutoTestDurationEt.setText(String.format(Locale.US, "%d", soloItemDuration));

        mSubTPActiveModeSwitch.setChecked(SubTouchPanelAgingSetting.getInstance()
                .isSubTouchPanelActiveModeEnable(mAgingItemSetting));
    }

    @Override
    public Intent getResultData() {
        String delaySeconds = mSubTPAutoTestDelayEt.getText().toString();
        Log.i(TAG, "delay = " + delaySeconds);
        try {
            // The delay has a floor of 1, so "0" or "-3" stores 1. Unparsable text is caught, and
            // the delay keeps its old value. The delay and the duration have separate try blocks,
            // so a bad delay does not stop the duration from being saved.
            int delay = Math.max(1, Integer.parseInt(delaySeconds));
            SubTouchPanelAgingSetting.getInstance().updateSubTouchPanelAutoTestDelay(
                    mAgingItemSetting, delay);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        String durationSeconds = mSubTPAutoTestDurationEt.getText().toString();
        Log.i(TAG, "duration = " + durationSeconds);
        try {
            // The duration has the same floor of 1 as the delay. If parsing fails here, the
            // exception is swallowed without a log entry and the duration stays unchanged.
            int duration = Math.max(1, Integer.parseInt(durationSeconds));
            AgingItemSetting.updateAgingItemDurationPerRound(mAgingItemSetting, duration);
        } catch (Exception e) {
        }

        return super.getResultData();
    }
}
