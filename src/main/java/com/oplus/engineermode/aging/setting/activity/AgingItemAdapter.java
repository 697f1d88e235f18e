/*
 * Binds a list of AgingItem entries to rows that each show a title, an enable switch and an edit
 * button, and passes switch toggles and button taps to the two optional listeners as a row
 * position. The listener fields are read when an event fires, not when the row is built, so a
 * listener set after rows exist still receives their events. getView inflates a new row on every
 * call instead of reusing convertView, so each row's widgets are set up from scratch.
 */
package com.oplus.engineermode.aging.setting.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.agingset.AgingItem;

import java.util.List;

public class AgingItemAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private List<AgingItem> mAgingSetItems;
    private OnItemCheckedChangeListener mOnItemCheckedChangeListener;
    private OnItemClickListener mOnItemClickListener;

    public AgingItemAdapter(Context context, List<AgingItem> agingSetItems) {
        mLayoutInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mAgingSetItems = agingSetItems;
    }

    public void setOnItemCheckedChangeListener(
            OnItemCheckedChangeListener onItemCheckedChangeListener) {
        mOnItemCheckedChangeListener = onItemCheckedChangeListener;

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        return mAgingSetItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mAgingSetItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, so callers tell rows apart by position only.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = mLayoutInflater.inflate(R.layout.aging_set_aging_item, null);
        TextView textView = (TextView) view.findViewById(R.id.aging_set_item_title_tv);
        Switch switchView = (Switch) view.findViewById(R.id.aging_set_item_switch);
        Button button = (Button) view.findViewById(R.id.aging_set_item_edit_btn);


        AgingItem agingSetItem = (AgingItem) getItem(position);
        if (agingSetItem.isHideItem()) {
            // INVISIBLE keeps the button's space in the layout, so rows with and without an edit
            // button keep the same alignment.
            button.setVisibility(View.INVISIBLE);
        } else {
            button.setVisibility(View.VISIBLE);
        }

        textView.setText(agingSetItem.getItemName());
        // The checked state is set before the listener is attached, so showing the stored state
        // never fires the callback.
        switchView.setChecked(agingSetItem.isItemEnable());

        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mOnItemCheckedChangeListener != null) {
                    // position is the index into mAgingSetItems captured when this row was built,
                    // so the listener can look up the same AgingItem with getItem.
                    mOnItemCheckedChangeListener.onCheckedChanged(position, isChecked);
                }
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(position);
                }
            }
        });
        return view;
    }
}
