/*
 * Turns the caller's list of LcdDisplayScheduleItem into rows with a title and a switch. Each
 * switch change is forwarded to the registered OnItemCheckedChangeListener together with the row's
 * position. The adapter keeps a reference to the caller's list, so changes the caller makes show
 * up after notifyDataSetChanged.
 */
package com.oplus.engineermode.aging.setting.activity.lcd;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.oplus.engineermode.R;

import java.util.List;

public class LcdDisplayScheduleItemAdapter extends BaseAdapter {
    private static final String TAG = "LcdDisplayScheduleItemAdapter";
    private LayoutInflater mLayoutInflater;
    private List<LcdDisplayScheduleItem> mItemList;
    private OnItemCheckedChangeListener mOnItemCheckedChangeListener;

    /**
     * Keeps the caller's list object itself, so the fragment's clear and refill in onResume reach
     * this adapter.
     */
    public LcdDisplayScheduleItemAdapter(Context context, List<LcdDisplayScheduleItem> list) {
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        synchronized (this) {
            mItemList = list;
        }
    }

    @Override
    public synchronized int getCount() {
        return mItemList.size();
    }

    @Override
    public synchronized Object getItem(int position) {
        return mItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows are told apart by position only.
        return 0;
    }

    public void setOnItemCheckedChangeListener(OnItemCheckedChangeListener onItemCheckedChangeListener) {
        this.mOnItemCheckedChangeListener = onItemCheckedChangeListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call and convertView is never reused, so each listener
        // below is attached to a fresh switch.
        View view = mLayoutInflater.inflate(R.layout.lcd_display_schedule_item, null);

        TextView titleTv = (TextView) view.findViewById(R.id.item_title);
        Switch itemSwitch = (Switch) view.findViewById(R.id.item_switch);

        LcdDisplayScheduleItem item = (LcdDisplayScheduleItem) getItem(position);
        titleTv.setText(item.getTitle());
        // The checked state is set before the listener is attached, so filling the row does not
        // report a change.
        itemSwitch.setChecked(item.isSwitch());
        itemSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A change made while no listener is registered is dropped.
                if (mOnItemCheckedChangeListener != null) {
                    mOnItemCheckedChangeListener.onCheckedChanged(position, isChecked);
                }
            }
        });

        return view;
    }
}
