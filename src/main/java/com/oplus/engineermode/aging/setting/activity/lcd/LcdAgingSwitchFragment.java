/*
 * Edits one LCD aging item's switches, voltages, delays and cycle counts, with every value held by
 * the LcdAgingSetting singleton under the inherited mAgingItemSetting. onCreateView binds the
 * views, and onActivityCreated attaches listeners that save each switch as soon as it is toggled
 * and loads the allowed voltage ranges. onResume refills the switches and fields from the stored
 * setting. Typed numbers are saved only when updateAgingSetting is called, which range-checks
 * voltages and raises delays and cycle counts to at least 1. VDDI and VDDR values are shown
 * divided by VOLTAGE_BASE and stored multiplied by it, while drive voltage is used as is.
 */
package com.oplus.engineermode.aging.setting.activity.lcd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.agingcase.foreground.lcd.LCDAgingUtils;
import com.oplus.engineermode.aging.setting.LcdAgingSetting;
import com.oplus.engineermode.utils.Log;

import java.util.List;
import java.util.Locale;

public class LcdAgingSwitchFragment extends LcdAgingSettingFragment {
    private static final String TAG = "LcdAgingSettingFragment";
    /**
     * Scale between stored VDDI/VDDR values and the whole numbers shown and typed: 18000000 stored
     * shows as 1800, and 1800 typed is saved as 18000000.
     */
    private static final int VOLTAGE_BASE = 10000;

    /**
     * Each switch mirrors one boolean in LcdAgingSetting, and toggling it saves at once rather
     * than waiting for updateAgingSetting.
     */
    private Switch mVDDIVoltageSwitch;
    private Switch mVDDRVoltageSwitch;
    private Switch mDriveVoltageSwitch;
    private Switch mDisplayModeSwitch;
    private Switch mHighDisplayModeSwitch;
    private Switch mNormalDisplayModeSwitch;
    private Switch mLowDisplayModeSwitch;
    private Switch mFrequencyModeSwitch;

    /**
     * Labels that show each voltage's title followed by its allowed range, such as
     * title[1650,1950], filled in onActivityCreated.
     */
    private TextView mVDDIVoltageTv;
    private TextView mVDDRVoltageTv;
    private TextView mDriveVoltageTv;

    /**
     * Numeric inputs read only by updateAgingSetting; onResume overwrites whatever is in them with
     * the stored values.
     */
    private EditText mVDDIVoltageEt;
    private EditText mVDDRVoltageEt;
    private EditText mDriveVoltageEt;
    private EditText mDisplayTestSwitchDelayEt;
    private EditText mVDDXVoltageCycleTimesEt;
    private EditText mFrequencyTestSwitchDelayEt;
    private EditText mFrequencyTestCycleTimesEt;

    /**
     * Accepted input ranges, inclusive, in the same units as the text fields, so VDDI and VDDR are
     * already divided by VOLTAGE_BASE. They default to 0, so if the loaded list has no entry for
     * an id, only 0 passes the check in updateAgingSetting.
     */
    private int mMinVDDIVoltage;
    private int mMaxVDDIVoltage;
    private int mMinVDDRVoltage;
    private int mMaxVDDRVoltage;
    private int mMinDriveVoltage;
    private int mMaxDriveVoltage;

    /**
     * Builds the fragment with no arguments; the item it edits comes from the inherited
     * mAgingItemSetting.
     */
    public static LcdAgingSwitchFragment newInstance() {
        Log.i(TAG, "LcdAgingSettingFragment newInstance");
        return new LcdAgingSwitchFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the layout and caches each view for the later lifecycle methods, which
        // dereference these fields without null checks.
        View view = inflater.inflate(R.layout.fragment_lcd_aging_switch_setting, container, false);

        mVDDIVoltageSwitch = (Switch) view.findViewById(R.id.lcd_vddi_voltage_switch);
        mVDDRVoltageSwitch = (Switch) view.findViewById(R.id.lcd_vddr_voltage_switch);
        mDriveVoltageSwitch = (Switch) view.findViewById(R.id.lcd_drive_voltage_switch);
        mDisplayModeSwitch = (Switch) view.findViewById(R.id.lcd_display_mode_switch);
        mHighDisplayModeSwitch = (Switch) view.findViewById(R.id.high_brightness_switch);
        mNormalDisplayModeSwitch = (Switch) view.findViewById(R.id.normal_brightness_switch);
        mLowDisplayModeSwitch = (Switch) view.findViewById(R.id.low_brightness_switch);
        mFrequencyModeSwitch = (Switch) view.findViewById(R.id.lcd_frequency_mode_switch);

        mVDDIVoltageTv = (TextView) view.findViewById(R.id.lcd_vddi_voltage_tv);
        mVDDRVoltageTv = (TextView) view.findViewById(R.id.lcd_vddr_voltage_tv);
        mDriveVoltageTv = (TextView) view.findViewById(R.id.lcd_drive_voltage_tv);

        mVDDIVoltageEt = (EditText) view.findViewById(R.id.lcd_vddi_voltage_et);
        mVDDRVoltageEt = (EditText) view.findViewById(R.id.lcd_vddr_voltage_et);
        mDriveVoltageEt = (EditText) view.findViewById(R.id.lcd_drive_voltage_et);
        mDisplayTestSwitchDelayEt = (EditText) view.findViewById(R.id.lcd_display_test_switch_delay_et);
        mVDDXVoltageCycleTimesEt = (EditText) view.findViewById(R.id.lcd_vddx_voltage_cycle_times_et);
        mFrequencyTestSwitchDelayEt = (EditText) view.findViewById(R.id.lcd_frequency_mode_two_switch_delay_et);
        mFrequencyTestCycleTimesEt = (EditText) view.findViewById(R.id.lcd_frequency_mode_two_cycle_times_et);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each listener passes the new state straight to LcdAgingSetting for the current item.
        // They are attached before onResume restores the switches, so those setChecked calls also
        // run them.
        mVDDIVoltageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LcdAgingSetting.getInstance().updateLcdVDDIVoltageSwitch(
                        mAgingItemSetting, isChecked);
            }
        });

        mVDDRVoltageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LcdAgingSetting.getInstance().updateLcdVDDRVoltageSwitch(
                        mAgingItemSetting, isChecked);
            }
        });

        mDriveVoltageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LcdAgingSetting.getInstance().updateLcdDriveVoltageSwitch(
                        mAgingItemSetting, isChecked);
            }
        });

        mDisplayModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LcdAgingSetting.getInstance().updateLcdDisplayModeSwitch(mAgingItemSetting, isChecked);
            }
        });

        mHighDisplayModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LcdAgingSetting.getInstance().updateHighLightDisplayModeSwitch(mAgingItemSetting, isChecked);
            }
        });

        mNormalDisplayModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LcdAgingSetting.getInstance().updateNormalLightDisplayModeSwitch(mAgingItemSetting, isChecked);
            }
        });

        mLowDisplayModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LcdAgingSetting.getInstance().updateLowLightDisplayModeSwitch(mAgingItemSetting, isChecked);
            }
        });

        mFrequencyModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LcdAgingSetting.getInstance().updateLcdFrequencyModeSwitch(mAgingItemSetting, isChecked);
            }
        });

        // Ranges come from LCDAgingUtils each time the activity is created. An id other than 0, 1
        // or 2 is ignored, and a later entry with the same id overwrites an earlier one.
        List<LcdVoltage> lcdVoltageList = LCDAgingUtils.loadLcdVoltage();
        // voltage ids: 0 = VDDI, 1 = VDDR, 2 = drive
        for (LcdVoltage voltage : lcdVoltageList) {
            if (voltage.getVoltageId() == 0) {
                // Integer division truncates: a minimum of 16505000 becomes 1650, so the bounds
                // checked in updateAgingSetting are the truncated values.
                mMinVDDIVoltage = voltage.getMinVoltage() / VOLTAGE_BASE;
                mMaxVDDIVoltage = voltage.getMaxVoltage() / VOLTAGE_BASE;
                mVDDIVoltageTv.setText(String.format(Locale.US, "%s[%d,%d]", getString(R.string.lcd_vddi_voltage_title),
                        mMinVDDIVoltage, mMaxVDDIVoltage));
            } else if (voltage.getVoltageId() == 1) {
                mMinVDDRVoltage = voltage.getMinVoltage() / VOLTAGE_BASE;
                mMaxVDDRVoltage = voltage.getMaxVoltage() / VOLTAGE_BASE;
                mVDDRVoltageTv.setText(String.format(Locale.US, "%s[%d,%d]", getString(R.string.lcd_vddr_voltage_title),
                        mMinVDDRVoltage, mMaxVDDRVoltage));
            } else if (voltage.getVoltageId() == 2) {
                // Drive limits are kept unscaled, matching the drive field, which shows and
                // accepts the raw stored value.
                mMinDriveVoltage = voltage.getMinVoltage();
                mMaxDriveVoltage = voltage.getMaxVoltage();
                mDriveVoltageTv.setText(String.format(Locale.US, "%s[%d,%d]", getString(R.string.lcd_drive_voltage_title),
                        mMinDriveVoltage, mMaxDriveVoltage));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // setChecked runs the listeners attached in onActivityCreated when the state changes, so
        // restoring a switch writes the same stored value back to LcdAgingSetting.
        mVDDIVoltageSwitch.setChecked(LcdAgingSetting.getInstance().getLcdVDDIVoltageSwitch(mAgingItemSetting));
        mVDDRVoltageSwitch.setChecked(LcdAgingSetting.getInstance().getLcdVDDRVoltageSwitch(mAgingItemSetting));
        mDriveVoltageSwitch.setChecked(LcdAgingSetting.getInstance().getLcdDriveVoltageSwitch(mAgingItemSetting));
        mDisplayModeSwitch.setChecked(LcdAgingSetting.getInstance().getLcdDisplayModeSwitch(mAgingItemSetting));
        mHighDisplayModeSwitch.setChecked(LcdAgingSetting.getInstance().getLcdHighLightDisplayModeSwitch(mAgingItemSetting));
        mNormalDisplayModeSwitch.setChecked(LcdAgingSetting.getInstance().getLcdNormallightDisplayModeSwitch(mAgingItemSetting));
        mLowDisplayModeSwitch.setChecked(LcdAgingSetting.getInstance().getLcdLowLightDisplayModeSwitch(mAgingItemSetting));
        mFrequencyModeSwitch.setChecked(LcdAgingSetting.getInstance().getLcdFrequencyModeSwitch(mAgingItemSetting));

        // Stored VDDI and VDDR voltages are shown divided by VOLTAGE_BASE, while drive voltage,
        // delays and cycle counts are shown unscaled.
        mVDDIVoltageEt.setText(String.format(Locale.US, "%d", LcdAgingSetting.getInstance().getLcdVDDIVoltage(mAgingItemSetting) / VOLTAGE_BASE));
        mVDDRVoltageEt.setText(String.format(Locale.US, "%d", LcdAgingSetting.getInstance().getLcdVDDRVoltage(mAgingItemSetting) / VOLTAGE_BASE));
        mDriveVoltageEt.setText(String.format(Locale.US, "%d", LcdAgingSetting.getInstance().getLcdDriveVoltage(mAgingItemSetting)));
        mDisplayTestSwitchDelayEt.setText(String.format(Locale.US, "%d", LcdAgingSetting.getInstance().getLcdDisplayTestSwitchDelay(mAgingItemSetting)));
        mVDDXVoltageCycleTimesEt.setText(String.format(Locale.US, "%d", LcdAgingSetting.getInstance().getLcdVDDXVoltageSwitchCycleTimes(mAgingItemSetting)));
        mFrequencyTestSwitchDelayEt.setText(String.format(Locale.US, "%d", LcdAgingSetting.getInstance().getLcdFrequencySwitchDelay(mAgingItemSetting)));
        mFrequencyTestCycleTimesEt.setText(String.format(Locale.US, "%d", LcdAgingSetting.getInstance().getLcdFrequencyModeTwoCycleTimes(mAgingItemSetting)));
    }

    @Override
    public void updateAgingSetting() {
        // One try block covers every field in order. The first field that fails to parse ends the
        // method; empty text, for example, gives a NumberFormatException. Fields before it are
        // already saved, and fields after it keep their stored values.
        try {
            String vddi = mVDDIVoltageEt.getText().toString();
            Log.i(TAG, "vddi = " + vddi);
            int vddiValue = Integer.parseInt(vddi);
            // A value outside the inclusive range is dropped without notice and the stored voltage
            // stays. With a range of [1650,1950], for example, 1700 is saved as 17000000 while
            // 2000 is ignored.
            if (vddiValue >= mMinVDDIVoltage && vddiValue <= mMaxVDDIVoltage) {
                LcdAgingSetting.getInstance().updateLcdVDDIVoltage(mAgingItemSetting, vddiValue * VOLTAGE_BASE);
            }

            String vddr = mVDDRVoltageEt.getText().toString();
            Log.i(TAG, "vddr = " + vddr);
            int vddrValue = Integer.parseInt(vddr);
            if (vddrValue >= mMinVDDRVoltage && vddrValue <= mMaxVDDRVoltage) {
                LcdAgingSetting.getInstance().updateLcdVDDRVoltage(mAgingItemSetting, vddrValue * VOLTAGE_BASE);
            }

            String drive = mDriveVoltageEt.getText().toString();
            Log.i(TAG, "drive = " + drive);
            int driveValue = Integer.parseInt(drive);
            // Drive input is compared and saved unscaled, so the typed number is stored exactly.
            if (driveValue >= mMinDriveVoltage && driveValue <= mMaxDriveVoltage) {
                LcdAgingSetting.getInstance().updateLcdDriveVoltage(mAgingItemSetting, driveValue);
            }

            String vddxCycleTimes = mVDDXVoltageCycleTimesEt.getText().toString();
            Log.i(TAG, "vddxCycleTimes = " + vddxCycleTimes);
            int vddxCycleTimesValue = Integer.parseInt(vddxCycleTimes);
            // Cycle counts and delays have no upper bound but are raised to at least 1, so 0 or -5
            // is saved as 1.
            LcdAgingSetting.getInstance().updateLcdVDDXVoltageSwitchCycleTimes(mAgingItemSetting, Math.max(1, vddxCycleTimesValue));

            String displayTestSwitchDelay = mDisplayTestSwitchDelayEt.getText().toString();
            Log.i(TAG, "displayTestSwitchDelay = " + displayTestSwitchDelay);
            int displayTestSwitchDelayValue = Integer.parseInt(displayTestSwitchDelay);
            LcdAgingSetting.getInstance().updateLcdDisplayTestDelay(mAgingItemSetting, Math.max(1, displayTestSwitchDelayValue));

            String frequencyCycleTimes = mFrequencyTestCycleTimesEt.getText().toString();
            Log.i(TAG, "frequencyCycleTimes = " + frequencyCycleTimes);
            int frequencyCycleTimesValue = Integer.parseInt(frequencyCycleTimes);
            LcdAgingSetting.getInstance().updateLcdFrequencyModeTwoCycleTimes(mAgingItemSetting, Math.max(1, frequencyCycleTimesValue));

            String frequencyDelay = mFrequencyTestSwitchDelayEt.getText().toString();
            Log.i(TAG, "frequencyDelay = " + frequencyDelay);
            int frequencyDelayValue = Integer.parseInt(frequencyDelay);
            LcdAgingSetting.getInstance().updateLcdFrequencySwitchDelay(mAgingItemSetting, Math.max(1, frequencyDelayValue));
        } catch (Exception e) {
            // Logs and swallows the failure; nothing is rethrown and the screen shows no error.
            Log.i(TAG, e.getMessage());
        }
    }
}
