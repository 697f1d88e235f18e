/*
 * Lists the current run's records once, in onCreate, with one row per finished item: its name and
 * state over its start and end times. Records appended later show only when the screen opens
 * again.
 */
package com.oplus.engineermode.anti.record;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the records of the anti run that just ended: each item's name, state and times.
 */
public class AntiItemRecordActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> rows = new ArrayList<>();
        // getAntiRecords hands back a copy, so the loop is not disturbed by appends.
        for (AntiItemSubRecord record : AntiItemRecordManager.getInstance().getAntiRecords()) {
            rows.add(record.getAntiItemName() + ": " + record.getItemAntiState() + "\n"
                    + record.getAntiItemTimeStamp() + " - " + record.getAntiItemEndTimeStamp());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        setContentView(list);
    }
}
