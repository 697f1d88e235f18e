/*
 * Launches TriKeypadTestActivity in a new task for test type "260101", at most once until
 * releaseAtDestroy runs. The static sHasTest belongs to this class alone, so it is independent of
 * KeypadTest's flag of the same name. stopAndRelease and getResult do nothing here.
 */
package com.oplus.engineermode.diagnostic.diagnosticitem;

import android.content.Context;
import android.content.Intent;

import com.oplus.engineermode.diagnostic.DiagnosticCommandExecutor;
import com.oplus.engineermode.diagnostic.DiagnosticExecutorActivity;
import com.oplus.engineermode.diagnostic.activitytest.TriKeypadTestActivity;
import com.oplus.engineermode.utils.Log;

public class TriKeypadTest extends DiagnosticCommandExecutor {

    private static final String TAG = "TriKeypadTest";
    private static final String TYPE_KEYPADTEST = "260101";

    /**
     * Static so that every TriKeypadTest instance shares one launch guard. Set before
     * startActivity, it is cleared only in releaseAtDestroy.
     */
    private static boolean sHasTest = false;

    public TriKeypadTest(Context context, String testType, DiagnosticExecutorActivity executorActivity) {
        super(context, testType, executorActivity);
    }

    @Override
    public void doCommand() {
        Log.d(TAG, "doCommand start TriKeypadTestActivity");
        if (!sHasTest && mTestType.equals(TYPE_KEYPADTEST)) {
            sHasTest = true;
            Intent intent = new Intent();
            intent.setClass(mContext, TriKeypadTestActivity.class);
            // Needed because mContext may not be an Activity, and such a context cannot start an
            // activity without a new task.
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
        // Allows the next doCommand to open the activity again.
        if (sHasTest) {
            Log.d(TAG, "reset hasOpened");
            sHasTest = false;
        }
    }
}
