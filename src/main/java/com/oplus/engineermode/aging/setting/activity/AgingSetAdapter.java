/*
 * Adapter for a list of aging sets in which each row has a checkbox, a title and an action button;
 * check changes and button clicks go to the registered listeners by row position. The row's look
 * depends on the item: final items hide both the button and the checkbox. Reserve items show an
 * add icon and no checkbox. All others show an edit icon and a checkbox.
 */
package com.oplus.engineermode.aging.setting.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.agingset.AgingSetItem;

import java.util.List;

public class AgingSetAdapter extends BaseAdapter {
    private List<AgingSetItem> mAgingSetItems;
    private OnItemClickListener mOnItemClickListener;
    private OnItemCheckedChangeListener mOnItemCheckedChangeListener;
    private LayoutInflater mLayoutInflater;


    public AgingSetAdapter(Context context, List<AgingSetItem> agingSets) {
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The adapter keeps the caller's list itself rather than copying it, so the count and rows
        // follow later changes to that list.
        mAgingSetItems = agingSets;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemCheckListener(OnItemCheckedChangeListener listener) {
        mOnItemCheckedChangeListener = listener;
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
        // Every row reports ID 0, so rows are identified by position only.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the recycled view is ignored; with a null
        // parent, the layout's root layout parameters are not applied.
        View convertView = mLayoutInflater.inflate(R.layout.aging_set_item, null);
        CheckBox agingSetCb = convertView.findViewById(R.id.item_switch_cb);
        TextView agingSetNumTv = convertView.findViewById(R.id.item_title_tv);
        Button btn = convertView.findViewById(R.id.item_operator_btn);
        AgingSetItem agingSet = (AgingSetItem) getItem(position);

        String agingSetSummary = agingSet.getItemSummary();
        // The state is set before the listener is attached, so showing the stored value does not
        // fire a check callback.
        agingSetCb.setChecked(agingSet.isItemEnable());
        agingSetCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (mOnItemCheckedChangeListener != null) {
                    mOnItemCheckedChangeListener.onCheckedChanged(position, isChecked);
                }
            }
        });

        // The title falls back to the item name when the summary is null or empty.
        if (!TextUtils.isEmpty(agingSetSummary)) {
            agingSetNumTv.setText(agingSetSummary);
        } else {
            agingSetNumTv.setText(agingSet.getItemName());
        }

        if (agingSet.isFinalItem()) {
            btn.setVisibility(View.INVISIBLE);
        } else {
            btn.setVisibility(View.VISIBLE);
        }

        if (agingSet.isReserveItem()) {
            btn.setBackgroundResource(android.R.drawable.ic_menu_add);
        } else {
            btn.setBackgroundResource(android.R.drawable.ic_menu_edit);
        }

        // Final and reserve items cannot be switched on or off from the list.
        if (agingSet.isFinalItem() || agingSet.isReserveItem()) {
            agingSetCb.setVisibility(View.INVISIBLE);
        } else {
            agingSetCb.setVisibility(View.VISIBLE);
        }

        // Each row's listener captures its own position, which the click listener uses to index
        // the caller's list.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(position);
                }
            }
        });

        return convertView;
    }
}
