/*
 * Lists FrequencyInfo entries, drawing each as a set of band check boxes above a table of antenna
 * check boxes. Ticking a box writes into the map returned by getBandConfig or getAntennaConfig for
 * that entry. A band change calls notifyDataSetChanged, which redraws the rows. On redraw the
 * antenna boxes are enabled only when at least one band in that entry is checked; otherwise they
 * are cleared and their map values forced to false.
 */
package com.oplus.engineermode.anti.bandsetting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.oplus.engineermode.R;
import com.oplus.engineermode.utils.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BandSettingAdapter extends BaseAdapter {
    private static final String TAG = "BandSettingAdapter";
    private Context mContext;
    private List<FrequencyInfo> mFrequencyInfoList;

    public BandSettingAdapter(Context ctx, List<FrequencyInfo> frequencyInfoList) {
        mContext = ctx;
        mFrequencyInfoList = frequencyInfoList;
    }


    @Override
    public int getCount() {
        return mFrequencyInfoList.size();
    }

    @Override
    public FrequencyInfo getItem(int position) {
        return mFrequencyInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh layout is inflated on every call and convertView is not reused, so each redraw
        // rebuilds all check boxes from the current maps.
        ViewHolder viewHolder = new ViewHolder();

        convertView = LayoutInflater.from(mContext).inflate(R.layout.band_setting_adapter, parent, false);
        viewHolder.mTableLayoutBand = convertView.findViewById(R.id.TableLayout_Band);
        viewHolder.mTableLayoutAnt = convertView.findViewById(R.id.TableLayout_Ant);

        FrequencyInfo frequencyInfo = mFrequencyInfoList.get(position);
        HashMap<String, Boolean> bandConfig = frequencyInfo.getBandConfig();
        List<LinkedHashMap<String, Boolean>> antennaConfig = frequencyInfo.getAntennaConfig();
        // Create band checkBox
        boolean parentCheckboxState = createBandCheckBox(viewHolder, bandConfig, position);

        // create ante checkBox
        createAnteCheckBox(viewHolder, antennaConfig, position, parentCheckboxState);

        return convertView;
    }

    /**
     * Returns true if any band is checked, or false for an empty map.
     */
    private boolean createBandCheckBox(ViewHolder viewHolder, HashMap<String, Boolean> bandConfig,
                                       int position) {
        boolean parentCheckboxState = false;

        for (Map.Entry<String, Boolean> entry : bandConfig.entrySet()) {
            String key = entry.getKey();
            Boolean value = entry.getValue();
            Log.i(TAG, "key =" + key);

            CheckBox bandCheckBox = new CheckBox(mContext);
            bandCheckBox.setText(key);
            // The state is set before the listener is attached, so building the view does not
            // write back into the map or trigger a redraw.
            bandCheckBox.setChecked(value);

            parentCheckboxState = parentCheckboxState || value;

            viewHolder.mTableLayoutBand.addView(bandCheckBox);
            bandCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    bandConfig.put(key, isChecked);
                    // Redrawing reapplies the band state to the antenna boxes: unchecking the last
                    // checked band disables and clears every antenna of this entry.
                    notifyDataSetChanged();
                }
            });
        }
        return parentCheckboxState;
    }

    private void createAnteCheckBox(ViewHolder viewHolder, List<LinkedHashMap<String, Boolean>> antennaConfig,
                                    int position, boolean parentCheckboxState) {

        viewHolder.mTableLayoutAnt.setColumnStretchable(0, true);
        viewHolder.mTableLayoutAnt.setColumnStretchable(1, true);

        // Places antenna boxes three per row: i advances inside the inner loop, so seven antennas
        // give rows of 3, 3 and 1, and the inner break stops at the list end.
        for (int i = 0; i < antennaConfig.size(); ) {
            TableRow tableRow = new TableRow(mContext);
            for (int j = 0; j < 3; j++, i++) {
                if (i >= antennaConfig.size()) {
                    break;
                }
                LinkedHashMap<String, Boolean> atennaConfig = antennaConfig.get(i);
                // Each map is read as one antenna; if it held several entries, the box would show
                // the last key and keep only the last listener.
                Iterator it = atennaConfig.entrySet().iterator();
                CheckBox antennaCheckBox = new CheckBox(mContext);
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    String key = (String) entry.getKey();
                    Boolean value = (Boolean) entry.getValue();
                    antennaCheckBox.setText(key);
                    antennaCheckBox.setChecked(value);
                    if (parentCheckboxState) {
                        antennaCheckBox.setEnabled(true);
                    } else {
                        antennaCheckBox.setEnabled(false);
                        antennaCheckBox.setChecked(false);
                        // Writes false into the antenna map as well, so the cleared state outlasts
                        // the redraw and is not only shown on the box.
                        atennaConfig.put(key, false);
                    }
                    antennaCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            atennaConfig.put(key, isChecked);
                        }
                    });
                }
                tableRow.addView(antennaCheckBox);
            }
            viewHolder.mTableLayoutAnt.addView(tableRow);
        }
    }


    /**
     * Holds the two containers of one inflated row; band boxes go in the linear layout, antenna
     * rows in the table.
     */
    private static class ViewHolder {
        private LinearLayout mTableLayoutBand;
        private TableLayout mTableLayoutAnt;
    }
}
