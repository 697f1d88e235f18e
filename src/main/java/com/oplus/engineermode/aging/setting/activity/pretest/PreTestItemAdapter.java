/*
 * List adapter that draws each PreTestItem as a row with a title and a switch. It forwards switch
 * toggles by row position to an optional OnItemCheckedChangeListener. It keeps the caller's list
 * reference rather than a copy, so the owner changes that list and calls notifyDataSetChanged to
 * refresh the rows. Row titles come from PreTestSetting's display name for each item key.
 */
package com.oplus.engineermode.aging.setting.activity.pretest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.setting.PreTestSetting;

import java.util.List;

public class PreTestItemAdapter extends BaseAdapter {
    private static final String TAG = "PreTestItemAdapter";

    private List<PreTestItem> mPreTestItems;
    private OnItemCheckedChangeListener mOnItemCheckedChangeListener;

    private LayoutInflater mLayoutInflater;

    public PreTestItemAdapter(Context context, List<PreTestItem> preTestItems) {
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Assignment takes the adapter's own lock, the same lock that the synchronized getCount
        // and getItem use.
        synchronized (this) {
            mPreTestItems = preTestItems;
        }
    }

    public void setOnItemCheckedChangeListener(OnItemCheckedChangeListener listener) {
        mOnItemCheckedChangeListener = listener;
    }

    @Override
    public synchronized int getCount() {
        return mPreTestItems.size();
    }

    @Override
    public synchronized Object getItem(int position) {
        return mPreTestItems.get(position);
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row on each call; convertView is not reused.
        View view = mLayoutInflater.inflate(R.layout.pre_test_setting_item, null);
        TextView itemTitleTv = view.findViewById(R.id.item_title);
        Switch itemSwitch = view.findViewById(R.id.item_switch);

        PreTestItem preTestItem = (PreTestItem) getItem(position);
        String preTestTitle = PreTestSetting.getInstance()
                .getPreTestItemName(preTestItem.getItemName());
        // When no display name is found, the title keeps the layout's default text.
        if (preTestTitle != null) {
            itemTitleTv.setText(preTestTitle);
        }
        // The initial state is set before the listener is attached, so filling the row does not
        // report a change.
        itemSwitch.setChecked(preTestItem.isItemEnable());
        itemSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (mOnItemCheckedChangeListener != null) {
                    // position is the one captured by this getView call. A null listener makes the
                    // toggle a no-op here.
                    mOnItemCheckedChangeListener.onCheckedChanged(position, b);
                }
            }
        });
        return view;
    }
}
