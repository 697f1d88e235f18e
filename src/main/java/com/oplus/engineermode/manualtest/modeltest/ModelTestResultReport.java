/*
 * Builds one text from the launching intent's summary string and its "FailedList" extra and shows
 * it in a TextView created in code, with no layout file.
 */
package com.oplus.engineermode.manualtest.modeltest;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.oplus.engineermode.R;

import java.util.ArrayList;

/**
 * Shows the summary of a model test run: the failed items, or pass when none failed.
 */
public class ModelTestResultReport extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String summary = getIntent().getStringExtra(ModelTestBaseAcivity.MODEL_TEST_SUMMARY_KEY);
        ArrayList<String> failedList = getIntent().getStringArrayListExtra("FailedList");
        StringBuilder report = new StringBuilder();
        if (summary != null) {
            report.append(summary).append('\n');
        }
        // A missing list and an empty one both count as a pass; otherwise the fail label comes
        // first and each item follows on its own line, so ["A", "B"] gives the fail label, then A,
        // then B.
        if (failedList == null || failedList.isEmpty()) {
            report.append(getString(R.string.pass));
        } else {
            report.append(getString(R.string.fail));
            for (String failed : failedList) {
                report.append('\n').append(failed);
            }
        }
        TextView reportView = new TextView(this);
        reportView.setText(report);
        setContentView(reportView);
    }
}
