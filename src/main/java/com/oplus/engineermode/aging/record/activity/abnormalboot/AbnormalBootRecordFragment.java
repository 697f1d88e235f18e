/*
 * Shows three lists for one history record: its abnormal boot records, its current dump-info
 * records, and the dump history names from FactoryModeUtils. onActivityCreated creates the lists
 * and their adapters, and onResume fills them through historyRecordRefresh. Each list gets one
 * placeholder entry when it comes out empty, so every section shows a row. On MTK platforms the
 * two dump sections are hidden, though refresh still fills their lists.
 */
package com.oplus.engineermode.aging.record.activity.abnormalboot;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.constant.AgingBootErrType;
import com.oplus.engineermode.aging.record.GlobalAgingRecordFactory;
import com.oplus.engineermode.aging.record.GlobalRecordManager;
import com.oplus.engineermode.aging.record.activity.BaseHistoryRecordFragment;
import com.oplus.engineermode.aging.utils.FactoryModeUtils;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.ProjectFeatureOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbnormalBootRecordFragment extends BaseHistoryRecordFragment {
    private static final String TAG = "AbnormalBootRecordFragment";

    private Context mContext;
    private ListView mAbnormalBootListView;
    private ListView mCurrentDumpInfoListView;
    private ListView mDumpInfoHistoryListView;
    private LinearLayout mCurrentDumpInfoModule;
    private LinearLayout mDumpInfoHistoryModule;
    private List<AbnormalBootRecord> mAbnormalBootRecordList;
    private List<DumpInfoRecord> mCurrentDumpInfoRecordList;
    private List<String> mDumpInfoHistoryRecordList;

    /**
     * Passes the name through the argument bundle so the base class restores it in onCreate.
     */
    public static AbnormalBootRecordFragment newInstance(String historyRecordName) {
        AbnormalBootRecordFragment fragment = new AbnormalBootRecordFragment();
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

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void historyRecordRefresh(String historyRecordName) {
        mHistoryRecordName = historyRecordName;

        GlobalRecordManager globalAgingRecordHistoryManager = GlobalAgingRecordFactory.getInstance().
                getHistoryGlobalAgingRecord(mHistoryRecordName);

        JSONArray bootAbnormalJsonArray = globalAgingRecordHistoryManager.getAbnormalBootRecords();
        if (mAbnormalBootRecordList != null) {
            mAbnormalBootRecordList.clear();
            // An element that is not a JSON object is logged and skipped, so the remaining records
            // still load.
            for (int i = 0; i < bootAbnormalJsonArray.length(); i++) {
                JSONObject recordJson = null;
                try {
                    recordJson = bootAbnormalJsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    Log.i(TAG, e.getMessage());
                }
                if (recordJson != null) {
                    AbnormalBootRecord abnormalBootRecord = AbnormalBootRecord.fromJson(recordJson);
                    // Entries that failed to parse and entries marked AGING_NO_ERROR are dropped,
                    // so only real abnormal boots are listed.
                    if (abnormalBootRecord != null
                            && !abnormalBootRecord.getAgingBootErrType().equals(AgingBootErrType.AGING_NO_ERROR)) {
                        mAbnormalBootRecordList.add(abnormalBootRecord);
                    }
                }
            }
            // With no abnormal boots left, one AGING_NO_ERROR record with null fields and count 0
            // is shown in their place.
            if (mAbnormalBootRecordList.isEmpty()) {
                mAbnormalBootRecordList.add(
                        new AbnormalBootRecord(AgingBootErrType.AGING_NO_ERROR, null, null, null, null, 0));
            }
        }
        if (mAbnormalBootListView != null) {
            ((BaseAdapter) mAbnormalBootListView.getAdapter()).notifyDataSetChanged();
            mAbnormalBootListView.invalidateViews();
        }

        if (mCurrentDumpInfoRecordList != null) {
            mCurrentDumpInfoRecordList.clear();
            JSONArray dumpInfoJsonArray = globalAgingRecordHistoryManager.getDumpInfoRecords();
            for (int i = 0; i < dumpInfoJsonArray.length(); i++) {
                JSONObject recordJson = null;
                try {
                    recordJson = dumpInfoJsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    Log.i(TAG, e.getMessage());
                }
                if (recordJson != null) {
                    DumpInfoRecord currentDumpInfoRecord = DumpInfoRecord.fromJson(recordJson);
                    if (currentDumpInfoRecord != null) {
                        mCurrentDumpInfoRecordList.add(currentDumpInfoRecord);
                    }
                }
            }

            // A placeholder DumpInfoRecord carrying only the no_dump_info_record string stands in
            // for an empty list.
            if (mCurrentDumpInfoRecordList.isEmpty()) {
                mCurrentDumpInfoRecordList.add(new DumpInfoRecord(null,
                        mContext.getString(R.string.no_dump_info_record),
                        null, null, null));
            }
        }
        if (mCurrentDumpInfoListView != null) {
            ((BaseAdapter) mCurrentDumpInfoListView.getAdapter()).notifyDataSetChanged();
            mCurrentDumpInfoListView.invalidateViews();
        }

        if (mDumpInfoHistoryRecordList != null) {
            mDumpInfoHistoryRecordList.clear();
            // Taken from FactoryModeUtils, not from the history record manager, so this list does
            // not depend on historyRecordName.
            List<String> dumpHistoryRecordList = FactoryModeUtils.getDumpHistoryRecordList();
            mDumpInfoHistoryRecordList.addAll(dumpHistoryRecordList);
            if (mDumpInfoHistoryRecordList.isEmpty()) {
                mDumpInfoHistoryRecordList.add(mContext.getString(R.string.no_dump_info_record));
            }
        }
        if (mDumpInfoHistoryListView != null) {
            ((BaseAdapter) mDumpInfoHistoryListView.getAdapter()).notifyDataSetChanged();
            mDumpInfoHistoryListView.invalidateViews();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_abnormal_boot_record, container, false);
        mAbnormalBootListView = (ListView) rootView.findViewById(R.id.aging_abnormal_boot_list_view);
        mCurrentDumpInfoListView = (ListView) rootView.findViewById(R.id.current_dump_info_list_view);
        mDumpInfoHistoryListView = (ListView) rootView.findViewById(R.id.dump_history_list_view);
        mCurrentDumpInfoModule = (LinearLayout) rootView.findViewById(R.id.dump_info_list_module);
        mDumpInfoHistoryModule = (LinearLayout) rootView.findViewById(R.id.dump_info_history_list_module);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The lists are created before being handed to their adapters. Refresh changes them in
        // place, so the adapters see new content after notifyDataSetChanged.
        mAbnormalBootRecordList = new ArrayList<>();
        AbnormalBootRecordItemAdapter bootAbnormalItemAdapter = new AbnormalBootRecordItemAdapter(mContext,
                mAbnormalBootRecordList);
        mAbnormalBootListView.setAdapter(bootAbnormalItemAdapter);

        mCurrentDumpInfoRecordList = new ArrayList<>();
        DumpInfoRecordItemAdapter currentDumpInfoRecordAdapter = new DumpInfoRecordItemAdapter(mContext,
                mCurrentDumpInfoRecordList);
        mCurrentDumpInfoListView.setAdapter(currentDumpInfoRecordAdapter);

        mDumpInfoHistoryRecordList = new ArrayList<>();
        ArrayAdapter<String> dumpHistoryRecordAdapter = new ArrayAdapter<>(mContext,
                R.layout.simple_list_item_1,
                mDumpInfoHistoryRecordList);
        mDumpInfoHistoryListView.setAdapter(dumpHistoryRecordAdapter);

        // On MTK boards both dump sections are hidden while the abnormal boot list stays visible.
        if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            mCurrentDumpInfoModule.setVisibility(View.GONE);
            mDumpInfoHistoryModule.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made while the fragment was in the background show
        // when it returns.
        historyRecordRefresh(mHistoryRecordName);
    }
}
