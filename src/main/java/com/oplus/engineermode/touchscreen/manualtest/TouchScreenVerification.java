/*
 * Shows a list of three touch verification tests and opens the matching activity when an item is
 * tapped. The position of the tapped row picks the class in onItemClick, so the list order and the
 * switch cases must stay in step.
 */
package com.oplus.engineermode.touchscreen.manualtest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.oplus.engineermode.R;

import java.util.ArrayList;
import java.util.List;

public class TouchScreenVerification extends Activity implements AdapterView.OnItemClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.touchscreen_verification);
        ListView view = findViewById(R.id.ListView_TP_Verification);
        List<String> list = new ArrayList<>();
        list.add("PointVerification");
        list.add("LineVerification");
        list.add("ShakingVerification");
        // Rows 0, 1 and 2 map in this order to the point, line and shaking activities in
        // onItemClick.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.simple_list_item_1, list);
        view.setAdapter(adapter);
        view.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Intent intent = new Intent();
        // The list has three rows, so only positions 0 to 2 reach this switch.
        switch (position) {
            case 0:
                intent.setClass(this, TouchScreenVerificationPoint.class);
                break;
            case 1:
                intent.setClass(this, TouchScreenVerificationLine.class);
                break;
            case 2:
                intent.setClass(this, TouchScreenVerificationShaking.class);
                break;
            default:
                break;
        }
        startActivity(intent);
    }
}
