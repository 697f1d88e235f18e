/*
 * Edits the WCN aging item: a per-round timeout, a cycle count, and four on/off switches for
 * Wi-Fi, Bluetooth, GPS and flight mode. The switches write to mAgingItemSetting through
 * WCNAgingSetting as soon as they change, via listeners attached in onActivityCreated. The two
 * text fields are written only when getResultData parses them. onResume refreshes every control
 * from the current setting; the listeners are already attached by then, so a setChecked that
 * changes a switch's state fires its listener and writes the same value back. The timeout is kept
 * in the setting scaled by WCN_OPERATOR_TIMEOUT_BASE and shown unscaled.
 */
package com.oplus.engineermode.aging.setting.activity.wcn;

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
import com.oplus.engineermode.aging.setting.WCNAgingSetting;
import com.oplus.engineermode.aging.setting.activity.AgingItemSettingFragment;
import com.oplus.engineermode.utils.Log;

import java.util.Locale;

public class WCNAgingSettingFragment extends AgingItemSettingFragment {
    private static final String TAG = "WCNAgingSettingFragment";

    /**
     * Scale between the stored timeout and the whole units shown in the text field: shown value =
     * stored / 1000, and stored value = entered * 1000.
     */
    private static final int WCN_OPERATOR_TIMEOUT_BASE = 1000;

    private EditText mAgingTimeOutEt;
    private EditText mAgingCycleTimesEt;

    private Switch mWifiAgingSwitch;
    private Switch mBTAgingSwitch;
    private Switch mGPSAgingSwitch;
    private Switch mFlightModeAgingSwitch;

    public static WCNAgingSettingFragment newInstance(String gsonStr, int position) {
        Log.i(TAG, "WCNAgingSettingFragment newInstance position = " + position);

        WCNAgingSettingFragment fragment = new WCNAgingSettingFragment();

        Bundle bundle = getFragmentArguments(gsonStr, position);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getAgingItemName() {
        return WCNAgingSetting.getInstance().getAgingItemName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wcn_aging_setting, container, false);
        mAgingTimeOutEt = view.findViewById(R.id.wcn_aging_time_out_et);
        mAgingCycleTimesEt = view.findViewById(R.id.wcn_aging_cycle_times_et);
        mWifiAgingSwitch = view.findViewById(R.id.wcn_aging_wifi_switch);
        mBTAgingSwitch = view.findViewById(R.id.wcn_aging_bt_switch);
        mGPSAgingSwitch = view.findViewById(R.id.wcn_aging_gps_switch);
        mFlightModeAgingSwitch = view.findViewById(R.id.wcn_aging_flight_mode_switch);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each listener updates the shared setting immediately, so switch changes are recorded
        // even if the text parsing in getResultData later fails.
        mWifiAgingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                WCNAgingSetting.getInstance().updateWCNAgingWifiSwitch(mAgingItemSetting, isChecked);
            }
        });

        mBTAgingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                WCNAgingSetting.getInstance().updateWCNAgingBTSwitch(mAgingItemSetting, isChecked);
            }
        });

        mGPSAgingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                WCNAgingSetting.getInstance().updateWCNAgingGPSSwitch(mAgingItemSetting, isChecked);
            }
        });

        mFlightModeAgingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                WCNAgingSetting.getInstance().updateWCNAgingFlightModeSwitch(mAgingItemSetting, isChecked);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Integer division drops any remainder. A stored 30500 shows as 30, and saving without
        // editing writes back 30000.
        mAgingTimeOutEt.setText(String.format(Locale.US, "%d", WCNAgingSetting.getInstance().getWCNAgingTimeOutPerRound(mAgingItemSetting)/WCN_OPERATOR_TIMEOUT_BASE));
        mAgingCycleTimesEt.setText(String.format(Locale.US, "%d", AgingItemSetting.getAgingItemCycleTimes(mAgingItemSetting)));
        mWifiAgingSwitch.setChecked(WCNAgingSetting.getInstance().isWCNAgingWifiEnable(mAgingItemSetting));
        mBTAgingSwitch.setChecked(WCNAgingSetting.getInstance().isWCNAgingBTEnable(mAgingItemSetting));
        mGPSAgingSwitch.setChecked(WCNAgingSetting.getInstance().isWCNAgingGPSEnable(mAgingItemSetting));
        mFlightModeAgingSwitch.setChecked(WCNAgingSetting.getInstance().isWCNAgingFlightModeEnable(mAgingItemSetting));
    }

    @Override
    public Intent getResultData() {
        String timeOutPerRoundContent = mAgingTimeOutEt.getText().toString();
        Log.i(TAG, "timeout = " + timeOutPerRoundContent);
        try {
            // Entered timeout is clamped to at least 1 before scaling, so 0 or a negative value
            // stores 1000. Unparseable text skips the update and keeps the old timeout.
            int timeOutPerRound = Integer.parseInt(timeOutPerRoundContent);
            timeOutPerRound = Math.max(timeOutPerRound, 1);
            WCNAgingSetting.getInstance().updateWCNAgingTimeOutPerRound(
                    mAgingItemSetting, timeOutPerRound * WCN_OPERATOR_TIMEOUT_BASE);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        String cycleTimesContent = mAgingCycleTimesEt.getText().toString();
        Log.i(TAG, "cycleTimes = " + cycleTimesContent);
        try {
            // Cycle count is clamped to at least 1 and written through the static AgingItemSetting
            // helper. Its try block is separate from the timeout's, so one bad field does not
            // block saving the other.
            int cycleTimes = Integer.parseInt(cycleTimesContent);
            cycleTimes = Math.max(cycleTimes, 1);
            AgingItemSetting.updateAgingItemCycleTimes(mAgingItemSetting, cycleTimes);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        return super.getResultData();
    }
}
