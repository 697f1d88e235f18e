/*
 * Binds a list of DumpInfoRecord entries to the same aging_abnormal_boot_item row layout used for
 * abnormal boot records, reusing rows through a ViewHolder in the view tag. Each row shows the
 * dump content as title and the boot time stamp as summary, hidden when empty; the content view is
 * always hidden.
 */
package com.oplus.engineermode.aging.record.activity.abnormalboot;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.utils.Log;

import java.util.List;

public class DumpInfoRecordItemAdapter extends BaseAdapter {
    private static final String TAG = "GlobalRecordItemAdapter";
    private Context mContext;
    /**
     * Caller's list held by reference, so changes made to it after construction are what getCount
     * and getItem see.
     */
    private List<DumpInfoRecord> mDumpInfoRecordList;

    public DumpInfoRecordItemAdapter(Context context, List<DumpInfoRecord> dumpInfoRecords) {
        mContext = context;
        mDumpInfoRecordList = dumpInfoRecords;
    }

    @Override
    public int getCount() {
        return mDumpInfoRecordList.size();
    }

    @Override
    public DumpInfoRecord getItem(int position) {
        return mDumpInfoRecordList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DumpInfoRecordItemAdapter.ViewHolder viewHolder = null;
        // New rows are inflated and their views cached in the tag; recycled rows take the holder
        // back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.aging_abnormal_boot_item,
                    null);
            viewHolder = new DumpInfoRecordItemAdapter.ViewHolder();
            viewHolder.mTitleView = convertView.findViewById(R.id.title);
            viewHolder.mSummaryView = convertView.findViewById(R.id.summary);
            viewHolder.mContentView = convertView.findViewById(R.id.content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DumpInfoRecordItemAdapter.ViewHolder) convertView.getTag();
        }
        if (viewHolder != null) {
            DumpInfoRecord record = getItem(position);
            Log.i(TAG, record.toString());

            viewHolder.mTitleView.setText(record.getDumpContent());

            // A null or empty time stamp hides the summary; the visible case is set again
            // explicitly because a recycled row may have been hidden by a previous record.
            String summary = record.getTimeStamp();
            if (!TextUtils.isEmpty(summary)) {
                viewHolder.mSummaryView.setVisibility(View.VISIBLE);
                viewHolder.mSummaryView.setText(summary);
            } else {
                viewHolder.mSummaryView.setVisibility(View.GONE);
            }

            // Dump rows have no count to show, so the third text view of the shared layout is
            // hidden on every bind.
            viewHolder.mContentView.setVisibility(View.GONE);
        }

        return convertView;
    }

    private static class ViewHolder {
        private TextView mTitleView;
        private TextView mSummaryView;
        private TextView mContentView;
    }
}
