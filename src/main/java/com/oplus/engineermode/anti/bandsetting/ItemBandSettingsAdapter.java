/*
 * Shows one row per item name and reports a tap on a row to the listener by that row's position.
 */
package com.oplus.engineermode.anti.bandsetting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.setting.activity.OnItemClickListener;

import java.util.List;

public class ItemBandSettingsAdapter extends BaseAdapter {
    private List<String> mItemNames;
    private LayoutInflater mLayoutInflater;
    private OnItemClickListener mOnItemClickListener;

    public ItemBandSettingsAdapter(Context context, List<String> list) {
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItemNames = list;
    }

    @Override
    public int getCount() {
        return mItemNames.size();
    }

    @Override
    public Object getItem(int position) {
        return mItemNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row has id 0, so callers identify rows by position only.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, and convertView is not reused.
        View view = mLayoutInflater.inflate(R.layout.anti_band_select_item, null);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.band_select_item);
        TextView textView = (TextView) view.findViewById(R.id.select_item_name);
        textView.setText(mItemNames.get(position));
        // The listener field is read when the row is tapped, not when it is built. So a listener
        // set after getView still receives taps.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(position);
                }
            }
        });
        return view;
    }

    public void setOnItemClickListener(OnItemClickListener onSceneItemClickListener) {
        this.mOnItemClickListener = onSceneItemClickListener;
    }
}
