/*
 * Binds a list of GlobalAgingRecordItem rows to a list widget, inflating one
 * global_aging_record_item layout per row. getView reuses recycled row views through a ViewHolder
 * kept in the view tag. It therefore sets the title, shows or hides the summary and colours the
 * content on every bind. The list is kept by reference as passed to the constructor.
 */
package com.oplus.engineermode.aging.record.activity.global;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.utils.Log;

import java.util.List;

public class GlobalRecordItemAdapter extends BaseAdapter {

    private static final String TAG = "GlobalRecordItemAdapter";

    private Context mContext;
    private List<GlobalAgingRecordItem> mGlobalAgingRecordItems;

    public GlobalRecordItemAdapter(Context context, List<GlobalAgingRecordItem> globalAgingRecordItems) {
        mContext = context;
        mGlobalAgingRecordItems = globalAgingRecordItems;
    }

    @Override
    public int getCount() {
        return mGlobalAgingRecordItems.size();
    }

    @Override
    public GlobalAgingRecordItem getItem(int i) {
        return mGlobalAgingRecordItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A layout is inflated only when no recycled view is offered, and it is inflated without a
        // parent.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.global_aging_record_item, null);
            viewHolder = new ViewHolder();
            viewHolder.mTitleView = (TextView) view.findViewById(R.id.title);
            viewHolder.mSummaryView = (TextView) view.findViewById(R.id.summary);
            viewHolder.mContentView = (TextView) view.findViewById(R.id.content);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        if (viewHolder != null) {
            GlobalAgingRecordItem item = getItem(i);
            // Logs every row each time it is bound.
            Log.i(TAG, item.toString());

            viewHolder.mTitleView.setText(item.getItemTitle());
            String summary = item.getItemSummary();
            // Both branches are needed because a recycled view keeps the previous row's summary
            // and visibility. A null or empty summary hides the view and collapses that line.
            if (!TextUtils.isEmpty(summary)) {
                viewHolder.mSummaryView.setText(summary);
                viewHolder.mSummaryView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mSummaryView.setVisibility(View.GONE);
            }
            // Red marks a flagged item, white any other. The colour is set every time because a
            // recycled view would otherwise keep the last row's colour.
            if (item.isNeedHighLight()) {
                viewHolder.mContentView.setTextColor(Color.RED);
            } else {
                viewHolder.mContentView.setTextColor(Color.WHITE);
            }
            viewHolder.mContentView.setText(item.getItemContent());
        }
        return view;
    }

    /**
     * Caches the three TextViews so that findViewById runs only once per inflated view.
     */
    private static class ViewHolder {
        private TextView mTitleView;
        private TextView mSummaryView;
        private TextView mContentView;
    }

}
