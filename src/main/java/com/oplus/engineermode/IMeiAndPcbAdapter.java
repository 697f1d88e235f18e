/*
 * List adapter that renders IMeiAndPcbCheck.Data entries as rows showing a title, a number and an
 * optional barcode bitmap. It keeps the caller's list reference rather than a copy, so later
 * changes to that list appear once the owner calls notifyDataSetChanged.
 */
package com.oplus.engineermode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class IMeiAndPcbAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private List<IMeiAndPcbCheck.Data> mList;

    public IMeiAndPcbAdapter(Context context, List<IMeiAndPcbCheck.Data> list) {
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mList = list;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty rather than failing.
        if (mList != null) {
            return mList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (mList != null) {
            return mList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Uses the row position as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Returning null here would make the ListView fail; the guard assumes both fields are set
        // by the constructor.
        if (mLayoutInflater == null || mList == null) {
            return null;
        }
        // Inflates a new row on every call and ignores convertView, so no views are recycled.
        View view = mLayoutInflater.inflate(R.layout.imei_pcb, null);
        IMeiAndPcbCheck.Data d = mList.get(position);

        TextView title = (TextView) view.findViewById(R.id.imei_meid_title);
        TextView number = (TextView) view.findViewById(R.id.imei_meid_number);
        ImageView barCode = (ImageView) view.findViewById(R.id.barcode_show);

        if (title != null) {
            title.setText(d.mTitle);
        }
        if (number != null) {
            number.setText(d.mNumber);
        }
        // With a null bitmap the ImageView keeps whatever the layout gives it.
        if (barCode != null && d.mBarCodeImage != null) {
            barCode.setImageBitmap(d.mBarCodeImage);
        }
        return view;
    }
}
