/*
 * Edits the CPU fixed-frequency aging item: a duration per round and four integer options chosen
 * from spinners, all stored on the inherited mAgingItemSetting through CPUFixFrequencyAgingSetting
 * and AgingItemSetting. onCreate turns four string-array resources into integer lists whose
 * indexes serve as spinner positions, onCreateView binds the widgets, onActivityCreated attaches
 * listeners that save each spinner choice at once, and onResume shows the stored values. The
 * duration text is saved only in getResultData, with a floor of 300. The listeners and onResume
 * both read the lists, so onCreate has to run first.
 */
package com.oplus.engineermode.aging.setting.activity.cpufixfreq;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.setting.AgingItemSetting;
import com.oplus.engineermode.aging.setting.CPUFixFrequencyAgingSetting;
import com.oplus.engineermode.aging.setting.activity.AgingItemSettingFragment;
import com.oplus.engineermode.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CPUFixFreqAgingSettingFragment extends AgingItemSettingFragment {
    private static final String TAG = "CPUFixFreqAgingSettingFragment";
    private EditText mCPUFixFreqDurationEt;
    private Spinner mCPUFixFreqPolicySpinner;
    private Spinner mCPUFixFreqRatioSpinner;
    private Spinner mCPUFixFreqMinMaxSettingSpinner;
    private Spinner mCPUFixFreqLowFreqNumSpinner;
    /**
     * Integer values parsed in onCreate; the listeners index them by spinner position and onResume
     * searches them with indexOf, so each list's order defines its position-to-value mapping.
     */
    private List<Integer> mFixFreqPolicyList;
    private List<Integer> mFixFreqRatioList;
    private List<Integer> mFixFreqSettingList;
    private List<Integer> mFixFreqNumList;

    /**
     * Packs the item name and settings position through the base class's getFragmentArguments and
     * sets them as this fragment's arguments.
     */
    public static CPUFixFreqAgingSettingFragment newInstance(String itemName, int settingsItem) {
        Log.i(TAG, "CPUFixFreqAgingSettingFragment newInstance position = " + settingsItem);
        CPUFixFreqAgingSettingFragment fragment = new CPUFixFreqAgingSettingFragment();
        Bundle bundle = getFragmentArguments(itemName, settingsItem);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getAgingItemName() {
        return CPUFixFrequencyAgingSetting.getInstance().getAgingItemName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every entry of these arrays must be an integer string, since Integer.parseInt throws
        // otherwise and onCreate fails.
        String[] cpuFixFreqPolicyList = getResources().getStringArray(R.array.cpu_fix_freq_policy_list);
        mFixFreqPolicyList = new ArrayList<>();
        for (String policy : cpuFixFreqPolicyList) {
            mFixFreqPolicyList.add(Integer.parseInt(policy));
        }

        String[] cpuFixFreqRatioList = getResources().getStringArray(R.array.cpu_fix_freq_ratio_list);
        mFixFreqRatioList = new ArrayList<>();
        for (String policy : cpuFixFreqRatioList) {
            mFixFreqRatioList.add(Integer.parseInt(policy));
        }

        String[] cpuFixFreqSettingList = getResources().getStringArray(R.array.cpu_fix_freq_min_max_setting_list);
        mFixFreqSettingList = new ArrayList<>();
        for (String policy : cpuFixFreqSettingList) {
            mFixFreqSettingList.add(Integer.parseInt(policy));
        }

        String[] cpuFixFreqNumList = getResources().getStringArray(R.array.cpu_fix_freq_low_freq_num_list);
        mFixFreqNumList = new ArrayList<>();
        for (String policy : cpuFixFreqNumList) {
            mFixFreqNumList.add(Integer.parseInt(policy));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cpu_fix_freq_aging, container, false);

        mCPUFixFreqDurationEt = view.findViewById(R.id.aging_cpu_fix_freq_duration_et);
        mCPUFixFreqPolicySpinner = view.findViewById(R.id.cpu_fix_freq_policy_spinner);
        mCPUFixFreqRatioSpinner = view.findViewById(R.id.cpu_fix_freq_ratio_spinner);
        mCPUFixFreqMinMaxSettingSpinner = view.findViewById(R.id.cpu_fix_freq_min_max_setting_spinner);
        mCPUFixFreqLowFreqNumSpinner = view.findViewById(R.id.cpu_fix_freq_low_freq_num_spinner);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each listener turns the selected position into the value at that index of its list and
        // saves it at once; for example, position 1 saves element 1 of mFixFreqPolicyList.
        mCPUFixFreqPolicySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CPUFixFrequencyAgingSetting.getInstance().updateCPUSetPolicy(mAgingItemSetting, mFixFreqPolicyList.get(position));
            }

            // Clearing the selection leaves the stored policy as it was.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mCPUFixFreqRatioSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CPUFixFrequencyAgingSetting.getInstance().updateCPUFixFreqRatio(mAgingItemSetting, mFixFreqRatioList.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mCPUFixFreqMinMaxSettingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CPUFixFrequencyAgingSetting.getInstance().updateTestOnMinMaxSetting(mAgingItemSetting, mFixFreqSettingList.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mCPUFixFreqLowFreqNumSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CPUFixFrequencyAgingSetting.getInstance().updateLowFreqNumber(mAgingItemSetting, mFixFreqNumList.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Locale.US formats the duration with ASCII digits, so Integer.parseInt in getResultData
        // can read it back.
        mCPUFixFreqDurationEt.setText(String.format(Locale.US, "%d",
                AgingItemSetting.getAgingItemDurationPerRound(mAgingItemSetting)));
        // indexOf maps each stored value back to a spinner position and gives -1 when the value is
        // not in the list, so the stored values are expected to be entries of these lists.
        mCPUFixFreqPolicySpinner.setSelection(mFixFreqPolicyList.indexOf(
                CPUFixFrequencyAgingSetting.getInstance().getCPUSetPolicy(mAgingItemSetting)));
        mCPUFixFreqRatioSpinner.setSelection(mFixFreqRatioList.indexOf(
                CPUFixFrequencyAgingSetting.getInstance().getCPUFixFreqRatio(mAgingItemSetting)));
        mCPUFixFreqMinMaxSettingSpinner.setSelection(mFixFreqSettingList.indexOf(
                CPUFixFrequencyAgingSetting.getInstance().getTestOnMinMaxSetting(mAgingItemSetting)));
        mCPUFixFreqLowFreqNumSpinner.setSelection(mFixFreqNumList.indexOf(
                CPUFixFrequencyAgingSetting.getInstance().getLowFreqNumber(mAgingItemSetting)));
    }

    @Override
    public Intent getResultData() {
        String idleDuration = mCPUFixFreqDurationEt.getText().toString();
        Log.i(TAG, "idleDuration = " + idleDuration);
        try {
            // An empty or non-numeric field makes parseInt throw; the catch logs it and the stored
            // duration stays unchanged. For a number, 120 is stored as 300 and 600 as 600.
            int duration = Integer.parseInt(idleDuration);
            // the duration per round is never stored below 300
            AgingItemSetting.updateAgingItemDurationPerRound(mAgingItemSetting,
                    Math.max(300, duration));
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
        // Returns the base class's Intent whether or not the duration parsed; the spinner values
        // were already saved by their listeners.
        return super.getResultData();
    }
}
