/*
 * Edits the discharge aging item's settings: a discharge target held in DischargeAgingSetting, and
 * a calm-down switch and duration held in ChargeAgingSetting, all keyed by the inherited
 * mAgingItemSetting. onCreateView binds the three widgets, onResume fills them from the stored
 * values, and getResultData writes the two text fields back before handing off to the base class.
 * The checkbox is saved as soon as it changes, while the text fields are saved only when
 * getResultData runs, so onCreateView must run before either of the others.
 */
package com.oplus.engineermode.aging.setting.activity.charge;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.setting.ChargeAgingSetting;
import com.oplus.engineermode.aging.setting.DischargeAgingSetting;
import com.oplus.engineermode.aging.setting.activity.AgingItemSettingFragment;
import com.oplus.engineermode.utils.Log;

import java.util.Locale;

public class DischargeAgingSettingFragment extends AgingItemSettingFragment {
    private static final String TAG = "DischargeAgingSettingFragment";

    private EditText mDischargeTargetET;
    private EditText mCalmDownDurationET;
    private CheckBox mCalmDownSwitchCB;

    /**
     * Packs the item name and settings position through the base class's getFragmentArguments and
     * sets that bundle as the fragment's arguments.
     */
    public static DischargeAgingSettingFragment newInstance(String itemName, int settingsItem) {
        Log.i(TAG, "DischargeAgingSettingFragment newInstance position = " + settingsItem);
        DischargeAgingSettingFragment fragment = new DischargeAgingSettingFragment();
        Bundle bundle = getFragmentArguments(itemName, settingsItem);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getAgingItemName() {
        // Returns the name kept by the DischargeAgingSetting singleton, not the itemName passed to
        // newInstance.
        return DischargeAgingSetting.getInstance().getAgingItemName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discharge_aging_setting,
                container, false);

        mDischargeTargetET = (EditText) view.findViewById(R.id.discharge_target_et);
        mCalmDownDurationET = (EditText) view.findViewById(R.id.calm_down_process_duration_et);
        mCalmDownSwitchCB = (CheckBox) view.findViewById(R.id.calm_down_process_switch_cb);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Locale.US keeps the digits ASCII, so Integer.parseInt can read them back in
        // afterTextChanged and getResultData.
        mDischargeTargetET.setText(String.format(Locale.US, "%d",
                DischargeAgingSetting.getInstance().getDischargeTarget(mAgingItemSetting)));
        mDischargeTargetET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String target = s.toString();
                if (!TextUtils.isEmpty(target)) {
                    int targetValue = Integer.parseInt(target);
                    // restore the stored target when the input leaves the 0..100 range
                    if (targetValue < 0 || targetValue > 100) {
                        // For example, typing 150 when the stored target is 20 puts 20 back; that
                        // setText runs afterTextChanged again with 20, which is in range, so it
                        // stops there.
                        mDischargeTargetET.setText(String.format(Locale.US, "%d",
                                DischargeAgingSetting.getInstance().getDischargeTarget(
                                        mAgingItemSetting)));
                    }
                }
            }
        });

        // The state is set before this listener is attached, so loading it on first display does
        // not call updateCalmDownProcessSwitch.
        mCalmDownSwitchCB.setChecked(ChargeAgingSetting.getInstance()
                .getCalmDownProcessSwitch(mAgingItemSetting));
        mCalmDownSwitchCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes on every toggle, unlike the text fields, which wait for getResultData.
                ChargeAgingSetting.getInstance().updateCalmDownProcessSwitch(mAgingItemSetting,
                        isChecked);
            }
        });
        
        // The duration is only shown here, with no watcher or range check; it is read back in
        // getResultData.
        mCalmDownDurationET.setText(String.format(Locale.US, "%d",
                ChargeAgingSetting.getInstance().getCalmDownProcessDuration(mAgingItemSetting)));
    }

    @Override
    public Intent getResultData() {
        String target = mDischargeTargetET.getText().toString();
        // An empty field leaves the stored target unchanged instead of writing a value.
        if (!TextUtils.isEmpty(target)) {
            int targetValue = Integer.parseInt(target);
            DischargeAgingSetting.getInstance().updateDischargeTarget(mAgingItemSetting, targetValue);
        }

        String calmDownProcessDuration = mCalmDownDurationET.getText().toString();
        // As with the target, an empty duration keeps the stored value.
        if (!TextUtils.isEmpty(calmDownProcessDuration)) {
            int calmDownDuration = Integer.parseInt(calmDownProcessDuration);
            ChargeAgingSetting.getInstance().updateCalmDownProcessDuration(mAgingItemSetting,
                    calmDownDuration);
        }
        // The base class builds the returned Intent after both updates have been applied to
        // mAgingItemSetting.
        return super.getResultData();
    }
}
