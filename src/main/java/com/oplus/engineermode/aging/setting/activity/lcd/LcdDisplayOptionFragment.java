/*
 * Shows one switch per LCD aging image in a list and keeps the item's display schedule in
 * LcdAgingSetting in step with it. onActivityCreated binds an adapter to mLcdDisplayScheduleItems,
 * a list this fragment keeps and refills in place in onResume. The list is refilled from the
 * stored JSON array, or with every LCDAgingImageName switched on when nothing is stored. Each
 * toggle updates the matching item and saves the whole list at once, so updateAgingSetting has
 * nothing to do.
 */
package com.oplus.engineermode.aging.setting.activity.lcd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.constant.LCDAgingImageName;
import com.oplus.engineermode.aging.setting.LcdAgingSetting;
import com.oplus.engineermode.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LcdDisplayOptionFragment extends LcdAgingSettingFragment {
    private static final String TAG = "LcdAgingSettingFragment";

    private ListView mDisplayTestListView;
    private List<LcdDisplayScheduleItem> mLcdDisplayScheduleItems;
    /**
     * Adapter callback whose position indexes mLcdDisplayScheduleItems directly, which holds
     * because the adapter shows that same list object.
     */
    private OnItemCheckedChangeListener mOnItemCheckedChangeListener = new OnItemCheckedChangeListener() {
        @Override
        public void onCheckedChanged(int position, boolean isChecked) {
            LcdDisplayScheduleItem item = mLcdDisplayScheduleItems.get(position);
            item.setSwitch(isChecked);
            Log.i(TAG, "onCheckedChanged position=" + position + ", item=" + item.toString());
            // The full list, not just the changed item, is passed each time, so its current order
            // is the order saved.
            LcdAgingSetting.getInstance().updateLcdDisplayScheduleOptions(mAgingItemSetting, mLcdDisplayScheduleItems);
        }
    };

    public static LcdDisplayOptionFragment newInstance() {
        Log.i(TAG, "LcdAgingSettingFragment newInstance");
        return new LcdDisplayOptionFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lcd_display_option_setting, container, false);
        mDisplayTestListView = (ListView) view.findViewById(R.id.lcd_display_schedule_options_lv);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created once and shared with the adapter; onResume clears and refills it rather than
        // replacing it, so the adapter keeps seeing it.
        mLcdDisplayScheduleItems = new ArrayList<>();
        LcdDisplayScheduleItemAdapter adapter = new LcdDisplayScheduleItemAdapter(mContext, mLcdDisplayScheduleItems);
        adapter.setOnItemCheckedChangeListener(mOnItemCheckedChangeListener);
        mDisplayTestListView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared first so returning to the fragment does not append a second copy of the items.
        mLcdDisplayScheduleItems.clear();

        LCDAgingImageName[] lcdAgingImageNames = LCDAgingImageName.values();
        JSONArray jsonArray = LcdAgingSetting.getInstance().getLcdDisplayScheduleOptions(mAgingItemSetting);
        // Null or empty storage yields one entry per LCDAgingImageName, in enum order, all
        // switched on.
        if (jsonArray == null || jsonArray.length() <= 0) {
            for (LCDAgingImageName imageName : lcdAgingImageNames) {
                mLcdDisplayScheduleItems.add(new LcdDisplayScheduleItem(imageName, true));
            }
        } else {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Each element is read as a single-key object such as {NAME: true}. Only its
                    // first key is used, and empty objects are skipped.
                    if (jsonObject.length() > 0) {
                        String imageNameStr = jsonObject.keys().next();
                        boolean isSwitchOn = jsonObject.getBoolean(imageNameStr);
                        mLcdDisplayScheduleItems.add(new LcdDisplayScheduleItem(LCDAgingImageName.valueOf(imageNameStr), isSwitchOn));
                    }
                } catch (JSONException | IllegalArgumentException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }

        ((BaseAdapter) mDisplayTestListView.getAdapter()).notifyDataSetChanged();
        // Rebuilds the visible rows so each switch shows the reloaded state.
        mDisplayTestListView.invalidateViews();
    }

    /**
     * Nothing to do here, since each toggle is saved as it happens.
     */
    @Override
    public void updateAgingSetting() {

    }
}
