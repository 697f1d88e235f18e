/*
 * Backs a ListView with the caller's list of BarometerDisplayData.Data rows, each shown as a count
 * and a value string. The adapter keeps the list reference, so the owner mutates that list and
 * calls notifyDataSetChanged to refresh the view.
 */
package com.oplus.engineermode.sensor.barometer.manualtest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oplus.engineermode.R;

import java.util.List;

/**
 * Display data.
 */
public class BarometerDataAdapter extends BaseAdapter {
    private List<BarometerDisplayData.Data> mList;
    private LayoutInflater mLayoutInflater;

    public BarometerDataAdapter(Context parent, List<BarometerDisplayData.Data> list) {
        this.mLayoutInflater = (LayoutInflater) parent
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mList = list;
    }

    @Override
    public int getCount() {
        // A null list reads as empty.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList != null ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when rows shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (mLayoutInflater == null || mList == null) {
            return null;
        }
        // A new row view is inflated on every call; convertView is not reused.
        convertView = mLayoutInflater.inflate(R.layout.barometer_data_item, null);
        BarometerDisplayData.Data data = mList.get(position);
        TextView count = (TextView) convertView.findViewById(R.id.conunt);
        TextView data1 = (TextView) convertView
                .findViewById(R.id.data);
        count.setText(data.count);
        data1.setText(data.data);
        return convertView;
    }
}
