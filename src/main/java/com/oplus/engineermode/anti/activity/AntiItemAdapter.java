/*
 * Adapts a list of AntiItem objects to ListView rows, each with an enable checkbox, a title and an
 * edit button. Checkbox changes and edit-button clicks are reported by row position to listeners
 * supplied through the two setters. Those listeners are read when each event fires, so they may be
 * set after the adapter is attached.
 */
package com.oplus.engineermode.anti.activity;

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
import com.oplus.engineermode.aging.setting.activity.OnItemCheckedChangeListener;
import com.oplus.engineermode.aging.setting.activity.OnItemClickListener;
import com.oplus.engineermode.anti.antiset.AntiItem;

import java.util.List;

public class AntiItemAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private List<AntiItem> mAntiItems;
    private OnItemClickListener mOnItemClickListener;
    private OnItemCheckedChangeListener mOnItemCheckedChangeListener;

    public AntiItemAdapter(Context context, List<AntiItem> antiItems) {
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Keeps the caller's list reference, so later changes to that list appear after the views
        // refresh.
        mAntiItems = antiItems;
    }

    @Override
    public int getCount() {
        return mAntiItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mAntiItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so each row gets fresh
        // listeners bound to its own position.
        View view = mLayoutInflater.inflate(R.layout.anti_settings_item, null);
        CheckBox checkBox = view.findViewById(R.id.item_checkbox);
        TextView textView = view.findViewById(R.id.item_title);
        Button settingButton = view.findViewById(R.id.item_settings_button);
        AntiItem item = (AntiItem) getItem(position);
        String itemSummary = item.getItemSummary();

        // The checked state is set before the listener is attached, so the initial state does not
        // fire a callback.
        checkBox.setChecked(item.isItemEnable());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mOnItemCheckedChangeListener != null) {
                    mOnItemCheckedChangeListener.onCheckedChanged(position, isChecked);
                }
            }
        });

        // The summary is shown when it is non-empty; a null or empty summary falls back to the
        // item name.
        if (!TextUtils.isEmpty(itemSummary)) {
            textView.setText(itemSummary);
        } else {
            textView.setText(item.getItemName());
        }

        if (item.isHideSetting()) {
            // INVISIBLE, unlike GONE, keeps the button's space, so titles stay aligned across
            // rows.
            settingButton.setVisibility(View.INVISIBLE);
        } else {
            settingButton.setBackgroundResource(android.R.drawable.ic_menu_edit);

            settingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onClick(position);
                    }
                }
            });
        }

        return view;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemCheckListener(OnItemCheckedChangeListener onItemCheckListener) {
        mOnItemCheckedChangeListener = onItemCheckListener;
    }
}
