/*
 * Base type for one diagnostic test that the activity runs. execute records the test type and
 * calls doCommand, while stopAndRelease and releaseAtDestroy end the test. The multi-item and
 * camera hooks default to no-ops, null or -1, so only executors that need them override them.
 */
package com.oplus.engineermode.diagnostic;

import android.content.Context;

public abstract class DiagnosticCommandExecutor {
    private static final String TAG = "DiagnosticExcutor";
    protected Context mContext = null;
    protected String mTestType = null;
    protected DiagnosticExecutorActivity mDiagnosticExecutorActivity = null;
    private static final int TEST_COUNT = -1;
    private static final int UPDATE_SUMMARY = -1;

    public DiagnosticCommandExecutor(Context context, String type, DiagnosticExecutorActivity activity) {
        mContext = context;
        mTestType = type;
        mDiagnosticExecutorActivity = activity;
    }

    public abstract void getResult();

    public abstract void doCommand();

    public abstract void stopAndRelease();

    /**
     * The type is stored before doCommand so that the activity's pause check, which reads
     * mTestType, sees the type that was last run.
     */
    public void execute(String type) {
        mTestType = type;
        doCommand();
    }

    public boolean isMultiTestItems() {
        return false;
    }

    public int multiTestCount() {
        return TEST_COUNT;
    }

    public void resetCameraState() {
        return;
    }

    public String getCameraResult() {
        return null;
    }

    public String getCameraName() {
        return null;
    }

    public void releaseAtDestroy() {
        return;
    }

    public int updateSummaryTVText() {
        return UPDATE_SUMMARY;
    }

    public void cacheFailResult() {
        return;
    }
}
