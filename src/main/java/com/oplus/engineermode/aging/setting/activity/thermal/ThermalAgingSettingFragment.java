/*
 * Shows and edits the battery temperature value of the thermal aging item. onCreateView inflates
 * the layout and keeps the text field, onResume fills it from ThermalAgingSetting for
 * mAgingItemSetting, and getResultData parses the text back, writes it through the same singleton
 * and then returns the base class's result Intent.
 */
package com.oplus.engineermode.aging.setting.activity.thermal;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.setting.ThermalAgingSetting;
import com.oplus.engineermode.aging.setting.activity.AgingItemSettingFragment;
import com.oplus.engineermode.utils.Log;

import java.util.Locale;

public class ThermalAgingSettingFragment extends AgingItemSettingFragment {
    private static final String TAG = "ThermalAgingSettingFragment";

    private EditText mBatteryTemperatureEt;

    /**
     * Factory used instead of a constructor so that the Bundle built from classes and position is
     * attached with setArguments before the framework creates the view.
     */
    public static ThermalAgingSettingFragment newInstance(String classes, int position) {
        Log.i(TAG, "ThermalAgingSettingFragment newInstance position = " + position);
        ThermalAgingSettingFragment fragment = new ThermalAgingSettingFragment();
        Bundle bundle = getFragmentArguments(classes, position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getAgingItemName() {
        return ThermalAgingSetting.getInstance().getAgingItemName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_thermal_aging_setting, container, false);
        mBatteryTemperatureEt = v.findViewById(R.id.aging_battery_temperature_et);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        int batteryTemperature = ThermalAgingSetting.getInstance()
                .getBatteryTemperatureRange(mAgingItemSetting);
        // Locale.US keeps the digits plain ASCII, so the Integer.parseInt in getResultData can
        // read them back whatever the device locale is.
        mBatteryTemperatureEt.setText(String.format(Locale.US, "%d", batteryTemperature));
    }

    @Override
    public Intent getResultData() {
        String temperature = mBatteryTemperatureEt.getText().toString();
        Log.i(TAG, "temperature = " + temperature);
        try {
            // Negative input is clamped to 0, so "-5" stores 0 and "45" stores 45. Empty or
            // non-numeric text, or a number past int range such as "3000000000", throws and is
            // caught below, which leaves the stored value as it was.
            int temp = Math.max(0, Integer.parseInt(temperature));
            ThermalAgingSetting.getInstance()
                    .updateBatteryTemperatureRange(mAgingItemSetting, temp);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        // Reached whether or not the update succeeded.
        return super.getResultData();
    }
}
