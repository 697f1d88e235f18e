/*
 * Shows and edits the pixel aging duration for one aging item, stored through the
 * PixelWorksAgingSetting singleton against the inherited mAgingItemSetting. onCreateView keeps the
 * duration view. onResume writes the stored value into it. getResultData reads the text back as an
 * int, stores it, and then returns the base class result. The view is used in both later steps, so
 * onCreateView must come first.
 */
package com.oplus.engineermode.aging.setting.activity.pixelworks;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.setting.PixelWorksAgingSetting;
import com.oplus.engineermode.aging.setting.activity.AgingItemSettingFragment;
import com.oplus.engineermode.utils.Log;

import java.util.Locale;

public class PixelWorksSettingFragment extends AgingItemSettingFragment {

    private static final String TAG = "PixelWorksSettingFragment";

    private TextView mAgingDurationTv;

    public static PixelWorksSettingFragment newInstance(String agingItemName, int position) {
        Log.i(TAG, "PixelWorksSettingFragment newInstance position = " + position);
        PixelWorksSettingFragment fragment = new PixelWorksSettingFragment();
        fragment.setArguments(getFragmentArguments(agingItemName, position));
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pixel_test_setting, container, false);
        mAgingDurationTv = view.findViewById(R.id.aging_pixel_duration);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Formatted with Locale.US so the digits do not follow the device locale.
        mAgingDurationTv.setText(String.format(Locale.US, "%d",
                PixelWorksAgingSetting.getInstance().getPixelAgingDuration(mAgingItemSetting)));
    }

    @Override
    public Intent getResultData() {
        String agingDurationStr = mAgingDurationTv.getText().toString();
        Log.i(TAG, "pixel aging duration = " + agingDurationStr);
        // Non-numeric or out-of-range text throws NumberFormatException, which is logged. The
        // previous duration is then kept and the base result is still returned.
        try {
            int agingDuration = Integer.parseInt(agingDurationStr);
            PixelWorksAgingSetting.getInstance()
                    .updatePixelAgingDuration(mAgingItemSetting, agingDuration);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        // Built after the duration update, so it sees the new value when parsing succeeded.
        return super.getResultData();
    }

    @Override
    protected String getAgingItemName() {
        return PixelWorksAgingSetting.getInstance().getAgingItemName();
    }
}
