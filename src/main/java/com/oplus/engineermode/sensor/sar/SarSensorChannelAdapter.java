/*
 * Shows one list row per SAR sensor channel, filling it from a SarSensorInfo with the channel
 * title, distance state, offset, diff and the far and near threshold pairs. The title colour
 * reflects the channel's test state. getView inflates a row only when no recycled view is given,
 * and caches its child views in a ViewHolder stored as the view's tag. The adapter keeps the list
 * it is given rather than a copy, so changes to the entries show up the next time rows are bound.
 */
package com.oplus.engineermode.sensor.sar;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oplus.engineermode.R;

import java.util.List;
import java.util.Locale;

public class SarSensorChannelAdapter extends BaseAdapter {
    private static final String TAG = "SarSensorChannelAdapter";

    private final LayoutInflater mLayoutInflater;
    /**
     * Read directly by getCount and getItem, so it must not be null and positions must lie within
     * its size.
     */
    private List<SarSensorInfo> mSarSensorInfoList;

    public SarSensorChannelAdapter(List<SarSensorInfo> sensorInfoList, Context context) {
        mSarSensorInfoList = sensorInfoList;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mSarSensorInfoList.size();
    }

    @Override
    public SarSensorInfo getItem(int position) {
        return mSarSensorInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row replaces this holder with the one in its tag, so the new instance is only
        // kept for freshly inflated rows.
        ViewHolder holder = new ViewHolder();

        if (convertView == null) {
            // Inflated with no parent, so the row's root layout parameters from the XML are not
            // applied here.
            convertView = mLayoutInflater.inflate(R.layout.sar_sensor_channel_info_layout, null);
            holder.mChannelTitleTv = convertView.findViewById(R.id.sar_sensor_channel_tv);
            holder.mDistanceTv = convertView.findViewById(R.id.sar_distance_tv);
            holder.mDiffTv = convertView.findViewById(R.id.sar_diff_tv);
            holder.mOffsetTv = convertView.findViewById(R.id.sar_offset_tv);
            holder.mFarThresholdTv = convertView.findViewById(R.id.sar_far_threshold_tv);
            holder.mNearThresholdTv = convertView.findViewById(R.id.sar_near_threshold_tv);
            holder.mFarThresholdLo = convertView.findViewById(R.id.sar_sensor_far_threshold_lo);
            holder.mNearThresholdLo = convertView.findViewById(R.id.sar_sensor_near_threshold_lo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SarSensorInfo info = getItem(position);
        // A multi-pass channel shows its progress, and this check comes before the not-used tip.
        // For example, position 2 with count 1 of amount 3 gives "Channel_2 - 1/3".
        if (info.getTestAmount() > 1) {
            holder.mChannelTitleTv.setText(String.format(Locale.US, "Channel_%d - %d/%d", position,
                    info.getTestCount(), info.getTestAmount()));
        } else if (info.getNoUseChannelTips()) {
            holder.mChannelTitleTv.setText(String.format(Locale.US, "Channel_%d(not use)", position));
        } else {
            holder.mChannelTitleTv.setText(String.format(Locale.US, "Channel_%d", position));
        }

        holder.mDistanceTv.setText(info.getDistanceState().name());
        holder.mOffsetTv.setText(info.getOffset());
        holder.mDiffTv.setText(info.getDiff());
        String offsetFarThreshold = info.getFarOffsetThreshold();
        String diffFarThreshold = info.getFarDiffThreshold();
        // The row is hidden only when both values are empty or null. With offset "120" and an
        // empty diff, it still shows "O:120 D:". Both branches set visibility because a recycled
        // row may carry the state of an earlier channel.
        if (TextUtils.isEmpty(offsetFarThreshold) && TextUtils.isEmpty(diffFarThreshold)) {
            holder.mFarThresholdLo.setVisibility(View.GONE);
        } else {
            holder.mFarThresholdLo.setVisibility(View.VISIBLE);
            holder.mFarThresholdTv.setText(String.format(Locale.US, "O:%s D:%s",
                    offsetFarThreshold, diffFarThreshold));
        }

        String offsetNearThreshold = info.getNearOffsetThreshold();
        String diffNearThreshold = info.getNearDiffThreshold();
        // Same rule as the far thresholds, applied to the near pair.
        if (TextUtils.isEmpty(offsetNearThreshold) && TextUtils.isEmpty(diffNearThreshold)) {
            holder.mNearThresholdLo.setVisibility(View.GONE);
        } else {
            holder.mNearThresholdLo.setVisibility(View.VISIBLE);
            holder.mNearThresholdTv.setText(String.format(Locale.US, "O:%s D:%s",
                    offsetNearThreshold, diffNearThreshold));
        }

        // PASS gives green and FAIL gives red. NOT_INIT gives red for a not-used channel and white
        // otherwise. Every path sets a colour so a recycled row never keeps the previous channel's
        // colour.
        if (info.getTestState() != SarSensorTestState.NOT_INIT) {
            if (info.getTestState() == SarSensorTestState.PASS) {
                holder.mChannelTitleTv.setTextColor(Color.GREEN);
            } else {
                holder.mChannelTitleTv.setTextColor(Color.RED);
            }
        } else {
            if (info.getNoUseChannelTips()) {
                holder.mChannelTitleTv.setTextColor(Color.RED);
            } else {
                holder.mChannelTitleTv.setTextColor(Color.WHITE);
            }
        }

        return convertView;
    }

    private static class ViewHolder {
        private TextView mChannelTitleTv;
        private TextView mDistanceTv;
        private TextView mDiffTv;
        private TextView mOffsetTv;
        private TextView mFarThresholdTv;
        private TextView mNearThresholdTv;

        private LinearLayout mFarThresholdLo;
        private LinearLayout mNearThresholdLo;
    }
}
