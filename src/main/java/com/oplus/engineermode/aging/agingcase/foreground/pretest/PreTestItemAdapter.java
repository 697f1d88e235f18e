/*
 * Renders pre-test rows as two-line list items. The title shows the item name, joined to the sub
 * name with a colon when one is set, and the summary shows the result code as text from
 * DeviceSelfTestBase. Rows refresh when the case calls notifyDataSetChanged after changing the
 * shared item list.
 */
package com.oplus.engineermode.aging.agingcase.foreground.pretest;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.oplus.engineermode.aging.agingcase.foreground.pretest.item.DeviceSelfTestBase;

import java.util.List;
import java.util.Locale;

public class PreTestItemAdapter extends ArrayAdapter<PreTestItem> {
    private Context mContext;
    private int mResource;

    public PreTestItemAdapter(Context context, int resource, List<PreTestItem> objects) {
        super(context, resource, objects);
        mContext = context;
        mResource = resource;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        View viewItem;
        ViewHolder viewHolder = new ViewHolder();
        // A freshly inflated row stores its holder as the view tag and a recycled row takes it
        // back, so the two text views are looked up only once per view.
        if (convertView == null) {
            viewItem = LayoutInflater.from(mContext).inflate(mResource, null);

            viewHolder.mTitleView = viewItem.findViewById(android.R.id.text1);
            viewHolder.mSummaryView = viewItem.findViewById(android.R.id.text2);
            viewItem.setTag(viewHolder);
        } else {
            viewItem = convertView;
            viewHolder = (ViewHolder) viewItem.getTag();
        }

        PreTestItem item = getItem(position);
        // Example: name Mic with sub name mic1 shows "Mic:mic1", while an empty or null sub name
        // shows just "Mic".
        if (TextUtils.isEmpty(item.getItemSubName())) {
            viewHolder.mTitleView.setText(item.getItemName());
        } else {
            viewHolder.mTitleView.setText(String.format(Locale.US, "%s:%s",
                    item.getItemName(), item.getItemSubName()));
        }
        viewHolder.mSummaryView.setText(DeviceSelfTestBase.getSelfTestResultString(item.getSelfTestResult()));
        return viewItem;
    }

    static class ViewHolder {
        public TextView mTitleView;
        public TextView mSummaryView;
    }
}
