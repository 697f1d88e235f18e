/*
 * Settings page that lists every sensor as a multiple-choice row and saves the checks back into
 * the item's setting. onResume rebuilds the rows from mAntiItemSetting each time the page shows,
 * so the checks match the stored flags. getResultData writes each row's check back through
 * SensorAntiSetting before the base class builds the result. It reads mSensorItems and the list
 * view, so it needs onResume to have run first.
 */
package com.oplus.engineermode.anti.anticase.sensor;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.anti.activity.AntiItemSettingFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings page of the sensor item: the phone's sensors, each checked when the item tests it; the
 * checks are written into mAntiItemSetting when the result is collected.
 */
public class SensorAntiSettingFragment extends AntiItemSettingFragment {
    private ListView mSensorListView;
    private List<SensorAntiSettingItem> mSensorItems;

    public static SensorAntiSettingFragment newInstance(String antiItemSetting, int position) {
        SensorAntiSettingFragment fragment = new SensorAntiSettingFragment();
        Bundle bundle = getFragmentArguments(antiItemSetting, position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getAntiItemName() {
        return SensorAntiSetting.getInstance().getAntiItemName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.anti_setting_sensor, container, false);
        mSensorListView = v.findViewById(R.id.anti_sensor_list_view);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Row i of the list is the sensor at index i of mSensorItems; the checks below and
        // getResultData map index to sensor on that basis.
        mSensorItems = SensorAntiSetting.getInstance().getAllSensorAnitItems(mAntiItemSetting);
        List<String> names = new ArrayList<>();
        for (SensorAntiSettingItem item : mSensorItems) {
            names.add(item.getmSensorName());
        }
        mSensorListView.setAdapter(new ArrayAdapter<>(mContext,
                android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < mSensorItems.size(); i++) {
            mSensorListView.setItemChecked(i, mSensorItems.get(i).ismHasSelect());
        }
    }

    @Override
    public Intent getResultData() {
        // Every sensor is written, checked or not. Unchecking a row stores false, and checking it
        // again stores true.
        for (int i = 0; i < mSensorItems.size(); i++) {
            SensorAntiSetting.getInstance().updateSensorSelected(mAntiItemSetting,
                    mSensorItems.get(i).getmSensorName(), mSensorListView.isItemChecked(i));
        }
        return super.getResultData();
    }
}
