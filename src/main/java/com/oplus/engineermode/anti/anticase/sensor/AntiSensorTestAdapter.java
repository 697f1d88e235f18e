/*
 * Builds the rows of the sensor anti test list from the list of AntiSensor objects it is given.
 * Each row shows the item name and sensor name on its first line and the result on its second,
 * with the result aligned by its control mode. The adapter keeps the caller's list itself, not a
 * copy, so later changes to the objects show once the list view redraws.
 */
package com.oplus.engineermode.anti.anticase.sensor;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the sensor anti test: each sensor's name and its result, on the side its control mode
 * names.
 */
public class AntiSensorTestAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final List<AntiSensor> mAntiSensors;

    public AntiSensorTestAdapter(Context context, List<AntiSensor> antiSensors) {
        mInflater = LayoutInflater.from(context);
        mAntiSensors = antiSensors;
    }

    @Override
    public int getCount() {
        return mAntiSensors.size();
    }

    @Override
    public Object getItem(int position) {
        return mAntiSensors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is passed in, else inflates the platform's two-line item
        // without attaching it to parent.
        View view = convertView != null ? convertView
                : mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        AntiSensor antiSensor = mAntiSensors.get(position);
        TextView name = view.findViewById(android.R.id.text1);
        TextView result = view.findViewById(android.R.id.text2);
        name.setText(antiSensor.getItemName() + " " + antiSensor.getSensorName());
        result.setText(antiSensor.getAgingResult());
        int mode = antiSensor.getControlMode();
        // Mode 0 puts the result at the start and 2 at the end; any other value, including the
        // default 1, centres it.
        result.setGravity(mode == 0 ? Gravity.START : mode == 2 ? Gravity.END : Gravity.CENTER);
        return view;
    }
}
