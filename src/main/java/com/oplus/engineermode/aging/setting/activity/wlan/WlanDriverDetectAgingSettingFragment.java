/*
 * Edits the WLAN driver detect aging item: a detection delay and a timeout after boot completes,
 * plus an interrupt-mode switch. onCreateView binds the controls, onResume loads all three from
 * mAgingItemSetting, and getResultData writes them back before the parent's getResultData runs. No
 * listener is attached to the interrupt-mode switch, so its state is read only when getResultData
 * runs.
 */
package com.oplus.engineermode.aging.setting.activity.wlan;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.setting.AgingItemSetting;
import com.oplus.engineermode.aging.setting.WLanDriverDetectAgingSetting;
import com.oplus.engineermode.aging.setting.activity.AgingItemSettingFragment;
import com.oplus.engineermode.utils.Log;

import java.util.Locale;

public class WlanDriverDetectAgingSettingFragment extends AgingItemSettingFragment {
    private static final String TAG = "WlanDriverDetectAgingSettingFragment";

    private EditText mDetectDelayAfterBootCompletedEt;
    private EditText mDetectAfterBootCompletedTimeOutEt;
    private Switch mInterruptModeSwitch;

    public static WlanDriverDetectAgingSettingFragment newInstance(String gsonStr, int position) {
        Log.i(TAG, "WlanDriverDetectAgingSettingFragment newInstance position = " + position);

        WlanDriverDetectAgingSettingFragment fragment = new WlanDriverDetectAgingSettingFragment();

        Bundle bundle = getFragmentArguments(gsonStr, position);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getAgingItemName() {
        return WLanDriverDetectAgingSetting.getInstance().getAgingItemName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wlan_driver_detect_aging_setting, container, false);
        mDetectDelayAfterBootCompletedEt = view.findViewById(R.id.detect_delay_et);
        mDetectAfterBootCompletedTimeOutEt = view.findViewById(R.id.detect_timeout_et);
        mInterruptModeSwitch = view.findViewById(R.id.interrupt_mode_switch);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Values are shown exactly as the getters return them, with no unit conversion, so the
        // same numbers are parsed back in getResultData.
        mDetectDelayAfterBootCompletedEt.setText(String.format(Locale.US, "%d", WLanDriverDetectAgingSetting.getInstance().getDetectDelayAfterBootCompletedInSecond(mAgingItemSetting)));
        mDetectAfterBootCompletedTimeOutEt.setText(String.format(Locale.US, "%d", WLanDriverDetectAgingSetting.getInstance().getDetectAfterBootCompletedTimeOutInSecond(mAgingItemSetting)));
        mInterruptModeSwitch.setChecked(AgingItemSetting.isInterruptMode(mAgingItemSetting));
    }

    @Override
    public Intent getResultData() {
        // The switch is saved first and unconditionally, so it is stored even when both text
        // fields fail to parse.
        AgingItemSetting.updateInterruptModeSwitch(mAgingItemSetting, mInterruptModeSwitch.isChecked());
        String delayContent = mDetectDelayAfterBootCompletedEt.getText().toString();
        Log.i(TAG, "delayContent = " + delayContent);
        try {
            // Delay is clamped to at least 1, so entering 0 stores 1. Empty or non-numeric text
            // throws, is logged, and leaves the stored delay unchanged.
            int detectDelay = Integer.parseInt(delayContent);
            detectDelay = Math.max(detectDelay, 1);
            WLanDriverDetectAgingSetting.getInstance().updateDetectDelayAfterBootCompletedInSecond(mAgingItemSetting, detectDelay);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        String timeoutContent = mDetectAfterBootCompletedTimeOutEt.getText().toString();
        Log.i(TAG, "timeoutContent = " + timeoutContent);
        try {
            // Timeout follows the same clamp-to-1 rule in its own try block, so a bad delay entry
            // does not prevent saving a valid timeout.
            int timeout = Integer.parseInt(timeoutContent);
            timeout = Math.max(timeout, 1);
            WLanDriverDetectAgingSetting.getInstance().updateDetectAfterBootCompletedTimeOutInSecond(mAgingItemSetting, timeout);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return super.getResultData();
    }
}
