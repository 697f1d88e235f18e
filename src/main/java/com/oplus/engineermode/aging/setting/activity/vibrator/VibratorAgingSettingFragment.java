/*
 * Edits the on and off times, in milliseconds, of the vibrator aging item. onCreateView binds the
 * two text fields, and onResume fills them from VibratorAgingSetting for mAgingItemSetting.
 * getResultData parses each field separately, writes it back through the same singleton and then
 * returns the base class's result Intent. Neither value is saved until getResultData runs.
 */
package com.oplus.engineermode.aging.setting.activity.vibrator;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.setting.VibratorAgingSetting;
import com.oplus.engineermode.aging.setting.activity.AgingItemSettingFragment;
import com.oplus.engineermode.utils.Log;

import java.util.Locale;

public class VibratorAgingSettingFragment extends AgingItemSettingFragment {
    private static final String TAG = "VibratorAgingSettingFragment";

    private EditText mVibratorOnMillisEt;
    private EditText mVibratorOffMillisEt;

    public static VibratorAgingSettingFragment newInstance(String classes, int position) {
        Log.i(TAG, "VibratorAgingSettingFragment newInstance position = " + position);
        VibratorAgingSettingFragment fragment = new VibratorAgingSettingFragment();
        Bundle bundle = getFragmentArguments(classes, position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getAgingItemName() {
        return VibratorAgingSetting.getInstance().getAgingItemName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_vibrator_aging_setting, container, false);
        mVibratorOnMillisEt = v.findViewById(R.id.aging_vibrato_on_et);
        mVibratorOffMillisEt = v.findViewById(R.id.aging_vibrato_off_et);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The values are formatted with Locale.US so that the digits stay parseable by
        // Integer.parseInt when they are read back.
        mVibratorOnMillisEt.setText(String.format(Locale.US, "%d", VibratorAgingSetting
                .getInstance().getVibratorOnMillis(mAgingItemSetting)));
        mVibratorOffMillisEt.setText(String.format(Locale.US, "%d", VibratorAgingSetting
                .getInstance().getVibratorOffMillis(mAgingItemSetting)));
    }

    @Override
    public Intent getResultData() {
        String onMillis = mVibratorOnMillisEt.getText().toString();
        Log.i(TAG, "on = " + onMillis);
        try {
            // The on time is clamped at 0, so "-100" stores 0 and "500" stores 500. A value of
            // zero is accepted here. Text that is not an int throws, and the exception is logged
            // with the old on time kept.
            int on = Math.max(0, Integer.parseInt(onMillis));
            VibratorAgingSetting.getInstance().updateVibratorOnMillis(mAgingItemSetting, on);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        String offMillis = mVibratorOffMillisEt.getText().toString();
        Log.i(TAG, "off = " + offMillis);
        try {
            // The off time has its own try block, so a bad on-time entry does not prevent the off
            // time from being saved, and the reverse also holds. It is clamped the same way at 0.
            int off = Math.max(0, Integer.parseInt(offMillis));
            VibratorAgingSetting.getInstance().updateVibratorOffMillis(mAgingItemSetting, off);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return super.getResultData();
    }
}
