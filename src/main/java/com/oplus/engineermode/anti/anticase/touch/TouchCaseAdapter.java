/*
 * List adapter that renders one row per touch test round, showing the round number and two status
 * cells, one for the auto test result and one for the touch result. Each status code is mapped
 * separately to a label and a text colour, and a code with no matching case shows "UNKNOWN" in
 * white. Rows are recycled through a ViewHolder stored in the view's tag.
 */
package com.oplus.engineermode.anti.anticase.touch;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.utils.Log;

import java.util.List;

public class TouchCaseAdapter extends BaseAdapter {

    private static final String TAG = "TouchCaseAdapter";

    /**
     * Kept by reference, not copied, so after changing the list the caller must call
     * notifyDataSetChanged for the rows to update.
     */
    private List<AntiTouchResult> mAntiResultList;
    private LayoutInflater mLayoutInflater;

    public TouchCaseAdapter(Context context, List<AntiTouchResult> AntiResultList) {
        this.mAntiResultList = AntiResultList;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, which is why getView can index the list without its own
        // null check.
        return mAntiResultList != null ? mAntiResultList.size() : 0;
    }

    @Override
    public AntiTouchResult getItem(int position) {
        return mAntiResultList != null ? mAntiResultList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View convertview = convertView;
        // A new row is inflated only when no recycled view is offered; the holder keeps the three
        // findViewById results so a reused row skips those lookups.
        if (convertview == null) {
            holder = new ViewHolder();
            // With a null parent, layout params from the layout's root element are not applied.
            convertview = mLayoutInflater.inflate(R.layout.anti_touch_adapter, null);
            holder.firmware_result = (TextView) convertview
                    .findViewById(R.id.firmware_result);
            holder.touch_result = (TextView) convertview
                    .findViewById(R.id.touch_result);
            holder.id = (TextView) convertview.findViewById(R.id.position);
            convertview.setTag(holder);
        } else {
            holder = (ViewHolder) convertview.getTag();
        }
        AntiTouchResult enduranceBean = mAntiResultList.get(position);

        holder.firmware_result.setText(getSelfTestResultString(enduranceBean
                .getAutoTestResult()));
        int firmwareColor = getResultColor(enduranceBean.getAutoTestResult());
        holder.firmware_result.setTextColor(firmwareColor);

        // Positions are zero-based, so the first row shows "1".
        holder.id.setText(String.valueOf(position + 1));

        holder.touch_result.setText(getSelfTestResultString(enduranceBean
                .getTouchResult()));
        int touchcolor = getResultColor(enduranceBean.getTouchResult());
        holder.touch_result.setTextColor(touchcolor);
        return convertview;
    }

    /**
     * Caches the three TextViews of one row and is stored as that row view's tag.
     */
    private static class ViewHolder {
        private TextView firmware_result;
        private TextView touch_result;
        private TextView id;
    }

    // -1 not started, 0 testing, 1 pass, 2 fail
    private static String getSelfTestResultString(int result) {
        Log.i(TAG, "getSelfTestResultString = " + result);
        String strResult;
        switch (result) {
            case AntiTouchResult.ANTI_TOUCH_NOT_START:
                strResult = "NOT_START";
                break;
            case AntiTouchResult.ANTI_TOUCH_TESTING:
                strResult = "TESTING";
                break;
            case AntiTouchResult.ANTI_TOUCH_PASS:
                strResult = "PASS";
                break;
            case AntiTouchResult.ANTI_TOUCH_FAIL:
                strResult = "FAIL";
                break;
            default:
                strResult = "UNKNOWN";
        }
        return strResult;
    }

    /**
     * Switches on the same constants as the label mapping, with white as the default, so a row's
     * text and colour always agree.
     */
    private int getResultColor(int result) {
        int color;
        switch (result) {
            case AntiTouchResult.ANTI_TOUCH_NOT_START:
                color = Color.BLUE;
                Log.i(TAG, "BLUE");
                break;
            case AntiTouchResult.ANTI_TOUCH_TESTING:
                color = Color.YELLOW;
                Log.i(TAG, "YELLOW");
                break;
            case AntiTouchResult.ANTI_TOUCH_PASS:
                color = Color.GREEN;
                Log.i(TAG, "GREEN");
                break;
            case AntiTouchResult.ANTI_TOUCH_FAIL:
                color = Color.RED;
                Log.i(TAG, "RED");
                break;
            default:
                color = Color.WHITE;
                Log.i(TAG, "WHITE");
        }
        return color;
    }
}
