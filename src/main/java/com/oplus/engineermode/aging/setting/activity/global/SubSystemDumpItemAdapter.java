/*
 * Feeds a list of SubSystemDumpItem entries to a list widget as rows holding a title and a switch.
 * Each switch toggle is forwarded to an optional listener as a position and checked-state pair.
 * The list is kept by reference and read under the adapter's lock, and the adapter never writes
 * toggles back into the items itself.
 */
package com.oplus.engineermode.aging.setting.activity.global;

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

public class SubSystemDumpItemAdapter extends BaseAdapter {
    private static final String TAG = "SubSystemDumpItemAdapter";

    private LayoutInflater mLayoutInflater;
    /**
     * Held by reference, so the caller and the adapter see the same list; count and item reads
     * synchronize on this adapter.
     */
    private List<SubSystemDumpItem> mItemList;
    private OnItemCheckedChangeListener mOnItemCheckedChangeListener;

    public SubSystemDumpItemAdapter(Context context, List<SubSystemDumpItem> itemList) {
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        synchronized (this) {
            mItemList = itemList;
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
        // Every row reports id 0, so ids cannot tell rows apart here.
        return 0;
    }

    public void setOnItemCheckedChangeListener(OnItemCheckedChangeListener listener) {
        mOnItemCheckedChangeListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call, so each returned view gets its own switch listener
        // bound to this position.
        View view = mLayoutInflater.inflate(R.layout.sub_system_dump_setting_item,null);
        TextView textView = (TextView) view.findViewById(R.id.ss_item_title);
        Switch switchButton = (Switch) view.findViewById(R.id.ss_item_switch);
        SubSystemDumpItem dumpItem = (SubSystemDumpItem) getItem(position);
        textView.setText(dumpItem.getTitle());
        switchButton.setChecked(dumpItem.isSwitch());
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener is read when the switch is toggled, so one set after rows were
                // built still gets their events; with none set, a toggle changes only the switch.
                if (mOnItemCheckedChangeListener != null) {
                    mOnItemCheckedChangeListener.onCheckedChanged(position, isChecked);
                }
            }
        });
        return view;
    }
}
