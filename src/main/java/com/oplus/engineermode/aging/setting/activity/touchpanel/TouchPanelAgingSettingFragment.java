/*
 * Edits the main touch panel aging item through an active-mode switch, an auto-test delay field
 * and a per-round duration field. The delay and the switch state come from the
 * TouchPanelAgingSetting singleton, and the duration comes from the static helpers on
 * AgingItemSetting, all keyed by the inherited mAgingItemSetting. onResume copies the stored
 * values into the views. Toggling the switch saves immediately, but the two numbers are parsed and
 * saved only when getResultData is called, which then returns the base class's Intent.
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
import com.oplus.engineermode.aging.setting.TouchPanelAgingSetting;
import com.oplus.engineermode.aging.setting.activity.AgingItemSettingFragment;
import com.oplus.engineermode.utils.Log;

import java.util.Locale;

public class TouchPanelAgingSettingFragment extends AgingItemSettingFragment {
    private static final String TAG = "TouchPanelAgingSettingFragment";

    private Switch mTPActiveModeSwitch;
    private EditText mTPAutoTestDelayEt;
    private EditText mTPAutoTestDurationEt;

    public static TouchPanelAgingSettingFragment newInstance(String classes, int position) {
        Log.i(TAG, "TouchPanelAgingSettingFragment newInstance position = " + position);
        TouchPanelAgingSettingFragment fragment = new TouchPanelAgingSettingFragment();
        Bundle bundle = getFragmentArguments(classes, position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getAgingItemName() {
        return TouchPanelAgingSetting.getInstance().getAgingItemName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_touch_panel_aging_setting, container, false);
        mTPActiveModeSwitch = v.findViewById(R.id.aging_tp_active_mode_et);
        mTPAutoTestDelayEt = v.findViewById(R.id.aging_tp_auto_test_delay_et);
        mTPAutoTestDurationEt = v.findViewById(R.id.aging_tp_auto_test_duration_et);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener is attached here rather than in onCreateView, and it persists each toggle
        // at once. Because onResume later calls setChecked, a stored value that differs from the
        // switch's default state passes through this listener and is written back unchanged.
        mTPActiveModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TouchPanelAgingSetting.getInstance()
                        .updateTouchPanelActiveModeSwitch(mAgingItemSetting, isChecked);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        int delaySeconds = TouchPanelAgingSetting.getInstance()
                .getTouchPanelAutoTestDelay(mAgingItemSetting);
        mTPAutoTestDelayEt.setText(String.format(Locale.US, "%d", delaySeconds));

        // This is the generic per-round duration of the aging item, and getResultData saves it
        // back through the matching AgingItemSetting helper.
        int soloItemDuration = AgingItemSetting.getAgingItemDurationPerRound(mAgingItemSetting);
        mTPAutoTestDurationEt.setText(String.format(Locale.US, "%d", soloItemDuration));

        mTPActiveModeSwitch.setChecked(TouchPanelAgingSetting.getInstance()
                .isTouchPanelActiveModeEnable(mAgingItemSetting));
    }

    @Override
    public Intent getResultData() {
        String delaySeconds = mTPAutoTestDelayEt.getText().toString();
        Log.i(TAG, "delay = " + delaySeconds);
        try {
            // Values below 1 are raised to 1, so "0" stores 1 and "15" stores 15. Empty text,
            // non-digits or numbers past int range throw, and the exception is logged with the
            // delay left as it was.
            int delay = Math.max(1, Integer.parseInt(delaySeconds));
            TouchPanelAgingSetting.getInstance().updateTouchPanelAutoTestDelay(
                    mAgingItemSetting, delay);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        String durationSeconds = mTPAutoTestDurationEt.getText().toString();
        Log.i(TAG, "duration = " + durationSeconds);
        try {
            int duration = Math.max(1, Integer.parseInt(durationSeconds));
            // The duration is parsed in its own try block, so a failure on the delay field does
            // not block it. It has the same floor of 1, and failures are logged.
            AgingItemSetting.updateAgingItemDurationPerRound(mAgingItemSetting, duration);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        return super.getResultData();
    }
}
