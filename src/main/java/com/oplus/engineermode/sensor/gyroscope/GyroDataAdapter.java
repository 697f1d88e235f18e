/*
 * Feeds a list of gyroscope readings to a list view, one row per entry, each row showing the
 * entry's count and its x, y and z values in four text views. The list is kept as the reference
 * passed to the constructor, and every row is read from it by position.
 */
package com.oplus.engineermode.sensor.gyroscope;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oplus.engineermode.R;

import java.util.List;

public class GyroDataAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private List<GyroDispalyData.Data> mList;

    public GyroDataAdapter(Context context, List<GyroDispalyData.Data> list) {
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the view shows nothing instead of failing on the missing
        // list.
        return (mList != null) ? (mList.size()) : 0;
    }

    @Override
    public Object getItem(int i) {
        return (mList != null) ? (mList.get(i)) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (mLayoutInflater != null && mList != null) {
            // A fresh row is inflated on every call, and the view passed in for reuse is not used.
            View itemView = mLayoutInflater.inflate(R.layout.gyro_data_item, null);
            GyroDispalyData.Data data = mList.get(i);

            TextView count = (TextView) itemView.findViewById(R.id.text);
            TextView x = (TextView) itemView.findViewById(R.id.text1);
            TextView y = (TextView) itemView.findViewById(R.id.text2);
            TextView z = (TextView) itemView.findViewById(R.id.text3);

            count.setText(data.count);
            x.setText(data.x);
            y.setText(data.y);
            z.setText(data.z);

            return itemView;
        }
        // Reached only when the inflater or the list is null.
        return null;
    }
}
