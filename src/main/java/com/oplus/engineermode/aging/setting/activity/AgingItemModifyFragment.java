/*
 * Shows the host activity's foreground or background aging items as a list, lets the user switch
 * each one on or off, and opens a settings screen for it whose result is merged back. onResume
 * reads the list from the host (cast in onCreate), copies it without hidden items and binds it to
 * an AgingItemAdapter; the check and click callbacks index into that copy. A click starts
 * AgingItemModifyActivity or an external component for a result, with the item ID as request code.
 * onActivityResult matches the returned position and name to the list, stores the new JSON on the
 * item and writes it into the host's set JSON.
 */
package com.oplus.engineermode.aging.setting.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.agingset.AgingItem;
import com.oplus.engineermode.aging.agingset.AgingItemManager;
import com.oplus.engineermode.aging.agingset.AgingItemTarget;
import com.oplus.engineermode.aging.setting.AgingItemSetting;
import com.oplus.engineermode.aging.setting.AgingSetSettingManager;
import com.oplus.engineermode.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class AgingItemModifyFragment extends Fragment {

    private static final String TAG = "AgingItemModifyFragment";
    private ListView mAgingItemListView;

    private List<AgingItem> mAgingItemList;

    private Context mContext;

    private AgingSetItemSettingModifyFragment mAgingSetItemSettingModifyFragment;
    private boolean mIsForeground;

    /**
     * The flag goes under "is_foreground_item", which onCreate reads back; a fragment created
     * without these arguments keeps mIsForeground false and shows background items.
     */
    public static AgingItemModifyFragment newInstance(boolean isForeground) {
        AgingItemModifyFragment fragment = new AgingItemModifyFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_foreground_item", isForeground);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mIsForeground = getArguments().getBoolean("is_foreground_item", false);
        }
        // The hosting activity must be an AgingSetItemSettingModifyFragment or this cast throws
        // ClassCastException. Every list read and every write to the set JSON later goes through
        // this reference.
        mAgingSetItemSettingModifyFragment = (AgingSetItemSettingModifyFragment) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.fragment_aging_item_modify, container, false);
        mAgingItemListView = view.findViewById(R.id.aging_item_list);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.i(TAG, String.format(Locale.US,
                "requestCode=%d, resultCode=%d",
                requestCode, resultCode));

        // The click listener uses the item ID as request code, so results with codes that
        // AgingItemManager does not know are ignored.
        if (!AgingItemManager.getInstance().isAgingItemValid(requestCode)) {
            Log.e(TAG, "unknown request code");
            return;
        }

        if (intent == null) {
            return;
        }

        // The position indexes the filtered copy built in onResume, the same list the click
        // listener used when it put this extra.
        int agingItemPosition = intent.getIntExtra("aging_item_position", -1);
        String agingItemName = intent.getStringExtra("aging_item_name");
        AgingItem agingItem = mAgingItemList.get(agingItemPosition);

        // A result is dropped unless the request code equals the ID of the item now at that
        // position and the returned name equals that item's name, so an external screen must echo
        // back the name it was given.
        if (requestCode != agingItem.getItemID()
                || TextUtils.isEmpty(agingItemName) || !agingItemName.equals(agingItem.getItemName())) {
            return;
        }

        // If the setting extra is absent or not valid JSON, the JSONObject constructor throws and
        // the catch below only logs, leaving the item unchanged.
        String agingItemSettingStr = null;
        JSONObject agingItemSetting;
        try {
            agingItemSettingStr = intent.getStringExtra("aging_item_setting");
            agingItemSetting = new JSONObject(agingItemSettingStr);
            if (!TextUtils.isEmpty(agingItemName) && agingItemPosition >= 0) {
                // The copy made in onResume holds the same AgingItem objects as the host's list,
                // so this also updates the item the host saves.
                agingItem.setAgingItemSetting(agingItemSetting);

                // above step - update agingItemSetting, below step - write back to json object
                AgingSetSettingManager.getInstance().updateAgingSetItemSetting(
                        mAgingSetItemSettingModifyFragment.getAgingSetItemSettingJson(),
                        AgingItemManager.getInstance().isForegroundItem(requestCode),
                        agingItemPosition + 1, agingItemSetting, agingItemName);

                // for debug
                Log.i(TAG, mAgingSetItemSettingModifyFragment.getAgingSetItemSettingJson().toString());
            }
        } catch (Exception e) {
            // Any failure is only logged; if it comes from updateAgingSetItemSetting, the item
            // already holds the new settings while the set JSON does not.
            Log.i(TAG, e.getMessage());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();

        // Both lists come from the host, which owns them across both fragments.
        if (mIsForeground) {
            mAgingItemList = mAgingSetItemSettingModifyFragment.getFGAgingSetItemList();
        } else {
            mAgingItemList = mAgingSetItemSettingModifyFragment.getBGAgingSetItemList();
        }

        //remove the hide item from a copy: Save writes the activity's list, hidden items too
        mAgingItemList = new ArrayList<>(mAgingItemList);
        // Removing through the iterator avoids ConcurrentModificationException; null entries stay
        // in the list.
        Iterator<AgingItem> iterator = mAgingItemList.listIterator();
        while (iterator.hasNext()) {
            AgingItem agingItem = iterator.next();
            if (agingItem != null && agingItem.isHideItem()) {
                iterator.remove();
            }
        }

        // The adapter is rebuilt on every resume, so returning from a settings screen shows the
        // host's current data and callback positions match the new copy.
        AgingItemAdapter agingItemAdapter = new AgingItemAdapter(mContext, mAgingItemList);
        agingItemAdapter.setOnItemCheckedChangeListener(mOnAgingItemCheckedChangeListener);
        agingItemAdapter.setOnItemClickListener(mOnAgingItemClickListener);
        mAgingItemListView.setAdapter(agingItemAdapter);
        mAgingItemListView.invalidate();
    }

    /**
     * Turning an item on or off changes both its enable flag and the switch value inside its
     * settings JSON; both live on the shared AgingItem, so the host sees the change.
     */
    private OnItemCheckedChangeListener mOnAgingItemCheckedChangeListener
            = new OnItemCheckedChangeListener() {
        @Override
        public void onCheckedChanged(int position, boolean isChecked) {
            Log.i(TAG, "FG onCheckedChanged position=" + position + ", checked=" + isChecked);
            AgingItem selectAgingItem = mAgingItemList.get(position);
            selectAgingItem.setItemEnable(isChecked);
            JSONObject agingItemSetting = selectAgingItem.getAgingItemSetting();
            // change switch value
            AgingItemSetting.updateAgingItemSwitch(agingItemSetting, isChecked);
        }
    };

    /**
     * Finds the item's target by item name among all foreground or background targets. A screen
     * opens only if the target has a non-empty setting class name.
     */
    private OnItemClickListener mOnAgingItemClickListener = new OnItemClickListener() {
        @Override
        public void onClick(int position) {
            Log.i(TAG, "onClick position=" + position);
            if (null != getActivity()) {
                AgingItem agingItem = mAgingItemList.get(position);
                List<AgingItemTarget> allAgingItemList = (mIsForeground)
                        ? AgingItemManager.getInstance().getAllForegroundAgingItemTargets()
                        : AgingItemManager.getInstance().getAllBackgroundAgingItemTargets();
                for (AgingItemTarget agingItemTarget : allAgingItemList) {
                    AgingItem item = agingItemTarget.getAgingItem();
                    if (item != null && agingItem.getItemName().equals(item.getItemName())) {
                        String className = agingItemTarget.getSettingFragmentClassName();
                        if (!TextUtils.isEmpty(className)) {
                            // Internal items open AgingItemModifyActivity and pass the class name
                            // as "aging_item_name". External items treat the same string as a
                            // component name to start directly.
                            if (!agingItem.isExternalItem()) {
                                Intent intent = new Intent(mContext, AgingItemModifyActivity.class);
                                JSONObject agingItemSetting = agingItem.getAgingItemSetting();
                                if (agingItemSetting != null) {
                                    intent.putExtra("aging_item_setting", agingItemSetting.toString());
                                }
                                intent.putExtra("aging_item_position", position);
                                intent.putExtra("aging_item_name", className);
                                // The item ID as request code is what onActivityResult checks
                                // against AgingItemManager and the item at the returned position.
                                startActivityForResult(intent, agingItem.getItemID());
                            } else {
                                // The class name must be in the flattened "package/class" form
                                // that unflattenFromString parses.
                                ComponentName componentName = ComponentName.unflattenFromString
                                        (className);
                                JSONObject agingItemSetting = agingItem.getAgingItemSetting();
                                Intent intent = new Intent();
                                intent.setComponent(componentName);
                                if (agingItemSetting != null) {
                                    Log.i(TAG, "agingItemSetting = " + agingItemSetting.toString());
                                    intent.putExtra("aging_item_setting", agingItemSetting.toString());
                                }
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("aging_item_position", position);
                                // External screens get the item's own name, which onActivityResult
                                // compares with getItemName.
                                intent.putExtra("aging_item_name", agingItem.getItemName());
                                startActivityForResult(intent, agingItem.getItemID());
                            }
                        }
                    }
                }
            }
        }
    };
}
