/*
 * Loads the per-item records of one history record and lists them through AgingItemRecordAdapter.
 * The record name comes through historyRecordRefresh or the inherited mHistoryRecordName, which
 * onResume passes back in. Loading reads each regular file under the record's "aging_item" folder
 * into a list the adapter shares, then refreshes the list view.
 */
package com.oplus.engineermode.aging.record.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.record.AgingItemRecord;
import com.oplus.engineermode.aging.utils.AgingSettingFileImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AgingItemRecordFragment extends BaseHistoryRecordFragment {
    private static final String TAG = "AgingItemRecordFragment";

    private Context mContext;
    private ListView mAgingItemRecordListView;
    private List<AgingItemRecord> mAgingItemRecordList;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
    }

    public AgingItemRecordFragment() {

    }

    /**
     * Factory that stores recordName in the fragment arguments under "history_record_name".
     */
    public static AgingItemRecordFragment newInstance(String recordName) {
        AgingItemRecordFragment fragment = new AgingItemRecordFragment();
        Bundle args = new Bundle();
        args.putString("history_record_name", recordName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_aging_item_record, container, false);
        mAgingItemRecordListView = view.findViewById(R.id.aging_record_list_view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list is created here and shared with the adapter; before this point
        // historyRecordRefresh only saves the name, and the load happens on the next onResume.
        mAgingItemRecordList = new ArrayList<>();
        AgingItemRecordAdapter agingItemRecordAdapter = new AgingItemRecordAdapter(mContext, mAgingItemRecordList);
        mAgingItemRecordListView.setAdapter(agingItemRecordAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        historyRecordRefresh(mHistoryRecordName);
    }

    @Override
    public void historyRecordRefresh(String selectedRecordName) {
        this.mHistoryRecordName = selectedRecordName;
        // Guards calls made before onActivityCreated; the name set just above is still kept for
        // later.
        if (mAgingItemRecordList == null) {
            return;
        }
        mAgingItemRecordList.clear();
        // An empty name leaves the list cleared, so the view shows no rows.
        if (!TextUtils.isEmpty(mHistoryRecordName)) {
            File recordFile = AgingSettingFileImpl.getHistoryAgingRecordRootFile(mHistoryRecordName, "aging_item");
            // listFiles returns null when the folder is missing or unreadable, which also leaves
            // the list empty; directories are skipped and file order is whatever listFiles
            // returns.
            File[] historyFiles = recordFile.listFiles();
            if (historyFiles != null) {
                for (File historyFile : historyFiles) {
                    if (historyFile.isFile()) {
                        AgingItemRecord agingItemRecord = AgingItemRecord.loadFromRecordFile(historyFile.getName(), historyFile);
                        mAgingItemRecordList.add(agingItemRecord);
                    }
                }
            }
        }

        // The adapter is told its shared list changed, and invalidateViews rebinds the rows
        // already on screen.
        if (mAgingItemRecordListView != null) {
            ((BaseAdapter) mAgingItemRecordListView.getAdapter()).notifyDataSetChanged();
            mAgingItemRecordListView.invalidateViews();
        }

    }
}
