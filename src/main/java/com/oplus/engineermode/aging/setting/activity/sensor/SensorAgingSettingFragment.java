/*
 * Shows the sensor aging items as a list of toggle rows and writes each toggle back into the
 * current aging setting. The list and adapter are built once in onActivityCreated. Then onResume
 * refills that same list from SensorAgingSetting for mAgingItemSetting, so the list must exist
 * before onResume runs. Two listeners receive row positions from the adapter and update the
 * matching SensorAgingItem. They pass the change to SensorAgingSetting only when the value
 * actually changes.
 */
package com.oplus.engineermode.aging.setting.activity.sensor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.setting.SensorAgingSetting;
import com.oplus.engineermode.aging.setting.activity.AgingItemSettingFragment;
import com.oplus.engineermode.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SensorAgingSettingFragment extends AgingItemSettingFragment {
    private static final String TAG = "SensorAgingSettingFragment";

    private ListView mSensorAgingItemListView;
    private List<SensorAgingItem> mSensorAgingItemList;

    @Override
    protected String getAgingItemName() {
        return SensorAgingSetting.getInstance().getAgingItemName();
    }

    public static SensorAgingSettingFragment newInstance(String module, int index) {
        Log.i(TAG, "SensorAgingSettingFragment newInstance position = " + index);
        SensorAgingSettingFragment fragment = new SensorAgingSettingFragment();
        fragment.setArguments(getFragmentArguments(module, index));
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sensor_aging_setting, container, false);
        mSensorAgingItemListView = (ListView) view.findViewById(R.id.sensor_aging_item_list_view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This list instance is shared with the adapter; later refreshes clear and refill it in
        // place, since assigning a new list would leave the adapter showing the old one.
        mSensorAgingItemList = new ArrayList<>();
        SensorAgingItemAdapter sensorAgingItemAdapter = new SensorAgingItemAdapter(mContext, mSensorAgingItemList);
        // The listener fields are set by field initializers during construction, so they are
        // non-null here even though they are declared later in the class.
        sensorAgingItemAdapter.setOnItemSwitchChangeListener(mOnItemSwitchChangeListener);
        sensorAgingItemAdapter.setOnSwitchDelayChangeListener(mOnSwitchDelaySwitchChangeListener);
        mSensorAgingItemListView.setAdapter(sensorAgingItemAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a setting the list keeps its previous contents, which on the first resume means
        // empty, and no rows are shown.
        if (mAgingItemSetting != null) {
            mSensorAgingItemList.clear();
            mSensorAgingItemList.addAll(SensorAgingSetting.getInstance().getAllSensorAgingItems(mAgingItemSetting));
            Log.i(TAG, "mSensorAgingItemList.size()=" + mSensorAgingItemList.size());
            Log.i(TAG, Arrays.toString(mSensorAgingItemList.toArray()));
            ((BaseAdapter) mSensorAgingItemListView.getAdapter()).notifyDataSetChanged();
            mSensorAgingItemListView.invalidate();
        }
    }

    private OnItemCheckedChangeListener mOnItemSwitchChangeListener = new OnItemCheckedChangeListener() {
        @Override
        public void onCheckedChanged(int position, boolean checked) {
            Log.i(TAG, "enable onCheckedChanged position=" + position + ", checked=" + checked);
            SensorAgingItem sensorAgingItem = mSensorAgingItemList.get(position);
            // The comparison turns rebinding calls into no-ops: when getView sets a switch to the
            // item's stored value, checked equals that value and nothing is written. A user toggle
            // from false to true passes and updates both the item and the setting.
            if (sensorAgingItem.isItemEnable() != checked) {
                sensorAgingItem.setItemEnable(checked);
                SensorAgingSetting.getInstance().updateSensorAgingSwitch(mAgingItemSetting,
                        sensorAgingItem.getItemName(), checked);
            }
        }
    };

    private OnItemCheckedChangeListener mOnSwitchDelaySwitchChangeListener = new OnItemCheckedChangeListener() {
        @Override
        public void onCheckedChanged(int position, boolean checked) {
            Log.i(TAG, "switchEnable onCheckedChanged position=" + position + ", checked=" + checked);
            SensorAgingItem sensorAgingItem = mSensorAgingItemList.get(position);
            // Same guard as the enable switch, applied to the sensor-delay flag and
            // updateNeedSwitchSensorDelay.
            if (sensorAgingItem.isNeedSwitchSensorDelay() != checked) {
                sensorAgingItem.setNeedSwitchSensorDelay(checked);
                SensorAgingSetting.getInstance().updateNeedSwitchSensorDelay(mAgingItemSetting,
                        sensorAgingItem.getItemName(), checked);
            }
        }
    };
}
