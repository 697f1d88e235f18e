package com.oplus.engineermode;

import android.app.Activity;
import android.os.Bundle;

import com.oplus.engineermode.assistant.LocalCommandFeedback;
import com.oplus.engineermode.constants.ReserveTestResult;
import com.oplus.engineermode.constants.TestResult;
import com.oplus.engineermode.testrecord.TestRecordAssistant;
import com.oplus.engineermode.testrecord.record.TestRecordBase;
import com.oplus.engineermode.utils.Log;

/**
 * Started by the shell command --execute_detect_ms_result: reads the master clear record that
 * MasterClear keeps in the persist partition (it outlives the wipe) and answers the waiting
 * command with it.
 */
public class DetectMasterClearResult extends Activity {
    private static final String TAG = "DetectMasterClearResult";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TestRecordBase record = TestRecordAssistant.queryTestRecordLite(ReserveTestResult.MASTER_CLEAR.name());
        String result;
        if (record == null) {
            result = "FAIL:Master Clear Record Not Found";
        } else if (record.getTestResult() == TestResult.PASS) {
            result = "OK:Master Clear Pass";
        } else {
            result = "FAIL:Master Clear " + record.getTestResult().name();
        }
        LocalCommandFeedback feedback = LocalCommandFeedback.getInstance();
        if (feedback == null || !feedback.feedback(result)) {
            Log.e(TAG, "feed back fail, " + result);
        }
        finish();
    }
}
