/*
 * Launches the consumer IR test activity for a matching diagnostic type. The launch flag is
 * static, so across all instances only one launch happens until releaseAtDestroy clears it.
 */
package com.oplus.engineermode.diagnostic.diagnosticitem;

import android.content.Context;
import android.content.Intent;

import com.oplus.engineermode.diagnostic.DiagnosticCommandExecutor;
import com.oplus.engineermode.diagnostic.DiagnosticExecutorActivity;
import com.oplus.engineermode.utils.Log;

public class ConsumerIrTest extends DiagnosticCommandExecutor {
    private static final String TYPE_CONSUMERTEST = "100701";
    private static final String TAG = "ConsumerIrTest";
    /**
     * Static, so a new instance does not relaunch while an earlier launch is still recorded.
     */
    private static boolean sHasTest = false;

    public ConsumerIrTest(Context context, String type, DiagnosticExecutorActivity activity) {
        super(context, type, activity);
        Log.i(TAG, "ConsumerIrTest");
    }

    @Override
    public void doCommand() {
        if (!sHasTest && mTestType.equals(TYPE_CONSUMERTEST)) {
            // Set before startActivity, so a repeated doCommand does not start a second activity.
            sHasTest = true;
            Intent intent = new Intent();
            intent.setClass(mContext, com.oplus.engineermode.sensor.ir.ConsumerIrTest.class);
            // Needed for startActivity when mContext is not an Activity.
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
        if (sHasTest) {
            Log.d(TAG, "reset hasOpened");
            sHasTest = false;
        }
    }
}
