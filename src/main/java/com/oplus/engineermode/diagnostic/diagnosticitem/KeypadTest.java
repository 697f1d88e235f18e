/*
 * Launches KeypadTestActivity in a new task for test type "110101", at most once until
 * releaseAtDestroy runs. The static sHasTest is shared by every KeypadTest instance, so a repeated
 * doCommand, even from a new instance, starts nothing. stopAndRelease and getResult do nothing
 * here.
 */
package com.oplus.engineermode.diagnostic.diagnosticitem;

import android.content.Context;
import android.content.Intent;

import com.oplus.engineermode.diagnostic.DiagnosticCommandExecutor;
import com.oplus.engineermode.diagnostic.DiagnosticExecutorActivity;
import com.oplus.engineermode.diagnostic.activitytest.KeypadTestActivity;
import com.oplus.engineermode.utils.Log;

public class KeypadTest extends DiagnosticCommandExecutor {

    private static final String TAG = "KeypadTest";
    private static final String TYPE_KEYPADTEST = "110101";

    /**
     * Static, so a freshly built executor still sees an earlier launch.
     */
    private static boolean sHasTest = false;

    public KeypadTest(Context context, String testType, DiagnosticExecutorActivity executorActivity) {
        super(context, testType, executorActivity);
    }

    @Override
    public void doCommand() {
        Log.d(TAG, "doCommand start KeypadTestActivity");
        if (!sHasTest && mTestType.equals(TYPE_KEYPADTEST)) {
            sHasTest = true;
            Intent intent = new Intent();
            intent.setClass(mContext, KeypadTestActivity.class);
            // A new-task flag is needed to start an activity when mContext is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    @Override
    public void stopAndRelease() {

    }

    @Override
    public void getResult() {

    }

    @Override
    public void releaseAtDestroy() {
        // Clears the guard so that the next doCommand can launch the activity again.
        if (sHasTest) {
            Log.d(TAG, "reset hasOpened");
            sHasTest = false;
        }
    }
}
