/*
 * Activity that shows one line per antenna from the air interface test results and judges the
 * whole test, which passes only when results exist and no antenna reads 1. onCreate sets up the
 * layout and, in model test mode, the judgment buttons. onResume reads the results, fills the
 * list, shows pass or fail and saves a test record. onPause clears the list so the next resume
 * does not add the lines twice.
 */
package com.oplus.engineermode.network.modeltest;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.testrecord.TestRecordAssistant;
import com.oplus.engineermode.constants.ReserveTestResult;
import com.oplus.engineermode.constants.TestEntrance;
import com.oplus.engineermode.constants.TestResult;
import com.oplus.engineermode.testrecord.record.TestRecord;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.network.base.AirInterfaceUtils;
import com.oplus.engineermode.util.ProjectFeatureOptions;

import java.util.Locale;

/**
 * Communication diagnosis
 */

public class AirInterfaceTest extends ModelTestItemBaseActivity implements OnClickListener {
    private static final String TAG = "AirInterfaceTest";

    private LinearLayout mAirInterfaceLinearLayout;
    private TextView mResultTextView;

    /**
     * Overall verdict, set to true once in onCreate; onResume can only change it to false.
     */
    private boolean mResult;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.network_airinterface_layout);
        mAirInterfaceLinearLayout = (LinearLayout) findViewById(R.id.air_interface);
        mResultTextView = (TextView) findViewById(R.id.result);

        mResult = true;

        // Outside model test mode the judgment bar is hidden and its buttons are never wired.
        if (!isInModelTest()) {
            RelativeLayout judgetRelativeLayout = (RelativeLayout) findViewById(
                    R.id.judgetment_layout);
            judgetRelativeLayout.setVisibility(View.GONE);
        } else {
            initResources();
        }
    }

    protected void onResume() {
        super.onResume();

        int[] antRssi = AirInterfaceUtils.getAirInterfaceTestResult();
        // Null or empty results go straight to the fail text below, and no test record is saved.
        boolean success = ((antRssi != null) && (antRssi.length > 0));
        if (success) {
            for (int i = 0; i < antRssi.length; i++) {
                TextView antTextView = new TextView(this);
                // Each label is the item string, then the 1-based antenna index, then the raw
                // value; for example, index 0 holding 1 is shown as item 1 with value 1, in red.
                antTextView.setText(String.format(Locale.US, "%s%d: %d",
                        getString(R.string.ant_air_interface_item), i + 1, antRssi[i]));
                if (antRssi[i] == 1) {
                    mResult = false;
                    antTextView.setTextColor(Color.RED);
                }
                // On MTK boards the values are still judged, but the lines are not added to the
                // layout.
                if (!ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
                    mAirInterfaceLinearLayout.addView(antTextView);
                }
            }
            if (mResult) {
                mResultTextView.setText(R.string.pass);
                mResultTextView.setTextColor(Color.GREEN);
                // Pass and fail both save a record under the same reserved item, with entrance
                // MANUAL_TEST.
                TestRecord testRecord = new TestRecord(
                        ReserveTestResult.ANT_AIR_INTERFACE_TEST);
                testRecord.setEntrance(TestEntrance.MANUAL_TEST);
                testRecord.setTestResult(TestResult.PASS);
                TestRecordAssistant.saveTestRecord(testRecord);

                // Only a pass inside the model test flow is reported to the base activity; a fail
                // only updates the text and the record.
                if (isInModelTest()) {
                    onTestPassed();
                }
            } else {
                mResultTextView.setText(R.string.fail);
                mResultTextView.setTextColor(Color.RED);
                TestRecord testRecord = new TestRecord(
                        ReserveTestResult.ANT_AIR_INTERFACE_TEST);
                testRecord.setEntrance(TestEntrance.MANUAL_TEST);
                testRecord.setTestResult(TestResult.FAIL);
                TestRecordAssistant.saveTestRecord(testRecord);
            }
        } else {
            mResultTextView.setText(R.string.fail);
            mResultTextView.setTextColor(Color.RED);
        }
    }

    protected void onPause() {
        super.onPause();

        if (!ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            // Removes the lines added in onResume. The MTK check matches the one there, where no
            // lines are added.
            mAirInterfaceLinearLayout.removeAllViews();
        }
    }

    private void initResources() {
        // Base-page buttons
        Button passButton = (Button) findViewById(R.id.pass);
        passButton.setOnClickListener(this);
        // The pass button is hidden, so in model test mode a pass comes from onTestPassed in
        // onResume, and the user can only choose reset or fail.
        passButton.setVisibility(View.GONE);
        ((Button) findViewById(R.id.reset)).setOnClickListener(this);

        ((Button) findViewById(R.id.fail)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Log.i(TAG, "onClick");
        // result codes: 1 pass, 2 reset, 3 fail
        int id = v.getId();
        if (id == R.id.pass) {
            setResult(1);
            finish();
        } else if (id == R.id.reset) {
            setResult(2);
            finish();
        } else if (id == R.id.fail) {
            setResult(3);
            finish();
        }
    }
}
