/*
 * Settings screen for the smart PA speaker aging item, holding a policy spinner, a duration field,
 * a volume spinner and a calibration-verify switch. onCreateView caches the widgets.
 * onActivityCreated fills the spinners and attaches listeners that write each choice straight into
 * mAgingItemSetting through the SmartPAAgingSetting singleton. onResume loads the stored values
 * back into the widgets. The duration text is stored only when getResultData runs. Picking a
 * different policy also loads preset duration, volume and switch values.
 */
package com.oplus.engineermode.aging.setting.activity.speaker;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.setting.AgingItemSetting;
import com.oplus.engineermode.aging.setting.SmartPAAgingSetting;
import com.oplus.engineermode.aging.setting.activity.AgingItemSettingFragment;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.ProjectFeatureOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SmartPAAgingSettingFragment extends AgingItemSettingFragment {
    private static final String TAG = "SmartPAAgingSettingFragment";
    /**
     * Lowest volume offered, one above the music stream minimum; spinner position plus this value
     * gives the stored volume.
     */
    private int mMinAgingVolume;
    /**
     * Highest volume offered, the music stream maximum; with mMinAgingVolume it gives the index of
     * the last spinner entry.
     */
    private int mMaxAgingVolume;

    private Spinner mAgingPolicySpinner;
    private Spinner mAgingVolumeSpinner;
    private EditText mAgingDurationEt;
    private RelativeLayout mVerifyCaliParaModule;
    private Switch mVerifyCaliParaSwitch;

    public SmartPAAgingSettingFragment() {
        super();
    }

    /**
     * The arguments come from the base class helper, so the tab name and position are read back by
     * the shared base fragment code.
     */
    public static SmartPAAgingSettingFragment newInstance(String tabName, int position) {
        Log.i(TAG, "SmartPAAgingSettingFragment newInstance position = " + position);
        SmartPAAgingSettingFragment fragment = new SmartPAAgingSettingFragment();
        Bundle args = getFragmentArguments(tabName, position);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected String getAgingItemName() {
        return SmartPAAgingSetting.getInstance().getAgingItemName();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The widget references kept here are used by onActivityCreated and onResume, which run
        // after this method.
        View root = inflater.inflate(R.layout.fragment_smart_pa_aging_setting, container, false);

        mAgingPolicySpinner = root.findViewById(R.id.aging_smart_pa_policy_spinner);
        mAgingDurationEt = root.findViewById(R.id.aging_smart_pa_duration_et);
        mAgingVolumeSpinner = root.findViewById(R.id.aging_smart_pa_volume_spinner);
        mVerifyCaliParaModule = root.findViewById(R.id.aging_smart_pa_verify_pa_cali_module);
        mVerifyCaliParaSwitch = root.findViewById(R.id.aging_smart_pa_verify_pa_cali_switch);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The policy list holds 1 and 2, so spinner position p stands for policy p + 1.
        List<Integer> smartPaAgingPolicies = new ArrayList<>();
        smartPaAgingPolicies.add(Integer.valueOf(1));
        smartPaAgingPolicies.add(Integer.valueOf(2));
        ArrayAdapter<Integer> smartPaAgingAdapter = new ArrayAdapter<>(mContext,
                android.R.layout.simple_list_item_1, smartPaAgingPolicies);
        mAgingPolicySpinner.setAdapter(smartPaAgingAdapter);
        mAgingPolicySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                // The preset block below runs only when the selection differs from the stored
                // policy. So when onResume selects the stored policy, the callback sees no change
                // and the saved duration, volume and switch stay as they are.
                int agingPolicy = SmartPAAgingSetting.getInstance().getSmartPAAgingPolicy(mAgingItemSetting);
                int spinnerPosition = position + 1;

                if (agingPolicy != spinnerPosition) {
                    SmartPAAgingSetting.getInstance().updateSmartPAAgingPolicy(mAgingItemSetting, spinnerPosition);

                    // Policy 1 presets are a duration of 200, index 0 (the lowest volume,
                    // mMinAgingVolume) and verification on. Setting the text does not store the
                    // duration; that only happens in getResultData.
                    if (spinnerPosition == 1) {
                        mAgingDurationEt.setText(String.format(Locale.US, "%d", 200));
                        mAgingVolumeSpinner.setSelection(0);
                        mVerifyCaliParaSwitch.setChecked(true);
                    } else {
                        // Policy 2 presets are a duration of 1000, the last volume entry and
                        // verification off. For example, with a stream range of 0..15 the list is
                        // 1..15, and index 15 - 1 = 14 holds volume 15.
                        mAgingDurationEt.setText(String.format(Locale.US, "%d", 1000));
                        mAgingVolumeSpinner.setSelection(mMaxAgingVolume -
                                           mMinAgingVolume);
                        mVerifyCaliParaSwitch.setChecked(false);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        List<Integer> speakerVolume = new ArrayList<>();
        // The +1 leaves the stream minimum out of the list. With a minimum of 0 and a maximum of
        // 15, the spinner shows 1..15 at positions 0..14.
        mMinAgingVolume = audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC) + 1;
        mMaxAgingVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        for (int i = mMinAgingVolume; i <= mMaxAgingVolume; i++) {
            speakerVolume.add(Integer.valueOf(i));
        }
        ArrayAdapter<Integer> volumeAdapter = new ArrayAdapter<>(mContext,
                android.R.layout.simple_list_item_1, speakerVolume);
        mAgingVolumeSpinner.setAdapter(volumeAdapter);
        mAgingVolumeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Converts the position back to a volume: position 0 stores mMinAgingVolume, and
                // position 14 stores 15 in the example above.
                SmartPAAgingSetting.getInstance().updateSmartPAAgingVolume(mAgingItemSetting, position +
                                                                                  mMinAgingVolume);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // Without calibration support the row is hidden and no listener is attached. Switch
        // changes, including the policy presets, are then never written to the setting.
        if (!ProjectFeatureOptions.SMARTPACALIBRATE_SUPPORTED) {
            mVerifyCaliParaModule.setVisibility(View.GONE);
        } else {
            mVerifyCaliParaSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SmartPAAgingSetting.getInstance().updateSmartPAAgingVerifyPACaliSwitch(mAgingItemSetting, isChecked);
                }
            });
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads stored values every time the fragment resumes, so any edits made elsewhere show
        // up here. The policy is turned back into a position by subtracting 1.
        mAgingDurationEt.setText(String.format(Locale.US, "%d", AgingItemSetting.getAgingItemDurationPerRound(mAgingItemSetting)));
        mAgingPolicySpinner.setSelection(SmartPAAgingSetting.getInstance().getSmartPAAgingPolicy(mAgingItemSetting) - 1);
        // The stored volume minus mMinAgingVolume gives the spinner position, the reverse of the
        // mapping in the volume listener.
        mAgingVolumeSpinner.setSelection(SmartPAAgingSetting.getInstance().getSmartPAAgingVolume(mAgingItemSetting,
                                        mMinAgingVolume) - mMinAgingVolume);

        mVerifyCaliParaSwitch.setChecked(SmartPAAgingSetting.getInstance().isSmartPAAgingVerifyPACaliEnable(mAgingItemSetting));
    }

    @Override
    public Intent getResultData() {
        // The duration is parsed only here. Empty or non-numeric text throws, the exception is
        // logged, and the previously stored duration is kept before the base class builds the
        // result.
        String duration = mAgingDurationEt.getText().toString();
        Log.i(TAG, "duration = " + duration);
        try {
            int aging_duration = Integer.parseInt(duration);
            AgingItemSetting.updateAgingItemDurationPerRound(mAgingItemSetting, aging_duration);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        return super.getResultData();
    }

}
