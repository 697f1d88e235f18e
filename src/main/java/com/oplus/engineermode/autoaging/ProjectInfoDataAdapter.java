/*
 * Binds rows of ReadSpecificInfoActivity.Data to a five-column list item showing number,
 * description, standard, measured value and owner. The list is held by reference, so the caller
 * refills the same list and then calls notifyDataSetChanged. Row 0 is treated as the header, and
 * its value column is always green.
 */
package com.oplus.engineermode.autoaging;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.autoaging.ReadSpecificInfoActivity.Data;
import com.oplus.engineermode.utils.Log;

import java.util.List;

public class ProjectInfoDataAdapter extends BaseAdapter {
    private static final String TAG = "ProjectInfoDataAdapter";
    private List<Data> mList;
    private LayoutInflater mLayoutInflater;

    public ProjectInfoDataAdapter(Context context, List<Data> list) {
       mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       mList = list;
    }

    public int getCount() {
        if (mList != null) {
            return mList.size();
        }
        return 0;
    }
    public Object getItem(int position) {
        if (mList != null) {
            return mList.get(position);
        }
        return null;
    }

    /**
     * Empties the shared list itself, so the owning activity's list is empty too until it adds
     * rows again.
     */
    public void clear() {
        mList.clear();
        this.notifyDataSetChanged();
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (mLayoutInflater == null || mList == null) {
            return null;
        }

        // A new row view is inflated on every call, so each row is built from its Data alone.
        View tmpView = mLayoutInflater.inflate(R.layout.proj_info_data_item, null);
        Data data = mList.get(position);
        TextView text0 = (TextView) tmpView.findViewById(R.id.number);
        TextView text1 = (TextView) tmpView.findViewById(R.id.text1);
        TextView text2 = (TextView) tmpView.findViewById(R.id.text2);
        TextView text3 = (TextView) tmpView.findViewById(R.id.text3);
        TextView text4 = (TextView) tmpView.findViewById(R.id.text4);
        text0.setText(data.mNumber);
        text1.setText(data.mDescribe);
        text2.setText(data.mStandard);
        text3.setText(data.mValue);
        text4.setText(data.mOwner);
        // A data row turns green only when both fields parse as integers and the value does not
        // exceed the standard. For example, standard 4 with value 3 is green, while value 5 keeps
        // the default color. An unparsable field is logged and the color is left unchanged.
        if (position != 0) {
            try {
                int thresholdValue = Integer.parseInt(data.mStandard);
                int detValue = Integer.parseInt(data.mValue);
                if (thresholdValue >= detValue) {
                    text3.setTextColor(Color.GREEN);
                }
            } catch (NumberFormatException e) {
                Log.i(TAG, e.getMessage());
            }
        } else {
            text3.setTextColor(Color.GREEN);
        }
        return tmpView;
    }
}
