/*
 * Shows and edits the Bluetooth aging duration per round and the operator timeout in seconds for
 * the inherited mAgingItemSetting. Views are bound in onCreateView and filled from
 * AgingItemSetting and BluetoothAgingSetting in onResume. getResultData reads them back, raises
 * each value to at least 1, and stores it before returning the superclass's Intent. onCreateView
 * must have run before the other two methods, because they use the bound fields.
 */
package com.oplus.engineermode.aging.setting.activity.bluetooth;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.setting.AgingItemSetting;
import com.oplus.engineermode.aging.setting.BluetoothAgingSetting;
import com.oplus.engineermode.aging.setting.activity.AgingItemSettingFragment;
import com.oplus.engineermode.utils.Log;

import java.util.Locale;

public class BluetoothAgingSettingFragment extends AgingItemSettingFragment {
    private static final String TAG = "BluetoothAgingSettingFragment";

    private EditText mAgingDurationEt;
    private EditText mOperatorTimeOutEt;

    /**
     * Creates the fragment with arguments from the inherited getFragmentArguments; the item id is
     * logged as the position.
     */
    public static BluetoothAgingSettingFragment newInstance(String agingItemName, int agingItemId) {
        Log.i(TAG, "BluetoothAgingSettingFragment newInstance position = " + agingItemId);
        BluetoothAgingSettingFragment fragment = new BluetoothAgingSettingFragment();
        fragment.setArguments(getFragmentArguments(agingItemName, agingItemId));
        return fragment;
    }

    @Override
    protected String getAgingItemName() {
        return BluetoothAgingSetting.getInstance().getAgingItemName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView =  inflater.inflate(R.layout.fragment_bluetooth_aging_setting,
                container, false);
        mAgingDurationEt = fragmentView.findViewById(R.id.bt_aging_duration_et);
        mOperatorTimeOutEt = fragmentView.findViewById(R.id.bt_operator_time_out_et);

        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both fields are reloaded on every resume, so text typed earlier but never saved through
        // getResultData is replaced by the stored values.
        mAgingDurationEt.setText(String.format(Locale.US, "%d",
                AgingItemSetting.getAgingItemDurationPerRound(mAgingItemSetting)));
        mOperatorTimeOutEt.setText(String.format(Locale.US, "%d",
                BluetoothAgingSetting.getInstance().getOperatorTimeOutInSecond(mAgingItemSetting)));
    }

    @Override
    public Intent getResultData() {
        String duration = mAgingDurationEt.getText().toString();
        Log.i(TAG, "duration = " + duration);
        try {
            int durationTime = Integer.parseInt(duration);
            // The parsed value is raised to a floor of 1, so "0" or "-3" is stored as 1 while "45"
            // stays 45. Text that does not parse throws before this line, and the stored duration
            // is left as it was.
            durationTime = Math.max(durationTime, 1);
            AgingItemSetting.updateAgingItemDurationPerRound(mAgingItemSetting, durationTime);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        String timeout = mOperatorTimeOutEt.getText().toString();
        Log.i(TAG, "timeout = " + timeout);
        // The timeout has its own try block and the same floor of 1, so a bad duration entry does
        // not stop the timeout from being saved.
        try {
            int timeTimeOut = Integer.parseInt(timeout);
            timeTimeOut = Math.max(timeTimeOut, 1);
            BluetoothAgingSetting.getInstance().updateOperatorTimeOutInSecond(mAgingItemSetting, timeTimeOut);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        // Returned only after both clamped values have been written into mAgingItemSetting.
        return super.getResultData();
    }
}
