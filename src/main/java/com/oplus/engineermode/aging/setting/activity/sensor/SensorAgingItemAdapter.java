/*
 * Binds a list of SensorAgingItem objects to rows that show the item name and two switches, one
 * enabling the item and one for switching its sensor delay. The adapter reads the caller's list
 * directly, so the owner changes that list and then calls notifyDataSetChanged to refresh. Each
 * switch stores its row position as a tag. A change on a switch is forwarded with that position to
 * the OnItemCheckedChangeListener registered for that switch, or dropped if none is set.
 */
package com.oplus.engineermode.aging.setting.activity.sensor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.utils.Log;

import java.util.List;

public class SensorAgingItemAdapter extends BaseAdapter {
    private static final String TAG = "SensorAgingItemAdapter";
    private LayoutInflater mLayoutInflater;
    private List<SensorAgingItem> mSensorAgingItems;
    private OnItemCheckedChangeListener mOnItemSwitchChangeListener;
    private OnItemCheckedChangeListener mOnSwitchDelaySwitchChangeListener;

    private static class ViewHolder {
        private TextView mItemTitleTv;
        private Switch mItemSwitch;
        private Switch mItemSwitchDelaySwitch;
    }

    /**
     * The list is kept by reference, not copied, so getCount and getItem always reflect its
     * current contents.
     */
    public SensorAgingItemAdapter(Context context, List<SensorAgingItem> sensorAgingItems) {
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSensorAgingItems = sensorAgingItems;
    }

    public void setOnItemSwitchChangeListener(OnItemCheckedChangeListener onItemSwitchChangeListener) {
        mOnItemSwitchChangeListener = onItemSwitchChangeListener;
    }

    public void setOnSwitchDelayChangeListener(OnItemCheckedChangeListener onSwitchDelaySwitchChangeListener) {
        mOnSwitchDelaySwitchChangeListener = onSwitchDelaySwitchChangeListener;
    }

    @Override
    public int getCount() {
        return mSensorAgingItems.size();
    }

    @Override
    public SensorAgingItem getItem(int position) {
        return mSensorAgingItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        // Listeners are attached only when a row is first inflated; they read the position from
        // the switch tag at event time, so a recycled row reports whichever position it was last
        // bound to.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.sensor_aging_item_setting, null);
            viewHolder.mItemTitleTv = (TextView) convertView.findViewById(R.id.item_title);
            viewHolder.mItemSwitch = (Switch) convertView.findViewById(R.id.item_switch);
            viewHolder.mItemSwitchDelaySwitch = (Switch) convertView.findViewById(R.id.switch_delay_switch);
            viewHolder.mItemSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (mOnItemSwitchChangeListener != null) {
                        mOnItemSwitchChangeListener.onCheckedChanged((Integer) buttonView.getTag(), isChecked);
                    }
                }
            });
            viewHolder.mItemSwitchDelaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (mOnSwitchDelaySwitchChangeListener != null) {
                        mOnSwitchDelaySwitchChangeListener.onCheckedChanged((Integer) buttonView.getTag(), isChecked);
                    }
                }
            });
            convertView.setTag(viewHolder);
        } else {
            // The holder created above is replaced here by the one stored on the recycled view.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SensorAgingItem sensorAgingItem = getItem(position);
        Log.i(TAG, "position=" + position + ", " + sensorAgingItem.toString());
        viewHolder.mItemTitleTv.setText(sensorAgingItem.getItemName());
        // Tags are set before setChecked below because setChecked fires the change listener when
        // the state differs; the listener must see this row's position, and because the value
        // passed equals the item's stored flag, the fragment's equality check treats it as no
        // change.
        viewHolder.mItemSwitch.setTag(position);
        viewHolder.mItemSwitchDelaySwitch.setTag(position);
        viewHolder.mItemSwitch.setChecked(sensorAgingItem.isItemEnable());
        viewHolder.mItemSwitchDelaySwitch.setChecked(sensorAgingItem.isNeedSwitchSensorDelay());
        return convertView;
    }
}
