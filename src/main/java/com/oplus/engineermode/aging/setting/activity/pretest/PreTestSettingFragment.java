/*
 * Lists the pre-test items of one aging item, each with an enable switch, plus one interrupt-mode
 * switch. onCreateView finds the views. onActivityCreated creates the shared item list, builds the
 * adapter over it and attaches listeners. onResume refills that same list from PreTestSetting and
 * notifies the adapter. Because the adapter and mOnItemCheckedChangeListener index the same list,
 * a row position maps to the right item. Each switch change is written to PreTestSetting at once
 * against mAgingItemSetting, with no separate result step.
 */
package com.oplus.engineermode.aging.setting.activity.pretest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.setting.PreTestSetting;
import com.oplus.engineermode.aging.setting.activity.AgingItemSettingFragment;
import com.oplus.engineermode.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PreTestSettingFragment extends AgingItemSettingFragment {
    private static final String TAG = "PreTestSettingFragment";

    private ListView mPreTestItemListView;
    private Switch mInterruptModeSwitch;

    private List<PreTestItem> mPreTestItemList;

    /**
     * Turns the reported row position back into its item and stores the new state under that
     * item's name. For example, toggling row 2 on updates the third item in mPreTestItemList.
     */
    private OnItemCheckedChangeListener mOnItemCheckedChangeListener =
            new OnItemCheckedChangeListener() {
                @Override
                public void onCheckedChanged(int position, boolean isChecked) {
                    PreTestItem preTestItem = mPreTestItemList.get(position);
                    PreTestSetting.getInstance().updatePreTestItemSwitch(mAgingItemSetting,
                            preTestItem.getItemName(), isChecked);
                }
            };

    public static PreTestSettingFragment newInstance(String agingItemName, int position) {
        Log.i(TAG, "PreTestSettingFragment newInstance position = " + position);
        PreTestSettingFragment fragment = new PreTestSettingFragment();
        fragment.setArguments(getFragmentArguments(agingItemName, position));
        return fragment;
    }

    @Override
    protected String getAgingItemName() {
        return PreTestSetting.getInstance().getAgingItemName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_pre_test_setting, container, false);
        mPreTestItemListView = fragmentView.findViewById(R.id.pre_test_item_list_view);
        mInterruptModeSwitch = fragmentView.findViewById(R.id.interrupt_mode_switch);
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts empty and is filled only in onResume. The adapter keeps this exact object.
        mPreTestItemList = new ArrayList<>();
        PreTestItemAdapter preTestItemAdapter =
                new PreTestItemAdapter(mContext, mPreTestItemList);
        preTestItemAdapter.setOnItemCheckedChangeListener(mOnItemCheckedChangeListener);
        mPreTestItemListView.setAdapter(preTestItemAdapter);
        mInterruptModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                PreTestSetting.getInstance().updatePreTestInterruptModeSwitch(mAgingItemSetting, b);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without an item setting, the list is not refreshed and keeps its earlier contents, which
        // are empty on first display.
        if (mAgingItemSetting != null) {
            // Cleared and refilled in place instead of being replaced, because the adapter holds a
            // reference to this list object.
            mPreTestItemList.clear();
            mPreTestItemList.addAll(PreTestSetting.getInstance().getPreTestItemList(mAgingItemSetting));
            Log.i(TAG, Arrays.toString(mPreTestItemList.toArray()));
            ((BaseAdapter) mPreTestItemListView.getAdapter()).notifyDataSetChanged();
            mPreTestItemListView.invalidate();
        }
        // The listener has been attached since onActivityCreated. If this changes the switch
        // state, it fires and writes the value just read back to PreTestSetting.
        mInterruptModeSwitch.setChecked(PreTestSetting.getInstance().isPreTestInterruptMode(mAgingItemSetting));
    }
}
