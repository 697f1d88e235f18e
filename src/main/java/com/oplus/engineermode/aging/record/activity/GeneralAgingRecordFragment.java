/*
 * Shows the aging-set item records stored under one history record. onActivityCreated creates the
 * list and its adapter, and each onResume reloads them through historyRecordRefresh. That method
 * reads every file in the record's "aging_set" directory as JSON and keeps the object stored under
 * the file's own name.
 */
package com.oplus.engineermode.aging.record.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.record.AgingSetItemRecord;
import com.oplus.engineermode.aging.utils.AgingSettingFileImpl;
import com.oplus.engineermode.util.FileOperationHelper;
import com.oplus.engineermode.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralAgingRecordFragment extends BaseHistoryRecordFragment {
    private static final String TAG = "GeneralAgingRecordFragment";

    private Context mContext;
    private ListView mAgingSetRecordListView;
    private List<AgingSetItemRecord> mAgingSetItemRecordList;

    /**
     * Passes the name through the argument bundle so the base class restores it in onCreate.
     */
    public static GeneralAgingRecordFragment newInstance(String historyRecordName) {
        GeneralAgingRecordFragment fragment = new GeneralAgingRecordFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_HISTORY_RECORD_NAME, historyRecordName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_general_aging_record, container, false);
        mAgingSetRecordListView = (ListView) rootView.findViewById(R.id.aging_set_record_list_view);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list is created empty here and filled in onResume, which runs later, so refresh
        // always finds it set.
        mAgingSetItemRecordList = new ArrayList<>();
        AgingSetItemRecordAdapter agingSetItemRecordAdapter = new AgingSetItemRecordAdapter(mContext,
                mAgingSetItemRecordList);
        mAgingSetRecordListView.setAdapter(agingSetItemRecordAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        historyRecordRefresh(mHistoryRecordName);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void historyRecordRefresh(String historyRecordName) {
        mHistoryRecordName = historyRecordName;
        // Cleared first, so records from the previous history name never mix with the new ones.
        mAgingSetItemRecordList.clear();
        // With a null or empty name, the list is only cleared and the adapter is not notified.
        if (!TextUtils.isEmpty(mHistoryRecordName)) {
            File agingRecordFileRoot = AgingSettingFileImpl.getHistoryAgingRecordRootFile(mHistoryRecordName,
                    "aging_set");
            // listFiles returns null when the directory is missing or unreadable; an empty array
            // then yields an empty list.
            File[] agingSetItemRecordList = agingRecordFileRoot.listFiles();
            if (agingSetItemRecordList == null) {
                agingSetItemRecordList = new File[0];
            }
            for (File agingSetItemRecord : agingSetItemRecordList) {
                try {
                    String agingSetItemRecordName = agingSetItemRecord.getName();
                    String agingSetItemFileContent = FileOperationHelper.readFile(TAG,
                            agingSetItemRecord.getAbsoluteFile());
                    JSONObject fileJsonObject = new JSONObject(agingSetItemFileContent);
                    // Each file keeps its record under a key equal to its file name, so a file
                    // named "x" must hold {"x": {...}}.
                    JSONObject agingSetItemRecordJsonObject = fileJsonObject.getJSONObject(agingSetItemRecordName);
                    AgingSetItemRecord itemRecord = AgingSetItemRecord.loadFromRecord(agingSetItemRecordJsonObject,
                            agingSetItemRecordName);
                    mAgingSetItemRecordList.add(itemRecord);
                } catch (JSONException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
            ((BaseAdapter) mAgingSetRecordListView.getAdapter()).notifyDataSetChanged();
            mAgingSetRecordListView.invalidateViews();
        }
    }
}
