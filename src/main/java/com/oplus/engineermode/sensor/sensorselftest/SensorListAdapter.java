package com.oplus.engineermode.sensor.sensorselftest;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Shows each SensorStatus as a SensorListItemView. A row keeps its view once made, so a status
 * set on the view stays with its row when the list scrolls.
 */
public class SensorListAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<SensorStatus> mSensorStatusList;
    private final SensorListItemView[] mItemViews;

    public SensorListAdapter(Context context, List<SensorStatus> sensorStatusList) {
        mContext = context;
        mSensorStatusList = sensorStatusList;
        mItemViews = new SensorListItemView[sensorStatusList.size()];
    }

    @Override
    public int getCount() {
        return mSensorStatusList.size();
    }

    @Override
    public Object getItem(int position) {
        return mSensorStatusList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (mItemViews[position] == null) {
            mItemViews[position] = new SensorListItemView(mContext, mSensorStatusList.get(position));
        }
        return mItemViews[position];
    }
}
