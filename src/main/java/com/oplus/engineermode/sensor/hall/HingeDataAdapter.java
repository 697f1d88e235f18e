/*
 * Binds a list of HingeData rows to list items, each showing a sample count, the main and sub
 * gravity vectors, an angle and a sensitivity. The adapter keeps a reference to the caller's list
 * rather than a copy, so rows the caller adds appear only after notifyDataSetChanged is called.
 * Each inflated item view carries a ViewHolder in its tag, so its five text views are looked up
 * once and reused when the list recycles the view.
 */
package com.oplus.engineermode.sensor.hall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oplus.engineermode.R;

import java.util.List;

public class HingeDataAdapter extends BaseAdapter
{
    private static class ViewHolder
    {
        private TextView mAngelTv;
        private TextView mCountTv;
        private TextView mMainGravityTv;
        private TextView mSensitivityTv;
        private TextView mSubGravityTv;
    }

    private final LayoutInflater mLayoutInflater;
    private final List<HingeDetectDataTest.HingeData> mList;

    public HingeDataAdapter(Context context, List<HingeDetectDataTest.HingeData> list)
    {
        // The inflater is fetched by its system service name, so the given context must be able to
        // supply that service.
        this.mLayoutInflater = (LayoutInflater)context.getSystemService("layout_inflater");
        this.mList = list;
    }

    @Override
    public int getCount()
    {
        // Reads the live size of the shared list on every call, so the count follows additions and
        // clears made by the owner.
        return this.mList.size();
    }

    @Override
    public HingeDetectDataTest.HingeData getItem(int i)
    {
        return this.mList.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // The position itself serves as the id, so an item's id changes if rows are inserted
        // before it.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        // A new holder is built on every call, but it is discarded when a recycled view supplies
        // its own holder from its tag.
        ViewHolder viewHolder = new ViewHolder();
        if (view == null) {
            // Inflated with no parent, so the item is not attached here and the ListView adds it
            // itself.
            view = mLayoutInflater.inflate(R.layout.hinge_data_item, null);
            viewHolder.mCountTv = (TextView)view.findViewById(R.id.text);
            viewHolder.mMainGravityTv = (TextView)view.findViewById(R.id.text1);
            viewHolder.mSubGravityTv = (TextView)view.findViewById(R.id.text2);
            viewHolder.mAngelTv = (TextView)view.findViewById(R.id.text3);
            viewHolder.mSensitivityTv = (TextView)view.findViewById(R.id.text4);
            // Storing the holder in the tag lets the else branch below skip the five findViewById
            // lookups on reuse.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)view.getTag();
        }
        HingeDetectDataTest.HingeData hingeData = this.mList.get(i);
        viewHolder.mCountTv.setText(hingeData.count);
        viewHolder.mMainGravityTv.setText(hingeData.mMainGravityData);
        viewHolder.mSubGravityTv.setText(hingeData.mSubGravityData);
        viewHolder.mAngelTv.setText(hingeData.mAngel);
        viewHolder.mSensitivityTv.setText(hingeData.mSensitivity);
        return view;
    }
}
