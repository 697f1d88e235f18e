/*
 * Edits the video aging item's volume and per-round duration. onCreateView binds the two text
 * fields, onResume fills them from the VideoAgingSetting singleton using the inherited
 * mAgingItemSetting, and getResultData parses the edited text back into that same setting before
 * handing off to the parent's getResultData. onResume and getResultData both dereference the bound
 * fields, so they rely on onCreateView having run first.
 */
package com.oplus.engineermode.aging.setting.activity.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.setting.AgingItemSetting;
import com.oplus.engineermode.aging.setting.VideoAgingSetting;
import com.oplus.engineermode.aging.setting.activity.AgingItemSettingFragment;
import com.oplus.engineermode.utils.Log;

import java.util.Locale;

public class VideoAgingSettingFragment extends AgingItemSettingFragment {
    private static final String TAG = "VideoAgingSettingFragment";

    private EditText mVolumeEditText;
    private EditText mDurationEditText;

    /**
     * Packs the serialized setting string and list position into the arguments bundle through the
     * parent's getFragmentArguments.
     */
    public static VideoAgingSettingFragment newInstance(String gsonStr, int position) {
        Log.i(TAG, "VideoAgingSettingFragment newInstance position = " + position);

        VideoAgingSettingFragment fragment = new VideoAgingSettingFragment();

        Bundle bundle = getFragmentArguments(gsonStr, position);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getAgingItemName() {
        return VideoAgingSetting.getInstance().getAgingItemName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_aging_setting, container, false);
        mVolumeEditText = view.findViewById(R.id.aging_video_volume_et);
        mDurationEditText = view.findViewById(R.id.aging_video_duration_et);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Locale.US fixes the number formatting regardless of the device locale.
        mVolumeEditText.setText(String.format(Locale.US, "%d", VideoAgingSetting.getInstance().getVideoAgingVolume(mAgingItemSetting)));
        mDurationEditText.setText(String.format(Locale.US, "%d", VideoAgingSetting.getInstance().getVideoAgingDuration(mAgingItemSetting)));
    }

    @Override
    public Intent getResultData() {
        String volumeContent = mVolumeEditText.getText().toString();
        Log.i(TAG, "volume = " + volumeContent);
        try {
            // Volume is stored as parsed, with no lower bound. Empty or non-numeric text throws
            // NumberFormatException, which is logged and skips the update, leaving the previous
            // volume in place.
            int volume = Integer.parseInt(volumeContent);
            VideoAgingSetting.getInstance().updateVideoAgingVolume(mAgingItemSetting, volume);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        String durationContent = mDurationEditText.getText().toString();
        Log.i(TAG, "duration = " + durationContent);
        try {
            int itemDurationPerRound = Integer.parseInt(durationContent);
            // Duration is raised to at least 1, so entering 0 or -3 stores 1. A parse failure here
            // is caught separately and does not undo the volume already written above.
            itemDurationPerRound = Math.max(1, itemDurationPerRound);
            AgingItemSetting.updateAgingItemDurationPerRound(mAgingItemSetting, itemDurationPerRound);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return super.getResultData();
    }
}
