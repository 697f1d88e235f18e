/*
 * Shows the stored aging sets as a list and sends edits to the editor activity. loadAgingSetList
 * reads the whole setting, turns each named entry into an AgingSetItem, and appends a placeholder
 * row for adding a new set; it runs on every resume and whenever the fragment is shown again.
 * Clicking a row launches AgingSetItemSettingModifyFragment with an entry name and an add flag,
 * while toggling a row's check updates that entry's enabled state and saves the setting at once.
 * The two listeners share mAgingSetSetting and mAgingSetItemList with the loader.
 */
package com.oplus.engineermode.aging.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.agingset.AgingSetItem;
import com.oplus.engineermode.aging.setting.AgingSetSettingManager;
import com.oplus.engineermode.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AgingSetSettingFragment extends Fragment {

    private static final String TAG = "AgingSetSettingFragment";

    private ListView mAgingSetListView;
    /**
     * Setting loaded by loadAgingSetList; the click and check listeners both work through this
     * object, so it has to be loaded before any row is used.
     */
    private JSONObject mAgingSetSetting;
    /**
     * Row model shared with the adapter; it is cleared and refilled in place, never replaced, so
     * the adapter keeps reading the current rows.
     */
    private List<AgingSetItem> mAgingSetItemList;

    private Context mContext;

    public static AgingSetSettingFragment newInstance() {
        return new AgingSetSettingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_aging_schedule_setting, container, false);
        if (view != null) {
            mAgingSetListView = view.findViewById(R.id.aging_set_list_view);
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is built on an empty list here; rows only appear once onResume calls
        // loadAgingSetList.
        mAgingSetItemList = new ArrayList<>();
        AgingSetAdapter agingSetAdapter = new AgingSetAdapter(mContext, mAgingSetItemList);
        agingSetAdapter.setOnItemClickListener(mOnItemClickListener);
        agingSetAdapter.setOnItemCheckListener(mOnItemCheckedChangeListener);
        mAgingSetListView.setAdapter(agingSetAdapter);
    }

    private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {
        @Override
        public void onClick(int position) {
            AgingSetItem agingSetItem = mAgingSetItemList.get(position);
            Log.i(TAG, "onClick : " + agingSetItem.toString());
            String agingSetItemName;
            // The placeholder row has no stored entry yet, so a new name is taken from the setting
            // and the editor is told to add rather than edit.
            if (agingSetItem.isReserveItem()) {
                agingSetItemName = AgingSetSettingManager.getInstance().getNextAgingSetItemName(mAgingSetSetting);
            } else {
                agingSetItemName = agingSetItem.getItemName();
            }
            Intent intent = new Intent(mContext, AgingSetItemSettingModifyFragment.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(AgingSetItemSettingModifyFragment.TAG_AGING_SET_ITEM_ADD, agingSetItem.isReserveItem());
            intent.putExtra(AgingSetItemSettingModifyFragment.TAG_AGING_SET_ITEM_NAME, agingSetItemName);
            AgingSetSettingFragment.this.startActivity(intent);
        }
    };

    private OnItemCheckedChangeListener mOnItemCheckedChangeListener = new OnItemCheckedChangeListener() {
        @Override
        public void onCheckedChanged(int position, boolean isChecked) {
            AgingSetItem agingSet = mAgingSetItemList.get(position);
            Log.i(TAG, "onCheckedChanged : " + agingSet.toString());
            // Sets the row's enabled flag, stores its entry JSON back under the same name and
            // persists the whole setting immediately, without opening the editor.
            agingSet.setItemEnable(isChecked);
            AgingSetSettingManager.getInstance().updateAgingSetItem(mAgingSetSetting, agingSet.getItemName(), agingSet.getItemSetting());
            AgingSetSettingManager.getInstance().saveAgingSetSetting(mAgingSetSetting);
        }
    };

    private void loadAgingSetList() {
        Log.i(TAG, "loadAgingSetList");
        mAgingSetItemList.clear();
        mAgingSetSetting = AgingSetSettingManager.getInstance().getAgingSetSetting(getActivity());
        List<String> agingSetFiles = AgingSetSettingManager.getInstance().getAgingSetItemNameList(mAgingSetSetting);
        for (String agingSetFileName : agingSetFiles) {
            JSONObject item = AgingSetSettingManager.getInstance().getAgingSetItem(mAgingSetSetting, agingSetFileName);
            // Entries for which loadFromSetting returns null are skipped, so row positions count
            // only the entries that loaded.
            AgingSetItem agingSetItem = AgingSetItem.loadFromSetting(item, agingSetFileName);
            if (agingSetItem != null) {
                mAgingSetItemList.add(agingSetItem);
            }
        }
        // The placeholder is always appended after every stored entry, so a setting with three
        // loadable entries gives four rows, the last one for adding.
        AgingSetItem agingSet = new AgingSetItem("Add Aging Set", "click + to add aging set", true);
        mAgingSetItemList.add(agingSet);
        ((BaseAdapter) mAgingSetListView.getAdapter()).notifyDataSetChanged();
        mAgingSetListView.invalidateViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadAgingSetList();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i(TAG, "onHiddenChanged hidden = " + hidden);
        // Reload when the fragment is shown again so that changes saved by the editor activity
        // appear in the list.
        if (!hidden) {
            loadAgingSetList();
        }
    }
}
