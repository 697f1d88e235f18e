/*
 * Builds a two-line vertical list row for one sensor. The first line shows its short name and
 * platform sensor name, ending in an ellipsis when too long. The second shows a status text in a
 * status color, and the row keeps the SensorStatus it was built from.
 */
package com.oplus.engineermode.sensor.sensorselftest;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SensorListItemView extends LinearLayout {
    private SensorStatus mSensorStatus;

    private TextView mSensorNameView;
    private TextView mSensorStatusView;

    public SensorListItemView(Context context, SensorStatus sensorStatus) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        mSensorStatus = sensorStatus;

        mSensorNameView = new TextView(context);
        mSensorNameView.setSingleLine(true);
        mSensorNameView.setEllipsize(TextUtils.TruncateAt.END);
        // For a short name "acc" and a sensor named "BMI260", the first line reads "acc: BMI260".
        mSensorNameView.setText(String.format("%s: %s",
                sensorStatus.getSensor().getShortName(),
                sensorStatus.getSensor().getSensor().getName()));
        addView(mSensorNameView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));

        mSensorStatusView = new TextView(context);
        mSensorStatusView.setText(sensorStatus.getStatus());
        addView(mSensorStatusView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        mSensorStatusView.setTextColor(sensorStatus.getColor());
    }

    /**
     * Changes the visible text and color, then writes the same values into the held SensorStatus,
     * so getSensorStatus afterwards matches what the row shows.
     */
    public void setStatus(String status, int color) {
        mSensorStatusView.setText(status);
        mSensorStatusView.setTextColor(color);
        mSensorStatus.setStatus(status);
        mSensorStatus.setColor(color);
    }

    public SensorStatus getSensorStatus() {
        return mSensorStatus;
    }
}
