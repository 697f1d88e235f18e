/*
 * Settings screen for the speaker aging item, holding a resource spinner, a duration field and a
 * volume spinner. onCreateView caches the widgets. onActivityCreated attaches listeners that write
 * the resource index and volume into mAgingItemSetting through the SpeakerAgingSetting singleton.
 * onResume loads the stored values back into the widgets. The typed duration is parsed and stored
 * only when getResultData is called.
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
import android.widget.EditText;
import android.widget.Spinner;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.setting.AgingItemSetting;
import com.oplus.engineermode.aging.setting.SpeakerAgingSetting;
import com.oplus.engineermode.aging.setting.activity.AgingItemSettingFragment;
import com.oplus.engineermode.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SpeakerAgingSettingFragment extends AgingItemSettingFragment {
    private static final String TAG = "SpeakerAgingSettingFragment";
    /**
     * Lowest selectable volume, equal to the music stream minimum; it is the offset between
     * spinner position and stored volume.
     */
    private int mMinAgingVolume;
    /**
     * Highest selectable volume, the music stream maximum.
     */
    private int mMaxAgingVolume;

    private Spinner mAgingResourceSpinner;
    private Spinner mAgingVolumeSpinner;
    private EditText mAgingDurationEt;

    public SpeakerAgingSettingFragment() {
        super();
    }

    public static SpeakerAgingSettingFragment newInstance(String tabName, int position) {
        Log.i(TAG, "SpeakerAgingSettingFragment newInstance position = " + position);
        SpeakerAgingSettingFragment fragment = new SpeakerAgingSettingFragment();
        Bundle args = getFragmentArguments(tabName, position);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected String getAgingItemName() {
        return SpeakerAgingSetting.getInstance().getAgingItemName();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The widget references found here are used later by onActivityCreated and onResume.
        View root = inflater.inflate(R.layout.fragment_speaker_aging_setting, container, false);

        mAgingResourceSpinner = root.findViewById(R.id.speaker_aging_resource_spinner);
        mAgingDurationEt = root.findViewById(R.id.speaker_aging_duration_et);
        mAgingVolumeSpinner = root.findViewById(R.id.speaker_aging_volume_spinner);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mAgingResourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                // The raw spinner position is stored as the resource index, and onResume passes
                // that same index back to setSelection.
                SpeakerAgingSetting.getInstance().updateSpeakerAgingResourceIndex(mAgingItemSetting, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        List<Integer> speakerVolume = new ArrayList<>();
        // The range includes the stream minimum itself. With a range of 0..15 the spinner holds 16
        // entries, and position p stores volume p.
        mMinAgingVolume = audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC) ;
        mMaxAgingVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        Log.i(TAG, "mMinAgingVolume=" + mMinAgingVolume + ", mMaxAgingVolume=" + mMaxAgingVolume);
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
                // Converts the position back to a volume by adding mMinAgingVolume. With a minimum
                // of 1, position 0 stores volume 1.
                SpeakerAgingSetting.getInstance().updateSpeakerAgingVolume(mAgingItemSetting, position +
                            mMinAgingVolume);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on each resume, so the widgets always show the values currently held in
        // mAgingItemSetting.
        mAgingDurationEt.setText(String.format(Locale.US, "%d", AgingItemSetting.getAgingItemDurationPerRound(mAgingItemSetting)));
        // Restores the resource position from the stored index, passing 0 as the second argument.
        mAgingResourceSpinner.setSelection(SpeakerAgingSetting.getInstance().getSpeakerAgingResourceIndex(
                mAgingItemSetting, 0));
        // The stored volume minus mMinAgingVolume gives the spinner position. mMaxAgingVolume is
        // passed as the second argument.
        mAgingVolumeSpinner.setSelection(SpeakerAgingSetting.getInstance().getSpeakerAgingVolume(mAgingItemSetting,
                                       mMaxAgingVolume) - mMinAgingVolume);
    }

    @Override
    public Intent getResultData() {
        // The duration is read and parsed only here. Empty or non-numeric input throws, the
        // exception is logged, and the old stored duration remains before the base result intent
        // is returned.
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
