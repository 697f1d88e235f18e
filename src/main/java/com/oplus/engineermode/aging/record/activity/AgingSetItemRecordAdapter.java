/*
 * Binds aging-set item records to rows showing the record's summary text as the title, its aging
 * state in white for PASS or SKIP and red otherwise, and a duration line. For each row it asks
 * AgingSetItemSetting for the foreground and background aging items of the record's setting. Each
 * non-empty list goes to a nested AgingItemStateAdapter inside the row, and that nested ListView
 * is resized to the summed height of its rows. The adapter keeps the caller's list by reference,
 * so the caller edits that list and then notifies the adapter.
 */
package com.oplus.engineermode.aging.record.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.agingset.AgingItem;
import com.oplus.engineermode.aging.constant.AgingState;
import com.oplus.engineermode.aging.record.AgingSetItemRecord;
import com.oplus.engineermode.aging.setting.AgingSetItemSetting;
import com.oplus.engineermode.aging.utils.TimeStampUtils;
import com.oplus.engineermode.utils.Log;

import java.util.List;
import java.util.Locale;

public class AgingSetItemRecordAdapter extends BaseAdapter {
    private static final String TAG = "AgingSetItemRecordAdapter";

    private Context mContext;
    /**
     * Not copied: getCount and getItem read this list directly, so changes by the owner show after
     * notifyDataSetChanged.
     */
    private List<AgingSetItemRecord> mAgingSetItemRecordList;

    public AgingSetItemRecordAdapter(Context context, List<AgingSetItemRecord> agingSetItemRecordList) {
        mContext = context;
        mAgingSetItemRecordList = agingSetItemRecordList;
    }

    /**
     * Sets the list's layout height to fit all its rows so the nested list takes its full height
     * inside the outer row. It inflates each row through the adapter, measures it, and adds one
     * divider between each pair of rows. For example, three rows of 40px with a 2px divider give
     * 120 + 2 * 2 = 124px.
     */
    private static void setListViewHeightBasedOnChildren(ListView listView) {
        if (listView == null) {
            return;
        }
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Passing a null convertView makes the adapter build a fresh row for each index.
            // measure(0, 0) uses UNSPECIFIED specs, so each row reports its natural height.
            View childItem = adapter.getView(i, null, listView);
            if (childItem != null) {
                childItem.measure(0, 0);
                totalHeight += childItem.getMeasuredHeight();
            }
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    @Override
    public int getCount() {
        return mAgingSetItemRecordList.size();
    }

    @Override
    public AgingSetItemRecord getItem(int position) {
        return mAgingSetItemRecordList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        View rootView;

        // A new row is inflated only when nothing is recycled. The holder is stored as the tag so
        // a recycled row reuses its view lookups instead of searching again.
        if (convertView == null) {
            rootView = LayoutInflater.from(mContext).inflate(R.layout.aging_set_item_record, null);
            viewHolder.mItemTitleTv = (TextView) rootView.findViewById(R.id.aging_set_item_title);
            viewHolder.mItemSummaryTv = (TextView) rootView.findViewById(R.id.aging_set_item_summary);
            viewHolder.mItemStateTv = (TextView) rootView.findViewById(R.id.aging_set_item_state);
            viewHolder.mFGItemModule = (LinearLayout) rootView.findViewById(R.id.aging_set_item_fg_module);
            viewHolder.mBGItemModule = (LinearLayout) rootView.findViewById(R.id.aging_set_item_bg_module);
            viewHolder.mFGItemListView = (ListView) rootView.findViewById(R.id.fg_aging_item_record_lv);
            viewHolder.mBGItemListView = (ListView) rootView.findViewById(R.id.bg_aging_item_record_lv);
            rootView.setTag(viewHolder);
        } else {
            rootView = convertView;
            viewHolder = (ViewHolder) rootView.getTag();
        }

        AgingSetItemRecord agingSetItemRecord = getItem(position);
        Log.i(TAG, agingSetItemRecord.toString());

        // A null summary is shown as an empty title rather than the text "null".
        String itemName = agingSetItemRecord.getItemSummary();
        if (itemName == null) {
            itemName = "";
        }
        viewHolder.mItemTitleTv.setText(itemName);

        AgingState itemAgingState = agingSetItemRecord.getAgingState();
        viewHolder.mItemStateTv.setText(itemAgingState.name());
        // Only PASS and SKIP count as good and get white text; every other state, including ones
        // added later, is drawn in red.
        if (AgingState.PASS == itemAgingState || AgingState.SKIP == itemAgingState) {
            viewHolder.mItemStateTv.setTextColor(Color.WHITE);
        } else {
            viewHolder.mItemStateTv.setTextColor(Color.RED);
        }

        // Shows the duration title resource, a space, then the formatted duration from
        // TimeStampUtils. Locale.US fixes the format rules regardless of the device locale.
        viewHolder.mItemSummaryTv.setText(String.format(Locale.US, "%s %s",
                mContext.getResources().getString(R.string.aging_set_duration_title),
                TimeStampUtils.getFormatDuration(agingSetItemRecord.getAgingSetItemDuration())));

        // A new nested adapter is built on every bind, because a recycled row may still hold the
        // previous record's items.
        List<AgingItem> fgAgingItems = AgingSetItemSetting.getInstance()
                .getForegroundAgingItems(agingSetItemRecord.getItemSetting());
        // GONE hides the foreground section and frees its space when the setting has no foreground
        // items.
        if (fgAgingItems.isEmpty()) {
            viewHolder.mFGItemModule.setVisibility(View.GONE);
        } else {
            viewHolder.mFGItemModule.setVisibility(View.VISIBLE);
            AgingItemStateAdapter fgAgingItemStateAdapter = new AgingItemStateAdapter(mContext, fgAgingItems);
            viewHolder.mFGItemListView.setAdapter(fgAgingItemStateAdapter);
            setListViewHeightBasedOnChildren(viewHolder.mFGItemListView);
        }

        List<AgingItem> bgAgingItems = AgingSetItemSetting.getInstance()
                .getBackgroundAgingItems(agingSetItemRecord.getItemSetting());
        if (bgAgingItems.isEmpty()) {
            viewHolder.mBGItemModule.setVisibility(View.GONE);
        } else {
            viewHolder.mBGItemModule.setVisibility(View.VISIBLE);
            AgingItemStateAdapter bgAgingItemStateAdapter = new AgingItemStateAdapter(mContext, bgAgingItems);
            viewHolder.mBGItemListView.setAdapter(bgAgingItemStateAdapter);
            setListViewHeightBasedOnChildren(viewHolder.mBGItemListView);
        }

        return rootView;
    }

    private static class ViewHolder {
        TextView mItemTitleTv;
        TextView mItemSummaryTv;
        TextView mItemStateTv;
        LinearLayout mFGItemModule;
        LinearLayout mBGItemModule;
        ListView mFGItemListView;
        ListView mBGItemListView;
    }

    /**
     * Lists the aging items of one foreground or background group, one row per item, showing each
     * item's localized name.
     */
    private static class AgingItemStateAdapter extends BaseAdapter {
        private Context mContext;
        private List<AgingItem> mAgingItemList;

        public AgingItemStateAdapter(Context context, List<AgingItem> agingItemList) {
            mContext = context;
            mAgingItemList = agingItemList;
        }

        @Override
        public int getCount() {
            return mAgingItemList.size();
        }

        @Override
        public AgingItem getItem(int position) {
            return mAgingItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.i(TAG, "getView position = " + position);
            AgingItemViewHolder viewHolder = new AgingItemViewHolder();
            View rootView;

            if (convertView == null) {
                // Inflated without a parent. The holder is kept as the tag so a recycled row skips
                // findViewById.
                rootView = LayoutInflater.from(mContext).inflate(R.layout.general_aging_item_record, null);
                viewHolder.mTitleTv = (TextView) rootView.findViewById(R.id.aging_item_title);
                rootView.setTag(viewHolder);
            } else {
                rootView = convertView;
                viewHolder = (AgingItemViewHolder) rootView.getTag();
            }

            AgingItem agingItem = getItem(position);
            viewHolder.mTitleTv.setText(agingItem.getAgingItemLocalizedName(mContext));


            return rootView;
        }
    }

    private static class AgingItemViewHolder {
        TextView mTitleTv;
    }

}
