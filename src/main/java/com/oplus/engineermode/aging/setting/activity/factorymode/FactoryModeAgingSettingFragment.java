/*
 * Edits factory-mode aging options in three groups: on/off switches for SBL, DDR and flash aging,
 * spinners for four policies, and number fields for DDR duration and for flash fill count, reserve
 * space and duration. The calls run in this order: onCreateView binds every control,
 * onActivityCreated attaches listeners, and onResume loads each control from the setting object in
 * mAgingItemSetting. Switch and spinner changes are written to that setting at once through
 * FactoryModeAgingSetting, while the number fields are only parsed and written when getResultData
 * runs. Because the listeners exist before onResume fills the controls, setChecked and
 * setSelection can fire them, and the listener then writes back the value that was just loaded.
 */
package com.oplus.engineermode.aging.setting.activity.factorymode;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.setting.FactoryModeAgingSetting;
import com.oplus.engineermode.aging.setting.activity.AgingItemSettingFragment;
import com.oplus.engineermode.utils.Log;

import java.util.Locale;

public class FactoryModeAgingSettingFragment extends AgingItemSettingFragment {
    private static final String TAG = "FactoryModeAgingSettingFragment";
    /**
     * Switches and spinners are persisted live through their listeners; the EditText fields below
     * are stored only when getResultData is called.
     */
    private Switch mSBLSwitch;
    private Switch mDDRSwitch;
    private EditText mDDRAgingDurationEt;
    private Spinner mDDRAgingPolicySpinner;
    private Spinner mDDRFixFreqPolicySpinner;
    private Switch mFlashSwitch;
    private EditText mFlashFullFillTimeEt;
    private EditText mFlashReserveSpaceEt;
    private EditText mFlashAgingDurationEt;
    private Spinner mFlashAgingPolicySpinner;
    private Spinner mForceFlashPolicySpinner;

    /**
     * Passes the item name and position through the arguments bundle so a fragment re-created by
     * the framework keeps them.
     */
    public static FactoryModeAgingSettingFragment newInstance(String itemName, int position) {
        Log.i(TAG, "FactoryModeAgingSettingFragment newInstance position = " + position);
        FactoryModeAgingSettingFragment factoryModeAgingSettingFragment = new FactoryModeAgingSettingFragment();
        Bundle args = getFragmentArguments(itemName, position);
        factoryModeAgingSettingFragment.setArguments(args);
        return factoryModeAgingSettingFragment;
    }

    @Override
    protected String getAgingItemName() {
        return FactoryModeAgingSetting.getInstance().getAgingItemName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Every control looked up here is dereferenced without a null check in onActivityCreated
        // and onResume, so each id must exist in this layout.
        View view = inflater.inflate(R.layout.fragment_factory_mode_aging_setting, container, false /* attachToRoot */);
        mSBLSwitch = view.findViewById(R.id.sbl_switch);
        mDDRSwitch = view.findViewById(R.id.ddr_switch);
        mDDRAgingDurationEt = view.findViewById(R.id.ddr_aging_duration_et);
        mDDRAgingPolicySpinner = view.findViewById(R.id.ddr_test_policy_spinner);
        mDDRFixFreqPolicySpinner = view.findViewById(R.id.ddr_fix_freq_spinner);
        mFlashSwitch = view.findViewById(R.id.flash_switch);
        mFlashFullFillTimeEt = view.findViewById(R.id.flash_full_fill_times_et);
        mFlashReserveSpaceEt = view.findViewById(R.id.flash_reserve_space_et);
        mFlashAgingDurationEt = view.findViewById(R.id.flash_aging_duration_et);
        mFlashAgingPolicySpinner = view.findViewById(R.id.flash_test_policy_spinner);
        mForceFlashPolicySpinner = view.findViewById(R.id.force_flash_spinner);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each toggle stores its new checked state straight into the setting, so the change is
        // kept even if getResultData is never called.
        mSBLSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        FactoryModeAgingSetting.getInstance().updateFactoryModeSBLAgingSwitch(mAgingItemSetting, isChecked);
                    }
        });

        mDDRSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                FactoryModeAgingSetting.getInstance().updateFactoryModeDDRAgingSwitch(mAgingItemSetting, isChecked);
            }
        });

        mFlashSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                FactoryModeAgingSetting.getInstance().updateFactoryModeFlashAgingSwitch(mAgingItemSetting, isChecked);
            }
        });
        // The spinner position itself is stored as the policy value, so the entry order in the
        // spinner must match the policy numbering. For example, picking the third entry stores 2.
        mDDRAgingPolicySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                FactoryModeAgingSetting.getInstance().updateDDRAgingPolicy(mAgingItemSetting, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mDDRFixFreqPolicySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                FactoryModeAgingSetting.getInstance().updateDDRFixFreqPolicy(mAgingItemSetting, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mFlashAgingPolicySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                FactoryModeAgingSetting.getInstance().updateFlashAgingPolicy(mAgingItemSetting, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mForceFlashPolicySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                FactoryModeAgingSetting.getInstance().updateForceFlashPolicy(mAgingItemSetting, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Reloads all controls on each resume, so they reflect changes made to the setting while the
     * fragment was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        mSBLSwitch.setChecked(FactoryModeAgingSetting.getInstance().isFactoryModeSBLAgingEnable(mAgingItemSetting));
        mDDRSwitch.setChecked(FactoryModeAgingSetting.getInstance().isFactoryModeDDRAgingEnable(mAgingItemSetting));
        mFlashSwitch.setChecked(FactoryModeAgingSetting.getInstance().isFactoryModeFlashAgingEnable(mAgingItemSetting));

        mFlashFullFillTimeEt.setText(String.format(Locale.US, "%d", FactoryModeAgingSetting.getInstance().getFlashFullFillTimes(mAgingItemSetting)));
        mFlashReserveSpaceEt.setText(String.format(Locale.US, "%d", FactoryModeAgingSetting.getInstance().getFlashAgingReserveSpace(mAgingItemSetting)));
        mDDRAgingDurationEt.setText(String.format(Locale.US, "%d", FactoryModeAgingSetting.getInstance().getDDRAgingDuration(mAgingItemSetting)));
        mFlashAgingDurationEt.setText(String.format(Locale.US, "%d", FactoryModeAgingSetting.getInstance().getFlashAgingDuration(mAgingItemSetting)));

        // getDDRAgingPolicy and the other policy getters return a position that is passed to
        // setSelection, which is the reverse of the listener that stored that position.
        mDDRAgingPolicySpinner.setSelection(FactoryModeAgingSetting.getInstance().getDDRAgingPolicy(mAgingItemSetting));
        mFlashAgingPolicySpinner.setSelection(FactoryModeAgingSetting.getInstance().getFlashAgingPolicy(mAgingItemSetting));
        mDDRFixFreqPolicySpinner.setSelection(FactoryModeAgingSetting.getInstance().getDDRFixFreqPolicy(mAgingItemSetting));
        mForceFlashPolicySpinner.setSelection(FactoryModeAgingSetting.getInstance().getForceFlashPolicy(mAgingItemSetting));
    }

    /**
     * Each number field is parsed in its own try block, so one bad entry does not stop the others
     * from being saved.
     */
    @Override
    public Intent getResultData() {
        // The reserve space is read first, and a parse failure skips only this field.
        String reserve = mFlashReserveSpaceEt.getText().toString();
        Log.i(TAG, "reserve = " + reserve);
        try {
            // Negative input is raised to 0 by Math.max, so "-5" stores 0. Empty or non-numeric
            // text such as "" throws before the update, and the previously stored value stays.
            int reserveSpace = Math.max(0, Integer.parseInt(reserve));
            FactoryModeAgingSetting.getInstance().updateFlashReserveSpace(mAgingItemSetting, reserveSpace);
        } catch (Exception exception) {
            Log.e(TAG, exception.getMessage());
        }

        String flashFullFillTimes = mFlashFullFillTimeEt.getText().toString();
        Log.i(TAG, "fullFillTimes = " + flashFullFillTimes);
        try {
            // The same rule applies to the fill count: "-2" becomes 0, while "abc" is logged and
            // ignored.
            int fullFillTimes = Math.max(0, Integer.parseInt(flashFullFillTimes));
            FactoryModeAgingSetting.getInstance().updateFlashFullFillTimes(mAgingItemSetting, fullFillTimes);
        } catch (Exception exception) {
            Log.e(TAG, exception.getMessage());
        }

        String ddrDuration = mDDRAgingDurationEt.getText().toString();
        Log.i(TAG, "ddrDuration = " + ddrDuration);
        try {
            // Clamped the same way as the fields above, so a DDR duration can be 0 but never
            // negative.
            int duration = Math.max(0, Integer.parseInt(ddrDuration));
            FactoryModeAgingSetting.getInstance().updateDDRAgingDuration(mAgingItemSetting, duration);
        } catch (Exception exception) {
            Log.e(TAG, exception.getMessage());
        }

        String flashDuration = mFlashAgingDurationEt.getText().toString();
        Log.i(TAG, "flashDuration = " + flashDuration);
        try {
            // The flash duration follows the same rule, with negatives stored as 0 and unparsable
            // text leaving the old value.
            int duration = Math.max(0, Integer.parseInt(flashDuration));
            FactoryModeAgingSetting.getInstance().updateFlashAgingDuration(mAgingItemSetting, duration);
        } catch (Exception exception) {
            Log.e(TAG, exception.getMessage());
        }

        // All four parsed values are written into mAgingItemSetting before the parent builds its
        // result, so that result sees the edited fields alongside the switch and spinner changes
        // made earlier.
        return super.getResultData();
    }
}
