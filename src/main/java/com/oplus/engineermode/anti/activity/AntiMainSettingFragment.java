/*
 * Lists the anti items of the saved anti set, each with an enable checkbox and an edit button.
 * Every resume reloads the set JSON and its items on a worker thread, then builds a new adapter on
 * the list view's thread. An edit click finds the registered target with the same item name and
 * starts either AntiSettingActivity or an external component for a result, using the item id as
 * the request code. A returned result, or a checkbox toggle, updates the item, merges its JSON
 * into mAntiSetSetting by name and saves the whole set. mAntiSetSetting and mAntiSettingsItemList
 * are shared by the loader, the listeners and onActivityResult.
 */
package com.oplus.engineermode.anti.activity;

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
import com.oplus.engineermode.aging.setting.activity.OnItemCheckedChangeListener;
import com.oplus.engineermode.aging.setting.activity.OnItemClickListener;
import com.oplus.engineermode.anti.antiset.AntiItem;
import com.oplus.engineermode.anti.antiset.AntiItemManager;
import com.oplus.engineermode.anti.antiset.AntiItemTarget;
import com.oplus.engineermode.anti.settings.AntiItemSetting;
import com.oplus.engineermode.anti.settings.AntiSetItemSetting;
import com.oplus.engineermode.anti.settings.AntiSetSettingManager;
import com.oplus.engineermode.utils.Log;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class AntiMainSettingFragment extends Fragment {
    private static final String TAG = "AntiMainSettingFragment";

    private Context mContext;
    private ListView mAntiSettingsListView;

    private JSONObject mAntiSetSetting;
    private JSONObject mAntiSetItemSettingJson;
    private List<AntiItem> mAntiSettingsItemList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.anti_settings_fragment, container, false);

        if (view != null) {
            // This list view is needed later, both to post the adapter and as its target.
            mAntiSettingsListView = view.findViewById(R.id.anti_interfere_settings_list_view);
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, String.format(Locale.US, "requestCode=%d, resultCode=%d", requestCode, resultCode));

        if (data != null) {
            // The position selects the item that the result belongs to, and -1 is the default when
            // the extra is absent.
            int antiItemPosition = data.getIntExtra("anti_item_position", -1);
            String antiFragmentClassName = data.getStringExtra("anti_item_name");
            AntiItem item = mAntiSettingsItemList.get(antiItemPosition);

            // A result is accepted when the request code equals the item id, or when the returned
            // name equals the item name; either is enough.
            if ((requestCode == item.getItemID())
                    || (!TextUtils.isEmpty(antiFragmentClassName) && antiFragmentClassName.equals(item.getItemName()))) {
                try {
                    String agingItemSetting = data.getStringExtra("anti_item_setting");
                    // A missing or malformed setting string throws here and is caught below, so
                    // nothing is changed or saved.
                    JSONObject antiItemSetting = new JSONObject(agingItemSetting);

                    if (!TextUtils.isEmpty(antiFragmentClassName) && antiItemPosition >= 0) {
                        // The in-memory item, the set JSON and the saved file are all updated, in
                        // that order, so the list and the stored set agree.
                        item.setAntiItemSetting(antiItemSetting);
                        AntiSetSettingManager.getInstance().updateAntiSetItem(mAntiSetSetting, item.getItemName(),
                                antiItemSetting);
                        AntiSetSettingManager.getInstance().saveAntiSetSetting(mAntiSetSetting);
                    }
                } catch (Exception e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * The lookup runs on a new thread started on each resume, so the list view is populated only
     * after it finishes.
     */
    private void loadAntiSetList() {
        Log.i(TAG, "loadAntiSetList");
        Thread loadAntiSetListThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Both fields are written on the worker thread and first read inside the posted
                // runnable, which runs after these assignments.
                mAntiSetSetting = AntiSetSettingManager.getInstance().getAntiSetSetting(getActivity());
                mAntiSettingsItemList = AntiSetItemSetting.getInstance().getAntiItems(mAntiSetSetting);

                // Posting to the view moves the adapter work onto the thread that owns the list
                // view.
                mAntiSettingsListView.post(new Runnable() {
                    @Override
                    public void run() {
                        AntiItemAdapter antiItemAdapter = new AntiItemAdapter(mContext, mAntiSettingsItemList);
                        antiItemAdapter.setOnItemClickListener(mOnItemClickListener);
                        antiItemAdapter.setOnItemCheckListener(mOnItemCheckedChangeListener);
                        mAntiSettingsListView.setAdapter(antiItemAdapter);
                        // Forces the rows to redraw with the newly loaded items.
                        mAntiSettingsListView.invalidateViews();
                    }
                });
            }
        });

        loadAntiSetListThread.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadAntiSetList();
    }

    /**
     * Matches the clicked item to registered targets by name. The loop does not stop at the first
     * match, so every matching target with a setting class launches. Targets without a setting
     * class name only log.
     */
    private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {
        @Override
        public void onClick(int position) {
            Log.i(TAG, "onClick position : " + position);
            AntiItem item = mAntiSettingsItemList.get(position);
            List<AntiItemTarget> allAntiItems = AntiItemManager.getInstance().getAllAntiItemTargets();

            for (AntiItemTarget itemTarget : allAntiItems) {
                AntiItem antiItem = itemTarget.getAntiItem();
                if (antiItem != null && item.getItemName().equals(antiItem.getItemName())) {
                    String settingFragmentClassName = itemTarget.getSettingFragmentClassName();

                    if (!TextUtils.isEmpty(settingFragmentClassName)) {
                        // An internal target opens AntiSettingActivity and passes the setting
                        // fragment's class name as the name extra.
                        if (!itemTarget.isExternalItem()) {
                            Intent intent = new Intent(mContext, AntiSettingActivity.class);
                            JSONObject agingItemSetting = item.getAntiItemSetting();

                            if (agingItemSetting != null) {
                                intent.putExtra("anti_item_setting", agingItemSetting.toString());
                            }

                            intent.putExtra("anti_item_position", position);
                            intent.putExtra("anti_item_name", settingFragmentClassName);
                            startActivityForResult(intent, item.getItemID());
                        } else {
                            // An external target's string is parsed as a flattened component name
                            // of the form package/class, and the item name is sent instead of a
                            // class name.
                            ComponentName componentName =
                                    ComponentName.unflattenFromString(settingFragmentClassName);
                            JSONObject agingItemSetting = item.getAntiItemSetting();
                            Intent intent = new Intent();
                            intent.setComponent(componentName);
                            if (agingItemSetting != null) {
                                Log.i(TAG, "agingItemSetting = " + agingItemSetting.toString());
                                intent.putExtra("anti_item_setting", agingItemSetting.toString());
                            }
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("anti_item_position", position);
                            intent.putExtra("anti_item_name", item.getItemName());
                            // Both paths use the item id as the request code, which
                            // onActivityResult compares against.
                            startActivityForResult(intent, item.getItemID());
                        }
                    } else {
                        Log.i(TAG, settingFragmentClassName + " is null");
                    }
                }
            }
        }
    };

    /**
     * A toggle updates the in-memory item and the enable flag inside its JSON, merges that JSON
     * into the set by item name and saves the whole set at once.
     */
    private OnItemCheckedChangeListener mOnItemCheckedChangeListener =
            new OnItemCheckedChangeListener() {
                @Override
                public void onCheckedChanged(int position, boolean isChecked) {
                    AntiItem item = mAntiSettingsItemList.get(position);
                    Log.i(TAG, "onCheckedChanged position : " + position);
                    item.setItemEnable(isChecked);
                    JSONObject antiItemSetting = item.getAntiItemSetting();
                    AntiItemSetting.setAntiItemEnable(antiItemSetting, isChecked);
                    AntiSetSettingManager.getInstance().updateAntiSetItem(mAntiSetSetting,
                            item.getItemName(), antiItemSetting);
                    AntiSetSettingManager.getInstance().saveAntiSetSetting(mAntiSetSetting);
                }
            };
}
