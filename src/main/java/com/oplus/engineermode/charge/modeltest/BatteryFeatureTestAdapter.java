/*
 * Binds BatteryFeatureTest.Data rows to battery_feature_item views for a ListView. Each row shows
 * name, result and detail, with the result green only for "pass". Recycled views carry a
 * ViewHolder in their tag so the three TextViews are not looked up again.
 */
package com.oplus.engineermode.charge.modeltest;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oplus.engineermode.R;

import java.util.List;

public class BatteryFeatureTestAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied; the count and row contents follow the caller's list.
     */
    private List<BatteryFeatureTest.Data> mData;
    private Context mContext;

    public BatteryFeatureTestAdapter(List<BatteryFeatureTest.Data> mData, Context context){
        this.mData = mData;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are read from mData by position, so no item object is returned here.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        ViewHolder viewHolder = new ViewHolder();
        // A layout is inflated only when no recycled view is given; otherwise its ViewHolder is
        // taken from the tag.
        if(convertView == null){
            viewHolder = new ViewHolder();
            v = LayoutInflater.from(mContext).inflate(R.layout.battery_feature_item, parent, false);
            viewHolder.name = (TextView) v.findViewById(R.id.tv);
            viewHolder.result = (TextView) v.findViewById(R.id.result);
            viewHolder.detail = (TextView) v.findViewById(R.id.result_detail);
            v.setTag(viewHolder);
        }else{
            v = convertView;
            viewHolder = (ViewHolder)convertView.getTag();
        }
        viewHolder.name.setText(mData.get(position).getName());
        viewHolder.result.setText(mData.get(position).getResult());
        // Only the exact string "pass" is green; "disable", "fail" or an unset result are red.
        viewHolder.result.setTextColor("pass".equals(mData.get(position).getResult()) ? Color.GREEN :Color.RED);
        viewHolder.detail.setText(mData.get(position).getResultDetail());
        return v;
    }

    /**
     * Caches the three TextViews of one row view, stored in that view's tag.
     */
    private final class ViewHolder{
        TextView name;
        TextView result;
        TextView detail;
    }
}
