/*
 * Drives a model test run as a chain of child activities: a subclass supplies a ModelTestManager,
 * each item's intent is launched for result, and the returned code decides whether to relaunch the
 * same item, advance, record a failure or stop. Failure strings build up in a FailRecordManager
 * and are saved with the manager's index in the instance state, so a recreated activity resumes
 * without relaunching anything. When the last item returns pass or fail, an overall record is
 * saved and the result report is launched, and the report's return finishes this activity.
 */
package com.oplus.engineermode.manualtest.modeltest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.oplus.engineermode.R;
import com.oplus.engineermode.constants.ReserveTestResult;
import com.oplus.engineermode.constants.TestEntrance;
import com.oplus.engineermode.constants.TestResult;
import com.oplus.engineermode.modeltest.FailRecordManager;
import com.oplus.engineermode.testrecord.TestRecordAssistant;
import com.oplus.engineermode.testrecord.record.TestRecord;
import com.oplus.engineermode.testrecord.record.TestRecordTitleRes;
import com.oplus.engineermode.utils.Log;

import java.util.ArrayList;
import java.util.Locale;

public abstract class ModelTestBaseAcivity extends Activity {

    private static final String TAG = "ModelTestBaseAcivity";

    /**
     * Put as true on every launched item intent.
     */
    public static final String MODEL_TEST_EXTRA_KEY = "model_test";
    /**
     * Request code of the result report, whose return finishes this activity.
     */
    private static final int MODEL_TEST_SHOWRESULT = 2;
    public static final int MODEL_TEST_ITEM = 1;
    public static final String MODEL_TEST_SUMMARY_KEY = "model_test_summary";
    private static final String MODEL_TEST_CURRENT_INDEX = "model_test_current_index";
    private static final String MODEL_TEST_FAIL_LIST = "model_test_fail_list";
    private FailRecordManager mFailRecords;
    protected ModelTestManager mTestManager;

    protected String mTestRecordRes; //标题的字符串表示，用于测试记录的title的构建
    /**
     * A value of -1 turns off both the overall record and per-item saving, since
     * saveSingleItemTestResult returns early on it.
     */
    protected int mTestMarkPosition = -1; //结果项的位置，用于测试结果获取定位

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFailRecords = new FailRecordManager();
        // initialize model test list manager
        mTestManager = getTestManager();
        if (savedInstanceState != null) {
            // getInt yields 0 if the key is absent, which points the manager at the first item.
            int currentIndex = savedInstanceState.getInt(MODEL_TEST_CURRENT_INDEX);
            mTestManager.setCurrentIndex(currentIndex);
            Log.d(TAG, "current test index after release :"
                    + savedInstanceState.getInt(MODEL_TEST_CURRENT_INDEX));
            ArrayList<String> failList = savedInstanceState.getStringArrayList(MODEL_TEST_FAIL_LIST);
            if (failList != null) {
                for (String failRecord : failList) {
                    mFailRecords.addFailRecord(failRecord);
                }
            }
        } else {
            //进行测试记录
            if(mTestMarkPosition>=0 && mTestMarkPosition< RESERVED_MODEL_TEST_END){
                // On a fresh start only, a PENDING record is written for positions in [0,
                // RESERVED_MODEL_TEST_END) that ReserveTestResult knows; for example position 5
                // writes PENDING, while position 40 writes nothing here.
                if(ReserveTestResult.isContains(mTestMarkPosition)){
                    ReserveTestResult testResult = ReserveTestResult.get(mTestMarkPosition);
                    TestRecord record=new TestRecord(testResult);
                    record.setTestResult(TestResult.PENDING);
                    record.setEntrance(TestEntrance.MODEL_TEST);
                    record.setTestRecordTitleRes(new TestRecordTitleRes(this,mTestRecordRes));
                    TestRecordAssistant.saveTestRecord(record);
                }
            }
        }

        if (savedInstanceState != null) {
            // The running item still reports back through onActivityResult.
            Log.d(TAG, "resume after recreate");
        } else if (mTestManager.hasNextIntent()) {
            // clear the fail list before start test
            mFailRecords.clearFailList();
            startNextTestItem();
        } else {
            // An empty list reaches here, since hasNextIntent is false when the size is 0.
            Log.e(TAG, "no test item");
            finish();
        }
    }

    /**
     * Exclusive upper bound used only for the PENDING record in onCreate; oplusMarkResult does not
     * check it.
     */
    public static final int RESERVED_MODEL_TEST_END = 33;

    /**
     * The overall result is FAIL if any fail record exists, else PASS; retests add no fail record,
     * so an item passed on retry leaves the run PASS.
     */
    protected void oplusMarkResult() {
        if (mTestMarkPosition >= 0) {
            if(ReserveTestResult.isContains(mTestMarkPosition)){
                ReserveTestResult testResult = ReserveTestResult.get(mTestMarkPosition);
                TestRecord record=new TestRecord(testResult);
                if (mFailRecords.getFailList().size() > 0) {
                    record.setTestResult(TestResult.FAIL);
                } else {
                    record.setTestResult(TestResult.PASS);
                }
                record.setTestRecordTitleRes(new TestRecordTitleRes(this, mTestRecordRes));
                record.setEntrance(TestEntrance.MODEL_TEST);
                TestRecordAssistant.saveTestRecord(record);
            }
        }
    }

    protected abstract ModelTestManager getTestManager();

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "current test index :" + mTestManager.getCurrentIndex());
        // Restored through setCurrentIndex, so the next getNextIntent continues after the item
        // that was running.
        outState.putInt(MODEL_TEST_CURRENT_INDEX, mTestManager.getCurrentIndex());
        outState.putStringArrayList(MODEL_TEST_FAIL_LIST, mFailRecords.getFailList());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, String.format(Locale.US, "requestCode=%d, resultCode=%d", requestCode,
                resultCode));
        switch (requestCode) {
            case MODEL_TEST_ITEM:
                handleTestResult(resultCode);
                break;
            case MODEL_TEST_SHOWRESULT:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Handle Test Result
     *
     * @param result test result
     */
    private void handleTestResult(int result) {
        // Read before any advance, so the per-item result is attached to the item that just
        // returned.
        int markPosition = mTestManager.getMarkPosition();
        String markTitle = mTestManager.getMarkTitle();

        // Runs for every code, including retest and abort; any code other than 1 is stored as
        // FAIL.
        if (markPosition >= 0) {
            saveSingleItemTestResult(markPosition, markTitle, result);
        }
        // 1: pass, 2: retest, 3: fail, anything else ends the test
        switch (result) {
            // Relaunches the same index without adding a fail record.
            case 2:
                startCurrentTestItem();
                break;

            case 1:
                if (mTestManager.hasNextIntent()) {
                    startNextTestItem();
                } else {
                    oplusMarkResult();
                    showTestResult();
                }
                break;
            case 3:
                // Must run before startNextTestItem, because it reads the current title and the
                // next call moves the index.
                addResultToFailRecord();
                if (mTestManager.hasNextIntent()) {
                    startNextTestItem();
                } else {
                    oplusMarkResult();
                    showTestResult();
                }
                break;
            // Code 4 and unknown codes end the run with neither an overall record nor the report.
            case 4:
                finish();
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * Show Test Result
     */
    protected void showTestResult() {
        // Launched for result so that its return, handled as MODEL_TEST_SHOWRESULT, finishes this
        // activity.
        Intent intent = new Intent(ModelTestBaseAcivity.this, ModelTestResultReport.class);
        intent.putExtra(MODEL_TEST_SUMMARY_KEY, getModelTestSummary());
        intent.putStringArrayListExtra("FailedList", mFailRecords.getFailList());
        startActivityForResult(intent, MODEL_TEST_SHOWRESULT);
    }

    /**
     * Start Current Test Item
     */
    private void startCurrentTestItem() {
        // Null when the index is out of range, in which case nothing is launched.
        Intent intent = mTestManager.getCurrentIntent();
        if (intent != null) {
            Log.d(TAG, "startCurrentTestItem:" + intent.toString());
            intent.putExtra(MODEL_TEST_EXTRA_KEY, true);
            intent.putExtra(MODEL_TEST_SUMMARY_KEY, getModelTestSummary());
            startActivityForResult(intent, MODEL_TEST_ITEM);
        }
    }

    /**
     * Start Next Test Item
     */
    protected void startNextTestItem() {
        // getNextIntent moves the index forward before returning the intent, so later getters
        // describe this new item.
        Intent intent = mTestManager.getNextIntent();
        if (intent != null) {
            Log.d(TAG, "startNextTestItem:" + intent.toString());
            intent.putExtra(MODEL_TEST_EXTRA_KEY, true);
            intent.putExtra(MODEL_TEST_SUMMARY_KEY, getModelTestSummary());
            startActivityForResult(intent, MODEL_TEST_ITEM);
        }
    }

    protected void addResultToFailRecord() {
        String errorStr = String.format(getString(R.string.autoitemtest_failed),
                mTestManager.getCurrentTitle());
        mFailRecords.addFailRecord(errorStr);
    }

    /**
     * 需要单项的存储测试结果时才会触发，主要是内置预留的保存到{@link com.oplus.engineermode.testrecord}
     * 的项
     *
     * @param result
     */
    private void saveSingleItemTestResult(int position, String markTitle, int result) {
        // The early exit checks the activity's position, not the item's position argument.
        if (mTestMarkPosition==-1){//约定-1的话就是打酱油的。
            return;
        }
        // Only items whose own mark position is known to ReserveTestResult get a record.
        if (ReserveTestResult.isContains(position)){
            TestResult testResult;
            ReserveTestResult reserveTestResult = ReserveTestResult.get(position);
            TestRecord record=new TestRecord(reserveTestResult);
            if(result==1){
                testResult= TestResult.PASS;
            }else {
                testResult=TestResult.FAIL;
            }
            record.setTestResult(testResult);
            if (!TextUtils.isEmpty(markTitle)) {
                // A title such as "this/title_a" splits into two parts and uses this activity;
                // "pkg/title_a" passes "pkg" as the first argument; anything not giving exactly
                // two parts leaves the title unset.
                String[] splits = markTitle.split("/");
                if (splits.length == 2) {
                    if ("this".equals(splits[0])) {
                        record.setTestRecordTitleRes(new TestRecordTitleRes(this, splits[1]));
                    } else {
                        record.setTestRecordTitleRes(new TestRecordTitleRes(splits[0], splits[1]));
                    }
                }
            }
            record.setEntrance(TestEntrance.MODEL_TEST);
            TestRecordAssistant.saveTestRecord(record);
        }
    }

    /**
     * Returns null by default; a subclass override is attached to every launched item and to the
     * report.
     */
    protected String getModelTestSummary() {
        return null;
    }

}
