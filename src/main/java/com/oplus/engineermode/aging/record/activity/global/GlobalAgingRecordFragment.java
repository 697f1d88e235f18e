/*
 * Shows the global aging items of one named history record in a ListView. The lifecycle sets
 * things up in order: onAttach keeps the context, onCreateView finds the list view, and
 * onActivityCreated creates an empty backing list and an adapter bound to it. onResume then calls
 * historyRecordRefresh, which refills that same list in place from GlobalAgingRecordItemManager
 * and notifies the adapter. Since the adapter holds this list object, a refresh must clear and
 * refill it rather than assign a new list.
 */
package com.oplus.engineermode.aging.record.activity.global;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.record.activity.BaseHistoryRecordFragment;

import java.util.ArrayList;
import java.util.List;

public class GlobalAgingRecordFragment extends BaseHistoryRecordFragment {
    private static final String TAG = "GlobalAgingRecordFragment";

    private Context mContext;

    private List<GlobalAgingRecordItem> mGlobalRecordItemList;

    private ListView mGlobalRecordListView;

    /**
     * The record name travels in the arguments bundle under "history_record_name", so it survives
     * fragment re-creation.
     */
    public static GlobalAgingRecordFragment newInstance(String historyRecordName) {
        GlobalAgingRecordFragment recordFragment = new GlobalAgingRecordFragment();
        Bundle args = new Bundle();
        args.putString("history_record_name", historyRecordName);
        recordFragment.setArguments(args);
        return recordFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * when switch between different history records, it should force refresh its data and view.
     * @param recordName history record name
     */
    @Override
    public void historyRecordRefresh(String recordName) {
        // The name is stored first so that a call before the views exist still takes effect at the
        // next onResume refresh.
        mHistoryRecordName = recordName;

        // The list is null until onActivityCreated; before then only the name is updated.
        if (mGlobalRecordItemList != null) {
            mGlobalRecordItemList.clear();
            List<GlobalAgingRecordItem> globalAgingRecordItems = GlobalAgingRecordItemManager
                    .getInstance().getGlobalAgingRecordItems(mContext, mHistoryRecordName);
            // The manager's result must be non-null, since addAll on null throws
            // NullPointerException.
            mGlobalRecordItemList.addAll(globalAgingRecordItems);
        }

        if (mGlobalRecordListView != null) {
            ((BaseAdapter) mGlobalRecordListView.getAdapter()).notifyDataSetChanged();
            mGlobalRecordListView.invalidateViews();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_global_aging_record, container, false);

        mGlobalRecordListView = rootView.findViewById(R.id.global_record_list_view);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This list instance is handed to the adapter and later refilled by historyRecordRefresh;
        // replacing it would detach the adapter from new data.
        mGlobalRecordItemList = new ArrayList<GlobalAgingRecordItem>();
        GlobalRecordItemAdapter globalRecordItemAdapter = new GlobalRecordItemAdapter(mContext,
                mGlobalRecordItemList);
        mGlobalRecordListView.setAdapter(globalRecordItemAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning to the fragment shows current data for the stored
        // record name.
        historyRecordRefresh(mHistoryRecordName);
    }
}
