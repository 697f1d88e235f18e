/*
 * Shows a pass or fail verdict for a fixed set of critical data items read through
 * OplusManagerHelper, and records the verdict as a test result. onCreate loads the labels and
 * builds the list, whose adapter shares mContainer. Every onResume and every clear-button press
 * call loadCriticalData, which refills the list, compares each value to its limit and saves a new
 * TestRecord. The clear button calls cleanItem for each id and its offset id, then syncs the cache
 * before reloading.
 */
package com.oplus.engineermode.autoaging;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.impl.OplusManagerHelper;
import com.oplus.engineermode.testrecord.TestRecordAssistant;
import com.oplus.engineermode.constants.ReserveTestResult;
import com.oplus.engineermode.constants.TestEntrance;
import com.oplus.engineermode.constants.TestResult;
import com.oplus.engineermode.testrecord.record.TestRecord;
import com.oplus.engineermode.utils.Log;

import java.util.LinkedList;

public class ReadSpecificInfoActivity extends Activity implements OnClickListener {
    private static final String TAG = "ReadSpecificInfoActivity";
    /**
     * IDENTIFICATION, STANDARD and mDescribe are parallel by index: item IDENTIFICATION[i] fails
     * when its value is above STANDARD[i].
     */
    private static final int[] IDENTIFICATION = {22, 23, 26, 42, 44, 305, 306, 600};
    private static final int[] STANDARD = {0, 0, 0, 1, 0, 4, 4, 0};
    private static final String[] ISSUE_OWNER = {"Android", "Network", "Android", "Bsp", "Bsp", "Multimedia", "Multimedia", "Bsp", "Android"};
    private TextView mTextView;
    private Button mClearHistoryBtn;
    private ProjectInfoDataAdapter mAdapter;
    private LinkedList<Data> mContainer;
    private String[] mDescribe = new String[IDENTIFICATION.length];
    /**
     * Header labels for the five columns, added as the first list row on each load.
     */
    private String[] mInstraction = new String[5];
    private ListView mListView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.reade_specific_project_information);

        mTextView = (TextView)this.findViewById(R.id.specific_project_infomation);
        mListView = (ListView)findViewById(R.id.show_critical_data);

        //add clear history button
        mClearHistoryBtn = (Button)findViewById(R.id.clear_pt_btn);
        mClearHistoryBtn.setOnClickListener(this);
        mContainer = new LinkedList<Data>();

        mAdapter = new ProjectInfoDataAdapter(this, mContainer);
        mListView.setAdapter(mAdapter);
        Resources resource = this.getResources();
        mInstraction[0] = resource.getString(R.string.specific_describe_number);
        mInstraction[1] = resource.getString(R.string.specific_describe_test_item);
        mInstraction[2] = resource.getString(R.string.specific_describe_standard);
        mInstraction[3] = resource.getString(R.string.specific_describe_test_value);
        mInstraction[4] = resource.getString(R.string.specific_describe_issue_owner);
        mDescribe[0] = resource.getString(R.string.specific_describe_22);
        mDescribe[1] = resource.getString(R.string.specific_describe_23);
        mDescribe[2] = resource.getString(R.string.specific_describe_26);
        mDescribe[3] = resource.getString(R.string.specific_describe_42);
        mDescribe[4] = resource.getString(R.string.specific_describe_44);
        mDescribe[5] = resource.getString(R.string.specific_describe_305);
        mDescribe[6] = resource.getString(R.string.specific_describe_306);
        mDescribe[7] = resource.getString(R.string.specific_describe_600);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG,"resume! before add, clear listview first");
        loadCriticalData();
    }

    private void loadCriticalData() {
        boolean testResult = false;
        String readResult = "";
        int[] value = new int[IDENTIFICATION.length];
        // The adapter's clear empties mContainer itself, so the header and item rows added below
        // are the only content when notifyDataSetChanged runs at the end.
        mAdapter.clear();
        mContainer.add(new Data(mInstraction[0], mInstraction[1], mInstraction[2], mInstraction[3], mInstraction[4]));
        for (int i = 0; i < IDENTIFICATION.length; i++) {
            int id = IDENTIFICATION[i];
            // Each item is read at its id plus 1024, with a length of 512; an empty result counts
            // as value 0 and displays 0.
            readResult = OplusManagerHelper.readCriticalData(id + 1024, 512);
            if (!TextUtils.isEmpty(readResult)) {
                    // The third colon-separated field is the value, so "x:y:5" gives 5. If there
                    // are fewer than three fields, or the field is not an integer, the exception
                    // is logged and value[i] stays 0. With fewer than three fields the row shows
                    // the whole raw string.
                    String[] temp = readResult.split(":");
                try {
                    value[i] = Integer.parseInt(temp[2]);
                } catch (Exception e) {
                    Log.i(TAG, e.getMessage());
                }
                mContainer.add(new Data(Integer.toString(id), mDescribe[i], Integer.toString(STANDARD[i]), temp.length > 2 ? temp[2] : readResult, ISSUE_OWNER[i]));
            } else {
                value[i] = 0;
                mContainer.add(new Data(Integer.toString(id), mDescribe[i], Integer.toString(STANDARD[i]), Integer.toString(0), ISSUE_OWNER[i]));
            }
        }

        // A single item above its limit fails the whole check: a value of 2 for id 42 against a
        // standard of 1 fails, while values equal to the standard pass.
        for (int i = 0; i < IDENTIFICATION.length; ++i) {
            if (i != 8) {
                if (value[i] > STANDARD[i]) {
                    testResult = true;
                }
            }
        }
        // A record marked as a manual entrance is saved on every load, so each resume and each
        // clear adds one.
        TestRecord testRecord = new TestRecord(ReserveTestResult.PT_TEST);
        testRecord.setEntrance(TestEntrance.MANUAL_TEST);
        if (testResult) {
            mTextView.setText(R.string.fail);
            mTextView.setTextColor(Color.RED);
            testRecord.setTestResult(TestResult.FAIL);
        } else {
            mTextView.setText(R.string.pass);
            mTextView.setTextColor(Color.GREEN);
            testRecord.setTestResult(TestResult.PASS);
        }
        TestRecordAssistant.saveTestRecord(testRecord);

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Plain holder for one list row, read directly by ProjectInfoDataAdapter; for item rows the
     * number and standard columns hold decimal strings.
     */
    public class Data{
        String mNumber;
        String mDescribe;
        String mStandard;
        String mValue;
        String mOwner;

        public Data() {
        }

        public Data(String n, String d, String s, String v, String o) {
            mNumber = n;
            mDescribe = d;
            mStandard = s;
            mValue = v;
            mOwner = o;
        }
    }

    @Override
    public void onClick(View view){
        int clickId = view.getId();
        // Each id is cleaned both as it is and at the 1024 offset used for reading, and the cache
        // is synced before the list is reloaded.
        if (R.id.clear_pt_btn == clickId) {
            int count = IDENTIFICATION.length;
            for (int i = 0; i < count; i++) {
                int id = IDENTIFICATION[i];
                OplusManagerHelper.cleanItem(id);
                OplusManagerHelper.cleanItem(id + 1024);
            }
            //sync cache to emmc
            OplusManagerHelper.syncCacheToEmmc();
            loadCriticalData();
        }
    }
}
