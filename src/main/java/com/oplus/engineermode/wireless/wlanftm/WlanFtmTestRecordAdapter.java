/*
 * Supplies a list of test records to a list view, one row per record. Each row shows the title, a
 * summary with the type, the duration and the response as JSON, and an icon for the outcome. The
 * list is kept as passed in rather than copied, so the caller's changes to it show through the
 * adapter.
 */
package com.oplus.engineermode.wireless.wlanftm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oplus.engineermode.R;

import java.util.List;
import java.util.Locale;

public class WlanFtmTestRecordAdapter extends BaseAdapter {
    private static final String TAG = "WlanFtmTestRecordAdapter";
    private final List<WlanFtmTestRecord> mWlanFtmTestRecords;
    private final Context mContext;

    public WlanFtmTestRecordAdapter(List<WlanFtmTestRecord> wlanFtmTestRecords, Context context) {
        this.mWlanFtmTestRecords = wlanFtmTestRecords;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mWlanFtmTestRecords.size();
    }

    @Override
    public WlanFtmTestRecord getItem(int i) {
        return mWlanFtmTestRecords.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new holder is built on every call but used only for freshly inflated rows. Recycled
        // rows take the holder stored in their tag.
        ViewHolder viewHolder = new ViewHolder();
        if (view == null) {
            // Inflating with a null parent means the root layout params of the row layout are not
            // applied.
            view = LayoutInflater.from(mContext).inflate(R.layout.wlan_ftm_command_case_item, null);
            viewHolder.mTitleTv = view.findViewById(R.id.case_title_tv);
            viewHolder.mDurationTv = view.findViewById(R.id.case_summary_tv);
            viewHolder.mResultIv = view.findViewById(R.id.case_result_view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        WlanFtmTestRecord wlanFtmTestRecord = getItem(i);
        viewHolder.mTitleTv.setText(wlanFtmTestRecord.getTitle());
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("type:").append(wlanFtmTestRecord.getType()).append("\t\t");
        // The duration is shown as stored, so a null duration prints as "Duration:null".
        stringBuilder.append(String.format(Locale.US, "Duration:%s", wlanFtmTestRecord.getDuration()));
        Response response = wlanFtmTestRecord.getResponse();
        if (response != null) {
            // The response goes on a second line as compact JSON, for example
            // {"totalPackets":100,"goodPackets":98,"rssi":-40}.
            stringBuilder.append("\n").append(response.toGson());
        }
        viewHolder.mDurationTv.setText(stringBuilder.toString());
        // Disabled items get the alert icon whatever their state. Otherwise PASS and FAIL get
        // their icons, and NOT_TEST or TESTING clear the icon, which stops a recycled row from
        // keeping its old one.
        if (wlanFtmTestRecord.isDisable()) {
            viewHolder.mResultIv.setImageResource(android.R.drawable.ic_dialog_alert);
        } else if (wlanFtmTestRecord.getState() == WlanFtmCommandState.PASS) {
            viewHolder.mResultIv.setImageResource(R.drawable.test_pass);
        } else if (wlanFtmTestRecord.getState() == WlanFtmCommandState.FAIL) {
            viewHolder.mResultIv.setImageResource(R.drawable.test_fail);
        } else {
            viewHolder.mResultIv.setImageDrawable(null);
        }
        return view;
    }

    /**
     * Optimize list item view.
     */
    private static class ViewHolder {
        TextView mTitleTv;
        TextView mDurationTv;
        ImageView mResultIv;
    }
}
