/*
 * Edits the hardware-check sensor aging setting: a list of per-sensor toggle rows plus text fields
 * for the per-round timeout and the cycle count, and an interrupt-mode switch. The rows share
 * SensorAgingItemAdapter with the plain sensor aging screen, and each toggle is passed to
 * SensorHwCheckAgingSetting as it happens. onResume loads the list and fills the fields from
 * mAgingItemSetting. getResultData reads the two text fields back, parses them, writes them into
 * the same setting and then returns the base class result. Typed numbers reach the setting only
 * when getResultData is called.
 */
package com.oplus.engineermode.aging.setting.activity.sensor.foreground;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.setting.AgingItemSetting;
import com.oplus.engineermode.aging.setting.SensorHwCheckAgingSetting;
import com.oplus.engineermode.aging.setting.activity.AgingItemSettingFragment;
import com.oplus.engineermode.aging.setting.activity.sensor.OnItemCheckedChangeListener;
import com.oplus.engineermode.aging.setting.activity.sensor.SensorAgingItem;
import com.oplus.engineermode.aging.setting.activity.sensor.SensorAgingItemAdapter;
import com.oplus.engineermode.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SensorHwCheckAgingSettingFragment extends AgingItemSettingFragment {
    private static final String TAG = "SensorHwCheckAgingSettingFragment";

    private ListView mSensoForegroundAgingItemListView;
    /**
     * Filled with the stored timeout on every resume, so text typed before the fragment pauses is
     * overwritten when it resumes.
     */
    private EditText mOperatorTimeOutEt;
    private EditText mCycleTimesEt;
    private List<SensorAgingItem> mSensorAgingItemList;
    private Switch mInterruptModeSwitch;

    @Override
    protected String getAgingItemName() {
        return SensorHwCheckAgingSetting.getInstance().getAgingItemName();
    }

    public static SensorHwCheckAgingSettingFragment newInstance(String module, int index) {
        Log.i(TAG, "SensorForegroundAgingSettingFragment newInstance position = " + index);
        SensorHwCheckAgingSettingFragment fragment = new SensorHwCheckAgingSettingFragment();
        fragment.setArguments(getFragmentArguments(module, index));
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sensor_hw_check_aging_setting, container, false);
        mSensoForegroundAgingItemListView = (ListView) view.findViewById(R.id.sensor_fore_aging_item_list_view);
        mOperatorTimeOutEt = (EditText) view.findViewById(R.id.senso_hw_check_timeout_et);
        mCycleTimesEt = (EditText) view.findViewById(R.id.senso_hw_check_cycletimes_et);
        mInterruptModeSwitch = (Switch) view.findViewById(R.id.sensor_interrupt_mode_switch);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // As in the plain sensor screen, the adapter keeps this exact list, so refreshes in
        // onResume must clear and refill it rather than replace it.
        mSensorAgingItemList = new ArrayList<>();
        SensorAgingItemAdapter sensorAgingItemAdapter = new SensorAgingItemAdapter(mContext, mSensorAgingItemList);
        sensorAgingItemAdapter.setOnItemSwitchChangeListener(mOnItemSwitchChangeListener);
        sensorAgingItemAdapter.setOnSwitchDelayChangeListener(mOnSwitchDelaySwitchChangeListener);
        mSensoForegroundAgingItemListView.setAdapter(sensorAgingItemAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAgingItemSetting != null) {
            mSensorAgingItemList.clear();
            mSensorAgingItemList.addAll(SensorHwCheckAgingSetting.getInstance()
                    .getAllSensorAgingItems(mAgingItemSetting));
            Log.i(TAG, "mSensorAgingItemList.size()=" + mSensorAgingItemList.size());
            Log.i(TAG, Arrays.toString(mSensorAgingItemList.toArray()));
            ((BaseAdapter) mSensoForegroundAgingItemListView.getAdapter()).notifyDataSetChanged();
            mSensoForegroundAgingItemListView.invalidate();
        }
        int operatorTimeOut = SensorHwCheckAgingSetting.getInstance().getSensorForeAgingTimeOutPerRound(
                mAgingItemSetting);
        // Locale.US fixes the digit characters so the text does not vary with the device locale; a
        // stored 30 shows as "30".
        mOperatorTimeOutEt.setText(String.format(Locale.US, "%d", operatorTimeOut));
        int cycleTimes = AgingItemSetting.getAgingItemCycleTimes(mAgingItemSetting);
        mCycleTimesEt.setText(String.format(Locale.US, "%d", cycleTimes));
        mInterruptModeSwitch.setChecked(SensorHwCheckAgingSetting.getInstance().isInterruptMode(mAgingItemSetting));
    }

    private OnItemCheckedChangeListener mOnItemSwitchChangeListener = new OnItemCheckedChangeListener() {
        @Override
        public void onCheckedChanged(int position, boolean checked) {
            Log.i(TAG, "enable onCheckedChanged position=" + position + ", checked=" + checked);
            SensorAgingItem sensorAgingItem = mSensorAgingItemList.get(position);
            // A rebind with the stored value writes nothing; only a real toggle updates the item
            // and calls updateSensorAgingSwitch.
            if (sensorAgingItem.isItemEnable() != checked) {
                sensorAgingItem.setItemEnable(checked);
                SensorHwCheckAgingSetting.getInstance().updateSensorAgingSwitch(mAgingItemSetting,
                        sensorAgingItem.getItemName(), checked);
            }
        }
    };

    private OnItemCheckedChangeListener mOnSwitchDelaySwitchChangeListener = new OnItemCheckedChangeListener() {
        @Override
        public void onCheckedChanged(int position, boolean checked) {
            Log.i(TAG, "switchEnable onCheckedChanged position=" + position + ", checked=" + checked);
            SensorAgingItem sensorAgingItem = mSensorAgingItemList.get(position);
            // The delay switch follows the same rule and calls updateNeedSwitchSensorDelay only
            // when the flag flips.
            if (sensorAgingItem.isNeedSwitchSensorDelay() != checked) {
                sensorAgingItem.setNeedSwitchSensorDelay(checked);
                SensorHwCheckAgingSetting.getInstance().updateNeedSwitchSensorDelay(mAgingItemSetting,
                        sensorAgingItem.getItemName(), checked);
            }
        }
    };

    /**
     * Get the result data.
     *
     * @return the result data.
     */
    @Override
    public Intent getResultData() {
        String timeoutContent = mOperatorTimeOutEt.getText().toString();
        Log.i(TAG, "timeoutContent = " + timeoutContent);
        // Values below 1 are raised to 1, so "0" or "-3" saves 1. Empty or non-numeric text keeps
        // the value already stored in the setting.
        int timeout = parseAtLeastOne(timeoutContent, SensorHwCheckAgingSetting.getInstance()
                .getSensorForeAgingTimeOutPerRound(mAgingItemSetting));
        // The fallback was read from the setting just before this write, so invalid text writes
        // the unchanged value back; with a stored 60 and text "abc", 60 is written again.
        SensorHwCheckAgingSetting sensorHwCheckAgingSetting = SensorHwCheckAgingSetting.getInstance();
        sensorHwCheckAgingSetting.updateSensorAgingTimeOutPerRound(mAgingItemSetting, timeout);

        String cycleTimesContent = mCycleTimesEt.getText().toString();
        Log.i(TAG, "cycleTimes = " + cycleTimesContent);
        // Same clamp and fallback as the timeout.
        int cycleTimes = parseAtLeastOne(cycleTimesContent,
                AgingItemSetting.getAgingItemCycleTimes(mAgingItemSetting));
        // Cycle times go through the static AgingItemSetting helpers rather than the
        // SensorHwCheckAgingSetting instance; with a stored 3, text "12" writes 12 and text ""
        // writes 3.
        AgingItemSetting.updateAgingItemCycleTimes(mAgingItemSetting, cycleTimes);
        // Both values are written into mAgingItemSetting before the base class builds its result.
        return super.getResultData();
    }

    /**
     * Only text that Integer.parseInt accepts counts as a number, so " 5" with a space, "1.5" or
     * "3000000000", which overflows int, all return the fallback. A fallback below 1 is returned
     * as is, because the clamp applies only to parsed values.
     */
    private static int parseAtLeastOne(String content, int fallback) {
        try {
            return Math.max(Integer.parseInt(content), 1);
        } catch (NumberFormatException e) {
            Log.i(TAG, "invalid number \"" + content + "\", keep " + fallback);
            return fallback;
        }
    }
}
