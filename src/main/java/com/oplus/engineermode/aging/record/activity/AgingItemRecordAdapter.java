/*
 * Renders a list of AgingItemRecord entries, each row showing the localized item name, its
 * formatted duration and its state, plus a nested ListView of that item's sub records. For every
 * bind, getView builds a new AgingItemSubStateAdapter over the item's sub-record list and then
 * sets the nested list's height to the summed height of its children. Sub rows show a 1-based
 * index, start and end time stamps, a battery capacity pair, two temperature maxima, an optional
 * overview and any error entries, one per line. The record list is held by reference and owned by
 * the caller.
 */
package com.oplus.engineermode.aging.record.activity;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.constant.AgingState;
import com.oplus.engineermode.aging.record.AgingItemRecord;
import com.oplus.engineermode.aging.record.AgingItemSubRecord;
import com.oplus.engineermode.aging.utils.TimeStampUtils;
import com.oplus.engineermode.utils.Log;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AgingItemRecordAdapter extends BaseAdapter {
    private static final String TAG = "AgingItemRecordAdapter";

    private Context mContext;
    /**
     * Held by reference, not copied; AgingItemRecordFragment clears and refills this same list and
     * then calls notifyDataSetChanged.
     */
    private List<AgingItemRecord> mAgingItemRecordList;

    public AgingItemRecordAdapter(Context context, List<AgingItemRecord> agingItemRecordList) {
        mContext = context;
        mAgingItemRecordList = agingItemRecordList;
    }

    /**
     * Measures each child the adapter produces with an unspecified measure spec (0, 0) and sets
     * the list height to their sum plus the dividers between them; e.g. three rows of 40 px with a
     * 2 px divider give 120 + 2 × 2 = 124 px.
     */
    private static void setListViewHeightBasedOnChildren(ListView listView) {
        if (listView == null) {
            return;
        }

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        // Each child is built with a null convertView, so one fresh row is inflated per sub record
        // on every call.
        for (int index = 0, count = listAdapter.getCount(); index < count; index++) {
            View listItem = listAdapter.getView(index, null, listView);
            if (listItem != null) {
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    @Override
    public int getCount() {
        return mAgingItemRecordList.size();
    }

    @Override
    public AgingItemRecord getItem(int position) {
        return mAgingItemRecordList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        // On first use the row is inflated without a parent and its four views cached in the tag;
        // a recycled row supplies its cached holder instead.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.aging_item_record, null);
            viewHolder.mItemTitleTv = convertView.findViewById(R.id.aging_set_item_title);
            viewHolder.mItemSummaryTv = convertView.findViewById(R.id.aging_set_item_summary);
            viewHolder.mItemStateTv = convertView.findViewById(R.id.aging_set_item_state);
            viewHolder.mSubItemListView = convertView.findViewById(R.id.aging_item_sub_record_lv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        AgingItemRecord itemRecord = getItem(position);
        Log.i(TAG, itemRecord.toString());

        viewHolder.mItemTitleTv.setText(itemRecord.getAgingItemLocalizedName(mContext));
        viewHolder.mItemSummaryTv.setText(String.format(Locale.US, "%s %s", mContext.getResources().getString(R.string.aging_set_duration_title), TimeStampUtils.getFormatDuration(itemRecord.getAgingItemDuration())));
        AgingState itemState = itemRecord.getAgingItemState();
        // PASS and SKIP are shown in white; every other state is shown in red.
        if (itemState == AgingState.PASS || itemState == AgingState.SKIP) {
            viewHolder.mItemStateTv.setTextColor(Color.WHITE);
        } else {
            viewHolder.mItemStateTv.setTextColor(Color.RED);
        }
        viewHolder.mItemStateTv.setText(itemState.name());

        List<AgingItemSubRecord> itemSubRecordList = itemRecord.getAgingItemSubRecordList();
        Log.i(TAG, Arrays.toString(itemSubRecordList.toArray()));
        // A new sub adapter is created on every bind, so a recycled row never keeps the previous
        // item's sub records.
        AgingItemSubStateAdapter itemSubStateAdapter = new AgingItemSubStateAdapter(mContext, itemSubRecordList);
        viewHolder.mSubItemListView.setAdapter(itemSubStateAdapter);
        // Must run after setAdapter, since the height is computed from the adapter just set on
        // this list view.
        setListViewHeightBasedOnChildren(viewHolder.mSubItemListView);

        return convertView;
    }

    private static class ViewHolder {
        TextView mItemTitleTv;
        TextView mItemSummaryTv;
        TextView mItemStateTv;
        ListView mSubItemListView;
    }

    /**
     * Adapter for one item's sub records; it uses the same inflate-or-reuse pattern as the outer
     * adapter, with its own ItemViewHolder.
     */
    private static class AgingItemSubStateAdapter extends BaseAdapter {
        private Context mContext;
        private List<AgingItemSubRecord> mAgingItemSubRecordList;

        public AgingItemSubStateAdapter(Context context, List<AgingItemSubRecord> itemSubStateList) {
            mContext = context;
            mAgingItemSubRecordList = itemSubStateList;
        }

        @Override
        public int getCount() {
            return mAgingItemSubRecordList.size();
        }

        @Override
        public AgingItemSubRecord getItem(int position) {
            return mAgingItemSubRecordList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder viewHolder = new ItemViewHolder();
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.aging_item_sub_record, null);
                viewHolder.mItemIndexTv = convertView.findViewById(R.id.aging_item_index);
                viewHolder.mItemContentTv = convertView.findViewById(R.id.aging_item_content);
                viewHolder.mItemStateTv = convertView.findViewById(R.id.aging_item_state);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ItemViewHolder) convertView.getTag();
            }
            AgingItemSubRecord itemSubRecord = getItem(position);
            // The index is 1-based: position 0 shows "1".
            viewHolder.mItemIndexTv.setText(String.format(Locale.US, "%d", (position + 1)));
            // Content reads "F:" start time and "T:" end time, then the capacity min and max, then
            // battery temperature max and device skin temperature max, so the Temp pair holds two
            // different maxima rather than a range.
            String itemSubString = String.format(Locale.US, "F:%s,T:%s\nCapacity[%d:%d],Temp[%d:%d]",
            TimeStampUtils.getSimpleTimeStamp(itemSubRecord.getAgingItemTimeStamp()),
                    TimeStampUtils.getSimpleTimeStamp(itemSubRecord.getAgingItemEndTimeStamp()),
                    itemSubRecord.getAgingBatteryCapacityMin(), itemSubRecord.getAgingBatteryCapacityMax(),
                    itemSubRecord.getAgingBatteryTemperatureMax(), itemSubRecord.getAgingDeviceSkinTemperatureMax());
            viewHolder.mItemContentTv.setText(itemSubString);
            // The overview is appended on its own line only when it is non-empty.
            String itemOverview = itemSubRecord.getAgingOverview();
            if (!TextUtils.isEmpty(itemOverview)) {
                viewHolder.mItemContentTv.append(String.format(Locale.US, "\n%s", itemOverview));
            }
            AgingState itemState = itemSubRecord.getItemAgingState();
            String appDetectData = itemSubRecord.getAgingPadlError();
            if (!TextUtils.isEmpty(appDetectData)) {
                // Splits on the full-width comma, not the ASCII comma; empty pieces are dropped,
                // so "a，，b" adds two lines.
                String[] paddError = appDetectData.split("，");
                for (String detectData : paddError) {
                    if (!detectData.isEmpty()) {
                        viewHolder.mItemContentTv.append("\n" + detectData);
                    }
                }
            }
            viewHolder.mItemStateTv.setText(itemState.name());
            return convertView;
        }
    }

    private static class ItemViewHolder {
        TextView mItemIndexTv;
        TextView mItemContentTv;
        TextView mItemStateTv;
    }
}
