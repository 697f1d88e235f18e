/*
 * Binds a list of AbnormalBootRecord entries to ListView rows that use the
 * aging_abnormal_boot_item layout. getView reuses recycled rows through a ViewHolder kept in each
 * row's tag. It titles each row with a localized string picked by getAgingBootErrDescriptionResId,
 * or with the enum name when no string is mapped. For any type other than AGING_NO_ERROR, the row
 * also shows the boot time stamp and aging items as a summary and the boot count as content. The
 * adapter stores the caller's list reference, so edits to that list show after
 * notifyDataSetChanged.
 */
package com.oplus.engineermode.aging.record.activity.abnormalboot;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.constant.AgingBootErrType;
import com.oplus.engineermode.utils.Log;

import java.util.List;
import java.util.Locale;

public class AbnormalBootRecordItemAdapter extends BaseAdapter {
    private static final String TAG = "GlobalRecordItemAdapter";
    private Context mContext;
    /**
     * Same list object the caller passed in; getCount and getItem read it directly with no copy.
     */
    private List<AbnormalBootRecord> mAbnormalBootRecordList;

    public AbnormalBootRecordItemAdapter(Context context, List<AbnormalBootRecord> recordList) {
        mContext = context;
        mAbnormalBootRecordList = recordList;
    }

    @Override
    public int getCount() {
        return mAbnormalBootRecordList.size();
    }

    @Override
    public AbnormalBootRecord getItem(int position) {
        return mAbnormalBootRecordList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 for every position, so item ids carry no identity here.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A fresh row is inflated without a parent, and its three TextViews are cached in a
        // ViewHolder set as the tag, so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.aging_abnormal_boot_item,
                    null);
            viewHolder = new ViewHolder();
            viewHolder.mTitleView = convertView.findViewById(R.id.title);
            viewHolder.mSummaryView = convertView.findViewById(R.id.summary);
            viewHolder.mContentView = convertView.findViewById(R.id.content);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row brings back the holder set above; if the tag were missing, the cast
            // gives null and binding is skipped.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (viewHolder != null) {
            AbnormalBootRecord item = getItem(position);
            Log.i(TAG, item.toString());

            // -1 is the "no string mapped" result, so any type that falls to the switch default is
            // titled with its enum constant name instead.
            int sdescriptioinid = getAgingBootErrDescriptionResId(item.getAgingBootErrType());
            if (sdescriptioinid != -1) {
                viewHolder.mTitleView.setText(mContext.getString(sdescriptioinid));
            } else {
                viewHolder.mTitleView.setText(item.getAgingBootErrType().name());
            }

            // Every branch sets visibility explicitly, because a recycled row may still carry the
            // visibility left by the record it showed before.
            if (AgingBootErrType.AGING_NO_ERROR.equals(item.getAgingBootErrType())) {
                viewHolder.mSummaryView.setVisibility(View.GONE);
                viewHolder.mContentView.setVisibility(View.GONE);
            } else {
                String bootTimeStamp = item.getBootTimeStamp();
                String foregroundAgingItem = item.getForegroundAgingItemName();
                String backgroundAgingItems = item.getBackgroundAgingItems();
                String summary = null;
                // With empty background items the summary is "<time>\nfg:<item>"; otherwise a
                // third line "bg:<items>" is added. A null field is formatted as the text "null".
                if (TextUtils.isEmpty(backgroundAgingItems)) {
                    summary = String.format(Locale.US, "%s\nfg:%s", bootTimeStamp,
                            foregroundAgingItem);
                } else {
                    summary = String.format(Locale.US, "%s\nfg:%s\nbg:%s", bootTimeStamp,
                            foregroundAgingItem, backgroundAgingItems);
                }
                if (!TextUtils.isEmpty(summary)) {
                    viewHolder.mSummaryView.setVisibility(View.VISIBLE);
                    viewHolder.mSummaryView.setText(summary);
                } else {
                    viewHolder.mSummaryView.setVisibility(View.GONE);
                }

                // Locale.US keeps the boot count in ASCII digits whatever the device locale, e.g.
                // 3 becomes "3".
                viewHolder.mContentView.setVisibility(View.VISIBLE);
                viewHolder.mContentView.setText(String.format(Locale.US,
                        "%d", item.getBootCount()));
            }
        }

        return convertView;
    }

    /**
     * Maps each error type to its description string resource; types not listed return -1. A null
     * errType throws NullPointerException at the switch, so records must carry a type.
     */
    private int getAgingBootErrDescriptionResId(AgingBootErrType errType) {
        switch (errType) {
            case AGING_NO_ERROR:
                return R.string.aging_no_error_boot;

            case AGING_LOWER_POWER_OFF:
                return R.string.aging_low_power_off;

            case AGING_CHARGER_POWER_ON_DURING_AGING:
                return R.string.aging_charger_power_on_during_aging;

            case AGING_FORCE_REBOOT:
                return R.string.aging_force_reboot;

            case AGING_PMIC_WATCHDOG_REBOOT:
                return R.string.aging_pmic_watchdog_reboot;

            case AGING_DUMP_LOWER_POWER_OFF:
                return R.string.aging_dump_low_power_off;

            case AGING_DUMP_FORCE_REBOOT:
                return R.string.aging_dump_force_reboot;

            case AGING_DUMP_REBOOT:
                return R.string.aging_dump_reboot;

            case AGING_MINIDUMP_LOWER_POWER_OFF:
                return R.string.aging_minidump_low_power_off;

            case AGING_MINIDUMP_FORCE_REBOOT:
                return R.string.aging_minidump_force_reboot;

            case AGING_MINIDUMP_REBOOT:
                return R.string.aging_minidump_reboot;

            case AGING_POWER_LOST_BY_AVDD_RB:
                return R.string.aging_power_lost_by_avdd_rb;

            case AGING_POWER_LOST_BY_BATTERY:
                return R.string.aging_power_lost_by_battery;

            case AGING_POWER_LOST_BY_MBG_FAULT:
                return R.string.aging_power_lost_by_mbg_fault;

            case AGING_POWER_LOST_BY_OTHER_FAULT:
                return R.string.aging_power_lost_by_other_fault;

            case AGING_POWER_ON_BY_SMPL:
                return R.string.aging_power_on_by_smpl;

            case AGING_POWER_ON_BY_S3_RESET:
                return R.string.aging_power_on_by_s3_reset;

            case AGING_POWER_ON_BY_RTC:
                return R.string.aging_power_on_by_rtc;

            case AGING_POWER_ON_BY_PON_SOFT_RESET:
                return R.string.aging_power_on_by_pon_soft_reset;

            case AGING_POWER_ON_BY_NORMAL_OTHER_HARD_RESET:
                return R.string.aging_power_on_by_normal_other_hard_reset;

            case AGING_POWER_ON_BY_NORMAL_OTHER_WARM_RESET:
                return R.string.aging_power_on_by_normal_other_warm_reset;

            case AGING_REBOOT_IN_MEM_TEST:
                return R.string.aging_reboot_in_mem_test;

            case AGING_ABNORMAL_REBOOT:
                return R.string.aging_abnormal_boot;

            default:
                break;
        }

        return -1;
    }

    /**
     * Caches the three text views of one row; one instance lives in each inflated row's tag.
     */
    private static class ViewHolder {
        private TextView mTitleView;
        private TextView mSummaryView;
        private TextView mContentView;
    }
}
